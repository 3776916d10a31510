/*
 * A list adapter for story rows that shows each CommonBean's cover, name, description and
 * favourite state. getView inflates item_story_list only when there is no convert view, keeps the
 * found views in a private holder in the row's tag, and binds the item at the position on every
 * call. The favourite button of every row shares the base adapter's clickListener, which tells the
 * rows apart by the position left in the button's tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;

import common.app.data.base.UrlBuilder;

/**
 * Story rows with cover, name, description and a favourite button.
 */
public class StoryListAdapter extends BaseListAdapter<CommonBean> {

    public StoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pPos, View pConvertView, ViewGroup pParent) {
        StoryItemHolder holder;
        // Rows are inflated only when the list has none to recycle, and each new row gets its
        // views looked up once.
        if (pConvertView == null) {
            pConvertView = inflater().inflate(R.layout.item_story_list, pParent, false);
            holder = new StoryItemHolder();
            holder.coverImage = pConvertView.findViewById(R.id.iv_cover);
            holder.nameText = pConvertView.findViewById(R.id.tv_name);
            holder.descText = pConvertView.findViewById(R.id.tv_desc);
            holder.favoriteButton = pConvertView.findViewById(R.id.fav_btn);
            pConvertView.setTag(holder);
        } else {
            // The cast assumes that every convert view handed back came from this adapter and so
            // carries a StoryItemHolder.
            holder = (StoryItemHolder) pConvertView.getTag();
        }

        // Every field is set again on each call, so a recycled row shows nothing left over from
        // its earlier item.
        CommonBean story = getItem(pPos);
        // The cover URL joins the item's cdnhost and image path, and ic_audio_rec_default is the
        // placeholder drawable passed to createOptions.
        ImageLoaderProxy.getInstance().displayWithOptions(holder.coverImage,
                UrlBuilder.join(story.cdnhost, story.mImgUrl), ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default, 4));
        holder.nameText.setText(story.mName);
        holder.descText.setText(story.mDesc);

        // The button carries the position as tag for the shared clickListener.
        holder.favoriteButton.setImageResource(story.mIsFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // The tag is set again on every bind, so a recycled button reports its current position
        // and not the one it was first made for.
        holder.favoriteButton.setTag(pPos);
        holder.favoriteButton.setOnClickListener(clickListener);
        return pConvertView;
    }

    /**
     * Plain fields are looked up once per inflated row and kept in the row's tag.
     */
    private static class StoryItemHolder {
        ImageView coverImage;
        TextView nameText;
        TextView descText;
        ImageView favoriteButton;
    }
}
