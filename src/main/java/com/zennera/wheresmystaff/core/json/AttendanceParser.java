/*
 * Turns a JSON array of attendance entries into AttendanceRecord objects, one per element, and
 * fills any missing field with a placeholder instead of failing. If an element is malformed,
 * parsing stops there and the records read so far are still returned.
 */
package com.zennera.wheresmystaff.core.json;

import java.util.ArrayList;
import java.util.List;

import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceParser implements Parser<List<AttendanceRecord>> {
    @Override
    public List<AttendanceRecord> parse(String s) {
        List<AttendanceRecord> records = new ArrayList<>();

        try {
            JSONArray arr = new JSONArray(s);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                // The fallback joins to "NONE NONE", which splits into two parts, so
                // AttendanceRecord shows "NONE" as the date and time and marks the duration
                // "Pending!".
                String dateTimeIn = jObj.optString("DateIn", "NONE" + " " + "NONE");
                String dateTimeOut = jObj.optString("DateOut", "NONE" + " " + "NONE");
                String locationIn = jObj.optString("LocationIn", "NONE");
                String locationOut = jObj.optString("LocationOut", "NONE");
                records.add(new AttendanceRecord(dateTimeIn, dateTimeOut, locationIn, locationOut));
            }
        } catch (Exception e) {
            // The list is never null; on bad input it is empty or holds only the elements read
            // before the failure.
            e.printStackTrace();
        }

        return records;
    }
}
