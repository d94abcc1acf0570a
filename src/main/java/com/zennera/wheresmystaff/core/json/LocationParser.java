/*
 * Reads a JSON array of location tags, each with ID, Tag, Lat and Lng, into LocationTag objects.
 * All four values are stored as lower-cased strings.
 */
package com.zennera.wheresmystaff.core.json;

import java.util.ArrayList;
import java.util.List;

import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a JSON array of location entries into LocationTag objects. Each entry goes through
 * parseLocation, and a malformed entry ends the loop, leaving the earlier tags in the returned
 * list.
 */
public class LocationParser implements Parser<List<LocationTag>> {
    @Override
    public List<LocationTag> parse(String response) {
        List<LocationTag> locations = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonLoc = arr.getJSONObject(i);
                locations.add(parseLocation(jsonLoc));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    /**
     * All four values are lower-cased, so tag names are compared case-insensitively downstream
     * only if callers lower-case too; lower-casing leaves numeric coordinates unchanged.
     */
    private LocationTag parseLocation(JSONObject jsonL) throws JSONException {
        return new LocationTag(
                jsonL.getString("ID").toLowerCase(),
                jsonL.getString("Tag").toLowerCase(),
                jsonL.getString("Lat").toLowerCase(),
                jsonL.getString("Lng").toLowerCase()
        );
    }
}
