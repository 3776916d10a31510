/*
 * Builds one shared play notification the first time getNotificationManager is called and keeps it
 * in the public static noti for callers to post. Which builder is used depends on the platform
 * version, and the custom layout carries a button whose tap broadcasts PlayService.ACTION_PAUSE.
 */
package com.melnodex.child.story.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayService;

/**
 * The play notification: the title of the playing item and a play/pause button, which sends the
 * pause action. PlayService posts it when an item starts, MainPlayCtrl when the pause state changes.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "play";

    /** Made by the first getNotificationManager call. */
    public static Notification noti;

    /**
     * The notification manager; makes the play notification (and on Android 8 and later its
     * channel) the first time.
     */
    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built only while noti is null; every later call just returns the manager.
        if (noti == null) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8 and later a notification without a channel is not shown;
                // IMPORTANCE_LOW posts it without sound.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_play);
            views.setOnClickPendingIntent(R.id.paly_pause_music,
                    PendingIntent.getBroadcast(context, 0, new Intent(PlayService.ACTION_PAUSE), 0));
            noti = builder.setSmallIcon(R.drawable.player_start_selector).build();
            // The RemoteViews are set on the built Notification directly, replacing its standard
            // content view.
            noti.contentView = views;
        }
        return nm;
    }
}
