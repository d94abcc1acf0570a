/*
 * Manages an attendance app's staff check records. It creates records from QR, NFC and location
 * input, validates them, stores them locally and uploads them to a web API. It also handles
 * sign-in, registration lookups and profile and tag refreshes. One static instance is built by
 * init and read by getInstance, so init must run before any caller uses the service. Server
 * replies that change state go through handleResponse, which updates the shared AttendanceSession
 * before the public callback holders are dispatched. Record uploads queued through the
 * single-thread executor run one after another, in the order they were submitted.
 */
package com.zennera.wheresmystaff.core;

import android.support.v4.util.Pair;
import android.util.Log;

import com.zennera.wheresmystaff.core.enums.LocationMode;
import com.zennera.wheresmystaff.core.enums.RecordResult;
import com.zennera.wheresmystaff.core.sync.BooleanCallback;
import com.zennera.wheresmystaff.core.sync.RequestFactory;
import com.zennera.wheresmystaff.core.sync.StaffStore;
import com.zennera.wheresmystaff.core.sync.SyncResult;
import com.zennera.wheresmystaff.core.sync.WebApi;
import com.zennera.wheresmystaff.core.factory.ObjectFactory;
import com.zennera.wheresmystaff.core.json.RecordJsonWriter;
import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.IdObject;
import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.core.contract.LogSink;
import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.util.ReflectUtils;
import com.zennera.wheresmystaff.lib_zennera.core.net.ResultBody;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.androidz.ViewUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.PhoneInfo;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listeners are plain public fields in the three holder objects; screens assign them directly, and
 * clearCallbacks empties most of them.
 */
