/*
 * Keeps one app-wide link to PlayService, fans its playback events out to registered UI listeners,
 * and sends user commands to the service as broadcasts. connectService or playAndConnect starts
 * and binds the service. Once it is bound, the inner listener records duration, position and
 * buffer values in shared fields and forwards the events, dropping most of them while
 * MediaPlayerHelper.mRequestType is 19. Those fields, scaled to a 200-step seek bar, drive
 * updateProgress and updateBuffer. These pause playback when the played position nears the
 * buffered end, and send the pause action again once enough is buffered. Seek-bar drags and
 * sleep-timer settings also pass through here.
 */
package com.melnodex.child.story.ui.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.SeekBar;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.SdCardUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ResourceHelper;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.child.story.lyric.LyricsDefine;
import com.melnodex.child.story.lyric.LyricsMgrImpl;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayStateNotifier;
import com.melnodex.child.story.media.PlayStateNotifier.PlayStateListener;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.PlayObserver;
import com.melnodex.child.story.ui.util.ClickThrottle;
import com.melnodex.child.story.util.AppInfo;
import com.melnodex.child.story.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import core.android.common.util.StringUtils;

public class MainPlayCtrl implements SeekBar.OnSeekBarChangeListener {
    /**
     * Taken from App once, when the class is first loaded; every broadcast, the bind and the main
     * Handler use it.
     */
    private static Context appContext = App.getContext();
    private final String tag = "MainPlayController";
    /**
     * Seek-bar scale: positions map to 0..200, so position 60000 of a 240000-long track is step
     * 50.
     */
    private final int maxProgress = 200;
    private long lastSeekTime = 0;
    /**
     * Set in onServiceConnected; the query methods use it only while bound is true.
     */
    private PlayService.PlayBinder playService;
    private Handler mainHandler;
    /**
     * Kept in registration order; addListener keeps each listener at most once.
     */
    private List<PlayStateNotifier.PlayStateListener> listeners;
    /**
     * Set by playAndConnect and consumed in onServiceConnected, which then broadcasts ACTION_PLAY.
     */
    private boolean pendingPlay;
    private PlayStateNotifier.PlayStateListener playListener;
    private static PlayServiceConnection connection;
    private static MainPlayCtrl instance;
    private boolean playing;
    long bufferDuration = 0;
    long duration = 0;
    long playPosition = 0;
    /**
     * Latest position from onPositionChanged; handed to new listeners in their snapshot.
     */
    long bufferedPosition;
    /**
     * Buffered position stored by updateBuffer. It equals bufferDuration once the track is fully
     * buffered, and the seek and pause logic then treat nothing as left to wait for.
     */
    private long seekPosition = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. During that time updateProgress
     * returns early, leaving playPosition and the buffering pause untouched.
     */
    private boolean seeking = false;
    /**
     * Set when updateProgress pauses for buffering; cleared by updateBuffer once enough is
     * buffered.
     */
    private boolean buffering = false;
    private boolean bound = false;
    CommonBean curBean = null;
    boolean statsReported = false;

    private MainPlayCtrl() {
        listeners = new ArrayList<>();
        playListener = new PlayStateNotifier.PlayStateListener() {

            // Events of request type 19 are not handled by the main controller
            private boolean isSpecialRequest() {
                return MediaPlayerHelper.mRequestType == 19;
            }

            @Override
            public void onSongChanged(final boolean isPlaying, final CommonBean bean) {
                if (isSpecialRequest()) {
                    return;
                }
                // A false result means the sleep count ran out. The event is dropped, and the app
                // exit has already been scheduled.
                if (!MainSleepController.getInstance().checkExpired()) {
                    return;
                }
                // Reset on each song change, so recordPlay fires at most once per song.
                statsReported = false;
                curBean = bean;
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onSongChanged(isPlaying, bean);
                    }
                });

                // Beans with mIsMusic 6 are not added to the play history.
                if (bean.mIsMusic != 6) {
                    DataMgr.getInstance().getHisMgr().add(bean);
                }

