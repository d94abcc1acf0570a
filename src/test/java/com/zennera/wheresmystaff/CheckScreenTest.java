/*
 * End-to-end Robolectric tests that drive the check screen the way an employee would, against the
 * StubServer. Each test first calls open, which signs in, loads the tags, grants location and
 * camera and builds the screen. The test then acts through long clicks and swipes on the buttons,
 * scan results, NFC intents and simulated location fixes. Results are read from the notification
 * panel's text, the check button's label, dialogs and the records the server received. The
 * screen's delayed work runs on the main looper's clock, so the helpers advance that clock
 * explicitly while waitPanel and records poll until the expected state appears or the wait times
 * out.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.ui.activities.CheckActivity;
import com.zennera.wheresmystaff.ui.activities.LoginActivity;
import com.zennera.wheresmystaff.ui.fragment.NotificationFragment;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

import stubserver.StubServer;

public class CheckScreenTest extends AppTestBase {

    /**
     * Panel texts the tests wait for: WAITING while a location is awaited, and CHOICE when an
     * employee may check either by location or by tag.
     */
    private static final String WAITING = "Waiting for your location...";
    private static final String CHOICE = "Swipe left to check by location, or right to check by tag";
    private ActivityController<CheckActivity> controller;
    private CheckActivity activity;
    private AppService service;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Signs in, fetches the tags as the start screen does, grants location and camera, opens the check screen. */
    private void open(String code) throws Exception {
        // Sign-in and tag loading both finish before the screen exists, so it starts with the
        // employee and tags the start screen would have.
        service = signIn(code);
        boolean[] tags = {false};
        service.responseCallbacks.tagsResult = r -> tags[0] = true;
        service.updateTags();
        waitFor("tags", () -> tags[0]);
        // Permissions and enabled providers are set before setup so the screen finds them when it
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = Robolectric.buildActivity(CheckActivity.class).setup();
        activity = controller.get();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the clock run until the notification panel shows this text (null: until it is gone). */
    private void waitPanel(String text) throws Exception {
        waitFor("panel " + text, () -> {
            // Each poll moves the clock 100 ms, so panels that appear or hide after a delay do so
            // during the wait.
            idle(100);
            TextView t = activity.findViewById(android.support.v4.R.id.text);
            // A missing or hidden text view counts as null, which is what waitPanel(null) waits
            // for, and Objects.equals matches null with null.
            return Objects.equals(text, t == null || !t.isShown() ? null : t.getText().toString());
        });
    }

    private List<StubServer.Record> records(String code, int count) throws Exception {
        // Waits for exactly count records, so a record beyond the expected number makes the wait
        // time out instead of passing.
        waitFor(count + " records of " + code, () -> server.records(code).size() == count);
        return server.records(code);
    }

    private void fix(double lat, double lng, boolean mock) {
        idle(2000); // the location manager drops fixes that come too fast
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        // The fix carries the elapsed time the advanced clock has reached.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (mock) {
            l.setExtras(new Bundle());
            l.getExtras().putBoolean("mockLocation", true); // the fused provider's mark
        }
        shadowOf(locations()).simulateLocation(l);
    }

    private void swipe(int id, float dx) {
        View view = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends down, move and up 10 ms apart at y 10, moving x from 200 to 200 + dx. Positive
            // dx swipes right and negative dx swipes left; for example, dx -300 ends at x -100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 200 + (i == 0 ? 0 : dx), 10, 0));
        }
        idle(1000);
    }

    /** Answers the launched QR scan with these contents, or cancels it (null). */
    private void scan(String contents) throws Exception {
        // Polls until the screen has started an activity for a result.
        waitFor("scan launched", () -> {
            idle(100);
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // Null contents answer RESULT_CANCELED; other contents come back with RESULT_OK under
        // SCAN_RESULT.
        shadowOf(activity).receiveResult(scan, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents));
    }

    private void check() {
        // A long click on the check button starts a check.
        activity.findViewById(R.id.btCheck).performLongClick();
    }

    private void geoCheck(double lat, double lng) throws Exception {
        check();
        waitPanel(WAITING);
        // The waiting panel must show first, so the fix arrives while a location is awaited.
        fix(lat, lng, false);
    }

    private String label() {
        return ((Button) activity.findViewById(R.id.btCheck)).getText().toString();
    }

    private String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is no longer showing.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void geoCheckInAndOutBySwipe() throws Exception {
        open("geo101");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A right swipe of 300 starts the check-in.
        swipe(R.id.btCheck, 300);
        waitPanel(WAITING);
        // A fix at 0,0 is reported as an invalid location.
        fix(0, 0, false);
        waitPanel("Your location is not valid");
        activity.findViewById(R.id.middle_button).performClick(); // retry waits for a location again, no scan
        waitPanel(WAITING);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        fix(33.8938, 35.5018, false);
        // The accepted check-in reaches the server with status "1", switches the label and posts
        // notification 9134.
        assertEquals("1", records("geo101", 1).get(0).status);
        assertEquals("Check Out", label());
        assertTrue(shadowOf(notifications).getNotification(9134) != null);

        // The panel must hide before the next swipe; a left swipe then checks out with status "0"
        // and removes the notification.
        waitPanel(null);
        swipe(R.id.btCheck, -300);
        waitPanel(WAITING);
        fix(33.8939, 35.5019, false);
        assertEquals("0", records("geo101", 2).get(1).status);
        assertEquals("Check In", label());
        assertTrue(shadowOf(notifications).getNotification(9134) == null);
    }

    @Test
    public void tagCheckByQr() throws Exception {
        open("tag202");
        check();
        scan("gate-qr-01");
        waitPanel(WAITING);
        fix(33.8937, 35.5016, false);
        assertEquals("gate-qr-01", records("tag202", 1).get(0).tagId);
        assertEquals("Check Out", label());
    }

    @Test
    public void tagCheckByNfc() throws Exception {
        byte[] id = {0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4};
        // NFC hardware, the NFC feature and an enabled adapter are set up before open, so the
        // screen finds them when it is built.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        open("tag201");
        check();
        waitPanel("Waiting for a tag...");
        // The discovered tag reaches the running screen as a new intent that carries the id bytes
        // and a tag object; no location fix is sent in this test.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L)));
        // The record's tag id must be the hex string of the id bytes.
        assertEquals("04a1b2c3d4", records("tag201", 1).get(0).tagId);
        assertEquals("Check Out", label());
    }

    @Test
    public void bothChoosesBySwipeThenChecksOutTheSameWay() throws Exception {
        open("both302");
        check();
        waitPanel(CHOICE);
        // For an employee allowed both kinds, the first check offers the choice, and a left swipe
        // picks location, recorded as check type "1".
        swipe(R.id.swipe_button, -300);
        waitPanel(WAITING);
        fix(33.8938, 35.5018, false);
        assertEquals("1", records("both302", 1).get(0).checkType);
        waitPanel(null);
        // While checked in, a plain check skips the choice and waits for a location at once,
        // checking out by the same kind.
        geoCheck(33.8938, 35.5018);
        assertEquals("1", records("both302", 2).get(1).checkType);
        assertEquals("Check In", label());

        waitPanel(null);
        check();
        waitPanel(CHOICE);
        // A right swipe picks a tag, so a scan and then a fix follow, recorded as type "2"; the
        // check-out that follows takes the tag path without asking and gives status "0".
        swipe(R.id.swipe_button, 300);
        scan("gate-qr-01");
        fix(33.8937, 35.5016, false);
        assertEquals("2", records("both302", 3).get(2).checkType);
        waitPanel(null);
        check();
        scan("gate-qr-01");
        fix(33.8937, 35.5016, false);
        assertEquals("0", records("both302", 4).get(3).status);
    }

    @Test
    public void failureReasonsShownWithRetryAndCancel() throws Exception {
        open("tag202");
        check();
        // A cancelled scan shows "Cancelled", and the panel then hides by itself.
        scan(null);
        waitPanel("Cancelled");
        waitPanel(null);

        // Each row holds the scanned contents, a latitude and the expected message: an unknown
        // tag, a known tag at a location out of its range, and a fix at 0,0.
        String[][] failures = {{"no-such-tag", "33.8937", "This tag does not exist"},
                {"warehouse-qr-02", "33.8937", "You are outside the allowed range"},
                {"gate-qr-01", "0", "Your location is not valid"}};
        check();
        for (String[] f : failures) {
            scan(f[0]);
            double lat = Double.parseDouble(f[1]);
            // Latitude 0 pairs with longitude 0; any other latitude uses 35.5016.
            fix(lat, lat == 0 ? 0 : 35.5016, false);
            waitPanel(f[2]);
            View retry = activity.findViewById(R.id.middle_button);
            assertTrue(retry.isShown());
            retry.performClick(); // scans again
        }
        // Cancelling while a location is awaited hides the panel, and the fix sent afterwards
        // records nothing.
        scan("gate-qr-01");
        waitPanel(WAITING);
        activity.findViewById(R.id.lower_right_button).performClick(); // cancel
        waitPanel(null);
        fix(33.8937, 35.5016, false);
        check();
        scan("gate-qr-01");
        // A fix marked as a mock location is refused; the empty record list shows that none of
        // these attempts reached the server.
        fix(33.8937, 35.5016, true);
        waitPanel("A fake location was detected");
        assertTrue(server.records("tag202").isEmpty());
        assertEquals("Check In", label());

        // Checked in by tag, then the company makes the employee GEO: a check-out by location is refused.
        check();
        scan("gate-qr-01");
        fix(33.8937, 35.5016, false);
        records("tag202", 1);
        // After a tag check-in, the employee's type becomes "1" on the server and in the app
        // before the check-out by location is tried.
        server.changeType("tag202", "1");
        service.updateEmployee();
        waitFor("type refreshed", () -> service.getAppState().getSession().getEmployeeState().getType().getValue() == 1);
        waitPanel(null);
        geoCheck(33.8937, 35.5016);
        waitPanel("This check type is not allowed");
    }

    @Test
    public void codeChangedOrDeletedSignsOut() throws Exception {
        String[][] cases = {{"geo101", "Your employee code was changed. Please sign in again."},
                {"geo102", "Your employee account was removed. You will be signed out."}};
        for (String[] c : cases) {
            // Each case opens a new screen for its own employee and changes that employee on the
            // server afterwards, so the dialog follows the check.
            open(c[0]);
            if (c[0].equals("geo101")) server.changeCode("geo101", "geo101-new");
            else server.deleteEmployee(c[0]);
            geoCheck(33.8938, 35.5018);
            waitFor("dialog", () -> c[1].equals(dialogMessage()));
            ShadowDialog.getLatestDialog().dismiss();
            // Idling with no clock advance runs the work posted by the dismissal, which opens the
            // login screen and clears the employee.
            idle(0);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(service.getAppState().hasEmployee());
        }
    }

    @Test
    public void typeChangedShowsMessageAndKeepsSession() throws Exception {
        open("geo101");
        // With type "2" on the server, the check shows a message, the app's employee type becomes
        // 2 and the session stays.
        server.changeType("geo101", "2");
        geoCheck(33.8938, 35.5018);
        waitFor("dialog", () -> "Your check type was changed by your company.".equals(dialogMessage()));
        waitFor("employee refreshed", () -> service.getAppState().getSession().getEmployeeState().getType().getValue() == 2);
        assertTrue(service.getAppState().hasEmployee());
    }

    @Test
    public void panelShownStraightFromItsBuilder() throws Exception {
        open("geo101");
        // The panel is built with only an activity and a container id, and show(null) must still
        // display it within a second.
        NotificationFragment panel = new NotificationFragment.Builder().setActivity(activity)
                .setContainerId(R.id.notification_container).build();
        panel.show(null);
        idle(1000);
        assertTrue(panel.getView().isShown());
    }

    @Test
    public void recordFixDropsOldestAndResendsAll() throws Exception {
        open("geo101");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network leaves the device offline for the next two checks, a check-in and
        // a check-out.
        shadowOf(cm).setActiveNetworkInfo(null);
        geoCheck(33.8938, 35.5018);
        waitPanel(null);
        geoCheck(33.8939, 35.5019);
        waitPanel(null);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Worked case: the two stored checks are "1" and then "0", and the new check adds a third
        // "1". After the fix the server holds two records, "0" and then "1", so the oldest is
        // dropped.
        server.requestRecordFix("geo101");
        geoCheck(33.8938, 35.5018); // three records go out; the server asks for a fix
        List<StubServer.Record> sent = records("geo101", 2);
        assertEquals("0", sent.get(0).status);
        assertEquals("1", sent.get(1).status);
    }
}
