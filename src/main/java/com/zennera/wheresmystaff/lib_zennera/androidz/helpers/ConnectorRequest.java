package com.zennera.wheresmystaff.lib_zennera.androidz.helpers;

import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.lib_zennera.core.net.ParsedCallback;

import java.util.HashMap;

/**
 * Asks the update connector whether the app must be updated. The request is a form POST through
 * the shared HttpClient, so failures reach its error handler. A response body containing "true"
 * means an update is needed. The callback runs on an OkHttp thread.
 */
public class ConnectorRequest {

    private final String url;
    private final HashMap<String, String> params;

    /**
     * Null params send an empty form.
     */
    public ConnectorRequest(String url, HashMap<String, String> params) {
        this.url = url;
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public void execute(final Consumer<Boolean> needUpdate) {
        HttpClient.getInstance().postAsync(url, params, new ParsedCallback<Boolean>(new Parser<Boolean>() {
            @Override
            public Boolean parse(String body) {
                return body != null && body.contains("true");
            }
        }) {
            @Override
            public void onParsed(Boolean parsed) {
                Callbacks.accept(needUpdate, parsed);
            }
        });
    }
}
