/*
 * Sets up tracking state after the device boots, using the employee session saved before the
 * reboot. It first initialises the logger, the employee services and the notification channel. It
 * then turns location tracking on only for a checked-in, real-time employee whose last record was
 * a geo record, and re-posts the status notification for any checked-in employee.
 */
package com.zennera.wheresmystaff.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.model.StaffModel;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.NotificationHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

public class BootCompleteService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.init(context);
        Logger.getInstance().log("BootCompleteService","boot completed");
        // Other actions are logged above but otherwise ignored.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            EmployeeServiceFactory.init(context);
            // On boot this may run before MainActivity ever created the notification channel.
            MainActivity.setupNotificationChannel(context);
            //if user already logged in
            if(AppService.getInstance().getAppState().hasEmployee()){
                StaffModel.ObservableFields employeeState = AppService.getInstance().getAppState().getSession().getEmployeeState();

                // Only status value 1 counts as checked in.
                boolean isCheckedIn = employeeState.getStatus().getValue() == 1;
                boolean isRealTime = employeeState.getRealTime().getValue();
                boolean isGeo = AppService.getInstance().getAppState().isLastRecordGeo();

                // All three conditions must hold. For example, a checked-in employee with
                // real-time off gets tracking disabled but still sees the notification below.
                AppService.getInstance().getLocationToggle().setTrackingEnabled(isCheckedIn && isRealTime && isGeo);

                Logger.getInstance().log("BootCompleteService","IsCheckedIn: "+isCheckedIn);
                Logger.getInstance().log("BootCompleteService","isRealTime: "+isRealTime);
                Logger.getInstance().log("BootCompleteService","isGeo: "+isGeo);
                if(isCheckedIn){

                    // Id 9134 is the same id that the logged-out branch cancels, so each state
                    // leaves at most one of these notifications.
                    NotificationHelper.show(context,
                            context.getString(R.string.notification_title),
                            context.getString(R.string.notification_content),
                            9134,true);
                }

            }else{
                // With no employee stored, any status notification left from before the reboot is
                // removed.
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                notificationManagerCompat.cancel(9134);
            }
        }
    }


}
