/*
 * Keeps one shared store of user and device VIP state: it loads it from preferences, refreshes it
 * over HTTP and announces each change on EventBus. restore() reads the saved device VIP level,
 * auto-pay flag and serialized user. Reconnect events then retry refreshLogin() and
 * fetchDeviceVip() until each has succeeded once. A third-party login builds a DuoUser from
 * UMShareAPI profile data and registers it through doLogin(), which saves the user and posts
 * InfoChangedMsg on success. The VIP timestamp, the temporary VIP value and the fetch/login flags
 * are static, while the current user and the device levels are instance fields.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.content.Context;

import common.base.core.callback.Callback;
import common.base.core.callback.JsonCallback;
import core.android.common.util.JsonUtil;
import core.android.common.util.StringUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.http.HttpResponse;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.logic.download.DownloadChecker;
import com.melnodex.child.story.messagemgr.event.NetworkEvents;
import com.melnodex.child.story.messagemgr.event.UserEvents;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.data.DuoDate;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 单例，管理用户相关的信息
 */
public class UserManager {

	private static final String DEVICE_VIP_KEY = "key_device_vip";
	private static final String DEVICE_AUTOPAY_KEY = "key_device_autopay";

	/**
	 * Default VIP level used when nothing is saved yet or the server omits "vip"; negative levels
	 * mean pending.
	 */
	public static final int DEVICE_VIP_UNKNWON = -1;
	private static String vipTime = "";
	/**
	 * Temporary VIP value; it counts in hasVip() until setDeviceVip() resets it to 0.
	 */
	private static int tempVip = 0;
	/**
	 * Set by applyVipInfo(); once true, restore() no longer overwrites the level and auto-pay with
	 * the saved copies.
	 */
	private static boolean fetched = false;

	/**
	 * Created eagerly, so the constructor's EventBus registration happens when the class first
	 * loads.
	 */
	private static UserManager INSTANCE = new UserManager();

	private static boolean loggedIn = false;
	/**
	 * loggedIn is set only by a 200 login answer; deviceFetched is set by any device-VIP answer,
	 * or by applyVipInfo() while connected.
	 */
	private static boolean deviceFetched = false;

	private static String TAG = "UserMgr";

	private UserManager() {
		EventBus.getDefault().register(this);
	}

	public static UserManager getInstance() {
		return INSTANCE;
	}

	public static void postInfoChanged() {
		EventBus.getDefault().post(new UserEvents.InfoChangedMsg());
	}

	private DuoUser currentUser = null;

	// 设备的vip，0:非vip，>0：vip，<0:待设定
	private int vipLevel = 0;
	private int autoPay = 0;
	private int score = 0;
	private int moreQuota = 3;


	public String getVipTime() {
		return vipTime;
	}

	public int getMoreQuota() {
		return moreQuota;
	}

	public int getScore() {
		return score;
	}
    /**
     * Only turns a non-VIP level into the pending value: 0 becomes -1, -1 stays -1, and 2 stays 2.
     */
    public void markExpired(){
	    if(vipLevel<=0)
	        vipLevel=-1;
    }
	public boolean isAutoPay() {
		return autoPay > 0;
	}

	public boolean isDeviceVip() {
		return vipLevel >0 ;
	}
	public boolean hasVip(){
		return vipLevel > 0 || tempVip > 0;
	}
	/**
	 * && binds tighter than ||, so this reads as hasVip() || (user present and local VIP > 0).
	 */
	public boolean hasLocalVip(){
		return hasVip() || currentUser != null && currentUser.getLocalVip() > 0;
	}
	public boolean isUserVip(){
		return hasVip() || currentUser != null && currentUser.isVip();
	}


	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A missing user is stored as an empty string, which is what restore() hands to DuoUser.parse.
	 */
	public void saveUser() {
		PrefUtils.putString("key_cur_user",
				currentUser == null ? "" : currentUser.toString());
	}

