/*
 * Right-side menu that shows app settings as toggle rows and action rows. A tap on a toggle row is
 * forwarded to its ToggleButton, and the resulting change runs checkedChangeListener, which writes
 * the value through NetworkStateUtil, PrefUtils or MainActivity.Instance. Action rows hand a
 * Callback to MainActivity.Instance through postToMainActivity, so the navigation runs when
 * MainActivity calls it, not inside the click. The download path subtitle is refreshed from
 * AppDirs on a DloadPathChangedMsg, which arrives only between onStart and onStop.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.base.utils.AppRater;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.AppExitController;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.util.NetworkStateUtil;

import common.base.core.func.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainRightMenuFrg extends Fragment implements View.OnClickListener {

    /**
     * The toggle and subtitle views are found in setupViews and stay null if the layout lacks
     * them; each later use checks for null first.
     */
    private ToggleButton wifiOnlyToggle;
    private ToggleButton nightModeToggle;
    private ToggleButton welcomeSoundToggle;
    private TextView cachePathSubtitle;

    /**
     * One listener is shared by all three toggles; it dispatches on the view id and then stores or
     * applies the new state. It also fires when a row tap calls toggle(), so row taps and direct
     * switch taps take the same path.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.wifi_only_tbtn:
                    NetworkStateUtil.setWifiOnly(isChecked);
                    break;
                case R.id.welcome_sound_tbtn:
                    // This is the key that setupViews and showStoredSettings read with a default
                    // of true.
                    PrefUtils.putBoolean("key_welcome_sound", isChecked);
                    break;
                case R.id.night_mode_tbtn:
                    // Night mode is applied through the activity singleton and is not read back in
                    // this class, so the toggle starts unchecked each time the view is created.
                    MainActivity.Instance.applyNightMode(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置界面里所有点击事件监听器
     */
    private void setupViews(View view) {
        // Rows missing from the layout are skipped, so a layout can leave out any row without a
        // crash.
        View v = view.findViewById(R.id.btn_wifi_only);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_go_setting);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_app_exit);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_feed_back);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_praise);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_welcome_sound);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_cache_path);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = view.findViewById(R.id.btn_night_mode);
        if (v != null) {
            v.setOnClickListener(this);
        }


        // Shows the current download directory; onMsg_DloadPathChanged updates it later.
        cachePathSubtitle = view.findViewById(R.id.tv_cache_path_subtitle);
        if (cachePathSubtitle != null) {
            cachePathSubtitle.setText(AppDirs.getDownloadDir());
        }

        wifiOnlyToggle = view.findViewById(R.id.wifi_only_tbtn);
        if (wifiOnlyToggle != null) {
            // setChecked runs before the listener is attached, so showing the stored value does
            // not call setWifiOnly.
            wifiOnlyToggle.setChecked(NetworkStateUtil.isWifiOnly());
            wifiOnlyToggle.setOnCheckedChangeListener(checkedChangeListener);
        }

        nightModeToggle = view.findViewById(R.id.night_mode_tbtn);
        if (nightModeToggle != null) {
            // Always starts unchecked; no stored night-mode value is read here.
            nightModeToggle.setChecked(false);
            nightModeToggle.setOnCheckedChangeListener(checkedChangeListener);
        }

        welcomeSoundToggle = view.findViewById(R.id.welcome_sound_tbtn);
        if (welcomeSoundToggle != null) {
            // An absent key reads as true, so the welcome sound shows as on until the user turns
            // it off.
            welcomeSoundToggle.setChecked(PrefUtils.getBoolean("key_welcome_sound", true));
            welcomeSoundToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A row tap flips the switch, and toggle() fires checkedChangeListener, which stores
            // the new value.
            case R.id.btn_wifi_only:
                if (wifiOnlyToggle != null) {
                    wifiOnlyToggle.toggle();
                }
                break;
            case R.id.btn_welcome_sound:
                if (welcomeSoundToggle != null) {
                    welcomeSoundToggle.toggle();
                }
                break;
            case R.id.btn_go_setting:
                // The navigation is wrapped in a Callback and handed to MainActivity, which
                // decides when to run it; the menu does not open the page itself.
                postToMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object, Object args) {
                        NavigationUtils.showFragment(R.id.app_child_layout, new MenuFragment());
                        return null;
                    }
                });
                break;
            case R.id.btn_app_exit:
            	AppExitController.exitApp();
                break;
            case R.id.btn_feed_back:
                postToMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object, Object args) {
                        // The fragment is created by class name with the application context and
                        // shown under the tag FeedbackFrg.
                        Fragment fragment = Fragment.instantiate(App.getInstance(), FeedbackFrg.class.getName());
                        NavigationUtils.showFragmentWithTag(fragment, "FeedbackFrg");
                        return null;
                    }
                });
                break;
            case R.id.btn_praise:
                postToMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object, Object args) {
                        // getActivity() is read when the callback runs, not when the row is
                        // clicked.
                        AppRater.rate(getActivity());
                        return null;
                    }
                });
                break;
            case R.id.btn_cache_path:
                postToMainActivity(new Callback<Object>() {
                    @Override
                    public Object call(Object object, Object args) {
                        NavigationUtils.showFragment(R.id.app_child_layout, new SetDlPathFrg());
                        return null;
                    }
                });
                break;
            case R.id.btn_night_mode:
                if (nightModeToggle != null) {
                    nightModeToggle.toggle();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored settings again when the menu opens; the sets page may have changed them.
     */
    public void showStoredSettings() {
        // The listeners are already attached here, so setChecked calls them when the state
        // differs, and they write back the value that was just read. Night mode is not refreshed
        // here.
        if (wifiOnlyToggle != null) {
            wifiOnlyToggle.setChecked(NetworkStateUtil.isWifiOnly());
        }
        if (welcomeSoundToggle != null) {
            welcomeSoundToggle.setChecked(PrefUtils.getBoolean("key_welcome_sound", true));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_main_right_menu, container, false);
        setupViews(view);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_DloadPathChanged(SettingEvents.DloadPathChangedMsg msg) {
        if (cachePathSubtitle != null) {
            cachePathSubtitle.setText(AppDirs.getDownloadDir());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so path-change events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only passes the callback to MainActivity.Instance.setDataListener, so MainActivity.Instance
     * must be set.
     */
    private void postToMainActivity(Callback<Object> listener) {
        MainActivity.Instance.setDataListener(listener);
    }
}
