package com.zennera.wheresmystaff.core.sync;

import com.zennera.wheresmystaff.core.objects.CheckRecord;

import java.util.List;

/**
 * SyncResult calls deleteSent on a successful result and deleteFirst on a fix.
 */
public interface StaffStore {

	long insert(CheckRecord data);

	List<CheckRecord> getPage(int limit);

	void deleteFirst();

	void markSending(List<CheckRecord> data);

	List<CheckRecord> getAll();

	void deleteSent();

	void deleteAll();

	int count();

}
