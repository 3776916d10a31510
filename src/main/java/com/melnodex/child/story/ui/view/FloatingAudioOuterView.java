/*
 * Shows a strip with the cover and name of the item playing and a play/pause button, kept current
 * by a listener on MainPlayCtrl. The listener is added when the view is attached and removed when
 * it is detached, so callbacks reach the view only while it is in a window. Every item change or
 * progress tick redraws the name, cover and button through showCurrent, while a pause change only
 * swaps the button icon.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.SimplePlayStateListener;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;

import common.app.data.base.UrlBuilder;

/**
 * Mini player: cover and name of the item playing and a play/pause button; a tap elsewhere opens
 * the player. It follows MainPlayCtrl while attached to a window.
 */
public class FloatingAudioOuterView extends LinearLayout implements View.OnClickListener {

    private ImageView coverView;
    private TextView nameView;
    private ImageView playView;

    public FloatingAudioOuterView(Context context) {
        this(context, null);
    }

    public FloatingAudioOuterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_floating_audio, this);
        coverView = findViewById(R.id.iv_cover);
        nameView = findViewById(R.id.tv_name);
        playView = findViewById(R.id.iv_play);
        playView.setOnClickListener(this);
        // The whole strip and the button share onClick, which tells them apart by the view passed
        // in.
        setOnClickListener(this);
    }

    /**
     * The bean's cover on its cdnhost, else the cover of the book playing, else null.
     */
    public static String getCoverUrl(CommonBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.mImgUrl)) {
            // A relative picture path is joined to the host carried by the same bean.
            return UrlBuilder.join(bean.cdnhost, bean.mImgUrl);
        }
        // Used when the item has no picture of its own, or when there is no current item.
        CommonBean book = MediaPlayerHelper.mCurBook;
        if (book != null && !TextUtils.isEmpty(book.mImgUrl)) {
            return UrlBuilder.join(book.cdnhost, book.mImgUrl);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == playView) {
            MainPlayCtrl.getInstance().togglePlayPause();
        } else {
            // The cast needs the view to have been inflated with an Activity context; any other
            // Context throws ClassCastException here.
            PlayActivity.start((Activity) getContext(), true, "悬浮播放条");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the controller holds this view only
        // while it is attached.
        MainPlayCtrl.getInstance().addListener(playListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainPlayCtrl.getInstance().removeListener(playListener);
    }

    private void showCurrent(boolean playing) {
        CommonBean bean = MediaPlayerHelper.getCurrentBean();
        // With no current item the name is cleared instead of keeping the previous one.
        nameView.setText(bean == null ? "" : bean.mName);
        String url = getCoverUrl(bean);
        if (TextUtils.isEmpty(url)) {
            // With no URL a fixed picture is shown; with a URL, ic_audio_rec_default goes to the
            // loader through createOptions.
            coverView.setImageResource(R.drawable.ic_audio_play_default);
        } else {
            ImageLoaderProxy.getInstance().displayWithOptions(coverView, url, ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default));
        }
        // true shows the pause icon and false the play icon, the same mapping onPausedChanged
        // makes from isPaused inverted.
        playView.setImageResource(playing ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }

    private SimplePlayStateListener playListener = new SimplePlayStateListener() {
        @Override
        public void onPlayItemChanged(boolean fromPlayCtrl, CommonBean newItem) {
            // A new item is drawn as playing, so the button shows pause.
            showCurrent(true);
        }

        @Override
        public void onPausedChanged(boolean isPaused) {
            playView.setImageResource(isPaused ? R.drawable.ic_audio_play : R.drawable.ic_audio_pause);
        }

        @Override
        public void onProgress(CommonBean item, long playPos, long duration, long bufPos, long bufDuration, boolean isNowPlaying, boolean isPlaying) {
            // Runs on every progress tick, so the name, cover and button are redrawn again and
            // again, with isNowPlaying choosing the icon.
            showCurrent(isNowPlaying);
        }
    };
}
