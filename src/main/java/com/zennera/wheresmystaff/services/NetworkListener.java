/*
 * On any broadcast it receives, asks AppService to flush stored records and logs once the callback
 * reports that all records were sent.
 */
package com.zennera.wheresmystaff.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

public class NetworkListener extends BroadcastReceiver {

    /**
     * The intent is not examined, so every delivery starts a flush whatever its content.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The employee services and the logger are set up first, because AppService and the
        // callback log use them.
        EmployeeServiceFactory.init(context);
        Logger.init(context);

        Logger.getInstance().log("NetworkListener","Sending from NetworkListener");

        AppService.getInstance().flushRecords(new Consumer<Void>() {
            @Override
            public void accept(Void object) {
                // Logged only when flushRecords invokes the callback.
                Logger.getInstance().log("NetworkListener","All records sent");
            }
        });
    }
}
