/*
 * Value holder for a change summary parsed from a JSON array whose first object supplies the id,
 * the "nb" count, the date and the changes as strings; only the count is read back.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.model;

import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeRecord {

    private String count;
    private String id;
    private String changes;
    private String date;

    private ChangeRecord(String id, String count, String date, String changes) {
        this.id = id;
        this.count = count;
        this.date = date;
        this.changes = changes;
    }

    public static ChangeRecord empty() {
        // All-zero placeholder that parse returns when it fails.
        return new ChangeRecord("0", "0", "0000-00-00 00:00:00", "0");
    }

    public static Parser<ChangeRecord> parser() {
        return new Parser<ChangeRecord>() {
            @Override
            public ChangeRecord parse(String json) {
                // Any failure, such as malformed JSON, an empty array or a missing key, falls
                // through to empty(), so parse never returns null and the count then reads "0".
                try {
                    JSONArray jsa = new JSONArray(json);
                    JSONObject jso = jsa.getJSONObject(0);
                    String id = jso.getString("id");
                    String count = jso.getString("nb");
                    String date = jso.getString("date");
                    String changes = jso.getString("changes");
                    return new ChangeRecord(id, count, date, changes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ChangeRecord.empty();
            }
        };
    }

    public String getCount() {
        return count;
    }

}
