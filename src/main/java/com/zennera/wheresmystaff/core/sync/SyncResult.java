/*
 * Wraps the outcome of a record sync and applies its side effects while being constructed. On
 * success the sent records are removed from the StaffStore. Specific server error codes then cause
 * removal of the first record, a wipe of the store with an employee refresh, or a session clear,
 * each followed by the matching validation callback. A null WebResult skips all of this and leaves
 * the type ONLINE; offlineResult builds such a result and then marks it OFFLINE.
 */
package com.zennera.wheresmystaff.core.sync;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.lib_zennera.core.contract.LogSink;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.core.net.ResultBody;
import com.zennera.wheresmystaff.lib_zennera.androidz.ViewUtils;

public class SyncResult {

	public enum SyncType {
		ONLINE,
		OFFLINE
	}

	private WebResult<ResultBody> webResult;
	private SyncType syncType;

	public SyncResult(WebResult<ResultBody> webResult,
	                  StaffStore staffStore,
	                  AppService appService,
	                  LogSink log) {

		this.syncType = SyncType.ONLINE;
		this.webResult = webResult;

		if (this.webResult != null) {
			this.syncType = SyncType.ONLINE;

			// deleteSent runs before any of the status checks below, whatever code the result carries.
			if (webResult.success) {

				if (log != null) log.log("SyncResult", "deleting database record");

				staffStore.deleteSent();
			}

			// When a log is given, the store's full contents are logged before and after the
			// deletion, so the removed record can be identified.
			if (isRecordFix()) {

				if (log != null) {

					log.log("SyncResult", "it's appear that there is a fix");

					log.log("SyncResult", "record before fix");

					for (CheckRecord data : staffStore.getAll()) log.log("SyncResult", data.toString());
				}

				staffStore.deleteFirst();

				if (log != null) {

					log.log("SyncResult", "record after fix");

					for (CheckRecord data : staffStore.getAll()) log.log("SyncResult", data.toString());
				}
			}

			// The four checks compare against different codes, so at most one branch runs for a
			// given result. Here the store is emptied before the employee is refreshed and the
			// callback fires.
			if (isEmployeeTypeChanged()) {
				staffStore.deleteAll();
				appService.updateEmployee();
				ViewUtils.invokeCallback(appService.validationCallbacks.onEmployeeTypeChanged, null);
			}

			if (isEmployeeCodeChanged()) {
				appService.clearSession();
				ViewUtils.invokeCallback(appService.validationCallbacks.onEmployeeCodeChanged, null);
			}

			if (isEmployeeDeleted()) {
				appService.clearSession();
				ViewUtils.invokeCallback(appService.validationCallbacks.onEmployeeDeleted, null);
			}
		}
	}

	/**
	 * Passing nulls is possible because the constructor touches the store, service and log only
	 * when a WebResult is present.
	 */
	public static SyncResult offlineResult() {
		SyncResult result = new SyncResult(null, null, null, null);
		result.syncType = SyncType.OFFLINE;
		return result;
	}

	// The following checks compare the server's status code against fixed values.
	public boolean isEmployeeTypeChanged() {
		return webResult != null && webResult.getError().code == 99994;
	}

	public boolean isEmployeeCodeChanged() {
		return webResult != null && webResult.getError().code == 99992;
	}

	public boolean isEmployeeDeleted() {
		return webResult != null && webResult.getError().code == 99991;
	}

	public boolean isRecordFix() {
		return webResult != null && webResult.getError().code == 99993;
	}

	@Override
	public String toString() {
		// An offline result prints as SyncResult{webResult=None, syncType=OFFLINE}.
		return "SyncResult{" +
				"webResult=" + (webResult != null ? webResult.toString() : "None") +
				", syncType=" + syncType +
				'}';
	}
}
