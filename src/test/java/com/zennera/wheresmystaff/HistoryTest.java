/*
 * Robolectric tests for the employee history screen. Check records are seeded by posting them over
 * HTTP to the stub server's API, and the test then builds EmployeeLogActivity and polls its list
 * until rows arrive. pickRange sets a date range by calling the menu dialogs' listeners directly
 * rather than tapping their calendars. Each connection test stops the shared server and starts it
 * again on the same port in a finally block, so the field holds a running server for later tests.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.ui.activities.EmployeeLogActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

public class HistoryTest extends AppTestBase {

    /** Posts geo101's check records (in, out, in, out, ...) to the server as one cause-4 batch. */
    private static void postChecks(String... dates) throws Exception {
        // Each date becomes a JSON string holding an escaped object, e.g. "{\"dt\":\"2016-05-02
        // 08:00:00\",\"ct\":\"1\"}". A comma goes before every element except the first.
        StringBuilder data = new StringBuilder();
        for (String dt : dates)
            data.append(data.length() > 0 ? "," : "").append("\"{\\\"dt\\\":\\\"").append(dt).append("\\\",\\\"ct\\\":\\\"1\\\"}\"");
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl()).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only the data parameter is URL-encoded; the other parameters are plain ASCII and are
            // sent as they stand.
            out.write(("cause=4&employeeId=101&employeeCode=geo101&checkStatus=1&data="
                    + URLEncoder.encode("[" + data + "]", "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response code sends the request and waits for the server's reply.
        assertEquals(200, c.getResponseCode());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(EmployeeLogActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Picks a range through the menu's two date dialogs (month 4 is May). */
    private static void pickRange(EmployeeLogActivity a, int fromDay, int toDay) {
        // The menu item shows the from dialog first; setting its date leads to the to dialog, so
        // the loop handles the tags in that order.
        shadowOf(a).clickMenuItem(R.id.menu_select_date);
        for (String tag : new String[]{"from", "to"}) {
            // Dialog fragments are committed asynchronously, so pending transactions are run
            // before each tag lookup.
            a.getFragmentManager().executePendingTransactions();
            DatePickerDialog d = (DatePickerDialog) a.getFragmentManager().findFragmentByTag(tag);
            d.getOnDateSetListener().onDateSet(d, 2016, 4, tag.equals("from") ? fromDay : toDay);
        }
    }

    @Test
    public void historyOpensOnTheCurrentMonthGroupsByDayAndPicksARange() throws Exception {
        signIn("geo101");
        // Two records are dated in the current month, so the month view has data whatever day the
        // test runs.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        // Records pair up as in and out. May 2 gives 08:00 to 12:00 (4:00) plus 13:00 to 17:30
        // (4:30), total 8:30; May 3 gives 1:15; the current month gives 0:30.
        postChecks("2016-05-02 08:00:00", "2016-05-02 12:00:00", "2016-05-02 13:00:00", "2016-05-02 17:30:00",
                "2016-05-03 09:00:00", "2016-05-03 10:15:00", month + "-01 09:00:00", month + "-01 09:30:00");
        EmployeeLogActivity a = Robolectric.buildActivity(EmployeeLogActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.listview);
        waitFor("history rows", () -> list.getAdapter().getCount() > 0);
        assertEquals("From the beginning of the current month", text(a, R.id.date_path));
        // Rows are a day label, one row per in/out pair and a day total, so one pair gives 1 + 1 +
        // 1 = 3.
        assertEquals("only this month's day", 3, list.getAdapter().getCount());
        assertEquals("Total of period\t  00:30:00", text(a, R.id.tv_total));

        pickRange(a, 2, 3);
        // Two days give (1 + 2 + 1) + (1 + 1 + 1) = 7 rows, and the period total is 8:30 + 1:15 =
        // 9:45.
        waitFor("range rows", () -> list.getAdapter().getCount() == 7);
        ListAdapter rows = list.getAdapter();
        assertEquals("from 2016-5-2  to 2016-5-3 ", text(a, R.id.date_path));
        // Day label, two records, day total; then the same for the second day.
        assertEquals("2016-05-02", text(rows.getView(0, null, list), R.id.header));
        // Row 3 is May 2's total row, after its label and two pair rows.
        assertEquals("Total 2016-05-02   08:30:00", text(rows.getView(3, null, list), R.id.date) + " " + text(rows.getView(3, null, list), R.id.value));
        // Row 6 is May 3's total, taken from the adapter item rather than from a built view.
        assertEquals("  01:15:00", ((AttendanceRecord.KeyValue) rows.getItem(6)).getValue());
        assertEquals("Total of period\t  09:45:00", text(a, R.id.tv_total));

        pickRange(a, 9, 3);
        // A start after the end is rejected with a toast, and the seven rows already shown stay as
        // they were.
        assertEquals("Start date is greater than end date!", ShadowToast.getTextOfLatestToast());
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void connectionErrorShowsItsText() throws Exception {
        signIn("geo101");
        int port = server.port();
        // With the server stopped, the history request fails and the empty view must show the
        // error text.
        server.stop();
        try {
            EmployeeLogActivity a = Robolectric.buildActivity(EmployeeLogActivity.class).setup().get();
            waitFor("error text", () -> "Connection Error!".equals(text(a, R.id.empty)));
            assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        } finally {
            server = StubServer.start(port);
        }
    }

    @Test
    public void connectionErrorAfterLeavingAndComingBackShowsItsText() throws Exception {
        signIn("geo101");
        ActivityController<EmployeeLogActivity> c = Robolectric.buildActivity(EmployeeLogActivity.class).setup();
        EmployeeLogActivity a = c.get();
        // The first load has to finish before the lifecycle cycle, so the later failure comes from
        // the range request and not from the opening load.
        waitFor("month loaded", () -> "No Log Available!".equals(text(a, R.id.empty)));
        // The screen goes through a full stop and restart to check that its load still reports
        // errors after coming back.
        c.pause().stop().restart().start().resume();
        int port = server.port();
        server.stop();
        try {
            pickRange(a, 2, 3);
            waitFor("error text", () -> "Connection Error!".equals(text(a, R.id.empty)));
        } finally {
            server = StubServer.start(port);
        }
    }
}
