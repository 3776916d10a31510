package com.melnodex.child.story;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Device and build values sent with requests and used for layout. init(Context) fills them at
 * start; until then the strings are "" and the numbers 0.
 */
public class ScreenConfig {

    private static final String DEFAULT_CHANNEL = "official";

    public static String ANDROID_ID = "";
    /** The id sent as the "user" parameter; the ANDROID_ID. */
    public static String DEVICE_ID = "";
    /** Not readable by apps on current Android, so it stays "". */
    public static String IMEI = "";
    /** The channel the app was installed from. */
    public static String INSTALL_SOURCE = DEFAULT_CHANNEL;
    /** The channel this build is made for. */
    public static String UMENG_CHANNEL = DEFAULT_CHANNEL;
    /** The channel in use for analytics: the one read from the manifest once it is known. */
    public static String ACTIVE_UMENG_CHANNEL = DEFAULT_CHANNEL;
    public static String UMENG_KEY = "UMENG_APP_KEY";
    public static int VERSION = 0;
    public static String VERSION_NAME = "";
    /** Screen size in pixels. */
    public static int WIDTH = 0;
    public static int HEIGHT = 0;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DEVICE_ID = ANDROID_ID;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION = info.versionCode;
            VERSION_NAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static String getString(int resId) {
        return App.getContext().getString(resId);
    }

    public static String getDefaultChannel() {
        return DEFAULT_CHANNEL;
    }
}
