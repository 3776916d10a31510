/*
 * Adds a FloatingAudioOuterView to a page's header layout, as wide as the layout and as tall as
 * its own content.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.ui.view.FloatingAudioOuterView;

/**
 * The header bar above a list page.
 */
public class HeaderHelper {

    /**
     * Puts the mini player (what is playing, play/pause, a tap opens the player) into the page's
     * header layout.
     */
    public static void inflateHeader(FragmentActivity activity, LayoutInflater inflater, RelativeLayout headerLayout) {
        // With no layout rules, the view sits at the top-left of the RelativeLayout and, being
        // added last, is drawn over earlier children.
        headerLayout.addView(new FloatingAudioOuterView(activity), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
