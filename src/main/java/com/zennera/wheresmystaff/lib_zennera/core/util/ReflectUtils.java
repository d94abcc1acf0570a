/*
 * Two helpers that derive class information from a list or from a path-like string.
 */
package com.zennera.wheresmystaff.lib_zennera.core.util;

import java.util.List;

public class ReflectUtils {
    public static Class firstElementClass(List list) {
        if (list.size() > 0) {
            Object first = list.get(0);
            return first.getClass();
        } else return null;
    }

    public static String extractClassName(String parsedType) {
        String name = "";
        // Takes the characters between the last slash and the last dot, so "a/b/Foo.java" gives
        // "Foo"; with no dot the result is empty.
        for (int i = parsedType.lastIndexOf("/") + 1; i < parsedType.lastIndexOf("."); i++) {
            name += parsedType.charAt(i);
        }
        return name;
    }
}
