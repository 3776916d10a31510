package com.melnodex.child.story.ui.adapter.manage;

import android.content.Context;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * Rows of the albums played, latest first (AudioHisFrg). A tap opens the album page at the
 * track last played.
 */
public class HisAdapter extends DuoAdapter {

    public HisAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_manage_album;
    }

    @Override
    protected void bindItem(ItemHolder holder, CommonBean bean, int position) {
        bindAlbum(holder, bean);
    }
}
