package com.zennera.wheresmystaff.core.sync;

import com.zennera.wheresmystaff.core.enums.RecordResult;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;

/**
 * Each method validates a new check record against the employee and the last record, returning
 * the first failing RecordResult or SUCCESS.
 */
public interface RequestFactory {

	RecordResult validateGeoCheck(Employee employee, CheckRecord record, CheckRecord lastRecord);

	RecordResult validateNfcCheck(Employee employee, CheckRecord record, CheckRecord lastRecord);

	RecordResult validateQrCheck(Employee employee, CheckRecord record, CheckRecord lastRecord);
}
