/*
 * Sends form-encoded requests through one OkHttpClient, either blocking in post or queued in
 * postAsync, and passes failures to an optional error handler. post parses the body with the given
 * Parser and returns null on any exception. getInstance lazily creates a shared instance.
 * ParsedCallback reports its errors to that shared instance, so a handler set on another instance
 * does not receive them.
 */
package com.zennera.wheresmystaff.lib_zennera.core.net;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zennera.wheresmystaff.lib_zennera.core.contract.LogSink;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;

import java.io.IOException;
import java.util.HashMap;

public class HttpClient {
    public static LogSink logger;

    private OkHttpClient client;
    private static HttpClient instance;
    /**
     * Optional; Callbacks.accept turns a null handler into a no-op, and clearErrorHandler resets
     * it.
     */
    private Consumer<Exception> errorHandler;

    public HttpClient() {
        client = new OkHttpClient();
        client.setRetryOnConnectionFailure(true);
    }

    private Request buildRequest(String url, HashMap params) {
        log("Connection", "request builder: url : " + url + " params : " + params);
        Request.Builder request = new Request.Builder();
        request.url(url);

        // With no params the builder keeps OkHttp's default GET method.
        if (params != null) {
            FormEncodingBuilder formBody = new FormEncodingBuilder();

            for (Object key : params.keySet()) {
                // Keys and values are converted with toString, so every value in the map must be
                // non-null.
                formBody.add(key.toString(), params.get(key).toString());
            }

            request.post(formBody.build());
        }
        return request.build();
    }

    public synchronized static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private String readBody(Response response) throws IOException {
        String string = response.body().string();
        // A 404 is reported to the error handler, but the body is still returned and parsed.
        if (response.code() == 404) {
            this.reportError(new IOException("404 error"));
        }
        log("Connection", "WebResult" + string);
        return string;
    }

    public static void log(String tag, String info) {
        logError(tag, info, null);
    }

    public static void logError(String tag, String info, Exception e) {
        LogSink logger = HttpClient.logger;
    }

    public <T> T post(String url, HashMap<String, String> params, Parser<T> parser) {
        Request request = buildRequest(url, params);
        try {
            Response response = client.newCall(request).execute();
            return parser.parse(readBody(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            logError("Connection", String.valueOf(params), exception);
            this.reportError(exception);
            return null;
        }
    }

    public void setErrorHandler(Consumer<Exception> errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void reportError(Exception exception) {
        Callbacks.accept(errorHandler, exception);
    }

    /**
     * This overload calls params.toString() before building, so params must be non-null, unlike
     * the WebCallback overload.
     */
    public <T> void postAsync(String url, HashMap params, ParsedCallback<T> callback) {
        log("Connection", "Posting request : " + params.toString());
        Request request = buildRequest(url, params);
        client.newCall(request).enqueue(callback);
    }


    public void postAsync(String url, HashMap params, WebCallback callback) {
        Request request = buildRequest(url, params);
        client.newCall(request).enqueue(callback);
    }

    public void clearErrorHandler() {
        this.errorHandler = null;
    }
}
