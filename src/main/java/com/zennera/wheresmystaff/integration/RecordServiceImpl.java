/*
 * Implements StaffStore on top of the GeoDatabase singleton, passing each call to its checkDao
 * (check records) or tagDao (location tags) and logging most steps. The constructor must run
 * first, because it initialises both the database and the Logger that the methods use. insert
 * turns any failure into -1, and findTag does its matching in memory over the full tag list.
 */
package com.zennera.wheresmystaff.integration;

import android.content.Context;

import com.zennera.wheresmystaff.core.sync.StaffStore;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.storage.db.GeoDatabase;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;

import java.util.List;

/**
 * Our implementation of the staff store
 */
public class RecordServiceImpl implements StaffStore {

    /**
     * Fetched once in the constructor. Every record and tag operation goes through its checkDao
     * and tagDao fields.
     */
    private GeoDatabase recordDao;

    public RecordServiceImpl(Context context) {
        // init has to come before getInstance. Logger.init is needed because every method except
        // markSending and count calls Logger.getInstance().
        GeoDatabase.init(context);
        this.recordDao = GeoDatabase.getInstance();
        Logger.init(context);
    }

    @Override
    public long insert(CheckRecord record) {

        // Any exception, from the DAO or from logging, is caught and logged here. The method then
        // returns -1, so callers should treat -1 as a failed insert rather than a row id.
        try {

            long id = recordDao.checkDao.insert(record);
            Logger.getInstance().log("DatabaseService", "New Record Added with local id : " + id);
            Logger.getInstance().log("DatabaseService", "Records Infos : " + record.createDate + " | " + record.type);

            return id;

        } catch (Exception ex) {
            Logger.getInstance().logException("DatabaseService", "Error while adding new record", ex);
        }

        return -1;
    }

    /**
     * Scans every stored tag and compares codes exactly, so case matters. The first match wins,
     * and no match, including a null key, returns null.
     */
    public LocationTag findTag(String key) {
        // Loads the whole tag table on every call, so the work grows with the number of stored
        // tags.
        List<LocationTag> tagList = recordDao.tagDao.selectAll();
        Logger.getInstance().log("DatabaseService", "Validating : " + key + " in { " + tagList.toString() + " }");

        for (LocationTag tag : tagList) {
            if (tag.code.equals(key)) {
                return tag;
            }
        }

        Logger.getInstance().log("DatabaseService", "TAG Validation Done RESULT : FAILED {NOT IN DATABASE SUGGESTION -NEED REFRESH}");
        return null;
    }


    @Override
    public List<CheckRecord> getPage(int limit) {
        Logger.getInstance().log("DatabaseService", "Requesting limited");
        // The limit is forwarded unchanged. How many records come back, and in what order, is
        // decided by checkDao.getPage.
        return recordDao.checkDao.getPage(limit);
    }

    @Override
    public void deleteFirst() {
        Logger.getInstance().log("DatabaseService", "Fixing database records");
        recordDao.checkDao.deleteFirst();
    }

    @Override
    public void markSending(List<CheckRecord> records) {
        recordDao.checkDao.markSending(records);
    }

    @Override
    public List<CheckRecord> getAll() {
        Logger.getInstance().log("DatabaseService", "Requesting all records");
        return recordDao.checkDao.selectAll();
    }

    @Override
    public void deleteSent() {
        // The DAO reports how many rows it removed. The count is only logged, not returned to the
        // caller.
        int rows = recordDao.checkDao.deleteSent();
        Logger.getInstance().log("DatabaseService", "removed rows : " + rows);
    }

    @Override
    public void deleteAll() {
        Logger.getInstance().log("DatabaseService", "clearing records database");
        recordDao.checkDao.deleteAll();
    }

    @Override
    public int count() {
        // Unlike most methods here, it writes no log entry, so it can be called often without
        // adding to the log.
        return recordDao.checkDao.count();
    }
}
