package com.zennera.wheresmystaff.core.sync;

import com.zennera.wheresmystaff.core.enums.RecordResult;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;

/**
 * Each method builds a RecordResult from the employee, the record and a second record passed as
 * fix.
 */
public interface RequestFactory {

	RecordResult createInsert(Employee employee, CheckRecord data, CheckRecord fix);

	RecordResult createUpdate(Employee employee, CheckRecord data, CheckRecord fix);

	RecordResult createDelete(Employee employee, CheckRecord data, CheckRecord fix);
}
