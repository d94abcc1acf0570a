package com.zennera.wheresmystaff.lib_zennera.core.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Raw OkHttp callback that only logs. It never reads the body, so subclasses can read it after
 * calling super.
 */
public class WebCallback implements Callback {
    @Override
    public void onFailure(Request request, IOException e) {
        HttpClient.logError("Connection", "request failed : " + request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        HttpClient.log("Connection", "response code : " + response.code());
    }
}
