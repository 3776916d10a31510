/*
 * Shows audio search results as track rows followed by a footer from HeaderFooterAdapter. The
 * caller reports paging through setHasMore, and the footer's no-more marker reads that flag
 * whenever the footer is bound. Rows show the name, album and formatted duration, and report taps
 * by position.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.newstory.gson.bean.AudioBean;
import com.melnodex.ui.utils.ViewUtils;

/**
 * Track rows of the audio search results with a footer. The footer shows "no more data" once
 * hasMore is false.
 */
public class SearchAudioAdapter extends HeaderFooterAdapter<AudioBean> {

    /**
     * Starts true so the no-more marker stays hidden until the caller reports the last page.
     */
    private boolean hasMore = true;

    public SearchAudioAdapter(Context context) {
        super(context);
    }

    public void setHasMore(boolean hasMore) {
        // Nothing on screen changes until the footer is bound again.
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new AudioViewHolder(inflater.inflate(R.layout.item_search_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer is checked first because its holder is not an AudioViewHolder; every other
        // type is cast to one.
        if (getItemViewType(position) == TYPE_FOOTER) {
            View noMoreDataView = holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data);
            // GONE while more pages exist and VISIBLE once setHasMore(false) has been called.
            noMoreDataView.setVisibility(hasMore ? View.GONE : View.VISIBLE);
        } else {
            AudioViewHolder audioHolder = (AudioViewHolder) holder;
            AudioBean data = getItem(position);
            audioHolder.nameView.setText(data.getName());
            audioHolder.albumView.setText(data.getAlbum());
            audioHolder.durationView.setText(CountFormatter.formatTime(data.getCommonDuration()));
            // Only rows get the item click, so tapping the footer reports nothing.
            bindItemClick(holder.itemView, position);
        }
    }

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView albumView;
        public TextView durationView;

        public AudioViewHolder(View view) {
            super(view);
            this.nameView = (TextView) ViewUtils.findView(view, R.id.tv_name);
            this.albumView = (TextView) ViewUtils.findView(view, R.id.tv_album);
            this.durationView = (TextView) ViewUtils.findView(view, R.id.tv_duration);
        }
    }
}
