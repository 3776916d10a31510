/*
 * Opens the album page fragment AudioHomeToVideoFrgN, either over MainActivity or inside
 * ContainerActivity, and checks its track list, header texts and play-all control, along with its
 * empty, failed and reload states. setUp resets the app and calls TestSupport.server(); tearDown
 * calls it again, so a test that called serverDown leaves the backend reachable for the next.
 * Helpers build the request bean, open the page as other screens do, and read track names and
 * texts from its views.
 */
package com.melnodex.child.story.ui.frg;

import static com.melnodex.child.story.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerHelper;

import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album page (AudioHomeToVideoFrgN) on the backend stand-in: album 1001 has four tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumJobsTest {

    /**
     * Expected track names of album 1001, in list order.
     */
    private static final List<String> TRACKS = Arrays.asList("小星星", "两只老虎", "小兔子乖乖", "拔萝卜");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.server();
    }

    @Test
    public void theAlbumPageListsTracksPagesAndPlayAllPlaysThisAlbum() throws Exception {
        // Only this test plays audio, so only it binds the play service and registers each track
        // URL with ShadowMediaPlayer (20000 ms, no prepare delay).
        TestSupport.bindPlayService();
        for (int id = 100101; id <= 100104; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/audio/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        AudioHomeToVideoFrgN page = AudioHomeToVideoFrgN.newInstance(album(1001));
        // A page size of 3 splits the four tracks over two requests, so waiting for four names
        // checks that the second page loads.
        page.pageSize = 3;
        NavigationUtils.add_frg_to_main(R.id.app_child_layout, page);

        // getView() is null until the fragment is added, so it is checked before the list is read.
        await(() -> page.getView() != null && tracks(page.getView()).size() == 4);
        assertEquals(TRACKS, tracks(page.getView()));
        assertEquals("宝宝爱唱歌", text(page, R.id.tv_title));
        assertEquals("共4集", text(page, R.id.tv_counts));

        // The play-all control must start album 1001 at its first track, 100101, and then switch
        // its label.
        page.getView().findViewById(R.id.v_play_outer).performClick();
        await(() -> MainPlayCtrl.getInstance().isPlaying());
        assertEquals(1001, MediaPlayerHelper.mBookId);
        assertEquals(100101, MediaPlayerHelper.getPlayingRid());
        await(() -> "暂停播放".equals(text(page, R.id.tv_play_all)));
    }

    @Test
    public void emptyAndFailedStatesAndRetry() throws Exception {
        // Album 9999 has no tracks, which gives the empty layout.
        View empty = open(album(9999));
        await(() -> empty.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关数据", ((TextView) empty.findViewById(R.id.empty_tv)).getText().toString());

        // With the server down the page shows its failed layout; once the server is back, reload
        // must fill the list and hide that layout.
        TestSupport.serverDown();
        View failed = open(album(1001));
        await(() -> failed.findViewById(R.id.load_failed_layout).getVisibility() == View.VISIBLE);

        TestSupport.server();
        failed.findViewById(R.id.btn_reload).performClick();
        await(() -> tracks(failed).size() == 4);
        assertEquals(TRACKS, tracks(failed));
        assertTrue(failed.findViewById(R.id.lv_audios).isShown());
        assertEquals(View.GONE, failed.findViewById(R.id.load_failed_layout).getVisibility());
    }

    /** Opens the album page the way the collection and history pages do; returns its window's root. */
    private static View open(CommonBean bean) {
        // A bare Activity serves as the starter; ContainerActivity.start only records an intent on
        // it, which is then built as a real activity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerActivity.start(from, bean, 0);
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, started).setup().get().getWindow().getDecorView();
    }

    private static CommonBean album(int rid) {
        // Only rid and mFrPath are set; every other field keeps CommonBean's default.
        CommonBean bean = new CommonBean();
        bean.mRid = rid;
        bean.mFrPath = "rec_normal";
        return bean;
    }

    private static String text(AudioHomeToVideoFrgN page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static List<String> tracks(View root) {
        ListView list = root.findViewById(R.id.lv_audios);
        List<String> names = new ArrayList<>();
        // Footer positions are excluded; each remaining item is read as a CommonBean and its mName
        // collected in list order.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((CommonBean) list.getItemAtPosition(i)).mName);
        }
        return names;
    }
}
