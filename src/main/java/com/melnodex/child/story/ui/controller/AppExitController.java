/*
 * Holds a single instance for the app, which keeps the server's search hot keys, and exits the app
 * through a static method. exitApp goes in order: it disconnects MainPlayCtrl from the play
 * service, broadcasts PlayService.ACTION_EXIT, finishes the main activity if one exists and then,
 * on Lolliop and later, finishes and removes every task of the app. The instance and exitApp share
 * no state.
 */
package com.melnodex.child.story.ui.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.melnodex.child.story.App;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves the app: playback ends and the app's screens close.
 */
public class AppExitController {

    /**
     * Created on the first getInstance call and then kept for the process.
     */
    private static AppExitController instance;

    /** The server's search hot keys (the main tab answer's "hotkey"), for the home's search entry. */
    private List<String> hotkeys = new ArrayList<>();

    /**
     * One controller for the app; the activity asking for it is not kept.
     */
    public static AppExitController getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new AppExitController();
        }
        return instance;
    }

    /**
     * null leaves the list empty.
     */
    public void setHotkeys(List<String> hotkeys) {
        // Keeps the caller's list itself, so later changes the caller makes to it show through
        // getHotkeys.
        this.hotkeys = hotkeys != null ? hotkeys : new ArrayList<String>();
    }

    public List<String> getHotkeys() {
        // Returns the held list itself, not a copy, and never null.
        return hotkeys;
    }

    /**
     * Unbinds from the play service and sends the exit action, which stops it, then closes the
     * main screen and finishes the app's tasks (Android 5 and later).
     */
    public static void exitApp() {
        Context context = App.getContext();
        // The disconnect comes before the exit broadcast, so the client has let go of the service
        // by the time it stops.
        MainPlayCtrl.getInstance().disconnect(false);
        context.sendBroadcast(new Intent(PlayService.ACTION_EXIT));
        // MainActivity.Instance may be null when the main screen is not running, so it is checked
        // first.
        if (MainActivity.Instance != null) {
            MainActivity.Instance.finish();
        }
        // ActivityManager.getAppTasks and AppTask.finishAndRemoveTask exist only from API 21, so
        // older versions end after finishing the main screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
    }
}
