/*
 * PlayStateListener with empty bodies, and also the listener PlayService uses when no screen is
 * attached. Some events fan out to extra hooks with other signatures, so a subclass overrides
 * whichever hook suits it.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * A PlayStateListener that ignores every event; screens override the hooks they need. A song
 * change reaches onPlayItemChanged, onPlayStateChanged(boolean, CommonBean) and onStateChanged; a
 * pause change reaches onPlayStateChanged(boolean) with the paused flag; a snapshot reaches
 * onProgress.
 */
public class SimplePlayStateListener implements PlayStateNotifier.PlayStateListener {

    public void onPlayItemChanged(boolean fromPlayCtrl, CommonBean newItem) {
    }

    public void onPlayStateChanged(boolean isPlaying, CommonBean playItem) {
    }

    public void onStateChanged(boolean isPlaying, CommonBean curBean) {
    }

    public void onProgress(CommonBean item, long playPos, long duration, long bufPos, long bufDuration, boolean isNowPlaying, boolean isPlaying) {
    }

    @Override
    public void onSongChanged(boolean isPlaying, CommonBean bean) {
        // The three hooks are called in this order with the same arguments, so a subclass
        // overriding several gets each change more than once.
        onPlayItemChanged(isPlaying, bean);
        onPlayStateChanged(isPlaying, bean);
        onStateChanged(isPlaying, bean);
    }

    @Override
    public void onPlayProgress(boolean isPlaying, long curProgress) {
    }

    @Override
    public void onPlayTick(boolean isPlaying, CommonBean bean, long duration) {
    }

    /**
     * Both the prepared event and every pause change land here: true once an item is prepared,
     * then the paused flag, so true also means paused.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPositionChanged(boolean isPlaying, long bufferedBytes) {
    }

    @Override
    public void onDurationChanged(boolean isPlaying, long duration) {
    }

    @Override
    public void onBufferChanged(boolean isPlaying, long fileLength) {
    }

    @Override
    public void onPausedChanged(boolean isPaused) {
        onPlayStateChanged(isPaused);
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onExtraEvent(boolean isPlaying, int what, int extra, int requestType) {
    }

    @Override
    public void onStateSnapshot(CommonBean curBean, long duration, long playProgress, long bufferedProgress, long bufferDuration, boolean isNowPlaying, boolean isPlaying) {
        // The snapshot's duration and play position swap places: onProgress takes the position
        // first.
        onProgress(curBean, playProgress, duration, bufferedProgress, bufferDuration, isNowPlaying, isPlaying);
    }
}
