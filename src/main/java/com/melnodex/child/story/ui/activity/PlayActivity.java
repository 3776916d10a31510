/*
 * Logs the opening of the player under the caller's from value, then shows AudioPlayFrg in the
 * shared container layout, where HostActivity offers it key events.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;

/**
 * The player screen, showing AudioPlayFrg.
 */
public class PlayActivity extends HostActivity {

    /**
     * Opens the player. from names the page it is opened from, for the analytics log; audio is
     * true at every caller, and the audio player is the only one.
     */
    public static void start(Activity activity, boolean audio, String from) {
        // Logged before the activity starts, so every start request is counted.
        ShareHelper.logEventWithParam("open_play_page", from);
        activity.startActivity(new Intent(activity, PlayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // After recreation the restored player is kept; adding it again would put a second player
        // on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.app_child_layout, new AudioPlayFrg()).commit();
        }
    }
}
