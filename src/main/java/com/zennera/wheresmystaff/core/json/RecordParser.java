/*
 * Builds one CheckRecord from the first object of a JSON array, choosing the check-out or check-in
 * coordinates, accuracy and date according to IsCheckedIn. It fills the local bookkeeping fields
 * with fixed starting values. Any missing key or bad JSON gives null.
 */
package com.zennera.wheresmystaff.core.json;

import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordParser implements Parser<CheckRecord> {
    @Override
    public CheckRecord parse(String s) {
        CheckRecord record = null;
        try {
            JSONArray jArray = new JSONArray(s);
            // Only element 0 is used; an empty array throws and the method returns null.
            JSONObject response = jArray.getJSONObject(0);

            // When checked in, the "Out" values are used, otherwise the "In" values
            boolean isCheckedIn = response.getString("IsCheckedIn").equals("1");
            // Arguments follow the constructor order (id, userId, type, ...), not the key order;
            // isSent "0", task "-1" and tryToSend "0" are fixed values, and checkStatus gets the
            // raw IsCheckedIn string.
            record = new CheckRecord(
                    response.getString("ID"),
                    response.getString("EmployeeID"),
                    response.getString("Type"),
                    isCheckedIn ? response.getString("LongitudeOut") : response.getString("LongitudeIn"),
                    isCheckedIn ? response.getString("LatitudeOut") : response.getString("LatitudeIn"),
                    isCheckedIn ? response.getString("AccuracyOut") : response.getString("AccuracyIn"),
                    response.getString("IsCheckedIn"),
                    "0",
                    isCheckedIn ? response.getString("DateOut") : response.getString("DateIn"),
                    response.getString("Feedback"),
                    "-1",
                    response.getString("tagID"),
                    "0",
                    response.getString("IsRealTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null signals every failure, including a missing Feedback or tagID key.
        return record;
    }
}
