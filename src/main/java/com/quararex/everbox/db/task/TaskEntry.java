package com.quararex.everbox.db.task;

/**
 * One row of task_progress. type is the transfer kind (upload mask and kind, or download);
 * status a ProgressTask.TaskStatus ordinal.
 */
public class TaskEntry {
    private long id;
    private int type;
    private String localPath;
    private String remotePath;
    private long fileSize;
    private long progress;
    private long startTime;
    private int status;

    public TaskEntry(int type, String localPath, String remotePath, long fileSize,
            long progress, long startTime, int status) {
        this.type = type;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.fileSize = fileSize;
        this.progress = progress;
        this.startTime = startTime;
        this.status = status;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getProgress() {
        return progress;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }
}
