/*
 * Groups the two listener interfaces. PlayService drives PlayStateListener in a fixed order per
 * item: onSongChanged first; on prepare, onDurationChanged, onBufferChanged, onPositionChanged for
 * a local file and onPlayStateChanged; then, unless paused meanwhile, onPausedChanged(false)
 * before the one-second ticks. A stop sends onPausedChanged(true) and then onStopped.
 * DownloadListener reports one item's download.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * Listener types through which playback and downloads report to the screens.
 */
public class PlayStateNotifier {

    /**
     * Events of PlayService, relayed by MainPlayCtrl. The first flag of an event says whether the
     * player is playing. Positions and durations are in ms; buffered amounts and the file length
     * are in bytes (CommonBean.mFileSize).
     */
    public interface PlayStateListener {
        /** A new item starts: it is being prepared. */
        void onSongChanged(boolean isPlaying, CommonBean bean);

        /** Play position, once a second while playing and after a seek. */
        void onPlayProgress(boolean isPlaying, long curProgress);

        /** Once a second while playing; duration is the ms played since the last tick. */
        void onPlayTick(boolean isPlaying, CommonBean bean, long duration);

        /** The item is prepared and starts (always true; not sent on resume after a pause). */
        void onPlayStateChanged(boolean isPlaying);

        /** Bytes of the file buffered so far. */
        void onPositionChanged(boolean isPlaying, long bufferedBytes);

        /** Length of the item in ms, once it is prepared. */
        void onDurationChanged(boolean isPlaying, long duration);

        /** Length of the file in bytes, once the item is prepared. */
        void onBufferChanged(boolean isPlaying, long fileLength);

        /** Paused or playing again; also paused when playback stops. */
        void onPausedChanged(boolean isPaused);

        /** Playback stopped. */
        void onStopped();

        /** The player failed: MediaPlayer's what and extra, and the list's request type. */
        void onExtraEvent(boolean isPlaying, int what, int extra, int requestType);

        /**
         * The whole state, sent to a listener when it is registered: item, length (ms), play
         * position (ms), buffered bytes, file length (bytes), whether it plays, and again whether
         * it plays.
         */
        void onStateSnapshot(CommonBean curBean, long duration, long playProgress, long bufferedProgress, long bufferDuration, boolean isNowPlaying, boolean isPlaying);
    }

    /** Progress, failure and completion of one item's download. */
    public interface DownloadListener {
        /**
         * Each call names its item, so one listener can tell several downloads apart.
         */
        void onDownloadProgress(int cur, int total, CommonBean bean);
        void onDownloadFailed(CommonBean bean);
        void onDownloadDone(CommonBean bean);
    }
}
