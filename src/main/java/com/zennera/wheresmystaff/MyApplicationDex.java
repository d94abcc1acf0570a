package com.zennera.wheresmystaff;

import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.applications.ForceCloseMultiDexLoggedApplication;

/**
 * Multi Dex variant of the application
 */
public class MyApplicationDex extends ForceCloseMultiDexLoggedApplication {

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
