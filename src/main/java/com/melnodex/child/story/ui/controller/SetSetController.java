/*
 * Binds the two toggles on the sets page to their stored settings. The constructor shows the
 * stored values and only then attaches one shared listener, which saves each change through
 * NetworkStateUtil or PrefUtils, depending on the toggle's id. release detaches the listener and
 * drops the views.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.util.NetworkStateUtil;

/**
 * Logic of the sets page: the app's stored on/off settings, wifi-only and the welcome sound, each
 * a toggle that saves its setting when changed.
 */
public class SetSetController {
    private ToggleButton wifiOnlyToggle;
    private ToggleButton welcomeSoundToggle;

    /**
     * One listener serves both toggles and chooses what to store by the view id.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.wifi_only_tbtn:
                    NetworkStateUtil.setWifiOnly(isChecked);
                    break;
                case R.id.welcome_sound_tbtn:
                    // The key and its default of true must match those read in the constructor, or
                    // the shown state and the saved state drift apart.
                    PrefUtils.putBoolean("key_welcome_sound", isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    public SetSetController(View root, FragmentActivity activity) {
        wifiOnlyToggle = root.findViewById(R.id.wifi_only_tbtn);
        welcomeSoundToggle = root.findViewById(R.id.welcome_sound_tbtn);
        // The stored values are shown before the listener is attached, so setup writes nothing.
        wifiOnlyToggle.setChecked(NetworkStateUtil.isWifiOnly());
        welcomeSoundToggle.setChecked(PrefUtils.getBoolean("key_welcome_sound", true));
        wifiOnlyToggle.setOnCheckedChangeListener(checkedChangeListener);
        welcomeSoundToggle.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Call when the page's views are destroyed; after this the controller holds no views, and the
     * constructor is not meant to run again on it.
     */
    public void release() {
        wifiOnlyToggle.setOnCheckedChangeListener(null);
        welcomeSoundToggle.setOnCheckedChangeListener(null);
        wifiOnlyToggle = null;
        welcomeSoundToggle = null;
    }
}
