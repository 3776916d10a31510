// Stand-in for the Umeng SDK (not served by any registry): sign-in, share and analytics are not rebuilt; calls reach their listeners so the app's own code runs on.
// Sign-in: answers at once, on the caller's thread. Dropping a sign-in always completes; asking for
// the profile completes with one made from the platform and the device, so the same device signs in
// as the same user on each platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Empty here; in the Umeng SDK this passes the platform app's result to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId == null ? "" : androidId;
        String openId = idOf(platform + ":openid:" + device);
        Map<String, String> data = new HashMap<>();
        data.put("openid", openId);
        data.put("unionid", idOf(platform + ":unionid:" + device));
        data.put("name", platform + "_" + openId.substring(0, 6));
        // Gender and iconurl are fixed here; the Umeng SDK fills them from the platform's profile.
        data.put("gender", "男");
        data.put("iconurl", "");
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }

    private static String idOf(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
