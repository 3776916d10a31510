/*
 * Robolectric tests that open the search screen from MainActivity's search button and drive it as
 * a user would: typing and submitting a key, tapping hot or recent keys, scrolling results and
 * tapping rows. A search opens a result fragment inside SearchFrgN's fragment_container, and that
 * fragment's child manager holds one tab for albums (SearchCollFrg) and one for tracks
 * (SearchAudioFrg). Results arrive asynchronously, so tests wait with TestSupport.await and run
 * the main looper with idle() before reading the rows the lists have laid out. Paging, history in
 * PrefUtils, playback through ShadowMediaPlayer and the empty and failed states are each checked.
 */
package com.melnodex.newstory.ui.frg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;



import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerHelper;

import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.AppExitController;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search from the home's search entry against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * A fresh activity is built for every test in setUp, after the app has been reset and the
     * server switched on.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SearchFrgN open() {
        activity.findViewById(R.id.main_btn_search).performClick();
        // Runs the fragment transaction the button posted, so the search fragment is in
        // app_child_layout when it is looked up.
        idle();
        return (SearchFrgN) activity.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(SearchFrgN frg, String text) {
        EditText input = frg.getView().findViewById(R.id.search_input_edit);
        input.setText(text);
        // Setting the text alone does not search; the editor action with IME_ACTION_SEARCH
        // imitates the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The result tab of that type (album or audio) inside the search screen. */
    private static <T extends SearchBaseFrg> T tab(SearchFrgN frg, Class<T> type) {
        // The tabs sit two levels down: SearchFrgN's child manager holds the result fragment, and
        // the tabs are in that fragment's child manager. A missing tab fails with its class name
        // instead of returning null.
        Fragment result = frg.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : result.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts the list shows now: the row itself (textId 0) or a text view in each row. */
    private static List<String> texts(Fragment frg, int listId, int textId) {
        RecyclerView list = frg.getView().findViewById(listId);
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // textId 0 is used for lists whose rows are TextViews themselves (hot and recent
            // keys). Only rows laid out at the moment are read, so rows off screen are not
            // included.
            TextView t = textId == 0 ? (TextView) row : (TextView) row.findViewById(textId);
            if (t != null) {
                ret.add(t.getText().toString());
            }
        }
        return ret;
    }

    private static RecyclerView list(Fragment frg, int listId) {
        return frg.getView().findViewById(listId);
    }

    private static boolean shown(Fragment frg, int id) {
        return frg.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void hotKeysAreShownAndATapSearchesAndAnAlbumOpens() throws Exception {
        SearchFrgN frg = open();
        TestSupport.await(() -> !texts(frg, R.id.rv_hot, 0).isEmpty());
        assertEquals(Arrays.asList("小星星", "三只小猪", "小红帽", "睡前故事", "字母歌", "三字经", "两只老虎", "静夜思"),
                texts(frg, R.id.rv_hot, 0));

        // Child 1 is the second hot key, 三只小猪; tapping it fills the input and searches, and only
        // the album tab is waited on.
        list(frg, R.id.rv_hot).getChildAt(1).performClick();
        idle();
        assertEquals("三只小猪", ((EditText) frg.getView().findViewById(R.id.search_input_edit)).getText().toString());
        SearchCollFrg albums = tab(frg, SearchCollFrg.class);
        TestSupport.await(() -> !texts(albums, R.id.recycler, R.id.tv_title).isEmpty());
        assertEquals(Collections.singletonList("三只小猪"), texts(albums, R.id.recycler, R.id.tv_title));

        list(albums, R.id.recycler).getChildAt(0).performClick();
        idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        assertTrue(top instanceof AudioHomeToVideoFrgN);
        CommonBean opened = CommonBean.getBeanFmBundle(top.getArguments());
        assertEquals(1004, opened.mRid);
        // The opened album carries its origin, so a hot key search is marked search_hotkey, unlike
        // search_input for a typed key below.
        assertEquals("search_hotkey", opened.mFrPath);
    }

    @Test
    public void aTypedSearchShowsAlbumsAndTracksAndATrackPlays() throws Exception {
        TestSupport.bindPlayService();
        // Registers the URL for rid 100801 with the media shadow, giving a 20000 ms duration and
        // no preparation delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/audio/100801.wav"),
                new ShadowMediaPlayer.MediaInfo(20000, 0));

        SearchFrgN frg = open();
        search(frg, "月亮");
        SearchCollFrg albums = tab(frg, SearchCollFrg.class);
        SearchAudioFrg audio = tab(frg, SearchAudioFrg.class);
        TestSupport.await(() -> !texts(audio, R.id.recycler, R.id.tv_name).isEmpty());
        assertEquals(Collections.singletonList("月亮船"), texts(albums, R.id.recycler, R.id.tv_title));
        assertEquals(Collections.singletonList("共3集"), texts(albums, R.id.recycler, R.id.tv_counts));
        assertEquals(Arrays.asList("小熊找月亮", "月亮船"), texts(audio, R.id.recycler, R.id.tv_name));
        assertEquals(Arrays.asList("晚安小熊", "月亮船"), texts(audio, R.id.recycler, R.id.tv_album));

        // Child 1 is the 月亮船 track, and the checks below expect it to play as rid 100801.
        list(audio, R.id.recycler).getChildAt(1).performClick();
        idle();
        assertEquals(100801, MediaPlayerHelper.getPlayingRid());
        assertEquals("search_input", MediaPlayerHelper.mCurBook.mFrPath);
        assertEquals("月亮", MediaPlayerHelper.mCurBook.mSearchKey);
        assertEquals(PlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondPageLoadsWhenTheListIsScrolledToItsEnd() throws Exception {
        SearchFrgN frg = open();
        search(frg, "摇篮曲");
        SearchAudioFrg audio = tab(frg, SearchAudioFrg.class);
        RecyclerView list = list(audio, R.id.recycler);
        // 31 is 30 tracks plus one more adapter row; after the second page, 33 holds 32 tracks,
        // and the 32nd is named 摇篮曲三十二.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 31);

        list.smoothScrollToPosition(30);
        // Advances the clock by three seconds so the smooth scroll animation can run to its end,
        // which triggers the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.await(() -> list.getAdapter().getItemCount() == 33);
        // Brings the last position on screen so its row and the no-more view are laid out before
        // they are checked.
        list.scrollToPosition(32);
        idle();
        assertTrue(texts(audio, R.id.recycler, R.id.tv_name).contains("摇篮曲三十二"));
        assertTrue(audio.getView().findViewById(R.id.v_no_more_data).isShown());
    }

    @Test
    public void historyKeepsEightNewestFirstAndClears() throws Exception {
        SearchFrgN frg = open();
        View delete = frg.getView().findViewById(R.id.iv_his_del);
        assertFalse(delete.isShown());
        // Nine searches with room for eight: the oldest, 一, is dropped and the newest comes first.
        for (String key : new String[] {"一", "二", "三", "四", "五", "六", "七", "八", "九"}) {
            search(frg, key);
        }
        assertEquals(Arrays.asList("九", "八", "七", "六", "五", "四", "三", "二"), texts(frg, R.id.rv_recent, 0));
        // The history is stored as one comma-joined string in the same newest-first order.
        assertEquals("九,八,七,六,五,四,三,二", PrefUtils.getString("SP_SEARCH_HIS"));

        // Row 3 is 六 (九, 八, 七, 六). Tapping it searches 六 again and moves it to the front without a
        // duplicate, and the others keep their order.
        list(frg, R.id.rv_recent).getChildAt(3).performClick();
        idle();
        assertEquals("六", ((EditText) frg.getView().findViewById(R.id.search_input_edit)).getText().toString());
        assertEquals(Arrays.asList("六", "九", "八", "七", "五", "四", "三", "二"), texts(frg, R.id.rv_recent, 0));

        assertTrue("the clear button can be tapped", delete.isShown());
        delete.performClick();
        idle();
        assertTrue(texts(frg, R.id.rv_recent, 0).isEmpty());
        assertEquals("", PrefUtils.getString("SP_SEARCH_HIS", ""));
        assertFalse(delete.isShown());
    }

    @Test
    public void emptyInputWithTheDefaultHintSearchesNothingAndAnotherHintIsSearched() throws Exception {
        // With no hotkeys, empty input is rejected with a toast: no result fragment is added and
        // nothing is stored in the history.
        AppExitController.getInstance(activity).setHotkeys(null);
        SearchFrgN frg = open();
        search(frg, "");
        assertEquals("请输入搜索内容哦", ShadowToast.getTextOfLatestToast());
        assertNull(frg.getChildFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals("", PrefUtils.getString("SP_SEARCH_HIS", ""));

        // Back closes the first search screen, so open() makes a new one after the single hotkey
        // 月亮 is set.
        activity.onBackPressed();
        AppExitController.getInstance(activity).setHotkeys(Collections.singletonList("月亮"));
        SearchFrgN hinted = open();
        // With that hotkey set, empty input searches 月亮 itself: the results match the typed 月亮
        // search above, are marked search_recommend, and 月亮 goes into the history.
        search(hinted, "");
        SearchAudioFrg audio = tab(hinted, SearchAudioFrg.class);
        TestSupport.await(() -> !texts(audio, R.id.recycler, R.id.tv_name).isEmpty());
        assertEquals(Arrays.asList("小熊找月亮", "月亮船"), texts(audio, R.id.recycler, R.id.tv_name));
        assertEquals("search_recommend", audio.getFrPath(audio.sourceType));
        assertEquals("月亮", PrefUtils.getString("SP_SEARCH_HIS"));
        // Leaves the hotkeys cleared again for whatever runs next in this process.
        AppExitController.getInstance(activity).setHotkeys(null);
    }

    @Test
    public void anEmptyResultShowsTheEmptyView() throws Exception {
        SearchFrgN frg = open();
        search(frg, "没有这个词");
        SearchCollFrg albums = tab(frg, SearchCollFrg.class);
        SearchAudioFrg audio = tab(frg, SearchAudioFrg.class);
        TestSupport.await(() -> shown(albums, R.id.empty_data_layout) && shown(audio, R.id.empty_data_layout));
        // With no results, each tab hides its list and shows only the empty layout.
        assertFalse(shown(albums, R.id.recycler));
        assertFalse(shown(audio, R.id.recycler));
    }

    @Test
    public void aServerErrorShowsTheFailedViewAndRetryReloadsFromPageZero() throws Exception {
        SearchFrgN frg = open();
        search(frg, "摇篮曲");
        SearchCollFrg albums = tab(frg, SearchCollFrg.class);
        SearchAudioFrg audio = tab(frg, SearchAudioFrg.class);
        RecyclerView list = list(audio, R.id.recycler);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 31);

        TestSupport.serverDown();
        // Repeating the search that has just loaded, now with the server down, shows the failed
        // layout in both tabs along with a toast.
        search(frg, "摇篮曲");
        TestSupport.await(() -> shown(albums, R.id.load_failed_layout) && shown(audio, R.id.load_failed_layout));
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(audio, R.id.recycler));

        TestSupport.server();
        // After the server is back, reload starts again from page 0: the count returns to 31, not
        // 31 added to the old rows, and the first row is 摇篮曲一.
        audio.getView().findViewById(R.id.btn_reload).performClick();
        TestSupport.await(() -> shown(audio, R.id.recycler));
        assertFalse(shown(audio, R.id.load_failed_layout));
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals("摇篮曲一", texts(audio, R.id.recycler, R.id.tv_name).get(0));
    }
}
