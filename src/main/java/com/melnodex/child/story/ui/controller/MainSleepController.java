/*
 * Counts down a sleep limit measured in played items, and separately runs a timed exit through a
 * Handler message. start sets the count, and checkExpired (called by MainPlayCtrl on each song
 * change) and tickOnce decrement it. When the count runs out, the state is reset and the app
 * exits. scheduleExit posts a delayed message that exits the app while AppInfo.SLEEP_MODE is not
 * -1.
 */
package com.melnodex.child.story.ui.controller;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.util.AppInfo;

public class MainSleepController {

    private static MainSleepController instance;
    /**
     * A second instance with its own independent count state.
     */
    private static MainSleepController secondInstance;
    private boolean sleepActive = false;
    private int remainingCount = -1;
    private int sleepCount = 0;
    private boolean sleepEnabled = false;
    private Handler sleepHandler = new SleepHandler();

    private MainSleepController() {
    }

    /**
     * Decrements only while active. Plain checks expire below 0 and forced ones at 0: starting
     * from 2, a plain check expires on the third call and a forced one on the second.
     */
    private boolean tickCount(boolean force) {
        if (sleepActive) {
            remainingCount--;

            if (remainingCount < 0 || (force && remainingCount <= 0)) {
                return true;
            }
        }
        return false;
    }

    public static MainSleepController getInstance() {
        if (instance == null) {
            instance = new MainSleepController();
        }
        return instance;
    }

    public static MainSleepController getSecondInstance() {
        if (secondInstance == null) {
            secondInstance = new MainSleepController();
        }
        return secondInstance;
    }

    public void reset() {
        sleepEnabled = false;
        sleepActive = false;
        remainingCount = -1;
        sleepCount = 0;
    }

    public int getCount() {
        // Reports 0 whenever the count isn't active.
        if (!sleepActive) {
            sleepCount = 0;
        }
        return sleepCount;
    }

    public boolean isEnabled() {
        return sleepEnabled;
    }

    public boolean checkExpired() {
        if (tickCount(false)) {
            reset();
            // After the long toast, the app exits 3000 later through MessageManager. The false
            // return tells the caller to drop the event.
            ToastUtils.showLong("今天就到这里了，小朋友们下次见~~");
            MessageManager.getInstance().postDelayed(3000,
                    new MessageManager.Runner() {
                        @Override
                        public void call() {
                            AppExitController.exitApp();
                        }
                    });
            return false;
        }
        return true;
    }

    public boolean tickOnce() {
        return tickCount(true);
    }

    public void start(boolean forceStart, int timerValue) {
        sleepEnabled = true;
        sleepActive = true;
        remainingCount = timerValue;

        // Without forceStart, a song already playing counts as one: start(false, 3) while playing
        // leaves 2.
        if (!forceStart && MediaPlayerHelper.mPlaying) {
            remainingCount -= 1;
        }

        sleepCount = timerValue;
    }

    public void scheduleExit(int minutes) {

        ToastUtils.show(AppInfo.TIP_CANCEL_SLEEP_BEFORE + minutes + AppInfo.TIP_CANCEL_SLEEP_END);
        Message message = sleepHandler.obtainMessage(MSG_TIMED_EXIT);
        // The delay is minutes times DateUtils.MINUTE_IN_MILLIS. Earlier messages are not removed
        // here, unlike in restartExit.
        sleepHandler.sendMessageDelayed(message, minutes * DateUtils.MINUTE_IN_MILLIS);
    }

    public void cancelMessages() {
        sleepHandler.removeMessages(MSG_TIMED_EXIT);
    }

    public void restartExit(int timerValue) {
        sleepHandler.removeMessages(MSG_TIMED_EXIT);
        scheduleExit(timerValue);
    }

    static final int MSG_TIMED_EXIT = 134217881;

    static class SleepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean shouldExit = (msg.what == MSG_TIMED_EXIT);
            if (!shouldExit) {
                return;
            }
            // Exits only while AppInfo.SLEEP_MODE is not -1, and turns the timed exit off.
            if (AppInfo.SLEEP_MODE != -1) {
                AppInfo.SLEEP_MODE = -1;
                AppExitController.exitApp();
            }
        }
    }
}
