/*
 * Shows AudioCateBean items as grid cells, each with a cover, title and play count, and relies on
 * HeaderFooterAdapter for item lookup, footer type and click wiring. On attach to a RecyclerView
 * that uses a GridLayoutManager, it installs a span lookup. With it, plain items fill one column
 * while every other row type spans the full width. The footer shows a no-more-data view after
 * setHasMore(false).
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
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

public class GridCateAdapter extends HeaderFooterAdapter<AudioCateBean> {
    /**
     * Starts true; only a false value changes the footer.
     */
    private boolean hasMore = true;
    private String picParam;

    public GridCateAdapter(Context context) {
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
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_rec, parent, false);
        return new GridCateViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Only ever makes the no-more-data view visible and never hides it, so while hasMore
            // is true a recycled footer keeps whatever visibility it last had.
            if (!hasMore) {
                View noMoreDataView = holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data);
                noMoreDataView.setVisibility(View.VISIBLE);
            }
        } else {
            // Every non-footer position is cast to GridCateViewHolder, the type createItemHolder
            // returns.
            bindItem((GridCateViewHolder) holder, position);
        }
    }

    private void bindItem(GridCateViewHolder holder, int position) {
        final AudioCateBean data = getItem(position);

        // Null items keep their cell's space with INVISIBLE. The else branch restores cells
        // recycled from such a position.
        if (data == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        // picParam goes with the bean to CdnUrlUtils.buildPicUrl and is null until setPicParam is
        // called.
        ImageLoaderProxy.getInstance().displayWithOptions(holder.coverImage,
                CdnUrlUtils.buildPicUrl(data, data.getPic(), picParam),
                ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default, 3));
        holder.titleView.setText(data.getName());

        holder.playCountView.setText(CountFormatter.format(data.getPlaycnt()));
        holder.playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        holder.playCountView.setCompoundDrawablePadding(DensityUtil.dpToPx(2.0F));

        holder.itemView.setTag(position);
        bindItemClick(holder.itemView, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is set only if a GridLayoutManager is already on the RecyclerView when the
        // adapter attaches, so the layout manager has to be assigned before setAdapter. With any
        // other manager nothing changes.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = GridCateAdapter.this.getItemViewType(position);
                    // A normal item takes one column, the rest span the whole row
                    if (type == TYPE_ITEM) {
                        return 1;
                    }

                    // With a span count of 3, each item takes 1 column while a header or footer
                    // takes all 3 and sits on its own row.
                    return gridManager.getSpanCount();
                }
            });
        }
    }

    public static class GridCateViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView playCountView;

        public GridCateViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) ViewUtils.findView(view, R.id.iv_cover);
            this.titleView = (TextView) ViewUtils.findView(view, R.id.item_title);
            this.playCountView = (TextView) ViewUtils.findView(view, R.id.tv_play_count);
        }
    }
}
