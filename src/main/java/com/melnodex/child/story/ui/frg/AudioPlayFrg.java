/*
 * Runs the full-screen audio player page. Taps go to the shared play controller or to the
 * download, share, play-mode and playlist actions, and player state is mirrored back into the
 * views. Playback events arrive through a PlayStateListener on MainPlayCtrl and a PlayObserver on
 * MessageManager; both are added in onCreateView and removed in onDestroy. The fields duration,
 * position, fileLength and bufferedPosition are shared between those callbacks and the seek bar
 * listener. That listener maps the 0..500 bar scale to milliseconds and broadcasts a seek intent.
 * Lyric show and hide callbacks animate the cover's top margin.
 */
package com.melnodex.child.story.ui.frg;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.logic.download.DownloadChecker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.util.CountFormatter;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayStateNotifier;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.PlayObserver;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.DownloadListenerAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.controller.MainSleepController;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.ui.util.PlayModeHelper;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;
import com.melnodex.child.story.ui.util.loadImage.RoundCornerTransform;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.child.story.util.AppInfo;
import com.melnodex.child.story.util.DensityUtil;

import java.math.BigDecimal;
import java.util.List;

public class AudioPlayFrg extends BaseFragment implements View.OnClickListener {

    private final static String TAG = PlayActivity.class.getSimpleName() + AudioPlayFrg.class.getSimpleName();
    private SeekBar progressBar;
    private TextView progressText;
    private ValueAnimator animator;
    /**
     * Fixed scale for both primary and secondary seek bar progress; a value is converted as value
     * * 500 / total, and back as bar * total / 500.
     */
    private final int maxProgress = 500;
    private PlaylistDialog playlistDialog;
    private ImageView playView;
    private ImageView coverView;
    private DrawLyricView lyricView;
    private DrawLyricView lyricViewBig;
    private ViewGroup rootView;
    private ImageView downloadView;
    private ImageView circleView;
    private ImageView listView;

