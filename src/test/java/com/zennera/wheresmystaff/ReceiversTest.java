/*
 * Robolectric tests for the broadcast receivers and the notifications they post: the mock-location
 * notice, tracking restored at boot, pending records sent when connectivity returns, and the
 * prompt when location is turned off during tracking. Tracking is started through TrackingTest's
 * helpers. freshServerAndApp stands in for a new process that has only stored data, so each test
 * can check behaviour after a restart. Here idle runs only tasks already due and does not advance
 * the clock.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.TransparentActivity;
import com.zennera.wheresmystaff.services.LocationIntentService;
import com.zennera.wheresmystaff.services.LocationStateChanged;
import com.zennera.wheresmystaff.services.NetworkListener;
import com.zennera.wheresmystaff.storage.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReceiversTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        // Runs only the main-looper tasks due now, without moving the simulated clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric also registers the manifest entry; a second receiver means a runtime registration, which API 24/26+ need. */
    private static void assertRegisteredAtRuntime(String action, Class<?> receiver) {
        // Only receivers of the given class count, so a result of 1 means only the manifest entry
        // and 3 means a second runtime registration.
        assertEquals(2, shadowOf(app()).getReceiversForIntent(new Intent(action)).stream().filter(receiver::isInstance).count());
    }

    @Test
    public void mockFixShowsTheNoticeOnceUntilItsFlagIsReset() throws Exception {
        TrackingTest.checkInRealTime();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Every simulated fix in this test uses the same coordinates, so any difference in the
        // result comes from the notice flag alone.
        shadowOf(lm).simulateLocation(TrackingTest.fix(33.9, 35.6, true));
        idle();
        // get() throws if no broadcast with this action was sent, which fails the test.
        Intent sent = shadowOf(app()).getBroadcastIntents().stream().filter(i -> "mock_location_filter".equals(i.getAction())).findFirst().get();
        assertEquals("sent to the app itself (implicit broadcasts skip manifest receivers)", app().getPackageName(), sent.getPackage());
        assertEquals("WMS_1", shadowOf(notifications()).getNotification(1087).getChannelId());
        // The notice is cancelled so that a null on the second fix proves it was not posted again.
        notifications().cancel(1087);
        shadowOf(lm).simulateLocation(TrackingTest.fix(33.9, 35.6, true));
        idle();
        assertNull("shown once", shadowOf(notifications()).getNotification(1087));
        // Clearing the stored flag before the restart is what lets the third fix post the notice
        // again.
        Preferences.getInstance().setMockLocation(false);
        freshServerAndApp(); // a process where only the restarted tracking service runs: nothing set up Preferences
        shadowOf(lm).simulateLocation(TrackingTest.fix(33.9, 35.6, true));
        idle();
        assertNotNull("shown again after the flag is reset", shadowOf(notifications()).getNotification(1087));
    }

    @Test
    public void bootRestoresTrackingAndNoticeOrClearsItWhenSignedOut() throws Exception {
        // The check screen is destroyed and all notifications cancelled, so a notice found after
        // boot must come from the boot handling.
        TrackingTest.checkInRealTime().destroy();
        notifications().cancelAll();
        freshServerAndApp(); // the app restarts with what it stored
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        // Boot must start the location service again from the stored tracking state.
        assertEquals(LocationIntentService.class.getName(), started.getComponent().getClassName());
        // getNotificationChannel returns null for a channel that was never created, so this checks
        // the notice's channel exists.
        assertNotNull("on an existing channel", notifications().getNotificationChannel(shadowOf(notifications()).getNotification(9134).getChannelId()));
        // With the session cleared and the app restarted, boot must post no notice.
        AppService.getInstance().clearSession();
        freshServerAndApp();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(notifications()).getNotification(9134));
    }

    @Test
    public void connectivityChangeFlushesPendingRecords() throws Exception {
        AppService service = signIn("geo101");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so connectivity can be restored later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final boolean[] synced = {false};
        service.responseCallbacks.onSyncResult = r -> synced[0] = true;
        // The check is accepted while offline; the sync callback then shows the send was
        // attempted, and the server's empty list shows nothing arrived.
        assertTrue(service.recordGeoCheck(33.8938, 35.5018, 5));
        waitFor("offline sync attempt", () -> synced[0]);
        assertEquals(0, server.records("geo101").size());
        shadowOf(cm).setActiveNetworkInfo(online);
        assertRegisteredAtRuntime(ConnectivityManager.CONNECTIVITY_ACTION, NetworkListener.class);
        // Connectivity broadcasts need the runtime registration checked just before, and receiving
        // one must send the pending record.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("pending check-in sent", () -> server.records("geo101").size() == 1);
    }

    @Test
    public void locationTurnedOffWhileTrackingAsksToTurnItOn() throws Exception {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Location is off before either broadcast, so the two cases differ only in whether
        // tracking is running.
        shadowOf(lm).setLocationEnabled(false);
        assertRegisteredAtRuntime(LocationManager.PROVIDERS_CHANGED_ACTION, LocationStateChanged.class);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertNull("not tracking: no prompt", shadowOf(app()).getNextStartedActivity());
        TrackingTest.checkInRealTime();
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), next.getComponent().getClassName());
        // Building TransparentActivity from the started intent shows the dialog that asks to turn
        // location on.
        Robolectric.buildActivity(TransparentActivity.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
