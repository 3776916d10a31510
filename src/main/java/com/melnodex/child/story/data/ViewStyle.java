/*
 * Pairs each page style with its numeric server code; only the cartoon style, code 1, is defined.
 */
package com.melnodex.child.story.data;

/**
 * Display style of a category page, as sent by the server in the item's "style" field.
 */
public enum ViewStyle {
    CARTOON(1);

    private final int style;

    ViewStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
