package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennera.wheresmystaff.ui.activities.RegisterActivity;
import com.zennera.wheresmystaff.ui.fragment.register.SuccessFragment;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegisterTest extends AppTestBase {
    private RegisterActivity a;

    /** Starts the wizard through its manifest entry, as an outside link would. */
    private void start() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), RegisterActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        final ViewGroup plans = a.findViewById(R.id.plan_holder);
        waitFor("plans", () -> plans.getChildCount() == 2);
        plans.getChildAt(1).performClick();
        waitFor("domains", () -> spinner(1, R.id.sp_domain).getCount() == 4);
    }

    private View page(int i) {
        return ((RegisterActivity.RegisterPagerAdapter) ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager))
                .getAdapter()).fragments[i].getView();
    }

    private Spinner spinner(int page, int id) {
        return page(page).findViewById(id);
    }

    private EditText field(int page, int id, String text) {
        EditText e = page(page).findViewById(id);
        e.setText(text);
        return e;
    }

    private int current() {
        return ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Clicks Next and returns the error shown on the field (or the toast when the field has none). */
    private String next(EditText e) {
        a.findViewById(R.id.bt_next).performClick();
        return e.getError() != null ? e.getError().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersACompany() throws Exception {
        start();
        assertEquals("Business", ((TextView) a.findViewById(R.id.tv_header_title)).getText().toString());
        field(1, R.id.et_cpName, "Pine Foods");
        field(1, R.id.et_phone, "+9611234567");
        spinner(1, R.id.sp_domain).setSelection(2);
        a.findViewById(R.id.bt_next).performClick();
        assertEquals(2, current());

        waitFor("countries", () -> spinner(2, R.id.sp_countries).getCount() == 4);
        field(2, R.id.et_username, "pine");
        field(2, R.id.et_email, "boss@pine.example");
        spinner(2, R.id.sp_countries).setSelection(1);
        a.findViewById(R.id.bt_next).performClick();
        waitFor("availability", () -> current() == 3);

        field(3, R.id.et_pass, "Secret12");
        field(3, R.id.et_rePass, "Secret12");
        assertEquals("Done", ((TextView) a.findViewById(R.id.bt_next)).getText().toString());
        a.findViewById(R.id.bt_next).performClick();
        waitFor("success screen", () -> SuccessFragment.isShown(a) && a.findViewById(R.id.tv_got_it) != null);

        Map<String, String> sent = server.requests().get(server.requests().size() - 1);
        assertEquals("12", sent.get("cause"));
        assertEquals("Pine Foods|+9611234567|2|pine|boss@pine.example|Secret12|2|1", sent.get("name") + "|" + sent.get("phone") + "|"
                + sent.get("domainId") + "|" + sent.get("username") + "|" + sent.get("email") + "|" + sent.get("pass") + "|"
                + sent.get("planId") + "|" + sent.get("countryId"));
        assertTrue(server.isTaken("pine"));

        // Back asks first; on the success screen, YES only closes the wizard.
        a.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pagesEnforceTheFieldRules() throws Exception {
        start();
        String[][] company = {
                {"", "+9611234567", "Invalid company name"},
                {"Pine & Co", "+9611234567", "Remove any special chars"},
                {"Pine", "+961123", "Phone number must be between 7 and 14 characters"},
                {"Pine", "+961123456789012", "Phone number must be between 7 and 14 characters"},
                {"Pine", "9611234567", "Phone number start with +"},
                {"Pine", "+0611234567", "Remove leading Zeros"},
                {"Pine", "+961-123456", "Invalid phone number"},
                {"Pine", "+9611234567", "Please choose a domain"}};
        for (String[] c : company) {
            field(1, R.id.et_cpName, c[0]).setError(null);
            EditText phone = field(1, R.id.et_phone, c[1]);
            phone.setError(null);
            assertEquals(c[2], next(c[0].isEmpty() || c[0].contains("&") ? (EditText) page(1).findViewById(R.id.et_cpName) : phone));
            assertEquals(1, current());
        }

        spinner(1, R.id.sp_domain).setSelection(1);
        a.findViewById(R.id.bt_next).performClick();
        waitFor("countries", () -> spinner(2, R.id.sp_countries).getCount() == 4);
        String[][] account = {
                {"", "boss@pine.example", "Invalid username"},
                {"pine co", "boss@pine.example", "Remove any special characters"},
                {"pine!", "boss@pine.example", "Remove any special characters"},
                {"pine", "boss@pine", "Invalid email"},
                {"pine", "boss@pine.example", "Please choose a country"}};
        for (String[] c : account) {
            EditText user = field(2, R.id.et_username, c[0]);
            EditText email = field(2, R.id.et_email, c[1]);
            user.setError(null);
            email.setError(null);
            assertEquals(c[2], next(c[2].contains("email") ? email : user));
        }
        // Taken username and email are both flagged by the server's availability answer.
        spinner(2, R.id.sp_countries).setSelection(1);
        EditText user = field(2, R.id.et_username, "Cedar");
        EditText email = field(2, R.id.et_email, "admin@cedar-logistics.example");
        a.findViewById(R.id.bt_next).performClick();
        waitFor("availability", () -> email.getError() != null);
        assertEquals("username exists", user.getError().toString());
        assertEquals("email exists", email.getError().toString());
        assertEquals(2, current());

        ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        String[][] password = {
                {"Ab1cd", "Ab1cd", "password should contains between 6 and 18 characters"},
                {"Abcdefgh1234567890x", "Abcdefgh1234567890x", "password should contains between 6 and 18 characters"},
                {"abcdef12", "abcdef12", "password should contains  at least 1 Uppercase Alphabet, 1 Lowercase Alphabet and 1 Number"},
                {"ABCDEFGH", "ABCDEFGH", "password should contains  at least 1 Uppercase Alphabet, 1 Lowercase Alphabet and 1 Number"},
                {"Abcdef12", "Abcdef13", "password doesn't match"}};
        for (String[] c : password) {
            EditText pass = field(3, R.id.et_pass, c[0]);
            EditText again = field(3, R.id.et_rePass, c[1]);
            pass.setError(null);
            again.setError(null);
            assertEquals(c[2], next(c[2].contains("match") ? again : pass));
        }
        assertEquals(false, SuccessFragment.isShown(a));
    }
}
