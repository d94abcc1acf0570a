/*
 * Builds a notification on channel "WMS_1" with the launcher icon and posts it, so that tapping it
 * opens MainActivity. The caller's id keys both the posted notification and its PendingIntent.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff.ui.login.LauncherIcons;

/**
 * Posts a notification on channel "WMS_1" (created in MainActivity) that opens MainActivity.
 * Cancel it with NotificationManagerCompat and the same id.
 */
public class NotificationHelper {

    public static void show(Context context, String title, String text, int id, boolean ongoing) {
        // Using id as the request code gives each notification its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the intent already held under that id, and ongoing as true
        // keeps the user from swiping it away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WMS_1")
                .setSmallIcon(LauncherIcons.getLauncherIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        // Posting again with an id already shown replaces that notification rather than adding a
        // second one.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
