// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest):
// only the interval is handed on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public void setInterval(long millis) {
        interval = millis;
    }

    /** LocationManager has no fastest rate, so this is not handed on. */
    public void setFastestInterval(long millis) {
    }

    /** Updates always come from the GPS and network providers, so this is not handed on. */
    public void setPriority(int priority) {
    }
}
