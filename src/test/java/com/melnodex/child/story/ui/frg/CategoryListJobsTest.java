/*
 * Opens list pages the way the category grid opens an item: FavController.createFragment picks a
 * fragment class from the bean's request type, the bean's bundle becomes its arguments, and
 * NavigationUtils shows it over MainActivity. create and show build and push a page. await waits
 * for data and then gives the main looper 100 ms so rows get laid out. texts flattens every
 * visible TextView under a view into one string, which tests compare exactly or match with a
 * regex. The tests cover the story home, paging, the header grid, favouriting, a fixed list, a
 * grade change and the empty state.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.FavController;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Story home and category lists, opened as the category grid opens an item: FavController.createFragment by
 * the item's request type, pushed with NavigationUtils over MainActivity. Data from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment create(int requestType, int rid, String name) {
        CommonBean bean = new CommonBean(requestType, rid, name, "");
        // Request type 6 must yield StoryHomeFrg and type 0 a DuoHomeListViewFrg, as the tests'
        // checks and casts require.
        Fragment frg = FavController.createFragment(bean, "home", 2);
        // Arguments are set after creation with the same home and 2 passed to createFragment, so
        // the page reads its bean from the bundle.
        frg.setArguments(bean.toBundle("home", 2));
        return frg;
    }

    private <T extends Fragment> T show(T frg) {
        // The looper is idled so the fragment transaction has run before the page is returned.
        NavigationUtils.showFragment(R.id.app_child_layout, frg);
        shadowOf(Looper.getMainLooper()).idle();
        return frg;
    }

    /** Waits for the condition, then lets the list lay out what arrived. */
    private static void await(Callable<Boolean> condition) throws Exception {
        TestSupport.await(condition);
        // The extra 100 ms of looper time runs posted layout work, so new adapter items also exist
        // as child views when texts() walks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    /** The texts shown under v, "|"-separated. */
    private static String texts(View v) {
        // A hidden view and everything under it count as empty, so a gone grid or empty layout
        // drops out of the string.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            // A TextView's own text comes before its children's; buttons, being TextViews, are
            // included too.
            sb.append(((TextView) v).getText()).append('|');
        }
        // Children are walked depth-first in index order, so the string follows the layout from
        // the title bar down through the list rows.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void storyHomeShowsItsTabAndTheStoriesFromTheServer() throws Exception {
        Fragment home = show(create(6, 1, "故事"));
        assertTrue(home instanceof StoryHomeFrg);
        // The story home's first child fragment is its list page; 19 items must arrive before the
        // texts are read.
        DuoHomeListViewFrg page = (DuoHomeListViewFrg) home.getChildFragmentManager().getFragments().get(0);
        await(() -> page.adapter != null && page.adapter.getCount() == 19);
        // title, the one tab, then the hot stories of the stand-in, most played first
        assertTrue(texts(home.getView()), texts(home.getView()).startsWith("返回|故事屋|最热|上传|1|盖草房|2|盖木房|"));
    }

    @Test
    public void categoryListPagesInMoreAndShowsTheHeaderGrid() throws Exception {
        AudioSetFrg frg = (AudioSetFrg) create(0, 41, "故事");
        // A page size of 2 makes the six albums arrive over three requests as the list's end comes
        // into view.
        frg.pageSize = 2;
        show(frg);
        // 6 albums in pages of 2, loaded as the list's end comes into view
        await(() -> frg.adapter.getCount() == 6);
        // The regex pins the header, the first and the sixth album with their index labels, and
        // the end-of-list text; each .* skips the rows in between.
        assertTrue(texts(frg.getView()), texts(frg.getView()).matches(
                "返回\\|故事\\|童话故事\\|睡前故事\\|1  \\|三只小猪\\|.*6  \\|小猫钓鱼\\|.*没有更多了\\|"));

        // the header grid's second category opens its own list
        GridView grid = (GridView) frg.listView.getChildAt(0);
        // The grid is the list's child 0, its header; clicking grid child 1 pushes a new list page
        // for that category, which top() then returns.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        DuoHomeListViewFrg cate = (DuoHomeListViewFrg) top();
        await(() -> cate.adapter.getCount() == 3);
        assertTrue(texts(cate.getView()), texts(cate.getView()).startsWith("返回|睡前故事|1  |晚安小熊|"));
    }

    @Test
    public void favouriteButtonCollectsTheItem() throws Exception {
        DuoHomeListViewFrg frg = show((DuoHomeListViewFrg) create(0, 202, "童话故事"));
        await(() -> frg.adapter.getCount() == 3);
        // The first row after the headers is the first item; its fav button must collect album
        // 1004.
        ImageView fav = frg.listView.getChildAt(frg.listView.getHeaderViewsCount()).findViewById(R.id.fav_btn);
        fav.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FavDataMgr.getInstance().isCollected(new CommonBean(1, 1004, "三只小猪", "")));
        // The button is looked up again after idling, since the row may have been rebound; its
        // drawable must come from the checked icon.
        fav = frg.listView.getChildAt(frg.listView.getHeaderViewsCount()).findViewById(R.id.fav_btn);
        assertEquals(R.drawable.icon_favourite_checked, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void staticSetListShowsItsItemsAndOpensOne() throws Exception {
        // Two beans are given directly, so the list shows without a request; the exact string
        // requires every footer text to be visible.
        DuoList<CommonBean> items = new DuoList<>();
        items.add(new CommonBean(1, 1004, "三只小猪", ""));
        items.add(new CommonBean(1, 1007, "晚安小熊", ""));
        SetlistFrg frg = SetlistFrg.newInstanceFromList(items);
        // The arguments supply the page's title bean, rid 202.
        frg.setArguments(new CommonBean(0, 202, "童话故事", "").toBundle("home", 2));
        show(frg);
        assertEquals("返回|童话故事|1  |三只小猪|2  |晚安小熊|加载更多|没有更多了|", texts(frg.getView()));

        // Header count plus one is the second item, album 1007, which must open an
        // AudioBookListFrg that loads its own three entries.
        int pos = frg.listView.getHeaderViewsCount() + 1;
        frg.listView.performItemClick(frg.listView.getChildAt(pos), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        DuoHomeListViewFrg album = (DuoHomeListViewFrg) top();
        assertTrue(album instanceof AudioBookListFrg);
        await(() -> album.adapter.getCount() == 3);
        assertTrue(texts(album.getView()), texts(album.getView()).startsWith("返回|晚安小熊|1|小熊找月亮|2|数星星|"));
    }

    @Test
    public void gradeChangeClearsAndReloads() throws Exception {
        DuoHomeListViewFrg frg = show((DuoHomeListViewFrg) create(0, 41, "故事"));
        await(() -> frg.adapter.getCount() == 6);
        View grid = frg.listView.getChildAt(0);
        // The page must be registered on EventBus, since that is how grade changes reach it.
        assertTrue(EventBus.getDefault().isRegistered(frg));

        PrefUtils.putInt("global_grade", 3);
        // what MainActivity posts on a grade change, handed to this page's handler only: the home
        // tabs' own handlers are another page's
        frg.onMsg_GradeChanged(new SettingEvents.GradeChangedMsg());
        // The handler clears the list and hides the header grid at once, before the reloaded data
        // arrives.
        assertEquals(0, frg.adapter.getCount());
        assertEquals(View.GONE, grid.getVisibility());

        // the stand-in's answer for that age
        await(() -> frg.adapter.getCount() == 4);
        // The grid comes back once the reloaded data is shown.
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void firstPageWithoutListShowsTheEmptyState() throws Exception {
        // rid 999 yields no list, so the empty layout replaces it; the texts then hold only the
        // title bar and the empty layout's message and refresh button.
        DuoHomeListViewFrg frg = show((DuoHomeListViewFrg) create(0, 999, "空"));
        View empty = frg.getView().findViewById(R.id.empty_data_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("返回|空|暂无相关数据|刷新|", texts(frg.getView()));
        assertFalse(frg.listView.isShown());
    }
}
