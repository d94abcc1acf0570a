package com.zennera.wheresmystaff.lib_zennera.androidz.helpers;

import android.app.Activity;

public class ActivityHelper {

    /**
     * Called by LoginActivity.onCreate. Nothing in the app depends on any set-up here, so it does
     * nothing.
     */
    public static void init(Activity activity) {
    }
}
