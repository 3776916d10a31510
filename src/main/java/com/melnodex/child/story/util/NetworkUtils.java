/*
 * Forwards to NetworkStateUtil.isNetworkAvailable, so it is true only while the active network is
 * connected.
 */
package com.melnodex.child.story.util;

public class NetworkUtils {

    /**
     * True while a network is connected.
     */
    public static boolean isNetworkAvailable() {
        return NetworkStateUtil.isNetworkAvailable();
    }
}
