/*
 * Holds one process-wide Gson behind a singleton that must be created with init before get is
 * called.
 */
package com.zennera.wheresmystaff.lib_zennera.core;

import com.google.gson.Gson;

public class AppCore {
    private static AppCore instance;


    public static synchronized void init() {
        if (instance != null) {
            return;
        }
        instance = new AppCore();
    }

    public Gson gson;

    public AppCore() {
        this.gson = new Gson();
    }


    /**
     * Throws until init has run; repeated init calls keep the first instance.
     */
    public static synchronized AppCore get() {
        if (instance == null) throw new RuntimeException("inits not yet initialized");
        return instance;
    }
}
