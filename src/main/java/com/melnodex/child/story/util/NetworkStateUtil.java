/*
 * Reads the active network through ConnectivityManager on every call; the only state kept is
 * lastConnected. watch registers one receiver that compares the new state with lastConnected and
 * posts both on EventBus. The wifi-only flag lives in preferences under KEY_WIFI_ONLY.
 */
package com.melnodex.child.story.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.messagemgr.event.NetworkEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * State of the active network, its changes as NetworkStateChangedMsg, and the user's wifi-only
 * setting.
 */
public class NetworkStateUtil {

    private static final String KEY_WIFI_ONLY = "key_wifi_only";

    /** Whether the network was connected at the last change seen. */
    private static boolean lastConnected;

    private static NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller treats that as not connected.
        return cm.getActiveNetworkInfo();
    }

    /**
     * From now on posts NetworkStateChangedMsg (connected now, connected before) on each
     * connectivity broadcast but the sticky one delivered at registration.
     */
    public static void watch(Context context) {
        // Sets the baseline before registering, so the first posted change is compared with the
        // state at the moment watch was called.
        lastConnected = isConnected();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast is replayed at registration and reports no change.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                // The old value is read before it is overwritten, because both go into the
                // message.
                boolean wasConnected = lastConnected;
                lastConnected = isConnected();
                EventBus.getDefault().post(new NetworkEvents.NetworkStateChangedMsg(lastConnected, wasConnected));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable() {
        NetworkInfo info = getActiveInfo();
        // Available only means connectivity is possible; it can be true while the network is not
        // yet connected.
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
        // Any connected type other than wifi, e.g. ethernet, is reported as mobile.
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
