package com.zennera.wheresmystaff.core.sync;

import com.zennera.wheresmystaff.core.objects.CheckRecord;

import java.util.List;

/**
 * SyncResult calls purge on a successful result and clear on a fix.
 */
public interface StaffStore {

	long insert(CheckRecord data);

	List<CheckRecord> getPage(int skip);

	void clear();

	void saveAll(List<CheckRecord> data);

	List<CheckRecord> getAll();

	void purge();

	void refresh();

	int count();

}
