/*
 * Builds the home screen and routes the app-wide events it subscribes to. onCreate wires the tab
 * buttons, the drawer and the back-stack listener, restores or creates the two tab fragments, and
 * registers with EventBus. onDestroy undoes the registration and clears the static Instance. Pages
 * pushed onto the back stack appear in the child layer, which the back-stack listener shows and
 * hides. The right menu hands its action to setDataListener, which stores it until onDrawerClosed
 * runs it, and the config event may raise a single update dialog held in updateDialog.
 */
package com.melnodex.child.story.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;

import com.melnodex.base.utils.AppRater;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.config.UpdateConfig;
import com.melnodex.child.story.messagemgr.event.ConfigEvent;
import com.melnodex.child.story.messagemgr.event.GetConfigEvent;
import com.melnodex.child.story.messagemgr.event.NavEvents;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.messagemgr.event.SkinEvents;
import com.melnodex.child.story.ui.controller.AppExitController;
import com.melnodex.child.story.ui.frg.MainRightMenuFrg;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.ui.frg.audio.ListenFrg;
import com.melnodex.newstory.ui.frg.audio.SearchFrgN;

import java.util.List;

import common.base.core.func.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen: the listen and mine tabs with the tab bar under them, the right menu in a
 * drawer, and R.id.app_child_layout over all of it, where NavigationUtils opens pages.
 */
public class MainActivity extends HostActivity implements View.OnClickListener {

    /** The running home screen; null while there is none. */
    public static MainActivity Instance = null;

    /**
     * These tags let onCreate find the tab fragments that the fragment manager restored after
     * recreation, instead of adding second copies.
     */
    private static final String TAG_LISTEN = "tab_listen";
    private static final String TAG_MINE = "tab_mine";
    /** Window brightness in night mode, 0 to 1. */
    private static final float NIGHT_BRIGHTNESS = 0.1f;

    private DrawerLayout drawerLayout;
    private View rightMenu;
    private View childLayout;
    private View listenTab;
    private View mineTab;
    private ListenFrg listenFrg;
    private MineTabFrg mineFrg;
    private AlertDialog updateDialog;

