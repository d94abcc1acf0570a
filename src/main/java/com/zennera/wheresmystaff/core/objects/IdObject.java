/*
 * Pairs an integer id with a display name and lets the pair travel inside an Android Parcel. The
 * parcel constructor reads the fields in the same order that writeToParcel writes them. toString
 * returns only the name.
 */
package com.zennera.wheresmystaff.core.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class IdObject implements Parcelable {
    private int id;
    private String name;

    public IdObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Must read in the order writeToParcel writes, int then string; changing one side alone
     * corrupts both values.
     */
    protected IdObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances and arrays.
     */
    public static final Creator<IdObject> CREATOR = new Creator<IdObject>() {
        @Override
        public IdObject createFromParcel(Parcel in) {
            return new IdObject(in);
        }

        @Override
        public IdObject[] newArray(int size) {
            return new IdObject[size];
        }
    };

    @Override
    public String toString() {
        // Only the name is returned; the id does not appear in the text.
        return name;
    }
}
