/*
 * Wraps the system notification manager to post text notifications on a single channel. On Android
 * O and later the constructor creates that channel, which notifications there need before they can
 * be posted.
 */
package com.welvetro.mindor.share;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welvetro.mindor.R;

/**
 * Posts the app's push messages (shares, update hints) as system notifications.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "push";
    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public NotificationManager getManager() {
        return manager;
    }

    /**
     * Posts through the manager passed in, which need not be the one held here; badge becomes the
     * notification's number.
     */
    public void sendNotification(NotificationManager manager, String title, String body, int badge) {
        // The id is the current time cut down to an int, so each call normally adds a new
        // notification instead of replacing the last one; auto-cancel removes it when it is
        // tapped.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_mindor_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setNumber(badge)
                .setAutoCancel(true)
                .build());
    }
}
