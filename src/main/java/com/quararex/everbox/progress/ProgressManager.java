/*
 * Holds the in-memory list of upload and download progress entries, rebuilt from the task database
 * at construction and kept sorted. startTasks and retryTask launch an UploadTask or DownloadTask
 * per entry. ProgressEvents sent through changeSubject, which this manager observes itself, reach
 * update and are applied to the matching list entry. Entries are matched by remote path, local
 * path and start time. Adds, saves, path changes and replacements are written to dba, while
 * progress, range and status events change only memory, and updateFinishedTask stores at most 10
 * finished entries.
 */
package com.quararex.everbox.progress;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.db.task.TaskDBAdapter;
import com.quararex.everbox.db.task.TaskEntry;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.fs.DownloadTask;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.fs.UploadTask.UploadType;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressEvent.EventType;
import com.quararex.everbox.progress.ProgressTask.TaskStatus;
import com.quararex.everbox.utils.EObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ProgressManager implements Observer{

	/**
	 * Re-sorted by ProgressEntry's natural order after load, add, save, finish and retry, so list
	 * positions shift and entries are located by their path and start-time key, not by index.
	 */
	private List<ProgressEntry> entries = new ArrayList<ProgressEntry>();
	private TaskDBAdapter dba = null;
	/**
	 * The constructor registers this manager as an observer, so anything notified through this
	 * subject is passed to update.
	 */
	private EObservable changeSubject = new EObservable();
	
	public ProgressManager(TaskDBAdapter dba) {
		this.dba = dba;
		changeSubject.addObserver(this);
		
		// The local list shadows the field; getEntries turns these rows into sorted ProgressEntry
		// objects that replace the empty initial list.
		List<TaskEntry> entries = dba.getEntries();
		this.entries = getEntries(entries);
	}
	
	public void startTasks(FileSystem fs) {
		
		int len = entries.size();
		
		for (int i = 0; i < len; i++) {
			ProgressEntry pe = entries.get(i);
			
			TaskStatus status = pe.getStatus();
			// Finished entries are skipped and failed ones are reset to TASK_WAIT, so an entry
			// left in TASK_FAIL gets started again.
			if (status == TaskStatus.TASK_FINISH)
				continue;
			if (status == TaskStatus.TASK_FAIL) {
				pe.setStatus(TaskStatus.TASK_WAIT);
			}
			ELog.d("status:" + status.toString());
			
			startTask(pe,fs);
		}
	}
	
	/**
	 * Starts work only when the entry has no task, so calling this for a running entry does
	 * nothing. Note that the two task constructors take the local and remote paths in opposite
	 * order.
	 */
	private void startTask(ProgressEntry pe, FileSystem fs) {
		
		if (pe.getTask() == null) {
			String localFile = pe.getLocalPath();
			String remoteFile = pe.getPath();
			
            if (pe.isUpload()) {
            	int type = pe.getTaskType();
            	// The stored type is an UploadType ordinal; a value outside the enum's range
            	// throws ArrayIndexOutOfBoundsException.
            	UploadType ut = UploadType.values()[type];
    			ProgressTask task = new UploadTask(fs, localFile, remoteFile, 
    										pe.getStartTime(), ut);
    			task.execute();
    			pe.setTask(task);
            } else {
				DownloadTask task = new DownloadTask(fs, remoteFile, localFile, pe.getStartTime());			
				task.execute();
				pe.setTask(task);
            }		
		}
	}
	
	public EObservable getChangeSubject() {
		return changeSubject;
	}
	
	/**
	 * Returns the field itself, so callers see later sorts, additions and removals.
	 */
	public List<ProgressEntry> getProgressEntries() {
		return entries;
	}
	
	/**
	 * Sets each id to the entry's current index, e.g. after a sort the first entry gets id 0.
	 */
	public void updateProgressEntryId() {
		
		int length = entries.size();
		for(int i=0;i<length;i++) {
			entries.get(i).setId(i);
		}
	}
	
	/**
	 * Persists the entry before sorting so it is stored even though it then moves to its ordered
	 * position.
	 */
	public void addProgressEntry(ProgressEntry entry) {

		entries.add(entry);
		
		TaskEntry te = entry.toTaskEntry();
		dba.putEntry(te);
		
		Collections.sort(entries);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any other payload is ignored.
		if (data instanceof ProgressEvent) {
			ProgressEvent event = (ProgressEvent)data;
			ProgressEntry pe = event.getProgressEntry();
			EventType type = event.getType();
			
			switch(type) {
			case EVENT_PROGRESS_UPDATE_LOCAL_PATH: {
				// The event's data holds the old local path, because the event's entry already
				// carries the new one and the list entry still has the old.
				String oldLocalPath = (String)event.getData();
				updateProgressLocalPath(oldLocalPath, pe);
				break;
			}
			case EVENT_PROGRESS_UPDATE_REMOTE_PATH:
				updateProgressRemotePath(pe);
				break;
			case EVENT_PROGRESS_UPDATE_MAX:
				updateProgressRange(pe);
				break;
			case EVENT_PROGRESS_UPDATE_PROGRESS:
				updateProgress(pe);
				break;
			case EVENT_PROGRESS_UPDATE_STATUS:
				updateProgressStatus(pe);
				break;
			case EVENT_PROGRESS_FINISH:
				progressFinish(pe);
				break;
			default:
				break;
			}
			
		}
	}

	/**
	 * Copies only status and error code onto the matching entry and stores it; with no match
	 * nothing is written, yet the list is still sorted.
	 */
	public void saveProgressEntry(ProgressEntry entry) {
		
		int length = entries.size();
		for (int i = 0; i < length; i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getPath().equals(entry.getPath()) &&
					pe.getLocalPath().equals(entry.getLocalPath()) && 
										pe.getStartTime() == entry.getStartTime()) {
				pe.setStatus(entry.getStatus());
				pe.setErrorCode(entry.getErrorCode());
				dba.putEntry(pe.toTaskEntry());
				break;
			}
		}
		
		Collections.sort(entries);
	}
	
	/**
	 * Dropping the task reference lets startTask create a new task for this entry later; nothing
	 * is written to dba here.
	 */
	private void progressFinish(ProgressEntry entry) {
		int length = entries.size();
		for(int i=0;i<length;i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getPath().equals(entry.getPath()) &&
					pe.getLocalPath().equals(entry.getLocalPath()) && 
										pe.getStartTime() == entry.getStartTime()) {
				pe.setStatus(entry.getStatus());
				pe.setErrorCode(entry.getErrorCode());
				pe.setTask(null);
				break;
			}
		}
		
		Collections.sort(entries);
	}
	
	/**
	 * Like updateProgressStatus and updateProgress, this changes only the in-memory entry and
	 * writes nothing to dba.
	 */
	private void updateProgressRange(ProgressEntry entry) {
		int length = entries.size();
		for(int i=0;i<length;i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getPath().equals(entry.getPath()) &&
					pe.getLocalPath().equals(entry.getLocalPath()) && 
										pe.getStartTime() == entry.getStartTime()) {
				pe.setMaxProgress(entry.getMaxProgress());
				break;
			}
		}
	}
	
	private void updateProgressStatus(ProgressEntry entry) {
		int length = entries.size();
		for(int i=0;i<length;i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getPath().equals(entry.getPath()) &&
					pe.getLocalPath().equals(entry.getLocalPath()) && 
										pe.getStartTime() == entry.getStartTime()) {
				pe.setStatus(entry.getStatus());
				break;
			}
		}
	}
	
	private void updateProgress(ProgressEntry entry) {
		int length = entries.size();
		for(int i=0;i<length;i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getPath().equals(entry.getPath()) &&
					pe.getLocalPath().equals(entry.getLocalPath()) && 
										pe.getStartTime() == entry.getStartTime()) {
				pe.setProgress(entry.getProgress());
				break;
			}
		}
	}
	
	/**
	 * Matches on local path and start time only, since the remote path is the value being changed;
	 * the old one is handed to dba.updateRemotePath with the updated entry.
	 */
	private void updateProgressRemotePath(ProgressEntry entry) {
		int length = entries.size();
		for(int i=0;i<length;i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getLocalPath().equals(entry.getLocalPath()) && 
										pe.getStartTime() == entry.getStartTime()) {
				
				String oldRemotePath = pe.getPath();
				pe.setPath(entry.getPath());
				dba.updateRemotePath(oldRemotePath, pe.toTaskEntry());
				break;
			}
		}
	}
	
	private void updateProgressLocalPath(String oldLocalPath, ProgressEntry entry) {
		int length = entries.size();
		for(int i=0;i<length;i++) {
			ProgressEntry pe = entries.get(i);
			if (pe.getPath().equals(entry.getPath()) &&
					pe.getLocalPath().equals(oldLocalPath) && 
										pe.getStartTime() == entry.getStartTime()) {
				pe.setLocalPath(entry.getLocalPath());
				dba.updateLocalPath(oldLocalPath,pe.toTaskEntry());
				break;
			}
		}
	}
	
	/**
	 * Clears the finished rows, then stores finished entries in list order up to 10; with 13
	 * finished, the last 3 are only logged. An exception is logged and swallowed, so rows cleared
	 * before it are not restored.
	 */
	public void updateFinishedTask() {
		// save finished tasks to db, at most max_len of them.
		try {
			long timeStart = System.currentTimeMillis();
			dba.clearFinishedEntries();

			int count = 0;
			final int max_len = 10;
			int length = entries.size();
			for (int i = 0; i < length; i++) {
				ProgressEntry pe = entries.get(i);
				if (pe.getStatus() == TaskStatus.TASK_FINISH) {
					count++;
					if (count > max_len) {
						ELog.d("the number of task finished exceeds! path:" + pe.getPath());
						continue;
					}
					ELog.d("local path: " + pe.getLocalPath());
					dba.putEntry(pe.toTaskEntry());
				}
			}

			long timeEnd = System.currentTimeMillis();
			ELog.d("Time consumed: " + (timeEnd - timeStart));

		} catch (Exception e) {
			ELog.e("Exception: " + e.toString());
		}
	}
	
	/**
	 * Returns the first download entry whose remote path equals path, or null if there is none.
	 */
	public ProgressEntry getDownloadProgress(String path) {
		ProgressEntry pe = null;
		int len = entries.size();
		for(int i = 0;i<len;i++) {
			ProgressEntry entry = entries.get(i);
			if (entry.getPath().equals(path) && !entry.isUpload()) {
				pe = entry;
				break;
			}
		}
		
		return pe;
	}
	
	/**
	 * A null list yields an empty result.
	 */
	private static List<ProgressEntry> getEntries(List<TaskEntry> entries) {
		List<ProgressEntry> list = new ArrayList<ProgressEntry>();
		
		if (entries != null) {
			int length = entries.size();
			for(int i=0;i<length;i++) {
				TaskEntry te = entries.get(i);
				int statusInt = te.getStatus();
				// The stored status is a TaskStatus ordinal, so reordering that enum changes how
				// saved rows are read.
				TaskStatus status = TaskStatus.values()[statusInt];
				ProgressEntry pe = new ProgressEntry(te.getLocalPath(),
						te.getRemotePath(),
						te.getFileSize(), 
						te.getProgress(), 
						te.getType(), te.getStartTime(), status);
				
				list.add(pe);
			}
		}
		
		Collections.sort(list);
		return list;	
	}

	/**
	 * Only signals cancellation; entries and their task references stay in the list.
	 */
	public void cancelAll() {
		
		int len = entries.size();
		for(int i=0;i<len;i++) {
			ProgressEntry pe = entries.get(i);
			ProgressTask proTask = pe.getTask();
			if (proTask != null) {
				proTask.cancel();
			}			
		}
	}

	/**
	 * Replaces the matching object with the given one and stores it; the list is not re-sorted.
	 */
	public void updateProgressEntry(ProgressEntry entry) {
		int len = entries.size();
		for(int i=0;i<len;i++) {
			ProgressEntry pe = entries.get(i);
			
			if (pe.getPath().equals(entry.getPath()) &&
				pe.getLocalPath().equals(entry.getLocalPath()) &&
										pe.getStartTime() == entry.getStartTime()) {
				entries.set(i, entry);
				
				dba.putEntry(entry.toTaskEntry());
				break;
			}
		}
	}

	/**
	 * Sorts first, then starts the entry with FileView's file system; if the entry still holds a
	 * task, startTask does nothing.
	 */
	public void retryTask(ProgressEntry progressEntry) {
		Collections.sort(entries);
		
		startTask(progressEntry,FileView.getFileSystem());
	}

	/**
	 * The task is cancelled before the row is deleted through the adapter taken from MainActivity;
	 * the loop breaks right after removal, so the stale length is never used.
	 */
	public void deleteProgressEntry(ProgressEntry entry) {
		int len = entries.size();
		for(int i=0;i<len;i++) {
			ProgressEntry pe = entries.get(i);
			
			if (pe.getPath().equals(entry.getPath()) &&
				pe.getLocalPath().equals(entry.getLocalPath()) &&
										pe.getStartTime() == entry.getStartTime()) {
				ProgressTask task = pe.getTask();
				if (task != null) {
					task.cancel();
				}
				
				TaskDBAdapter dba = MainActivity.getInstance().getDB().getTaskDBAdapter();
				dba.delelteEntry(pe);
				entries.remove(i);
				
				break;
			}
		}
	}
}
