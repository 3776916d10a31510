/*
 * dp is scaled by density and sp by scaledDensity, which also follows the user's font size
 * setting.
 */
package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.child.story.App;

/**
 * dp and sp to pixels on the app's display metrics, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds the result, e.g. 10 dp at density 2.75 is 27.5 +
        // 0.5, so 28 px.
        return (int) (dp * App.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        // dp2px and dpToPx return exactly what dip2px returns.
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int sp2px(int sp) {
        return (int) (sp * App.getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Unrounded, for Paint.setTextSize.
     */
    public static float spToPx(Context context, int sp) {
        // Uses the Context passed in rather than the App context.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
