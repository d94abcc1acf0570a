package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks for location and camera.
 */
public class LocationPermissions {

    public static boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads an onRequestPermissionsResult: true only when perm is in the answer and granted (an
     * overlapping request is answered with empty arrays).
     */
    public static boolean isGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionBlocked(Activity activity) {
        return isBlocked(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isCameraPermissionBlocked(Activity activity) {
        return isBlocked(activity, Manifest.permission.CAMERA);
    }

    /**
     * Blocked means asked before, still denied and no rationale to show ("don't ask again").
     * Callers request the permission whenever this returns false, so that is when the
     * "asked before" flag is recorded.
     */
    private static boolean isBlocked(Activity activity, String permission) {
        SharedPreferences asked = activity.getSharedPreferences("asked_permissions", Context.MODE_PRIVATE);
        boolean blocked = asked.getBoolean(permission, false)
                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (!blocked) asked.edit().putBoolean(permission, true).apply();
        return blocked;
    }
}
