/*
 * Adds no behaviour to ImageView. The three constructors let it be created from code, inflated
 * from XML, or given a default style attribute.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's ImageView, used in layouts.
 */
public class DuoImageView extends ImageView {

    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
