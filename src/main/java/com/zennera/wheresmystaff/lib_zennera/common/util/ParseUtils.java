package com.zennera.wheresmystaff.lib_zennera.common.util;

/**
 * Text to number or boolean. Never throws: null or unreadable text gives 0, 0.0 or false.
 */
public class ParseUtils {
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Accepts "1" from the server as well as "true" written back by StaffModel.
     */
    public static boolean toBoolean(String s) {
        return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
    }
}
