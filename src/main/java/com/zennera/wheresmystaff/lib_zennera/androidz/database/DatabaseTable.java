package com.zennera.wheresmystaff.lib_zennera.androidz.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.wheresmystaff.lib_zennera.core.contract.Keyed;

import java.util.Arrays;

/**
 * Base for table helpers: keeps the open helper and offers a debug dump of any table.
 */
public abstract class DatabaseTable<T> implements Keyed<T> {

    /*****************************
     * CONSTRUCTION
     *****************************/

    /**
     * Construction with a {@link SQLiteOpenHelper} instance
     */
    public DatabaseTable(SQLiteOpenHelper helper) {
        this.helper = helper;
    }


    final SQLiteOpenHelper helper;


    /*****************************
     * UTILITIES
     *****************************/

    //Deliver a readable database
    public SQLiteDatabase readableDatabase() {
        return helper.getReadableDatabase();
    }

    //Deliver a writable database
    public SQLiteDatabase writableDatabase() {
        return helper.getWritableDatabase();
    }

    //dump the table content to String
    public String dump(Keyed key) {
        Cursor c = null;
        try {
            // The table name comes straight from key.key() and is used both in the query and in
            // the header line.
            c = readableDatabase().rawQuery("select * from " + key.key(), null);
            String res = "Table(" + key.key() + ") , Count(" + c.getCount() + "), Columns : " + Arrays.toString(c.getColumnNames()) + ":\n";
            // An empty table yields only the header line.
            if (c.moveToFirst()) {
                do {
                    String[] colNames = c.getColumnNames();
                    int nbCols = colNames.length;
                    String vals = "";
                    for (int i = 0; i < nbCols; i++) {
                        // Every column is read as a string and followed by a comma; the substring drops
                        // the last one, so "1,abc," becomes "1,abc".
                        vals += c.getString(c.getColumnIndex(colNames[i])) + ",";
                    }
                    res += vals.substring(0, vals.length() - 1) + "\n";
                } while (c.moveToNext());
            }
            c.close();
            return res;
        } catch (Exception e) {
            if (c != null) c.close();
            e.printStackTrace();
            return "error " + e.toString();
        }
    }

}
