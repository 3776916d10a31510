/*
 * Checks the mine tab of MainActivity across simulated restarts: login and logout, the
 * collected-albums list, the share buttons, refused logins, offline starts and the device VIP
 * fetch. start() tears down any running MainActivity, swaps in a fresh UserManager and resets its
 * static fields through reflection, reruns App.onCreate and opens the mine tab, so only what was
 * saved in preferences carries over. mine then holds that tab's view, and every helper reads from
 * it. saveUser writes a user under the preference key that restore reads, and offline() clears the
 * active network through the ConnectivityManager shadow.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Gender;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.core.data.DuoDate;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MineTabJobsTest {

    private App app;
    private ActivityController<MainActivity> controller;
    /**
     * The tab_mine fragment's view, replaced on every start().
     */
    private View mine;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.server();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Drives the previous activity through pause, stop and destroy before the next start
            // builds another.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Starts the app as a new process would, with only the saved state (UserManager's memory
     * dropped, App.onCreate run), and opens the mine tab of MainActivity.
     */
    private void start() throws Exception {
        // The previous activity is torn down first, so two MainActivity instances never live at
        // the same time.
        tearDown();
        // unregister is called on the old instance before it is replaced.
        UserManager.getInstance().unregister();
        // The constructor is reached through reflection; a fresh instance goes into INSTANCE, and
        // the static login, fetch, VIP time and temp VIP fields get their start values, so nothing
        // held in memory survives.
        Constructor<UserManager> make = UserManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        setStatic("INSTANCE", make.newInstance());
        setStatic("loggedIn", false);
        setStatic("fetched", false);
        setStatic("deviceFetched", false);
        setStatic("vipTime", "");
        setStatic("tempVip", 0);
        // App.onCreate is rerun so saved state loads as it would in a new process.
        app.onCreate();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.main_tab_mine));
        // The tab's fragment is found by its tag tab_mine, after the click has been idled.
        mine = controller.get().getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = UserManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return mine.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void saveUser(long uid, int vip, String vipTime) {
        // Open id and name are derived from uid, and vip > 0 sets the VIP flag; the user's string
        // form goes under key_cur_user, the key the restore tests check.
        DuoUser user = new DuoUser(uid, "open" + uid, "", "saved" + uid, SHARE_MEDIA.QQ, Gender.MALE, "", true, vip > 0);
        user.setVipTime(vipTime);
        PrefUtils.putString("key_cur_user", user.toString());
    }

    @Test
    public void loginRegistersShowsAndSurvivesARestart() throws Exception {
        start();
        assertTrue(shown(R.id.login_layout));
        click(mine.findViewById(R.id.login_weixin));
        TestSupport.await(() -> shown(R.id.user_layout));
        // Registration yields a uid of at least 10001, a name with the platform's prefix, and a
        // non-VIP label.
        assertTrue(UserManager.getInstance().getCurrentUser().getUid() >= 10001);
        String name = text(R.id.user_name);
        assertTrue(name.startsWith("WEIXIN_"));
        assertEquals("普通用户", text(R.id.user_vip));

        // After a restart the tab shows the same user, read back from preferences.
        start();
        assertTrue(shown(R.id.user_layout));
        assertEquals(name, text(R.id.user_name));
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        start();
        click(mine.findViewById(R.id.login_qq));
        TestSupport.await(() -> shown(R.id.user_layout));

        click(mine.findViewById(R.id.logout_layout));
        assertTrue(shown(R.id.login_layout));
        // Logout clears the user in memory, and the restart below shows that the saved user is
        // gone too.
        assertNull(UserManager.getInstance().getCurrentUser());
        start();
        assertTrue(shown(R.id.login_layout));
    }

    @Test
    public void aCollectedAlbumIsListedUntilUncollected() throws Exception {
        start();
        toggleCollected();
        ListView list = mine.findViewById(R.id.chapter_lv);
        // Counts only item rows, without headers and footers; the collect count label must read 1.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("收藏 1", text(R.id.coll_count));

        // Tapping the album's row opens AudioHomeFrg for rid 1001 in app_child_layout; goBack
        // returns to the tab before the album is uncollected.
        tapRow(list, "宝宝爱唱歌");
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        assertTrue(page instanceof AudioHomeFrg);
        assertEquals(1001, page.getArguments().getInt("rid"));
        NavigationUtils.goBack();

        toggleCollected();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("收藏 0", text(R.id.coll_count));
    }

    /** Opens the album page, taps its collect button and closes the page again. */
    private void toggleCollected() {
        // The album page is pushed straight through NavigationUtils and closed with goBack after
        // its collect button is clicked, and the looper is idled so the mine tab is current again.
        NavigationUtils.showFragment(R.id.app_child_layout,
                AudioHomeToVideoFrgN.newInstance(new CommonBean(1, 1001, "宝宝爱唱歌", "")));
        shadowOf(Looper.getMainLooper()).idle();
        click(controller.get().findViewById(R.id.tv_coll));
        NavigationUtils.goBack();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the mine list's row showing that name. */
    private static void tapRow(ListView list, String name) {
        // Only laid-out children are searched; rows without a song_name view, such as headers, are
        // skipped, and a missing name fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.song_name);
            if (title != null && name.equals(title.getText().toString())) {
                int position = list.getPositionForView(row);
                // performItemClick is given the row's adapter position and id, both taken from the
                // row view.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void theShareButtonsHandTheServersContentToTheShareStandIn() throws Exception {
        start();
        // Waits until the share config is enabled, then clears ShareAction.last so that only this
        // click's share is seen.
        TestSupport.await(() -> DuoConfig.SHARE_CONF.isEnabled());
        ShareAction.last = null;
        click(mine.findViewById(R.id.weixin_firend));
        TestSupport.await(() -> ShareAction.last != null);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        assertEquals("儿歌、故事、英语、国学，宝宝每天听一听", ShareAction.last.getText());
        assertEquals("宝宝听故事", ShareAction.last.getWeb().getTitle());
        assertEquals("http://cdn.example/pic/share.png", ShareAction.last.getWeb().getThumb().getUrl());
        // the SDK reports a failed WeChat share with an error that has no message
        ShareAction.last.getCallback().onError(SHARE_MEDIA.WEIXIN, new Throwable());

        // A second share after the failed one must still reach ShareAction, now for the circle
        // platform, with the same text.
        ShareAction.last = null;
        click(mine.findViewById(R.id.weixin_circle));
        TestSupport.await(() -> ShareAction.last != null);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.last.getPlatform());
        assertEquals("儿歌、故事、英语、国学，宝宝每天听一听", ShareAction.last.getText());
    }

    @Test
    public void aRefusedLoginDropsTheUser() throws Exception {
        // uid 1, saved as a non-VIP user, is refused at start with code 1002, and the saved user
        // is erased.
        saveUser(1, 0, "");
        start();
        TestSupport.await(() -> shown(R.id.login_layout));
        assertEquals("登录失败:1002", ShadowToast.getTextOfLatestToast());
        // The ? default tells an erased value, the empty string, from a missing key.
        assertEquals("", PrefUtils.getString("key_cur_user", "?"));

        // The account signs in on one device, then its saved copy on another: over the limit.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone");
        start();
        click(mine.findViewById(R.id.login_qq));
        TestSupport.await(() -> shown(R.id.user_layout));
        // Switching ANDROID_ID to a second value and restarting makes the saved login come from
        // another device; the refusal toast and the cleared save must follow.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet");
        start();
        TestSupport.await(() -> shown(R.id.login_layout));
        assertEquals("当前帐号状态异常，登录设备过多，请联系客服", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefUtils.getString("key_cur_user", "?"));
    }

    @Test
    public void withoutANetworkLoginOnlyToasts() throws Exception {
        start();
        // With no active network the login click only toasts; the one-second wait checks that no
        // late login reaches the layout or the preferences.
        offline();
        click(mine.findViewById(R.id.login_weixin));
        assertEquals("请检查网络状态", ShadowToast.getTextOfLatestToast());
        long end = System.currentTimeMillis() + 1000;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        assertTrue(shown(R.id.login_layout));
        assertEquals("", PrefUtils.getString("key_cur_user", ""));
    }

    @Test
    public void aLoginTheServerDoesNotAnswerIsToldAsFailed() throws Exception {
        start();
        // With the server down the login request fails, and the toast carries neterror.
        TestSupport.serverDown();
        click(mine.findViewById(R.id.login_weixin));
        TestSupport.await(() -> "登录失败:neterror".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(R.id.login_layout));
    }

    @Test
    public void offlineTheSavedConfigAppliesAtStart() throws Exception {
        // The saved config has sharevip 0, and App.onCreate must apply it while offline, turning
        // SHARE_VIP_OPEN off; the static flag is set back to true afterwards so it does not carry
        // into other tests.
        PrefUtils.putString("DUO_CONFIG_JSON", "{\"sharevip\":0}");
        DuoConfig.SHARE_VIP_OPEN = true;
        offline();
        app.onCreate();
        assertFalse(DuoConfig.SHARE_VIP_OPEN);
        DuoConfig.SHARE_VIP_OPEN = true;
    }

    @Test
    public void aReconnectAfterAnOfflineStartFetchesTheDeviceVip() throws Exception {
        // The saved config holds a device VIP of 0.
        PrefUtils.putString("DUO_CONFIG_JSON", "{\"dev\":{\"vip\":0}}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A device of its own, since the stand-in keeps each device's VIP for the whole run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "reconnecting");
        offline();
        TestSupport.serverDown();
        start();
        // The config request and its fallback hosts fail while the stand-in is unreachable.
        long end = System.currentTimeMillis() + 500;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        TestSupport.server();
        // The consume-VIP URL is requested directly once the server is back; the manager must
        // still report no device VIP until the reconnect below.
        HttpSession.getString(NetworkUrls.requestConsumeVip().toUrl());
        assertFalse(UserManager.getInstance().isDeviceVip());

        // Restoring the network and broadcasting CONNECTIVITY_ACTION is what must trigger the
        // device VIP fetch.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await(() -> UserManager.getInstance().isDeviceVip());
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void aSavedVipEndedByTodayIsClearedOnRestore() throws Exception {
        offline();
        // Runs twice, for a VIP ending today (0 days) and one that ended yesterday (-1, shifting
        // the date back by 86400 seconds); both restore offline as an ordinary user.
        for (int days = 0; days >= -1; days--) {
            saveUser(1, 1, new DuoDate().increase(86400, days).toDateString());
            start();
            assertTrue(shown(R.id.user_layout));
            assertEquals("普通用户", text(R.id.user_vip));
        }
    }
}
