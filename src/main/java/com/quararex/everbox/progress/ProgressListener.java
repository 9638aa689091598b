/*
 * Turns transfer counts into task progress: each count is offset by the base from setBaseProgress,
 * stored, and passed to ProgressTask.updateProgress.
 */
package com.quararex.everbox.progress;

public class ProgressListener {
	private long numTransferred = 0;
	private long baseProgress = 0;

	private ProgressTask task = null;

	public ProgressListener(ProgressTask task) {
		this.task = task;
	}

	public void setBaseProgress(int p) {
		baseProgress = p;
	}

	public void transferred(long num) {
		numTransferred = baseProgress + num;
		this.task.updateProgress(numTransferred);
	}

	public long getProgressNumber() {
		return numTransferred;
	}

}
