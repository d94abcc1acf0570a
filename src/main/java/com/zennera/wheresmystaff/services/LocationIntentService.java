/*
 * Runs a started foreground service that receives fused location fixes every 8 seconds through a
 * GoogleApiClient and forwards selected fixes as geo records. onCreate builds and connects the
 * client, and onConnected then requests updates if a location permission is granted, or posts a
 * permission notification if not. onLocationChanged passes each fix through mock detection, a send
 * throttle and a movement check before sendLocation saves it. The static start and stop methods
 * are the entry points; stop works through a local broadcast that the running instance turns into
 * stopSelf, and onDestroy removes updates and disconnects.
 */
package com.zennera.wheresmystaff.services;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

import java.text.DateFormat;
import java.util.Date;

public class LocationIntentService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * On Android O and later, startForegroundService requires the service to call startForeground
     * soon after it starts, and onStartCommand does that.
     */
    public static void start(Context context) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            context.startForegroundService(new Intent(context, LocationIntentService.class));
        }else{
            context.startService(new Intent(context, LocationIntentService.class));
        }
    }

    public static void setBackgroundState(Context context, boolean state) {
        Log.e("location-background", "changeBackgroundServiceState() state: -- > " + state);
        if (state) {
            start(context);
        } else {
            stop(context);
        }
    }

    /**
     * Only a running instance has stopReceiver registered, so if the service is not running this
     * broadcast has no effect.
     */
    public static void stop(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_location_intent"));
    }

    /**
     * A fix counts as mock only when its extras carry a true "mockLocation" flag; a fix with no
     * extras counts as real.
     */
    public static boolean isMockLocation(Location location) {
        Bundle bundle = location.getExtras();
        if (bundle != null && bundle.getBoolean("mockLocation", false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When true, onConnected starts location updates as soon as the client connects.
     */
    protected Boolean startOnConnect = true;
    protected static boolean isRequestingUpdates = false;
    protected BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };
    protected String lastUpdateTime;
    protected Location lastLocation;
    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;

    /**
     * Keeps the permission notification from being re-posted while it is already showing, and lets
     * the cancel method skip when nothing was shown.
     */
    private boolean notificationShown = false;

    /**
     * sendLimitReached and sendsLeft form the throttle in checkSendLimit. stationaryCount counts
     * the remaining stationary fixes allowed before one is sent anyway. previousLocation is the
     * last fix that the movement check compared against.
     */
    private boolean sendLimitReached = false;
    private int sendsLeft = 1;
    private int stationaryCount = 2000;
    private Location previousLocation = null;

    /**
     * Returns false for the first compared fix, because there is nothing to measure against. A
     * move of 5 m or more sends and resets the counter. While stationary, the counter drops on
     * each fix and the 2001st stationary fix sends, which is about 4.4 hours at an 8-second
     * interval.
     */
    private boolean shouldSendLocation(Location currentLocation) {

        boolean shouldSend = false;
        if (previousLocation != null) {
            float distance = currentLocation.distanceTo(previousLocation);

            Logger.getInstance().log("location-background", "Margin Distance : " + distance);

            if (distance < 5) {
                if (stationaryCount > 0) {
                    stationaryCount--;
                    Log.e("location-background", " return false currentLocationLive--");
                    shouldSend = false;
                } else {
                    stationaryCount = 2000;
                    shouldSend = true;
                }
            } else {
                stationaryCount = 2000;
                shouldSend = true;
            }
        }

        // The reference point is updated on every compared fix, sent or not. So a drift of 4 m per
        // fix never counts as movement, however far it goes in total.
        previousLocation = currentLocation;

        return shouldSend;
    }

    /**
     * Clearing sendLimitReached restarts the throttle, so the next fix after a send is always
     * skipped.
     */
    private void sendLocation(Location currentLocation) {

        sendLimitReached = false;
        // The singletons used below are initialised here, so a send works even when this service
        // is the only component running.
        EmployeeServiceFactory.init(this);
        Logger.init(this);
        Preferences.init(this);
        Logger.getInstance().log("location-background",currentLocation.toString());
        if(AppService.getInstance().getAppState().isTrackingEnabled()){

            EmployeeServiceFactory.getInstance().getService()
                    .saveGeoRecord(currentLocation.getLatitude(),currentLocation.getLongitude(),currentLocation.getAccuracy());

        } else{
            // When tracking is off in the app state, the fix is dropped and the toggle is set off.
            AppService.getInstance().getLocationToggle().setTrackingEnabled(false);
        }
    }

    /**
     * Returns true once at least one fix has been skipped since the last send. Trace after a send:
     * the first fix decrements sendsLeft from 1 to 0 and returns false. The second sets the flag,
     * restores sendsLeft to 1 and returns true. Later fixes return true until sendLocation clears
     * the flag, so at most every second fix can be sent.
     */
    private boolean checkSendLimit() {

        if (sendLimitReached) {
            return true;
        }

        if (sendsLeft <= 0) {
            sendLimitReached = true;
            sendsLeft = 1;
            return true;
        } else{
            sendsLeft--;
            return false;
        }

    }

    /**
     * The content intent reopens MainActivity through request code 998. FLAG_UPDATE_CURRENT keeps
     * reusing one PendingIntent.
     */
    private Notification buildForegroundNotification() {
        //notification shown while the service runs in the foreground
        NotificationCompat.Builder builder = null;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Both branches build the same notification on channel "WMS_1"; the O branch also sets the
        // channel id again explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(),
                    "WMS_1").setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.live_tour_notification_title))
                    .setContentText(getString(R.string.live_tour_notification_content))
                    .setContentIntent(
                            PendingIntent.getActivity(this, 998, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setChannelId("WMS_1");

        } else {
            builder = new NotificationCompat.Builder(getApplicationContext(),
                    "WMS_1").setContentTitle(getString(R.string.live_tour_notification_title))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(getString(R.string.live_tour_notification_content))
                    .setContentIntent(
                            PendingIntent.getActivity(this, 998, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        return builder.build();
    }


    private int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    /**
     * The location request is built with the client, so both exist before the connect call in
     * onCreate.
     */
    protected synchronized void buildApiClient() {

        Log.i("location-background", "Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.e("location-background", "Connection suspended");
        // Reconnecting leads back to onConnected, which requests updates again.
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.init(getApplicationContext());
        // lastLocation and lastUpdateTime are recorded for every fix, including mock fixes that
        // are never sent.
        lastLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (lastLocation != null) {
            Logger.getInstance().log("location-background", "New Location (" + lastLocation.toString() + "): CanSent = " + sendsLeft + ", allowSent : " + sendLimitReached + ", CurrentLived : " + stationaryCount);
            if (!isMockLocation(location)) {

                // The order matters: with &&, shouldSendLocation runs only when the throttle
                // allows. Fixes skipped by the throttle therefore neither update previousLocation
                // nor count toward stationaryCount.
                if (checkSendLimit() && shouldSendLocation(lastLocation)) {
                    Logger.getInstance().log("location-background", "Location Sent @" + new Date(location.getTime()).toString());
                    sendLocation(location);
                }
            }else{
                // Mock fixes are neither sent nor used as the comparison point; a broadcast to this
                // app goes out instead.
                sendBroadcast(new Intent("mock_location_filter").setPackage(getPackageName()));
            }

        } else {
            Logger.getInstance().log("location-background", "null location received");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("location-background", "Connected to GoogleApiClient");
        // If a permission was missing at this point, only the notification is shown and no updates
        // are requested from here.
        if (startOnConnect) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("location-background", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * 8000 ms is both the normal and the fastest interval, so fixes should not arrive more often
     * than every 8 seconds, at high accuracy.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();


        locationRequest.setInterval(8000L);
        locationRequest.setFastestInterval(8000L);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void requestLocationUpdates() {
        // Updates are requested if either fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showPermissionNotification();
        } else {
            cancelPermissionNotification();
            // Clearing the permission notification first means a grant made later removes the
            // stale prompt.
            isRequestingUpdates = true;
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        isRequestingUpdates = false;
        // Must only run on a connected client, which is why onDestroy checks isConnected first.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }


    /**
     * Notification id 1204 is separate from the foreground id 1203, and tapping it opens
     * MainActivity and dismisses it.
     */
    public void showPermissionNotification() {
        if (!notificationShown) {
            notificationShown = true;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                    "WMS_1").setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.permission_notification_title))
                    .setContentText(getString(R.string.permission_notification_content))
                    .setAutoCancel(true)
                    .setContentIntent(
                            PendingIntent.getActivity(this, 1204, new Intent(this, MainActivity.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT));

            Notification n = builder.build();
            NotificationManagerCompat.from(this).notify(1204, n);

        }
    }

    public void cancelPermissionNotification() {
        if (notificationShown) {
            notificationShown = false;
            NotificationManagerCompat.from(this).cancel(1204);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        buildApiClient();
        apiClient.connect();
        // Registered on the application context so that stop() can reach this instance; onDestroy
        // unregisters it on the same context.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(stopReceiver, new IntentFilter("stop_location_intent"));

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(stopReceiver);
        // Removing updates from a client that is not connected would fail, so updates are only
        // removed when it is connected.
        if (apiClient.isConnected()) {
            stopLocationUpdates();
        }
        apiClient.disconnect();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request and re-posts foreground notification 1203, which satisfies
        // the startForegroundService requirement.
        startForeground(1203,buildForegroundNotification());
        Log.e("location-background", "onStartCommand() --> ");
        // START_STICKY makes the system recreate the service after killing it, and that recreation
        // runs onCreate again and reconnects.
        return Service.START_STICKY;
    }
}
