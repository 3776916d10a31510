// Stand-in for the Umeng SDK (not served by any registry): sign-in, share and analytics are not rebuilt; calls reach their listeners so the app's own code runs on.
// Share: share() and open() tell the listener the share started and succeeded; nothing is sent.
// The action is kept in `last` so a test can read what reached the stand-in.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    public static ShareAction last;

    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private UMWeb web;
    private UMMin min;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        this.min = min;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        last = this;
        // Both callbacks run at once on the caller's thread before share() returns, and onError
        // and onCancel never run; the Umeng SDK reports the result only after the platform's app
        // returns.
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    /** The share panel: the first platform on the display list is picked when none is set. */
    public void open() {
        if (platform == null && displayList.length > 0) {
            platform = displayList[0];
        }
        share();
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public UMWeb getWeb() {
        return web;
    }

    public UMMin getMin() {
        return min;
    }

    public UMShareListener getCallback() {
        return callback;
    }
}
