/*
 * Drives playback through Player, MainPlayCtrl and a hand-bound PlayService, with Robolectric's
 * ShadowMediaPlayer doing the playing. setUp gives it three 20-second tracks, 101 to 103, in album
 * 7 and starts the first. The tests then move the main looper's clock to let time pass, and read
 * results from MediaPlayerHelper's static state and the Events listener.
 */
package com.melnodex.child.story.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /** Records the song and state events MainPlayCtrl hands on. */
    static class Events extends SimplePlayStateListener {
        final List<Integer> songs = new ArrayList<>();
        final List<Boolean> paused = new ArrayList<>();

        @Override
        public void onSongChanged(boolean isPlaying, CommonBean bean) {
            super.onSongChanged(isPlaying, bean);
            songs.add(bean.mRid);
        }

        @Override
        public void onPausedChanged(boolean isPaused) {
            super.onPausedChanged(isPaused);
            paused.add(isPaused);
        }
    }

    private final Events events = new Events();
    private Application app;
    private DuoList<CommonBean> list;
    private CommonBean album;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        list = new DuoList<>();
        for (int i = 1; i <= 3; i++) {
            CommonBean track = new CommonBean(1, 100 + i, "track " + i, "");
            track.setPlayUrl("http://cdn.example/audio/" + track.mRid + ".wav");
            // Gives each URL a 20000 ms duration and no preparation delay, so ShadowMediaPlayer
            // can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPlayUrl()),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
            list.add(track);
        }
        album = new CommonBean(1, 7, "album", "");
        // Bound before play, so MainPlayCtrl is connected when the list starts.
        TestSupport.bindPlayService();
        MainPlayCtrl.getInstance().addListener(events);
        Player.getInstance().play(list, album, 0);
        idle();
    }

    /**
     * idle runs the tasks due now without moving the clock. advance moves the clock, which lets
     * playback progress and completions fire.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aListPlaysAndTheControlsMoveIt() {
        assertEquals(101, MediaPlayerHelper.getPlayingRid());
        assertTrue(MainPlayCtrl.getInstance().isPlaying());
        assertEquals(Integer.valueOf(101), events.songs.get(0));
        assertEquals(Boolean.FALSE, events.paused.get(events.paused.size() - 1));

        MainPlayCtrl.getInstance().playNext();
        idle();
        assertEquals(102, MediaPlayerHelper.getPlayingRid());
        // From 102, one step back is 101, and the next wraps to the last track, 103.
        MainPlayCtrl.getInstance().playPrevious();
        MainPlayCtrl.getInstance().playPrevious();
        idle();
        assertEquals("prev wraps round", 103, MediaPlayerHelper.getPlayingRid());

        advance(1000);
        // Seeks to 15000 ms by broadcast, after a second of playback.
        app.sendBroadcast(new Intent("melnodex.child.listen.seek").putExtra("local", false).putExtra("pos", 15000));
        idle();
        assertTrue(MainPlayCtrl.getInstance().getPlayProgress() >= 15000);

        MainPlayCtrl.getInstance().togglePlayPause();
        idle();
        assertFalse(MainPlayCtrl.getInstance().isPlaying());
        assertEquals(Boolean.TRUE, events.paused.get(events.paused.size() - 1));
    }

    @Test
    public void completionAdvancesByPlayMode() {
        // 21000 ms passes the 20000 ms duration, so 101 completes and the default mode moves on to
        // 102.
        advance(21000);
        assertEquals(102, MediaPlayerHelper.getPlayingRid());

        // Set straight on the static field. In single mode a completion replays 102 but still
        // counts as one song change.
        MediaPlayerHelper.mPlayMode = MediaPlayerHelper.MODE_SINGLE;
        int changes = events.songs.size();
        advance(21000);
        assertEquals(102, MediaPlayerHelper.getPlayingRid());
        assertEquals(changes + 1, events.songs.size());
    }

    @Test
    public void sleepCountEndsPlaybackAfterThatManySongChanges() {
        // A count of 2: the first playNext is the first change, and playback goes on. The second
        // change ends playback, within the 3500 ms advanced, instead of being handed on.
        MainPlayCtrl.getInstance().setSleepTimer(2, MediaPlayerHelper.MODE_SINGLE);
        MainPlayCtrl.getInstance().playNext();
        idle();
        assertTrue(MediaPlayerHelper.mPlaying);
        int heard = events.songs.size();

        MainPlayCtrl.getInstance().playNext();
        advance(3500);
        assertEquals("the expiring change is not handed on", heard, events.songs.size());
        assertFalse(MediaPlayerHelper.mPlaying);
    }
}
