/*
 * Holds one helper that converts dp to pixels using the given activity's screen density.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.FragmentActivity;

public class DisplayUtils {

    /**
     * dp to pixels on the activity's display metrics, rounded to the nearest pixel.
     */
    public static int dip2px(FragmentActivity activity, float dp) {
        // Adding 0.5 before the int cast rounds half up: 14dp at density 1.5 gives 21.0 + 0.5,
        // which becomes 21, and 3dp gives 4.5 + 0.5, which becomes 5.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
