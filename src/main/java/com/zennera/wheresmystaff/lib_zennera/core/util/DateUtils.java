/*
 * Formats and compares dates as text, mostly in the yyyy-MM-dd HH:mm:ss layout, and turns
 * millisecond spans into hours:minutes:seconds strings.
 */
package com.zennera.wheresmystaff.lib_zennera.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String now() {
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; the year is not padded.
        sb.append(calendar.get(Calendar.YEAR)).append("-")
                .append(TwoDigits.twoDigits(calendar.get(Calendar.MONTH) + 1)).append("-")
                .append(TwoDigits.twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append(" ")
                .append(TwoDigits.twoDigits(calendar.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(TwoDigits.twoDigits(calendar.get(Calendar.MINUTE))).append(":")
                .append(TwoDigits.twoDigits(calendar.get(Calendar.SECOND)));
        return sb.toString();
    }

    public static String formatDuration(long milliseconds) {
        // Example: 3,725,000 ms gives 1 hour and leaves 125,000, then 2 minutes and leaves 5,000,
        // then 5 seconds, formatted as "  01:02:05" with two leading spaces; hours are not wrapped
        // at 24.
        long hours = milliseconds / 3600000L;
        milliseconds -= hours * 3600000L;
        long minutes = milliseconds / 60000L;
        milliseconds -= minutes * 60000L;
        long seconds = milliseconds / 1000L;
        return String.format(Locale.US, "  %02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String format(Date date) {

        // DATE_PATTERN is a mutable static, so changing it changes this output; a new formatter is
        // built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return df.format(date);
    }

    public static String formatDifference(Date a, Date b) {
        long difference = Math.abs(a.getTime() - b.getTime());
        return formatDuration(difference);
    }

    public static Date fromNowSeconds(int seconds) {
        long current = new Date().getTime();
        // The 1000L literal makes the multiplication long, so large second counts do not overflow
        // an int.
        long asMilliseconds = seconds * 1000L;
        long later = current + asMilliseconds;
        return new Date(later);
    }

    public static boolean isBefore(String date1, String date2, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

        // dates that fail to parse count as before
        boolean isBefore = true;

        try {
            // Equal times compare as 0, so they do not count as before.
            if (sdf.parse(date1).compareTo(sdf.parse(date2)) >= 0) {
                isBefore = false;
            }
        } catch (Exception e) {
        }
        return isBefore;
    }
}
