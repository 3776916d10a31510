/*
 * Shows the downloaded tracks of an album in DuoAdapter's selectable rows. Each bind writes the
 * 1-based number and the name, and swaps the number for the animated playing icon on the track
 * whose mIsPlaying is set.
 */
package com.melnodex.child.story.ui.adapter.manage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * Rows of the downloaded tracks of an album (AudioDownFrg): number and name; the track playing
 * (its mIsPlaying, kept by the page) shows the playing icon in place of its number.
 */
public class AudioDownAdapter extends DuoAdapter {

    public AudioDownAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_manage_audio;
    }

    @Override
    protected void bindItem(ItemHolder holder, CommonBean bean, int position) {
        // The number is 1-based: position 0 shows "1".
        holder.indexText.setText(String.valueOf(position + 1));
        holder.nameText.setText(bean.mName);
        // INVISIBLE rather than GONE keeps both views' space, so the name does not shift when the
        // icon replaces the number.
        holder.indexText.setVisibility(bean.mIsPlaying ? View.INVISIBLE : View.VISIBLE);
        holder.playingIcon.setVisibility(bean.mIsPlaying ? View.VISIBLE : View.INVISIBLE);
        // The cast requires iv_playing in item_manage_audio to hold an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) holder.playingIcon.getDrawable();
        if (bean.mIsPlaying) {
            anim.start();
        } else {
            // The animation is stopped explicitly, so a recycled row that played before does not
            // keep animating.
            anim.stop();
        }
    }
}
