/*
 * Rate-limits clicks with one static map from key to the time of the last allowed click, shared by
 * all callers in the process. Callers pass one key per button or action and act only when true
 * comes back.
 */
package com.melnodex.child.story.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated clicks: per key, a click is allowed only when the interval has passed since the
 * last allowed one.
 */
public class ClickThrottle {

    private static final long DEFAULT_INTERVAL = 500L;

    /**
     * Entries stay for the life of the process; nothing removes them.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<String, Long>();

    public static boolean isAllowed(String key) {
        return isAllowed(key, DEFAULT_INTERVAL);
    }

    /**
     * The first click on a key is always allowed. A dropped click does not restart the interval.
     */
    public static boolean isAllowed(String key, long interval) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        // With an interval of 500 and the last allowed click at 1000, a click at 1400 is dropped
        // (400 < 500), while one at 1500 passes and becomes the new last.
        if (last != null && now - last < interval) {
            return false;
        }
        lastClickTimes.put(key, now);
        return true;
    }

    /**
     * Same as isAllowed(String, long).
     */
    public static boolean isClickAllowed(String key, long interval) {
        return isAllowed(key, interval);
    }
}
