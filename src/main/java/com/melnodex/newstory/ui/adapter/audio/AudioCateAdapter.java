/*
 * Shows AudioCateBean items as RecyclerView rows, each with a cover, title, track count and play
 * count, plus a footer. The footer shows a no-more-data view when hasMore is false.
 * HeaderFooterAdapter supplies the footer type, getItem and the click wiring. This class inflates
 * rows in createItemHolder and fills them in bindItem, reading picParam and hasMore at bind time.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.ui.utils.ViewUtils;

import core.app.util.url.CdnUrlUtils;

public class AudioCateAdapter extends HeaderFooterAdapter<AudioCateBean> {

    /**
     * Starts true so the no-more-data view stays hidden until setHasMore(false) is called.
     */
    private boolean hasMore = true;
    /**
     * Passed with each bean to CdnUrlUtils.buildPicUrl; null until setPicParam is called.
     */
    private String picParam;

    public AudioCateAdapter(Context context) {
        super(context);
    }

    public void setPicParam(String picParam) {
        this.picParam = picParam;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(final LayoutInflater inflater, ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_cate_list, parent, false);
        return new AudioCateViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer views are recycled, so both states are set explicitly: GONE while hasMore is
        // true, VISIBLE once it is false.
        if (getItemViewType(position) == TYPE_FOOTER) {
            View noMoreDataView = holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data);
            noMoreDataView.setVisibility(hasMore ? View.GONE : View.VISIBLE);
        } else {
            // Every non-footer position is cast to AudioCateViewHolder, the type createItemHolder
            // returns.
            bindItem((AudioCateViewHolder) holder, position);
        }
    }

    private void bindItem(AudioCateViewHolder holder, int position) {
        final AudioCateBean data = getItem(position);

        // A null item keeps its row's space but is hidden with INVISIBLE. The VISIBLE branch
        // restores rows recycled from such a slot.
        if (data == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        ImageLoaderProxy.getInstance().displayWithOptions(holder.coverImage,
                CdnUrlUtils.buildPicUrl(data, data.getPic(), picParam),
                ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default, 3));
        // Formats the track total, so 12 tracks gives 共12集.
        holder.countView.setText(String.format("共%d集", data.getTracks()));
        holder.titleView.setText(data.getName());
        holder.playCountView.setText(CountFormatter.format(data.getPlaycnt()));
        holder.playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hot, 0, 0, 0);
        holder.playCountView.setCompoundDrawablePadding(DensityUtil.dpToPx(2.0F));

        // The position is stored on the view as its tag, next to the click binding from the base
        // class.
        holder.itemView.setTag(position);
        bindItemClick(holder.itemView, position);
    }

    public static class AudioCateViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView countView;
        public TextView playCountView;

        public AudioCateViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) ViewUtils.findView(view, R.id.iv_cover);
            this.titleView = (TextView) ViewUtils.findView(view, R.id.tv_title);
            this.countView = (TextView) ViewUtils.findView(view, R.id.tv_counts);
            this.playCountView = (TextView) ViewUtils.findView(view, R.id.tv_play_count);
        }
    }

}
