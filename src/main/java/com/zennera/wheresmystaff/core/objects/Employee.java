/*
 * Holds fourteen String fields of one employee record, all set by a single positional constructor
 * in declaration order. Eight getters expose some of those fields under other names (getLogoUrl
 * returns notes, getAllowedRange returns distance), and toString prints every field.
 */
package com.zennera.wheresmystaff.core.objects;

/**
 * The signed-in employee as the server sends it. Every value is a String; StaffModel reads and
 * writes the fields directly, and Gson stores the whole object under its field names.
 */
public class Employee {
    public String number;
    public String label;
    public String address;
    public String status;
    public String code;
    public String notes;
    public String rank;
    public String detail;
    /**
     * Coordinates are kept as text, so any distance maths needs them parsed first.
     */
    public String latitude;
    public String longitude;
    public String active;
    public String enabled;
    public String distance;
    public String flagged;

    /**
     * Every argument is a String, so swapping two of them still compiles; keep call sites in the
     * same order as the fields above.
     */
    public Employee(String number, String label, String address, String status, String code,
                    String notes, String rank, String detail, String latitude, String longitude,
                    String active, String enabled, String distance, String flagged) {
        this.number = number;
        this.label = label;
        this.address = address;
        this.status = status;
        this.code = code;
        this.notes = notes;
        this.rank = rank;
        this.detail = detail;
        this.latitude = latitude;
        this.longitude = longitude;
        this.active = active;
        this.enabled = enabled;
        this.distance = distance;
        this.flagged = flagged;
    }

    /**
     * The id is the number field.
     */
    public String getId() {
        return number;
    }

    public String getName() {
        return label;
    }

    public String getCheckStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the notes field.
     */
    public String getLogoUrl() {
        return notes;
    }

    public String getType() {
        return rank;
    }

    /**
     * Returns the active field.
     */
    public String getCheckOutValidation() {
        return active;
    }

    /**
     * The range is text, as the server sent it; a numeric comparison must parse it.
     */
    public String getAllowedRange() {
        return distance;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as null, e.g. number='null'.
        return "Employee{" +
                "number='" + number + '\'' +
                ", label='" + label + '\'' +
                ", address='" + address + '\'' +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", notes='" + notes + '\'' +
                ", rank='" + rank + '\'' +
                ", detail='" + detail + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", active='" + active + '\'' +
                ", enabled='" + enabled + '\'' +
                ", distance='" + distance + '\'' +
                ", flagged='" + flagged + '\'' +
                '}';
    }
}
