/*
 * Exercises AppService and the connector request against the test server over HTTP, from sign-in
 * through refresh, sync, flush, history, plans and registration. Each asynchronous call is started
 * through the Call interface with a Consumer; reply waits for the first delivered value, and
 * result also asserts that it arrived on the main looper. The onMain field carries that thread
 * check from the callback to the assertion. Tests that sign in rely on AppTestBase for the session
 * and the server state.
 */
package com.zennera.wheresmystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.util.Pair;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.factory.ObjectFactory;
import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.core.sync.SyncResult;
import com.zennera.wheresmystaff.integration.ApiServiceImpl;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.ConnectorRequest;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.storage.db.GeoDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerCallsTest extends AppTestBase {

    @Test
    public void signInLoadsTheEmployee() throws Exception {
        AppService service = signIn("geo101");
        assertTrue(service.getAppState().hasEmployee());
        // The label comes from the employee the server returns for this code.
        assertEquals("Rami Haddad", service.getAppState().getSession().getEmployeeState().getLabel().getValue());
    }

    @Test
    public void signInRefusesAnUnknownCode() throws Exception {
        AppService s = service();
        // The callback is installed before signIn, so the reply cannot arrive unobserved.
        WebResult<Employee> r = result("refused sign-in", c -> { s.responseCallbacks.signInResult = c; s.signIn("nobody"); });
        assertFalse(r.success);
        assertFalse(s.getAppState().hasEmployee());
    }

    @Test
    public void employeeCheckedInOnTheServerIsShownCheckedInWithItsLastRecord() throws Exception {
        // Posts one check-in straight to the sync endpoint, without this device, so that sign-in
        // must restore it from the server.
        HashMap<String, String> p = new HashMap<>(); // a check-in sent from another phone
        p.put("data", new JSONArray().put(new JSONObject().put("lt", "33.9").put("ln", "35.5").put("ct", "1").put("dt", "2020-01-02 08:00:00").toString()).toString());
        p.put("cause", "4");
        p.put("employeeId", "101");
        p.put("checkStatus", "1");
        p.put("employeeCode", "geo101");
        assertTrue(new ApiServiceImpl(RuntimeEnvironment.getApplication()).syncRecords(p).success);
        AppService s = signIn("geo101");
        assertTrue(s.getAppState().isCheckedIn());
        // The restored record carries the ct value "1" sent above as both its status and its type.
        assertEquals("1", s.getAppState().getSession().getRecord().checkStatus);
        assertEquals("1", s.getAppState().getSession().getRecord().type);
    }

    @Test
    public void refreshesTheEmployeeAndStoresTheTags() throws Exception {
        AppService s = signIn("geo101");
        // Changes the type on the server only; updateEmployee must bring it into the session.
        server.changeType("geo101", "3");
        assertTrue(this.<WebResult<Employee>>result("employee", c -> { s.responseCallbacks.employeeResult = c; s.updateEmployee(); }).success);
        assertEquals(3, (int) s.getAppState().getSession().getEmployeeState().getType().getValue());
        WebResult<List<LocationTag>> tags = result("tags", c -> { s.responseCallbacks.tagsResult = c; s.updateTags(); });
        assertEquals(3, tags.result.size());
        // Tags are stored in server order; the second is the QR gate tag.
        assertEquals("gate-qr-01", GeoDatabase.getInstance().tagDao.selectAll().get(1).code);
    }

    @Test
    public void syncStoresTheRecordsOnTheServerAndEmptiesTheTable() throws Exception {
        AppService s = signIn("geo101");
        // The geo check starts a sync whose result arrives at onSyncResult; r.toString() becomes
        // the failure message.
        SyncResult r = this.<SyncResult>result("check-in sync", c -> { s.responseCallbacks.onSyncResult = c; assertTrue(s.recordGeoCheck(33.8938, 35.5018, 10)); });
        assertTrue(r.toString(), server.isCheckedIn("geo101"));
        s.insertRecord(ObjectFactory.createLocation(s.getAppState().getSession().getEmployeeStore().getEmployee(), 33.9, 35.5, 8));
        // flushAndReset sends the queued location record, which reaches the server as its second
        // record with status "-1", and the table ends empty.
        this.<Void>reply("flush", c -> s.flushAndReset(c));
        assertEquals("-1", server.records("geo101").get(1).status);
        assertEquals(0, rows());
        // Every request, syncs included, must carry the token of the first, which is the sign-in;
        // the cause names the offending request.
        for (Map<String, String> sent : server.requests()) // syncs too carry the sign-in's token
            assertEquals(sent.get("cause"), server.requests().get(0).get("Token"), sent.get("Token"));
    }

    @Test
    public void noReplyEndsTheFlushKeepingTheRecordsAndAGetGivesNull() throws Exception {
        AppService s = signIn("geo101");
        s.insertRecord(ObjectFactory.createLocation(s.getAppState().getSession().getEmployeeStore().getEmployee(), 33.9, 35.5, 8));
        // Connections are accepted but never answered.
        server.stop(); // connected, but every request gets no reply
        // The flush still calls back when no reply comes, keeping the row for a later try.
        this.<Void>reply("flush", c -> s.flushRecords(c));
        assertEquals(1, rows());
        // A POST with no reply gives null instead of throwing.
        assertNull(HttpClient.getInstance().post(System.getProperty("wms.api.url"), null, body -> body));
    }

    @Test
    public void codeChangedOnSyncSignsOut() throws Exception {
        AppService s = signIn("geo101");
        server.changeCode("geo101", "geo101b");
        // The sync started by this check sees the new code, signs out and clears the table; the
        // check's own return value is ignored.
        this.<Void>result("code changed", c -> { s.validationCallbacks.onEmployeeCodeChanged = c; s.recordGeoCheck(33.8938, 35.5018, 10); });
        assertFalse(s.getAppState().hasEmployee());
        assertEquals(0, rows());
    }

    @Test
    public void historyPairsTheChecksOfTheRange() throws Exception {
        AppService s = signIn("geo101");
        s.recordGeoCheck(33.8938, 35.5018, 10);
        s.recordGeoCheck(33.8939, 35.5019, 10);
        // Both checks must reach the server before the history is read.
        waitFor("two records on the server", () -> server.records("geo101").size() == 2);
        // A range in 2001 pairs nothing.
        assertEquals(0, this.<WebResult<List<AttendanceRecord>>>result("old", k -> s.fetchHistory("2001-1-1 00:00:00", "2001-1-31 23:59:59", k)).result.size());
        // The wide range pairs the two checks into one row whose time out is the time part of the
        // second record's date, after the space.
        WebResult<List<AttendanceRecord>> r = result("history", k -> s.fetchHistory("2001-1-1 00:00:00", "2999-1-31 23:59:59", k));
        assertEquals(1, r.result.size());
        assertEquals(server.records("geo101").get(1).date.split(" ")[1], r.result.get(0).getTimeOut());
    }

    @Test
    public void plansAvailabilityAndRegister() throws Exception {
        AppService s = service();
        // fetchPlans takes only a Consumer, so its method reference fits Call.
        List<SubscriptionPlan> plans = this.<WebResult<List<SubscriptionPlan>>>result("plans", s::fetchPlans).result;
        assertEquals("Business", plans.get(1).getName());
        // first and second are both false while the name and email are unused, and both true once
        // registered.
        Pair<Boolean, Boolean> free = reply("availability", c -> s.checkAvailability("acme", "cedar@x.example", c));
        assertFalse(free.first || free.second);
        assertTrue(this.<Boolean>result("register", c -> s.register("Acme", "1", "2", "acme", "cedar@x.example", "Secret12", "1", "+9611234567", "34.4", "35.8", c)));
        // Registering the same data twice fails the second time.
        assertFalse(this.<Boolean>result("register again", c -> s.register("Acme", "1", "2", "acme", "cedar@x.example", "Secret12", "1", "+9611234567", "34.4", "35.8", c)));
        Pair<Boolean, Boolean> taken = reply("availability after register", c -> s.checkAvailability("acme", "cedar@x.example", c));
        assertTrue(taken.first && taken.second);
    }

    @Test
    public void updateCheckAsksTheConnector() throws Exception {
        // Asks the connector URL whether an update is required; the reply starts false until the
        // server is told otherwise.
        Call<Boolean> ask = c -> new ConnectorRequest(System.getProperty("wms.connector.url"), null).execute(c);
        assertFalse(reply("no update", ask));
        server.setUpdateRequired(true);
        assertTrue(reply("update", ask));
    }

    /**
     * Starts an asynchronous operation that delivers its outcome to the given callback.
     */
    interface Call<T> {
        void start(Consumer<T> callback) throws Exception;
    }

    /**
     * Written by the reply callback on whichever thread delivers, and read by result once reply
     * has returned.
     */
    private boolean onMain;

    private static int rows() {
        return GeoDatabase.getInstance().checkDao.count();
    }

    /**
     * Gives the app's service without signing in, for calls that need no session.
     */
    private static AppService service() {
        EmployeeServiceFactory.init(RuntimeEnvironment.getApplication());
        return EmployeeServiceFactory.getInstance().getService();
    }

    /** Starts a call and waits for what it delivers. */
    private <T> T reply(String what, Call<T> call) throws Exception {
        // Synchronized because the callback may run on a worker thread while waitFor polls; only
        // the first value is returned.
        final List<T> got = Collections.synchronizedList(new ArrayList<T>());
        call.start(r -> { onMain = Looper.myLooper() == Looper.getMainLooper(); got.add(r); });
        waitFor(what, () -> !got.isEmpty());
        return got.get(0);
    }

    /** The same, for a reply that touches views: it must come on the main thread. */
    private <T> T result(String what, Call<T> call) throws Exception {
        T r = reply(what, call);
        assertTrue(what + " off the main thread", onMain);
        return r;
    }
}
