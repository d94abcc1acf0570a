/*
 * Robolectric tests of the check rules, the JSON parsers and writer, the local record table and
 * its schema upgrade, and one date helper, built on AppTestBase's signIn and waitFor. Rule
 * failures are caught through the onCheckFailed callback into a shared field that each assertion
 * reads after a rejected record call. Tests that record checks end by waiting for the check table
 * to empty, so a sync still pending cannot reach the next test.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.enums.RecordResult;
import com.zennera.wheresmystaff.core.factory.ObjectFactory;
import com.zennera.wheresmystaff.core.json.AttendanceParser;
import com.zennera.wheresmystaff.core.json.EmployeeParser;
import com.zennera.wheresmystaff.core.json.IdObjectParser;
import com.zennera.wheresmystaff.core.json.LocationParser;
import com.zennera.wheresmystaff.core.json.RecordJsonWriter;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.integration.RecordServiceImpl;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.core.net.parser.WebResultParser;
import com.zennera.wheresmystaff.lib_zennera.core.util.DateUtils;
import com.zennera.wheresmystaff.storage.db.GeoDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RulesTest extends AppTestBase {
    /**
     * The last RecordResult reported through onCheckFailed; it keeps its old value after a
     * successful call, so it is only asserted right after a call that returned false.
     */
    private RecordResult failure;
    /**
     * Owner of the records built in the writer, table and upgrade tests; every constructor
     * argument is a fixed positional string.
     */
    private final Employee e = new Employee("101", "A B", "C", "0", "geo101", "", "1", "", "0", "0", "true", "false", "50", "false");

    /**
     * Signs in with the given code, routes check failures into failure, and optionally requests
     * the tags. It then waits until the tag table holds 3 rows when tags were requested, or 0
     * otherwise, so the rules see a settled table.
     */
    private AppService signInWatchingChecks(String code, boolean tags) throws Exception {
        AppService s = signIn(code);
        s.validationCallbacks.onCheckFailed = (mode, result) -> failure = result;
        if (tags) s.updateTags();
        waitFor("tags", () -> GeoDatabase.getInstance().tagDao.selectAll().size() == (tags ? 3 : 0));
        return s;
    }

    @Test
    public void validatorRulesOnChecks() throws Exception {
        // Without tags stored, any NFC code is unknown.
        AppService s = signInWatchingChecks("both302", false);
        assertFalse(s.recordNfcCheck("04a1b2c3d4"));
        assertEquals(RecordResult.RECORD_TAG_NOT_EXISTS, failure);
        s = signInWatchingChecks("both302", true);
        // Coordinates 0,0 are rejected before any tag is matched.
        assertFalse(s.recordGeoCheck(0, 0, 5));
        assertEquals(RecordResult.LOCATION_NOT_VALID, failure);
        // The right QR code but about 0.056 degrees of latitude (some 6 km) away from the
        // coordinates accepted just below, so the range rule fails.
        assertFalse(s.recordQrCheck(33.95, 35.6, 5, "gate-qr-01"));
        assertEquals(RecordResult.LOCATION_OUTSIDE_RANGE, failure);
        // A matching code and position checks this employee in.
        assertTrue(s.recordQrCheck(33.8936, 35.5015, 5, "gate-qr-01"));
        // Once checked in by QR, a geo check is refused for this employee as the wrong record
        // type.
        assertFalse(s.recordGeoCheck(33.8936, 35.5015, 5));
        assertEquals(RecordResult.RECORD_TYPE_NOT_VALID, failure);
        // A different stored tag is refused, and the checked-in state survives every failed call
        // above.
        assertFalse(s.recordQrCheck(33.9010, 35.5100, 5, "warehouse-qr-02"));
        assertEquals(RecordResult.RECORD_TAG_NOT_VALID, failure);
        assertTrue(s.getAppState().isCheckedIn());
        waitFor("sync", () -> GeoDatabase.getInstance().checkDao.count() == 0); // before the next test
    }

    @Test
    public void checkOutWithoutVerificationSkipsTheTagRules() throws Exception {
        // The first scan of a known tag checks in; the second, with a code that is no tag, is
        // still accepted and checks out.
        AppService s = signInWatchingChecks("both301", true);
        assertTrue(s.recordNfcCheck("04a1b2c3d4"));
        assertTrue(s.recordNfcCheck("not-a-tag"));
        assertFalse(s.getAppState().isCheckedIn());
        waitFor("sync", () -> GeoDatabase.getInstance().checkDao.count() == 0); // before the next test
    }

    @Test
    public void parsersReadGoodRepliesAndSurviveBrokenOnes() throws Exception {
        JSONObject emp = new JSONObject();
        // Every field the parser reads is set to "1", so a missing key can then be tested by
        // removing one.
        for (String k : ("EmployeeID FirstName LastName CompanyName IsCheckedIn Code Logo Type Tag companyLat companyLong"
                + " CheckoutVerification IsRealTime MarginError").split(" ")) emp.put(k, "1");
        WebResult<Employee> ok = new WebResultParser<>(new EmployeeParser()).parse("{\"success\":true,\"id\":1,\"info\":[" + emp + "]}");
        assertTrue(ok.success);
        // flagged stays "0" although every given field is "1", so none of these keys sets it.
        assertEquals("0", ok.result.flagged);
        assertEquals(0, ok.getError().code);
        // Without Code the bare array parser gives null instead of an employee.
        emp.remove("Code");
        assertNull(new EmployeeParser().parse("[" + emp + "]"));
        // A refusal carries its error code inside an info object, with no result.
        WebResult<Employee> refused = new WebResultParser<>(new EmployeeParser()).parse("{\"success\":false,\"id\":0,\"info\":{\"code\":99992}}");
        assertNull(refused.result);
        assertEquals(99992, refused.getError().code);
        // A non-JSON body gives an unsuccessful result without throwing.
        WebResult<Employee> broken = new WebResultParser<>(new EmployeeParser()).parse("<html>502</html>");
        assertFalse(broken.success || broken.result != null);
        // Tag codes come back lower-cased: "GATE-A" becomes "gate-a".
        assertEquals("gate-a", new LocationParser().parse("[{\"ID\":1,\"Tag\":\"GATE-A\",\"Lat\":1,\"Lng\":2}]").get(0).code);
        // Entries without an ID are dropped: two in, one out.
        assertEquals(1, new IdObjectParser().parse("[{\"ID\":1,\"Name\":\"Retail\"},{\"Name\":\"no id\"}]").size());
        assertTrue(new AttendanceParser().parse("not json").isEmpty());
    }

    @Test
    public void jsonWriterSendsCheckFieldsOnlyForCheckRecords() throws Exception {
        CheckRecord check = ObjectFactory.createGeoRecord(e, "33.9", "35.5", "5.0");
        CheckRecord location = ObjectFactory.createLocation(e, 33.8, 35.4, 7);
        // toJsonArray returns text whose elements are themselves JSON strings, hence getString and
        // a second parse per element.
        JSONArray sent = new JSONArray(new RecordJsonWriter(true).toJsonArray(Arrays.asList(check, location)));
        JSONObject c = new JSONObject(sent.getString(0)), l = new JSONObject(sent.getString(1));
        // Only the check record gets ct and rt; both kinds carry the lt and ln coordinates.
        assertEquals("1", c.getString("ct"));
        assertEquals("1", c.getString("rt"));
        assertEquals("33.9", c.getString("lt"));
        assertFalse(l.has("ct") || l.has("rt"));
        assertEquals("35.4", l.getString("ln"));
    }

    @Test
    public void recordTablePagesMarksSentAndDeletesSent() throws Exception {
        RecordServiceImpl store = new RecordServiceImpl(RuntimeEnvironment.getApplication());
        // Three location records with latitudes 1.5, 2.5 and 3.5, in insertion order.
        for (int i = 1; i <= 3; i++) store.insert(ObjectFactory.createLocation(e, i + 0.5, 0, 0));
        // A page of 2 takes the two oldest rows, starting at 1.5.
        List<CheckRecord> page = store.getPage(2);
        assertEquals(2, page.size());
        assertEquals("1.5", page.get(0).latitude);
        // Only the paged rows get tryToSend "1"; the third stays "0".
        store.markSending(page);
        assertEquals("1", store.getAll().get(1).tryToSend);
        assertEquals("0", store.getAll().get(2).tryToSend);
        // deleteSent removes just the marked rows, leaving the 3.5 record.
        store.deleteSent();
        assertEquals(1, store.count());
        assertEquals("3.5", store.getAll().get(0).latitude);
    }

    @Test
    public void upgradeFromVersion8KeepsTheRecordsAndAddsTheLaterColumns() throws Exception {
        // Builds the version 8 schema by hand with one row, so that opening the store afterwards
        // runs the upgrade.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("geo-location", 0, null);
        old.execSQL("create table check_table(id INTEGER primary key autoincrement, user_id varchar(25), type int(1), feedback varchar(80),"
                + " task varchar(80), longitude long, latitude long, accuracy long, check_status boolean, isSent boolean,"
                + " create_date date default (datetime('now','localtime')))");
        old.execSQL("insert into check_table(user_id, latitude) values (?, ?)", new Object[]{"101", "33.9"});
        old.setVersion(8);
        old.close();
        RecordServiceImpl store = new RecordServiceImpl(RuntimeEnvironment.getApplication());
        store.insert(ObjectFactory.createLocation(e, 1.5, 0, 0));
        // The old row survives the upgrade and stays ahead of the new one.
        assertEquals("33.9|1.5", store.getAll().get(0).latitude + "|" + store.getAll().get(1).latitude);
        // The upgraded row gets isRealTime "0", while the newly inserted row reads "1".
        assertEquals("0|1", store.getAll().get(0).isRealTime + "|" + store.getAll().get(1).isRealTime);
        // The upgrade also creates the tag table, empty.
        assertTrue(GeoDatabase.getInstance().tagDao.selectAll().isEmpty());
    }

    @Test
    public void fromNowSecondsReachesAMonthAhead() {
        // 30 days is 2,592,000 seconds, which as milliseconds (2,592,000,000) exceeds the int
        // range; the bound uses 29 days and a long so that elapsed test time does not matter.
        assertTrue(DateUtils.fromNowSeconds(30 * 24 * 3600).after(new Date(System.currentTimeMillis() + 29L * 24 * 3600 * 1000)));
    }
}
