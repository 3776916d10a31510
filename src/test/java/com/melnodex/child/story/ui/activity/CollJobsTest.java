/*
 * Drives the app through Robolectric from the album page's collect, download and play actions to
 * the collection screen opened from the mine tab, and checks what its collect, download and
 * history tabs list, open and delete. setUp resets app state, brings up the backend and play
 * service, and builds MainActivity, which every helper uses as the launching activity. albumPage
 * starts ContainerActivity through the app's own start call and waits until its track list has
 * rows. collPage clicks the mine tab's first row and builds the CollActivity it starts, keeping
 * the controller so tests can pause and resume it. rows, name, tap and checked then read and drive
 * the RecyclerView of one tab's fragment.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.MediaPlayerHelper;

import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.store.mgr.DataMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Collections, downloads and history: from the album page's buttons to the mine tab's collection page. */
@RunWith(RobolectricTestRunner.class)
public class CollJobsTest {

    /**
     * The running main screen; helpers start other pages from it and read the intents it started
     * through its shadow.
     */
    private MainActivity main;
    /**
     * Set by collPage and kept so the history and edit tests can pause and resume the collection
     * screen and see it reread its rows.
     */
    private ActivityController<CollActivity> collScreen;

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset app state; MainActivity is built last, after the server and
        // play service calls, so its startup sees both.
        TestSupport.resetApp();
        TestSupport.server();
        TestSupport.bindPlayService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs everything queued on the main looper, so work posted by clicks and adapter updates has
     * landed before a test reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album page as the app opens it, once its tracks are listed. */
    private ListView albumPage(int rid) throws Exception {
        // Request type 1 with the album's rid is handed to ContainerActivity.start, which under
        // Robolectric only records an intent on main; the overload below builds the page from that
        // intent.
        ContainerActivity.start(main, new CommonBean(1, rid, "", ""), 0);
        return albumPage(shadowOf(main).getNextStartedActivity());
    }

