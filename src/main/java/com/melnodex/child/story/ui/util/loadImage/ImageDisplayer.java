/*
 * Declares the image calls the app makes, in terms of its own DuoImageOptions and DisplayListener,
 * so callers need not name the library behind it.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.widget.ImageView;

/**
 * What an image loading library must offer the app.
 */
public interface ImageDisplayer {
    void display(ImageView iv, String url);

    void displayWithOptions(ImageView iv, String url, DuoImageOptions options);

    /**
     * Reads from a local file path rather than a url.
     */
    void displayFile(ImageView iv, String filePath, DuoImageOptions options);

    void displayWithListener(ImageView iv, String url, DuoImageOptions options, DisplayListener listener);

    /**
     * Loads the image into the caches only; the listener gets no view.
     */
    void preload(Context context, String url, DisplayListener listener);
}
