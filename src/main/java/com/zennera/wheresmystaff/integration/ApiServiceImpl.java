/*
 * Builds a request for the backend by adding an authentication token to the caller's parameter map
 * and posting it through the shared HttpClient singleton to one endpoint. syncRecords blocks and
 * returns its result, while every other request method is asynchronous and hands its outcome to a
 * Consumer from the HTTP callback. Most methods wrap a typed parser in WebResultParser, so the
 * consumer receives a WebResult. checkAvailability, register and sendPhoneInfo instead read the
 * raw response body themselves and reduce it to booleans. The stored Context is used only by
 * isConnected.
 */
package com.zennera.wheresmystaff.integration;

import android.content.Context;
import android.support.v4.util.Pair;

import com.squareup.okhttp.Response;
import com.zennera.wheresmystaff.core.sync.WebApi;
import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.IdObject;
import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.core.json.AttendanceParser;
import com.zennera.wheresmystaff.core.json.EmployeeParser;
import com.zennera.wheresmystaff.core.json.IdObjectParser;
import com.zennera.wheresmystaff.core.json.LocationParser;
import com.zennera.wheresmystaff.core.json.PlanParser;
import com.zennera.wheresmystaff.core.json.RecordParser;
import com.zennera.wheresmystaff.lib_zennera.androidz.ResultCallback;
import com.zennera.wheresmystaff.lib_zennera.androidz.ViewUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DeviceChecks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebCallback;
import com.zennera.wheresmystaff.lib_zennera.core.net.ResultBody;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.core.net.parser.WebResultParser;
import com.zennera.wheresmystaff.lib_zennera.core.net.parser.ResultBodyParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Our API Service
 */
public class ApiServiceImpl implements WebApi {

    /**
     * Every request goes to this one endpoint; the methods differ only in their parameters and in
     * the parser they choose. The system property "wms.api.url" points it elsewhere (a local server).
     */
    private static final String URL_API_SERVER = System.getProperty("wms.api.url", "https://api.backend-service.example/new_api/connector.php");
    /**
     * Parameter key the token is sent under. Any value the caller already put under this key is
     * replaced.
     */
    private static final String AUTHENTICATION_TOKEN = "Token";
    /**
     * Kept only so isConnected can query the device. No request method reads it.
     */
    private Context context;

    public ApiServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Changes the caller's map in place rather than a copy, so after any request the caller's map
     * also holds the token entry. The map must therefore be mutable. Every request method calls
     * this first, before the map is handed to HttpClient.
     */
    private void addAuthToken(HashMap<String, String> parameters) {
        parameters.put(AUTHENTICATION_TOKEN, "YOUR_API_TOKEN");
    }

    @Override
    public WebResult<ResultBody> syncRecords(HashMap<String, String> parameters) {
        addAuthToken(parameters);
        // Blocks and returns the parsed result to the caller instead of using a consumer, and
        // parses the body with ResultBodyParser.
        return HttpClient.getInstance().post(URL_API_SERVER, parameters, new WebResultParser<>(new ResultBodyParser()));
    }

