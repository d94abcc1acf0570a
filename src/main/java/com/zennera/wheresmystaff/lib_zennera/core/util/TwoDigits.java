/*
 * Pads numbers below ten to two digits, so 7 becomes "07" and 12 stays "12".
 */
package com.zennera.wheresmystaff.lib_zennera.core.util;

import java.util.Locale;

public class TwoDigits {
    public static String twoDigits(int n) {
        return (n < 10) ? String.format(Locale.ENGLISH, "%02d", n) : n + "";
    }
}
