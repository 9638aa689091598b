/*
 * Caches a file tree in the fs_cache table, where each row points to its parent's row id through
 * pid and the root row is "$" with pid -1. Slash-separated paths are resolved by getId, which
 * walks from the root and queries one (pid, name) pair per segment; the path-based getters,
 * putEntry, copyEntry and renameEntry all go through it. putEntries brings one directory's
 * children in line with a fresh listing, deleting rows for names that vanished and inserting or
 * updating the rest. Deletes and copies recurse through directory rows, so a subtree is handled as
 * a unit.
 */
package com.quararex.everbox.db.fscache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quararex.everbox.db.DBHelper;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;

import java.util.ArrayList;
import java.util.List;

public class FSCacheDBAdapter {

	private DBHelper dbHelper = null;
	/**
	 * Negative means no root id is held here, so getSQLFSRootID queries the table for it.
	 */
	private long SQLFSRootID = -1;

	public FSCacheDBAdapter(DBHelper db) {
		dbHelper = db;
	}

	/**
	 * Returns the id of the child called name under pid, or -1 when no row matches; UNIQUE(pid,
	 * name) means at most one row can match.
	 */
	private long queryEntryId(long pid, String name) {

		long id;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query(DBHelper.TABLE_FS_CACHE, new String[] { "id" },
				"pid=? and name=?", new String[] { String.valueOf(pid), name },
				null, null, null);

		if (0 == cursor.getCount()) {
			cursor.close();
			return -1;
		}

		cursor.moveToFirst();
		id = cursor.getLong(0);
		cursor.close();

		return id;
	}

	/**
	 * Looks up a child by parent and name and returns it with id and pid filled in, or null if
	 * absent; replace uses it to choose between insert and update.
	 */
	public FSCacheFileEntry getEntry(long pid, String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query(
				DBHelper.TABLE_FS_CACHE,
				new String[] { "id", "type", "sigLo", "sigHi", "fileSize",
						"editTime" }, "pid=? and name=?", new String[] {
						String.valueOf(pid), name }, null, null, null);

		if (0 == cursor.getCount()) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		long id = cursor.getLong(0);
		int type = cursor.getInt(1);
		long sigLo = cursor.getLong(2);
		long sigHi = cursor.getLong(3);
		long fileSize = cursor.getLong(4);
		long editTime = cursor.getLong(5);

		FSCacheFileEntry entry = new FSCacheFileEntry(name, type, sigLo, sigHi,
				fileSize, editTime);
		entry.setId(id);
		entry.setPId(pid);
		cursor.close();
		return entry;
	}

	private long getSQLFSRootID() {

		// -1 is the root's pid, so this finds the "$" row seeded by DBHelper.
		if (SQLFSRootID < 0)
			return queryEntryId(-1, "$");

		return SQLFSRootID;
	}

	/**
	 * Resolves a path one segment at a time, using each found id as the parent for the next
	 * lookup, and returns -1 as soon as a segment is missing. Example: "/home/a" skips the empty
	 * segment before the first slash, looks up "home" under the root, then "a" under home's id,
	 * and returns a's id.
	 */
	private long getId(String path) {
		int index, indexBegin;
		String name;
		long id = getSQLFSRootID();
		long pid = id;

		indexBegin = 0;
		do {
			index = path.indexOf('/', indexBegin);
			// When a slash sits right at indexBegin the segment is empty, as with a leading or
			// doubled slash, and no lookup is made.
			if (index != indexBegin) {
				if (index < 0)
					name = path.substring(indexBegin);
				else
					name = path.substring(indexBegin, index);

				pid = queryEntryId(pid, name);
				if (pid < 0) {
					return -1;
				}
			}
			// No slash remains, so the segment just looked up was the last one.
			if (index < 0)
				return pid;

			indexBegin = index + 1;
		} while (true);
	}

	/**
	 * Returns the direct children of pid, or null rather than an empty list when there are none,
	 * so callers must check for null; pid is not set on the returned entries.
	 */
	public List<FSCacheFileEntry> getEntries(long pid) {

		long id;
		String name;
		int type;
		long fileSize;
		long editTime;
		long sigLo;
		long sigHi;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<FSCacheFileEntry> entries = new ArrayList<FSCacheFileEntry>();

		Cursor cursor = db.query(DBHelper.TABLE_FS_CACHE, new String[] { "id",
				"name", "type", "sigLo", "sigHi", "fileSize", "editTime" },
				"pid=?", new String[] { String.valueOf(pid) }, null, null, null);

		if (0 == cursor.getCount()) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			id = cursor.getInt(0);
			name = cursor.getString(1);
			type = cursor.getInt(2);
			sigLo = cursor.getLong(3);
			sigHi = cursor.getLong(4);
			fileSize = cursor.getLong(5);
			editTime = cursor.getLong(6);

			FSCacheFileEntry entry = new FSCacheFileEntry(name, type, sigLo,
					sigHi, fileSize, editTime);
			entry.setId(id);
			entries.add(entry);
			cursor.moveToNext();
		}
		cursor.close();

