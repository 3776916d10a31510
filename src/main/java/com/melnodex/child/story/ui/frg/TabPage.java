/*
 * Pairs a tab title with its fragment, both fixed at construction. BaseSwipeTabFragment reads the
 * title for the tab row, and its adapter hands out this same fragment instance and uses it to find
 * the page again.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;

/**
 * One tab of a BaseSwipeTabFragment: its title and the page shown under it.
 */
public class TabPage {
    private final String title;
    private final Fragment fragment;

    public TabPage(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
