/*
 * Hosts a web page inside a LoadableFrg. onCreate reads the title and url arguments and appends a
 * did query parameter, createContentView sets up the WebView and its clients, and load, called by
 * the base class, hands that url to the WebView. The WebViewClient sends every navigation through
 * SchemeParser. Bridge events for sharing, opening another page and redeeming score are handled in
 * Java when the page's host matches the opened url's host, and plain http links load in the same
 * view. Back presses step through the page history first, and onDestroy blanks and destroys the
 * WebView.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import core.android.common.util.JsonUtil;
import core.android.common.util.StringUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.base.network.RequestFactory;
import com.melnodex.child.story.data.parser.SchemeParser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.view.popup.VipPopup;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 基础WebView页面
 */
public class DuoWebViewFrg extends LoadableFrg {
	/**
	 * Loaded in onDestroy just before destroy; onPageFinished returns early for this address, so
	 * teardown never switches the state to content.
	 */
	private static final String ABOUT_BLANK = "about:blank";

	/**
	 * Asks the server to redeem score for VIP time. On retCode 200 it extends the user's VIP with
	 * the returned viptime, tells the page through its onReceive script function, shows a VipPopup
	 * anchored on the WebView and logs an event. Code 1001 gets its own toast, and every other
	 * code gets the same toast as a transport error; a missing retCode reads as 0 and lands in
	 * that failure branch.
	 */
	private void exchangeScore() {
		HttpRequest request = NetworkUrls.requestConsumeVip();
		RequestFactory.createDetailRequest().asyncGet(
				request,
				new NetworkCallbacks.EmptyResultCallback<JSONObject>() {
					@Override
					public void onSuccess(final JSONObject jsonObject) {
						int ret = JsonUtil.getInt(jsonObject, "retCode", 0);
						if (ret == 200) {
							String newVipTime = JsonUtil.getString(jsonObject,
									"viptime", "");
							// A missing score becomes -1, and that -1 is what onReceive then
							// receives.
							int score = JsonUtil.getInt(jsonObject, "score", -1);
							UserManager.getInstance().extendVip(newVipTime, 30);
							// The number is concatenated into the script, so a score of 120 runs
							// javascript:onReceive(120, 1).
							webView.loadUrl("javascript:onReceive(" + score + ", 1)");

							VipPopup popup = new VipPopup(getHostActivity());
							popup.show(webView);

							ShareHelper.logEventWithParam("get_free_vip", "consume_score");
						} else if (ret == 1001) {
							ToastUtils.show("已经到达兑换最大次数，不能再兑换了～～");
						} else {
							ToastUtils.show("兑换失败");
						}
					}
				},

				new NetworkCallbacks.ResponseListener() {
					@Override
					public void onResponse(HttpError error) {
						ToastUtils.show("兑换失败");
					}
				});
	}

	@Override
	protected boolean shouldReloadOnShow() {
		return false;
	}

	protected WebView webView = null;
	/**
	 * Kept when the arguments have no title key.
	 */
	private String title = "  ";
	/**
	 * After onCreate this holds the address with did appended; its host is also the reference for
	 * the bridge host check.
	 */
	private String url = "";

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Receives bridge events other than the three handled here, with their raw json; the base
	 * class ignores them.
	 */
	protected void onUnknownEvent(String action, String message) {
	}

