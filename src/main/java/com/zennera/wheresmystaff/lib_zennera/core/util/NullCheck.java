/*
 * Reports whether any argument is null; with no arguments it returns false.
 */
package com.zennera.wheresmystaff.lib_zennera.core.util;

public class NullCheck {
    public static boolean anyNull(Object... objects) {
        for (Object o : objects) {
            if (o == null) return true;
        }
        return false;
    }

}
