/*
 * Drives the sign-in screen through Robolectric, reusing StartScreenTest's launch, nextStarted and
 * reasonButton helpers to go from the signed-out start screen to LoginActivity. A key is typed or
 * scanned, submitted, and the test follows the started intents to MainActivity and then
 * CheckActivity while checking the server's request causes. It also covers the toasts for an
 * empty, refused or offline key, the two-press back, and the camera permission flow before a QR
 * scan.
 */
package com.zennera.wheresmystaff;

import static com.zennera.wheresmystaff.StartScreenTest.launch;
import static com.zennera.wheresmystaff.StartScreenTest.nextStarted;
import static com.zennera.wheresmystaff.StartScreenTest.reasonButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.zennera.wheresmystaff.ui.activities.CheckActivity;
import com.zennera.wheresmystaff.ui.activities.LoginActivity;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class SignInTest extends AppTestBase {

    /** From the launcher, signed out: the register type dialog's employee choice opens the sign-in screen. */
    private static LoginActivity openSignIn() throws Exception {
        // Signed out, the start screen shows the reason button; its dialog's employee choice
        // starts LoginActivity, which is built from that intent, and the main looper is then idled
        // 3 seconds so delayed startup work can run.
        MainActivity start = launch(null);
        reasonButton(start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_emp).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(start)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return login;
    }

    /**
     * Returns the latest toast at once, which only fits synchronous answers; a server refusal
     * toasts later and must be waited for.
     */
    private static String submit(LoginActivity login, String key) {
        ((EditText) login.findViewById(R.id.et_key)).setText(key);
        login.findViewById(R.id.bt_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertReachesCheckScreen(Activity login) throws Exception {
        Intent start = nextStarted(login);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // Cause 1 comes first, and 5 and 17 are accepted in either order.
        waitFor("causes 1, 5, 17", () -> {
            String causes = "";
            for (Map<String, String> r : server.requests()) causes += r.get("cause") + " ";
            return causes.equals("1 5 17 ") || causes.equals("1 17 5 ");
        });
        // The start screen, now signed in, must forward to the check screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals(CheckActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void typedKeySignsInThroughStartScreenToCheckScreen() throws Exception {
        LoginActivity login = openSignIn();
        submit(login, "geo101");
        assertReachesCheckScreen(login);
    }

    @Test
    public void emptyRefusedAndOfflineKeysGiveToastsAndBackNeedsTwoPresses() throws Exception {
        final LoginActivity login = openSignIn();
        // An empty key is refused before any request.
        assertEquals(login.getString(R.string.bad_login_result), submit(login, ""));
        // Clears the empty-key toast, which has the same text, so the wait below needs a fresh
        // one.
        ShadowToast.reset();
        submit(login, "nobody");
        waitFor("refusal toast", () -> login.getString(R.string.bad_login_result).equals(ShadowToast.getTextOfLatestToast()));
        // With no active network the offline toast appears without a request.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.no_connection_toast), submit(login, "geo101"));
        // The first back press only warns; the second finishes the screen.
        login.onBackPressed();
        assertEquals(login.getString(R.string.double_back_click), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void qrButtonScansOnceCameraIsGrantedAndTheScanSignsIn() throws Exception {
        LoginActivity login = openSignIn();
        // The QR button first asks for the camera permission.
        login.findViewById(R.id.btn_qr).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // A second request while one is pending is answered at once with empty arrays: not a grant, no new request.
        Object pending = shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertSame(pending, shadowOf(login).getLastRequestedPermission());
        // A refusal shows a dialog naming the missing permission.
        assertEquals(login.getString(R.string.needed_permission) + "Camera",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Drops earlier intents so nextStarted returns the scanner.
        shadowOf(login).clearNextStartedActivities();
        // Granting in the shadow application first lets the activity's own permission check pass
        // on the result.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = nextStarted(login);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's SCAN_RESULT extra fills the key field and submits it.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "tag201"));
        assertEquals("tag201", ((EditText) login.findViewById(R.id.et_key)).getText().toString());
        assertReachesCheckScreen(login);
    }
}
