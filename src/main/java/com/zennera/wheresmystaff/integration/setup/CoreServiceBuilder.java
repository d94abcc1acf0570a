/*
 * Builds an AttendanceSession whose channels are backed by app storage. The employee and the last
 * check record come from Preferences, and the tags from the GeoDatabase tag DAO. Both stores are
 * set up from the context before the session is built. The NFC function combines the device's NFC
 * support with the employee's force-QR flag.
 */
package com.zennera.wheresmystaff.integration.setup;

import android.content.Context;

import com.zennera.wheresmystaff.core.AttendanceSession;
import com.zennera.wheresmystaff.core.model.StaffModel;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Accessor;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Function;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DeviceChecks;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.storage.db.GeoDatabase;

import java.util.List;

public class CoreServiceBuilder {
    public static AttendanceSession createSession(final Context context){

        // Must come before the session is constructed, because its constructor reads the tags and
        // record through these stores right away.
        Preferences.init(context);
        GeoDatabase.init(context);

        return new AttendanceSession(
                new Accessor<Employee>(){

                    @Override
                    public Employee get() {
                        return Preferences.getInstance().getEmployee();
                    }

                    @Override
                    public void set(Employee employee) {
                        Preferences.getInstance().setEmployee(employee);
                    }
                }, new Accessor<List<LocationTag>>() {
            @Override
            public List<LocationTag> get() {
                return GeoDatabase.getInstance().tagDao.selectAll();
            }

            @Override
            public void set(List<LocationTag> tags) {
                // Replaces the stored tags: all rows are deleted, then each tag in the list is
                // inserted one at a time, so an empty list leaves the table empty.
                GeoDatabase.getInstance().tagDao.deleteAll();
                for (LocationTag tag : tags) {
                    GeoDatabase.getInstance().tagDao.insert(tag);
                }
            }
        }, new Accessor<CheckRecord>() {
            @Override
            public CheckRecord get() {
                return Preferences.getInstance().getLastCheckRecord();
            }

            @Override
            public void set(CheckRecord record) {
                Preferences.getInstance().setLastCheckRecord(record);
            }
        }, new Function<Boolean, StaffModel.ObservableFields>() {
            @Override
            public Boolean apply(StaffModel.ObservableFields observableFields) {
                // Check-in is allowed only when DeviceChecks reports NFC available and the
                // employee is not forced to scan QR codes. Either one failing gives false.
                return DeviceChecks.hasNfc(context) && !observableFields.getForceQr().getValue();
            }
        });

    }

}
