/*
 * Shows albums that have downloaded tracks in DuoAdapter's selectable rows, reusing the album
 * layout and the base class's cover-and-name binding.
 */
package com.melnodex.child.story.ui.adapter.manage;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * Rows of the albums that have downloaded tracks (AudioDownCollFrg). A tap opens the album's downloads.
 */
public class DownCollAdapter extends DuoAdapter {

    public DownCollAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_manage_album;
    }

    @Override
    protected void bindItem(ItemHolder holder, CommonBean bean, int position) {
        // Only cover and name come from the bean; the tick box is set by DuoAdapter before this
        // call.
        bindAlbum(holder, bean);
    }
}
