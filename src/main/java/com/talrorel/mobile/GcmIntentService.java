/*
 * Turns each pushed intent into a status-bar notification and then hands the intent back to
 * GcmBroadcastReceiver. onHandleIntent runs on the IntentService worker thread, one intent at a
 * time. It reads the message extra and skips the notification when that extra is absent. Otherwise
 * it builds the notification, with a channel on Android O and later, and a tap target that
 * launches MainActivity. In every case it ends with completeWakefulIntent.
 */
package com.talrorel.mobile;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the "message" extra of a pushed GCM message as a notification that opens the app, then
 * releases the wake lock taken by GcmBroadcastReceiver.
 */
public class GcmIntentService extends IntentService {
    /**
     * createNotificationChannel with an id that already exists makes no second channel, so
     * creating it on every message is harmless.
     */
    private static final String CHANNEL_ID = "push";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra("message");
        if (message != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId(CHANNEL_ID);
            }
            // MainActivity is addressed by class name within this package, so renaming that class
            // breaks the tap target without a compile error.
            Intent open = new Intent().setComponent(new ComponentName(getPackageName(),
                    getPackageName() + ".MainActivity"));
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Fixed id 1, so each new message replaces the previous notification instead of adding
            // another.
            manager.notify(1, builder.build());
        }
        // Outside the null check, so the receiver's wake lock is released even when no message
        // extra arrived.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
