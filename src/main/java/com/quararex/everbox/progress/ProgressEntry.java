/*
 * Holds one transfer's paths, counters, status, error code and type bits, and converts itself to a
 * TaskEntry for storage. The adapter reads it to draw a row, and the activity sorts entries by
 * status through compareTo.
 */
package com.quararex.everbox.progress;

import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.db.task.TaskEntry;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.utils.EFile;

public class ProgressEntry implements Comparable<Object> {

	private String localPath = "";
	private String path = "";
	private int progress = 0;
	/**
	 * Not set by any constructor, so it stays 0 until setId is called.
	 */
	private int id;
	private int maxProgress = 0;
	/**
	 * Bit field in which UploadTask.UPLOAD_MASK marks an upload. The first constructor leaves it
	 * at -1, which has every bit set.
	 */
	private int type = -1;
	private long time = 0;
	private ProgressTask.TaskStatus status = ProgressTask.TaskStatus.TASK_WAIT;
	private ProgressTask task = null;
	private FileType fileType = null;
	private int errorCode = -1;

	public ProgressEntry(String localPath, String path, long time) {
		this.localPath = localPath;
		this.path = path;
		progress = 0;
		maxProgress = 0;
		this.time = time;
		fileType = EFile.getFileType(path);
	}

	public ProgressEntry(String localPath, String path, long max, long progress,
			int type, long time, ProgressTask.TaskStatus stat) {
		this.status = stat;
		this.localPath = localPath;
		this.path = path;
		// The long sizes are narrowed to int, keeping only the low 32 bits, so values past
		// Integer.MAX_VALUE wrap.
		this.progress = (int) progress;
		this.maxProgress = (int) max;
		this.type = type;
		this.time = time;
		this.fileType = EFile.getFileType(path);
	}

	public ProgressEntry(String localPath, String path, long max,
			long progress, int type, long time) {
		this(localPath, path, max, progress, type, time,
				ProgressTask.TaskStatus.TASK_WAIT);
	}

	public int getId() {
		return this.id;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		return this.progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMaxProgress() {
		return this.maxProgress;
	}

	public int getProgressPercent() {
		// Rounds up: a progress of 1 with a max of 3 gives 33.33, then 34. With maxProgress 0, a
		// progress of 0 gives NaN, which casts to 0. Any positive progress gives infinity, which
		// casts to Integer.MAX_VALUE and is capped to 100.
		int percent = (int) Math.ceil((float) progress / (float) maxProgress
				* 100f);
		if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	public String getFileName() {
		return EFile.baseName(this.path);
	}

	public boolean isUpload() {
		// While type is still -1, any nonzero mask makes this true.
		return (type & UploadTask.UPLOAD_MASK) != 0;
	}

	public ProgressTask getTask() {
		return task;
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
	}

	public TaskEntry toTaskEntry() {
		// Status is stored by its ordinal, so reordering TaskStatus changes how saved records read
		// back.
		final int s = this.status.ordinal();
		return new TaskEntry(type, localPath, path, maxProgress,
				progress, time, s);
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getTaskType() {
		// Uploads return type with the mask bits cleared; every other entry returns -1.
		int type = -1;
		if (this.isUpload()) {
			type = ~UploadTask.UPLOAD_MASK & this.type;
		}
		return type;
	}

	public void setTask(ProgressTask t) {
		task = t;

	}

	public void setStatus(ProgressTask.TaskStatus s) {
		status = s;
	}

	public long getStartTime() {
		return time;
	}

	public ProgressTask.TaskStatus getStatus() {
		return status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * Orders by status ordinal, highest first. Equal statuses compare as 0, so the stable
	 * Collections.sort keeps their earlier order. Any argument that is not a ProgressEntry throws
	 * ClassCastException.
	 */
	public int compareTo(Object another) {
		ProgressEntry pe = (ProgressEntry) another;
		int r = this.status.ordinal();
		int r2 = pe.getStatus().ordinal();
		return r2 - r;
	}

}
