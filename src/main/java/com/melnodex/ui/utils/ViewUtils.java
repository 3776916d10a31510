/*
 * Static helpers that find a child by id under a root and set its click listener or its text. The
 * set and setup methods forward to the bind methods with the same arguments.
 */
package com.melnodex.ui.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Looks up a child view by id and binds a click listener or a text to it.
 */
public class ViewUtils {

    public static View findView(View root, int id) {
        // Returns null when no view with that id is under root, so the bind helpers need the id to
        // be present.
        return root.findViewById(id);
    }

    public static void bindClick(View root, int id, View.OnClickListener listener) {
        findView(root, id).setOnClickListener(listener);
    }

    public static void setClickListener(View root, int id, View.OnClickListener listener) {
        bindClick(root, id, listener);
    }

    /**
     * The view must be a TextView (a Button is one).
     */
    public static void bindText(View root, int id, String text) {
        ((TextView) findView(root, id)).setText(text);
    }

    public static void setText(View root, int id, String text) {
        bindText(root, id, text);
    }

    /**
     * Sets the text and the click listener of one button.
     */
    public static void bindTextClick(View root, int id, String text, View.OnClickListener listener) {
        // The text is set before the listener, and both act on the same looked-up view.
        bindText(root, id, text);
        bindClick(root, id, listener);
    }

    public static void setupButton(View root, int id, String text, View.OnClickListener listener) {
        bindTextClick(root, id, text, listener);
    }
}
