/*
 * Adds nothing to AudioCateAdapter and only gives the more page's album list a type of its own.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;

/**
 * The album list of the "more" page (AudioMoreFrg): AudioCateAdapter's rows, with the footer that
 * turns to "no more data" once setHasMore(false) is called.
 */
public class ListCateAdapter extends AudioCateAdapter {

    public ListCateAdapter(Context context) {
        super(context);
    }
}
