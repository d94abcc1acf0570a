package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.location.Location;

import com.zennera.wheresmystaff.lib_zennera.common.util.ParseUtils;

public class GeoUtils {
    /**
     * Distance in metres between two points given as text; unreadable values count as 0.
     */
    public static double distance(String lat1, String lng1, String lat2, String lng2) {
        float[] results = new float[1];
        Location.distanceBetween(ParseUtils.toDouble(lat1), ParseUtils.toDouble(lng1),
                ParseUtils.toDouble(lat2), ParseUtils.toDouble(lng2), results);
        return results[0];
    }

    /**
     * In range when the distance is at most the allowed range, with the fix accuracy added as a
     * tolerance.
     */
    public static boolean isInRange(String lat1, String lng1, String lat2, String lng2,
                                    String accuracy, String allowedRange) {
        return distance(lat1, lng1, lat2, lng2)
                <= ParseUtils.toDouble(allowedRange) + ParseUtils.toDouble(accuracy);
    }
}
