/*
 * Background task that refreshes one directory listing. It calls FS.get, turns the reply into
 * FSCacheFileEntry rows and FileEntry items, and rewrites the FSCache database and both image
 * caches under a lock shared by all GetTasks. When a signature is cached it is sent as base, and a
 * 304 reply ends the task with no database change. onPostExecute posts a TASK_GET TaskResult to
 * the FileSystem's changeSubject only on failure or after new data was stored.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.fileviewer.FileEntry;
import com.quararex.everbox.imageviewer.ImageCache;
import com.quararex.everbox.imageviewer.ImageSmallThumbnailCache;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.fs.FS;
import com.quararex.everbox.task.PriorityAsyncTask;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTask extends PriorityAsyncTask<String, Integer, Integer> {

	private static byte[] lock = new byte[0];
	private String path;
	private boolean success = false;
	private boolean needUpdate = false;
	private boolean dataCached = false;
	/**
	 * Fixed at construction: true when the caller found the path in the database. It is passed to
	 * the first putEntry.
	 */
	private boolean pathEntryInDB = true;
	private FSCacheFileEntry pathEntry = null;
	private List<FileEntry> items = new ArrayList<FileEntry>();
	private List<FSCacheFileEntry> entries = new ArrayList<FSCacheFileEntry>();
	private MainActivity mainActivity = null;
	private FileSystem fs = null;

	public GetTask(long priority, String path, boolean dataCached, FSCacheFileEntry pathEntry, FileSystem fs) {
		super(priority);
		this.path = path;
		this.dataCached = dataCached;
		this.pathEntry = pathEntry;
		this.pathEntryInDB = pathEntry != null;
		mainActivity = MainActivity.getInstance();
		this.fs = fs;
		mainActivity.getAppChangeSubject().addObserver(this);
	}

	@Override
	protected Integer doInBackground(String... params) {
		success = false;
		int errorCode = 200;
		try {
			if (taskCancelled()) {
				return 800;
			}
			// if network is not connected
			if (!NetworkUtils.isConnected()) {
				return -201;
			}
			ELog.d("get directory information...   path: " + path);
			JSONObject jsonParams = new JSONObject();
			String ver;
			jsonParams.put("path", path);
			// Only a listing already cached sends its signature, so GetNewInfo, which passes
			// dataCached false, always gets a full reply.
			if (dataCached && pathEntry != null) {
				ver = pathEntry.getSig();
				jsonParams.put("base", ver);
			}
			StringBuilder retStr = new StringBuilder();
			errorCode = FS.get(jsonParams, retStr);
			JSONObject object = new JSONObject(retStr.toString());
			// if not modified
			if (errorCode == 304) {
				success = true;
				return new Integer(errorCode);
			}
			// get error
			if (errorCode != 200) {
				ELog.d("Fail to Get! path: " + path + " responseCode: " + errorCode);
				return new Integer(errorCode);
			}

			// get path entry's infomation
			int type = object.getInt("type");
			long fileSize = object.getLong("fileSize");
			long editTime = object.getLong("editTime");
			String name = EFile.baseName(path);

			// With no cached row, a new one is built from the reply. An existing row keeps its id
			// and signature and only gets the new size and edit time.
			if (pathEntry == null) {
				pathEntry = new FSCacheFileEntry(name, type, fileSize, editTime);
			} else {
				pathEntry.setFileSize(fileSize);
				pathEntry.setEditTime(editTime);
			}

			// get entries information
			JSONArray arrayObj = object.getJSONArray("entries");
			if (arrayObj != null) {
				for (int i = 0; i < arrayObj.length(); i++) {
					JSONObject subObj = arrayObj.getJSONObject(i);
					name = EFile.baseName(subObj.getString("path"));
					type = subObj.getInt("type");
					fileSize = subObj.getLong("fileSize");
					editTime = subObj.getLong("editTime");
					ver = subObj.getString("ver");
					FSCacheFileEntry fsCacheEntry = new FSCacheFileEntry(name, type, fileSize, editTime);
					boolean isDir = EFile.isDir(type);
					fsCacheEntry.setSig(ver);
					entries.add(fsCacheEntry);
					FileType fileType = isDir ? FileType.TYPE_DIR : EFile.getFileType(name);
					// Items are indexed by their position in the reply, the same indexing
					// fileEntriesToItems uses for cached rows.
					FileEntry fileEntry = new FileEntry(i, name, fileType, fileSize, editTime);
					items.add(fileEntry);
				}
			}

			if (taskCancelled()) {
				return 800;
			}

			// update FSCache
			FSCacheDBAdapter dba = mainActivity.getDB().getFSCacheDBAdapter();
			ver = object.getString("ver");

			// The static lock keeps concurrent GetTasks from interleaving their writes. The id
			// read after the first putEntry is the key used for the child rows and for image-cache
			// cleaning. The new signature is set only after the entries are stored, so if anything
			// earlier in the block throws, the stored signature is not advanced.
			synchronized (lock) {
				dba.putEntry(path, pathEntry, pathEntryInDB);
				long id = pathEntry.getId();
				ImageCache.clean(id, dba, path, entries);
				ImageSmallThumbnailCache.clean(id, dba, path, entries);
				dba.putEntries(id, entries);
				pathEntry.setSig(ver);
				dba.putEntry(path, pathEntry, true);
			}

			success = true;
			needUpdate = true;
			errorCode = 200;
		} catch (Exception e) {
			ELog.e("exception: " + e.toString());
			errorCode = 909;
		} finally {
			fs.getTaskSet.remove(path);
		}
		return new Integer(errorCode);
	}

	@Override
	protected void onPostExecute(Integer result) {
		ELog.d("GetResult: path:" + path + " success:" + success + " retCode:" + result);
		// A 304 leaves success true and needUpdate false, so nothing is posted and observers keep
		// the list they already have.
		if (!success || needUpdate) {
			TaskResult getResult = new TaskResult(TaskResult.TaskType.TASK_GET, path, success, items);
			getResult.setRetCode(result);
			fs.getChangeSubject().change(getResult);
		}

	}

}
