/*
 * Parses a JSON array of subscription plans into SubscriptionPlan objects, keeping the array
 * order. Numeric fields are read as int or double, and the real-time flag becomes a boolean. On a
 * JSON error the plans parsed so far are returned.
 */
package com.zennera.wheresmystaff.core.json;

import java.util.ArrayList;
import java.util.List;

import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanParser implements Parser<List<SubscriptionPlan>> {
    @Override
    public List<SubscriptionPlan> parse(String s) {
        List<SubscriptionPlan> plans = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // IsRealTime is true only when it equals 1, so 0 or 2 both give false;
                // DiscountRate is kept as a fraction that getDiscountedPrice multiplies by the
                // price.
                plans.add(new SubscriptionPlan(
                        jsonObject.getInt("ID"),
                        jsonObject.getString("Name"),
                        jsonObject.getInt("MaxEmployees"),
                        jsonObject.getDouble("Price"),
                        jsonObject.getDouble("DiscountRate"),
                        jsonObject.getString("Description"),
                        jsonObject.getInt("IsRealTime") == 1));
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return plans;
    }
}
