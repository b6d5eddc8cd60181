package com.lorlabex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.util.Map;

/**
 * Shows a received push message as a notification; tapping it opens the game with the message's
 * data as the intent's extras.
 */
public final class KGPushUtil {

    private static final String CHANNEL_ID = "kg_push";

    /**
     * The data's "title" and "body" make the notification; a message with neither shows none.
     */
    public static void handleRemotePush(Context context, Map<String, String> data) {
        final String title = data.get("title");
        final String body = data.get("body");
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            KGLog.i("[sdk-log-push]", "[KGPushUtil|handleRemotePush]==> no title or body: ", data);
            return;
        }

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                launch.putExtra(entry.getKey(), entry.getValue());
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        final int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        // Each message gets its own id, so a new one does not replace the last.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
