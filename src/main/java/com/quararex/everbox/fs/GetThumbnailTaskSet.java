/*
 * Keeps one thumbnail task per remote path in a map. Adding a path that already has a task cancels
 * the old task and starts a new one, whose priority is generated when add is called. remove only
 * drops the map entry and leaves the task itself running.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.log.ELog;
import com.quararex.everbox.task.PriorityAsyncTask;

import java.util.Hashtable;

public class GetThumbnailTaskSet {
	/**
	 * Static, so every set in the process locks the same monitor, and checking and replacing a
	 * path's task happens as one step.
	 */
	public static byte[] lock = new byte[0];

	private FileSystem fs = null;

	private Hashtable<String, GetThumbnailTask> tasks = new Hashtable<String, GetThumbnailTask>();

	public GetThumbnailTaskSet(FileSystem fsys) {
		fs = fsys;
	}

	public void add(String path, String savePath) {
		// 动态产生优先级
		long priority = PriorityAsyncTask.generatePriority();
		GetThumbnailTask task = new GetThumbnailTask(priority, path, savePath,
				fs);
		synchronized (lock) {
			if (tasks.containsKey(path)) {
				// 取消旧任务（若无法取消则返回false），取消成功后用新任务替换
				if (tasks.get(path).cancel(false)) {
					ELog.d("replace the task with the higher priority! path: " + path + " priority:" + priority);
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
