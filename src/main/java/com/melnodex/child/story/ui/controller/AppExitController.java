package com.melnodex.child.story.ui.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melnodex.child.story.App;

/**
 * Leaves the app: playback ends and the app's screens close.
 */
public class AppExitController {

    /**
     * Unbinds from the play service and sends the exit action, which stops it, then finishes the
     * app's tasks (Android 5 and later).
     */
    public static void exitApp() {
        Context context = App.getContext();
        MainPlayCtrl.getInstance().disconnect2(false);
        context.sendBroadcast(new Intent("melnodex.child.listen.exit"));
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
    }
}
