package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.services.LocationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class TrackingTest extends AppTestBase {

    private static int fixes;

    /** A fix from the GPS provider, 10 s after the previous one. */
    static Location fix(double lat, double lng, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(10_000_000_000L * ++fixes);
        if (mock) location.setMock(true);
        return location;
    }

    /** Checks geo102 in at the company through AppService as CheckPresenter does; returns the started service. */
    static ServiceController<LocationIntentService> checkInRealTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppService service = signIn("geo102");
        assertTrue(service.recordGeoCheck(33.8938, 35.5018, 5));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("tracking service started", started);
        assertEquals(LocationIntentService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationIntentService> controller = Robolectric.buildService(LocationIntentService.class, started).create().startCommand(0, 1);
        waitFor("check-in synced", () -> server.isCheckedIn("geo102"));
        return controller;
    }

    static long locationRecords() {
        return server.records("geo102").stream().filter(r -> "-1".equals(r.status)).count();
    }

    @Test
    public void realTimeCheckInTracksThinsSyncsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<LocationIntentService> controller = checkInRealTime();
        assertNotNull("foreground notification", shadowOf(controller.get()).getLastForegroundNotification());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // fix 1 only uses up the send allowance, fix 2 is the first reference point, fix 3 (moved) is sent
        shadowOf(lm).simulateLocation(fix(33.8938, 35.5018, false));
        shadowOf(lm).simulateLocation(fix(33.8939, 35.5019, false));
        shadowOf(lm).simulateLocation(fix(33.8950, 35.5030, false));
        waitFor("one location record on the server", () -> locationRecords() == 1);
        // a mock fix is dropped and reported
        shadowOf(lm).simulateLocation(fix(33.9000, 35.6000, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "mock_location_filter".equals(i.getAction())));
        // after a send: one fix restores the allowance, one within 5 m of fix 3 is dropped, a moved one is sent
        shadowOf(lm).simulateLocation(fix(33.8960, 35.5040, false));
        shadowOf(lm).simulateLocation(fix(33.89501, 35.5030, false));
        shadowOf(lm).simulateLocation(fix(33.8970, 35.5050, false));
        shadowOf(Looper.getMainLooper()).idle();
        // check-out stops the service; its record is synced after the location records
        assertTrue(AppService.getInstance().recordGeoCheck(33.8938, 35.5018, 5));
        waitFor("check-out synced", () -> !server.isCheckedIn("geo102"));
        assertEquals(2, locationRecords());
        assertTrue("service stopped", shadowOf(controller.get()).isStoppedBySelf());
    }
}
