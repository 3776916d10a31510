package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * Listener types through which playback and downloads report to the screens.
 */
public class PlayStateNotifier {

    /** Progress, failure and completion of one item's download. */
    public interface DownloadListener {
        void onDownloadProgress(int cur, int total, CommonBean bean);
        void onDownloadFailed(CommonBean bean);
        void onDownloadDone(CommonBean bean);
    }
}
