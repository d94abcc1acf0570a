/*
 * Serialises CheckRecord objects into the compact JSON keys sent upstream, singly or as an array.
 * The writer's own realTime flag is written into non-real-time records. A record that fails to
 * serialise yields null and is left out of the array.
 */
package com.zennera.wheresmystaff.core.json;

import java.util.List;

import com.zennera.wheresmystaff.core.objects.CheckRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordJsonWriter {
    /**
     * Fixed at construction and written as "rt" for each non-real-time record, whatever that
     * record's own isRealTime value is.
     */
    private boolean realTime;

    public RecordJsonWriter(boolean realTime) {
        this.realTime = realTime;
    }

    public String toJson(CheckRecord record) {
        String json = null;
        try {
            JSONObject jRecord = new JSONObject();
            jRecord.put("lt", record.latitude);
            jRecord.put("ln", record.longitude);
            jRecord.put("ac", record.accuracy);
            jRecord.put("dt", record.createDate);
            // Check type, tag and real-time flag are only sent for records that are not real-time
            if (!record.isRealTime.equals("1")) {
                jRecord.put("ct", record.type);
                jRecord.put("tid", record.tagId);
                jRecord.put("rt", realTime ? "1" : "0");
            }

            // Stays null when any step fails, so callers of toJson must check for null.
            json = jRecord.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public String toJsonArray(List<CheckRecord> records) {
        // An empty list gives "[]" without building an array; a null list throws.
        String result = "[]";
        if (records.size() > 0) {
            JSONArray jArray = new JSONArray();
            for (CheckRecord record : records) {
                String recordJson = toJson(record);
                if (recordJson != null) {
                    // Each element is the record's JSON text added as a string, so the output is
                    // an array of quoted strings such as ["{\"lt\":...}"], not of nested objects.
                    jArray.put(recordJson);
                }
            }

            result = jArray.toString();
        }

        return result;
    }
}
