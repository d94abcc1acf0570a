// Stand-in for Google Play services location
// (com.google.android.gms.location.FusedLocationProviderApi): hands requests on to Android's
// LocationManager (GPS and network providers), delivering fixes on the main looper, so a device
// or Robolectric's ShadowLocationManager supplies them.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A second request with the same listener replaces the first. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Play services marks a mock fix with the boolean extra "mockLocation" (KEY_MOCK_LOCATION).
                if (location.isFromMockProvider()) {
                    Bundle extras = location.getExtras() == null ? new Bundle() : location.getExtras();
                    extras.putBoolean("mockLocation", true);
                    location.setExtras(extras);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager manager = manager(client);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
            }
        }
        registered.put(listener, forward);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) manager(client).removeUpdates(forward);
    }

    /** The newest last known fix of the GPS and network providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        return last;
    }
}
