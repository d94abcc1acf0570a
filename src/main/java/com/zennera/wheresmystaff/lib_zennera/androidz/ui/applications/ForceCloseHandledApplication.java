/*
 * Hooks crash reporting into the application. Once onCreate has run, any uncaught throwable on any
 * thread goes to reportCrash before the prior default handler sees it.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.applications;

import android.app.Application;

public abstract class ForceCloseHandledApplication extends Application {

    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            reportCrash(e);
            previousHandler.uncaughtException(t, e);
        }
    };

    abstract void reportCrash(Throwable e);

    @Override
    public void onCreate() {
        super.onCreate();
        // The old default is saved before it is replaced, because uncaughtHandler reads this field
        // to pass each crash on.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

}
