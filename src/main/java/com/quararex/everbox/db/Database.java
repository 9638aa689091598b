/*
 * Opens one per-user database, named everbox_<uid>, and hands out the file-cache and task
 * adapters, which share its single DBHelper. Callers get the adapters through the getters and call
 * close when done with that user.
 */
package com.quararex.everbox.db;

import android.content.Context;

import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.task.TaskDBAdapter;

public class Database {
	private DBHelper dbHelper;
	private FSCacheDBAdapter fsCacheDBAdapter = null;
	private TaskDBAdapter taskDBAdapter = null;

	public Database(Context context, String uid) {
		dbHelper = new DBHelper(context, DBHelper.DATABASE_NAME + "_" + uid,
				null, DBHelper.DATABASE_VERSION);
		fsCacheDBAdapter = new FSCacheDBAdapter(dbHelper);
		taskDBAdapter = new TaskDBAdapter(dbHelper);
	}

	public FSCacheDBAdapter getFSCacheDBAdapter() {
		return fsCacheDBAdapter;
	}

	public TaskDBAdapter getTaskDBAdapter() {
		return taskDBAdapter;
	}

	public void close() {
		dbHelper.getReadableDatabase().close();
		dbHelper.getWritableDatabase().close();
	}
}
