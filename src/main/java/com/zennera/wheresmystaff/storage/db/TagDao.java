/*
 * Maps LocationTag objects to and from rows of the tag table, using the database connections from
 * DatabaseTable. Tags are written with their own id and read back with every column as a String.
 * They can be listed or cleared only as a whole.
 */
package com.zennera.wheresmystaff.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.androidz.database.DatabaseTable;

import java.util.ArrayList;

// SQLITE QUERIES TO WORK WITH TAG OBJECTS
public class TagDao extends DatabaseTable<LocationTag> {

    public TagDao(SQLiteOpenHelper database) {
        super(database);
    }

    public long insert(LocationTag tag) {
        // Unlike CheckDao, this uses insert, which in Android returns -1 on failure instead of
        // throwing.
        return writableDatabase().insert(key(), null, toContentValues(tag));
    }

    public ArrayList<LocationTag> fromCursor(Cursor cursor) {
        ArrayList<LocationTag> tagArrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                tagArrayList.add(new LocationTag(cursor.getString(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("code")),
                                cursor.getString(cursor.getColumnIndex("lat")),
                                cursor.getString(cursor.getColumnIndex("lng")))
                );
            } while (cursor.moveToNext());
        }
        // Closed here, so callers pass a fresh cursor and must not read it afterwards.
        cursor.close();
        return tagArrayList;
    }

    public void deleteAll() {
        SQLiteDatabase db = writableDatabase();
        db.execSQL("delete from " + key());
    }

    public ContentValues toContentValues(LocationTag model) {
        ContentValues cv = new ContentValues();
        // id is written explicitly because the tag table has no autoincrement key.
        cv.put("id", model.id);
        cv.put("code", model.code);
        cv.put("lat", model.latitude);
        cv.put("lng", model.longitude);
        return cv;
    }

    public ArrayList<LocationTag> selectAll() {
        return fromCursor(readableDatabase().rawQuery("select * from " + key(), null));
    }

    @Override
    public String key() {
        return "tag";
    }

    @Override
    public String toString() {
        return dump(this);
    }
}