public class AppService {
    public final ResponseCallbacks responseCallbacks = new ResponseCallbacks();
    public final ValidationCallbacks validationCallbacks = new ValidationCallbacks();
    public final SyncCallbacks syncCallbacks = new SyncCallbacks();
    /**
     * Guarded by the class lock, because both getInstance and init are static synchronized.
     */
    private static AppService instance;
    private WebApi webApi;
    private StaffStore recordStore;
    private AttendanceSession session;
    private RequestFactory recordValidator;
    /**
     * A single worker thread, so uploads queued by syncAsync, flushRecords and flushAndReset never
     * overlap with each other.
     */
    private ExecutorService executor;
    private LogSink logSink;
    /**
     * Receives the tracking on or off decision made in checkForRealtime after a geo check.
     */
    private BooleanCallback locationToggle;
    /**
     * Throws a RuntimeException instead of returning null when init has not run yet.
     */
    public static synchronized AppService getInstance() {
        if (AppService.instance == null)
            throw new RuntimeException(
                    "not initialized yet run AppService.init first");
        return AppService.instance;
    }
    /**
     * A second call replaces the instance; listeners assigned on the old instance stay with that
     * old object and are not copied across.
     */
    public static synchronized void init(final AttendanceSession newSession,
                                         final StaffStore newRecords, final WebApi api,
                                         final RequestFactory newValidator, LogSink logSink, BooleanCallback locationToggle) {
        AppService.instance = new AppService(newSession, newRecords, api,
                newValidator, logSink,locationToggle);
    }
    /**
     * Only stores references and creates the worker thread; no network or store work happens here.
     */
    public AppService(AttendanceSession newSession,
                      StaffStore newRecords, WebApi api,
                      RequestFactory newValidator, LogSink logSink, BooleanCallback locationToggle) {
        executor = Executors.newSingleThreadExecutor();
        this.session = newSession;
        this.recordStore = newRecords;
        this.webApi = api;
        this.recordValidator = newValidator;
        this.logSink = logSink;
        this.locationToggle = locationToggle;
    }
    /**
     * Wipes every stored record, including ones not yet uploaded. handleResponse calls this for
     * two server error codes.
     */
    public void clearSession() {
        session.clear();
        recordStore.deleteAll();
    }
    /**
     * After this, events dispatched for the cleared slots have no listener to reach.
     */
    public void clearCallbacks() {
        responseCallbacks.clear();
        validationCallbacks.clear();
        syncCallbacks.clear();
    }
    /**
     * Returns the local id the store assigns. It goes through the singleton's store rather than
     * this object's, so init must have run first.
     */
    public long insertRecord(CheckRecord newRecord) {
        return getInstance().recordStore
                .insert(newRecord);
    }
    /**
     * A null date is left out of the request rather than sent empty. The employee id is read here,
     * so a signed-in employee must already be in the session.
     */
    public void fetchHistory(final String fromDate,
                             final String toDate,
                             final Consumer<WebResult<List<AttendanceRecord>>> onResult) {
        final HashMap<String, String> params = new HashMap<String, String>(
                1);
        params.put("cause", "14");
        params.put("id", session.getEmployeeStore().getEmployee()
                .getId());
        if (fromDate != null) params.put("from", fromDate);
        if (toDate != null) params.put("to", toDate);
        webApi.fetchHistory(params,onResult);
    }
    /**
     * The reply goes straight to the caller without passing through handleResponse, so the session
     * is left as it was. fetchDomains and fetchPlans behave the same way.
     */
    public void fetchCountries(Consumer<WebResult<List<IdObject>>> callback) {
        final HashMap<String, String> params = new HashMap<String, String>(
                1);
        params.put("cause", "10");
        webApi.fetchCountries(params, callback);
    }
    public void fetchDomains(Consumer<WebResult<List<IdObject>>> callback) {
        final HashMap<String, String> params = new HashMap<String, String>(
                1);
        params.put("cause", "9");
        webApi.fetchDomains(params, callback);
    }
    public void fetchPlans(Consumer<WebResult<List<SubscriptionPlan>>> callback) {
        final HashMap<String, String> params = new HashMap<String, String>(
                1);
        params.put("cause", "8");
        webApi.fetchPlans(params, callback);
    }
    /**
     * The meaning of the two booleans in the pair comes from WebApi; nothing here looks at them.
     */
    public void checkAvailability(String username, String email,
                                  Consumer<Pair<Boolean, Boolean>> callback) {
        final HashMap<String, String> params = new HashMap<String, String>(
                1);
        params.put("cause", "11");
        params.put("username", username);
        params.put("email", email);
        webApi.checkAvailability(params, callback);
    }
    /**
     * Values are forwarded as given, with coordinates as strings and no checks. The callback gets
     * the raw outcome and the session is not touched.
     */
    public void register(String name, String countryId, String domainId,
                         String username, String email, String pass,
                         String planId, String phone, String lat, String lng,
                         Consumer<Boolean> callback) {

        logDebug("registering");
        final HashMap<String, String> params = new HashMap<String, String>(
                11);
        params.put("cause", "12");
        params.put("name", name);
        params.put("countryId", countryId);
        params.put("domainId", domainId);
        params.put("username", username);
        params.put("email", email);
        params.put("pass", pass);
        params.put("planId", planId);
        params.put("phone", phone);
        params.put("lat", lat);
        params.put("lng", lng);
        webApi.register(params, callback);
    }
    /**
     * onSyncStarted fires before the request. On success the signInResult is held back until the
     * last record arrives (see requestLastRecord); on failure it is dispatched at once.
     */
    public void signIn(final String employeeCode) {
        logDebug("employee signing in with id : " + employeeCode);
        final HashMap<String, String> params = new HashMap<String, String>(
                2);
        params.put("cause", "1");
        params.put("employeeCode", employeeCode);
        ViewUtils.dispatch(syncCallbacks.onSyncStarted,null);
        this.webApi.signIn(
                params, new Consumer<WebResult<Employee>>() {
                    @Override
                    public void accept(
                            WebResult<Employee> result) {
                        AppService.this.handleResponse(result);
                        // handleResponse must run first: it stores the returned employee, and
                        // requestLastRecord and sendPhoneInfo then read that employee's id from
                        // the session.
                        if (result.success) {
                            requestLastRecord(result);
                            sendPhoneInfo();
                        } else {
                            ViewUtils.dispatch(responseCallbacks.signInResult,result);
                        }
                    }
                });
    }
    /**
     * Looks the employee up by code. The session is refreshed before employeeResult fires, so the
     * listener already sees the new data.
     */
    public void updateEmployee() {
        log("updating employee", true);
        final HashMap<String, String> params = new HashMap<String, String>(
                2);
        params.put("cause", "2");
        params.put("employeeCode", session.getEmployeeStore()
                .getEmployee().getCode());
        ViewUtils.dispatch(syncCallbacks.syncEmployeeCallback, null);
        webApi.fetchEmployee(params,
                new Consumer<WebResult<Employee>>() {
                    @Override
                    public void accept(
                            WebResult<Employee> result) {
                        AppService.this.handleResponse(result);
                        ViewUtils.dispatch(responseCallbacks.employeeResult, result);
                    }
                });
    }
    /**
     * Looks tags up by employee id. handleResponse stores the list in the session only when its
     * first element is a LocationTag.
     */
    public void updateTags() {
        log("updating tags", true);
        final HashMap<String, String> params = new HashMap<String, String>(
                1);
        params.put("cause", "3");
        params.put("employeeId", session.getEmployeeStore()
                .getEmployee().getId());
        ViewUtils.dispatch(syncCallbacks.syncTagsCallback, null);
        webApi.fetchTags(params,
                new Consumer<WebResult<List<LocationTag>>>() {
                    @Override
                    public void accept(
                            WebResult<List<LocationTag>> result) {
                        AppService.this.handleResponse(result);
                        ViewUtils.dispatch(responseCallbacks.tagsResult, result);
                    }
                });
    }
    /**
     * Takes the sign-in result so that it can be dispatched after recordResult. Sign-in listeners
     * therefore find the last record already saved in the session. This happens even when the
     * last-record request itself failed.
     */
    private void requestLastRecord(final WebResult<Employee> result) {
        log("requesting last record from website", true);
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("cause", "5");
        params.put("employeeId", session.getEmployeeStore().getEmployee()
                .getId());
        webApi.fetchLastRecord(params,new Consumer<WebResult<CheckRecord>>() {
            @Override
            public void accept(WebResult<CheckRecord> response) {
                handleResponse(response);
                ViewUtils.dispatch(responseCallbacks.recordResult,response);
                ViewUtils.dispatch(responseCallbacks.signInResult, result);
            }
        });
    }
    public BooleanCallback getLocationToggle() {
        return locationToggle;
    }
    /**
     * Runs without waiting: the boolean reply is ignored and only a log line is written.
     */
    private void sendPhoneInfo() {
        log("sending phone information", true);
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("cause", "17");
        params.put("type", "1");
        params.put("intendedId", session.getEmployeeStore().getEmployee()
                .getId());
        // putAll runs last, so if a key clashes, the PhoneInfo value replaces the one put above.
        params.putAll(PhoneInfo.toMap());
        this.webApi.sendPhoneInfo(params, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                log("phone spec sent", false);
            }
        });
    }
    /**
     * Queued on the worker thread, so it runs after any sync already waiting there. The callback
     * is called from within the worker task once the drain ends.
     */
    public void flushRecords(final Consumer<Void> callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The callback runs after sendRecords returns, even when nothing was sent because
                // the device was offline or the store was empty.
                AppService.this.sendRecords();
                Callbacks.accept(callback,null);
            }
        });
    }
    /**
     * After the drain, listeners get a count of 0, then recordsSent, then the caller's callback,
     * all called from within the worker task.
     */
    public void flushAndReset(final Consumer<Void> callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                AppService.this.sendRecords();
                Callbacks.accept(responseCallbacks.pendingCount,0);
                Callbacks.accept(responseCallbacks.recordsSent,null);
                Callbacks.accept(callback,null);
            }
        });
    }
    /**
     * queued=true means each pass sends a page of at most 1000 records rather than the whole
     * store.
     */
    public void syncAsyncDefault(Consumer<SyncResult> callback) {
        syncAsync(true, callback);
    }
    /**
     * Runs on the worker thread. queued=false sends every stored record in one request. The result
     * reaches the callback through notifyResult.
     */
    public void syncAsync(final boolean queued, final Consumer<SyncResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SyncResult result = sendPending(queued);
                notifyResult(queued, callback, result);
            }
        });
    }
    /**
     * Runs on the calling thread, which here is the worker thread inside sendPending, and sends
     * the full set.
     */
    private SyncResult syncNow() {
        return sendPending(false);
    }
    private void notifyResult(boolean queued, Consumer<SyncResult> callback, SyncResult result) {
        recordStore.count();
        ViewUtils.dispatch(callback,result);
    }
    /**
     * Synchronized on the instance, so two check calls cannot both validate against the same
     * session record at once. Coordinates become strings by concatenation, for example 12.5
     * becomes "12.5". The record is validated against the employee and the session's current
     * record before anything is stored.
     */
    public synchronized boolean recordQrCheck(double latitude, double longitude,
                                             double accuracy, String tag) {
        Logger.log("CheckService", "proceed with qr tag");
        Logger.log("CheckService", "creating qr record");
        final CheckRecord newRecord = ObjectFactory.createQrRecord(session
                        .getEmployeeStore().getEmployee(),
                latitude + "", longitude + "", accuracy + "", tag);
        Logger.logFormatted("CheckService", "record created %s",
                newRecord.toString());
        // validate the record
        final RecordResult result = recordValidator.validateQrCheck(session
                .getEmployeeStore().getEmployee(), newRecord, session
                .getRecord());
        Logger.logFormatted("CheckService", "record validation result %s",
                result.name());
        // The insert comes before updateStatus, and the sync is queued last, so the queued upload
        // finds the new row already in the store.
        if (result == RecordResult.SUCCESS) {
            Logger.log("CheckService", "adding record to database");
            // Unlike recordGeoCheck, the returned id is only logged and is not checked.
            long localId = recordStore.insert(newRecord);
            Logger.logFormatted("CheckService",
                    "record added with localid {%d} and content {%s}", localId,
                    newRecord.toString());
            Logger.log("CheckService", "updating employee status");
            // record success - update employee state
            session.updateStatus(newRecord);
            Logger.logFormatted("CheckService",
                    "%s", getAppState().getSession().getEmployeeStore()
                            .getEmployee().toString());
            // send pending records to the server
            Logger.log("CheckService",
                    "starting request to async");
            // The upload is only queued here, so this method returns before it finishes; the
            // outcome arrives later through onSyncResult.
            syncAsyncDefault(responseCallbacks.onSyncResult);
        }
        if (result != RecordResult.SUCCESS) {
            ViewUtils.dispatch(validationCallbacks.onCheckFailed,LocationMode.TAG, result);
            return false;
        } else {
            return true;
        }
    }
    /**
     * Follows the same validate, store, update and queue steps as recordQrCheck, with the record
     * built from the tag uid alone.
     */
    public synchronized boolean recordNfcCheck(String uid) {
        Logger.logFormatted("CheckService", "proceed with nfc tag %s", uid);
        Logger.log("CheckService", "creating nfc record");
        final CheckRecord newRecord = ObjectFactory.createNfcRecord(session
                .getEmployeeStore().getEmployee(), uid);
        Logger.logFormatted("CheckService", "record created %s",
                newRecord.toString());
        // validate the record
        final RecordResult result = recordValidator.validateNfcCheck(session
                .getEmployeeStore().getEmployee(), newRecord, session
                .getRecord());
        Logger.logFormatted("CheckService", "record validation result {%s}",
                result.name());
        if (result == RecordResult.SUCCESS) {
            Logger.log("CheckService", "adding record to database");
            long localId = recordStore.insert(newRecord);
            Logger.logFormatted("CheckService",
                    "record added with localid {%d} and content {%s}", localId,
                    newRecord.toString());
            Logger.log("CheckService", "updating employee status");
            // record success - update employee state
            session.updateStatus(newRecord);
            Logger.logFormatted("CheckService",
                    "%s", getAppState().getSession().getEmployeeStore()
                            .getEmployee().toString());
            // send pending records to the server
            Logger.log("CheckService",
                    "starting request to async");
            syncAsyncDefault(responseCallbacks.onSyncResult);
        }
        if (result != RecordResult.SUCCESS) {
            ViewUtils.dispatch(validationCallbacks.onCheckFailed,LocationMode.TAG, result);
            return false;
        } else {
            return true;
        }
    }
    /**
     * Stores a plain location point with no validation and no status change, and skips it when no
     * employee is signed in. The sync that follows has no callback.
     */
    public synchronized void saveGeoRecord(double latitude, double longitude,
                                      double accuracy) {
        if (session.getEmployeeStore().getEmployee() != null) {
            final CheckRecord record = ObjectFactory.createLocation(
                    session.getEmployeeStore().getEmployee(), latitude, longitude, accuracy);
            recordStore.insert(record);
            syncAsyncDefault(null);
        }
    }
    /**
     * Same flow as recordQrCheck with two differences: a failed insert also counts as a failure,
     * and a success also runs checkForRealtime. Failures are reported as LocationMode.GEO.
     */
    public synchronized boolean recordGeoCheck(double latitude, double longitude,
                                  double accuracy) {
        Logger.log("CheckService", "proceed with geo check");
        Logger.log("CheckService", "creating geo record");
        final CheckRecord newRecord = ObjectFactory.createGeoRecord(session
                        .getEmployeeStore().getEmployee(),
                latitude + "", longitude + "", accuracy + "");
        Logger.logFormatted("CheckService", "record created %s",
                newRecord.toString());
        // geo check
        RecordResult result = recordValidator.validateGeoCheck(session
                .getEmployeeStore().getEmployee(), newRecord, session
                .getRecord());
        Logger.logFormatted("CheckService", "record validation result {%s}",
                result.name());
        if (result == RecordResult.SUCCESS) {
            Logger.log("CheckService", "adding record to database");
            long localId = recordStore.insert(newRecord);
            if (localId != -1) {
                Logger.logFormatted("CheckService",
                        "record added with localid {%d} and content {%s}",
                        localId, newRecord.toString());
                Logger.log("CheckService", "updating employee status");
                Logger.logFormatted("CheckService",
                        "%s", getAppState().getSession().getEmployeeStore()
                                .getEmployee().toString());
                // record success - update employee state
                session.updateStatus(newRecord);
                // check for sync settings for status
                checkForRealtime();

            } else {
                result = RecordResult.FAILED;
            }
            // send pending records to the server
            Logger.log("CheckService",
                    "starting request to async");
            // Still queued when the insert failed, so records stored earlier are uploaded anyway.
            syncAsyncDefault(responseCallbacks.onSyncResult);
        }
        if (result != RecordResult.SUCCESS) {
            ViewUtils.dispatch(validationCallbacks.onCheckFailed,LocationMode.GEO, result);
            return false;
        } else {
            return true;
        }
    }

    /**
     * AppChecks is reinitialized with this service's session on every call, so the returned object
     * reads the current session.
     */
    public AppChecks getAppState() {
        AppChecks.init(session);
        return AppChecks.getInstance();
    }
    /**
     * Called after updateStatus, so it reads the status just set. It reports true only when the
     * status value is 1 and the flag is true. A null flag throws on unboxing.
     */
    private void checkForRealtime() {
        Log.e("AppService", " checkForRealtime() -->");
        boolean onDuty = session.getEmployeeState().getStatus().getValue() == 1;
        locationToggle.setTrackingEnabled(onDuty && session.getEmployeeState().getRealTime().getValue());
    }
    /**
     * Starts with an offline result, which is returned when there is nothing to send, when there
     * is no connection, or when the reply is null. syncRecordCallback fires on every call,
     * including calls with nothing to send.
     */
    private SyncResult sendPending(boolean queued) {
        // Building the request marks the chosen records as sending, and this happens before the
        // connection check below.
        HashMap<String, String> params = queued ? buildRequest(1000) : buildFullRequest();
        SyncResult result = SyncResult.offlineResult();
        ViewUtils.dispatch(syncCallbacks.syncRecordCallback, null);
        if (params.size() > 0) {
            String errorMessage;
            if (webApi.isConnected()) {
                Logger.log("CheckService", "sending request to online database");
                WebResult<ResultBody> resultWebResult = webApi.syncRecords(params);
                if (resultWebResult != null) {
                    Logger.logFormatted("CheckService",
                            "request result {%s}",
                            resultWebResult.toString());
                    // The SyncResult is built from the reply together with the store and this
                    // service.
                    result = new SyncResult(resultWebResult, recordStore, this, logSink);
                    Logger.logFormatted("CheckService", "result parsed {%s}", result.toString());
                    if (result.isRecordFix()) {
                        ViewUtils.dispatch(responseCallbacks.onCancelNotifications,null);
                        logSink.log("AppService", "{{{{{bad : re-sync}}}}");
                        // The full re-send runs at once on the same thread and its result is
                        // discarded; the caller receives the first result.
                        syncNow();
                    }
                    return result;
                } else {
                    errorMessage = "resultWebResult is null";
                }
            } else {
                errorMessage = "offline handle requested";
            }
            Logger.log("CheckService", errorMessage);
        } else {
            Logger.getInstance().log("AppService", new String[]{"No parameters"});
        }
        return result;
    }
    /**
     * Each pass sends one page of at most 1000 records and then calls itself again while that pass
     * lowered the store count. It stops when the count is zero, the connection is lost, or a pass
     * removes nothing (a null reply or a rejected batch). If every pass clears what it sent, 2500
     * stored records take three passes.
     */
    private void sendRecords() {
        // Taken before the pass so the recursive call only happens when the pass actually lowered
        // the count.
        final int recordsCount = recordStore.count();
        Logger.getInstance().log("AppService", new String[]{"sending records"});
        if (this.webApi.isConnected() && recordsCount > 0) {
            // Reports the count before each pass. With 2500 records and every pass clearing its
            // page, listeners get 2500, then 1500, then 500.
            Callbacks.accept(responseCallbacks.pendingCount,recordsCount);
            sendPending(true);
            if (recordStore.count() < recordsCount) sendRecords(); // recursion uses buildRequest(1000)
        }
    }
    /**
     * On success the session is updated according to the payload type. An Employee refreshes it, a
     * list whose first element is a LocationTag goes to updateTags, and a CheckRecord becomes the session
     * record. An empty list, or one whose element class is not found, changes nothing. A failed
     * result must carry an error, since its code is read directly.
     */
    private <T> void handleResponse(WebResult<T> result) {
        // The whole result, including any error, is logged before it is inspected.
        logDebug(result.toString());
        if (result.success) {
            // The three type checks are independent, and each one handles its own payload shape.
            if (result.result instanceof Employee)
                session
                        .updateEmployee((Employee) result.result);
            if (result.result instanceof List) {
                List list = (List) result.result;
                Class clazz = ReflectUtils.firstElementClass(list);
                if (clazz != null) {
                    if (clazz == LocationTag.class)
                        session
                                .updateTags(list);
                }
            }
            if (result.result instanceof CheckRecord) {
                session.saveRecord((CheckRecord) result.result);
            }
        } else {
            // these error codes clear the local session
            if (result.getError().code == 99992) {
              Callbacks.accept(validationCallbacks.onEmployeeCodeChanged,null);
                clearSession();
            }
            // The listener for each code fires before clearSession, so it can still read the old
            // session and records.
            if (result.getError().code == 99991) {
                Callbacks.accept(validationCallbacks.onEmployeeDeleted,null);
                clearSession();
            }
        }
    }
    /**
     * A limit of 0 tells buildRequest to use getAll instead of a page.
     */
    private HashMap<String, String> buildFullRequest() {
        return buildRequest(0);
    }
    /**
     * Returns an empty map when no records are found, and sendPending treats a size of 0 as
     * nothing to send. Otherwise the map holds the records as a JSON array, written according to
     * the session's real-time flag, along with the employee's id and code.
     */
    private HashMap<String, String> buildRequest(int limit) {
        Logger.log("CheckService", "building request");
        List<CheckRecord> records = limit == 0 ? recordStore
                .getAll() : recordStore.getPage(limit);
        Logger.logFormatted("CheckService",
                "records count {%d}", records.size());
        HashMap<String, String> params = new HashMap<String, String>();
        if (!records.isEmpty()) {
            log("building request with code : " + session.getEmployeeStore().getEmployee().getCode(), true);
            log("building request with type : " + session.getEmployeeStore().getEmployee().getType(), true);
            RecordJsonWriter writer = new RecordJsonWriter(session
                    .getEmployeeStore().getObservables().getRealTime().getValue());
            String jsonText = writer.toJsonArray(records);
            params.put("cause", "4");
            params.put("data", jsonText);
            params.put("employeeId", session.getEmployeeStore()
                    .getEmployee().getId());
            // Only the first record's checkStatus is sent for the whole batch.
            params.put("checkStatus", records.get(0).checkStatus);
            params.put("employeeCode", session.getEmployeeStore().getEmployee().getCode());
            // Escaped quotes are removed only in the log text; the map sent keeps them.
            Logger.logFormatted("CheckService", "request => %s", params.toString().replace("\\\"",""));
            // Marked after the JSON is written, so the marked set is the same as the set that was
            // serialized.
            recordStore.markSending(records);
        } else {
            logDebug("no records found");
        }
        return params;
    }
    /**
     * Logs the message without the employee id.
     */
    private void logDebug(String s) {
        log(s, false);
    }
    /**
     * A null message becomes "null reason". With withEmployeeId set and an employee present, the
     * id is appended, giving for example "updating tags with id : 42". Each such call
     * reinitializes AppChecks through getAppState.
     */
    private void log(String s, boolean withEmployeeId) {
        if (s == null)
            s = "null reason";
        StringBuilder sb = new StringBuilder(s);
        if (withEmployeeId) {
            if (getAppState().hasEmployee()) {
                sb.append(" with id : ");
                sb.append(session.getEmployeeStore().getEmployee().getId());
            }
        }
        logSink.log("AppService", sb.toString());
    }
    /**
     * An inner class, so each holder belongs to one AppService instance.
     */
    public class ResponseCallbacks {
        public Consumer<Void> voidCallbackF;
        public Consumer<Void> onCancelNotifications;
        public Consumer<Void> recordsSent;
        /**
         * Receives the results of the syncs queued by the three check methods.
         */
        public Consumer<SyncResult> onSyncResult;
        public Consumer<WebResult<Employee>> signInResult;
        public Consumer<WebResult<Employee>> employeeResult;
        public Consumer<WebResult<CheckRecord>> recordResult;
        public Consumer<WebResult<List<LocationTag>>> tagsResult;
        /**
         * Gets the store count before each drain pass, and 0 after flushAndReset.
         */
        public Consumer<Integer> pendingCount;

        /**
         * onCancelNotifications and pendingCount are not reset here and keep their last value.
         */
        public void clear() {
            onSyncResult = null;
            signInResult = null;
            employeeResult = null;
            recordResult = null;
            tagsResult = null;
            voidCallbackF = null;
            recordsSent = null;

        }
    }
    /**
     * onCheckFailed gets the location mode together with the failed validation result. The
     * employee listeners fire from handleResponse before the session is cleared.
     */
    public class ValidationCallbacks {
        public BiConsumer<LocationMode, RecordResult> onCheckFailed;
        public Consumer<Void> onEmployeeTypeChanged;
        public Consumer<Void> onEmployeeCodeChanged;
        public Consumer<Void> onEmployeeDeleted;

        public void clear() {
            onCheckFailed = null;
            onEmployeeTypeChanged = null;
            onEmployeeCodeChanged = null;
            onEmployeeDeleted = null;

        }
    }
    /**
     * Each of these start signals is dispatched with null right before its request is built or
     * sent.
     */
    public class SyncCallbacks {
        public Consumer<Void> onSyncStarted;
        public Consumer<Void> syncEmployeeCallback;
        public Consumer<Void> syncTagsCallback;
        /**
         * Fires on every sendPending call: each pass of sendRecords, each syncAsync, and the full
         * re-send after a record fix.
         */
        public Consumer<Void> syncRecordCallback;

        public void clear() {
            onSyncStarted = null;
            syncEmployeeCallback = null;
            syncTagsCallback = null;
            syncRecordCallback = null;

        }
    }
}
