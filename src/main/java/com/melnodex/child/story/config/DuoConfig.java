/*
 * Loads the app's remote configuration into static fields and shared sub-config objects, then
 * posts a sticky GetConfigEvent. fetchConfig first applies the JSON cached in preferences, then
 * requests fresh JSON. A response goes through applyConfig, which resets the top-level flags and
 * hands each present section to its parser or manager, and the raw text is cached when useSp is
 * true. On an HTTP error, or a null success payload, fetchFromDefaultHosts tries three fixed hosts
 * in order on a pool thread.
 */
package com.melnodex.child.story.config;

import android.text.TextUtils;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.data.mgr.FlowPackageManager;
import com.melnodex.child.story.data.mgr.QuitAdManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.GradeConfigBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.event.GetConfigEvent;
import com.melnodex.child.story.messagemgr.event.GradeConfigEvent;
import com.melnodex.child.story.util.NetworkUtils;
import com.melnodex.core.thread.DuoThreadPool;

import core.android.common.util.JsonUtil;
import core.android.common.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DuoConfig {
	private static final String CONFIG_JSON_KEY = "DUO_CONFIG_JSON";
	public static final String KEY_GRADE_CONFIG = "DUO_CONFIG_GRADE_JSON";

	public static AboutConfig ABOUT_CONF = new AboutConfig();
	public static ServerConfig SERVER_CONF = new ServerConfig();
	public static ShareConfig SHARE_CONF = new ShareConfig();
	public static UpdateConfig UPDATE_CONF = new UpdateConfig();

	public static int MAIN_TAB_TYPE = 0;

	/**
	 * Starts true, but the first apply replaces it with "sharevip" == 1, whose fallback is 0.
	 */
	public static boolean SHARE_VIP_OPEN = true;
	public static boolean AD_ENABLE = true;

	public static String CUSTOM_ABOUT = "";
	/** 是否发送本地应用列表 */
	public static boolean SEND_APP_LIST = false;

	public static SkinConfig SKIN_CONF = new SkinConfig();

	public static GradeConfigBean GRADE_CONFIG_BEAN = new GradeConfigBean();

	public static boolean IS_SHARE_OPEN = false;
	public static boolean IS_USER_PRIVATE_SHOW = true;

	/**
	 * The network-available flag is passed as useSp, so the cache is written only when a network
	 * is available; the cached copy is applied either way.
	 */
	public static void init() {
		boolean isNetOpen = NetworkUtils.isNetworkAvailable();
		fetchConfig(isNetOpen);
	}

	/**
	 * Applies the cached copy first so values are in place before the request returns, then
	 * fetches fresh config. useSp controls writing the cache; when it is false nothing is cached.
	 */
	public static void fetchConfig(final boolean useSp) {
		// The cache is read whatever useSp is, and applied with the second flag true, which also
		// makes applyConfig skip the flow-package section.
		final String json = readConfigString(CONFIG_JSON_KEY, true);
		if (!StringUtils.isEmpty(json)) {
			applyJsonString(json, true);
		}
		HttpRequest request = NetworkUrls.requestConfig();
		RequestFactory.createDetailRequest().asyncGet(request, new NetworkCallbacks.EmptyDataCallback<JSONObject>() {
			@Override
			public void onData(JSONObject object) {
				if (object != null) {
					saveConfigString(CONFIG_JSON_KEY, object.toString(), useSp);
					applyConfig(object, true);
				}
				EventBus.getDefault().postSticky(new GetConfigEvent());
			}
		}, true, new NetworkCallbacks.ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject object) {
				// applyConfig returns false only for a null object, so the fallback hosts are
				// tried here only when the payload is null; otherwise the text is cached.
				boolean saveVip = applyConfig(object, false);
				if (saveVip) {
					saveConfigString(CONFIG_JSON_KEY, object.toString(), useSp);
				} else {
					fetchFromDefaultHosts(useSp);
				}
				EventBus.getDefault().postSticky(new GetConfigEvent());
			}

			@Override
			public void onError() {
			}
		}, new NetworkCallbacks.ResponseListener() {
			@Override
			public void onResponse(HttpError error) {
				// On this error path no GetConfigEvent is posted, here or in the fallback.
				fetchFromDefaultHosts(useSp);
			}
		});

	}

    /** 依次从默认IP获取配置 */
    private static void fetchFromDefaultHosts(final boolean useSp) {
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                // The static ServerConfig defaults are read at run time. The loop stops at the
                // first host whose response parses as a JSON object and caches that text. An empty
                // or unparsable response is skipped, and if all three fail nothing is applied or
                // cached.
                String[] ips = new String[] {ServerConfig.DEF_IP_1, ServerConfig.DEF_IP_2,ServerConfig.DEF_IP_3};
                for (int i = 0; i < 3; i++) {
                    HttpRequest request = NetworkUrls.requestConfigFromHost(ips[i]);
                    String json = HttpSession.getString(request.toUrl());
                    boolean vipOpened = applyJsonString(json, false);
                    if(vipOpened){
                        saveConfigString(CONFIG_JSON_KEY, json, useSp);
                        break;
                    }
                }
            }
        });
    }

	/**
	 * Returns false for empty text or text JSONObject rejects; otherwise returns applyConfig's
	 * result, which is true for any parsed object.
	 */
	private static boolean applyJsonString(String json, boolean dbThread) {
		if (StringUtils.isEmpty(json)) {
			return false;
		}
		try {
			JSONObject object = new JSONObject(json);
			return applyConfig(object, dbThread);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean applyConfig(JSONObject configJson, boolean dbTh) {
		if (configJson == null) {
			return false;
		}
		try {
			// Every top-level flag is reassigned on each call, so a missing key resets it:
			// "open_share" falls back to 1 (true), "show_user_private" to 0 (false).
			MAIN_TAB_TYPE = JsonUtil.getInt(configJson, "mainTab", 0);
			CUSTOM_ABOUT = JsonUtil.getString(configJson, "custom_about", "");
			int vipOpen = JsonUtil.getInt(configJson, "sharevip", 0);
			SHARE_VIP_OPEN = (1 == vipOpen);
			// 是否发送本地手机应用列表
			SEND_APP_LIST = 1 == JsonUtil.getInt(configJson, "applist", 0);

			IS_SHARE_OPEN = 1 == JsonUtil.getInt(configJson, "open_share", 1);
			IS_USER_PRIVATE_SHOW = 1 == JsonUtil.getInt(configJson, "show_user_private", 0);

			// Has its own try, so a malformed "grade" keeps the previous bean and does not stop
			// the sections below. GradeConfigEvent is posted only after a non-empty value parses.
			try {
				final String gradeJson = JsonUtil.getString(configJson, "grade");
				if (!TextUtils.isEmpty(gradeJson)) {
					GRADE_CONFIG_BEAN = GsonHelper.getGson().fromJson(gradeJson, GradeConfigBean.class);
					EventBus.getDefault().post(new GradeConfigEvent());
				}
			} catch (Exception e1) {
			}

			// A section is applied only when present, so an absent one keeps its previous state.
			// An exception in one section skips all later ones, yet true is still returned.
			JSONObject aboutJson = JsonUtil.getJsonObject(configJson, "about");
			if (aboutJson != null) {
				ABOUT_CONF.parseJson(aboutJson);
			}
			JSONObject serverJson = JsonUtil.getJsonObject(configJson, "server");
			if (serverJson != null) {
				SERVER_CONF.parseJson(serverJson);
			}
			JSONObject shareJson = JsonUtil.getJsonObject(configJson, "share");
			if (shareJson != null) {
				SHARE_CONF.parseJson(shareJson);
			}

			JSONObject devJosn = JsonUtil.getJsonObject(configJson, "dev");
			if (devJosn != null) {
				UserManager.getInstance().applyVipInfo(devJosn, dbTh);
			}

			JSONObject updateJson = JsonUtil.getJsonObject(configJson, "update");
			if (updateJson != null) {
				UPDATE_CONF.parseJson(updateJson);
			}
			JSONObject skinJson = JsonUtil.getJsonObject(configJson, "skin");
			if (skinJson != null) {
				SKIN_CONF.parseJson(skinJson);
			}

			// Skipped when dbTh is true, as for the cached copy; otherwise the manager is called
			// even when "flowpkg" is absent and the value is null.
			if (!dbTh) {
				JSONObject flowpkgJson = JsonUtil.getJsonObject(configJson, "flowpkg");
				FlowPackageManager.getInstance().applyConfig(flowpkgJson, false);
			}
			JSONObject adJson = JsonUtil.getJsonObject(configJson, "ad");
			if (adJson != null) {
				applyAdConfig(adJson, dbTh);
			}
		} catch (Exception e2) {
		}
		return true;
	}

	private static void saveConfigString(String key, String value, boolean useSp) {
		if (!useSp) {
			return;
		}
		PrefUtils.putString(key, value);
	}

	private static String readConfigString(String key, boolean useSp) {
		if (!useSp) {
			return "";
		}
		String ret = PrefUtils.getString(key);
		return ret;
	}

	private static void applyAdConfig(JSONObject adJson, boolean dbTh) {
		// adEnable falls back to 1, so an "ad" section without it turns ads on; the quit-ad
		// section is passed on only when present.
		int adEnable = JsonUtil.getInt(adJson, "adEnable", 1);
		AD_ENABLE = (1 == adEnable);
		JSONObject quitJson = JsonUtil.getJsonObject(adJson, "quitad");
		if (quitJson != null) {
			QuitAdManager.getInstance().apply(quitJson, dbTh);
		}
	}
}
