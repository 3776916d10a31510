/*
 * Lays out video covers in a staggered grid, with an optional header and footer from
 * HeaderFooterAdapter. Each cover's height is scaled from the item's image width and height to the
 * computed column width, so images keep their aspect ratio. Header and footer rows are made
 * full-span when they are attached. The item padding is read from the first inflated item view,
 * and the column width is cached after its first computation.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.melnodex.ui.utils.ViewUtils;

public class VideoGridAdapter extends HeaderFooterAdapter<CommonBean> {
    /**
     * More than 2 columns selects the v2 item layout in createItemHolder.
     */
    public int spanCount = 2;
    /**
     * The value -1 means the padding has not been read yet; createItemHolder fills both paddings
     * from the first item view.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;
    private int itemWidth = 0;//item 的宽度，忽略item view padding

    public VideoGridAdapter(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItem removes the headers and returns null for header and footer rows, so those rows
        // return here.
        CommonBean item = getItem(position);
        if (item == null) return;
        if(getItemViewType(position) == TYPE_ITEM){
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            ViewGroup.LayoutParams params = viewHolder.coverImage.getLayoutParams();
            // A zero width or height leaves the layout's own height, which also avoids dividing by
            // zero.
            if (item.mImgHeight != 0 && item.mImgWidth != 0) {
                // Example: a screen width of 1080 with 2 columns and 10 padding on each side gives
                // 520, so a 400x600 image gets height 520*600/400 = 780.
                params.height = (int) (computeItemWidth() * item.mImgHeight * 1.0 / item.mImgWidth);
                viewHolder.coverImage.setLayoutParams(params);
            }
            ImageLoaderProxy.getInstance().display(viewHolder.coverImage, item.mImgUrl);
            if (itemClickListener != null) {
                viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the list index, not the adapter position, by removing the header
                        // rows.
                        itemClickListener.onItemClick(position - headerCount, view);
                    }
                });
            }
        }
    }

    private int computeItemWidth() {
        // Each column's share of the screen width, minus the item view's left and right padding,
        // is computed once and then reused.
        if (itemWidth == 0)
            itemWidth = ScreenConfig.WIDTH / spanCount - (paddingLeft + paddingRight);
        return itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        int layoutRes = spanCount > 2 ? R.layout.item_user_video_list_v2 : R.layout.item_user_video_list;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // Only the first item view's padding is read; later views are assumed to match.
        if (paddingLeft == -1 || paddingRight == -1) {
            paddingLeft = view.getPaddingLeft();
            paddingRight = view.getPaddingRight();
        }
        return new VideoViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Header and footer rows span every column of the staggered grid.
        if (getItemViewType(position) != TYPE_ITEM) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);//头、尾独占一行
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;

        public VideoViewHolder(View v) {
            super(v);
            coverImage = (ImageView) ViewUtils.findView(v, R.id.video_cover);
        }
    }
}
