/*
 * Shows one web page inside a loadable fragment, with the loading, content and failed states
 * driven by the WebView's page callbacks. onCreate takes the address from the parent bean, or uses
 * a fixed one when none is given. createContentView inflates the layout once, sets up the WebView
 * and starts the load, and later calls reuse that same view. Back presses step through the WebView
 * history before leaving the page, through both onBackPressed and a key listener on the WebView,
 * and onRetry reloads the same address after a failure.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import core.android.common.util.StringUtils;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * 用于显示淘多多的fragment
 */
public class WebViewFrg extends DuoLoadableFrg {

    /**
     * Set only in initWebView, yet onRetry uses it, so a retry needs the content view to have been
     * created first.
     */
    private WebView webView;
    /**
     * Chosen in onCreate; the page callbacks compare against it so that only the top-level page,
     * not links followed inside it, switches the loading and failed states.
     */
    private String url;
    /**
     * Inflated on the first createContentView call and returned on every later one, so the WebView
     * and its loaded page are built only once.
     */
    private View cachedContentView;

    @Override
    protected String getTitle() {
        // Uses a fixed title when no parent bean was passed in.
        return mParentBean == null ? "淘多多" : mParentBean.mName;
    }

    @Override
    protected void setupTopBar() {

        topBar.setStatusImage("icon_close");
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * 拦截返回键，不关闭webView
     */
    @Override
    protected void onBackPressed() {
        // Returns to the previous page in the WebView history first; the page closes only when
        // there is nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void finishPage() {
        // Calls the superclass back handling directly and skips the history walk above, so this
        // leaves the page even when the WebView could still go back.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mParentBean != null) {
            url = mParentBean.mWebUrl;
        }
        // Covers both a missing parent bean and a bean whose address is empty.
        if (StringUtils.isEmpty(url)) {
            url = "http://temai.taobao.com/?pid=YOUR_PID";
        }
    }

    @Override
    protected void onRetry() {
        // Clears the inherited retry flag before reloading the same address; onPageStarted then
        // moves the state back to loading.
        retryPending = false;
        webView.loadUrl(url);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        if (cachedContentView == null) {
            cachedContentView = getInflater().inflate(R.layout.fragment_tao, container, false);
            initWebView(cachedContentView);
        }
        // A cached view still attached to an earlier container is detached first, because a view
        // can have only one parent and adding it again would throw.
        ViewGroup parent = (ViewGroup) cachedContentView.getParent();
        if (parent != null) {
            parent.removeView(cachedContentView);
        }
        return cachedContentView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View rootView) {
        webView = rootView.findViewById(R.id.tao_web);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                setState(STATE_CONTENT);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (WebViewFrg.this.url.equals(url)) {
                    setState(STATE_LOADING);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (WebViewFrg.this.url.equals(failingUrl)) {
                    setState(STATE_FAILED);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Mixed-content mode exists only from Lollipop on; with NEVER_ALLOW an HTTPS page may not
        // load HTTP subresources.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Shows the content state before the first load; onPageStarted switches to loading once
        // the main address begins.
        setState(STATE_CONTENT);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts only on the key-down half of Back so the matching key-up does not step back
                // a second time, and returning false lets Back pass on when there is no history.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case stops the WebView from navigating by itself, so
                // only the loadUrl call here moves it, and only for trimmed addresses starting
                // with http, which also matches https.
                if (!StringUtils.isEmpty(url)) {
                    String trimmedUrl = url.trim();
                    if (!StringUtils.isEmpty(trimmedUrl) && trimmedUrl.startsWith("http")) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }


            // This client replaces the one set above, so it sets the loading, done and error states.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (WebViewFrg.this.url.equals(url)) {
                    setState(STATE_LOADING);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page, including pages reached by links, shows the content state,
                // and this also ends the loading state after a retry.
                setState(STATE_CONTENT);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (WebViewFrg.this.url.equals(failingUrl)) {
                    setState(STATE_FAILED);
                }
            }

        });

        // The first load starts after the final client is set, so that client's callbacks drive
        // the states from the start.
        webView.loadUrl(url);
    }
}