		return entries;
	}

	/**
	 * Returns null both when the path does not resolve and when the resolved row has no children.
	 */
	public List<FSCacheFileEntry> getEntries(String path) {
		long id = getId(path);

		if (id < 0)
			return null;

		return getEntries(id);
	}

	/**
	 * Fetches a single row by id, or null when the id does not exist; pid is not set on the
	 * result.
	 */
	public FSCacheFileEntry getEntry(long id) {

		String name;
		int type;
		long fileSize;
		long editTime;
		long sigLo;
		long sigHi;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		FSCacheFileEntry entry;
		Cursor cursor = db.query(
				DBHelper.TABLE_FS_CACHE,
				new String[] { "name", "type", "sigLo", "sigHi", "fileSize",
						"editTime" }, "id=?",
				new String[] { String.valueOf(id) }, null, null, null);

		if (0 == cursor.getCount()) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		name = cursor.getString(0);
		type = cursor.getInt(1);
		sigLo = cursor.getLong(2);
		sigHi = cursor.getLong(3);
		fileSize = cursor.getLong(4);
		editTime = cursor.getLong(5);
		cursor.close();

		entry = new FSCacheFileEntry(name, type, sigLo, sigHi, fileSize,
				editTime);
		entry.setId(id);

		return entry;
	}

	public FSCacheFileEntry getEntry(String path) {
		long id = getId(path);
		return id < 0 ? null : getEntry(id);
	}

	/**
	 * Inserts a new row from pe and stores the new row id back into pe. insertOrThrow throws on a
	 * (pid, name) clash; the exception is logged and swallowed, leaving pe's id as it was.
	 */
	private void insetEntry(FSCacheFileEntry pe) {

		long id;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", pe.getName());
		values.put("type", pe.getType());
		values.put("fileSize", pe.getFileSize());
		values.put("editTime", pe.getEditTime());
		values.put("sigLo", pe.getSigLo());
		values.put("sigHi", pe.getSigHi());
		values.put("pid", pe.getPId());

		try {
			id = db.insertOrThrow(DBHelper.TABLE_FS_CACHE, null, values);
			pe.setId(id);
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
		}

	}

	/**
	 * Derives the parent path by cutting at the last slash, e.g. "/home/a" gives "/home", resolves
	 * it to a pid and inserts pe under it.
	 */
	private void insetEntry(String path, FSCacheFileEntry pe) {

		int pos = path.lastIndexOf("/");
		path = path.substring(0, pos > 0 ? pos : 0);
		long pid = getId(path);

		pe.setPId(pid);
		insetEntry(pe);
	}

	/**
	 * Writes size and edit time to the row with pe's id, leaving name and pid alone; the signature
	 * columns change only when pe has a non-zero signature, so a cleared signature keeps the
	 * stored one.
	 */
	private void updateEntry(FSCacheFileEntry pe) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("fileSize", pe.getFileSize());
		values.put("editTime", pe.getEditTime());

		if (pe.hasSig()) {
			values.put("sigLo", pe.getSigLo());
			values.put("sigHi", pe.getSigHi());
		}

		db.update(DBHelper.TABLE_FS_CACHE, values, "id=?",
				new String[] { Long.toString(pe.getId()) });
	}

	/**
	 * updateFlag selects an update of the existing row by pe's id, for which path is unused, or an
	 * insert under the parent directory of path.
	 */
	public void putEntry(String path, FSCacheFileEntry pe, boolean updateFlag) {

		ELog.d("path:" + path + " updateFlag: " + updateFlag);

		if (updateFlag)
			updateEntry(pe);
		else
			insetEntry(path, pe);
	}

	/**
	 * Makes the cached children of pid match entries by name: old children whose names are absent
	 * are deleted with their subtrees first, then each new entry gets pid and goes to replace.
	 * Example: cached {a, b}, new {b, c}: a is deleted, b is updated only if its signature
	 * changed, c is inserted. Every old name is compared with every new one.
	 */
	public void putEntries(long pid, List<FSCacheFileEntry> entries) {

		FSCacheFileEntry e;
		FSCacheFileEntry entry;

		int sizeEntries = entries.size();

		List<FSCacheFileEntry> entriesOld = getEntries(pid);
		List<FSCacheFileEntry> entriesToDelete = new ArrayList<FSCacheFileEntry>();

		if (entriesOld != null) {
			int sizeOldEntires = entriesOld.size();
			for (int i = 0; i < sizeOldEntires; ++i) {
				e = entriesOld.get(i);

				boolean found = false;
				for (int j = 0; j < sizeEntries; ++j) {
					if (e.getName().equals(entries.get(j).getName())) {
						found = true;
						break;
					}
				}
				if (!found) {
					ELog.d("entry to be deleted! id: " + e.getId() + " name: "
							+ e.getName());
					entriesToDelete.add(e);
				}
			}
		}

		int sizeEntriesToDelete = entriesToDelete.size();
		// Timing covers the deletes and replaces, not the name comparison above.
		long timeStart = System.currentTimeMillis();
		for (int i = 0; i < sizeEntriesToDelete; ++i) {
			entry = entriesToDelete.get(i);
			deleteEntry(entry);
		}

		FSCacheFileEntry pe;
		for (int i = 0; i < sizeEntries; ++i) {
			pe = entries.get(i);
			pe.setPId(pid);
			replace(pe);
		}
		long timeEnd = System.currentTimeMillis();
		ELog.d("Time consumed: " + (timeEnd - timeStart));
	}

	/**
	 * Inserts pe when its parent has no child of that name, otherwise updates the existing row,
	 * but only when the signature differs; a changed size or time with an equal signature is not
	 * written. Directories have their signature zeroed first, which on update leaves the stored
	 * signature columns unchanged.
	 */
	private void replace(FSCacheFileEntry pe) {

		boolean isDir = EFile.isDir(pe.getType());
		FSCacheFileEntry entry = getEntry(pe.getPId(), pe.getName());

		if (null == entry) {
			if (isDir) {
				pe.clearSig();
			}
			insetEntry(pe);
		} else {

			pe.setId(entry.getId());

			if (entry.getSigHi() != pe.getSigHi()
					|| entry.getSigLo() != pe.getSigLo()) {

				if (isDir) {
					pe.clearSig();
				}
				updateEntry(pe);
			}
		}
	}

	/**
	 * A null entry is ignored.
	 */
	public void deleteEntry(FSCacheFileEntry entry) {
		if (null == entry)
			return;
		deleteEntry(entry.getId(), entry.getType());
	}

	/**
	 * Deletes a row after first deleting all its descendants depth-first, so no child row is left
	 * pointing at a removed parent.
	 */
	private void deleteEntry(long id, int type) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (EFile.isDir(type)) {
			List<FSCacheFileEntry> entries = getEntries(id);

			if (null != entries) {
				int size = entries.size();
				for (int i = 0; i < size; ++i) {
					FSCacheFileEntry entry = entries.get(i);
					deleteEntry(entry.getId(), entry.getType());
				}
			}
		}

		db.delete(DBHelper.TABLE_FS_CACHE, "id=?",
				new String[] { Long.toString(id) });
	}

	/**
	 * destPath names the directory to copy into; nothing happens when either path fails to
	 * resolve.
	 */
	public void copyEntry(String srcPath, String destPath) {

		ELog.d("srcPath:" + srcPath + " destPath" + destPath);
		FSCacheFileEntry entry = getEntry(srcPath);
		FSCacheFileEntry parentEntry = getEntry(destPath);
		if (null == entry || null == parentEntry)
			return;
		copyEntry(entry, parentEntry.getId());
	}

	/**
	 * Changes only the name column, so the entry stays under the same parent; an unresolved path
	 * is ignored.
	 */
	public void renameEntry(String srcPath, String name) {

		ELog.d("srcPath:" + srcPath + " destPath" + name);

		FSCacheFileEntry entry = getEntry(srcPath);
		if (null == entry)
			return;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		db.update(DBHelper.TABLE_FS_CACHE, values, "id=?",
				new String[] { Long.toString(entry.getId()) });
	}

	/*
	 * 将Entry插入到目的节点下，目录则递归复制其子节点。
	 */
	private void copyEntry(FSCacheFileEntry entry, long destParentId) {
		// The source id is saved because insetEntry overwrites entry's id with the new row's id,
		// and the children must still be read from the original row.
		long id = entry.getId();

		entry.setPId(destParentId);
		insetEntry(entry);

		if (EFile.isDir(entry.getType())) {
			List<FSCacheFileEntry> entries = getEntries(id);

			if (null != entries) {
				int size = entries.size();
				for (int i = 0; i < size; ++i) {
					FSCacheFileEntry child = entries.get(i);
					// entry.getId() is now the copy's id, so each child is inserted under the
					// copy.
					copyEntry(child, entry.getId());
				}
			}
		}
	}
}
