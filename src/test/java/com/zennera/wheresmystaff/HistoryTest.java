package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.ui.activities.EmployeeLogActivity;
import com.zennera.wheresmystaff_realtime.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

public class HistoryTest extends AppTestBase {

    /** Posts check records for employee 101 (geo101) as one cause-4 batch: in, out, in, out, ... */
    private static void postChecks(String... dates) throws Exception {
        StringBuilder data = new StringBuilder("[");
        for (String dt : dates) {
            String rec = "{\"lt\":\"33.9\",\"ln\":\"35.5\",\"ac\":\"5\",\"dt\":\"" + dt + "\",\"ct\":\"1\",\"tid\":\"0\",\"rt\":\"0\"}";
            data.append(data.length() > 1 ? "," : "").append('"').append(rec.replace("\"", "\\\"")).append('"');
        }
        String form = "cause=4&employeeId=101&employeeCode=geo101&checkStatus=1&data=" + URLEncoder.encode(data + "]", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static String text(EmployeeLogActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DatePickerDialog picker(EmployeeLogActivity a, String tag) {
        a.getFragmentManager().executePendingTransactions();
        return (DatePickerDialog) a.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void historyGroupsByDayAndPicksARange() throws Exception {
        signIn("geo101");
        postChecks("2016-05-02 08:00:00", "2016-05-02 12:00:00", "2016-05-02 13:00:00", "2016-05-02 17:30:00",
                "2016-05-03 09:00:00", "2016-05-03 10:15:00");
        final EmployeeLogActivity a = Robolectric.buildActivity(EmployeeLogActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.listview);
        waitFor("history rows", () -> list.getAdapter().getCount() > 0);
        assertEquals("From the beginning of the current month", text(a, R.id.date_path));
        // Label, two records, daily total; then the same for the second day.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("2016-05-02", ((AttendanceRecord.Label) list.getAdapter().getItem(0)).getText());
        assertEquals("  08:30:00", ((AttendanceRecord.KeyValue) list.getAdapter().getItem(3)).getValue());
        assertEquals("Total 2016-05-02", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.date)).getText().toString());
        assertEquals("  04:00:00", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_spent)).getText().toString());
        assertEquals("  01:15:00", ((AttendanceRecord.KeyValue) list.getAdapter().getItem(6)).getValue());
        assertEquals("Total of period\t  09:45:00", text(a, R.id.tv_total));

        // The menu's two date dialogs pick 2016-05-03 only.
        shadowOf(a).clickMenuItem(R.id.menu_select_date);
        DatePickerDialog from = picker(a, "from");
        from.getOnDateSetListener().onDateSet(from, 2016, 4, 3);
        DatePickerDialog to = picker(a, "to");
        to.getOnDateSetListener().onDateSet(to, 2016, 4, 3);
        waitFor("range rows", () -> list.getAdapter().getCount() == 3);
        assertEquals("from 2016-5-3  to 2016-5-3 ", text(a, R.id.date_path));
        assertEquals("Total of period\t  01:15:00", text(a, R.id.tv_total));

        // A start after the end only toasts and keeps the rows.
        shadowOf(a).clickMenuItem(R.id.menu_select_date);
        from = picker(a, "from");
        from.getOnDateSetListener().onDateSet(from, 2016, 4, 9);
        to = picker(a, "to");
        to.getOnDateSetListener().onDateSet(to, 2016, 4, 3);
        assertEquals("Start date is greater than end date!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void connectionErrorShowsItsText() throws Exception {
        signIn("geo101");
        int port = server.port();
        server.stop();
        try {
            final EmployeeLogActivity a = Robolectric.buildActivity(EmployeeLogActivity.class).setup().get();
            waitFor("error text", () -> "Connection Error!".equals(text(a, R.id.empty)));
            assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        } finally {
            server = StubServer.start(port);
        }
    }
}
