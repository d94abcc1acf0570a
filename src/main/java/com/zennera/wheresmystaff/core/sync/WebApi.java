/*
 * Declares the server operations the app uses, each keyed by a parameter map. syncRecords returns
 * the same WebResult<ResultBody> type that SyncResult takes, directly and without a callback. The
 * lookups deliver typed WebResults, while a few calls report only a Boolean or a pair of Booleans.
 */
package com.zennera.wheresmystaff.core.sync;

import android.support.v4.util.Pair;

import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.IdObject;
import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.core.net.ResultBody;

import java.util.HashMap;
import java.util.List;

/**
 * Every call takes its request parameters as a string map. All methods but isConnected and
 * syncRecords report through a callback.
 */
public interface WebApi {

	boolean isConnected();

	/**
	 * Unlike the rest, the caller gets the result as the return value and waits for it.
	 */
	WebResult<ResultBody> syncRecords(HashMap<String, String> params);

	/**
	 * The callback receives only a Boolean, with no error details, unlike the WebResult-based
	 * calls. register behaves the same way.
	 */
	void sendPhoneInfo(HashMap<String, String> params, Consumer<Boolean> callback);

	void fetchEmployee(HashMap<String, String> params, Consumer<WebResult<Employee>> callback);

	void register(HashMap<String, String> params, Consumer<Boolean> callback);

	void fetchHistory(HashMap<String, String> params, Consumer<WebResult<List<AttendanceRecord>>> callback);

	void fetchTags(HashMap<String, String> params, Consumer<WebResult<List<LocationTag>>> callback);

	void fetchLastRecord(HashMap<String, String> params, Consumer<WebResult<CheckRecord>> callback);

	void fetchCountries(HashMap<String, String> params, Consumer<WebResult<List<IdObject>>> callback);

	void fetchDomains(HashMap<String, String> params, Consumer<WebResult<List<IdObject>>> callback);

	void signIn(HashMap<String, String> params, Consumer<WebResult<Employee>> callback);

	void fetchPlans(HashMap<String, String> params, Consumer<WebResult<List<SubscriptionPlan>>> callback);

	void checkAvailability(HashMap<String, String> params, Consumer<Pair<Boolean, Boolean>> callback);
}
