// Stand-in for the Umeng SDK (not served by any registry): sign-in, share and analytics are not rebuilt; calls reach their listeners so the app's own code runs on.
// Set-up: the key and channel are written to the log; there is nothing to start.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.d(TAG, "preInit " + appKey + " " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init " + appKey + " " + channel + " " + deviceType);
    }

    /**
     * Does nothing here; the Umeng SDK turns its own log output on or off.
     */
    public static void setLogEnabled(boolean enabled) {
    }
}
