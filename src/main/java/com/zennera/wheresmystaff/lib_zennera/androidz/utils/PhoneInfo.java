package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes the device: manufacturer, model and Android version. Values are never null.
 */
public class PhoneInfo {

    public static Map<String, String> toMap() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        info.put("model", String.valueOf(Build.MODEL));
        info.put("release", String.valueOf(Build.VERSION.RELEASE));
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }

    /**
     * One "key : value" per line, or all on one line separated by ", " when singleLine is set.
     */
    public static String getInfo(boolean singleLine) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : toMap().entrySet()) {
            if (text.length() > 0) text.append(singleLine ? ", " : "\n");
            text.append(entry.getKey()).append(" : ").append(entry.getValue());
        }
        return text.toString();
    }
}