    /**
     * The right menu's action; it runs once the menu has closed.
     */
    private Callback<Object> dataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views are built, so code that reaches the home screen through Instance
        // finds it from the start of creation. onDestroy clears it only while it still points
        // here, because a newer screen may already have replaced it.
        Instance = this;
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.main_drawer);
        rightMenu = findViewById(R.id.main_right_menu_panel);
        childLayout = findViewById(R.id.app_child_layout);
        listenTab = findViewById(R.id.main_tab_listen);
        mineTab = findViewById(R.id.main_tab_mine);
        listenTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        findViewById(R.id.main_btn_search).setOnClickListener(this);
        findViewById(R.id.main_btn_menu).setOnClickListener(this);

        // Opening the drawer refreshes the menu's controls from the stored settings every time.
        // Closing it runs any pending dataListener, which is how setDataListener defers its action
        // until the menu is gone.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                ((MainRightMenuFrg) getSupportFragmentManager().findFragmentById(R.id.main_right_menu)).showStoredSettings();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                runDataListener();
            }
        });

        // The page layer shows only while it holds a page, so the tabs under it stay usable.
        final FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                childLayout.setVisibility(manager.getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Also set once here, because the listener fires only on changes and a restored back stack
        // may already hold pages.
        childLayout.setVisibility(manager.getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);

        listenFrg = (ListenFrg) manager.findFragmentByTag(TAG_LISTEN);
        mineFrg = (MineTabFrg) manager.findFragmentByTag(TAG_MINE);
        // The listen tab's absence stands for both tabs: both are added together in one
        // transaction. When the listen tab was restored, the two lookups above reuse the restored
        // instances.
        if (listenFrg == null) {
            listenFrg = new ListenFrg();
            Bundle args = new Bundle();
            args.putInt("pagetype", DuoConfig.MAIN_TAB_TYPE);
            listenFrg.setArguments(args);
            mineFrg = new MineTabFrg();
            manager.beginTransaction()
                    .add(R.id.main_tab_content, listenFrg, TAG_LISTEN)
                    .add(R.id.main_tab_content, mineFrg, TAG_MINE)
                    .commit();
        }
        // Always starts on the listen tab, recreation included. This needs both fragment fields to
        // be set above.
        showHomeTab(0);

        // Registered last: a sticky GetConfigEvent is delivered as soon as this registers, and its
        // handler builds a dialog, so the screen must be fully set up by then.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching a screen that is going away.
        EventBus.getDefault().unregister(this);
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_listen:
                showHomeTab(0);
                break;
            case R.id.main_tab_mine:
                showHomeTab(1);
                break;
            case R.id.main_btn_search:
                // The server's first hot key is offered as the search hint.
                List<String> hotkeys = AppExitController.getInstance(this).getHotkeys();
                // With no hot keys the hint is null, so get(0) is never called on an empty list.
                String hint = hotkeys.isEmpty() ? null : hotkeys.get(0);
                NavigationUtils.showFragment(R.id.app_child_layout, SearchFrgN.newInstance(hint));
                break;
            case R.id.main_btn_menu:
                drawerLayout.openDrawer(rightMenu);
                break;
            default:
                break;
        }
    }

    /**
     * The open right menu closes first, then the top page, then the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows home tab 0 (listen) or 1 (mine) and tells the tab it is shown.
     */
    private void showHomeTab(int index) {
        boolean listen = index == 0;
        // Tabs are only hidden and shown, never replaced, so both keep their views and state while
        // the other is on screen. Any index other than 0 counts as the mine tab.
        getSupportFragmentManager().beginTransaction()
                .hide(listen ? mineFrg : listenFrg)
                .show(listen ? listenFrg : mineFrg)
                .commit();
        listenTab.setSelected(listen);
        mineTab.setSelected(!listen);
        // Posted right after commit. Commit is asynchronous, so the tab may not be visible yet
        // when subscribers receive the message.
        EventBus.getDefault().post(new NavEvents.ShowFrgMsg(listen ? ListenFrg.class : MineTabFrg.class));
    }

    /**
     * Closes the open pages, shows home tab homeTab and selects the listen tab with this name.
     */
    public void openCategory(int homeTab, String name) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every page on the stack. The back-stack
        // listener then hides the child layer.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showHomeTab(homeTab);
        // selectTab runs even when homeTab is 1, so the listen tab changes its selection while it
        // is hidden.
        listenFrg.selectTab(name);
    }

    /**
     * Dims the screen at night by lowering the window's brightness; off restores the system's.
     */
    public void applyNightMode(boolean night) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system. The change only applies
        // once the params are passed back through setAttributes.
        params.screenBrightness = night ? NIGHT_BRIGHTNESS : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    /**
     * Runs the right menu's action once the menu has closed (at once when it is not open). A
     * later action replaces one still waiting.
     */
    public void setDataListener(Callback<Object> listener) {
        // Stored before closing so that onDrawerClosed finds it. When the drawer is already closed
        // no close event will come, so the action runs right away.
        dataListener = listener;
        if (drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
        } else {
            runDataListener();
        }
    }

    private void runDataListener() {
        // The field is cleared before the call, so the action runs only once even if it calls
        // setDataListener again or a second close event arrives.
        if (dataListener != null) {
            Callback<Object> listener = dataListener;
            dataListener = null;
            listener.call(this, null);
        }
    }

    private void showSettings() {
        // Every call creates a new MenuFragment over the pages already open.
        NavigationUtils.showFragment(R.id.app_child_layout, new MenuFragment());
    }

    /**
     * The config has arrived: offers the update when there is one for this version. The ignore
     * button is there for optional updates only, and a forced one cannot be dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetConfig(GetConfigEvent event) {
        // The update state is read from DuoConfig, not from the event; the event only signals that
        // the config is ready.
        final UpdateConfig update = DuoConfig.UPDATE_CONF;
        // The config can arrive twice (cached copy, then the fresh one): one prompt is enough.
        if (!update.shouldShowUpdate() || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.main_update_title)
                .setMessage(R.string.main_update_message)
                .setCancelable(!update.isForceUpdate())
                .setPositiveButton(R.string.main_update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppRater.rate(MainActivity.this);
                    }
                });
        // Without this negative button, the forced prompt offers only the positive button.
        if (update.isOptionalUpdate()) {
            builder.setNegativeButton(R.string.main_update_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    update.ignoreCurrentVersion();
                }
            });
        }
        // Kept so that a second delivery returns early while this dialog is showing. Once it is
        // dismissed, a later config can prompt again.
        updateDialog = builder.show();
    }

    /**
     * Nothing on this screen takes the skin; the tab rows rebuild themselves
     * (BaseSwipeTabFragment).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinEvents.SkinReadyMsg msg) {
    }

    /** Opens the settings page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(NavEvents.NavFrgMsg msg) {
        showSettings();
    }

    /** The mine tab's settings row: opens the settings page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(SettingEvents.NavFrgAltMsg msg) {
        showSettings();
    }

    /** Opens the settings page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(SettingEvents.NavFrgMsg msg) {
        showSettings();
    }

    /**
     * The grade config changed: the lists filtered by grade reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(ConfigEvent event) {
        // Posted from a MAIN-mode handler on the main thread, so MAIN-mode subscribers receive
        // GradeChangedMsg before this method returns.
        EventBus.getDefault().post(new SettingEvents.GradeChangedMsg());
    }
}
