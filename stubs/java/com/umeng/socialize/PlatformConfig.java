// Stand-in for the Umeng SDK (not served by any registry): sign-in, share and analytics are not rebuilt; calls reach their listeners so the app's own code runs on.
// Platform keys: accepted and dropped, since no platform is reached.
package com.umeng.socialize;

public final class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
