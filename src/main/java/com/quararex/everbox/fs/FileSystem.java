/*
 * Front end for the remote file store, covering directory listings, thumbnails, transfers and
 * plain file operations. Get and GetNewInfo answer at once from the FSCache database and also
 * queue a GetTask through getTaskSet; the refreshed result arrives later on changeSubject.
 * Thumbnails go through ImageCache and the two thumbnail task sets in the same way. An upload or
 * download is registered with MainActivity's ProgressManager before its task is executed, so the
 * queue shows it from the start. mkdir, delete, copy, move, rename and info call FS synchronously
 * with JSON parameters and return its code.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.db.Database;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.fileviewer.FileEntry;
import com.quararex.everbox.imageviewer.ImageCache;
import com.quararex.everbox.imageviewer.ImageSmallThumbnailCache;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressEntry;
import com.quararex.everbox.progress.ProgressManager;
import com.quararex.everbox.progress.ProgressTask;
import com.quararex.everbox.sdk.fs.FS;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.EObservable;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileSystem {
	/**
	 * Observers of this subject receive the TaskResult objects that the Get and thumbnail tasks
	 * post from onPostExecute.
	 */
	private EObservable changeSubject = new EObservable();
	private Database db = null;
	/**
	 * Each task set is handed this instance, so its tasks can remove themselves from the set and
	 * reach changeSubject when they end.
	 */
	public GetTaskSet getTaskSet = new GetTaskSet(this);
	public GetThumbnailTaskSet getThumbnailTaskSet = new GetThumbnailTaskSet(this);
	public GetSmallThumbnailTaskSet getSmallThumbnailTaskSet = new GetSmallThumbnailTaskSet(this);

	public FileSystem(Database db) {
		this.db = db;
	}

	public EObservable getChangeSubject() {
		return this.changeSubject;
	}

	/**
	 * Converts cached rows into viewer entries and uses each row's list position as its index. For
	 * rows [dirA, b.txt], dirA becomes index 0 with TYPE_DIR, and b.txt becomes index 1 with the
	 * type EFile derives from its name. A null list gives an empty list, never null.
	 */
	public static List<FileEntry> fileEntriesToItems(List<FSCacheFileEntry> items) {
		String name = null;
		FileType fileType = null;
		List<FileEntry> fileItems = new ArrayList<FileEntry>();

		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				FSCacheFileEntry e = items.get(i);
				name = e.getName();
				int type = e.getType();
				boolean isDir = EFile.isDir(type);
				fileType = isDir ? FileType.TYPE_DIR : EFile.getFileType(name);
				FileEntry fileEntry = new FileEntry(i, name, fileType, e.getFileSize(), e.getEditTime());
				fileItems.add(fileEntry);
			}

		}

		return fileItems;
	}

	/**
	 * Like Get, but always passes dataCached false, so GetTask sends no base signature and the
	 * full listing is fetched and rewritten even when rows are cached.
	 */
	public List<FileEntry> GetNewInfo(String path) {
		FSCacheDBAdapter dba = db.getFSCacheDBAdapter();
		FSCacheFileEntry pathEntry = dba.getEntry(path);
		List<FSCacheFileEntry> items = null;
		if (pathEntry != null) {
			items = dba.getEntries(pathEntry.getId());
		}
		getTaskSet.add(path, false, pathEntry);

		return fileEntriesToItems(items);
	}

	/**
	 * Returns the cached listing now and queues a refresh, which arrives later as a TASK_GET
	 * TaskResult on changeSubject.
	 */
	public List<FileEntry> Get(String path) {
		boolean dataCached = false;
		FSCacheDBAdapter dba = db.getFSCacheDBAdapter();
		FSCacheFileEntry pathEntry = dba.getEntry(path);
		List<FSCacheFileEntry> items = null;
		// exist entry
		if (pathEntry != null) {
			// get entries from DB
			items = dba.getEntries(pathEntry.getId());
		}
		// cached data
		if (items != null) {
			// Marking the data as cached lets GetTask send the stored signature as base, so an
			// unchanged directory can come back as 304 and skip the database rewrite. With no
			// entry for the path, items stay null and an empty list is returned.
			dataCached = true;
		}
		getTaskSet.add(path, dataCached, pathEntry);

		// items into fileItems
		return fileEntriesToItems(items);
	}

	/**
	 * Returns the local path of a cached thumbnail, or null on a miss. On a miss, putImage is
	 * called with the remote path and null is still returned, so callers must handle null.
	 */
	public String GetThumbnail(String path) {
		if (path == null) {
			return null;
		}
		ImageCache imageCache = new ImageCache(this);
		String localPath = imageCache.getImage(path);
		if (localPath == null) {
			imageCache.putImage(path);
		}
		return localPath;
	}

	public String GetSmallThumbnail(String path) {
		if (path == null) {
			return null;
		}
		ImageSmallThumbnailCache smallImageCache = new ImageSmallThumbnailCache(this);
		String localPath = smallImageCache.getImage(path);
		if (localPath == null) {
			smallImageCache.putImage(path);
		}
		return localPath;
	}

	public void downloadThumbnail(String path) {
		if (!MiscUtils.allowDownOrUpload()) {
			ELog.d("don't allow to download thumbnail!");
			return;
		}
		// The strings are joined as they are: a root of /cache/img and a path of /a/b.jpg give
		// /cache/img/a/b.jpg.
		String savePath = Config.getImageCachePath() + path;
		getThumbnailTaskSet.add(path, savePath);
	}

	public void downloadSmallThumbnail(String path) {
		if (!MiscUtils.allowDownOrUpload()) {
			ELog.d("don't allow to download thumbnail!");
			return;
		}
		String savePath = Config.getUserCacheSmallThumbnailPath() + path;
		getSmallThumbnailTaskSet.add(path, savePath);
	}

	/**
	 * The ProgressEntry is added to the ProgressManager before the UploadTask is executed, and
	 * both use the start time in milliseconds as the task id.
	 */
	public void uploadFile(String fromPath, String toPath, UploadTask.UploadType type) {
		MainActivity mainActivity = MainActivity.getInstance();

		if (!MiscUtils.allowDownOrUpload()) {
			ELog.d("don't allow to upload file!");
			ToastUtils.showLongToast(MainActivity.getInstance(), R.string.error_msg_gprs_disable_transfer);
		}
		long startTime = System.currentTimeMillis();
		long taskId = startTime;
		File progressFile = new File(fromPath);
		// ORs the upload type's ordinal into UPLOAD_MASK, so one int carries both the upload flag
		// and the UploadType.
		int progressStatus = UploadTask.UPLOAD_MASK | type.ordinal();
		// The byte length becomes the progress maximum. The cast to int wraps for files above
		// 2147483647 bytes, and a missing file gives 0 because File.length returns 0.
		int progressMax = (int)progressFile.length();
		ProgressEntry progressEntry = new ProgressEntry(fromPath, toPath, progressMax, 0, progressStatus, startTime);
		UploadTask abstractTask = new UploadTask(this, fromPath, toPath, taskId, type);
		progressEntry.setTask(abstractTask);
		mainActivity.getProgressManager().addProgressEntry(progressEntry);
		abstractTask.execute();
		String msg = EFile.extractFileName(toPath) + " ";
		msg = msg + mainActivity.getString(R.string.msg_add_to_progress_queue);
		ToastUtils.showShortToast(msg);
	}

	// download a remote file to local cache file
	public void download(String path) {
		MainActivity mainActivity = MainActivity.getInstance();
		ProgressManager progressManager = mainActivity.getProgressManager();
		String localPath = Config.getCachePath() + path;
		// The download is written to this suffixed temporary path, not to localPath, and the
		// ProgressEntry records the temporary path.
		String tempPath = localPath + "." + "ead";
		String msg = EFile.extractFileName(path) + " ";
		// check if exists progress
		ProgressEntry progressEntry = progressManager.getDownloadProgress(path);
		// A finished or failed entry is reused for the new attempt instead of a second entry being
		// added for the same path.
		if (progressEntry != null) {
			ELog.d("path:  " + path + " is already in the progress queue!");
			ProgressTask.TaskStatus status = progressEntry.getStatus();
			// if the download is fail or finish then start another download
			if (status != ProgressTask.TaskStatus.TASK_FINISH && status != ProgressTask.TaskStatus.TASK_FAIL) {
				ELog.d("path:  " + path + " is being downloaded!");
				msg = msg + mainActivity.getString(R.string.msg_already_in_progress_queue);
				ToastUtils.showShortToast(msg);
				return;
			}
		}

		msg = msg + mainActivity.getString(R.string.msg_add_to_progress_queue);
		ToastUtils.showShortToast(msg);

		// if Gprs disabled
		if (!MiscUtils.allowDownOrUpload()) {
			ELog.d("don't allow to download file!");
			ToastUtils.showLongToast(mainActivity, R.string.error_msg_gprs_disable_transfer);
		}
		long startTime = System.currentTimeMillis();
		long taskId = startTime;
		int progressStatus = DownloadTask.DOWNLOAD_MASK;
		int progressMax = 100;
		boolean inQueue = progressEntry != null;
		if (progressEntry == null) {
			progressEntry = new ProgressEntry(tempPath, path, progressMax, 0, progressStatus, startTime);
		} else {
			// A retry keeps the original entry's start time as the task id, so the new
			// DownloadTask stays paired with the entry already in the queue.
			taskId = progressEntry.getStartTime();
		}
		DownloadTask abstractTask = new DownloadTask(this, path, tempPath, taskId);
		progressEntry.setTask(abstractTask);
		// Resetting the status to TASK_WAIT and the progress to 0 makes a reused entry show as a
		// fresh download. A reused entry is then updated in place rather than added again.
		progressEntry.setStatus(ProgressTask.TaskStatus.TASK_WAIT);
		progressEntry.setProgress(0);
		if (!inQueue) {
			progressManager.addProgressEntry(progressEntry);
		} else {
			progressManager.updateProgressEntry(progressEntry);
		}
		abstractTask.execute();
	}

	/**
	 * Same flow as download, except that the task is a DownloadSearchTask.
	 */
	public void downloadForSearch(String path) {
		MainActivity mainActivity = MainActivity.getInstance();
		ProgressManager progressManager = mainActivity.getProgressManager();
		String localPath = Config.getCachePath() + path;
		String tempPath = localPath + "." + "ead";
		String msg = EFile.extractFileName(path) + " ";
		// check if exists progress
		ProgressEntry progressEntry = progressManager.getDownloadProgress(path);
		if (progressEntry != null) {
			ELog.d("path:  " + path + " is already in the progress queue!");
			ProgressTask.TaskStatus status = progressEntry.getStatus();
			// if the download is fail or finish then start another download
			if (status != ProgressTask.TaskStatus.TASK_FINISH && status != ProgressTask.TaskStatus.TASK_FAIL) {
				ELog.d("path:  " + path + " is being downloaded!");
				msg = msg + mainActivity.getString(R.string.msg_already_in_progress_queue);
				ToastUtils.showShortToast(msg);
				return;
			}
		}

		msg = msg + mainActivity.getString(R.string.msg_add_to_progress_queue);
		ToastUtils.showShortToast(msg);

		// if Gprs disabled
		if (!MiscUtils.allowDownOrUpload()) {
			ELog.d("don't allow to download file!");
			ToastUtils.showLongToast(mainActivity, R.string.error_msg_gprs_disable_transfer);
		}
		long startTime = System.currentTimeMillis();
		long taskId = startTime;
		int progressStatus = DownloadTask.DOWNLOAD_MASK;
		int progressMax = 100;
		boolean inQueue = progressEntry != null;
		if (progressEntry == null) {
			progressEntry = new ProgressEntry(tempPath, path, progressMax, 0, progressStatus, startTime);
		} else {
			taskId = progressEntry.getStartTime();
		}
		DownloadSearchTask abstractTask = new DownloadSearchTask(this, path, tempPath, taskId);
		progressEntry.setTask(abstractTask);
		progressEntry.setStatus(ProgressTask.TaskStatus.TASK_WAIT);
		progressEntry.setProgress(0);
		if (!inQueue) {
			progressManager.addProgressEntry(progressEntry);
		} else {
			progressManager.updateProgressEntry(progressEntry);
		}
		abstractTask.execute();
	}

	/**
	 * Returns FS's code. The text FS writes into retString is discarded here and in the operations
	 * below.
	 */
	public int mkdir(String path, long editTime) throws Exception {
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("path", path);
		jsonParams.put("editTime", editTime);
		StringBuilder retString = new StringBuilder();
		return FS.mkdir(jsonParams, retString);
	}

	public int delete(String path) throws Exception {
		int retCode = 0;
		JSONObject jsonParams = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// FS.delete takes a list under paths, so the single path is wrapped in a one-element JSON
		// array.
		jsonArray.put(path);
		jsonParams.put("paths", jsonArray);
		StringBuilder retString = new StringBuilder();
		retCode = FS.delete(jsonParams, retString);
		return retCode;
	}

	public int copy(String from, String to) throws Exception {
		int retCode = 0;
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("from", from);
		jsonParams.put("to", to);
		StringBuilder retString = new StringBuilder();
		retCode = FS.copy(jsonParams, retString);
		return retCode;
	}

	public int move(String from, String to) throws Exception {
		int retCode = 0;
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("from", from);
		jsonParams.put("to", to);
		StringBuilder retString = new StringBuilder();
		retCode = FS.move(jsonParams, retString);
		return retCode;
	}

	public int rename(String from, String to) throws Exception {
		int retCode = 0;
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("from", from);
		jsonParams.put("to", to);
		StringBuilder retString = new StringBuilder();
		retCode = FS.rename(jsonParams, retString);
		return retCode;
	}

	/**
	 * Unlike the other calls, the caller supplies retString and so receives the text FS writes.
	 */
	public int info(StringBuilder retString) throws Exception {
		return FS.info(retString);
	}
}
