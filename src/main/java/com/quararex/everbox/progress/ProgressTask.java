/*
 * Base for upload and download tasks, holding a status and a cancel flag and publishing progress
 * as ints.
 */
package com.quararex.everbox.progress;

import com.quararex.everbox.task.AsyncTask;

public class ProgressTask extends AsyncTask<String, Integer, Integer>{

	/**
	 * Order matters: ProgressManager reads stored statuses back as ordinals.
	 */
	public enum TaskStatus{
		TASK_FINISH,
		TASK_FAIL,
		TASK_WAIT,
		TASK_PROCESSING,
		TASK_COMMITTING,
	}
	
	protected TaskStatus status = TaskStatus.TASK_WAIT;
	
	private boolean cancel = false;
	
	@Override
	protected Integer doInBackground(String... params) {
		return null;
	}
	
	/**
	 * The flag and TASK_FAIL are set before super.cancel(false).
	 */
	public void cancel() {
		cancel = true;
		status = TaskStatus.TASK_FAIL;
		
		super.cancel(false);
	}

	public boolean taskCancelled() {
		return cancel;
	}
	
	public void updateProgress(long num) {
		publishProgress((int)num);
	}
	
}
