// Stand-in for the FingerPush push SDK (not served by any registry): posts a FingerPush message as a
// real notification through NotificationManager, with the message's title and text.
package com.fingerpush.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

public class FingerNotification {
    private final Context context;
    private final NotificationManager manager;
    private int identifier;
    private int icon = android.R.drawable.stat_notify_chat;
    private Bitmap largeIcon;
    private String channelId = "0";

    public FingerNotification(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotificationIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void createChannel(String id, String name) {
        channelId = id;
        manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void showNotification(Bundle bundle, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(bundle.getString("data.title"))
                .setContentText(bundle.getString("data.message"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        manager.notify(identifier, builder.build());
    }
}
