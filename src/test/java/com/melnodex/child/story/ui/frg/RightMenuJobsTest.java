/*
 * Exercises the main screen's right-hand menu and the pages it opens: settings toggles, sleep
 * count and timed exit, the download-folder picker and folder browser, feedback, exit, the user
 * agreement and the mine tab's share-for-VIP page. start() builds MainActivity and finds the menu
 * panel, and tap() clicks a view, drains the looper and returns the view of whichever fragment is
 * now on top of app_child_layout, so calls nest to walk from page to page. Settings are checked
 * through PrefUtils and NetworkStateUtil, sleep and playback through the MainSleepController,
 * MainPlayCtrl and MediaPlayerHelper singletons, and sent requests through the actions.log file in
 * the app's files directory. play() starts a three-track queue for the tests that need playback.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import android.content.Context;
import android.content.DialogInterface;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ScreenConfig;
import com.melnodex.child.story.TestSupport;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.controller.MainSleepController;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RightMenuJobsTest {

    private Application app;
    private MainActivity activity;
    /**
     * The right menu panel view, looked up again by every start() since each call builds a new
     * activity.
     */
    private View menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Not run in setUp, because some tests store preferences that the menu must read when it is
     * first built.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        menu = activity.findViewById(R.id.main_right_menu_panel);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    private View tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
        // Returns null when no fragment is on top, so a test can tell a page closed; otherwise the
        // returned view is the root for the next tap.
        return top() == null ? null : top().getView();
    }

    /**
     * The file that sent requests are checked against; the feedback tests read it for the sent
     * message.
     */
    private File actionsLog() {
        return new File(app.getFilesDir(), "actions.log");
    }

    /** Three tracks playing, the play service bound as the app binds it. */
    private PlayService play() {
        DuoList<CommonBean> list = new DuoList<>();
        for (int i = 1; i <= 3; i++) {
            CommonBean track = new CommonBean(1, 100 + i, "track " + i, "");
            // Each track's URL ends in its rid, 101 to 103, and each is registered as 20 s long so
            // the shadow player can prepare it.
            track.setPlayUrl("http://cdn.example/audio/" + track.mRid + ".wav");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPlayUrl()),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
            list.add(track);
        }
        PlayService service = TestSupport.bindPlayService();
        // Plays the list from index 0 under album 7 and drains the looper, so MediaPlayerHelper
        // reports playing before the service is returned.
        Player.getInstance().play(list, new CommonBean(1, 7, "album", ""), 0);
        idle();
        assertTrue(MediaPlayerHelper.mPlaying);
        return service;
    }

    @Test
    public void eachToggleStoresItsSetting() {
        start();
        // The row and the toggle inside it both flip the same wifi-only setting: the row turns it
        // on and the toggle turns it off.
        tap(menu, R.id.btn_wifi_only);
        assertTrue(NetworkStateUtil.isWifiOnly());
        tap(menu, R.id.wifi_only_tbtn);
        assertFalse(NetworkStateUtil.isWifiOnly());
        tap(menu, R.id.btn_welcome_sound);
        // The fallback is true, so the check passes only if false was actually stored.
        assertFalse(PrefUtils.getBoolean("key_welcome_sound", true));
        tap(menu, R.id.btn_night_mode);
        // Night mode dims the window to 0.1, and a second tap sets it back to
        // BRIGHTNESS_OVERRIDE_NONE so the system brightness applies again.
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(menu, R.id.btn_night_mode);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // the sets page, from the settings page
        View page = tap(tap(menu, R.id.btn_go_setting), R.id.btn_sets_set);
        assertTrue(top() instanceof MenuSetsSetFragment);
        tap(page, R.id.wifi_only_tbtn);
        assertTrue(NetworkStateUtil.isWifiOnly());
        tap(page, R.id.welcome_sound_tbtn);
        // The fallback is false here, so only a stored true passes, meaning the sets page flipped
        // the value the menu had turned off.
        assertTrue(PrefUtils.getBoolean("key_welcome_sound", false));
    }

    @Test
    public void theMenuShowsTheStoredSettingsAndClosesForThePathPage() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        View page = tap(tap(menu, R.id.btn_go_setting), R.id.btn_sets_set);
        tap(page, R.id.welcome_sound_tbtn);
        assertFalse(PrefUtils.getBoolean("key_welcome_sound", true));
        drawer.openDrawer(menu, false);
        // Opening the drawer again shows the value stored by the sets page, so the menu reads its
        // toggles from preferences rather than keeping its own copy.
        assertFalse(((ToggleButton) menu.findViewById(R.id.welcome_sound_tbtn)).isChecked());

        tap(menu, R.id.btn_cache_path);
        assertFalse("the page waits for the menu to close", top() instanceof SetDlPathFrg);
        // Closing without animation ends the slide at once; the drained looper then lets the path
        // page open.
        drawer.closeDrawer(menu, false); // the closing slide ends
        idle();
        assertTrue(top() instanceof SetDlPathFrg);
    }

    @Test
    public void theSleepCountEndsPlaybackAndTheApp() {
        start();
        play();
        View page = tap(tap(menu, R.id.btn_go_setting), R.id.btn_sleep_set);
        assertTrue(top() instanceof MenuSleepSetFragment);
        tap(page, R.id.rb_sleep_2);
        // Choosing two songs sets the controller's count to 2.
        assertEquals(2, MainSleepController.getInstance().getCount());

        MainPlayCtrl.getInstance().playNext();
        idle();
        // One change uses part of the count and leaves playback on.
        assertTrue(MediaPlayerHelper.mPlaying);
        assertFalse(activity.isFinishing());
        MainPlayCtrl.getInstance().playNext();
        // After the second change, 3.5 s of clock lets the stop and the finish happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(MediaPlayerHelper.mPlaying);
        assertTrue(activity.isFinishing());
        // spent: it is off, so the app opened again plays on
        assertEquals(0, MainSleepController.getInstance().getCount());
    }

    @Test
    public void theTimedExitEndsTheAppOnceAndIsOffAfterwards() {
        start();
        tap(tap(tap(menu, R.id.btn_go_setting), R.id.btn_sleep_set), R.id.rb_time_15);
        // Fifteen minutes are split into 14 and 1, so the app is shown to finish only once the
        // full time has passed, not earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());

        // A new activity reads the sleep settings again; the off button being checked shows the
        // timer cleared itself after it fired.
        start();
        View page = tap(tap(menu, R.id.btn_go_setting), R.id.btn_sleep_set);
        assertTrue(((RadioButton) page.findViewById(R.id.rb_time_off)).isChecked());
    }

    @Test
    public void choosingAFolderStoresItAndTheSubtitleFollows() {
        File earlier = new File(app.getFilesDir(), "earlier");
        earlier.mkdirs();
        PrefUtils.putString("key_custom_download_path", earlier.getAbsolutePath());
        start();
        TextView subtitle = menu.findViewById(R.id.tv_cache_path_subtitle);
        // The subtitle shows a path stored before the activity was built.
        assertEquals(earlier.getAbsolutePath(), subtitle.getText().toString());

        ListView rows = tap(menu, R.id.btn_cache_path).findViewById(R.id.content_lv);
        assertTrue(top() instanceof SetDlPathFrg);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0); // internal storage
        idle();
        // Row 0 is internal storage, which resolves to download under the app's files directory;
        // choosing it updates both the preference and the menu subtitle.
        String internal = new File(app.getFilesDir(), "download").getAbsolutePath();
        assertEquals(internal, PrefUtils.getString("key_custom_download_path"));
        assertEquals(internal, subtitle.getText().toString());
    }

    /** The right menu's download-path row, its last row ("choose another folder"): the browser. */
    private View openBrowser() {
        ListView rows = tap(menu, R.id.btn_cache_path).findViewById(R.id.content_lv);
        shadowOf(rows).populateItems();
        // The last row opens the folder browser; the test assumes it is the final adapter
        // position.
        shadowOf(rows).performItemClick(rows.getAdapter().getCount() - 1);
        idle();
        assertTrue(top() instanceof DlPathFragment);
        return top().getView();
    }

    private AlertDialog newFolder(View browser, String name) {
        browser.findViewById(R.id.menu_dir_new_folder).performClick();
        // The new-folder button shows an AlertDialog whose custom view is the EditText for the
        // name, and the positive button submits that name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private void clickFolder(View browser, String name) {
        ListView dirs = browser.findViewById(R.id.menu_dir_lv);
        shadowOf(dirs).populateItems();
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            // Rows are matched by their displayed text by building each row view from the adapter,
            // and the first match is clicked.
            if (name.equals(((TextView) dirs.getAdapter().getView(i, null, dirs)).getText().toString())) {
                shadowOf(dirs).performItemClick(i);
                return;
            }
        }
        // Fails the test when no row has that name, instead of clicking nothing.
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void aNewFolderIsCreatedAndChosenInTheBrowser() {
        start();
        View browser = openBrowser();
        // A valid name dismisses the dialog, and the folder is made under
        // AppDirs.getDownloadDir().
        assertFalse(newFolder(browser, "mydir").isShowing());
        File created = new File(AppDirs.getDownloadDir(), "mydir");
        assertTrue(created.isDirectory());
        clickFolder(browser, "mydir");
        // Confirming stores the chosen folder, updates the menu subtitle and goes back to the path
        // list.
        tap(browser, R.id.menu_dir_sure_btn);
        assertEquals(created.getAbsolutePath(), PrefUtils.getString("key_custom_download_path"));
        assertEquals(created.getAbsolutePath(),
                ((TextView) menu.findViewById(R.id.tv_cache_path_subtitle)).getText().toString());
        assertTrue(top() instanceof SetDlPathFrg);
        ListView rows = top().getView().findViewById(R.id.content_lv);
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        // The list's last row shows the chosen folder after the current-directory label, so it
        // reflects the new choice.
        assertEquals("当前目录：" + created.getAbsolutePath(), ((TextView) last.findViewById(R.id.sub_title_tv)).getText().toString());
    }

    @Test
    public void aNameWithASpaceAndAnUnwritableFolderAreRefused() {
        File gone = new File(new File(app.getFilesDir(), "download"), "gone");
        // Made before start() so the browser lists it.
        gone.mkdirs();
        start();
        View browser = openBrowser();
        // A name containing a space is refused with a toast, the dialog stays open and no folder
        // is created.
        AlertDialog dialog = newFolder(browser, "my dir");
        assertEquals("请选择存放的文件夹", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(new File(gone.getParentFile(), "my dir").exists());

        // a folder that is gone by the time it is chosen (its card was removed): nothing can be
        // written there, whoever the user is
        clickFolder(browser, "gone");
        // The folder is deleted after it was chosen and before confirming, so the write check at
        // confirm time fails.
        gone.delete();
        tap(browser, R.id.menu_dir_sure_btn);
        assertEquals("无法保存至此文件夹，请重设！", ShadowToast.getTextOfLatestToast());
        // Nothing is stored and the browser stays on top.
        assertNull(PrefUtils.getString("key_custom_download_path"));
        assertTrue(top() instanceof DlPathFragment);
    }

    @Test
    public void feedbackWithTextIsSentAndThePageCloses() throws Exception {
        start();
        View page = tap(menu, R.id.btn_feed_back);
        assertTrue(top() instanceof FeedbackFrg);
        ((EditText) page.findViewById(R.id.et_fb_content)).setText("好听\"的\"");
        tap(page, R.id.tv_btn_submit);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // A successful send closes the page, so no fragment is left on top.
        assertNull(top());
        String log = new String(java.nio.file.Files.readAllBytes(actionsLog().toPath()), "UTF-8");
        // The log must hold the report and the message as a JSON string whose quotes are escaped
        // with backslashes.
        assertTrue(log, log.contains("report") && log.contains("\"Msg\":\"好听\\\"的\\\"\""));
    }

    @Test
    public void feedbackWithoutTextOrNetworkIsNotSent() {
        start();
        View page = tap(menu, R.id.btn_feed_back);
        // Empty text is refused before any network check.
        tap(page, R.id.tv_btn_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.et_fb_content)).setText("好听");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(page, R.id.tv_btn_submit);
        assertEquals("当前网络不可用，请稍后重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof FeedbackFrg);
        // On both refusals the page stays open and nothing is written to the log, or the log is
        // empty.
        assertFalse(actionsLog().exists() && actionsLog().length() > 0);
    }

    @Test
    public void exitStopsPlaybackAndFinishesTheApp() {
        start();
        PlayService service = play();
        // Exit stops playback, makes the service stop itself and finishes the activity in a single
        // tap.
        tap(menu, R.id.btn_app_exit);
        assertFalse(MediaPlayerHelper.mPlaying);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsPageOpensTheUserAgreementWithTheDid() throws Exception {
        start();
        View page = tap(tap(menu, R.id.btn_go_setting), R.id.btn_user_agree);
        assertTrue(top() instanceof DuoWebViewFrg);
        String url = shadowOf((WebView) page.findViewById(R.id.webview_window)).getLastLoadedUrl();
        // The agreement URL carries the device id as the did query parameter.
        assertEquals(NetworkUrls.USER_AGREE + "?did=" + ScreenConfig.ANDROID_ID, url);
        // Fetching that same URL returns a page whose title is the agreement's.
        assertTrue(HttpSession.getString(url).contains("<title>用户协议</title>"));
    }

    /** The mine tab's share-for-VIP page; its links, as the stand-in serves them, handed to the page as the WebView would. */
    @Test
    public void theSharePageSharesOpensAPageAndReceivesVipUpToTheLimit() throws Exception {
        // a device id of its own, so earlier exchanges do not count
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "share-vip-" + System.nanoTime());
        // ScreenConfig.init runs after the new id is stored, and the VIP flag is reset to 0, so
        // the page starts with a device that is not VIP and has no exchanges counted.
        ScreenConfig.init(app);
        UserManager.getInstance().setDeviceVip(0);
        start();
        activity.findViewById(R.id.main_tab_mine).performClick();
        // The mine tab fragment is found by its tag tab_mine once the tab has been clicked.
        View mine = activity.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
        final WebView web = tap(mine, R.id.user_share_vip).findViewById(R.id.webview_window);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(NetworkUrls.getPresentVipUrl(ScreenConfig.INSTALL_SOURCE)));
        List<String> links = new ArrayList<>();
        // Collects the melnodex: scheme links from the served page in order: share, exchange and
        // open page.
        Matcher m = Pattern.compile("href=\"(melnodex://[^\"]+)\"").matcher(HttpSession.getString(url));
        while (m.find()) {
            links.add(m.group(1));
        }
        assertEquals(3, links.size());
        WebViewClient page = shadowOf(web).getWebViewClient();

        // Cleared first, so the await sees only the share this link starts.
        ShareAction.last = null;
        // Returning true means the page handles the link itself and the WebView does not load it.
        assertTrue(page.shouldOverrideUrlLoading(web, links.get(0)));
        TestSupport.await(() -> ShareAction.last != null);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
        assertEquals("宝宝听故事", ShareAction.last.getWeb().getTitle());

        // Three exchanges are made; each answer's first value drops by 100 (200, 100, 0), which
        // the test expects the page to be sent through onReceive.
        for (int score = 200; score >= 0; score -= 100) {
            page.shouldOverrideUrlLoading(web, links.get(1));
            String answer = "javascript:onReceive(" + score + ", 1)";
            TestSupport.await(() -> answer.equals(shadowOf(web).getLastLoadedUrl()));
            web.loadUrl(url); // a device's page keeps its URL after a javascript: call, the host's fake does not
        }
        // Three exchanges of 30 days each give today plus 90 days.
        assertEquals("30 days each", LocalDate.now().plusDays(90).toString(), UserManager.getInstance().getVipTime());
        assertTrue(UserManager.getInstance().isDeviceVip());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        page.shouldOverrideUrlLoading(web, links.get(1));
        // A fourth exchange after the limit is refused with a toast.
        TestSupport.await(() -> "已经到达兑换最大次数，不能再兑换了～～".equals(ShadowToast.getTextOfLatestToast()));

        page.shouldOverrideUrlLoading(web, links.get(2));
        idle();
        // The third link opens a new page on top that loads the user agreement with the did.
        WebView second = top().getView().findViewById(R.id.webview_window);
        assertEquals(NetworkUrls.USER_AGREE + "?did=" + ScreenConfig.ANDROID_ID, shadowOf(second).getLastLoadedUrl());
        // The device VIP state lives in a singleton, so it is reset to DEVICE_VIP_UNKNWON before
        // the next test.
        UserManager.getInstance().setDeviceVip(UserManager.DEVICE_VIP_UNKNWON);
    }
}
