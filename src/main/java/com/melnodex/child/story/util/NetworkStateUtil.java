package com.melnodex.child.story.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.App;

/**
 * State of the active network, and the user's wifi-only setting.
 */
public class NetworkStateUtil {

    private static final String KEY_WIFI_ONLY = "key_wifi_only";

    private static NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Same as isConnected.
     */
    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /**
     * "wifi", "mobile" for any other connected network, or "none".
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Off until the user turns it on.
     */
    public static boolean isWifiOnly() {
        return PrefUtils.getBoolean(KEY_WIFI_ONLY, false);
    }

    public static void setWifiOnly(boolean wifiOnly) {
        PrefUtils.putBoolean(KEY_WIFI_ONLY, wifiOnly);
    }
}
