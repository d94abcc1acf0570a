package com.zennera.wheresmystaff;

import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.zennera.wheresmystaff.services.LocationStateChanged;
import com.zennera.wheresmystaff.services.NetworkListener;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.applications.ForceCloseMultiDexLoggedApplication;

/**
 * Multi Dex variant of the application
 */
public class MyApplicationDex extends ForceCloseMultiDexLoggedApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 24 connectivity changes, and from API 26 location provider changes, reach only
        // receivers registered at runtime, not the manifest entries.
        registerReceiver(new NetworkListener(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new LocationStateChanged(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Runs the base crash handling first, then records the force close in preferences.
     */
    @Override
    public void reportCrash(Throwable ex) {
        super.reportCrash(ex);

        // Remember that the application was force closed
        Preferences.init(this);
        // init(this) must come before getInstance(), since a crash may occur before anything else
        // has initialised Preferences.
        Preferences.getInstance().setApplicationForcedClosed(true);
    }
}
