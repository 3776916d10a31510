/*
 * Covers jobs that write to the app's storage: downloading a track into the download folder and
 * the DataMgr stores, collecting and uncollecting an album with its EventBus messages, and loading
 * and locating lyrics. Each test starts with resetApp, the stub proxy and a fresh FragmentActivity
 * for FavDataMgr. Album 1001 is the owner of track 100101.
 */
package com.melnodex.child.story.data.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.lyric.LyricsDefine;
import com.melnodex.child.story.lyric.LyricsMgrImpl;
import com.melnodex.child.story.lyric.LyricsSource;
import com.melnodex.child.story.media.PlayStateNotifier;
import com.melnodex.child.story.messagemgr.event.FavEvents;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.store.mgr.DataMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /**
     * Kept in posting order, so the test can check that add came before delete.
     */
    public static class FavRecorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(FavEvents.AddFavMsg e) {
            events.add(e);
        }

        @Subscribe
        public void on(FavEvents.DelFavMsg e) {
            events.add(e);
        }
    }

    private FragmentActivity activity;
    private CommonBean album;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else, so no singleton still holds the previous test's application.
        TestSupport.resetApp();
        TestSupport.server();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        album = new CommonBean(1, 1001, "宝宝爱唱歌", "");
    }

    /**
     * Returns a new bean on each call, so state set on one, such as mDownload, never carries over
     * to another.
     */
    private static CommonBean track() {
        CommonBean track = new CommonBean(1, 100101, "小星星", "");
        track.setPlayUrl("http://cdn.example/audio/100101.wav");
        return track;
    }

    @Test
    public void aDownloadLandsInTheFolderAndTheStore() throws Exception {
        final CommonBean track = track();
        final int[] progress = {-1};
        final boolean[] done = {false};
        // Keeps the last progress value and whether the download finished. A failure leaves done
        // false, and the wait below times out.
        track.listener = new PlayStateNotifier.DownloadListener() {
            @Override public void onDownloadProgress(int cur, int total, CommonBean bean) { progress[0] = cur; }
            @Override public void onDownloadFailed(CommonBean bean) { }
            @Override public void onDownloadDone(CommonBean bean) { done[0] = true; }
        };
        FavDataMgr.getInstance().downloadItem(activity, track, album);
        TestSupport.await(() -> done[0]);

        assertTrue(progress[0] > 0);
        File[] files = new File(AppDirs.getDownloadDir()).listFiles();
        // Exactly one file, larger than 8000 bytes, from the stub's audio.
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 8000);
        // The download store lists the album. The play store keyed by album 1001 holds the track,
        // with its play URL now pointing at the local file.
        assertEquals(1001, DataMgr.getInstance().getDownMgr().getList(DataMgr.TYPE_AUDIO).get(0).mRid);
        CommonBean stored = DataMgr.getInstance().getPlayMgr().getList(1001).get(0);
        assertEquals(100101, stored.mRid);
        assertEquals(files[0].getAbsolutePath(), stored.getPlayUrl());

        CommonBean again = track();
        // A fresh bean with the same ids is found as downloaded, with mDownload set to 1.
        FavDataMgr.getInstance().checkDownloaded(again);
        assertEquals(1, again.mDownload);
    }

    @Test
    public void collectAndUncollectRoundTrip() {
        FavRecorder recorder = new FavRecorder();
        EventBus.getDefault().register(recorder);
        try {
            FavDataMgr.getInstance().addCollection(activity, album);
            // Checked with a bean carrying only the ids and no name.
            assertTrue(FavDataMgr.getInstance().isCollected(new CommonBean(1, 1001, "", "")));
            assertEquals("宝宝爱唱歌", DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).get(0).mName);

            FavDataMgr.getInstance().removeCollection(album);
            assertFalse(FavDataMgr.getInstance().isCollected(new CommonBean(1, 1001, "", "")));
            assertTrue(DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).isEmpty());
            assertTrue(recorder.events.get(0) instanceof FavEvents.AddFavMsg);
            assertTrue(recorder.events.get(1) instanceof FavEvents.DelFavMsg);
        } finally {
            // Unregistered even if an assertion fails, so the recorder does not outlive the test.
            EventBus.getDefault().unregister(recorder);
        }
    }

    @Test
    public void lyricPositionForATime() throws Exception {
        LyricsMgrImpl lyrics = LyricsMgrImpl.getInstance();
        lyrics.loadLyrics(track());
        // Waits for the status to leave SEARCHING, then requires SUCCESS.
        TestSupport.await(() -> lyrics.getSearchStatus() != LyricsDefine.LyricsSearchStatus.SEARCHING);
        assertEquals(LyricsDefine.LyricsSearchStatus.SUCCESS, lyrics.getSearchStatus());

        LyricsDefine.LyricsPosition pos = new LyricsDefine.LyricsPosition();
        assertTrue(lyrics.getLyrics().locate(10000, pos));
        assertEquals(2, pos.index);
        assertEquals(50, pos.percent);
        lyrics.getLyrics().locate(31000, pos);
        assertEquals(7, pos.index);
        assertEquals("the last line", 100, pos.percent);

        LyricsSource lrc = new LyricsSource("[00:01.00][00:05.50]a\nno tag\n[00:03]b");
        assertEquals(Arrays.asList("a", "b", "a"), lrc.getLines());
        lrc.locate(500, pos);
        assertEquals(-1, pos.index);
        lrc.locate(4250, pos);
        assertEquals(1, pos.index);
        assertEquals(50, pos.percent);
    }
}
