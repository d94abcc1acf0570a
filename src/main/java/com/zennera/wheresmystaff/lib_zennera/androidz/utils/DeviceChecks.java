/*
 * Static checks on the running device: its SDK level, three system settings read through the
 * ContentResolver, the NFC adapter and the active network. The settings checks read
 * Settings.Global on API 17 (JELLY_BEAN_MR1) and later, and the older System or Secure table
 * before that.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and system setting checks. Settings missing from the system count as their usual default
 * (automatic time on, developer options off).
 */
public class DeviceChecks {

    /**
     * Inclusive, e.g. isAtLeast(17) on an API 17 device is true.
     */
    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    @SuppressWarnings("deprecation")
    public static boolean isAutoTimeEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // From API 17 these keys live in Settings.Global; the deprecated System constants serve
        // older devices.
        if (isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
            return Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, 1) == 1;
        return Settings.System.getInt(resolver, Settings.System.AUTO_TIME, 1) == 1;
    }

    @SuppressWarnings("deprecation")
    public static boolean isAutoTimeZoneEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
            return Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME_ZONE, 1) == 1;
        return Settings.System.getInt(resolver, Settings.System.AUTO_TIME_ZONE, 1) == 1;
    }

    @SuppressWarnings("deprecation")
    public static boolean isDeveloperOptionsEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Any non-zero value counts as enabled.
        if (isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
            return Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        // Before API 17 the developer flag is in Settings.Secure, not Settings.System.
        return Settings.Secure.getInt(resolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * The device has an NFC adapter, switched on or not.
     */
    public static boolean hasNfcHardware(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /**
     * The device has an NFC adapter and it is switched on.
     */
    public static boolean hasNfc(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasInternet(Context context) {
        // A null service is treated as no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that is not yet connected counts as no internet.
        return network != null && network.isConnected();
    }
}
