/*
 * Logs each crash through Logger under the "Application" tag after Logger.init(this).
 * Non-Exception throwables such as Errors are wrapped in a new Exception, because logException
 * takes an Exception.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.applications;

import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

public class ForceCloseMultiDexLoggedApplication extends ForceCloseMultiDexHandledApplication {
    @Override
    public void reportCrash(Throwable e) {
        Logger.init(this);
        Logger.getInstance().logException("Application", "Global force close",
                e instanceof Exception ? (Exception) e : new Exception(e));
    }
}
