/*
 * Wraps the LocationManager system service, fetched once per get call, and answers whether the GPS
 * provider, the network provider or either one is enabled.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Which location providers are switched on.
 */
public class LocationStatus {

    private final LocationManager manager;

    private LocationStatus(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a new instance each time; nothing is cached between calls.
     */
    public static LocationStatus get(Context context) {
        return new LocationStatus(context);
    }

    public boolean isGpsEnabled() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Location counts as on when either provider is.
     */
    public boolean isLocationEnabled() {
        // Short-circuits, so the network provider is checked only when GPS is off.
        return isGpsEnabled() || isNetworkEnabled();
    }
}
