/*
 * Answers questions about the current attendance session through one process-wide instance that
 * wraps an AttendanceSession. The questions are whether an employee is logged in, checked in or
 * real-time, whether the last record is geo, and which location mode applies. init must run before
 * getInstance, which throws until then. A nested generator inserts a given number of location
 * records on a background thread. It first checks the app state obtained through AppService, then
 * hands a result enum to a callback when done.
 */
package com.zennera.wheresmystaff.core;

import android.os.AsyncTask;

import com.zennera.wheresmystaff.core.enums.LocationMode;
import com.zennera.wheresmystaff.core.factory.ObjectFactory;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.util.DateUtils;

public class AppChecks {

    private static AppChecks instance;
    private AttendanceSession session;

    private AppChecks(AttendanceSession session){
        this.session = session;
    }


    /**
     * Throws NullPointerException instead of returning null when init has not run yet.
     */
    public synchronized static AppChecks getInstance() {
        if (instance == null) {
            throw new NullPointerException("AppChecks is not initialized yet");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls, even with another session, are
     * ignored, so the first session stays in use.
     */
    public synchronized static void init(AttendanceSession session) {
        if (instance == null) {
            instance = new AppChecks(session);

        }
    }


    public boolean hasEmployee() {
        return session.getEmployeeStore().getEmployee() != null;
    }


    public boolean isCheckedIn() {
        // Testing hasEmployee first means a logged-out user is reported as not checked in even
        // when the stored status is still 1.
        return hasEmployee() && session.isCheckedIn();
    }

    public boolean isRealTime() {

        return session.getEmployeeState().getRealTime().getValue();
    }

    public boolean isTrackingEnabled(){
        // True only when an employee is present, the real-time flag is set and the status is
        // checked in.
        return hasEmployee() && isRealTime() && isCheckedIn();
    }

    public boolean isLastRecordGeo(){
        CheckRecord  record = session.getRecord();
        // A record counts as geo only when its type is the string "1"; a missing record or type
        // gives false.
        return record != null && record.type != null && record.type.equals("1");
    }

    public static class DummyDataGenerator {

        public static void generateDummyData(final int count, final Consumer<DummyDataResult> callback) {

            // generate runs through doInBackground on a worker thread; onPostExecute passes the
            // result to onResult, which hands it to the callback.
            new AsyncTask<Void, Object, DummyDataResult>() {
                protected DummyDataResult generate(Void... params) {
                    try {
                        // The order decides which failure is reported: no employee wins over not
                        // checked in, which wins over not real-time.
                        if (!(AppService.getInstance().getAppState().hasEmployee())) {

                            return DummyDataResult.NO_EMPLOYEE;
                        } else if (!(AppService.getInstance().getAppState().isCheckedIn())) {
                            return DummyDataResult.NOT_CHECKED_IN;
                        } else if (!(AppService.getInstance().getAppState().isRealTime())) {
                            return DummyDataResult.NOT_REAL_TIME;
                        } else {
                            Employee employee = AppChecks.getInstance().getSession().getEmployeeStore().getEmployee();
                            CheckRecord record;
                            // Each record is dated i seconds from now, so count 3 gives three
                            // records 1, 2 and 3 seconds ahead at the same coordinates with
                            // accuracy 10.0; a count of 0 or less inserts nothing but still
                            // returns SUCESS.
                            for (int i = 1; i <= count; i++) {

                                record = ObjectFactory.createLocationWithDate(employee, 35.4, 34.123, 10.0, DateUtils.format(DateUtils.fromNowSeconds(i)));
                                AppService.getInstance().insertRecord(record);

                            }
                            return DummyDataResult.SUCESS;
                        }
                    } catch (Exception e) {
                        // Any failure is reported as an uninitialised service
                    }
                    // Reached only when an exception was caught above, since every other path
                    // returns inside the try.
                    return DummyDataResult.NOT_INIT;

                }

                protected void onResult(DummyDataResult result) {
                    super.onPostExecute(result);
                    callback.accept(result);
                }

                @Override
                protected DummyDataResult doInBackground(Void... voids) {
                    return generate(voids);
                }

                @Override
                protected void onPostExecute(DummyDataResult result) {
                    onResult(result);
                }
            }.execute();
        }

        public enum DummyDataResult {
            SUCESS("Dummy data generated"),
            NO_EMPLOYEE("You must login first"),
            NOT_CHECKED_IN("You must check in first"),
            NOT_INIT("service not initialised"),
            NOT_REAL_TIME("Employee Not Realtime");

            /**
             * The placeholder is always replaced, because each constant passes its own message to
             * the constructor.
             */
            String message = "default";

            DummyDataResult(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

    }

    public AttendanceSession getSession() {
        return session;
    }

    public LocationMode getLocationMode() {
        // Type 1 maps to GEO and 2 to TAG; every other value, including 0 and 3, maps to BOTH.
        switch (session.getEmployeeStore().getObservables().getType().getValue()) {

            case 1:
                return LocationMode.GEO;
            case 2:
                return LocationMode.TAG;
            default:
                return LocationMode.BOTH;
        }
    }
}
