/*
 * Gives every screen two shared behaviours. Key presses are first offered to the page currently in
 * R.id.app_child_layout. Activity results are passed on to ShareHelper after the framework's own
 * handling.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.frg.BaseFragment;

/**
 * Base of the app's screens. Each shows its pages in R.id.app_child_layout; the page on top
 * there sees key events first.
 */
public class HostActivity extends FragmentActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // findFragmentById prefers the fragment added to that container most recently, so a pushed
        // page wins over the ones beneath it. With no page there, top is null and the instanceof
        // test fails, so the key goes to the default handling.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        if (top instanceof BaseFragment && ((BaseFragment) top).handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Results coming back from a share client go on to the share SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets the fragments get their results before the share SDK sees them.
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.forwardActivityResult(this, requestCode, resultCode, data);
    }
}
