/*
 * Renders a play queue. Each row shows its 1-based index, or a playing icon in its place when
 * MediaPlayerHelper reports that this item's mRid is playing, plus either a download button or a
 * progress label. getView gets the row through ItemSupport's wrapper with an AudioItemHolder
 * template, records the position on the bean and calls bind, which also writes mIsPlaying back
 * onto the bean. The two-argument constructor can switch on the animated drawable and a playing
 * colour taken from resources.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerHelper;

import java.util.Locale;

public class PlayingListAdapter extends BaseListAdapter<CommonBean>
        implements ItemSupport.ItemBinder<ItemSupport.Holders.AudioItemHolder, CommonBean> {

    /**
     * Set only by the two-argument constructor; bind uses it to decide whether to swap in the
     * animation drawable.
     */
    private boolean animatePlaying = false;
    private int playingColor;
    private int idleColor;
    private ItemSupport.Holders.AudioItemHolder itemTemplate = new ItemSupport.Holders.AudioItemHolder();

    public PlayingListAdapter(Context context) {
        super(context);
        // Fixed colours for the playing and idle title text.
        playingColor = Color.parseColor("#00d3de");
        idleColor = Color.parseColor("#3b424c");
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemSupport.ItemViewWrapper pWrap = new ItemSupport.ItemViewWrapper.Builder<>().withTemplate(itemTemplate).build(context, view, viewGroup);
        if( items == null || items.size() == 0){
            return pWrap.getView();
        }
        CommonBean item = getItem(position);
        // The bean keeps its list position for code that later receives only the bean.
        item.mPosition = position;
        bind((ItemSupport.Holders.AudioItemHolder) pWrap.getHolder(), item, position);
        return pWrap.getView();
    }
    /**
     * Both constructors set the same default colours; only animate true replaces the playing
     * colour with the resource colour and turns on the drawable swap in bind.
     */
    public PlayingListAdapter(Context context, boolean animate) {
        super(context);
        playingColor = Color.parseColor("#00d3de");
        idleColor = Color.parseColor("#3b424c");
        if (animate) {
            this.animatePlaying = animate;
            playingColor = context.getResources().getColor(R.color.playing_audio_color);
        }
    }

    @Override
    public void bind(ItemSupport.Holders.AudioItemHolder pHolder, CommonBean pBean, int pPos) {
        pHolder.indexText.setText(String.format(Locale.getDefault(), "%d", pPos + 1 ));
        AnimationDrawable aniDrawable = null;
        // The icon is only handled when it currently holds an AnimationDrawable. With
        // animatePlaying on, a fresh animation from resources is set on every bind, and
        // aniDrawable then refers to that new one.
        if (pHolder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            if (animatePlaying) {
                pHolder.playingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            }
            aniDrawable = (AnimationDrawable) pHolder.playingIcon.getDrawable();
        }
        // A row counts as playing only when playback is active and the resource id matches. Index
        // and icon use INVISIBLE rather than GONE, so the row keeps its width.
        if (MediaPlayerHelper.mPlaying && MediaPlayerHelper.mRid == pBean.mRid) {
            pHolder.playingIcon.setVisibility(View.VISIBLE);
            pHolder.indexText.setVisibility(View.INVISIBLE);
            pBean.mIsPlaying = true;
            pHolder.nameText.setTextColor(playingColor);
            if (aniDrawable != null) {
                aniDrawable.start();
            }
        } else {
            pHolder.playingIcon.setVisibility(View.INVISIBLE);
            pHolder.indexText.setVisibility(View.VISIBLE);
            pBean.mIsPlaying = false;
            pHolder.nameText.setTextColor(idleColor);
            if (aniDrawable != null) {
                aniDrawable.stop();
            }
        }
        // mDownload == 1 wins over progress and shows the finished text; otherwise any progress
        // above 0 shows a percentage such as "45%". The button is hidden in both cases.
        if (pBean.mDownload == 1 || pBean.mDlProgress > 0) {
            pHolder.downloadButton.setVisibility(View.INVISIBLE);
            pHolder.progressText.setVisibility(View.VISIBLE);
            if (pBean.mDownload == 1) {
                pHolder.progressText.setText("完成");
            } else {
                pHolder.progressText.setText(pBean.mDlProgress + "%");
            }
        } else {
            pHolder.downloadButton.setVisibility(View.VISIBLE);
            // The position is the tag so the shared clickListener knows which row's button was
            // pressed.
            pHolder.downloadButton.setTag(pPos);
            pHolder.downloadButton.setOnClickListener(clickListener);
            pHolder.progressText.setVisibility(View.INVISIBLE);
        }
        pHolder.nameText.setText(pBean.mName);
    }
}