    private static ListView albumPage(Intent intent) throws Exception {
        // Fails early if the intent names another screen, so a wrong route shows up here and not
        // as a missing view later.
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.lv_audios);
        // Waits until the list has more children than its headers plus one, so at least two track
        // rows are laid out; the history test clicks the second track, so one row is not enough.
        TestSupport.await(() -> list.getChildCount() > list.getHeaderViewsCount() + 1);
        return list;
    }

    private void collect(int rid) throws Exception {
        // The collect button sits in the page's window, not in the list, so it is found from the
        // root view; the page stays open afterwards.
        albumPage(rid).getRootView().findViewById(R.id.tv_coll).performClick();
    }

    /** The mine tab's type-20 row. */
    private CollActivity collPage() {
        // The collection screen is reached from the first non-header row of the mine tab's list;
        // performItemClick is given a real row view, which the adapter builds at that position.
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        ListView rows = main.findViewById(R.id.chapter_lv);
        int pos = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CollActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the controller is kept for the later pause and
        // resume checks.
        collScreen = Robolectric.buildActivity(CollActivity.class, intent).setup();
        return collScreen.get();
    }

    /** The rows of the page tagged so (the only page when tag is null), which must be shown. */
    private static RecyclerView rows(FragmentActivity page, String tag) {
        // With a tag, one of CollActivity's tab fragments (coll, down or his) is looked up;
        // without one, the single fragment in mgt_content, as MgtContainerActivity has.
        Fragment frg = tag == null
                ? page.getSupportFragmentManager().findFragmentById(R.id.mgt_content)
                : page.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView rv = frg.getView().findViewById(R.id.rv);
        // Idling before the shown check lets a tab switch or reload that was just clicked finish;
        // a hidden RecyclerView means the wrong tab is up, and the test fails here.
        idle();
        assertTrue(rv.isShown());
        return rv;
    }

    private static String name(RecyclerView rv, int i) {
        // Uses the laid-out child at index i, so it only reads rows that are currently on screen.
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    private static Intent tap(Activity page, RecyclerView rv, int i) {
        // Returns the next started activity, or null when the tap started none; the edit-mode
        // tests rely on null to show that a tap selected a row instead of opening a page.
        rv.getChildAt(i).performClick();
        idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aCollectedAlbumIsListedAndOpensItsPage() throws Exception {
        // The album page's collect button stores album 1001 in the collect list that the coll tab
        // reads.
        collect(1001);
        CollActivity coll = collPage();
        RecyclerView rv = rows(coll, "coll");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("宝宝爱唱歌", name(rv, 0));

        // Tapping the row opens the album page again, and its title must match the collected name.
        assertEquals("宝宝爱唱歌", title(albumPage(tap(coll, rv, 0))));
    }

    @Test
    public void aDownloadedTracksAlbumIsListedOpensItsTracksAndPlaysTheFile() throws Exception {
        // The first track's download button starts a download; the test waits until the download
        // manager reports that track's rid, 100101, as stored.
        ListView album = albumPage(1001);
        View row = album.getChildAt(album.getHeaderViewsCount());
        row.findViewById(R.id.download_btn).performClick();
        TestSupport.await(() -> DataMgr.getInstance().getDownMgr().has(100101));

        CollActivity coll = collPage();
        // The down tab is opened by its tab view; rows() with tag down then checks that this
        // fragment became visible.
        coll.findViewById(R.id.coll_tab_down).performClick();
        idle();
        RecyclerView rv = rows(coll, "down");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("宝宝爱唱歌", name(rv, 0));

        Intent open = tap(coll, rv, 0);
        // The downloaded album opens MgtContainerActivity, which lists the tracks on disk, only
        // one here.
        MgtContainerActivity tracks = Robolectric.buildActivity(MgtContainerActivity.class, open).setup().get();
        RecyclerView trackRows = rows(tracks, null);
        assertEquals(1, trackRows.getAdapter().getItemCount());
        assertEquals("小星星", name(trackRows, 0));

        // After the reset the download dir holds only this file, so listFiles()[0] is it;
        // registering its path with ShadowMediaPlayer (20000 ms, no prepare delay) lets the player
        // prepare it.
        File file = new File(AppDirs.getDownloadDir()).listFiles()[0];
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        tap(tracks, trackRows, 0);
        // Playback must use the local path, not the server URL, and carry the album's rid as the
        // book id.
        assertEquals(100101, MediaPlayerHelper.getPlayingRid());
        assertEquals(file.getAbsolutePath(), MediaPlayerHelper.getCurrentBean().getPlayUrl());
        assertEquals(1001, MediaPlayerHelper.mBookId);
    }

    /** The connection drops after a few percent of the file: the row offers the download again. */
    @Test
    public void aDownloadCutOffMidwayOffersItsButtonAgain() throws Exception {
        ListView album = albumPage(1001);
        // A loopback ServerSocket on a free port with backlog 1 takes the download's connection
        // once http.proxyPort points at it.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            button(album).performClick();
            try (Socket s = cut.accept()) {
                // The headers promise 100000 bytes but only 5000 follow, 5% of the file, so the
                // download is mid-way and the row swaps its button for a percentage.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("UTF-8"));
                s.getOutputStream().write(new byte[5000]);
                s.getOutputStream().flush();
                TestSupport.await(() -> button(album).getVisibility() != View.VISIBLE); // the percentage shows
                // SO_LINGER with timeout 0 makes close() send a reset instead of a normal end, so
                // the client sees a failed read, not a short file.
                s.setSoLinger(true, 0); // closing resets the connection
            }
        }
        // TestSupport.server() is called again once the socket is closed, as the other tests do to
        // bring the backend back.
        TestSupport.server();
        TestSupport.await(() -> !FavDataMgr.getInstance().isDownloading(100101));
        // A cut-off download must not be recorded as stored, and the row shows its download button
        // again.
        assertFalse(DataMgr.getInstance().getDownMgr().has(100101));
        assertEquals(View.VISIBLE, button(album).getVisibility());
    }

    /**
     * The first track row's download button; it is looked up anew on each call because the list
     * may rebind its rows.
     */
    private static View button(ListView album) {
        return album.getChildAt(album.getHeaderViewsCount()).findViewById(R.id.download_btn);
    }

    @Test
    public void aPlayedAlbumIsInTheHistoryAndOpens() throws Exception {
        ListView album = albumPage(1001);
        // Header count plus one is the second track row, whose rid is 100102.
        int pos = album.getHeaderViewsCount() + 1;
        album.performItemClick(album.getChildAt(pos), pos, pos);
        idle();
        assertEquals(100102, MediaPlayerHelper.getPlayingRid());

        CollActivity coll = collPage();
        coll.findViewById(R.id.coll_tab_his).performClick();
        idle();
        RecyclerView rv = rows(coll, "his");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("宝宝爱唱歌", name(rv, 0));

        Intent open = tap(coll, rv, 0);
        // The history entry remembers the track last played and passes its rid as the source
        // extra.
        assertEquals("opens at the track last played", 100102, open.getIntExtra("source", 0));
        assertEquals("宝宝爱唱歌", title(albumPage(open)));
        // an album played while the screen is away is listed, newest first, when it comes back
        collScreen.pause();
        ListView other = albumPage(1002);
        other.performItemClick(other.getChildAt(pos), pos, pos);
        idle();
        collScreen.resume();
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        // title(other) is album 1002's shown title, which must now head the list.
        assertEquals(title(other), name(rv, 0));
    }

    @Test
    public void selectedRowsAreDeletedFromThePageAndTheStore() throws Exception {
        collect(1001);
        collect(1002);
        collect(1003);
        CollActivity coll = collPage();
        // Edit mode changes a row tap from opening a page to selecting the row.
        coll.findViewById(R.id.mgt_edit).performClick();
        RecyclerView rv = rows(coll, "coll");
        // Rows 0 and 2 of the three are selected, and the delete label shows the count, 2.
        assertNull("a tap selects", tap(coll, rv, 0));
        assertNull(tap(coll, rv, 2));
        assertEquals("删除(2)", text(coll, R.id.mgt_delete));

        coll.findViewById(R.id.mgt_delete).performClick();
        // Fetched again after the delete so the assertions read the adapter as it is now.
        rv = rows(coll, "coll");
        assertEquals(1, rv.getAdapter().getItemCount());
        // Only the middle collection, rid 1002, remains, both on screen and in the collect store.
        assertEquals("动物儿歌", name(rv, 0));
        assertEquals(1, DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).size());
        assertEquals(1002, DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).get(0).mRid);
    }

    @Test
    public void deleteWithNothingSelectedOnlyHintsAndSelectAllToggles() throws Exception {
        collect(1001);
        collect(1002);
        CollActivity coll = collPage();
        coll.findViewById(R.id.mgt_edit).performClick();
        // Delete with nothing selected only shows a hint; both rows stay on screen and in the
        // store.
        coll.findViewById(R.id.mgt_delete).performClick();
        assertEquals("请至少选择一个音频合集", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(coll, "coll").getAdapter().getItemCount());
        assertEquals(2, DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).size());

        // Select all checks every row and puts the count in the delete label; a second press
        // unchecks them all and restores both labels.
        coll.findViewById(R.id.mgt_select_all).performClick();
        RecyclerView rv = rows(coll, "coll");
        assertEquals("取消全选", text(coll, R.id.mgt_select_all));
        assertEquals("删除(2)", text(coll, R.id.mgt_delete));
        assertTrue(checked(rv, 0) && checked(rv, 1));

        coll.findViewById(R.id.mgt_select_all).performClick();
        rv = rows(coll, "coll");
        assertEquals("全选", text(coll, R.id.mgt_select_all));
        assertEquals("删除", text(coll, R.id.mgt_delete));
        assertFalse(checked(rv, 0) || checked(rv, 1));

        // Back on the page (screen off and on), the rows are read again with nothing selected.
        tap(coll, rv, 0);
        // One row was selected first, so after pause and resume the reset is visible: the label
        // drops its count and delete only hints again.
        collScreen.pause().resume();
        assertEquals("删除", text(coll, R.id.mgt_delete));
        // The toast log is cleared so the hint checked next must come from this click.
        ShadowToast.reset();
        coll.findViewById(R.id.mgt_delete).performClick();
        assertEquals("请至少选择一个音频合集", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(coll, "coll").getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastRowShowsTheEmptyViewAndLeavesEditMode() throws Exception {
        collect(1001);
        CollActivity coll = collPage();
        coll.findViewById(R.id.mgt_edit).performClick();
        assertEquals(View.VISIBLE, coll.findViewById(R.id.mgt_edit_bar).getVisibility());
        // Selecting all of the single row and deleting it empties both the list and the store.
        coll.findViewById(R.id.mgt_select_all).performClick();
        coll.findViewById(R.id.mgt_delete).performClick();

        assertEquals(0, rows(coll, "coll").getAdapter().getItemCount());
        assertTrue(DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO).isEmpty());
        // The empty hint is looked up inside the coll fragment's own view.
        TextView hint = coll.getSupportFragmentManager().findFragmentByTag("coll").getView()
                .findViewById(R.id.empty_indicate_tv);
        assertEquals("还没有收藏音频合集哦", hint.getText().toString());
        assertTrue(hint.isShown());
        // Emptying the list also leaves edit mode: the bar hides and the edit button shows its
        // normal label again.
        assertEquals(View.GONE, coll.findViewById(R.id.mgt_edit_bar).getVisibility());
        assertEquals("编辑", text(coll, R.id.mgt_edit));
    }

    /**
     * Reads the album page's title from the same window that holds its list.
     */
    private static String title(ListView albumPage) {
        return ((TextView) albumPage.getRootView().findViewById(R.id.tv_title)).getText().toString();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads the selection checkbox of laid-out child i.
     */
    private static boolean checked(RecyclerView rv, int i) {
        return ((CheckBox) rv.getChildAt(i).findViewById(R.id.cb_select)).isChecked();
    }
}
