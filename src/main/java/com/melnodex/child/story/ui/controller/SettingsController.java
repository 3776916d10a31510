/*
 * Wires the rows of the settings page. The constructor finds the sleep, sets, agreement and
 * privacy rows, hides the last two unless DuoConfig.IS_USER_PRIVATE_SHOW, and fills the about
 * texts by formatting string resources with values from DuoConfig.ABOUT_CONF. onClick shows the
 * page for the tapped row in app_child_layout through NavigationUtils. release clears the
 * listeners and drops every reference, including the activity.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.NetworkUrls;
import com.melnodex.child.story.config.AboutConfig;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.MenuSetsSetFragment;
import com.melnodex.child.story.ui.frg.MenuSleepSetFragment;
import com.melnodex.child.story.ui.util.NavigationUtils;

/**
 * Logic of the settings page: rows that open the sleep page and the sets page, the user agreement
 * and privacy policy pages while DuoConfig.IS_USER_PRIVATE_SHOW, and the about info from
 * DuoConfig.ABOUT_CONF.
 */
public class SettingsController implements View.OnClickListener {
    private FragmentActivity activity;
    private View sleepSetRow;
    private View setsSetRow;
    private View userAgreeRow;
    private View privatePolicyRow;

    public SettingsController(View root, FragmentActivity activity) {
        this.activity = activity;
        sleepSetRow = root.findViewById(R.id.btn_sleep_set);
        setsSetRow = root.findViewById(R.id.btn_sets_set);
        sleepSetRow.setOnClickListener(this);
        setsSetRow.setOnClickListener(this);
        userAgreeRow = root.findViewById(R.id.btn_user_agree);
        privatePolicyRow = root.findViewById(R.id.btn_private_policy);
        // Both policy rows share one visibility, so they are always shown or hidden together.
        int policyVisibility = DuoConfig.IS_USER_PRIVATE_SHOW ? View.VISIBLE : View.GONE;
        userAgreeRow.setVisibility(policyVisibility);
        privatePolicyRow.setVisibility(policyVisibility);
        // The listeners are attached even when the rows are hidden; a GONE row cannot be tapped,
        // so they only fire when it is shown.
        userAgreeRow.setOnClickListener(this);
        privatePolicyRow.setOnClickListener(this);

        AboutConfig about = DuoConfig.ABOUT_CONF;
        setText(root, R.id.tv_about_qq_group, R.string.about_qq_group, about.getQqGroup());
        setText(root, R.id.tv_about_qq, R.string.about_qq, about.getQq());
        setText(root, R.id.tv_about_feedback, R.string.about_feedback, about.getFeedbackEmail());
        setText(root, R.id.tv_about_copyright, R.string.about_copyright, about.getCopyright());
    }

    /**
     * formatId must be a string resource with one format argument, which value fills.
     */
    private void setText(View root, int viewId, int formatId, String value) {
        TextView textView = root.findViewById(viewId);
        textView.setText(activity.getString(formatId, value));
    }

    @Override
    public void onClick(View v) {
        // Each case opens its page in the same container, app_child_layout.
        switch (v.getId()) {
            case R.id.btn_sleep_set:
                NavigationUtils.showFragment(R.id.app_child_layout, new MenuSleepSetFragment());
                break;
            case R.id.btn_sets_set:
                NavigationUtils.showFragment(R.id.app_child_layout, new MenuSetsSetFragment());
                break;
            case R.id.btn_user_agree:
                NavigationUtils.showFragment(R.id.app_child_layout, DuoWebViewFrg.newInstance(
                        activity.getString(R.string.settings_user_agree), NetworkUrls.USER_AGREE));
                break;
            case R.id.btn_private_policy:
                NavigationUtils.showFragment(R.id.app_child_layout, DuoWebViewFrg.newInstance(
                        activity.getString(R.string.settings_private_policy), NetworkUrls.PRIVATE_POLICY));
                break;
            default:
                break;
        }
    }

    /**
     * After release the activity is null, so setText and onClick must not run on this instance
     * again.
     */
    public void release() {
        sleepSetRow.setOnClickListener(null);
        setsSetRow.setOnClickListener(null);
        userAgreeRow.setOnClickListener(null);
        privatePolicyRow.setOnClickListener(null);
        sleepSetRow = null;
        setsSetRow = null;
        userAgreeRow = null;
        privatePolicyRow = null;
        activity = null;
    }
}