    private TextView nameView;
    /**
     * Starts true, so the first onLyricsShown does nothing; the margin animates back to 30dp only
     * after a hide has moved it to 60dp.
     */
    private boolean lyricExpanded = true;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getSafeActivity().finish();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_circle:
                PlayModeHelper.create(getSafeActivity(), true).show(rootView);
                break;
            case R.id.iv_pre:
                MainPlayCtrl.getInstance(getSafeActivity()).playPrevious();
                break;
            case R.id.iv_play: {
                MainPlayCtrl.getInstance(getSafeActivity()).togglePlayPause();
                break;
            }
            case R.id.iv_next:
                MainPlayCtrl.getInstance(getSafeActivity()).playNext();
                break;
            case R.id.iv_list:
                // The chapter list is static shared state; when it is null or empty, a toast is
                // shown instead of the playlist dialog.
                List<CommonBean> list = MediaPlayerHelper.mChapterList;
                if (list == null || list.size() == 0) {
                    ToastUtils.show("暂无播放内容");
                } else {
                    getPlaylistDialog().show();
                }
                break;
            case R.id.iv_download:
                downloadCurrent();
                break;
            // The big lyric view is activated only when the small one actually has lyrics; tapping
            // the big one deactivates it again.
            case R.id.lyric_view:
                if (lyricView.hasLyric()) {
                    lyricViewBig.setActive(true);
                }
                break;
            case R.id.lyric_view_big:
                lyricViewBig.setActive(false);
                break;
        }
    }

    /**
     * Keeps the cover position in step with lyric visibility; the lyricExpanded flag makes
     * repeated show or hide callbacks no-ops, so each state change runs at most one animation.
     */
    private DrawLyricView.LyricsListener lyricListener = new DrawLyricView.LyricsListener() {
        @Override
        public void onLyricsShown() {
            if (!lyricExpanded) {
                lyricExpanded = true;
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                // Animates from the current margin, not a fixed start, so a reversal mid-animation
                // continues from wherever the cover is.
                animateTopMargin(lp.topMargin, DensityUtil.dp2px(30.0F));
            }
        }

        @Override
        public void onLyricsHidden() {
            if (lyricExpanded) {
                lyricExpanded = false;
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                animateTopMargin(lp.topMargin, DensityUtil.dp2px(60.0F));
            }
        }
    };
    PlayStateNotifier.PlayStateListener playEventListener = new MyOnPlayEventListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.frg_audio_play, container, false);
        rootView = resultView.findViewById(R.id.v_root);
        nameView = resultView.findViewById(R.id.tv_name);
        coverView = resultView.findViewById(R.id.iv_cover);
        downloadView = resultView.findViewById(R.id.iv_download);
        circleView = resultView.findViewById(R.id.iv_circle);
        listView = resultView.findViewById(R.id.iv_list);
        progressBar = resultView.findViewById(R.id.v_prog);
        playView = resultView.findViewById(R.id.iv_play);
        progressText = resultView.findViewById(R.id.tv_progress);
        lyricView = resultView.findViewById(R.id.lyric_view);
        lyricViewBig = resultView.findViewById(R.id.lyric_view_big);

        lyricView.setActive(true);
        lyricView.setListener(lyricListener);

        resultView.findViewById(R.id.iv_back).setOnClickListener(this);
        resultView.findViewById(R.id.iv_share).setOnClickListener(this);
        resultView.findViewById(R.id.iv_circle).setOnClickListener(this);
        resultView.findViewById(R.id.iv_pre).setOnClickListener(this);
        resultView.findViewById(R.id.iv_play).setOnClickListener(this);
        resultView.findViewById(R.id.iv_next).setOnClickListener(this);
        resultView.findViewById(R.id.iv_list).setOnClickListener(this);
        resultView.findViewById(R.id.iv_download).setOnClickListener(this);

        resultView.findViewById(R.id.lyric_view).setOnClickListener(this);
        resultView.findViewById(R.id.lyric_view_big).setOnClickListener(this);

        // On screens 1920 px tall or less, the title is vertically centred on the back button with
        // no top margin. The params are edited in place before the first layout pass.
        if (ScreenConfig.HEIGHT <= 1920) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            params.topToTop = R.id.iv_back;
            params.bottomToBottom = R.id.iv_back;
            params.topMargin = 0;
        }

        // Both registrations must be paired with the removals in onDestroy, or the callbacks keep
        // touching this fragment's views.
        MainPlayCtrl.getInstance().addListener(playEventListener);
        MessageManager.getInstance().addObserver(MessageID.OBSERVER_PLAY, playObserver);

        progressBar.setOnSeekBarChangeListener(seekListener);

        // This adapter becomes the bean's listener when a download starts. It maps a chapter index
        // to the shared chapter list, with a negative index giving null. A change redraws the page
        // only when the index is the one now playing, which refreshes the download icon.
        chapterController = new DownloadListenerAdapter(new DownloadListenerAdapter.ItemProvider() {
            @Override
            public CommonBean getItem(int idx) {
                if (idx < 0)
                    return null;
                return MediaPlayerHelper.mChapterList.get(idx);
            }

            @Override
            public void notifyItemChanged(int idx) {
                if (MediaPlayerHelper.mIndex == idx) {
                    showBean(MediaPlayerHelper.getCurrentBean());
                }
            }
        });
        return resultView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the listeners and cancels the animator, so no update frame writes to
        // coverView after destruction.
        MainPlayCtrl.getInstance(getActivity()).removeListener(playEventListener);
        MessageManager.getInstance().removeObserver(MessageID.OBSERVER_PLAY, playObserver);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Each gate ends the request: no current chapter, an already downloaded chapter (mDownload ==
     * 1), one already queued (with a toast), or a DownloadChecker refusal for the "download"
     * action. Otherwise the chapter is queued with the current book and the download is tracked.
     */
    private void downloadCurrent() {
        CommonBean curBean = MediaPlayerHelper.getCurrentBean();
        if (curBean == null) {
            return;
        }
        if (curBean.mDownload == 1) {
            return;
        }
        if (FavDataMgr.getInstance().isDownloading(curBean.mRid)) {
            ToastUtils.show("已在下载列表中，请稍候");
            return;
        }
        if (!DownloadChecker.check(curBean, getSafeActivity(), "download")) {
            return;
        }

        ToastUtils.show(ScreenConfig.getString(R.string.toast_begin_download_song) + curBean.mName);
        // Attaching chapterController routes later download state changes back through
        // notifyItemChanged to this page.
        curBean.listener = chapterController;

        CommonBean curBook = MediaPlayerHelper.mCurBook;
        FavDataMgr.getInstance().addDownload(getSafeActivity(), curBean, curBook);

        UserActionTracker.trackDownload(curBean.mRid, curBook.mRid, true, curBook.mFrPath, curBook.mRootId, 1, SourceType.Melnodex);
    }

    private void share() {
        // Sharing needs the current book; without one the tap does nothing.
        CommonBean book = MediaPlayerHelper.mCurBook;
        if (book == null) {
            return;
        }
        CommonBean bean = MediaPlayerHelper.getCurrentBean();
        ShareHelper.shareBean(getSafeActivity(), bean, book, book.mFrPath, ShareHelper.TYPE_SHARE_AUDIO);
    }

    /**
     * Called from onStateSnapshot and whenever the PlayObserver reports that playback stopped.
     */
    public void updatePlayModeIcon() {
        // A sleep count of 2, 5 or 10 shows the matching countdown icon. Any other count falls
        // back to the play mode icon, where MODE_CIRCLE shows circle and anything else single.
        int count = MainSleepController.getInstance().getCount();
        switch (count) {
            default:
                if (MediaPlayerHelper.mPlayMode == MediaPlayerHelper.MODE_CIRCLE) {
                    circleView.setImageResource(R.drawable.icon_playmode_detail_circle);
                } else {
                    circleView.setImageResource(R.drawable.icon_playmode_detail_single);
                }
                break;
            case 2:
                circleView.setImageResource(R.drawable.icon_playmode_detail_2);
                break;
            case 5:
                circleView.setImageResource(R.drawable.icon_playmode_detail_5);
                break;
            case 10:
                circleView.setImageResource(R.drawable.icon_playmode_detail_10);
                break;
        }
    }

    /**
     * Built lazily once and then reused: bottom-anchored, full screen width and two thirds of
     * screen height, so a 1920 px screen gives a 1280 px dialog.
     */
    protected PlaylistDialog getPlaylistDialog() {
        if (playlistDialog == null) {
            playlistDialog = new PlaylistDialog(getSafeActivity(), R.style.PlaylistDialog, true);
            Window dialogWindow = playlistDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenConfig.WIDTH;
            lp.height = ScreenConfig.HEIGHT * 2 / 3;
            dialogWindow.setAttributes(lp);
        }

        return playlistDialog;
    }

    private void updateDownloadIcon(CommonBean commonBean) {
        // Only mDownload == 1 shows the downloaded icon; any other value shows the normal download
        // icon.
        if (commonBean.mDownload == 1) {
            downloadView.setImageResource(R.drawable.ic_audio_downloaded);
        } else {
            downloadView.setImageResource(R.drawable.ic_audio_down_normal);
        }
    }


    /**
     * Both values are stored before validation, so onStopTrackingTouch sees the latest values even
     * when the bar is cleared.
     */
    public void setBufferProgress(long length, long progress) {
        fileLength = length;
        bufferedPosition = progress;
        // A non-positive length or negative progress clears the buffered bar to 0.
        if (length <= 0 || progress < 0) {
            progressBar.setSecondaryProgress(0);
            return;
        }
        // Full buffering sets exactly 500. Otherwise the value is scaled, e.g. 500,000 of
        // 2,000,000 bytes gives 125.
        if (progress == length) {
            progressBar.setSecondaryProgress(maxProgress);
        } else {
            progressBar.setSecondaryProgress((int) (progress * maxProgress / length));
        }
    }


    /**
     * Cancels a running animation first so two animators never write the margin at once; each
     * frame reapplies the layout params so the cover is laid out again.
     */
    private void animateTopMargin(int from, int to) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                lp.topMargin = (Integer) animation.getAnimatedValue();
                coverView.setLayoutParams(lp);
            }
        });
        animator.start();
    }


    public CommonBean currentBean;
    /**
     * Track length in ms as last reported; 0 until onDurationChanged or onStateSnapshot supplies
     * it.
     */
    private long duration;
    /**
     * True while the user's finger is on the seek bar; updateProgress leaves the bar alone during
     * that time.
     */
    private boolean seeking;
    /**
     * Last playback position applied by updateProgress, shown when the bar moves without a drag.
     */
    private long position;

    private void updateProgressText(long curPosition) {
        progressText.setText(formatProgress(curPosition));
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        // The label slides along with progress: bias is position / duration rounded half-up to two
        // decimals, e.g. 45,000 of 180,000 ms gives 0.25. A zero duration pins it left.
        lp.horizontalBias = duration == 0 ? 0 : (float) new BigDecimal(Double.toString(curPosition)).divide(new BigDecimal(Double.toString(duration)), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        progressText.setLayoutParams(lp);
    }

    private void showBean(CommonBean commonBean) {
        // The bar is reset before the null check, so even a null bean clears the shown progress.
        updateProgress(duration, 0);
        if (commonBean == null) {
            return;
        }
        nameView.setText(commonBean.mName);
        updateDownloadIcon(commonBean);

        String imgUrl = FloatingAudioOuterView.getCoverUrl(commonBean);
        // A non-empty cover URL loads through ImageLoaderProxy with a placeholder; otherwise the
        // bundled default image loads via Glide. Both use 8-unit rounded corners.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoaderProxy.getInstance().displayWithOptions(coverView, imgUrl, ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default, 8));
        } else {
            Glide.with(getContext()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new RoundCornerTransform(8))).into(coverView);
        }
    }

    private boolean playing = false;
    private void updatePlayIcon(boolean isPlay) {
        // Returns without change when the play button has not been inflated.
        if (playView == null)
            return;

        playView.setImageResource(isPlay ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }


    private boolean bufferPaused;
    private long bufferedPosition;
    private long fileLength;

    /**
     * A seek is requested by broadcast: the target in milliseconds goes in the "pos" extra, with
     * "local" set to false.
     */
    private void sendSeekEvent(int progress) {
        AppLog.debug(TAG, "sendSeekEvent: " + progress);
        Intent intent = new Intent(PlayService.ACTION_SEEK);
        intent.putExtra("local", false);
        intent.putExtra("pos", progress);
        getSafeActivity().sendBroadcast(intent);
    }


    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags with a known duration change the label. While dragging it shows the
            // time under the thumb, e.g. bar 250 on a 180,000 ms track shows 90,000 ms; otherwise
            // it shows the last reported position.
            if (duration > 0 && fromUser) {
                if (seeking) {
                    long msec = progress * duration / maxProgress;
                    AppLog.debug(TAG, "cp: " + msec);
                    updateProgressText(msec);
                } else if (position > 0) {
                    updateProgressText(position);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks are throttled to one per second under this key; a throttled release still
            // clears seeking below.
            if (ClickThrottle.isAllowed("onStopTrackingTouch", 1000L)) {
                int progress = seekBar.getProgress();
                int secondProgress = seekBar.getSecondaryProgress();
                // A seek is sent only when the thumb is released inside the buffered part, e.g.
                // bar 100 on a 200,000 ms track seeks to 40,000 ms. Releasing exactly at 500 seeks
                // to the full duration. A release past the buffered part but short of the end
                // sends nothing.
                if (progress < secondProgress) {
                    long msec = duration * progress / maxProgress;
                    if (bufferedPosition == fileLength) {
                        sendSeekEvent((int) msec);
                    } else if (!bufferPaused && (secondProgress - progress) * fileLength / maxProgress <= AppInfo.BUFFER_PAUSE_LEN) {
                        sendSeekEvent((int) msec);
                    } else if (bufferPaused && (secondProgress - progress) * fileLength / maxProgress >= AppInfo.BUFFER_RESUME_LEN) {
                        sendSeekEvent((int) msec);
                    } else {
                        sendSeekEvent((int) msec);
                    }
                } else if (progress == maxProgress) {
                    sendSeekEvent((int) duration);
                }
            }
            // Cleared on every release so progress updates resume even when the seek was throttled
            // or skipped.
            seeking = false;
        }
    };


    /**
     * Turns controller callbacks into view updates; several events are received but left empty
     * here.
     */
    class MyOnPlayEventListener implements PlayStateNotifier.PlayStateListener {
        @Override
        public void onSongChanged(boolean isPlaying, CommonBean bean) {
            AppLog.debug(TAG, "MyOnPlayEventListener onStart islocal:" + isPlaying);
            // showBean redraws the bar with the stored duration, which stays the old track's value
            // until onDurationChanged arrives.
            showBean(bean);
        }

        @Override
        public void onPositionChanged(boolean isPlaying, long progress) {
            // Uses the stored file length, so buffer updates show 0 until onBufferChanged or
            // onStateSnapshot has supplied a positive length.
            setBufferProgress(fileLength, progress);

        }

        @Override
        public void onBufferChanged(boolean isPlaying, long length) {
            AppLog.debug(TAG, "MyOnPlayEventListener onFileLength");
            // Only stores the length; the buffered bar is redrawn on the next onPositionChanged.
            fileLength = length;
        }

        @Override
        public void onPlayProgress(boolean isPlaying, long progress) {
            // Passes the stored duration back, so the bar is scaled by the latest value from
            // onDurationChanged or onStateSnapshot.
            updateProgress(duration, progress);
        }

        @Override
        public void onDurationChanged(boolean isPlaying, long current) {
            AppLog.debug(TAG, "MyOnPlayEventListener onDuration");
            // Only stored; the bar uses it from the next progress tick.
            duration = current;
        }

        @Override
        public void onPausedChanged(boolean paused) {
            AppLog.debug(TAG, "MyOnPlayEventListener onPlayState: " + paused);
            // A playing state shows the pause icon, and a paused one the play icon.
            updatePlayIcon(!paused);
            if (paused) {
                AudioPlayFrg.this.playing = false;
            } else {
                AudioPlayFrg.this.playing = true;
            }
        }

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onPlayTick(boolean isPlaying, CommonBean bean, long duration) {
        }

        @Override
        public void onStateSnapshot(CommonBean bean, long duration, long position, long bufferedLength, long length, boolean play, boolean isPlaying) {
            AppLog.debug(TAG, "MyOnPlayEventListener onMounted");
            AudioPlayFrg.this.duration = duration;
            fileLength = length;
            showBean(bean);
            updatePlayModeIcon();
            setBufferProgress(fileLength, bufferedLength);
            updatePlayIcon(play);
        }

        @Override
        public void onExtraEvent(boolean isPlaying, int what, int extra, int requestType) {

        }
    }

    /**
     * Stores the duration before the guards so the label always formats against the latest total.
     * It then skips the update for a non-positive duration, during a drag (so the thumb isn't
     * pulled back), or before the bar exists.
     */
    public void updateProgress(long duration, long progress) {
        this.duration = duration;
        if (duration <= 0) {
            return;
        }
        if (seeking) {
            return;
        }

        if (progressBar == null) {
            return;
        }

        position = progress;
        if (duration > 0 && progress >= 0) {
            // Scales the position to the bar, e.g. 60,000 of 240,000 ms gives 125.
            progressBar.setProgress((int) (progress * maxProgress / duration));
        } else {
            progressBar.setProgress(0);
        }
        updateProgressText(position);
    }

    private String formatProgress(long progress) {
        // Builds "current/total", with both parts formatted by CountFormatter.formatTime.
        return CountFormatter.formatTime(progress) + "/" + CountFormatter.formatTime(duration);
    }

    /**
     * Created in onCreateView; downloads started later attach it as the bean listener.
     */
    private DownloadListenerAdapter chapterController = null;

    private PlayObserver playObserver = new PlayObserver() {
        @Override
        public void onPlayChanged(boolean isPlay) {
            // Refreshes the play mode or sleep icon only when playback reports it stopped.
            if (!isPlay) {
                AudioPlayFrg.this.updatePlayModeIcon();
            }
        }
    };
}
