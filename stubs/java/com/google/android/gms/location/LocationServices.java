// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices):
// the API token for GoogleApiClient.Builder.addApi and the fused location entry point.
package com.google.android.gms.location;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
