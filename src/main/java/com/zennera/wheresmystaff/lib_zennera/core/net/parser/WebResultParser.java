package com.zennera.wheresmystaff.lib_zennera.core.net.parser;

import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;

import org.json.JSONObject;

/**
 * Reads the reply envelope {"success":..,"id":..,"info":..} and hands info, which may be a JSON
 * array, object or string, to the payload parser. Never throws: a body that is not an envelope
 * gives a failed result with empty info.
 */
public class WebResultParser<T> implements Parser<WebResult<T>> {
    private Parser<T> payload;

    public WebResultParser(Parser<T> payload) {
        this.payload = payload;
    }

    @Override
    public WebResult<T> parse(String body) {
        boolean success = false;
        int id = 0;
        String info = "";
        try {
            JSONObject envelope = new JSONObject(body);
            success = envelope.optBoolean("success", false);
            id = envelope.optInt("id", 0);
            Object value = envelope.opt("info");
            if (value != null) info = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WebResult<>(success, id, info, payload);
    }
}
