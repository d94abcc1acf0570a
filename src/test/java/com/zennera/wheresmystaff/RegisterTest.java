/*
 * Robolectric tests for the company registration wizard and its pager. FIELDS maps each wizard
 * page to its two text-field ids; page 0 is the plan picker, which start handles. Fields c and a
 * hold the current controller and activity and must be set again after a recreate. next fills a
 * page, clicks the shared Next button and reports the first field error, or else the latest toast.
 * Tests check what the server received through its recorded requests, reading the last one as the
 * final submission.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennera.wheresmystaff.lib_zennera.androidz.ui.views.pager.RegisterViewPager;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.ui.activities.RegisterActivity;
import com.zennera.wheresmystaff.ui.fragment.register.SuccessFragment;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegisterTest extends AppTestBase {
    /**
     * Page 1 holds company name and phone, page 2 username and email, page 3 password and its
     * repeat. Row 0 is null, so field(0, i) throws.
     */
    private static final int[][] FIELDS = {null, {R.id.et_cpName, R.id.et_phone}, {R.id.et_username, R.id.et_email},
            {R.id.et_pass, R.id.et_rePass}};
    private ActivityController<RegisterActivity> c;
    private RegisterActivity a;

    /** Starts the wizard through its manifest entry and picks the second plan from the server. */
    private void start() throws Exception {
        // An explicit intent by class name; the resolve check below fails unless the manifest
        // declares the activity.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), RegisterActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        c = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        a = c.get();
        final ViewGroup plans = a.findViewById(R.id.plan_holder);
        // Plans arrive from the server, so the test polls until two plan views exist, then clicks
        // the second.
        waitFor("plans", () -> plans.getChildCount() == 2);
        plans.getChildAt(1).performClick();
        // The domain spinner fills from the server only after a plan is picked, and four entries
        // are expected.
        waitFor("domains", () -> spinner(1).getCount() == 4);
    }

    /** Starts the wizard, fills the company page and picks a country on the account page. */
    private void toAccountPage() throws Exception {
        start();
        spinner(1).setSelection(2);
        next(1, "Pine Foods", "+9611234567");
        waitFor("countries", () -> spinner(2).getCount() == 4);
        spinner(2).setSelection(1);
    }

    private ViewPager pager() {
        return a.findViewById(R.id.pager);
    }

    private EditText field(int page, int i) {
        return pager().findViewById(FIELDS[page][i]);
    }

    private Spinner spinner(int page) {
        // Each spinner sits beside its page's first field, so it is searched under that field's
        // parent: domains on page 1, countries otherwise.
        return (Spinner) ((ViewGroup) field(page, 0).getParent()).findViewById(page == 1 ? R.id.sp_domain : R.id.sp_countries);
    }

    /** Fills a page's two fields, clicks Next and returns the first field error, or else the latest toast. */
    private String next(int page, String first, String second) {
        for (int i = 0; i < 2; i++) {
            field(page, i).setText(i == 0 ? first : second);
            // Errors left from an earlier call are cleared, so any error read after the click
            // belongs to this click.
            field(page, i).setError(null);
        }
        a.findViewById(R.id.bt_next).performClick();
        for (int i = 0; i < 2; i++)
            if (field(page, i).getError() != null) return field(page, i).getError().toString();
        // If this click raised no toast, the text of an earlier toast is returned, so callers
        // expect a message from this page.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersACompany() throws Exception {
        start();
        assertEquals("Business", ((TextView) a.findViewById(R.id.tv_header_title)).getText().toString());
        spinner(1).setSelection(2);
        next(1, "Pine Foods", "+9611234567");
        // Next on page 1 moves to page 2 at once, with no server round trip.
        assertEquals(2, pager().getCurrentItem());
        waitFor("countries", () -> spinner(2).getCount() == 4);
        spinner(2).setSelection(1);
        next(2, "pine", "boss@pine.example");
        // Page 2 moves on only after the server's availability answer, so the test polls.
        waitFor("availability", () -> pager().getCurrentItem() == 3);
        assertEquals("Done", ((TextView) a.findViewById(R.id.bt_next)).getText().toString());
        next(3, "Secret12", "Secret12");
        waitFor("success screen", () -> SuccessFragment.isShown(a) && a.findViewById(R.id.tv_got_it) != null);

        Map<String, String> sent = server.requests().get(server.requests().size() - 1);
        // The picks map to sent ids: domain selection 2 sends domainId 2, the second plan sends
        // planId 2, and country selection 1 sends countryId 1. Values are joined with | in the
        // order the assertion lists them.
        assertEquals("12|Pine Foods|+9611234567|2|pine|boss@pine.example|Secret12|2|1", sent.get("cause") + "|" + sent.get("name")
                + "|" + sent.get("phone") + "|" + sent.get("domainId") + "|" + sent.get("username") + "|" + sent.get("email")
                + "|" + sent.get("pass") + "|" + sent.get("planId") + "|" + sent.get("countryId"));
        // After a successful registration the server reports the username as taken.
        assertTrue(server.isTaken("pine"));

        // Learn more opens the guide and leaves the success screen up.
        a.getSupportFragmentManager().findFragmentByTag("success_fragment").getView().findViewById(R.id.tv_learn_more).performClick();
        // Learn more starts an ACTION_VIEW intent and the wizard does not finish.
        assertEquals(Intent.ACTION_VIEW + " false", shadowOf(a).getNextStartedActivity().getAction() + " " + a.isFinishing());

        // Back asks first; on the success screen, YES only closes the wizard.
        a.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // No activity is started after YES, so the wizard closes without moving to another screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aWizardRotatedMidWayKeepsItsPagesAndRegisters() throws Exception {
        toAccountPage();
        // recreate destroys the old instance, so a must point to the new one; the request must
        // still carry the company page's name and domain.
        c.recreate();
        a = c.get();
        next(2, "pine", "boss@pine.example");
        waitFor("availability", () -> pager().getCurrentItem() == 3);
        next(3, "Secret12", "Secret12");
        waitFor("success screen", () -> SuccessFragment.isShown(a));
        Map<String, String> sent = server.requests().get(server.requests().size() - 1);
        assertEquals("Pine Foods|2|pine|Secret12|2|1", sent.get("name") + "|" + sent.get("domainId") + "|" + sent.get("username")
                + "|" + sent.get("pass") + "|" + sent.get("planId") + "|" + sent.get("countryId"));
    }

    @Test
    public void pagesEnforceTheFieldRules() throws Exception {
        start();
        // Each row gives page, first field, second field and expected message. A valid row that
        // still fails reports the spinner left unselected. Every case must leave the pager on its
        // page.
        String[][] cases = {
                {"1", "", "+9611234567", "Invalid company name"},
                {"1", "Pine & Co", "+9611234567", "Remove any special chars"},
                {"1", "Pine", "+961123", "Phone number must be between 7 and 14 characters"},
                {"1", "Pine", "9611234567", "Phone number start with +"},
                {"1", "Pine", "+0611234567", "Remove leading Zeros"},
                {"1", "Pine", "+961-123456", "Invalid phone number"},
                {"1", "Pine", "+9611234567", "Please choose a domain"},
                {"2", "", "boss@pine.example", "Invalid username"},
                {"2", "pine co", "boss@pine.example", "Remove any special characters"},
                {"2", "pine", "boss@pine", "Invalid email"},
                {"2", "pine", "boss@pine.example", "Please choose a country"},
                {"3", "Ab1cd", "Ab1cd", "password should contains between 6 and 18 characters"},
                {"3", "abcdef12", "abcdef12", "password should contains  at least 1 Uppercase Alphabet, 1 Lowercase Alphabet and 1 Number"},
                {"3", "Abcdef12", "Abcdef13", "password doesn't match"}};
        for (String[] c : cases) {
            int page = Integer.parseInt(c[0]);
            // The pager is set straight to the page under test, so earlier pages need not be
            // valid.
            pager().setCurrentItem(page);
            // Page 2 needs its countries loaded before Next can get past the country check.
            if (page == 2) waitFor("countries", () -> spinner(2).getCount() == 4);
            assertEquals(c[3], next(page, c[1], c[2]));
            assertEquals(page, pager().getCurrentItem());
        }
        // A taken username and email are both flagged from the server's availability answer.
        pager().setCurrentItem(2);
        spinner(2).setSelection(1);
        // The server answers that both this username and this email are taken, so both fields get
        // errors and the page stays at 2.
        next(2, "Cedar", "admin@cedar-logistics.example");
        waitFor("availability", () -> field(2, 1).getError() != null);
        assertEquals("username exists|email exists", field(2, 0).getError() + "|" + field(2, 1).getError());
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void leavingBeforeTheAvailabilityReplyIsNoCrash() throws Exception {
        toAccountPage();
        synchronized (server) { // the server answers only once the wizard is gone
            next(2, "pine", "boss@pine.example");
            // The wizard is destroyed while the server's lock is held, so the reply can only
            // arrive after the screen is gone.
            c.pause().stop().destroy();
        }
        // A last request with cause 11 shows the availability query did go out.
        waitFor("availability asked", () -> "11".equals(server.requests().get(server.requests().size() - 1).get("cause")));
        // The pause gives the late reply time to be handled after the lock is released.
        Thread.sleep(300);
        // Preferences is read again from the application; a false flag means no forced close was
        // recorded while handling the reply.
        Preferences.init(RuntimeEnvironment.getApplication());
        assertFalse(Preferences.getInstance().consumeApplicationForcedClosed());
    }

    @Test
    public void twoPageFlowFinishesAndGoesBack() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RegisterViewPager pager = new RegisterViewPager(host, null);
        // FragmentPagerAdapter uses the pager's id as the container for the fragments it adds, so
        // the pager needs one.
        pager.setId(R.id.pager);
        host.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(host.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }
        });
        Button next = new Button(host), back = new Button(host);
        // Counts how many times the Done callback runs.
        final int[] finished = {0};
        pager.setupButtons(next, back, "Done", v -> finished[0]++);
        // With two pages, one Next reaches the last page and the label turns to Done.
        next.performClick();
        assertEquals("Done", next.getText().toString());
        next.performClick(); // the last page is no log fragment: Done still finishes
        assertEquals(1, finished[0]);
        back.performClick(); // back on the first page, the button moves on again
        assertEquals("Next", next.getText().toString());
        next.performClick();
        // Back then Next only moves to page 1 again: the count stays 1 because Next on the first
        // page never finishes.
        assertEquals("1 1", finished[0] + " " + pager.getCurrentItem());
    }
}
