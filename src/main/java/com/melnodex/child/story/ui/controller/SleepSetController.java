/*
 * Binds the sleep page's two radio groups. The constructor checks the buttons for the current song
 * count from MainSleepController and the current timed exit from AppInfo.SLEEP_MODE, then attaches
 * one listener to both groups. A new count goes to MainPlayCtrl.setSleepTimer along with the play
 * mode to restore later. A new time is written to AppInfo.SLEEP_MODE and either restarts
 * MainSleepController's exit countdown or cancels it.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.util.AppInfo;

/**
 * Logic of the sleep settings page: the song-count timer (off, 2, 5 or 10 songs) and the timed
 * exit (off, 15, 30 or 60 minutes, kept in AppInfo.SLEEP_MODE).
 */
public class SleepSetController {

    /** The play mode before the song count forced mode 0; restored when the count is turned off. */
    private static int originPlayMode = MediaPlayerHelper.MODE_CIRCLE;

    /**
     * Both groups are cleared in release, so the controller holds no views once its page is gone.
     */
    private RadioGroup countGroup;
    private RadioGroup timeGroup;

    /**
     * The button ids of the two groups are all distinct, so one switch over checkedId handles both
     * groups.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_sleep_off:
                    setSleepCount(0);
                    break;
                case R.id.rb_sleep_2:
                    setSleepCount(2);
                    break;
                case R.id.rb_sleep_5:
                    setSleepCount(5);
                    break;
                case R.id.rb_sleep_10:
                    setSleepCount(10);
                    break;
                case R.id.rb_time_off:
                    // -1 is the "off" value stored in AppInfo.SLEEP_MODE; getTimeId maps it, and
                    // any value other than 15, 30 or 60, to rb_time_off.
                    setSleepTime(-1);
                    break;
                case R.id.rb_time_15:
                    setSleepTime(15);
                    break;
                case R.id.rb_time_30:
                    setSleepTime(30);
                    break;
                case R.id.rb_time_60:
                    setSleepTime(60);
                    break;
                default:
                    break;
            }
        }
    };

    public SleepSetController(View root, FragmentActivity activity) {
        countGroup = root.findViewById(R.id.rg_sleep_count);
        timeGroup = root.findViewById(R.id.rg_sleep_time);
        // The current state is checked before the listener is attached, so setup changes nothing.
        countGroup.check(getCountId(MainSleepController.getInstance().getCount()));
        timeGroup.check(getTimeId(AppInfo.SLEEP_MODE));
        countGroup.setOnCheckedChangeListener(checkedChangeListener);
        timeGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Detaches the shared listener first, so no setting changes while the page's views are torn
     * down.
     */
    public void release() {
        countGroup.setOnCheckedChangeListener(null);
        timeGroup.setOnCheckedChangeListener(null);
        countGroup = null;
        timeGroup = null;
    }

    /**
     * A count above zero starts the countdown; 0 turns it off and restores the earlier play mode.
     */
    private void setSleepCount(int count) {
        // The mode is saved only when the count goes from off to on. Example: with mode
        // MODE_CIRCLE and count 0, choosing 2 saves MODE_CIRCLE; then choosing 5 sees count 2 and
        // keeps the saved mode, not the one the countdown forced.
        if (count > 0 && MainSleepController.getInstance().getCount() == 0) {
            originPlayMode = MediaPlayerHelper.mPlayMode;
        }
        // The saved mode is sent on every call, including count 0, when it is the mode to go back
        // to.
        MainPlayCtrl.getInstance().setSleepTimer(count, originPlayMode);
    }

    /**
     * Minutes until the app exits, or -1 to cancel the pending exit.
     */
    private void setSleepTime(int minutes) {
        // The value is written before the countdown changes, so the page shows it on its next
        // setup.
        AppInfo.SLEEP_MODE = minutes;
        if (minutes > 0) {
            // Restarting replaces any pending exit, so going from 30 to 15 minutes counts 15 from
            // now.
            MainSleepController.getInstance().restartExit(minutes);
        } else {
            MainSleepController.getInstance().cancelMessages();
        }
    }

    /**
     * Counts other than 2, 5 and 10, including 0, map to rb_sleep_off.
     */
    private static int getCountId(int count) {
        switch (count) {
            case 2:
                return R.id.rb_sleep_2;
            case 5:
                return R.id.rb_sleep_5;
            case 10:
                return R.id.rb_sleep_10;
            default:
                return R.id.rb_sleep_off;
        }
    }

    private static int getTimeId(int minutes) {
        switch (minutes) {
            case 15:
                return R.id.rb_time_15;
            case 30:
                return R.id.rb_time_30;
            case 60:
                return R.id.rb_time_60;
            default:
                return R.id.rb_time_off;
        }
    }
}