	/**
	 * Runs on the main thread; each reconnect retries the login and the device fetch until each
	 * has succeeded once.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_NetworkStateChanged(
			final NetworkEvents.NetworkStateChangedMsg msg) {
		boolean bNow = msg.isConnected();
		msg.wasConnected();
		if (bNow) {
			if (!loggedIn) {
				refreshLogin(null);
			}
			if (!deviceFetched) {
				fetchDeviceVip();
			}
		}
	}

	private Gender parseGender(String value) {
		// The literals sit on the left of equals, so a null value is simply not male; anything
		// other than these three values maps to FEMALE.
		boolean male = "男".equals(value) || "1".equals(value)
				|| "m".equals(value);
		return male ? Gender.MALE : Gender.FEMALE;
	}

	public DuoUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * description：獲取设备vip状态
	 */
	public void fetchDeviceVip() {
		// The device is identified by ANDROID_ID; request failures and thrown exceptions leave
		// every field unchanged.
		HttpRequest request = NetworkUrls
				.registerDevice(ScreenConfig.ANDROID_ID);
		try {
			RequestFactory.createHomeRequest().asyncPost(request, null, false,
					new NetworkCallbacks.ResultCallback<JSONObject>() {

						@Override
						public void onSuccess(JSONObject result) {
							// Set before the retCode check, so even a non-200 answer stops later
							// reconnect retries.
							deviceFetched = true;
							int code = JsonUtil.getInt(result, "retCode", 0);
							if (code == 200) {
								JSONObject jo = JsonUtil.getJSONObject(result,
										"dev");
								if (jo != null) {
									// With retCode 200 and a "dev" object, a missing "vip" gives
									// -1 (pending); every other answer sets level 0. The fetched
									// auto-pay value is not written to preferences here.
									int vip = JsonUtil.getInt(jo, "vip", DEVICE_VIP_UNKNWON);
									if(vip>0) {
										vipTime = JsonUtil.getString(jo, "viptime", "");
									}
									autoPay = JsonUtil.getInt(jo, "autopay", 0);
									setDeviceVip(vip);
								} else {
									setDeviceVip(0);
								}
							} else
								setDeviceVip(0);
							postInfoChanged();
						}


						@Override
						public void onError() {
						}

					}, new NetworkCallbacks.ResponseListener() {
						@Override
						public void onResponse(HttpResponse response) {
						}

					}, true, true);
		} catch (Throwable e) {
		}
	}

	/**
	 * Persists only the level; any temporary VIP is dropped, so hasVip() then depends on vip
	 * alone.
	 */
	public void setDeviceVip(int vip) {
		vipLevel = vip;
		tempVip = 0;
		PrefUtils.putInt(DEVICE_VIP_KEY, vipLevel);
	}

	/**
	 * Saved levels are read only if applyVipInfo() has not already supplied fresher ones.
	 * InfoChangedMsg is posted only when a saved user is found.
	 */
	public void restore(Context context) {
		if (!fetched) {
			vipLevel = PrefUtils.getInt(DEVICE_VIP_KEY, DEVICE_VIP_UNKNWON);
			autoPay = PrefUtils.getInt(DEVICE_AUTOPAY_KEY, 0);
		}
		currentUser = DuoUser.parse(PrefUtils.getString("key_cur_user", ""));
		if (currentUser != null) {
			currentUser.setOnline(true);
			String tms =  currentUser.getVipTime();
			if(!StringUtils.isEmpty(tms)){
				DuoDate vd = new DuoDate(tms);
				// A stored VIP date up to today has ended: the restored user's VIP is cleared
				// before any refresh.
				if (vd.compareToToday() <= 0)
				   currentUser.setVip(0);
			}

			if(NetworkStateUtil.isConnected())
				refreshLogin(null);
			postInfoChanged();
		}
	}
	/**
	 * Forces VIP level 1. A given date is used as is; otherwise the current vipTime, or today if
	 * it is null, is moved by nday one-day steps.
	 */
	public void extendVip(String vipDate,int nday){
		vipLevel = 1;
		if(!StringUtils.isEmpty(vipDate))
			vipTime = vipDate;
		else {
			DuoDate date = vipTime!=null?new DuoDate(vipTime):new DuoDate();
			// 86400 = 一天的秒数
			vipTime = date.increase(86400,nday).toDateString();
		}
		postInfoChanged();
	}

	/**
	 * With inRemains true, score and moreQuota keep their values; the VIP level and auto-pay are
	 * always replaced and persisted.
	 */
	public void applyVipInfo(JSONObject info, boolean inRemains) {
		fetched = true;
		// A config applied offline is the kept copy: the reconnect still fetches the device VIP.
		if (NetworkStateUtil.isConnected())
			deviceFetched = true;
		vipLevel = JsonUtil.getInt(info, "vip", 0);
		autoPay = JsonUtil.getInt(info, "autopay", 0);
		vipTime = JsonUtil.getString(info, "viptime", "");
		if (!inRemains) {
			score = JsonUtil.getInt(info, "score", 0);
			moreQuota = JsonUtil.getInt(info, "more", 3);
		}
		PrefUtils.putInt(DEVICE_VIP_KEY, vipLevel);
		PrefUtils.putInt(DEVICE_AUTOPAY_KEY, autoPay);
		postInfoChanged();

	}

