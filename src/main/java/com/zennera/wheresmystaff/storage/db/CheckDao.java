/*
 * Maps CheckRecord objects to and from the check_table rows created by GeoDatabase, using the
 * readable and writable databases supplied by DatabaseTable. Rows are read back by fromCursor,
 * which turns every column into a String and closes the cursor. A send cycle uses markSending to
 * set tryToSend to 1 on a batch, and deleteSent to remove every row carrying that mark.
 */
package com.zennera.wheresmystaff.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.wheresmystaff.core.factory.ObjectFactory;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.lib_zennera.androidz.database.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// SQLITE QUERIES TO WORK WITH CHECK OBJECTS
public class CheckDao extends DatabaseTable<CheckRecord> {

    public CheckDao(SQLiteOpenHelper database) {
        super(database);
    }

    /**
     * Returns the number of rows removed; only rows whose tryToSend is 1, as set by markSending or
     * by an inserted record, are affected.
     */
    public int deleteSent() {
        return writableDatabase().delete(key(), "tryToSend=1", null);
    }

    /**
     * insertOrThrow raises SQLException on failure rather than returning -1; the result is the
     * autoincrement id, since toContentValues sends no id.
     */
    public long insert(CheckRecord record) {
        return writableDatabase().insertOrThrow(key(), null, toContentValues(record));
    }

    /**
     * Rows come in ascending id order, so a page of 50 holds the 50 oldest inserts. Locale.US
     * keeps the %d digits ASCII in the SQL.
     */
    public ArrayList<CheckRecord> getPage(int limit) {
        SQLiteDatabase database = readableDatabase();
        Cursor cursor = database.rawQuery(String.format(Locale.US, "select * from %s order by %s limit %d",
                key(), "id", limit), null);
        return fromCursor(cursor);
    }

    /**
     * Every column is read as a String, including ids, booleans and the create_date text; the
     * cursor is closed before returning, so it must not be read again.
     */
    public ArrayList<CheckRecord> fromCursor(Cursor cursor) {
        ArrayList<CheckRecord> checkRecordArrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                checkRecordArrayList.add(new CheckRecord(cursor.getString(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("user_id")),
                                cursor.getString(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("latitude")),
                                cursor.getString(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("accuracy")),
                                cursor.getString(cursor.getColumnIndex("check_status")),
                                cursor.getString(cursor.getColumnIndex("isSent")),
                                cursor.getString(cursor.getColumnIndex("create_date")),
                                cursor.getString(cursor.getColumnIndex("feedback")),
                                cursor.getString(cursor.getColumnIndex("task")),
                                cursor.getString(cursor.getColumnIndex("tagId")),
                                cursor.getString(cursor.getColumnIndex("tryToSend")),
                                cursor.getString(cursor.getColumnIndex("isRealTime"))
                        )
                );


            } while (cursor.moveToNext());
        }
        cursor.close();
        return checkRecordArrayList;
    }

    public void markSending(List<CheckRecord> checkRecords) {
        for (CheckRecord checkRecord : checkRecords) {
            // The copy differs only in tryToSend; the update matches by id, so each record must
            // carry the id read from the database.
            CheckRecord copy = ObjectFactory.copyWithTryToSend(checkRecord,
                    () -> "1");
            updateRecord(copy);
        }
    }

    public int updateRecord(CheckRecord checkRecord) {
        SQLiteDatabase database = writableDatabase();
        // check_table is the same name key() returns. The result is the count of rows changed, 0
        // when no row has that id.
        return database.update("check_table", toContentValues(checkRecord), "id = " + checkRecord.id, null);
    }

    public void deleteAll() {
        SQLiteDatabase db = writableDatabase();
        db.execSQL("delete from " + key());
    }

    /**
     * id and create_date are left out, so an insert gets the autoincrement id and the default
     * local timestamp, and an update leaves both as they were.
     */
    public ContentValues toContentValues(CheckRecord model) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", model.userId);
        cv.put("latitude", model.latitude);
        cv.put("longitude", model.longitude);
        cv.put("accuracy", model.accuracy);
        cv.put("isSent", model.isSent);
        cv.put("check_status", model.checkStatus);
        cv.put("feedback", model.feedback);
        cv.put("task", model.task);
        cv.put("type", model.type);
        cv.put("tagId", model.tagId);
        cv.put("tryToSend", model.tryToSend);
        cv.put("isRealTime", model.isRealTime);
        return cv;
    }

    public ArrayList<CheckRecord> selectAll() {
        return fromCursor(readableDatabase().rawQuery("select * from " + key(), null));
    }

    public int count() {
        // queryNumEntries returns a long, narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(readableDatabase(), key());
    }

    public void deleteFirst() {
        // No ordering is requested, so the row removed is whichever the query yields first; an
        // empty table leaves nothing to delete.
        Cursor cursor = readableDatabase().query(key(), null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            writableDatabase().delete(key(), "id=?", new String[]{id});
        }
        cursor.close();
    }

    @Override
    public String key() {
        // Table name used by the queries in this class.
        return "check_table";
    }

    @Override
    public String toString() {
        return dump(this);
    }

}
