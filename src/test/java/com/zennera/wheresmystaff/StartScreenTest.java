/*
 * Tests MainActivity as the start screen in each starting state: signed out, signed in, update
 * required, connector unreachable, opened by a deep link, and after a crash. Its static helpers
 * build the activity, wait for the next started intent and wait for the reason button, and
 * SignInTest reuses them. Most tests assert which activity or intent the start screen launches
 * next.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.factory.ObjectFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.ui.activities.CheckActivity;
import com.zennera.wheresmystaff.ui.activities.LoginActivity;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class StartScreenTest extends AppTestBase {

    /**
     * Runs MainActivity through setup with an optional intent; null stands for a launcher start.
     */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * ShadowActivity.getNextStartedActivity removes each intent it returns, so repeated calls walk
     * through the started activities; the one-element array carries the value out of the polling
     * lambda.
     */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = {null};
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits for the button to become visible before returning it.
     */
    static Button reasonButton(final Activity activity) throws Exception {
        waitFor("reason button", () -> activity.findViewById(R.id.reasonButton).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.reasonButton);
    }

    @Test
    public void signedOutChoosesRegisterTypeInDialog() throws Exception {
        MainActivity activity = launch(null);
        Button button = reasonButton(activity);
        assertEquals("Click to choose a register type", button.getText().toString());
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_emp).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The same dialog's admin choice opens a browser on a register page.
        dialog.findViewById(R.id.bt_admin).performClick();
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().contains("register"));
    }

    @Test
    public void signedInFlushesRefreshesAndOpensCheckScreen() throws Exception {
        AppService service = signIn("geo101");
        // A record queued before launch must be flushed by the start screen, leaving exactly one
        // on the server.
        service.insertRecord(ObjectFactory.createLocation(service.getAppState().getSession().getEmployeeStore().getEmployee(), 33.9, 35.5, 5));
        MainActivity activity = launch(null);
        assertEquals(CheckActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(1, server.records("geo101").size());
        String causes = "";
        // Keeps only the requests with causes 2, 3 and 4; 4 must come first, then 2 and 3 in
        // either order.
        for (java.util.Map<String, String> r : server.requests()) if ("234".contains(r.get("cause"))) causes += r.get("cause");
        assertTrue(causes, causes.equals("423") || causes.equals("432"));
    }

    @Test
    public void updateNeededOffersTheStore() throws Exception {
        server.setUpdateRequired(true);
        MainActivity activity = launch(null);
        Button button = reasonButton(activity);
        // With an update required, the reason button names the update and opens the store page for
        // this package.
        assertEquals(activity.getString(R.string.need_update), button.getText().toString());
        button.performClick();
        assertTrue(nextStarted(activity).getData().toString().contains("id=" + activity.getPackageName()));
    }

    @Test
    public void unreachableConnectorShowsUnderConstruction() throws Exception {
        String url = System.getProperty("wms.connector.url");
        // Port 1 on loopback refuses connections; the old URL is restored in finally so later
        // tests reach the server.
        System.setProperty("wms.connector.url", "http://127.0.0.1:1/connector");
        try {
            MainActivity activity = launch(null);
            assertEquals(activity.getString(R.string.web_under_construction), reasonButton(activity).getText().toString());
        } finally {
            System.setProperty("wms.connector.url", url);
        }
    }

    @Test
    public void deepLinkFillsTheKeyOnSignInScreen() throws Exception {
        // The key in the deep link's query is passed on to the sign-in screen, which fills it
        // after startup.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("wheresmystaff://open/login?key=tag201")));
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("key filled", () -> "tag201".equals(((android.widget.EditText) screen.findViewById(R.id.et_key)).getText().toString()));
    }

    @Test
    public void crashIsLoggedAndNextStartOpensLogScreen() throws Exception {
        // An uncaught exception on another thread must be written to the "logger" file in the
        // app's files directory.
        Thread crash = new Thread(() -> { throw new IllegalStateException("boom"); });
        crash.start();
        crash.join();
        final File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logger");
        waitFor("crash in log", () -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("boom"));
        MainActivity activity = launch(null);
        // The next start opens the log screen and has already consumed the forced-close flag, so
        // reading it again gives false.
        assertEquals(LogActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(!Preferences.getInstance().consumeApplicationForcedClosed());
    }
}
