package com.zennera.wheresmystaff.core.objects;

/**
 * A tag (QR code or NFC uid) and where it is placed. LocationParser and TagDao both build this
 * class.
 */
public class LocationTag {
    public final String id;
    public final String code;
    public final String latitude;
    public final String longitude;

    public LocationTag(String id, String code, String latitude, String longitude) {
        this.id = id;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationTag{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