	protected void onPageLoaded(WebView webView , String url) {
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected View createContentView(ViewGroup container) {
		final View view = getInflater().inflate(R.layout.fragment_webview, container, false);

		webView = view.findViewById(R.id.webview_window);
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are on so the page can run scripts and keep web storage; the
		// mixed-content setting is applied only from Lollipop on, where it exists.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// Passing true clears disk files as well, so each newly made view starts with an empty
		// cache.
		webView.clearCache(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setVerticalScrollBarEnabled(false);
		webView.requestFocus(View.FOCUS_DOWN);
		// A touch down or up gives the WebView focus if it lacks it; returning false still lets
		// the WebView handle the touch normally.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});
		// Consumes the back key only while the page has history to go back to; otherwise the key
		// falls through to the host's back handling.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(webView.canGoBack()){
							webView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view,String url) {
				super.onPageFinished(view,url);
				if (ABOUT_BLANK.equals(url)) {
					return;
				}
				// Only the first finished page, while the state is not yet content, switches to
				// content; the WebView is hidden and shown again 500 ms later through
				// MessageManager. Later pages find the state already content and skip this.
				if (getState() != STATE_CONTENT) {
					setState(STATE_CONTENT);
					webView.setVisibility(View.INVISIBLE);
					MessageManager.getInstance().postDelayed(500,
							new MessageManager.Runner() {
								@Override
								public void call() {
									webView.setVisibility(View.VISIBLE);
								}
							});
				}
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				// A scale change also switches to content and shows the WebView at once, even
				// while the 500 ms delay is pending.
				setState(STATE_CONTENT);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean intercept = SchemeParser.parse(url,
						new SchemeParser.ActionListener() {
							@Override
							public void onAction(String event,
									String json) {
								// Only a page on the host the app opened may use the bridge.
								if (event == null || !TextUtils.equals(Uri.parse(DuoWebViewFrg.this.url).getHost(),
										Uri.parse(String.valueOf(view.getUrl())).getHost())) {
									return;
								}
								// The json payload reaches each handler unparsed; the handlers
								// parse it themselves.
								if (event.equals("w2c_share")) {
									shareFromJson(json);
								} else if (event
										.equals("w2c_open_webview")) {
									openWebView(json);
								} else if (event.equals("w2c_receive_vip")) {
									exchangeScore();
								} else {
									onUnknownEvent(event, json);
								}
							}
						});
				if (!intercept) {
					AppLog.d("devuser", "shouldOverrideUrlLoading::" + url);
					if (!StringUtils.isEmpty(url)
							&& (url.startsWith("http") || url
							.startsWith("https"))) {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, final String currentTitle) {
				super.onReceivedTitle(view, currentTitle);
				// The document title the page reports goes into titleView, while getTitle keeps
				// returning the argument title.
				titleView.setText(currentTitle);
			}
		});

		return view;
	}

	@Override
	protected void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else if (getActivity() instanceof ContainerActivity) {
			getActivity().finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Appends did with ScreenConfig.ANDROID_ID: a/b becomes a/b?did=X, a/b?x=1 becomes
		// a/b?x=1&did=X, and a/b? becomes a/b?did=X. An empty url is left as it is, with no did.
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("title")) {
				title = args.getString("title");
			}
			if (args.containsKey("url")) {
				url = args.getString("url");
				if(StringUtils.isEmpty(url)){
					return;
				}
				if(url.endsWith("?")){
					url = url + "did=" + ScreenConfig.ANDROID_ID;
				}else{
					url = url + (url.contains("?") ? "&did=" : "?did=") + ScreenConfig.ANDROID_ID;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes the key listener and replaces the page with about:blank before hiding and
		// destroying the WebView.
		super.onDestroy();
		if (webView != null) {
			webView.setOnKeyListener(null);
			webView.loadUrl(ABOUT_BLANK);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
	}

	@Override
	public void load() {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Packs title and url into the arguments that onCreate reads; openWebView uses it for pages
	 * opened from the bridge.
	 */
	public static DuoWebViewFrg newInstance(String title, String url) {
		DuoWebViewFrg fragment = new DuoWebViewFrg();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads title and link from the bridge json and pushes a new DuoWebViewFrg into
	 * app_child_layout; that page appends its own did. A parse failure, including json that is not
	 * an object and so fails the cast, is swallowed and nothing opens.
	 */
	private void openWebView(final String json) {
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
			String title = jsonObject.optString("title");
			String link = jsonObject.optString("link");

			DuoWebViewFrg frg = newInstance(title, link);
			NavigationUtils.addFragment(R.id.app_child_layout, frg);
		} catch (Exception e) {
		}

	}

	/**
	 * Reads title, desc, imgUrl and link with optString, so missing keys become empty strings,
	 * plus strategy (default 0) and way (default empty). way picks the SHARE_MEDIA target; an
	 * unknown or absent way leaves media null, and ShareHelper still gets the call with null. Any
	 * exception ends the share silently.
	 */
	private void shareFromJson(final String json) {
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
			String title = jsonObject.optString("title");
			String desc = jsonObject.optString("desc");
			String imgUrl = jsonObject.optString("imgUrl");
			String link = jsonObject.optString("link");

			int strategy = JsonUtil.getInt(jsonObject, "strategy", 0);
			String way = JsonUtil.getString(jsonObject, "way", "");

			SHARE_MEDIA media = null;
			if ("wxc".equals(way)) {
				media = SHARE_MEDIA.WEIXIN_CIRCLE;
			} else if ("wxf".equals(way)) {
				media = SHARE_MEDIA.WEIXIN;
			} else if ("qq".equals(way)) {
				media = SHARE_MEDIA.QQ;
			} else if ("weibo".equals(way)) {
				media = SHARE_MEDIA.SINA;
			} else if ("qqz".equals(way)) {
				media = SHARE_MEDIA.QZONE;
			}
			ShareHelper.shareWebLink(getHostActivity(), title, desc, imgUrl, link,
					"musicalbum", strategy, media);
		} catch (Exception e) {
		}
	}
}
