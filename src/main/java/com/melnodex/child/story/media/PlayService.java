/*
 * Owns the single MediaPlayer and drives it through one item at a time. play resets it and
 * prepares the item asynchronously, onPrepared records the length and starts it unless a pause
 * came in meanwhile, a one-second tick reports the position, and onCompletion picks the next item
 * by play mode. The flags preparing, prepared and paused make up the state that every action and
 * binder query checks, and MediaPlayerHelper's index, rid and playing flag are kept in step with
 * them. Events go to a single listener, a do-nothing one when none is attached, so no call needs a
 * null check.
 */
package com.melnodex.child.story.media;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.NotificationHelper;

import java.io.File;
import java.util.List;

/**
 * Plays MediaPlayerHelper's list with a MediaPlayer. Started and bound by MainPlayCtrl, whose
 * listener gets the events (see PlayStateNotifier.PlayStateListener), and steered by the
 * melnodex.child.listen.* broadcasts.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    /** Plays the item at MediaPlayerHelper.mIndex. */
    public static final String ACTION_PLAY = "melnodex.child.listen.play";
    /** Pauses, or plays on; with nothing loaded, plays the item at mIndex again. */
    public static final String ACTION_PAUSE = "melnodex.child.listen.pause";
    public static final String ACTION_PREV = "melnodex.child.listen.prev";
    /** The next item, whatever the play mode. */
    public static final String ACTION_FORCE_NEXT = "melnodex.child.listen.forcenext";
    public static final String ACTION_STOP = "melnodex.child.listen.stop";
    /** Seeks to the int extra "pos" (ms). */
    public static final String ACTION_SEEK = "melnodex.child.listen.seek";
    /** Stops, removes the notification and ends the service. */
    public static final String ACTION_EXIT = "melnodex.child.listen.exit";

    /**
     * The id under which the playing item's notification is shown and cancelled.
     */
    public static final int NOTIFY_ID = 67329;
    private static final long TICK_MS = 1000;
    /**
     * Receives events while no listener is registered; detach puts it back.
     */
    private static final PlayStateNotifier.PlayStateListener NO_LISTENER = new SimplePlayStateListener();

    /** True from onCreate to onDestroy, while the service receives the actions. */
    static boolean running;

    private final PlayBinder binder = new PlayBinder();
    /**
     * Created while the service is constructed on the main thread, so tick runs there.
     */
    private final Handler handler = new Handler();
    private PlayStateNotifier.PlayStateListener listener = NO_LISTENER;
    private MediaPlayer player;
    private CommonBean curBean;
    private boolean preparing;
    private boolean prepared;
    private boolean paused;
    private int bufferPercent;
    /** Bytes of the item's file, known once it is prepared. */
    private long fileLength;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every TICK_MS; play, pause, stop, completion and errors remove it,
            // so it never runs between items.
            listener.onPlayProgress(true, player.getCurrentPosition());
            // Reports TICK_MS as the time played, not a measured interval.
            listener.onPlayTick(true, curBean, TICK_MS);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                play(MediaPlayerHelper.mIndex);
            } else if (ACTION_PAUSE.equals(action)) {
                togglePause();
            } else if (ACTION_PREV.equals(action)) {
                // step wraps, so previous on the first item goes to the last one.
                play(step(-1));
            } else if (ACTION_FORCE_NEXT.equals(action)) {
                play(step(1));
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_SEEK.equals(action)) {
                seek(intent.getIntExtra("pos", 0));
            } else if (ACTION_EXIT.equals(action)) {
                exit();
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_PREV);
        filter.addAction(ACTION_FORCE_NEXT);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_SEEK);
        filter.addAction(ACTION_EXIT);
        // Registered with the context, so the actions arrive as ordinary broadcasts; onDestroy
        // unregisters it.
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        unregisterReceiver(receiver);
        // Frees the player and removes the notification, whether or not ACTION_EXIT ran.
        exit();
    }

    /**
     * Plays the item at index of the list; an index outside it is ignored.
     */
    private void play(int index) {
        List<CommonBean> list = MediaPlayerHelper.mChapterList;
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        // Stops the previous item's tick before curBean and the flags change.
        handler.removeCallbacks(tick);
        curBean = list.get(index);
        MediaPlayerHelper.mIndex = index;
        MediaPlayerHelper.mRid = curBean.mRid;
        MediaPlayerHelper.mPlaying = true;
        // The flags are reset before the listener hears of the new item, so queries made from
        // onSongChanged see an unprepared item.
        preparing = false;
        prepared = false;
        paused = false;
        bufferPercent = 0;
        fileLength = 0;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnErrorListener(this);
        }
        // reset returns a reused player to its idle state, which setDataSource needs.
        player.reset();

        listener.onSongChanged(true, curBean);
        showNotification();
        try {
            player.setDataSource(curBean.getPlayUrl());
            player.prepareAsync();
            // Set only after prepareAsync returns; a failing source goes straight to onError with
            // preparing still false.
            preparing = true;
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** The index delta items away from mIndex, wrapping round at both ends of the list. */
    private int step(int delta) {
        List<CommonBean> list = MediaPlayerHelper.mChapterList;
        if (list == null || list.isEmpty()) {
            return -1;
        }
        // Example with five items: mIndex 0 and delta -1 give (0 - 1 + 5) % 5 = 4, and mIndex 4
        // with delta 1 gives 0.
        return (MediaPlayerHelper.mIndex + delta + list.size()) % list.size();
    }

    private void start() {
        player.start();
        paused = false;
        // The first tick comes a full TICK_MS after starting, not at once.
        handler.postDelayed(tick, TICK_MS);
        listener.onPausedChanged(false);
    }

    private void togglePause() {
        if (prepared) {
            if (paused) {
                start();
            } else {
                player.pause();
                paused = true;
                handler.removeCallbacks(tick);
                listener.onPausedChanged(true);
            }
        } else if (preparing) {
            // Decides whether onPrepared starts playing.
            paused = !paused;
            listener.onPausedChanged(paused);
        } else {
            // Neither prepared nor preparing, which is the case after a stop or an error: the item
            // at mIndex is loaded again.
            play(MediaPlayerHelper.mIndex);
        }
    }

    private void seek(int pos) {
        // A seek before the item is prepared is dropped.
        if (prepared) {
            player.seekTo(pos);
            listener.onPlayProgress(binder.isPlaying(), pos);
        }
    }

    private void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            // reset, not release, keeps the player for the next play.
            player.reset();
        }
        preparing = false;
        prepared = false;
        paused = false;
        MediaPlayerHelper.mPlaying = false;
        listener.onPausedChanged(true);
        listener.onStopped();
    }

    private void exit() {
        // release calls stop, so listeners get the stop events before the player is freed.
        binder.release();
        NotificationHelper.getNotificationManager(this).cancel(NOTIFY_ID);
    }

    private void showNotification() {
        NotificationManager nm = NotificationHelper.getNotificationManager(this);
        // Rewrites the title in the shared notification's layout and posts it again under
        // NOTIFY_ID, replacing the one shown.
        NotificationHelper.noti.contentView.setTextViewText(R.id.noti_title, curBean.mName);
        nm.notify(NOTIFY_ID, NotificationHelper.noti);
    }

    private long bufferedBytes() {
        // Example: a 2,000,000-byte file at 45 percent gives 900,000 bytes. The result is 0 until
        // onPrepared sets fileLength.
        return fileLength * bufferPercent / 100;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        // A stream reports its buffering itself; a downloaded file (a path) is there at once.
        String url = curBean.getPlayUrl();
        boolean stream = url.startsWith("http");
        // For a stream the size comes from the item's mFileSize; for a local path it comes from
        // the file on disk.
        fileLength = stream ? curBean.mFileSize : new File(url).length();
        listener.onDurationChanged(true, mp.getDuration());
        listener.onBufferChanged(true, fileLength);
        if (!stream) {
            // Feeds 100 percent itself, so a local file shows as fully buffered, with
            // bufferedBytes equal to fileLength.
            onBufferingUpdate(mp, 100);
        }
        listener.onPlayStateChanged(true);
        // paused can only be true here if the pause action came while preparing. The item then
        // stays loaded but silent until the next pause action.
        if (!paused) {
            start();
        }
    }

    /**
     * List loop (mode 0) goes on with the next item, from the last back to the first; any other
     * mode plays the same item again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears the tick so it does not run between the end of this item and the start of the
        // next.
        handler.removeCallbacks(tick);
        if (MediaPlayerHelper.mPlayMode == MediaPlayerHelper.MODE_CIRCLE) {
            play(step(1));
        } else {
            play(MediaPlayerHelper.mIndex);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        // Uses binder.isPlaying, so an update while paused or preparing reports false.
        listener.onPositionChanged(binder.isPlaying(), bufferedBytes());
    }

    /**
     * Playback of the item ends here; the pause action plays it again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(tick);
        preparing = false;
        prepared = false;
        listener.onExtraEvent(false, what, extra, MediaPlayerHelper.mRequestType);
        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion, which would move to the next item.
        return true;
    }

    public class PlayBinder extends Binder {

        /** The listener gets every event from now on, starting with a snapshot. */
        public void registerListener(PlayStateNotifier.PlayStateListener playListener) {
            listener = playListener;
            // The snapshot is sent at once, so a screen attached mid-item sees the current item,
            // position and buffer without waiting for the next event.
            listener.onStateSnapshot(curBean, getDuration(), getProgress(), getBufferedProgress(),
                    fileLength, isPlaying(), isPlaying());
        }

        public void detach() {
            // Later events go to the do-nothing listener until another is registered.
            listener = NO_LISTENER;
        }

        /** Stops playback and frees the MediaPlayer; the next item makes a new one. */
        public void release() {
            stop();
            if (player != null) {
                player.release();
                player = null;
            }
        }

        public boolean isPlaying() {
            // False while preparing, paused or stopped, and after an error.
            return prepared && !paused;
        }

        /** Length of the item in ms, 0 until it is prepared. */
        public int getDuration() {
            // Guarded by prepared, since getDuration is only valid on a prepared player.
            return prepared ? player.getDuration() : 0;
        }

        /** Bytes of the file buffered. */
        public int getBufferedProgress() {
            return (int) bufferedBytes();
        }

        /** Play position in ms. */
        public int getProgress() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        public void seek(int pos) {
            PlayService.this.seek(pos);
        }
    }
}
