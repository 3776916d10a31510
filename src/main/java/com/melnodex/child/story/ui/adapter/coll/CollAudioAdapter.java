/*
 * Shows collected albums in DuoAdapter's selectable rows, using the shared album layout and the
 * base class's cover-and-name binding.
 */
package com.melnodex.child.story.ui.adapter.coll;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.manage.DuoAdapter;

/**
 * Rows of the collected albums (CollAudioFrg). A tap opens the album page.
 */
public class CollAudioAdapter extends DuoAdapter {

    public CollAudioAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_manage_album;
    }

    @Override
    protected void bindItem(ItemHolder holder, CommonBean bean, int position) {
        // Only the cover and name are shown; the tick box and taps are handled in
        // DuoAdapter.onBindViewHolder.
        bindAlbum(holder, bean);
    }
}
