/*
 * Adds fused location tracking to the NFC base screen, keeping the latest fix and the time it
 * arrived. onCreate restores saved state and builds the API client and a request. onStart connects
 * and onStop disconnects. Once connected, it takes the last known location when none is held and
 * starts updates if requested. onResume and onPause restart and stop updates while connected.
 * onSaveInstanceState writes back the three values that updateValuesFromBundle reads.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationPermissions;

import java.text.DateFormat;
import java.util.Date;

public class NfcLocationActivity extends NfcActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;
    /**
     * Starts true, so updates begin on connect unless stopRequestingUpdates or restored state
     * turned them off.
     */
    protected Boolean requestingLocationUpdates = true;
    protected Location currentLocation;
    protected String lastUpdateTime;

    /**
     * Each value is read only if its key is present. Otherwise the current field value stands,
     * including the "" set for the time in onCreate.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i("location-updates", "Updating values from bundle");
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("requesting-location-updates-key")) {
                requestingLocationUpdates = savedInstanceState.getBoolean("requesting-location-updates-key");

            }

            if (savedInstanceState.keySet().contains("location-key")) {
                currentLocation = savedInstanceState.getParcelable("location-key");
            }

            if (savedInstanceState.keySet().contains("last-updated-time-string-key")) {
                lastUpdateTime = savedInstanceState.getString("last-updated-time-string-key");
            }

        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    private synchronized void buildGoogleApiClient() {
        Log.i("location-updates", "Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Requests a fix about every 1000 ms at high accuracy, and accepts fixes as often as every 500
     * ms.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdates() {

        // Without location permission nothing is requested and no error is raised.
        if (LocationPermissions.isGranted(this)) {
            Log.e("location-updates", "startLocationUpdates: location update started");
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are started only when connected. A not-yet-connected client starts them instead
        // in onConnected.
        if (apiClient.isConnected() && requestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.e("location-updates", "Connected to GoogleApiClient");
        // A location restored from saved state is kept. Otherwise, with location permission, the
        // last known location is used, which can be null.
        if (currentLocation == null && LocationPermissions.isGranted(this)) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
        // Shares the flag with onResume, so either path can begin updates, whichever happens once
        // both conditions hold.
        if (requestingLocationUpdates) {
            Log.e("location-updates", "onConnected: start location update");
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("location-updates", "Connection suspended");
        // A suspended connection is simply reconnected; onConnected will then restart updates.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("location-updates", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());

    }

    /**
     * Clearing the flag keeps onResume and onConnected from starting updates again. Only an active
     * connection needs updates removed right away.
     */
    public void stopRequestingUpdates() {
        if (requestingLocationUpdates) {
            requestingLocationUpdates = false;
            if (apiClient.isConnected()) {
                stopLocationUpdates();
            }
        }

    }


    /**
     * Tags are ignored here; subclasses override this to react to scans.
     */
    @Override
    public void onTagDiscovered(Intent intent, Tag tag, String tagId, String action) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate can already pass a launching tag to onTagDiscovered, before apiClient and
        // locationRequest exist.
        super.onCreate(savedInstanceState);
        // Gives the time string a non-null default when no saved state supplies one.
        lastUpdateTime = "";
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();
    }

    /**
     * Uses the same keys that updateValuesFromBundle reads, so a restored screen resumes with its
     * flag, location and time.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("requesting-location-updates-key", requestingLocationUpdates);
        savedInstanceState.putParcelable("location-key", currentLocation);
        savedInstanceState.putString("last-updated-time-string-key", lastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the client to the visible lifetime of
        // the screen.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }


}
