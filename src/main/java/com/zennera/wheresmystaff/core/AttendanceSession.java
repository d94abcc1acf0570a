/*
 * Keeps the employee, location tags and last check record in memory. Each is backed by an Accessor
 * channel that is read once at construction and written back after changes. Employee data sits in
 * a StaffModel built on the employee channel, while tags and record are cached fields. Update
 * methods first change the in-memory value and then call persist, which writes that slot's current
 * value to its channel. usesNfc delegates to the function passed in by the caller.
 */
package com.zennera.wheresmystaff.core;

import com.zennera.wheresmystaff.core.model.StaffModel;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Accessor;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Function;

import java.util.List;

public class AttendanceSession {

    private Accessor<Employee> employeeChannel;
    private Accessor<List<LocationTag>> tagsChannel;
    private Accessor<CheckRecord> recordChannel;

    private StaffModel store;

    private Function<Boolean, StaffModel.ObservableFields> checker;

    private List<LocationTag> tags;
    private CheckRecord record;


    public StaffModel getEmployeeStore() {
        return store;
    }

    public AttendanceSession(Accessor<Employee> employeeChannel, Accessor<List<LocationTag>> tagsChannel, Accessor<CheckRecord> recordChannel
            , Function<Boolean, StaffModel.ObservableFields> checker) {

        this.employeeChannel = employeeChannel;
        this.tagsChannel = tagsChannel;
        this.recordChannel = recordChannel;

        this.store = new StaffModel(employeeChannel);

        // Tags and record are read only here, so changes later made directly through the channels
        // are not seen by getRecord.
        tags = tagsChannel.get();
        record = recordChannel.get();

        this.checker = checker;

    }


    /**
     * Writes whatever the field currently holds, so callers must assign the new value before
     * calling this.
     */
    private void persist(SessionSlot slot) {
        switch (slot) {
            case EMPLOYEE:
                employeeChannel.set(store.getEmployee());
                break;
            case TAGS:
                tagsChannel.set(tags);
                break;
            case RECORD:
                recordChannel.set(record);
                break;
        }
    }

    public void updateEmployee(Employee employee) {
        store.setStaff(employee);
        persist(SessionSlot.EMPLOYEE);
    }

    public void updateStatus(CheckRecord newRecord) {
        // Toggles the status between 1 and 0
        getEmployeeState().setStatus(getEmployeeState().getStatus().getValue() == 1 ? 0 : 1);
        // The new record is assigned before the two persist calls, so the record slot writes the
        // new value and not the previous one.
        record = newRecord;
        persist(SessionSlot.EMPLOYEE);
        persist(SessionSlot.RECORD);
    }

    public void updateTags(List<LocationTag> newTags) {
        tags = newTags;
        persist(SessionSlot.TAGS);
    }

    public StaffModel.ObservableFields getEmployeeState() {
        return store.getObservables();
    }

    public void saveRecord(CheckRecord newRecord) {
        record = newRecord;
        recordChannel.set(newRecord);
        persist(SessionSlot.RECORD);
    }

    public boolean usesNfc() {
        return checker.apply(getEmployeeStore().getObservables());
    }

    public boolean isCheckedIn() {
        // Only status 1 counts as checked in; 0 or any other value counts as checked out.
        return getEmployeeState().getStatus().getValue() == 1;
    }

    /**
     * Clears only the employee, in memory and in storage; the cached tags and record stay as they
     * were.
     */
    public void clear() {
        store.setStaff(null);
        employeeChannel.set(null);
    }


    public CheckRecord getRecord() {
        return record;
    }

    private enum SessionSlot {
        EMPLOYEE,
        TAGS,
        RECORD
    }

}
