/*
 * Formats numbers for display in a fixed US locale, so the decimal point is '.' whatever the
 * device language.
 */
package com.melnodex.child.story.data.util;

import java.util.Locale;

/**
 * Display text for play counts and play times.
 */
public class CountFormatter {

    /**
     * Play count: below 10000 the plain number, then 万 and 亿 with one decimal, e.g. 9999 gives
     * "9999", 12345 gives "1.2万", 230000000 gives "2.3亿".
     */
    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000) {
            // The division is in doubles, so the fraction is kept; for example, 15000 gives
            // "1.5万".
            return String.format(Locale.US, "%.1f万", count / 10000.0);
        }
        return String.format(Locale.US, "%.1f亿", count / 100000000.0);
    }

    /**
     * Milliseconds as "mm:ss", e.g. 65000 gives "01:05". Minutes are not wrapped into hours.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // For example, 3725000 gives "62:05", and anything under 1000 gives "00:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
