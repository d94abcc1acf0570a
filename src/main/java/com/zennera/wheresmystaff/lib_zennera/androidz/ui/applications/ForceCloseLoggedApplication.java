/*
 * Logs each crash through Logger after Logger.init(this). Throwables that are not Exceptions, such
 * as Errors, are wrapped so that logException accepts them.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.applications;

import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

public class ForceCloseLoggedApplication extends ForceCloseHandledApplication {

    @Override
    void reportCrash(Throwable e) {
        Logger.init(this);
        Logger.getInstance().logException("Application", "Global force close",
                e instanceof Exception ? (Exception) e : new Exception(e));
    }
}
