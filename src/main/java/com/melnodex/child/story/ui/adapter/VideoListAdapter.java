/*
 * Binds one video row of ItemListAdapter: cover image, numbered title, formatted play count,
 * source badge, VIP badge and, for one source type, the download state. The row and the download
 * button both carry the position as their tag and share clickListener, so the listener has to tell
 * them apart by the view it receives.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;

import java.util.Locale;

public class VideoListAdapter extends ItemListAdapter {
    public VideoListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(final ItemViewHolder itemViewHolder, int pos) {
        CommonBean song = getItem(pos);
        // A missing item hides the row but keeps its space, rather than removing it.
        if (song == null) {
            itemViewHolder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        itemViewHolder.rootView.setVisibility(View.VISIBLE);

        // The bean keeps its list position for code that later receives only the bean.
        song.mPosition = pos;

        ImageLoaderProxy.getInstance().display(itemViewHolder.coverImage, song.mImgUrl);
        // Titles are numbered from 1, so position 0 named X shows "1. X".
        itemViewHolder.titleText.setText(String.format(Locale.getDefault(), "%d. %s", pos + 1, song.mName));
        itemViewHolder.playCountText.setText(CountFormatter.format(song.mPlayCount));
        itemViewHolder.playCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);

        // The position is the tag so clickListener can find the tapped item.
        itemViewHolder.rootView.setTag(pos);
        itemViewHolder.rootView.setOnClickListener(clickListener);


		// Two known external source types get their own badge; any other source hides the badge.
		if (SourceType.Iqiyi.equals(song.mResType)) {
            itemViewHolder.siteIcon.setVisibility(View.VISIBLE);
            itemViewHolder.siteIcon.setImageResource(R.drawable.icon_iqiyi_big);
		} else if (SourceType.Youku.equals(song.mResType)) {
            itemViewHolder.siteIcon.setVisibility(View.VISIBLE);
            itemViewHolder.siteIcon.setImageResource(R.drawable.icon_youku_big);
		} else {
            itemViewHolder.siteIcon.setVisibility(View.GONE);
		}
        itemViewHolder.vipIcon.setVisibility(song.isVip ? View.VISIBLE : View.GONE);

        // Only Melnodex items get download controls. Other sources hide both the button and the
        // progress text.
        if (song.mResType == SourceType.Melnodex) {
            itemViewHolder.downloadButton.setTag(pos);
            itemViewHolder.downloadButton.setOnClickListener(clickListener);
            // Logs the progress on every bind of a row of this source.
            AppLog.log("下载进度----", " progress: " + song.mDlProgress + "%");
            // A finished download (mDownload 1) shows the downloaded icon on the button. Progress
            // above 0 hides the button and shows the percentage. Otherwise the button shows the
            // downloadable image.
            if (song.mDownload == 1 || song.mDlProgress > 0) {
                if (song.mDownload == 1) {
                    itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    itemViewHolder.progressText.setVisibility(View.INVISIBLE);
                    itemViewHolder.downloadButton.setImageResource(R.drawable.icon_downloaded_dvideo);
                } else {
                    itemViewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    itemViewHolder.progressText.setVisibility(View.VISIBLE);
                    // 显示下载进度状态
                    itemViewHolder.progressText.setText(song.mDlProgress + "%");
                }
            } else {
                itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                itemViewHolder.progressText.setVisibility(View.INVISIBLE);
                // 显示为可下载
                itemViewHolder.downloadButton.setImageResource(R.drawable.icon_download_dvideo_selector);
            }
        } else {
            itemViewHolder.downloadButton.setVisibility(View.INVISIBLE);
            itemViewHolder.progressText.setVisibility(View.INVISIBLE);
        }
    }
}
