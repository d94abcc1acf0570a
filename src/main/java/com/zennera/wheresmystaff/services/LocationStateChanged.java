/*
 * Responds to any broadcast it receives by checking whether device location is off while the app's
 * tracking is enabled. In that case it launches TransparentActivity.
 */
package com.zennera.wheresmystaff.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationStatus;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.TransparentActivity;

public class LocationStateChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The employee services are initialised before the tracking state is read.
        EmployeeServiceFactory.init(context);
        if(!LocationStatus.get(context).isLocationEnabled() && AppService.getInstance().getAppState().isTrackingEnabled()){
            Intent turnOnLocation = new Intent(context,TransparentActivity.class);
            // Starting an activity from a receiver's non-activity context requires
            // FLAG_ACTIVITY_NEW_TASK.
            turnOnLocation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(turnOnLocation);
        }

    }
}
