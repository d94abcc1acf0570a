/*
 * Rounds to a number of decimal places; for example, 3.14159 at 2 places becomes 314.159, then
 * 314, then 3.14.
 */
package com.zennera.wheresmystaff.lib_zennera.core.util;

public class MathUtils {
    public static double round(double value, int places) {
        long factor = (long) Math.pow(10, Math.abs(places));
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
