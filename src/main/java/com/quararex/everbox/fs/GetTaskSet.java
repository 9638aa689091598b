/*
 * Tracks one GetTask per directory path under a static lock. Each GetTask removes its own path
 * when it finishes.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.task.PriorityAsyncTask;

import java.util.Hashtable;

public class GetTaskSet {
	public static byte[] lock = new byte[0];
	private FileSystem fs = null;
	private Hashtable<String, GetTask> tasks = new Hashtable<String, GetTask>();

	public GetTaskSet(FileSystem fs) {
		this.fs = fs;
	}

	public void add(String path, boolean dataCached, FSCacheFileEntry pathEntry) {
		long priority = PriorityAsyncTask.generatePriority();
		GetTask task = new GetTask(priority, path, dataCached, pathEntry, fs);

		synchronized (lock) {
			// existent path
			if (tasks.containsKey(path)) {
				// try to remove from thread pool
				boolean success = GetTask.getThreadPool().remove(tasks.get(path).getFutureTask());
				if (success) {
					tasks.put(path, task);
				}
			} else {
				tasks.put(path, task);
			}
		}
		task.execute();
	}

	public void remove(String path) {
		synchronized (lock) {
			tasks.remove(path);
		}
	}
}
