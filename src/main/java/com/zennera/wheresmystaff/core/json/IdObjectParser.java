/*
 * Reads a JSON array of objects with ID and Name into IdObject pairs, in array order. Only JSON
 * errors are caught, and the list returned then holds the elements parsed before the error.
 */
package com.zennera.wheresmystaff.core.json;

import com.zennera.wheresmystaff.core.objects.IdObject;

import java.util.ArrayList;
import java.util.List;

import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdObjectParser implements Parser<List<IdObject>> {
    @Override
    public List<IdObject> parse(String s) {
        List<IdObject> objects = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObj = array.getJSONObject(i);
                // ID must be readable as an int; a missing ID or Name aborts the rest of the
                // array.
                int id = jObj.getInt("ID");
                String name = jObj.getString("Name");
                objects.add(new IdObject(id, name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objects;
    }
}
