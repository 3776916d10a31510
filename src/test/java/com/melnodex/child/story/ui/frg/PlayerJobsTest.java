/*
 * Drives the audio player screen end to end under Robolectric: setUp registers fake durations for
 * album 1001's four tracks and binds the play service, and tapTrack opens the album page, taps a
 * row and builds the PlayActivity that the tap started. Each test then works that activity through
 * its views with the private helpers and checks the title, icons, progress text and the shared
 * MainPlayCtrl and MediaPlayerHelper state. Every action is followed by draining the main looper,
 * and only advance() moves the clock, so playback time passes only where a test asks for it.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Track lengths in seconds, by row: index i is served at the URL ending in 10010(i+1), so row
     * 0 is rid 100101 (32 s), row 1 is 100102 (28 s), row 2 is 100103 (40 s) and row 3 is 100104
     * (45 s).
     */
    private static final int[] SECONDS = {32, 28, 40, 45};

    private Application app;
    private PlayService service;
    private MainActivity main;
    private PlayActivity player;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < SECONDS.length; i++) {
            // ShadowMediaPlayer can only prepare a data source whose media info was registered
            // beforehand, so each track URL gets its length in milliseconds (for example 28 * 1000
            // for row 1) before any track is played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/audio/10010" + (i + 1) + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(SECONDS[i] * 1000, 0));
        }
        // The service is bound before MainActivity is built and kept in a field, because
        // buffered() reports through it and the sleep test checks that it stopped itself.
        service = TestSupport.bindPlayService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens album 1001 as the recommend page does, taps track row, and opens the player it starts. */
    private void tapTrack(int row) throws Exception {
        CommonBean album = new CommonBean(1, 1001, "宝宝爱唱歌", "");
        Bundle args = album.toBundle();
        // The extra boolean goes into the same bundle that newInstance was given, so the page sees
        // the album fields together with this flag.
        args.putBoolean("showstatus", false);
        AudioHomeToVideoFrgN page = AudioHomeToVideoFrgN.newInstance(album);
        page.setArguments(args);
        NavigationUtils.add_frg_to_main(R.id.app_child_layout, page);
        idle();
        final ListView rows = page.getView().findViewById(R.id.lv_audios);
        // The album list loads asynchronously, so the click waits until all four rows are in the
        // adapter; an earlier click could hit a row that is not there yet.
        TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 4);
        rows.performItemClick(null, row, 0);
        Intent started;
        // MainActivity may start other activities before the player, so started intents are
        // skipped until one names PlayActivity; that intent carries what the tap queued.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!PlayActivity.class.getName().equals(started.getComponent().getClassName()));
        player = Robolectric.buildActivity(PlayActivity.class, started).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends android.view.View> T view(int id) {
        return player.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private String name() {
        return ((TextView) view(R.id.tv_name)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which lets tests compare
     * icons as R.drawable ids.
     */
    private int iconOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Robolectric's MediaPlayer never reports buffering; report it as the platform does for a stream. */
    private void buffered(int percent) {
        // The MediaPlayer argument is null because only the percentage is passed on; the seek
        // tests need a buffered range to seek within.
        service.onBufferingUpdate(null, percent);
        idle();
    }

    /** Drags the seek bar's thumb to progress (of 500) and lets go. */
    private void drag(int progress) {
        SeekBar bar = view(R.id.v_prog);
        // The calls go start, set, stop in that order, as a finger would, so the screen's listener
        // sees a whole drag and seeks only when the touch ends.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    private void pickMode(int radioId) {
        // The mode button opens a popup, and the choice is clicked inside the latest popup
        // window's content.
        tap(R.id.iv_circle);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(radioId).performClick();
        idle();
    }

    @Test
    public void thePlayerShowsTheTrackAndItsPlayingState() throws Exception {
        tapTrack(1);
        assertEquals("两只老虎", name());
        assertEquals(R.drawable.ic_audio_pause, iconOf(R.id.iv_play));
        advance(2000);
        // Row 1 lasts 28 s, so after 2000 ms the text reads 00:02 of 00:28.
        assertEquals("00:02/00:28", ((TextView) view(R.id.tv_progress)).getText().toString());

        tap(R.id.iv_play);
        assertEquals(R.drawable.ic_audio_play, iconOf(R.id.iv_play));
        assertFalse(MainPlayCtrl.getInstance().isPlaying());
    }

    @Test
    public void nextPreviousAndSeekMovePlayback() throws Exception {
        tapTrack(0);
        tap(R.id.iv_next);
        // From row 0 the next track is row 1.
        assertEquals("两只老虎", name());
        tap(R.id.iv_pre);
        tap(R.id.iv_pre);
        // Two steps back from row 1 pass row 0 and wrap to row 3, the 45 s track.
        assertEquals("拔萝卜", name());

        buffered(50);
        // With 50% of 45 s buffered (22.5 s), a drag to 200 of 500 is 40% of the track: 0.4 * 45 =
        // 18 s, which is inside the buffered range, so the seek happens.
        drag(200);
        assertEquals(18, MainPlayCtrl.getInstance().getPlayProgress() / 1000);
    }

    @Test
    public void thePlaylistListsTheQueueAndATapSwitchesTrack() throws Exception {
        tapTrack(0);
        tap(R.id.iv_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView rows = dialog.findViewById(R.id.lv_playlist);
        shadowOf(rows).populateItems();
        assertEquals(4, rows.getAdapter().getCount());
        // Row 0 is the track now playing, so only its marker is visible at first.
        assertEquals(android.view.View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_playing).getVisibility());
        assertEquals("小兔子乖乖", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());

        shadowOf(rows).performItemClick(2);
        idle();
        // Row 2 is the third registered URL, rid 100103, and after the tap the marker follows it
        // to row 2.
        assertEquals(100103, MediaPlayerHelper.getPlayingRid());
        assertEquals("小兔子乖乖", name());
        assertEquals(android.view.View.VISIBLE, rows.getChildAt(2).findViewById(R.id.iv_playing).getVisibility());
    }

    @Test
    public void aSleepCountOfTwoEndsTheAppAfterTwoSongChanges() throws Exception {
        tapTrack(0);
        pickMode(R.id.rb_mode_sleep_2);
        assertEquals(R.drawable.icon_playmode_detail_2, iconOf(R.id.iv_circle));

        tap(R.id.iv_next);
        // After the first change the count is not spent yet, so the app keeps running.
        assertFalse(main.isFinishing());
        tap(R.id.iv_next);
        // The app ends only after a 3.5 s wait following the second change; then playback is off
        // and the service has stopped itself.
        advance(3500);
        assertTrue(main.isFinishing());
        assertFalse(MediaPlayerHelper.mPlaying);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void downloadingTheCurrentTrackLandsTheFile() throws Exception {
        tapTrack(0);
        tap(R.id.iv_download);
        TestSupport.await(() -> iconOf(R.id.iv_download) == R.drawable.ic_audio_downloaded);
        File[] files = new File(AppDirs.getDownloadDir()).listFiles();
        assertEquals(1, files.length);
        // The file must be larger than 8000 bytes, so an empty or truncated download does not
        // pass.
        assertTrue(files[0].length() > 8000);
    }

    @Test
    public void seeksPastTheBufferedRangeAreIgnoredExceptAtTheEnd() throws Exception {
        tapTrack(0);
        buffered(40);
        // Row 0 lasts 32 s and 40% of it (200 of 500) is buffered; a drag to 300, 60%, lies past
        // that range, so the position stays at 0 and the track stays the same.
        drag(300);
        assertEquals(0, MainPlayCtrl.getInstance().getPlayProgress() / 1000);
        assertEquals("小星星", name());

        TestSupport.forgetClicks();
        // A drag to 500 of 500, the very end, is accepted even though it is unbuffered, and
        // finishing the track moves play on to row 1.
        drag(500);
        assertEquals("the seek to the end finishes the track", "两只老虎", name());
    }

    @Test
    public void thePlaylistButtonWithAnEmptyQueueShowsTheToast() {
        // Built without an intent, so the player has no queue to show.
        player = Robolectric.buildActivity(PlayActivity.class).setup().get();
        tap(R.id.iv_list);
        assertEquals("暂无播放内容", ShadowToast.getTextOfLatestToast());
        // With an empty queue the button shows a toast and opens no PlaylistDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PlaylistDialog);
    }

    @Test
    public void playModeSingleRepeatsTheTrack() throws Exception {
        tapTrack(1);
        pickMode(R.id.rb_mode_single);
        assertEquals(R.drawable.icon_playmode_detail_single, iconOf(R.id.iv_circle));
        // Row 1 lasts 28 s; 29 s carries play past its end, and single mode restarts the same rid
        // 100102 from the beginning, so less than 2 s have played again.
        advance(29000);
        assertEquals("两只老虎", name());
        assertEquals(100102, MediaPlayerHelper.getPlayingRid());
        assertTrue(MainPlayCtrl.getInstance().isPlaying());
        assertTrue(MainPlayCtrl.getInstance().getPlayProgress() < 2000);
    }
}
