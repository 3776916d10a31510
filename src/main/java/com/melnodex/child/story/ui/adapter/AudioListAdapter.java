/*
 * Binds album tracks into rows, using the items and click listener kept by BaseListAdapter.
 * getView reuses a ViewHolder stored in the row's tag and recomputes each row's playing state from
 * MediaPlayerHelper.mRid, so the playing mark moves whenever the list is redrawn. It also writes
 * the row position and playing flag back into each bean. The list methods only forward to the base
 * class, whose setData copies the list.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.media.MediaPlayerHelper;

/**
 * The tracks of the album page. A row shows its number, or the playing mark on the player's
 * current track, the name and length, a share button and the download state. The share and
 * download buttons carry the row position as tag and go to the child click listener.
 */
public class AudioListAdapter extends BaseListAdapter<CommonBean> {

    /**
     * With animate set, the playing mark runs its animation.
     */
    private boolean animatePlaying;

    /**
     * Fixed for the adapter's whole life. When it is false, the playing mark still shows but holds
     * its current frame.
     */
    public AudioListAdapter(Context context, boolean animate) {
        super(context);
        animatePlaying = animate;
    }

    public void setOnChildClickListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    /**
     * Shows a copy of the list, so the caller can go on appending pages to its own.
     */
    public void setList(DuoList<CommonBean> list) {
        setData(list);
    }

    public void addList(DuoList<CommonBean> list) {
        // The new page goes after the held copy, and the list redraws.
        appendItems(list);
    }

    public DuoList<CommonBean> getList() {
        // Returns the adapter's own copy, not the list given to setList. Changes to it show on the
        // next redraw.
        return getData();
    }

    public int getItemHeight() {
        // Row height in pixels, read from the dimension resource on every call.
        return context.getResources().getDimensionPixelSize(R.dimen.audio_list_item_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its holder in the tag, so findViewById runs only for newly inflated
        // rows.
        if (convertView == null) {
            convertView = inflater().inflate(R.layout.item_audio_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonBean item = getItem(position);
        // The bean keeps its row, which download progress is reported to.
        item.mPosition = position;

        // Compared with the player's current rid every time the row is drawn. After the player
        // changes track, the mark follows on the next notifyDataSetChanged.
        item.mIsPlaying = item.mRid == MediaPlayerHelper.mRid;
        holder.indexText.setText(String.valueOf(position + 1));
        // INVISIBLE rather than GONE keeps the number and the mark in the same spot, so the name
        // does not shift.
        holder.indexText.setVisibility(item.mIsPlaying ? View.INVISIBLE : View.VISIBLE);
        holder.playingIcon.setVisibility(item.mIsPlaying ? View.VISIBLE : View.INVISIBLE);
        // The cast needs the playing icon's drawable to be an AnimationDrawable. Stopping it on
        // the other rows matters because a recycled row may still carry a running animation.
        AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getDrawable();
        if (item.mIsPlaying && animatePlaying) {
            animation.start();
        } else {
            animation.stop();
        }
        holder.nameText.setText(item.mName);
        holder.nameText.setSelected(item.mIsPlaying);
        holder.durationText.setText(CountFormatter.formatTime(item.mDuration));

        // The tags are set on every bind because a recycled row still holds the position it showed
        // before. The click listener reads the row position from the tag.
        holder.shareButton.setTag(position);
        holder.shareButton.setOnClickListener(clickListener);
        holder.downloadButton.setTag(position);
        holder.downloadButton.setOnClickListener(clickListener);
        // A running download shows its percentage in place of the button; otherwise the button
        // shows whether the track is downloaded.
        if (item.mDownload != 1 && item.mDlProgress > 0) {
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(item.mDlProgress + "%");
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.INVISIBLE);
            holder.downloadButton.setImageResource(item.mDownload == 1
                    ? R.drawable.ic_audio_downloaded : R.drawable.ic_audio_down_normal);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView indexText;
        ImageView playingIcon;
        TextView nameText;
        TextView durationText;
        View shareButton;
        ImageView downloadButton;
        TextView progressText;

        ViewHolder(View root) {
            indexText = root.findViewById(R.id.tv_index);
            playingIcon = root.findViewById(R.id.iv_playing);
            nameText = root.findViewById(R.id.tv_name);
            durationText = root.findViewById(R.id.tv_duration);
            shareButton = root.findViewById(R.id.iv_share);
            downloadButton = root.findViewById(R.id.download_btn);
            progressText = root.findViewById(R.id.tv_progress);
        }
    }
}
