package com.zennera.wheresmystaff.lib_zennera.core.net.parser;

import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;
import com.zennera.wheresmystaff.lib_zennera.core.net.ResultBody;

import org.json.JSONObject;

/**
 * Reads {"code":..,"message":..} from a reply's info. Never throws: anything that is not such an
 * object gives code 0.
 */
public class ResultBodyParser implements Parser<ResultBody> {
    @Override
    public ResultBody parse(String s) {
        try {
            JSONObject object = new JSONObject(s);
            return new ResultBody(object.optInt("code", 0), object.optString("message", null));
        } catch (Exception e) {
            return new ResultBody(0, null);
        }
    }
}
