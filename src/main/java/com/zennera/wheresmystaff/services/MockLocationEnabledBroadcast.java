package com.zennera.wheresmystaff.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.ui.login.LauncherIcons;

public class MockLocationEnabledBroadcast extends BroadcastReceiver {

    /**
     * Fixed id, so each new notification replaces any earlier one instead of stacking.
     */
    private static int notificationId = 1087;

    public void showMockLocationNotification(Context context){
        // FLAG_ONE_SHOT lets a tap open the developer settings only once.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "WMS_1")
                        .setSmallIcon(LauncherIcons.getLauncherIcon())
                        .setContentTitle("Mock location enabled")
                        .setContentText("please make sure to disable mock location, any fake location will no be used and will not be sent to the server")
                        .setAutoCancel(true)
                        .setContentIntent(
                                PendingIntent.getActivity(context,0,new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS),
                                        PendingIntent.FLAG_ONE_SHOT));

// Gets an instance of the NotificationManager service
        NotificationManagerCompat mNotifyMgr =
                NotificationManagerCompat.from(context);

// Builds the notification and issues it.
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Shown only while the stored flag is false. This class sets the flag and never clears it,
        // so the notification appears once per reset of the flag. Set up first, since the tracking
        // service may run alone in a process restarted by Android.
        Preferences.init(context);
        if(!Preferences.getInstance().isMockLocation()){
            Preferences.getInstance().setMockLocation(true);
            showMockLocationNotification(context);
        }
    }
}
