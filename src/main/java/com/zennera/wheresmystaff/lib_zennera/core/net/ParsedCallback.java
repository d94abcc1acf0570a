/*
 * Async callback that reads the response body, reports 404s and failures to the shared
 * HttpClient's error handler, and passes the body to a Parser whose result goes to onParsed.
 */
package com.zennera.wheresmystaff.lib_zennera.core.net;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import java.io.IOException;

public abstract class ParsedCallback<T> extends WebCallback {
    private Parser<T> parser;

    public ParsedCallback(Parser<T> parser) {
        this.parser = parser;
    }

    public abstract void onParsed(T parsed);

    protected void handleBody(String body) {
        T parsed = parser.parse(body);
        onParsed(parsed);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        super.onFailure(request, e);
        HttpClient.getInstance().reportError(e);
        HttpClient.logError("Connection", "ParsedCallback", e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        super.onResponse(response);
        // An OkHttp body can be read only once, so it is kept for both the log and handleBody.
        String body = response.body().string();
        HttpClient.log("Connection", "WebResult : " + body);
        HttpClient.log("Connection", "WebResponse : " + response);
        // A 404 is reported, but the body is still parsed and delivered.
        if (response.code() == 404) {
            HttpClient.getInstance().reportError(new IOException("404 error"));
        }
        handleBody(body);
    }
}
