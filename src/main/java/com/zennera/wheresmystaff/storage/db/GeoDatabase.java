/*
 * Opens the geo-location SQLite database at schema version 14 and exposes it as a process-wide
 * singleton, with one CheckDao and one TagDao sharing this helper. A fresh install gets the full
 * schema from onCreate. An older install is brought forward by onUpgrade, which collects the ALTER
 * statements for each skipped version; on any error it drops and recreates both tables, losing
 * their rows.
 */
package com.zennera.wheresmystaff.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

// manages your sqLite Database
public class GeoDatabase extends SQLiteOpenHelper {

    public CheckDao checkDao;
    public TagDao tagDao;

    // you should change versions before any changes to DB
    public GeoDatabase(Context context) {
        super(context, "geo-location", null, 14);
        // Logger is initialised here so onUpgrade can log through Logger.getInstance when a
        // migration fails.
        Logger.init(context);
        checkDao = new CheckDao(this);
        tagDao = new TagDao(this);
    }

    /**
     * Set once by init; getInstance throws NullPointerException before that.
     */
    private static GeoDatabase instance;

    public synchronized static GeoDatabase getInstance() {
        if (instance == null)
            throw new NullPointerException("Database is not yet initialized");
        return instance;
    }

    public synchronized static void init(Context context) {
        if (instance == null)
            instance = new GeoDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Matches the result of all migrations, with tryToSend and isRealTime defaulting to 0 and
        // create_date filled with local time on insert.
        sqLiteDatabase.execSQL("create table if not exists check_table(" +
                "id INTEGER primary key autoincrement," +
                "user_id varchar(25)," +
                "type int(1)," +
                "feedback varchar(80)," +
                "task varchar(80)," +
                "longitude long," +
                "latitude long," +
                "accuracy long," +
                "tagId int ," +
                "check_status boolean," +
                "isSent boolean," +
                "tryToSend BIT DEFAULT 0 ," +
                "isRealTime BIT DEFAULT 0 ," +
                "create_date date default (datetime('now','localtime'))" +
                ");");
        // tag has no primary key, so rows with the same id can coexist.
        sqLiteDatabase.execSQL("create table if not exists tag(" +
                "id int," +
                "code varchar(25)," +
                "lat long," +
                "lng long" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            String sql = "";
            // Each version after the installed one, up to this one, adds what its case names.
            for (int version = oldVersion + 1; version <= newVersion; version++) switch (version) {
                // From version 9 to 14 the loop visits 10 through 14, adding tryToSend and then
                // isRealTime; versions 12 to 14 and any below 8 hit default and add nothing.
                case 11:
                    sql += "ALTER TABLE check_table ADD isRealTime BIT DEFAULT 0;";
                    break;
                case 10:
                    sql += "ALTER TABLE check_table ADD tryToSend BIT DEFAULT 0;";
                    break;
                case 9:
                    sql += "ALTER TABLE check_table ADD tagId int default -1;";
                    sql += "create table if not exists tag(id int,code varchar(25),lat long,lng long);";
                    break;
                case 8:
                    sql += "ALTER TABLE check_table ADD accuracy long default -1;";
                    break;
                default:
                    break;
            }
            // execSQL runs one statement, so each one goes on its own.
            for (String statement : sql.split(";")) if (!statement.isEmpty()) sqLiteDatabase.execSQL(statement);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().logException("Database", "We Dropped your tables", ex);
            // A failure partway leaves earlier ALTERs applied, so both tables are dropped and
            // rebuilt through onCreate to reach a known schema.
            sqLiteDatabase.execSQL("drop table if exists check_table;");
            sqLiteDatabase.execSQL("drop table if exists tag;");
            onCreate(sqLiteDatabase);
        }
    }
}
