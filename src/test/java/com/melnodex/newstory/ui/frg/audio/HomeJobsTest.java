/*
 * Robolectric tests that start MainActivity against a test backend and check what the listen tab's
 * pages load and show. TestSupport.server() switches that backend on and serverDown() switches it
 * off. Loads finish asynchronously, so each test polls with await until a page exists or its texts
 * appear, and only then checks shown texts or adapter items. tab() and tabRow() reach pages
 * through the tab_listen fragment's child manager, while click(), find() and texts() walk the view
 * tree by shown text. start() and pageSize() hook fragment lifecycle callbacks in before the
 * activity is set up, so they reach the pages made during its first layout.
 */
package com.melnodex.newstory.ui.frg.audio;

import static com.melnodex.child.story.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.AppExitController;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.ui.adapter.audio.BannerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.audio.data.bean.recommend.RecommendItem;

/** The home's listen tabs, the recommend and category tabs and the "more" list, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

    /**
     * The titles expected in the tab row both when the server answers and when it is down; the
     * first test checks the same list in both cases.
     */
    private static final List<String> TABS = Arrays.asList("推荐", "儿歌", "故事", "英语", "国学");

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset app with the server answering, whatever the previous test
        // left behind.
        TestSupport.resetApp();
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // Turns the server back on, so a test that took it down does not leave it down for the
        // next one.
        TestSupport.server();
    }

    @Test
    public void theHomeShowsTheServersTabsOrTheDefaultsWhenItFails() throws Exception {
        // Clearing the hotkeys first means the empty check below proves this failed start stored
        // none, rather than reading ones kept from an earlier start.
        AppExitController.getInstance(null).setHotkeys(null);
        TestSupport.serverDown();
        MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> texts(tabRow(down)).equals(TABS));
        assertTrue(AppExitController.getInstance(down).getHotkeys().isEmpty());

        TestSupport.server();
        MainActivity up = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the hotkeys rather than the tabs: the tab titles equal TABS in both the failed
        // and the answered case, so they cannot show that the answer arrived.
        await(() -> !AppExitController.getInstance(up).getHotkeys().isEmpty());
        assertEquals(TABS, texts(tabRow(up)));
        assertEquals("小星星", AppExitController.getInstance(up).getHotkeys().get(0));
    }

    @Test
    public void theRecommendTabShowsBannersAndSectionsAndATileOpensTheAlbum() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 45 is the mRid in the recommend page's arguments; tab() returns null until that page's
        // view exists, so this wait also covers view creation.
        await(() -> tab(a, RecommendFrg.class, 45) != null);
        RecommendFrg rec = tab(a, RecommendFrg.class, 45);
        // A tile title appearing shows the recommend data has been bound, so the banner and
        // section checks below do not race the load.
        await(() -> texts(rec.getView()).contains("宝宝爱唱歌"));

        ViewPager banners = rec.getView().findViewById(R.id.vp_banner);
        assertEquals(3, ((BannerAdapter) banners.getAdapter()).getBanners().size());
        List<String> sections = new ArrayList<>();
        for (RecommendItem item : rec.adapter.getItems()) {
            // Only items of view type 12 are counted as sections, so other rows in the adapter are
            // ignored and the names come out in adapter order.
            if (item.getViewType() == 12) {
                sections.add(item.getCateList().getName());
            }
        }
        assertEquals(Arrays.asList("经典儿歌", "童话故事", "睡前故事", "英文儿歌", "国学启蒙"), sections);

        // The title is a TextView, and click() climbs to the nearest ancestor with a listener,
        // which is the tile itself.
        click(rec.getView(), "宝宝爱唱歌");
        // The album opens in app_child_layout, a container of the activity outside the listen tab,
        // so it is looked up there.
        await(() -> a.getSupportFragmentManager().findFragmentById(R.id.app_child_layout) != null);
        Fragment album = a.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        assertTrue(album instanceof AudioHomeToVideoFrgN);
        await(() -> texts(album.getView()).contains("共4集"));
    }

    @Test
    public void aCategoryTabPagesInMoreItems() throws Exception {
        // With pageSize(3), every LoadableFrg asks for three items per page. The first page fills
        // 3 rows, and the next load is expected to bring the count to 3 + 3 = 6.
        MainActivity a = start(pageSize(3));
        await(() -> texts(tabRow(a)).equals(TABS));
        click(tabRow(a), "故事");
        // 41 is the stories tab's mRid; its page only gets a view after the tap above.
        await(() -> tab(a, NormalTabFrg.class, 41) != null);
        NormalTabFrg stories = tab(a, NormalTabFrg.class, 41);
        await(() -> stories.adapter.getItems().size() == 3);

        // A 50 px scroll is what makes the tab fetch its second page in this test, and the wait
        // then expects exactly six items in server order.
        stories.recyclerView.smoothScrollBy(0, 50);
        await(() -> stories.adapter.getItems().size() == 6);
        assertEquals(Arrays.asList("三只小猪", "小红帽", "丑小鸭", "晚安小熊", "月亮船", "小猫钓鱼"),
                names(stories.adapter.getItems()));
        // Scrolling to position 6 goes past the six items, so the row after the last item comes on
        // screen with its end-of-list text.
        stories.recyclerView.scrollToPosition(6);
        await(() -> texts(stories.getView()).contains("没有更多了"));

        // shown again, the tab rebinds every page it has loaded
        click(tabRow(a), "英语");
        click(tabRow(a), "故事");
        // Runs the work the two tab switches posted. After that, the count must still be 6: the
        // pages are not added again (12), and the list does not drop back to its first page (3).
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, stories.adapter.getItems().size());
    }

    @Test
    public void theMoreListSkipsTheIdsItIsGiven() throws Exception {
        // Started only so that a main activity exists for the fragment added below; the controller
        // is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        CommonBean cate = new CommonBean();
        cate.mRid = 202;
        cate.mName = "童话故事";
        Bundle args = cate.toBundle();
        // The more list for category 202 is told to leave out ids 1004 and 1006, and the assertion
        // expects only 小红帽 to remain.
        args.putIntegerArrayList(AudioMoreFrg.PARAM_SHOWED_IDS, new ArrayList<>(Arrays.asList(1004, 1006)));
        AudioMoreFrg more = new AudioMoreFrg();
        more.setArguments(args);
        NavigationUtils.add_frg_to_main(R.id.app_child_layout, more);

        // The adapter field is null until the fragment has built it, hence the null check before
        // reading its items.
        await(() -> more.adapter != null && more.adapter.getItems().size() > 0);
        assertEquals(Arrays.asList("小红帽"), names(more.adapter.getItems()));
    }

    /** The mine tab's sex and age choice: stored, named in the panel, and the lists reload for that age. */
    @Test
    public void choosingTheChildsSexAndAgeReloadsTheListsForIt() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> tab(a, RecommendFrg.class, 45) != null);
        RecommendFrg rec = tab(a, RecommendFrg.class, 45);
        // Both the recommend page and the stories page are waited on before the age is changed, so
        // the reload can be seen on lists that were already full.
        await(() -> texts(tabRow(a)).equals(TABS));
        click(tabRow(a), "故事");
        await(() -> tab(a, NormalTabFrg.class, 41) != null);
        NormalTabFrg stories = tab(a, NormalTabFrg.class, 41);
        await(() -> stories.adapter.getItems().size() == 6);

        a.findViewById(R.id.main_tab_mine).performClick();
        TextView grade = a.getSupportFragmentManager().findFragmentByTag("tab_mine").getView().findViewById(R.id.user_grade);
        // The prompt text is only checked once the grade config has a sex, so the label is checked
        // after its data has loaded.
        await(() -> DuoConfig.GRADE_CONFIG_BEAN.getSex() != null);
        assertEquals("点此选择宝宝的性别和年龄", grade.getText().toString());
        grade.performClick();
        // The first dialog picks the sex and the second the age; the stored values are item index
        // plus one (item 1 gives global_sex 2, item 2 gives global_grade 3).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, PrefUtils.getInt("global_sex", -1));
        assertEquals(3, PrefUtils.getInt("global_grade", -1));
        await(() -> grade.getText().toString().equals("宝宝：女孩 6岁以上"));

        // the albums the stand-in gives for six and up
        await(() -> names(stories.adapter.getItems()).equals(Arrays.asList("三只小猪", "小红帽", "丑小鸭", "小猫钓鱼")));
        // The recommend page reloads too: its 经典儿歌 section now holds only 快乐童年.
        await(() -> rec.adapter.getItems().stream().anyMatch(item -> item.getCateList() != null
                && "经典儿歌".equals(item.getCateList().getName())
                && names(item.getCateList().getList()).equals(Arrays.asList("快乐童年"))));
    }

    /** A grade change reloads the first page while it is still on its way: the older answer is not added too. */
    @Test
    public void aStalePageIsDroppedWhenTheGradeChangesDuringALoad() throws Exception {
        // Each NormalTabFrg is sent a grade change as soon as its view exists, so a second page 0
        // request starts while the first is still outstanding.
        MainActivity a = start(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof NormalTabFrg) {
                    ((NormalTabFrg) f).onMsg_GradeChanged(new SettingEvents.GradeChangedMsg());
                }
            }
        });
        // 43 is the songs tab's mRid; it is not tapped, yet the test expects its page to be made
        // and loaded at start.
        await(() -> tab(a, NormalTabFrg.class, 43) != null);
        NormalTabFrg songs = tab(a, NormalTabFrg.class, 43);
        await(() -> songs.adapter.getItems().size() > 0);
        // the other answer for page 0 comes within this time
        long end = System.currentTimeMillis() + 1000;
        // Waiting out the full second, rather than checking at once, gives the other page 0 answer
        // time to arrive. The list must then still hold one page of three items, not six.
        await(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList("宝宝爱唱歌", "动物儿歌", "快乐童年"), names(songs.adapter.getItems()));
        assertTrue(texts(songs.getView()).contains("快乐童年"));
    }

    /** MainActivity with fragment callbacks in place before its first page is made. */
    private static MainActivity start(FragmentManager.FragmentLifecycleCallbacks callbacks) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // Registered before setup() so the callbacks see fragments made during the first layout;
        // true makes them recursive, so the listen tab's child fragments are included.
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(callbacks, true);
        return c.setup().get();
    }

    /** Makes every list page ask the server for pages of this many items. */
    private static FragmentManager.FragmentLifecycleCallbacks pageSize(final int size) {
        return new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (!(f instanceof LoadableFrg)) {
                    return;
                }
                try {
                    // The field is looked up on LoadableFrg, not on f's class, because
                    // getDeclaredField does not find fields declared on a superclass.
                    Field pageSize = LoadableFrg.class.getDeclaredField("pageSize");
                    pageSize.setAccessible(true);
                    pageSize.setInt(f, size);
                } catch (ReflectiveOperationException e) {
                    // If the field is renamed or its type changes, the test fails here instead of
                    // loading at the default size.
                    throw new AssertionError(e);
                }
            }
        };
    }

    private static View tabRow(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("tab_listen").getView().findViewById(R.id.magic_indicator);
    }

    /** The listen tab's page for the tab with this id, once its view is made. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity a, Class<T> type, int tabId) {
        Fragment listen = a.getSupportFragmentManager().findFragmentByTag("tab_listen");
        for (Fragment f : listen.getChildFragmentManager().getFragments()) {
            // A page matches only when it has the right type, already has a view, and carries this
            // tab id as mRid in its arguments; otherwise the method falls through to null, which
            // the awaits poll on.
            if (type.isInstance(f) && f.getView() != null
                    && CommonBean.getBeanFmBundle(f.getArguments()).mRid == tabId) {
                return (T) f;
            }
        }
        return null;
    }

    private static List<String> names(List<AudioCateBean> items) {
        List<String> names = new ArrayList<>();
        for (AudioCateBean item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /** Taps the view showing this text (or the nearest parent that takes taps). */
    static void click(View root, String text) {
        View v = find(root, text);
        // Walks up to the first ancestor with a click listener. If the text is not found, or no
        // ancestor has a listener, this ends in an exception and fails the test.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // Subtrees that are not VISIBLE are skipped, so only shown text can match. The search is
        // depth-first, and the first match in child order wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under v, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A null view gives an empty list, which lets awaits call this on getView() before the
        // view exists. Empty texts are left out.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
