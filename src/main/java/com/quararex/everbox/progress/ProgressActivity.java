/*
 * Shows the transfer list kept by the ProgressManager of the running MainActivity and keeps that
 * list refreshed. Refreshes reach the adapter only through msgHandler on the UI thread. A
 * one-second timer posts a refresh whenever needUpdate is set. update() sets that flag for every
 * manager event and posts a refresh at once for finish, path, max and status changes, and for
 * progress reaching 100 percent. The handler clears the flag, so the timer stays quiet until the
 * next event. Row taps and the long-press menu lead to retry, delete and open-file actions; retry
 * and delete redraw the list right away.
 */
package com.quararex.everbox.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.FileExecutor;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressActivity extends Activity implements Observer,
		MenuItem.OnMenuItemClickListener ,AdapterView.OnItemClickListener{
	/**
	 * Taken from MainActivity in onCreate. It stays null when onCreate returns early, which
	 * onDestroy checks for.
	 */
	private ProgressManager pm = null;

	private ProgressAdapter pa = null;

	private Timer timer = new Timer();

	/**
	 * Set by update() on the observer's thread and cleared by the handler on the UI thread. It
	 * starts true, so the first timer tick draws once.
	 */
	protected boolean needUpdate = true;

	private ListView lvProgresses;

	private Handler msgHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress);

		// Without a live manager there is nothing to show. MainActivity is started without
		// animation and this screen closes, so nothing below runs and the adapter, timer task and
		// observer are never set up.
		if (MainActivity.getInstance() == null
				|| MainActivity.getInstance().getProgressManager() == null) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			return;
		}
		
		pm = MainActivity.getInstance().getProgressManager();
		pm.updateProgressEntryId();

		List<ProgressEntry> peList = pm.getProgressEntries();
		// Sorts in place with ProgressEntry.compareTo, highest status ordinal first. The adapter
		// keeps this same list object rather than a copy.
		Collections.sort(peList);
		lvProgresses = (ListView) findViewById(R.id.lvProgresses);
		lvProgresses.setItemsCanFocus(false);
		pa = new ProgressAdapter(getLayoutInflater(), peList, this);
		lvProgresses.setAdapter(pa);
		// Registers long-press menus on rows. The items added there call back into
		// onMenuItemClick.
		lvProgresses.setOnCreateContextMenuListener(this);
		lvProgresses.setClickable(true);
		lvProgresses.setOnItemClickListener(this);
		// Created on the UI thread during onCreate, so the messages it receives are handled on
		// that thread.
		msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				int type = msg.arg1;
				switch (type) {
				// 0 is the only message type sent by this class, and it means a full list redraw.
				case 0:
					needUpdate = false;
					pa.updateProgress();
					break;
				default:
					break;
				}
			}
		};

		// Removed again in onDestroy. Added once msgHandler is set: update() runs on the transfer
		// worker and posts through it, and a throw there would keep the event from the manager.
		pm.getChangeSubject().addObserver(this);

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (needUpdate) {
					// The timer runs off the UI thread, so the refresh goes through the handler.
					Message message = new Message();
					message.arg1 = 0;
					msgHandler.sendMessage(message);
				}

			}
		};
		// The first tick comes after one second, then one every second until onDestroy cancels the
		// timer.
		timer.schedule(task, 1000, 1000);

	}

	@Override
	protected void onDestroy() {
		ELog.d("close sharetoeverbox activity");
		// Stops the timer thread so no refresh messages are posted after the views are gone.
		timer.cancel();
		// pm is null when onCreate returned early, and no observer was added in that case.
		if (pm != null) {
			pm.getChangeSubject().deleteObserver(this);
		}
		super.onDestroy();
	}

	public void update(Observable observable, Object data) {
		if (!(data instanceof ProgressEvent)) {
			return;
		}

		ProgressEvent e = (ProgressEvent) data;
		// Set for every progress event, including the ones that return below without posting, so
		// the next timer tick still redraws them.
		this.needUpdate = true;
		switch (e.getType()) {
		case EVENT_PROGRESS_FINISH:
		case EVENT_PROGRESS_UPDATE_REMOTE_PATH:
		case EVENT_PROGRESS_UPDATE_MAX:
		case EVENT_PROGRESS_UPDATE_STATUS:
			break;
		// Mid-transfer updates are left to the timer rather than posting one message per event.
		// Only the update that reaches 100 percent posts now, so the committing text shows without
		// waiting for a tick.
		case EVENT_PROGRESS_UPDATE_PROGRESS:
			ProgressEntry pe = e.getProgressEntry();
			if (pe.getProgressPercent() < 100)
				return;

			break;
		default:
			return;
		}
		// Message to UI thread.
		Message message = new Message();
		message.arg1 = 0;
		msgHandler.sendMessage(message);

	}

	private void addContextMenuItem(ContextMenu menu, int groupId, int itemId,
			int order, int titleId) {
		MiscUtils.addContextMenuItem(menu, groupId, itemId, order, titleId,
				this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built from the long-pressed row. onMenuItemClick reads the same position
		// back from the item's menu info.
		final int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		ProgressEntry render = (ProgressEntry) ((AbsListView) v)
				.getItemAtPosition(pos);
		menu.setHeaderTitle(R.string.popup_str_title);
		final ProgressTask.TaskStatus status = render.getStatus();
		// Item ids are the actions onMenuItemClick switches on: 0 retry, 1 delete, 2 view. The
		// order argument sets the display position, so finished rows list view (order 1) above
		// delete record (order 2).
		switch (status) {
		case TASK_FAIL:
			this.addContextMenuItem(menu, 0, 0, 0,
					R.string.popup_str_task_retry);
			this.addContextMenuItem(menu, 0, 1, 2,
					R.string.popup_str_task_delete);
			break;
		case TASK_FINISH:
			this.addContextMenuItem(menu, 0, 1, 2,
					R.string.popup_str_task_delete_record);
			this.addContextMenuItem(menu, 0, 2, 1, R.string.popup_str_view);
			break;

		default:
			this.addContextMenuItem(menu, 0, 1, 1,
					R.string.popup_str_task_delete);
			break;

		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final ProgressEntry pe = (ProgressEntry) lvProgresses
				.getItemAtPosition(info.position);
		// Retry marks the entry as waiting before handing it back to the manager, so the redraw
		// shows it queued rather than failed.
		switch (item.getItemId()) {
		case 0:
			pe.setStatus(ProgressTask.TaskStatus.TASK_WAIT);
			pm.retryTask(pe);
			pa.updateProgress();
			break;
		case 1:
			this.deleteTask(pe);
			break;

		case 2:
			this.viewFile(pe);
			break;

		default:
			ELog.d("unsupport menu item!");
			break;
		}

		// Returning false leaves the click unconsumed.
		return false;
	}

	/**
	 * Public because the adapter's per-row cancel image also calls it. Unfinished tasks ask for
	 * confirmation first; a finished entry is removed at once.
	 */
	public void deleteTask(final ProgressEntry pe) {
		if (pe.getStatus() != ProgressTask.TaskStatus.TASK_FINISH) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dlg_str_progress_delete)
					.setMessage(R.string.dlg_str_progress_delete_msg)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									cancelTask(pe);
								}
							})
					.setNegativeButton(R.string.btn_cancel, null).show();
		} else {
			cancelTask(pe);
		}
	}

	/**
	 * Removes the entry through the manager and then redraws. It is reached from a menu click or a
	 * dialog click on the UI thread.
	 */
	private void cancelTask(final ProgressEntry pe) {
		pm.deleteProgressEntry(pe);
		pa.updateProgress();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int pid = parent.getId();
		// Only rows of the progress list open files, and viewFile ignores any entry that has not
		// finished.
		if (pid == R.id.lvProgresses) {
			ProgressEntry item = (ProgressEntry) lvProgresses
					.getItemAtPosition(position);
			this.viewFile(item);
		}
	}

	private void viewFile(final ProgressEntry item) {
		if (item.getStatus() == ProgressTask.TaskStatus.TASK_FINISH) {
			// The file is looked for at the cache path plus the entry's path, not at
			// getLocalPath(). The two are joined as plain strings with no separator added.
			String localPath = Config.getCachePath() + item.getPath();
			File f = new File(localPath);
			// A missing file gives a long toast showing the full path inside the file_not_exist
			// format.
			if (!f.exists()) {
				String fmt = this.getString(R.string.file_not_exist);
				String msg = java.lang.String.format(fmt, localPath);
				ToastUtils.showLongToast(this, msg);
			} else {
				FileExecutor.openWith(this, localPath,
						EFile.getFileType(localPath));
			}
		}
	}
}