                if (curBean.mRequestType == 1001) {
                    UserActionTracker.recordFavorite(curBean.mRid);
                }
            }

            @Override
            public void onPlayProgress(final boolean isPlaying, final long curProgress) {
                if (isSpecialRequest()) {
                    return;
                }
                playPosition = curProgress;

                // Reported the first time progress passes 5000 for this song. A request type of
                // 1001 is passed through; any other is sent as 1.
                if (!statsReported && curProgress > 5000 && curBean != null) {
                    UserActionTracker.recordPlay(curBean.mRid, MediaPlayerHelper.mCurBook.mRid, MediaPlayerHelper.mCurBook.mRootId, curBean.mRequestType == 1001 ? 1001 : 1, MediaPlayerHelper.mCurBook.mFrPath);
                    statsReported = true;
                }

                // Runs on the calling thread before the posted listener update, so the buffering
                // check sees the new position first.
                updateProgress(duration, curProgress);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        forEachListener(new ListenerVisitor() {
                            @Override
                            public void visit(PlayStateListener listener) {
                                listener.onPlayProgress(isPlaying, curProgress);
                            }
                        });
                    }
                });

            }

            @Override
            public void onPlayTick(final boolean isPlaying, final CommonBean bean, final long duration) {

                // Unlike the other events, ticks reach listeners even for request type 19; only
                // the duration stat is filtered.
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onPlayTick(isPlaying, bean, duration);
                    }
                });

                if (duration > 0 && bean != null && !isSpecialRequest()) {
                    // The duration is divided by 1000 before it is recorded.
                    UserActionTracker.recordDuration(bean.mRid, duration / 1000);
                }
            }

            @Override
            public void onPlayStateChanged(final boolean isPlaying) {
                if (isSpecialRequest()) {
                    return;
                }
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onPlayStateChanged(isPlaying);
                    }
                });

                // Each start of playback resets the lyrics search and loads lyrics for the current
                // bean.
                if (isPlaying) {
                    LyricsMgrImpl.getInstance().setSearchStatus(LyricsDefine.LyricsSearchStatus.INITIALIZATION);
                    LyricsMgrImpl.getInstance().loadLyrics(MediaPlayerHelper.getCurrentBean());

                }
            }

            @Override
            public void onPositionChanged(final boolean isPlaying, final long curPosition) {
                // Recorded before the request-type filter, so bufferedPosition stays current for every
                // request type.
                bufferedPosition = curPosition;

                if (isSpecialRequest()) {
                    return;
                }

                // The stored bufferDuration serves as the total, since this event carries only the
                // buffered position.
                updateBuffer(bufferDuration, curPosition);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        forEachListener(new ListenerVisitor() {
                            @Override
                            public void visit(PlayStateListener listener) {
                                listener.onPositionChanged(isPlaying, curPosition);
                            }
                        });
                    }
                });
            }

            @Override
            public void onDurationChanged(final boolean isPlaying, final long duration) {
                if (isSpecialRequest()) {
                    return;
                }

                CommonBean bean = MediaPlayerHelper.getCurrentBean();
                // 设置真实时长
                if (bean != null && bean.mDuration > 0) {
                    MainPlayCtrl.this.duration = bean.mDuration;
                } else {
                    MainPlayCtrl.this.duration = duration;
                }
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onDurationChanged(isPlaying, MainPlayCtrl.this.duration);
                    }
                });
            }

            @Override
            public void onBufferChanged(final boolean isPlaying, final long duration) {
                if (isSpecialRequest()) {
                    return;
                }
                bufferDuration = duration;
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onBufferChanged(isPlaying, duration);
                    }
                });
            }

            @Override
            public void onPausedChanged(boolean isPaused) {
                if (isSpecialRequest()) {
                    return;
                }
                // Goes through setPaused, which also updates the notification icon on the main
                // thread.
                setPaused(isPaused);
            }

            @Override
            public void onStopped() {
                if (isSpecialRequest()) {
                    return;
                }
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onStopped();
                    }
                });
            }

            @Override
            public void onExtraEvent(boolean isPlaying, int what, int extra, int requestType) {

            }

            @Override
            public void onStateSnapshot(CommonBean curBean, long duration, long playProgress, long bufferedProgress, long bufferDuration, boolean isNowPlaying, boolean isPlaying) {
                if (isSpecialRequest()) {
                    return;
                }
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onStateSnapshot(curBean, duration,
                                playProgress, bufferedProgress, bufferDuration, isNowPlaying, isPlaying);
                    }
                });
            }
        };
        connection = new PlayServiceConnection();
    }

    public static MainPlayCtrl getInstance() {
        // Created on first call; the constructor also creates the shared ServiceConnection.
        if (instance == null) {
            instance = new MainPlayCtrl();
        }
        return instance;
    }

    @Deprecated
    public static MainPlayCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new MainPlayCtrl();
        }
        return instance;
    }

    public void exit() {
        disconnect(true);
    }

    public void resume() {
        play();
    }

    public void playNext() {
        // Ignored unless MediaPlayerHelper.mPlaying is set, as is playPrevious.
        if (!MediaPlayerHelper.mPlaying) {
            return;
        }
        Intent intent = new Intent(PlayService.ACTION_FORCE_NEXT);

        appContext.sendBroadcast(intent);
        ShareHelper.logEventWithParam("ActPlayOperate", "next");

    }

    public void togglePlayPause() {
        // Taps that ClickThrottle rejects for the "play_pause_btn" key are ignored.
        if (!ClickThrottle.isAllowed("play_pause_btn")) {
            return;
        }
        // With nothing playing, shows one hint in this order: no SD card, then 10 or less free
        // space, otherwise a prompt to pick a song. Only while playing does it broadcast
        // ACTION_PAUSE and log the event.
        if (!MediaPlayerHelper.mPlaying) {
            if (!SdCardUtils.isSdCardAvailable()) {
                ToastUtils.show(AppInfo.TIP_NO_SDCARD_PLAY);
            } else if (SdCardUtils.getAvailableSpace() <= 10) {
                ToastUtils.show(AppInfo.TIP_NO_SPACE);
            } else {
                ToastUtils.show(ResourceHelper.getString(R.string.choose_song_to_play));
            }
        } else {
            sendActionAndStat("ActPlayOperate", "PlayOrPause", PlayService.ACTION_PAUSE);
        }
    }

    public void playPrevious() {
        if (!MediaPlayerHelper.mPlaying) {
            return;
        }
        Intent intent = new Intent(PlayService.ACTION_PREV);
        appContext.sendBroadcast(intent);
        ShareHelper.logEventWithParam("ActPlayOperate", "prev");
    }

    public void stopPlayback() {
        Intent intent = new Intent(PlayService.ACTION_STOP);
        appContext.sendBroadcast(intent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Zeroing lastSeekTime means a drag that began here always passes the one-second check in
        // onStopTrackingTouch.
        lastSeekTime = 0;
        seeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long curTime = System.currentTimeMillis();
        // Seeks at most once per second. seeking is cleared either way, so updateProgress resumes.
        if (curTime - lastSeekTime > 1000) {
            lastSeekTime = curTime;

            int curProgress = seekBar.getProgress();
            int secondProgress = seekBar.getSecondaryProgress();
            // A seek is sent only for a drop inside the buffered (secondary) range or at the very
            // end; a drop elsewhere sends nothing. For example, duration 240000 with a drop at
            // step 50 and secondary 120 seeks to 240000*50/200 = 60000.
            if (curProgress < secondProgress) {
                long seekTime = duration * curProgress / maxProgress;
                // Each branch sends the same seek and writes its own log tag. The branches are
                // chosen by full buffering, the buffering flag, and the gap to the buffered end
                // converted back through bufferDuration.
                if (seekPosition == bufferDuration) {
                    sendSeekBroadcast((int) seekTime);
                    AppLog.info(tag, "sendSeekEvent 5");
                } else if (!buffering && (secondProgress - curProgress) * bufferDuration / maxProgress <= AppInfo.BUFFER_PAUSE_LEN) {
                    sendSeekBroadcast((int) seekTime);
                    AppLog.info(tag, "sendSeekEvent 1");
                } else if (buffering && (secondProgress - curProgress) * bufferDuration / maxProgress >= AppInfo.BUFFER_RESUME_LEN) {
                    sendSeekBroadcast((int) seekTime);
                    AppLog.info(tag, "sendSeekEvent 2");
                } else {
                    sendSeekBroadcast((int) seekTime);
                    AppLog.info(tag, "sendSeekEvent 3");
                }

            } else if (curProgress == maxProgress) {
                sendSeekBroadcast((int) duration);
                AppLog.info(tag, "sendSeekEvent 4");
            }
        }
        seeking = false;

    }

    public void play() {
        playAndConnect(false);
    }

    public boolean isPlaying() {
        // While unbound, this and the other query methods return false or 0 without touching the
        // service.
        if (bound) {
            return playService.isPlaying();
        } else {
            return false;
        }
    }

    public int getDuration() {
        if (bound) {
            return playService.getDuration();
        } else {
            return 0;
        }
    }

    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Registers playListener on the new binder, then honors a pending play by broadcasting
            // ACTION_PLAY.
            bound = true;
            playService = (PlayService.PlayBinder) service;
            playService.registerListener(playListener);
            if (pendingPlay) {
                pendingPlay = false;
                if (appContext != null) {
                    Intent intent = new Intent(PlayService.ACTION_PLAY);
                    appContext.sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches and releases the old binder before clearing it; the queries then fall back
            // to their defaults.
            if (playService != null) {
                playService.detach();
                playService.release();
            }
            playService = null;
            bound = false;
        }
    }

    /**
     * Lets forEachListener apply one callback to each listener in turn.
     */
    interface ListenerVisitor {
        void visit(PlayStateListener listener);
    }

    public void removeListener(PlayStateNotifier.PlayStateListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public int getBufferedProgress() {
        if (bound) {
            return playService.getBufferedProgress();
        } else {
            return 0;
        }
    }

    public int getPlayProgress() {
        if (bound) {
            return playService.getProgress();
        } else {
            return 0;
        }
    }

    public void playAndConnect(boolean playNow) {
        // pendingPlay is assigned after connectService starts the bind; only onServiceConnected
        // reads it.
        connectService();
        pendingPlay = playNow;
    }

    private void setPaused(final boolean isPause) {
        // Posted to the main thread. playing then supplies the isNowPlaying value of later
        // snapshots.
        this.postToMain(new Runnable() {
            @Override
            public void run() {
                playing = !isPause;
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(PlayStateListener listener) {
                        listener.onPausedChanged(isPause);
                    }
                });

                // Swaps the play/pause icon in the shared notification's layout and reposts it
                // under PlayService.NOTIFY_ID.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    NotificationManager nm = NotificationHelper.getNotificationManager(appContext);
                    if (isPause) {
                        NotificationHelper.noti.contentView.setImageViewResource(R.id.paly_pause_music,
                                R.drawable.player_start_selector);
                    } else {
                        NotificationHelper.noti.contentView.setImageViewResource(R.id.paly_pause_music,
                                R.drawable.player_pause_selector);
                    }
                    if (NotificationHelper.noti != null) {
                        nm.notify(PlayService.NOTIFY_ID, NotificationHelper.noti);
                    }

                }
            }
        });
    }

    public void seekService(int time) {
        if (bound) {
            playService.seek(time);
        }
    }

    public void connectService() {
        // A call while already bound does nothing. Starting the service before binding keeps it
        // running after unbindService. Exceptions from either call are swallowed.
        if (bound) {
            return;
        }
        try {
            Intent serviceIntent = new Intent(appContext, PlayService.class);
            appContext.startService(serviceIntent);
            serviceIntent = new Intent(appContext, PlayService.class);
            appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }

    }

    // region Util
    private int calcProgress(long duration, long curPosition) {
        // A zero duration yields 0. Otherwise, for example, position 75000 of 300000 gives
        // 75000*200/300000 = 50.
        if (duration == 0) {
            return 0;
        } else {
            return (int) (curPosition * maxProgress / duration);
        }
    }

    public void addListener(PlayStateListener listener) {
        if (listener == null) {
            return;
        }
        // Removing first keeps one entry per listener and moves a re-added listener to the end.
        // The new listener is then sent the stored state at once, with its last flag false.
        listeners.remove(listener);
        listeners.add(listener);
        listener.onStateSnapshot(curBean, duration, playPosition, bufferedPosition, bufferDuration, playing, false);
    }

    public void updateBuffer(long duration, long bufPos) {
        bufferDuration = duration;
        seekPosition = bufPos;

        // Converts the buffered position to seek-bar steps, giving 200 when the whole track is
        // buffered.
        if (duration > 0 && bufPos >= 0) {
            int seekProgress;
            if (duration == bufPos) {
                seekProgress = maxProgress;
            } else {
                seekProgress = (int) (bufPos * maxProgress / duration);
            }

            // While paused for buffering, it resumes once the buffered lead reaches
            // BUFFER_RESUME_LEN or the track is fully buffered. The lead is converted back from
            // steps through bufferDuration. It resumes by sending ACTION_PAUSE again, the action
            // togglePlayPause uses, and clears buffering so updateProgress can pause again.
            if (buffering && ((seekProgress - calcProgress(this.duration, playPosition)) * bufferDuration / maxProgress >= AppInfo.BUFFER_RESUME_LEN || seekProgress == maxProgress)) {
                Intent intent = new Intent(PlayService.ACTION_PAUSE);
                appContext.sendBroadcast(intent);
                buffering = false;

                AppLog.info(tag, "sendSeekEvent 6");
            }
        }
    }

    public void updateProgress(long duration, long progress) {

        // duration is stored even while seeking or when it is not positive; everything after is
        // skipped in those cases.
        this.duration = duration;

        if (duration <= 0 || seeking) {
            return;
        }

        this.playPosition = progress;
        if (duration > 0 && progress >= 0) {
            int curProgress = calcProgress(duration, progress);
            // Checked only when part of the track is still unbuffered, a buffer total is known,
            // and playback isn't already paused for buffering.
            if (seekPosition != bufferDuration && bufferDuration != 0 && !buffering) {
                int seekProgress = calcProgress(bufferDuration, seekPosition);
                // Pauses when play trails the buffered end by at most BUFFER_PAUSE_LEN. For
                // example, with duration and bufferDuration both 200000, play at 50000 (step 50)
                // and buffer at 60000 (step 60) give a gap of 10*200000/200 = 10000. A buffer end
                // at or past step 190 never triggers the pause.
                if (curProgress < seekProgress && (seekProgress - curProgress) * bufferDuration / maxProgress <= AppInfo.BUFFER_PAUSE_LEN) {
                    if (seekProgress < 190) {
                        buffering = true;
                        sendBroadcastAction(PlayService.ACTION_PAUSE);
                    }
                }
            }
        }
    }

    private void sendSeekBroadcast(int pos) {
        Intent intent = new Intent(PlayService.ACTION_SEEK);

        intent.putExtra("local", false);
        intent.putExtra("pos", pos);

        appContext.sendBroadcast(intent);
    }

    public void setSleepTimer(int time, int originType) {
        // A positive time starts the count without forceStart and switches to circle mode. Zero or
        // less resets the count and restores originType.
        if (time > 0) {
            MainSleepController.getInstance().start(false, time);
            setPlayMode(MediaPlayerHelper.MODE_CIRCLE);
        } else {
            MainSleepController.getInstance().reset();
            setPlayMode(originType);
        }
    }

    private void setPlayMode(int playMode) {
        MediaPlayerHelper.mPlayMode = playMode;
        // Observers learn of the mode change asynchronously through MessageManager.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY, new MessageManager.Caller<PlayObserver>() {
            @Override
            public void call() {
                observer.onPlayModeChanged(false);
            }
        });
    }

    private void sendBroadcastAction(String action) {
        // The null event id means no stat is logged.
        sendActionAndStat(null, null, action);
    }

    /**
     * The broadcast is skipped when there is no context; the stat is logged only for a non-empty
     * event id.
     */
    private void sendActionAndStat(String eventId, String label, String action) {
        Intent it = new Intent(action);
        if (appContext != null) {
            appContext.sendBroadcast(it);
        }
        if (!StringUtils.isEmpty(eventId)) {
            ShareHelper.logEventWithParam(eventId, label);
        }
    }

    public void pauseIfPlaying() {
        // Relies on isPlaying(), so nothing happens while unbound.
        if (isPlaying()) {
            Intent intent = new Intent(PlayService.ACTION_PAUSE);
            appContext.sendBroadcast(intent);
            ShareHelper.logEventWithParam("ActPlayOperate", "VideoPlayOrPause");
        }
    }
    // endregion

    public void postToMain(Runnable runnable) {
        // The Handler is created on first use, on the main looper of appContext.
        if (mainHandler == null) {
            mainHandler = new Handler(appContext.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private void forEachListener(ListenerVisitor visitor) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                visitor.visit(listeners.get(i));
            }
        }
    }

    public void onPlayStop() {

    }

    public void disconnect(boolean force) {
        AppLog.debug(tag, "disconnect()");
        // Releases the binder even when not bound. Unbinding happens only while bound, and force
        // additionally broadcasts ACTION_EXIT.
        if (playService != null) {
            playService.detach();
            playService.release();
        }
        if (appContext != null && bound) {
            appContext.unbindService(connection);
            AppLog.debug(tag, "disconnect");
            if (force) {
                Intent intent = new Intent(PlayService.ACTION_EXIT);
                appContext.sendBroadcast(intent);
            }
        }
        bound = false;
    }
}
