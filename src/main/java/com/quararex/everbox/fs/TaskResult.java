/*
 * Carries the outcome of one file task: its kind, the path it worked on, whether it succeeded, an
 * optional payload and a return code.
 */
package com.quararex.everbox.fs;

public class TaskResult {
	private boolean success = false;
	private String path = null;
	/**
	 * Untyped payload; the caller must cast it according to type.
	 */
	private Object data = null;
	private TaskType type = null;
	/**
	 * Neither constructor sets this, so it stays -200 unless setRetCode is called.
	 */
	private int retCode = -200;

	public enum TaskType {
		TASK_GET, TASK_GET_THUMBNAIL, TASK_UPLOAD, TASK_DOWNLOAD
	}

	public TaskResult(TaskType type, String path, boolean success) {
		this.path = path;
		this.success = success;

		this.type = type;
	}

	public TaskResult(TaskType type, String path, boolean success, Object data) {
		super();
		this.path = path;
		this.success = success;
		this.data = data;

		this.type = type;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getPath() {
		return path;
	}

	public TaskType getTaskType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public void setRetCode(int ret) {
		this.retCode = ret;
	}

	public int getRetCode() {
		return retCode;
	}
}
