/*
 * Persists transfer task records in the task-progress table through the shared DBHelper, turning
 * cursor rows into TaskEntry objects and back. A row is identified by the triple localPath,
 * remotePath and startTime rather than by its id. putEntry looks the triple up with getEntry and
 * then either inserts or updates, and the delete, update and rename methods all match on the same
 * triple. The id SQLite assigns is copied into the TaskEntry after an insert or lookup, but no
 * query here selects by it.
 */
package com.quararex.everbox.db.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quararex.everbox.db.DBHelper;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressEntry;
import com.quararex.everbox.progress.ProgressTask;

import java.util.ArrayList;
import java.util.List;

public class TaskDBAdapter {

    /**
     * Every method opens its database from this helper on demand, and none of them closes it.
     */
    private DBHelper dbHelper = null;

    public TaskDBAdapter(DBHelper dbhelper) {
        dbHelper = dbhelper;
    }

    /**
     * Returns every row in table order, or null rather than an empty list when the table has no
     * rows, so callers must check for null before iterating.
     */
    public List<TaskEntry> getEntries() {
        List<TaskEntry> entries = new ArrayList<TaskEntry>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(DBHelper.TABLE_TASK_PROGRESS, new String[] {
                "id", "type", "localPath", "remotePath",
                "fileSize", "progress", "startTime", "status"
        }, null, null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // The column indexes below follow the order of the projection array above; adding or
        // moving a column there shifts every index.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getInt(0);
            int type = cursor.getInt(1);
            String localpath = cursor.getString(2);
            String remotepath = cursor.getString(3);
            long fileSize = cursor.getLong(4);
            long progress = cursor.getLong(5);
            long startTime = cursor.getLong(6);
            int status = cursor.getInt(7);
            TaskEntry pe = new TaskEntry(type, localpath, remotepath, fileSize, progress, startTime, status);
            pe.setId(id);
            entries.add(pe);
            cursor.moveToNext();
        }

        cursor.close();
        return entries;
    }

    /**
     * Deletes rows that match all three key parts; startTime is bound as its decimal text, so 1500
     * becomes "1500".
     */
    public void deleteEntry(String localPath, String remotePath, long startTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DBHelper.TABLE_TASK_PROGRESS,
                "localPath=? and remotePath=? and startTime=?",
                new String[] {
                        localPath, remotePath, String.valueOf(startTime)
                });
    }

    public void clearEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DBHelper.TABLE_TASK_PROGRESS, null, null);
    }

    /**
     * Upsert by key: when no row has this triple the entry is inserted and gets a fresh id;
     * otherwise it takes the stored id and its other columns are overwritten.
     */
    public void putEntry(TaskEntry pe) {
        /*
         * (localPath, remotePath, startTime) identifies an entry
         */
        String localPath = pe.getLocalPath();
        String remotePath = pe.getRemotePath();
        long startTime = pe.getStartTime();

        TaskEntry old = getEntry(localPath, remotePath, startTime);
        if (old == null) {
            insetEntry(pe);
        } else {
            pe.setId(old.getId());
            updateEntry(pe);
        }
    }

    /**
     * Renames the local side of one task: the row is found by the old local path plus the entry's
     * remote path and start time, and only the localPath column is rewritten. It must be given the
     * path the row holds now, otherwise no row matches and nothing changes.
     */
    public void updateLocalPath(String oldLocalPath, TaskEntry te) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("localPath", te.getLocalPath());
        db.update(DBHelper.TABLE_TASK_PROGRESS, values,
                "localPath=? and remotePath=? and startTime=?",
                new String[] {
                        oldLocalPath, te.getRemotePath(), String.valueOf(te.getStartTime())
                });

        ELog.d("localPath:" + te.getLocalPath()
                + " remotePath:" + te.getRemotePath()
                + " status:" + te.getStatus());
    }

    /**
     * Writes only type, size, progress and status; the three key columns serve as the match
     * condition and are left untouched, so the row keeps its identity.
     */
    private void updateEntry(TaskEntry pe) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("type", pe.getType());
        values.put("fileSize", pe.getFileSize());
        values.put("progress", pe.getProgress());
        values.put("status", pe.getStatus());
        db.update(DBHelper.TABLE_TASK_PROGRESS, values,
                "localPath=? and remotePath=? and startTime=?",
                new String[] {
                        pe.getLocalPath(), pe.getRemotePath(), String.valueOf(pe.getStartTime())
                });
        ELog.d("localPath:" + pe.getLocalPath()
                + " remotePath:" + pe.getRemotePath()
                + " status:" + pe.getStatus());
    }

    /**
     * Inserts every column except id. insertOrThrow raises an SQLException on failure instead of
     * returning -1, and the new row id is stored back into the entry.
     */
    public void insetEntry(TaskEntry pe) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", pe.getType());
        values.put("localPath", pe.getLocalPath());
        values.put("remotePath", pe.getRemotePath());
        values.put("fileSize", pe.getFileSize());
        values.put("progress", pe.getProgress());
        values.put("startTime", pe.getStartTime());
        values.put("status", pe.getStatus());

        long id = db.insertOrThrow(DBHelper.TABLE_TASK_PROGRESS, null, values);
        pe.setId(id);
        ELog.d("localPath:" + pe.getLocalPath()
                + " remotePath:" + pe.getRemotePath()
                + " status:" + pe.getStatus());
    }

    /**
     * Looks up one row by the key triple and rebuilds a TaskEntry from the selected columns plus
     * the key values passed in. It returns null when nothing matches, and if several rows share
     * the triple only the first is used.
     */
    public TaskEntry getEntry(String localPath, String remotePath, long startTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_TASK_PROGRESS, new String[] {
                "id", "type", "fileSize",
                "progress", "status"
        }, "localPath=? and remotePath=? and startTime=?",
                new String[] {
                        localPath, remotePath, String.valueOf(startTime)
                }, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        int type = cursor.getInt(1);
        long fileSize = cursor.getLong(2);
        long progress = cursor.getLong(3);
        int status = cursor.getInt(4);
        TaskEntry pe = new TaskEntry(type, localPath, remotePath, fileSize, progress, startTime, status);
        pe.setId(id);
        cursor.close();
        return pe;
    }

    /**
     * Deletes by the progress entry's key, using its getPath value as the remote path.
     */
    public void delelteEntry(ProgressEntry en) {
        deleteEntry(en.getLocalPath(), en.getPath(), en.getStartTime());
    }

    /**
     * Removes rows whose status equals the ordinal of TaskStatus.TASK_FINISH and logs how many
     * went; if that constant were third in the enum, rows with status 2 would be deleted.
     */
    public void clearFinishedEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(DBHelper.TABLE_TASK_PROGRESS,
                "status=?",
                new String[] {
                        String.valueOf(ProgressTask.TaskStatus.TASK_FINISH.ordinal())
                });
        ELog.d("deleted finished entries:" + count);
    }

    /**
     * Mirror of updateLocalPath for the remote side: the old remote path plus the entry's local
     * path and start time select the row, and only remotePath is rewritten.
     */
    public void updateRemotePath(String oldPath, TaskEntry te) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("remotePath", te.getRemotePath());
        db.update(DBHelper.TABLE_TASK_PROGRESS, values,
                "localPath=? and remotePath=? and startTime=?",
                new String[] {
                        te.getLocalPath(), oldPath, String.valueOf(te.getStartTime())
                });
        ELog.d("localPath:" + te.getLocalPath()
                + " remotePath:" + te.getRemotePath()
                + " status:" + te.getStatus());
    }
}
