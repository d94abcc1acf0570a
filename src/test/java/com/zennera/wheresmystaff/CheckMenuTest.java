/*
 * Robolectric tests that drive the check screen's menu after signing in to the StubServer. Each
 * menu click is checked by reading the next activity the screen started. Reading it also removes
 * that intent from the queue, so later assertions see only newer starts. Other assertions read the
 * log panel, the local check store, the employee state and the colours and logo that come from the
 * company's images.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.LiveLogFragment;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.ImageCache;
import com.zennera.wheresmystaff.lib_zennera.common.text.StringUtils;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.storage.db.GeoDatabase;
import com.zennera.wheresmystaff.ui.activities.AboutActivity;
import com.zennera.wheresmystaff.ui.activities.CheckActivity;
import com.zennera.wheresmystaff.ui.activities.EmployeeLogActivity;
import com.zennera.wheresmystaff.ui.activities.HelpActivity;
import com.zennera.wheresmystaff.ui.activities.LoginActivity;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CheckMenuTest extends AppTestBase {

    /**
     * Sign-in finishes before the screen is built, so the screen starts with an employee; setup()
     * takes it through create, start and resume.
     */
    private CheckActivity checkScreen(String code) throws Exception {
        signIn(code);
        return Robolectric.buildActivity(CheckActivity.class).setup().get();
    }

    /**
     * Returns the class name of the activity the click started, or null when none was started.
     * getNextStartedActivity removes that intent, so each call sees only its own click's result.
     */
    private static String started(CheckActivity a, int item) {
        shadowOf(a).clickMenuItem(item);
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuOpensScreensAndLogPanel() throws Exception {
        CheckActivity a = checkScreen("geo101");
        assertEquals(EmployeeLogActivity.class.getName(), started(a, R.id.show_activity_log));
        assertEquals(AboutActivity.class.getName(), started(a, R.id.about));
        shadowOf(a).clickMenuItem(R.id.send_log);
        // The log screen is built from the intent that send_log started, so it receives that
        // intent's extras.
        LogActivity logScreen = Robolectric.buildActivity(LogActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        logScreen.findViewById(R.id.send).performClick();
        // Sending finishes only after the looper and background work run, so it is polled for.
        // Peek leaves the intent queued for the next line to take.
        waitFor("mail", () -> shadowOf(logScreen).peekNextStartedActivity() != null);
        // The mail travels inside the started intent's EXTRA_INTENT extra, and its body must hold
        // the log line the check screen wrote.
        Intent mail = shadowOf(logScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("waiting for a check with type GEO"));

        shadowOf(a).clickMenuItem(R.id.show_log);
        // Idling lets the transaction that shows the log fragment commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final LiveLogFragment log = (LiveLogFragment) a.getSupportFragmentManager().findFragmentById(R.id.log_container);
        assertEquals(View.VISIBLE, a.findViewById(R.id.log_container).getVisibility());
        Logger.log("Check", "live line");
        shadowOf(Looper.getMainLooper()).idle();
        // A line logged now heads the live list, in the form "tag: message", once the looper has
        // run.
        assertEquals("Check: live line", ((ListView) log.getView().findViewById(R.id.list_log)).getItemAtPosition(0));
        log.getView().findViewById(R.id.moreLog).performClick();
        assertEquals(LogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back hides the log panel's container, and the same screen then serves the next menu
        // item.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.log_container).getVisibility());

        assertEquals(HelpActivity.class.getName(), started(a, R.id.show_help));
        // Help finishes the check screen, so a new one is built for refresh, which also finishes
        // after starting MainActivity.
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(a, R.id.refresh));
        assertTrue(a.isFinishing());
    }

    @Test
    public void dummyDataThenClearDataSignsOut() throws Exception {
        signIn("geo102");
        assertTrue(AppService.getInstance().recordGeoCheck(33.8938, 35.5018, 10));
        // One record on the server and none stored locally show the check was both sent and
        // removed, so the dummy count below starts from zero.
        waitFor("check-in sent", () -> server.records("geo102").size() == 1 && stored() == 0);
        CheckActivity a = Robolectric.buildActivity(CheckActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.add_dummy_data);
        waitFor("dummy data", () -> "Dummy data generated".equals(ShadowToast.getTextOfLatestToast()));
        // add_dummy_data must leave exactly 1000 stored checks.
        assertEquals(1000, stored());

        // clear_data must open the login screen, drop the employee and finish the check screen.
        assertEquals(LoginActivity.class.getName(), started(a, R.id.clear_data));
        assertFalse(AppService.getInstance().getAppState().hasEmployee());
        assertTrue(a.isFinishing());
    }

    @Test
    public void companyLogoColoursTheScreenAndRestoreResetsThem() throws Exception {
        final CheckActivity a = checkScreen("geo101");
        final String cached = StringUtils.toFileName(server.logoUrl());
        // Waits until the logo is cached under its URL as a file name and color1 has changed from
        // "FF30807C", the value restore_color puts back.
        waitFor("logo colours", () -> ImageCache.exists(a, cached, "jpg") && !"FF30807C".equals(Preferences.getInstance().getColor1()));
        int color1 = DisplayUtils.parseColor(Preferences.getInstance().getColor1(), "0");
        assertEquals(color1, ((ColorDrawable) a.findViewById(R.id.parent_view).getBackground()).getColor());
        int color2 = DisplayUtils.parseColor(Preferences.getInstance().getColor2(), "0");
        // The toolbar shows color2 with its alpha forced to 0x88; for example, color2 0xFF123456
        // gives 0x88123456.
        assertEquals(0x88000000 | (color2 & 0xFFFFFF), ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        for (int i = 0; i < 10; i++) { // Picasso delivers its placeholder (48 px) in batches, after the clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        // After those batches, the 64 px downloaded logo must still be shown rather than the 48 px
        // placeholder.
        assertEquals("the downloaded logo stays", 64, logoWidth(a));

        shadowOf(a).clickMenuItem(R.id.restore_color);
        assertEquals("FF30807C", Preferences.getInstance().getColor1());
        assertEquals(0xFF30807C, ((ColorDrawable) a.findViewById(R.id.parent_view).getBackground()).getColor());
        // A newly built screen still shows the 64 px logo after the colours are restored.
        assertEquals(64, logoWidth(Robolectric.buildActivity(CheckActivity.class).setup().get()));
    }

    private static int logoWidth(CheckActivity a) {
        return ((ImageView) a.findViewById(R.id.iv_company_logo)).getDrawable().getIntrinsicWidth();
    }

    private static int stored() {
        // Counts by reading one page of up to 5000 checks, so a larger store would be reported as
        // 5000.
        return GeoDatabase.getInstance().checkDao.getPage(5000).size();
    }
}