	/**
	 * 登出操作
	 */
	public void logout(Activity context) {
		if (currentUser == null)
			return;
		if (currentUser.getPlatform() != ThirdPlatform.HW
				&& currentUser.getPlatform() != ThirdPlatform.XIAOMI) {
			SHARE_MEDIA platform = currentUser.getPlatform().getShareMedia();
			UMShareAPI.get(context).deleteOauth(context, platform,
					new UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {

						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int action,
								Map<String, String> data) {
							currentUser.logout(context);
							currentUser = null;
							PrefUtils.putString("key_cur_user", "");
							EventBus.getDefault().post(
									new UserEvents.LoginoutMsg());
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action,
								Throwable t) {

						}

						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {

						}
					});
		} else {
			AppLog.debug(TAG, "退出登录成功");
			currentUser.logout(context);
			currentUser = null;
			PrefUtils.putString("key_cur_user", "");
			EventBus.getDefault().post(new UserEvents.LoginoutMsg());
		}
	}
	/**
	 * Profile data must contain openid and name. An error or cancel from UMShare, or a rejected
	 * profile, never calls the callback.
	 */
	public void loginThirdParty(final Activity context,boolean checkDownloading,final SHARE_MEDIA shareMedia,
								final Callback<DuoUser> callback) {
		UMShareAPI.get(context).getPlatformInfo(context, shareMedia,
				new UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
Map<String, String> data) {
						if (data == null)
							return;
						ThirdPlatform source = toThirdPlatform(
								shareMedia);
						Gender gender = Gender.MALE;
						String openId = "", unionId = "", name = "", iconurl = "";
						// Keys other than the five read here are ignored.
						for (String key : data.keySet()) {
							if (StringUtils.isEmpty(key))
								continue;
							if (key.equals("gender"))
								gender = parseGender(data.get(key));
							else if (key.equals("name"))
								name = data.get(key);
							else if (key.equals("iconurl"))
								iconurl = data.get(key);
							else if (key.equals("openid"))
								openId = data.get(key);
							else if (key.equals("unionid"))
								unionId = data.get(key);
						}

						if (StringUtils.isEmpty(openId)
								|| StringUtils.isEmpty(name)
								|| source == null) {
							AppLog.debug(TAG, "id/name/source不能为空");
						} else {
							AppLog.debug("TAG", "登录成功了：" + "openId: " + openId
									+ " \n " + "unionId: " + unionId + " \n "
									+ "name: " + name + " \n " + "iconUrl: "
									+ iconurl);
							DuoUser loginUser  = new DuoUser(0L, openId, unionId, name,
									shareMedia, gender, iconurl,
									false,false);
							// While checkDownloading is true and a download is running, the login is
							// dropped and the callback is never called.
							if( !checkDownloading || !DownloadChecker.isDownloading() )
								loginUser(loginUser, callback);
						}
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {

					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {

					}
				});
	}

	/**
	 * Only QQ and WEIXIN are mapped; every other platform becomes UNKNWON rather than null.
	 */
	private ThirdPlatform toThirdPlatform(SHARE_MEDIA shareMedia) {
		switch (shareMedia) {
		case QQ:
			return ThirdPlatform.QQ;
		case WEIXIN:
			return ThirdPlatform.WEIXIN;
		default:
			return ThirdPlatform.UNKNWON;
		}
	}

	/**
	 * Re-sends the login for the stored user; without one it returns before any request.
	 */
	public void refreshLogin(final Callback<DuoUser> callback) {
		if (currentUser == null)
			return;
		HttpRequest request = NetworkUrls.requestLogin(currentUser);
		doLogin(request, currentUser, callback);
	}

	/**
	 * The current user is cleared while registering and set again only when doLogin() gets retCode
	 * 200, so a failed registration leaves no user.
	 */
	private void loginUser(final DuoUser user, final Callback<DuoUser> callback) {
		if (user == null)
			return;
		currentUser = null;
		HttpRequest request = NetworkUrls.registerUser(user);
		doLogin(request, user, callback);
	}

	/**
	 * Offline, this only shows a toast and never calls the callback. A 200 answer merges the
	 * server's "user" JSON into the given user, saves it, calls the callback and posts
	 * InfoChangedMsg.
	 */
	private void doLogin(HttpRequest request, final DuoUser user,
			final Callback<DuoUser> callback) {
		if(!NetworkStateUtil.isAvailable()){
			ToastUtils.show("请检查网络状态");
			return;
		}
		try {
			postRequest(request, new JsonCallback<JSONObject>() {
				@Override
				public void onError(String msg) {
					ToastUtils.showError("登录失败:" + msg);
				}

				@Override
				public void onSuccess(JSONObject jo) {
					int code = JsonUtil.getInt(jo, "retCode", 0);
					if (code == 200) {
						loggedIn = true;
						currentUser = user;
						if (currentUser == null)
							currentUser = DuoUser.parseFmJson(JsonUtil
							.getJSONObject(jo, "user"));
						else
							currentUser.updateInfo(JsonUtil.getJSONObject(jo,
									"user"));
						if (currentUser != null) {
							currentUser.setOnline(true);
						    saveUser();
						}
						if (callback != null)
							callback.onResult(currentUser, null);
						postInfoChanged();
					} else {
						// Any other retCode clears the current user and its saved copy, so a
						// failed refreshLogin() also logs out the restored user; 2001 gets its own
						// message.
						currentUser = null;
						saveUser();
						postInfoChanged();
						if (code == 2001)
							ToastUtils.show("当前帐号状态异常，登录设备过多，请联系客服");
						else
							ToastUtils.showError("登录失败:" + code);
					}
					
				}

			});
		} catch (Throwable e) {
		}
	}

	/**
	 * Adapts the network ResultCallback to a JsonCallback: a null result is dropped and a network
	 * error becomes onError("neterror").
	 */
	private void postRequest(HttpRequest request,
			final JsonCallback<JSONObject> callback) {
		RequestFactory.createHomeRequest().asyncPost(request, null, false,
				new NetworkCallbacks.ResultCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						// Null results are dropped; a failed request reaches onError.
						if (result != null && callback != null) {
							callback.onSuccess(result);
						}
					}


					@Override
					public void onError() {
						if (callback != null) {
							callback.onError("neterror");
						}
					}

				}, new NetworkCallbacks.ResponseListener() {
					@Override
					public void onResponse(HttpResponse response) {
					}

				}, true, true);
	}

	/**
	 * Without a callback nothing is requested; a successful GET is parsed with
	 * DuoUser.parseFmJson(result, true).
	 */
	public void fetchUser(long uid, final JsonCallback<DuoUser> callback) {
		if (callback == null)
			return;
		HttpRequest request = NetworkUrls.requestUserInfo(uid);
		RequestFactory.createDetailRequest().asyncGet(request,
				new NetworkCallbacks.EmptyResultCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						if (result == null) {
							callback.onError("null result");
						} else {
							DuoUser u = DuoUser.parseFmJson(result, true);
							callback.onSuccess(u);
						}
					}

				}, new NetworkCallbacks.ResponseListener() {
					@Override
					public void onResponse(HttpResponse response) {
						callback.onError("neterror");
					}

				});
	}

	/**
	 * Runs only for an online user and binds this device's VIP to that account.
	 */
	public void bindAccount() {
		if (currentUser == null || !currentUser.isOnline())
			return;
		HttpRequest request = NetworkUrls.requestBindVip(currentUser.getUid(),
				ScreenConfig.ANDROID_ID);
		try {
			RequestFactory.createHomeRequest().asyncPost(request, null, false,
					new NetworkCallbacks.ResultCallback<JSONObject>() {

						@Override
						public void onSuccess(JSONObject result) {
							int code = JsonUtil.getInt(result, "retCode", 0);
							if (code == 200) {
								ToastUtils.show("绑定成功");
								JSONObject jo = JsonUtil.getJSONObject(result,
										"user");
								if (jo != null) {
									// A "user" object without "vip" counts as level 1, and viptime
									// is copied only for a positive level. With no "user" object,
									// the user gets temporary VIP 1 instead.
									int vip = JsonUtil.getInt(jo, "vip", 1);
									if(vip>0)
										currentUser.setVipTime(JsonUtil.getString(jo, "viptime", ""));
									currentUser.setVip(vip);
									currentUser.setAutoPay(JsonUtil.getInt(jo,
											"autopay", 0));
								} else {
									currentUser.setTempVip(1);
								}
								// After binding, the VIP belongs to the account, so the device
								// level drops to 0, which also clears the manager's temporary VIP.
								setDeviceVip(0);
								postInfoChanged();
							} else
								ToastUtils.show("绑定失败");
						}

						@Override
						public void onError() {
						}

					}, new NetworkCallbacks.ResponseListener() {
						@Override
						public void onResponse(HttpResponse response) {
						}

					}, true, true);
		} catch (Throwable e) {
		}
	}

	/**
	 * force re-logins the stored user and does nothing without one; otherwise only the device VIP
	 * is fetched.
	 */
	public void syncUser(boolean force) {
		if (force) {
			if (currentUser == null)
				return;
			refreshLogin(null);
		} else {
			fetchDeviceVip();
		}
	}


	public void setTempVip(int vip) {
		tempVip = vip;
	}
}
