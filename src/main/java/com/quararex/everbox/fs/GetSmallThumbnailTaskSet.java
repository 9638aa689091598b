/*
 * Keeps at most one small-thumbnail task per remote path, under a static lock shared by all
 * instances. Tasks remove their own path when they end.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.task.PriorityAsyncTask;

import java.util.Hashtable;

public class GetSmallThumbnailTaskSet {
	public static byte[] lock = new byte[0];
	private FileSystem fs = null;
	private Hashtable<String, GetSmallThumbnailTask> tasks = new Hashtable<String, GetSmallThumbnailTask>();

	public GetSmallThumbnailTaskSet(FileSystem fs) {
		this.fs = fs;
	}

	public void add(String path, String savePath) {
		long priority = PriorityAsyncTask.generatePriority();
		GetSmallThumbnailTask task = new GetSmallThumbnailTask(priority, path, savePath, fs);

		synchronized (lock) {
			if (tasks.containsKey(path)) {
				// A task already held for the path is cancelled with cancel(false) and replaced by
				// the new one. If cancel returns false, the old task stays in the map and the new
				// task is never executed.
				boolean sucess = tasks.get(path).cancel(false);
				if (sucess) {
					ELog.d("replace the task with the higher priority! path: " + path + " priority:"
							+ priority);
					tasks.put(path, task);
					task.execute();
				}
			} else {
				tasks.put(path, task);
				ELog.d("new task! path: " + path + "priority" + priority);
				task.execute();
			}
		}
	}

	public void remove(String path) {
		synchronized (lock) {
			tasks.remove(path);
		}
	}
}
