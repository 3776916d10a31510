/*
 * Wraps one root view so that repeated lookups by id need not pass the root each time.
 */
package com.melnodex.ui.utils;

import android.view.View;

/**
 * Looks up views under one root.
 */
public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }
}
