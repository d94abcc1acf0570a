/*
 * Provides the same crash hook on top of MultiDexApplication. onCreate saves the existing default
 * uncaught exception handler, then installs one that calls reportCrash and forwards to the saved
 * handler.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.applications;

import android.support.multidex.MultiDexApplication;

public abstract class ForceCloseMultiDexHandledApplication extends MultiDexApplication {

    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            reportCrash(e);
            // Forwarding after reporting keeps the earlier handler's usual crash behaviour.
            previousHandler.uncaughtException(t, e);
        }
    };

    public abstract void reportCrash(Throwable e);

    @Override
    public void onCreate() {
        super.onCreate();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }
}
