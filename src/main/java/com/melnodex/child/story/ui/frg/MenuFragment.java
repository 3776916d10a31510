/*
 * Settings page titled 设置. A SettingsController built on the inflated body does the work and is
 * released when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SettingsController;

public class MenuFragment extends BaseTitleFrg {
    private SettingsController settingsController;

    @Override
    protected View createBodyView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.menu_fragment, container, false);
        settingsController = new SettingsController(root, getActivity());
        return root;
    }

    @Override
    public void onDestroy() {
        // Assumes createBodyView has run, because settingsController is assigned only there.
        settingsController.release();
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return "设置";
    }

}
