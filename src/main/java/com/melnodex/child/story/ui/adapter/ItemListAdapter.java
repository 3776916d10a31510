/*
 * Supplies the row handling for lists built on item_video_list. getView inflates the layout once
 * per row and caches an ItemViewHolder in the row's tag. It then hands the holder and position to
 * bindItem, where subclasses fill the views.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

/**
 * Rows of item_video_list; the subclass binds the item at a position to a row's views.
 */
public abstract class ItemListAdapter extends BaseListAdapter<CommonBean> {

    public ItemListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater().inflate(R.layout.item_video_list, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // The holder may come from a recycled row, so bindItem has to set every view it uses.
        // Otherwise a row keeps the previous item's content.
        bindItem(holder, pos);
        return convertView;
    }

    protected abstract void bindItem(ItemViewHolder itemViewHolder, int pos);

    /**
     * The views of a row. rootView is the row's content, free for the subclass's tag.
     */
    public static class ItemViewHolder {
        /**
         * The fields are public so that subclasses in other packages can fill them, while the
         * constructor stays package-private.
         */
        public View rootView;
        public ImageView coverImage;
        public TextView titleText;
        public TextView playCountText;
        public ImageView siteIcon;
        public View vipIcon;
        public ImageView downloadButton;
        public TextView progressText;

        ItemViewHolder(View row) {
            rootView = row.findViewById(R.id.v_root);
            coverImage = row.findViewById(R.id.iv_cover);
            titleText = row.findViewById(R.id.tv_title);
            playCountText = row.findViewById(R.id.tv_play_count);
            siteIcon = row.findViewById(R.id.iv_site);
            vipIcon = row.findViewById(R.id.tv_vip);
            downloadButton = row.findViewById(R.id.download_btn);
            progressText = row.findViewById(R.id.tv_progress);
        }
    }
}
