/*
 * Creates and upgrades the SQLite schema holding a cached file tree and a table of task records
 * with local and remote paths. onCreate builds both tables and seeds the tree with a root row
 * named "$" whose pid is -1, plus a "home" row under it. onUpgrade drops both tables and reruns
 * onCreate, so every cached row and task record is lost when the version rises.
 */
package com.quararex.everbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Base name only; Database appends an underscore and the user id, giving each user a separate
	 * file.
	 */
	public static String DATABASE_NAME = "everbox";
	public static int DATABASE_VERSION = 1;
	
	public static String TABLE_FS_CACHE = "fs_cache";
	public static String TABLE_TASK_PROGRESS = "task_progress";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;

		// Each row links to its parent through pid, forming a tree; UNIQUE(pid, name) allows a
		// name only once per parent, which the path lookups in FSCacheDBAdapter depend on.
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_FS_CACHE
				+ "(id INTEGER PRIMARY KEY,pid INTEGER,name TEXT NOT NULL,type INTEGER,sigLo INTEGER,sigHi INTEGER,fileSize INTEGER,editTime INTEGER,fileCount INTEGER,linkID INTEGER,UNIQUE(pid, name))";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_TASK_PROGRESS
				+ "(id INTEGER PRIMARY KEY,type INTEGER,localPath TEXT NOT NULL,remotePath TEXT NOT NULL,fileSize INTEGER,progress INTEGER,startTime INTEGER,status INTEGER)";
		db.execSQL(sql);
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("name", "$");
		initialValues.put("type", EFile.DIR);
		initialValues.put("fileSize", 0);
		initialValues.put("editTime", 0);
		initialValues.put("sigLo", 0);
		initialValues.put("sigHi", 0);
		initialValues.put("pid", -1);
		// replace removes any row that conflicts on (pid, name) before inserting, so rerunning
		// onCreate leaves a single root; the returned row id becomes the parent of home.
		long id = db.replace(TABLE_FS_CACHE, null, initialValues);
		ELog.d("replace! id: " + id + " name:$" + "  pid: -1" + " signature: " + 0);

		// The same ContentValues are reused, so home gets the root's type, size, time and zero
		// signature; only name and pid change.
		initialValues.put("name", "home");
		initialValues.put("pid", id);
		id = db.replace(TABLE_FS_CACHE, null, initialValues);
		ELog.d("replace! id: " + id + " name:home" + "  pid: " + id
				+ " signature: " + 0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;

		sql = "DROP TABLE IF EXISTS " + TABLE_FS_CACHE;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " + TABLE_TASK_PROGRESS;
		db.execSQL(sql);

		// Recreating after the drop leaves only the freshly seeded root and home rows.
		onCreate(db);
	}
}