    @Override
    public void signIn(HashMap<String, String> parameters, final Consumer<WebResult<Employee>> consumer) {
        addAuthToken(parameters);
        // Every callback below hands its parsed result to the consumer through Callbacks.accept.
        // This request is built the same way as fetchEmployee, and both parse a single
        // Employee.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<Employee>>(new WebResultParser<>(new EmployeeParser())) {
                    @Override
                    public void onResult(WebResult<Employee> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }

    @Override
    public boolean isConnected() {
        // Answers from the device's own connectivity state through DeviceChecks and sends nothing
        // to the server. A true result does not mean the endpoint is reachable.
        return DeviceChecks.hasInternet(context);
    }

    @Override
    public void fetchEmployee(HashMap<String, String> parameters, final Consumer<WebResult<Employee>> consumer) {
        addAuthToken(parameters);
        // Only the parameters the caller supplies tell this request apart from signIn, since the
        // URL, token and parser are identical.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<Employee>>(new WebResultParser<>(new EmployeeParser())) {
                    @Override
                    public void onResult(WebResult<Employee> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }

    @Override
    public void fetchTags(HashMap<String, String> parameters, final Consumer<WebResult<List<LocationTag>>> consumer) {
        addAuthToken(parameters);
        // Tags are parsed with LocationParser into a list of LocationTag.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<List<LocationTag>>>(new WebResultParser<>(new LocationParser())) {
                    @Override
                    public void onResult(WebResult<List<LocationTag>> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }

    @Override
    public void fetchLastRecord(HashMap<String, String> parameters, final Consumer<WebResult<CheckRecord>> consumer) {
        addAuthToken(parameters);
        // Parses a single CheckRecord with RecordParser, not a list, so the consumer gets at most
        // one record inside the WebResult.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<CheckRecord>>(new WebResultParser<>(new RecordParser())) {
                    @Override
                    public void onResult(WebResult<CheckRecord> result) {
                        Callbacks.accept(consumer, result);
                    }
                });

    }

    @Override
    public void fetchCountries(HashMap<String, String> parameters, final Consumer<WebResult<List<IdObject>>> consumer) {
        addAuthToken(parameters);
        // Countries and domains share IdObjectParser and produce the same result type.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<List<IdObject>>>(new WebResultParser<>(new IdObjectParser())) {
                    @Override
                    public void onResult(WebResult<List<IdObject>> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }

    @Override
    public void fetchDomains(HashMap<String, String> parameters, final Consumer<WebResult<List<IdObject>>> consumer) {
        // Same parser and result type as fetchCountries. Only the caller's parameters make the
        // server return domains instead of countries.
        addAuthToken(parameters);
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<List<IdObject>>>(new WebResultParser<>(new IdObjectParser())) {
                    @Override
                    public void onResult(WebResult<List<IdObject>> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }

    @Override
    public void fetchPlans(HashMap<String, String> parameters, final Consumer<WebResult<List<SubscriptionPlan>>> consumer) {
        addAuthToken(parameters);
        // Plans come back as SubscriptionPlan objects through PlanParser.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<List<SubscriptionPlan>>>(new WebResultParser<>(new PlanParser())) {
                    @Override
                    public void onResult(WebResult<List<SubscriptionPlan>> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }

    @Override
    public void checkAvailability(HashMap<String, String> parameters, final Consumer<Pair<Boolean, Boolean>> consumer) {
        addAuthToken(parameters);
        // Uses a plain WebCallback instead of ResultCallback, so no WebResultParser runs. The body
        // is read and interpreted directly below.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters, new WebCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {
                    // The body must be a JSON array whose first two elements are booleans, or the
                    // strings "true"/"false", which org.json also accepts. For example,
                    // [true,false] yields Pair(true, false). Any extra elements are ignored.
                    JSONArray holder = new JSONArray(response.body().string());
                    Pair<Boolean, Boolean> flags = new Pair<>(holder.getBoolean(0), holder.getBoolean(1));
                    Callbacks.accept(consumer, flags);
                } catch (JSONException ex) {
                    Callbacks.accept(consumer, new Pair<>(false, false));
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void register(HashMap<String, String> parameters, final Consumer<Boolean> consumer) {
        addAuthToken(parameters);
        // Succeeds when the raw body contains the substring "true" anywhere. For example, a body
        // of [true] gives true and a body of false gives false. No JSON parsing happens. Unlike
        // sendPhoneInfo, the result goes through ViewUtils.dispatch rather than Callbacks.accept.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters, new WebCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                // check the response value; delivered on the main thread, since the register
                // screen shows its result from it
                ViewUtils.dispatch(consumer, response.body().string().contains("true"));
            }
        });
    }

    @Override
    public void sendPhoneInfo(HashMap<String, String> parameters, final Consumer<Boolean> consumer) {
        addAuthToken(parameters);
        // Applies the same substring test on "true" as register. It hands the result straight to
        // Callbacks.accept instead of ViewUtils.dispatch.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters, new WebCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                // check the response value
                Callbacks.accept(consumer, response.body().string().contains("true"));
            }
        });
    }

    @Override
    public void fetchHistory(HashMap<String, String> parameters, final Consumer<WebResult<List<AttendanceRecord>>> consumer) {
        addAuthToken(parameters);
        // History entries are parsed with AttendanceParser into a list of AttendanceRecord.
        HttpClient.getInstance().postAsync(URL_API_SERVER, parameters,
                new ResultCallback<WebResult<List<AttendanceRecord>>>(new WebResultParser<>(new AttendanceParser())) {
                    @Override
                    public void onResult(WebResult<List<AttendanceRecord>> result) {
                        Callbacks.accept(consumer, result);
                    }
                });
    }
}
