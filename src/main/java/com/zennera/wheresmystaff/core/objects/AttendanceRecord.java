/*
 * Holds one attendance entry: it splits the raw check-in and check-out strings into date and time,
 * and computes the worked duration once in the constructor. Values that do not match the expected
 * shape keep "None" defaults, and a duration that cannot be computed is shown as "Pending!". Two
 * small nested Item types, a text label and a key-value pair, share the Item type with the record.
 */
package com.zennera.wheresmystaff.core.objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.zennera.wheresmystaff.lib_zennera.core.util.DateUtils;

public class AttendanceRecord implements Item {
    private String dateTimeIn;
    private String dateTimeOut;

    /**
     * Defaults stay when a value does not split into exactly two parts on a space.
     */
    private String timeIn = "None", timeOut = "None";
    private String dateIn = "None", dateOut = "None";
    private String locationIn;
    private String locationOut;
    private long durationMillis = 0;
    private String durationText = "";

    public AttendanceRecord(String dateTimeIn, String dateTimeOut, String locationIn, String locationOut) {
        this.dateTimeIn = dateTimeIn;
        this.dateTimeOut = dateTimeOut;
        this.locationIn = locationIn;
        this.locationOut = locationOut;

        // Values are expected as "date time"; anything else keeps the "None" defaults
        String dInArr[] = dateTimeIn.split(" ");
        // A date followed by "08:30:00" splits into two parts; a value with two spaces gives three
        // parts and keeps both defaults.
        String dOutArr[] = dateTimeOut.split(" ");
        if (dInArr.length == 2) {
            this.dateIn = dInArr[0];
            this.timeIn = dInArr[1];
        }
        if (dOutArr.length == 2) {
            this.dateOut = dOutArr[0];
            this.timeOut = dOutArr[1];
        }

        // Both values must match this pattern; parsing is lenient by default with
        // SimpleDateFormat.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date dIn = format.parse(dateTimeIn);
            Date dOut = format.parse(dateTimeOut);

            // The absolute value makes the order irrelevant; in at 08:00:00 and out at 17:30:00 on
            // the same day gives 34,200,000 ms.
            durationMillis = Math.abs(dIn.getTime() - dOut.getTime());
            durationText = DateUtils.formatDifference(dIn, dOut);
        } catch (ParseException e) {
            e.printStackTrace();
            durationText = "Pending!";
        }
    }

    public String getLocationIn() {
        return locationIn;
    }

    public String getLocationOut() {
        return locationOut;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public String getDateIn() {
        return dateIn;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Label and KeyValue implement Item, so they can sit in the same List<Item> as
     * AttendanceRecord.
     */
    public static class Label implements Item {
        private String text;

        public Label(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class KeyValue implements Item {
        private String key;
        private String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
