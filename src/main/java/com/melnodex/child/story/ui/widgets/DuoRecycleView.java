/*
 * Adds nothing to RecyclerView; the three constructors pass straight through, and the two-argument
 * one is what layout inflation calls with the XML attributes.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's RecyclerView, used in layouts.
 */
public class DuoRecycleView extends RecyclerView {

    public DuoRecycleView(Context context) {
        super(context);
    }

    public DuoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
