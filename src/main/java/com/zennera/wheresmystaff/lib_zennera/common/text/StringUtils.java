package com.zennera.wheresmystaff.lib_zennera.common.text;

public class StringUtils {

    /**
     * A file-safe name for a URL: every character outside [A-Za-z0-9._-] becomes "_".
     */
    public static String toFileName(String url) {
        return String.valueOf(url).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
