/*
 * Drives the file browser screen of the main activity: it lists remote folder entries in a list or
 * grid, opens or downloads files on click, offers copy, move, rename and delete through a context
 * menu, and creates folders. Listing and downloads go through a shared FileSystem, whose change
 * subject calls update with TaskResult objects so the view can reload, show errors or open a file
 * that has just been downloaded. Rename, move, copy, delete and mkdir each run a worker thread and
 * report back through a Handler, where an arg1 of 0 means the request finished. Copy and move take
 * two steps: copyFile or moveFile records the source and the action and shows the bottom bar, the
 * user navigates to a target folder, and parse then performs the operation on the current path.
 */
package com.quararex.everbox.fileviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.fs.CopyThread;
import com.quararex.everbox.fs.DeleteFileThread;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.fs.MkdirThread;
import com.quararex.everbox.fs.MoveThread;
import com.quararex.everbox.fs.TaskResult;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.imageviewer.ImageActivity;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.DialogUtils;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.EditDialogClickListener;
import com.quararex.everbox.utils.FileExecutor;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.ToastUtils;
import com.quararex.everbox.utils.WaitingDialog;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the context-menu creator and item-click listener of both the list and the grid, as the
 * click listener of each menu item it adds, and as an observer of the file system's change
 * subject.
 */
public class FileView implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener,
		MenuItem.OnMenuItemClickListener, Observer {
	/**
	 * Values stored in action; they tell parse which operation to run on the chosen destination
	 * folder.
	 */
	public static final int SELECT_FOLDER_COPY = 0;
	public static final int SELECT_FOLDER_MOVE = 1;

	/**
	 * Menu item ids. Each id is also passed as the item's order, so items appear in this numeric
	 * order whatever order they are added in.
	 */
	private static final int MENU_ITEM_VIEW = 0;
	private static final int MENU_ITEM_DOWNLOAD = 1;
	private static final int MENU_ITEM_COPY = 2;
	private static final int MENU_ITEM_MOVE = 3;
	private static final int MENU_ITEM_RENAME = 4;
	private static final int MENU_ITEM_DELETE = 5;
	/**
	 * Static, so getFileSystem returns the instance made by the most recently constructed
	 * FileView; each construction replaces it.
	 */
	private static FileSystem fs = null;
	private ListView lvFiles;
	private GridView gvFiles;
	/**
	 * Whichever of lvFiles or gvFiles is active. Item lookups, showContextMenu, adapter setting
	 * and change notification all go through it.
	 */
	private AbsListView currentView;
	/**
	 * Source path and operation recorded by copyFile or moveFile; parse runs them later against
	 * the folder the user has navigated to.
	 */
	private String srcPath = "";
	private int action = SELECT_FOLDER_COPY;
	private MainActivity mainActivity = null;

	private boolean isGridView = false;
	/**
	 * Maps a remote path to the ordinal of its FileType for files whose download viewFile started,
	 * so update can open them once the download finishes. Entries are removed whether the download
	 * succeeds or fails.
	 */
	private Hashtable<String, Integer> filesToBeOpenedWith = new Hashtable<String, Integer>();
	/**
	 * Entry the context menu acts on. It is set by a long press in onCreateContextMenu or by a
	 * short click in onFileClicked, and onMenuItemClick reads it.
	 */
	private FileEntry fileSelected = null;
	/**
	 * Tells onCreateContextMenu that the menu was opened from a short click. In that case menuInfo
	 * carries no position, so fileSelected must be used instead.
	 */
	private boolean shortClickContextMenu = false;
	/**
	 * Set by refresh so that a failed TASK_GET shows a toast; update clears it when it shows that
	 * failure.
	 */
	private boolean isRefreshing = false;

	/**
	 * Both widgets get the same listeners, so switching style keeps the same click and menu
	 * behaviour. The list view starts as the current view.
	 */
	public FileView(MainActivity instance) {
		mainActivity = instance;
		fs = new FileSystem(instance.getDB());

		lvFiles = (ListView) mainActivity.findViewById(R.id.lvFiles);
		lvFiles.setOnCreateContextMenuListener(this);
		lvFiles.setOnItemClickListener(this);

		gvFiles = (GridView) mainActivity.findViewById(R.id.gvFiles);
		gvFiles.setOnCreateContextMenuListener(this);
		gvFiles.setOnItemClickListener(this);

		currentView = lvFiles;

		fs.getChangeSubject().addObserver(this);
	}

	public static FileSystem getFileSystem() {
		return fs;
	}

	public boolean isGridView() {
		return isGridView;
	}
	
	// sets the flag and the current view reference; the visible widget is not switched here.
	public void setGridViewFlag(boolean isGrid) {
		isGridView = isGrid;
		currentView = isGridView ? gvFiles : lvFiles;
	}

	/**
	 * Toggles between grid and list and retargets currentView. Like setGridViewFlag, it does not
	 * change which widget is shown, and the new view gets the file list only when updateView is
	 * next called.
	 */
	public void flipViewStyle() {
		isGridView = !isGridView;
		currentView = isGridView ? gvFiles : lvFiles;
	}

	/**
	 * Asks the file system for fresh information without touching the view; the list comes back
	 * through the TASK_GET case in update. If the immediate result is empty, the waiting bar is
	 * shown, and update hides it when a result for this path arrives.
	 */
	public void refresh(String path) {
		isRefreshing = true;
		mainActivity.showWaitingBar(false);
		mainActivity.ShowTip(false);
		List<FileEntry> list = fs.GetNewInfo(path);
		if (list.size() == 0) {
			mainActivity.showWaitingBar(true);
		}
	}

	/**
	 * Shows whatever fs.Get returns for the path straight away, then shows the waiting bar if that
	 * list is empty. Update later hides the bar and fills the view when a TASK_GET result for the
	 * same path arrives, or shows the empty-folder tip if that result is empty.
	 */
	public void setPath(String path) {
		mainActivity.showWaitingBar(false);
		mainActivity.ShowTip(false);
		List<FileEntry> list = fs.Get(path);
		mainActivity.updateFileView(list, path);
		if (list.size() == 0) {
			mainActivity.showWaitingBar(true);
		}
	}

	public void uploadFile(String localFile, String remoteFile, UploadTask.UploadType type) {
		fs.uploadFile(localFile, remoteFile, type);
	}

	/**
	 * Builds a new adapter on every call and sets it on the current view only, so after a style
	 * flip the other widget keeps its old list.
	 */
	public void updateView(List<FileEntry> list) {
		FileAdapter adapter = new FileAdapter(mainActivity.getLayoutInflater(), list, this);
		((AdapterView<ListAdapter>) currentView).setAdapter(adapter);
	}

	private void addContextMenuItem(ContextMenu menu, int groupId, int itemId, int order,
			int titleId) {
		MiscUtils.addContextMenuItem(menu, groupId, itemId, order, titleId, this);
	}

	/**
	 * No menu is offered while the bottom bar shown by copyFile or moveFile is visible.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (mainActivity.bottomBarVisible()) {
			return;
		}

		FileType fileType;
		// A short click has no menuInfo position, so the entry saved by onFileClicked is used. The
		// flag is cleared first so that the next long press reads its own position.
		if (shortClickContextMenu) {
			shortClickContextMenu = false;
			if (fileSelected == null) {
				ToastUtils.showLongToast("both menuinfo and the fileSelected are null");
				ELog.e("both menuinfo and the fileSelected are null");
				return;
			}
			fileType = fileSelected.getType();
		} else {
			// On a long press, the adapter position from menuInfo picks the entry, which is also
			// saved for onMenuItemClick.
			int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			FileEntry item = (FileEntry) ((AbsListView) v).getItemAtPosition(pos);
			fileType = item.getType();
			fileSelected = item;
		}

		menu.setHeaderTitle(R.string.popup_str_title);

		// Folders get copy, move, rename and delete. Pictures get the same four items, because a
		// click already opens them in the image viewer. Other files also get view and download.
		if (fileType == FileType.TYPE_DIR) { // folder item
			addContextMenuItem(menu, 0, MENU_ITEM_COPY, MENU_ITEM_COPY, R.string.copy_folder);
			addContextMenuItem(menu, 0, MENU_ITEM_MOVE, MENU_ITEM_MOVE, R.string.move_folder);
			addContextMenuItem(menu, 0, MENU_ITEM_RENAME, MENU_ITEM_RENAME, R.string.rename_folder);
			addContextMenuItem(menu, 0, MENU_ITEM_DELETE, MENU_ITEM_DELETE, R.string.popup_str_delete_folder);
		} else if (v.getId() == R.id.lvFiles || v.getId() == R.id.gvFiles) { // file item
			if (fileType == FileType.TYPE_FILE_PICTURE) {
				addContextMenuItem(menu, 0, MENU_ITEM_COPY, MENU_ITEM_COPY, R.string.copy_file);
				addContextMenuItem(menu, 0, MENU_ITEM_MOVE, MENU_ITEM_MOVE, R.string.move_file);
				addContextMenuItem(menu, 0, MENU_ITEM_RENAME, MENU_ITEM_RENAME, R.string.rename_file);
				addContextMenuItem(menu, 0, MENU_ITEM_DELETE, MENU_ITEM_DELETE, R.string.popup_str_delete_file);
			} else {
				addContextMenuItem(menu, 0, MENU_ITEM_VIEW, MENU_ITEM_VIEW, R.string.popup_str_view);
				addContextMenuItem(menu, 0, MENU_ITEM_DOWNLOAD, MENU_ITEM_DOWNLOAD, R.string.popup_str_download);
				addContextMenuItem(menu, 0, MENU_ITEM_COPY, MENU_ITEM_COPY, R.string.copy_file);
				addContextMenuItem(menu, 0, MENU_ITEM_MOVE, MENU_ITEM_MOVE, R.string.move_file);
				addContextMenuItem(menu, 0, MENU_ITEM_RENAME, MENU_ITEM_RENAME, R.string.rename_file);
				addContextMenuItem(menu, 0, MENU_ITEM_DELETE, MENU_ITEM_DELETE, R.string.popup_str_delete_file);
			}
		}
	}

	/**
	 * A folder click navigates by appending the caption to the current path; for example, current
	 * "/docs" and caption "a" give "/docs/a". Any other entry goes to onFileClicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.lvFiles || parent.getId() == R.id.gvFiles) {			
			FileEntry item = (FileEntry) currentView.getItemAtPosition(position);

			FileType itemType = item.getType();
			if (itemType == FileType.TYPE_DIR) {
				setPath(mainActivity.getCurrentPath() + "/" + item.getCaption());
			} else {
				onFileClicked(item);
			}
		}
	}

	// opens the file if it is cached locally, otherwise shows the context menu
	private void onFileClicked(FileEntry item) {
		// Clicks are ignored while the bottom bar is visible. Pictures always go to viewFile.
		// Other types open from the cache, at the cache path plus the remote path, when that file
		// exists; otherwise the context menu opens so the user can view or download the file.
		if (mainActivity.bottomBarVisible()) {
			return;
		}		

		fileSelected = item;
		ELog.d("path: " + fileSelected.getCaption());

		FileType type = item.getType();
		switch (type) {
		case TYPE_FILE_PICTURE:
			viewFile(item);
			break;
		default:
			String path = mainActivity.getCurrentPath() + "/" + item.getCaption();
			String localPath = Config.getCachePath() + path;
			File localFile = new File(localPath);
			if (!localFile.exists()) {
				ELog.d("show context menu!");
				// The flag must be set before showContextMenu, which calls onCreateContextMenu
				// without a position.
				shortClickContextMenu = true;
				currentView.showContextMenu();
			} else {
				ELog.d("path: " + fileSelected.getCaption());
				FileExecutor.openWith(mainActivity, localPath, type);
			}
			break;
		}
	}

	/**
	 * Pictures open ImageActivity with the remote file path and the current folder as extras.
	 * Other files open from the local cache if they are there; if not, a download starts and the
	 * type ordinal is recorded so update opens the file when the download finishes. A repeated
	 * request for a path that is already waiting keeps the first recorded type.
	 */
	private void viewFile(FileEntry item) {
		String path = mainActivity.getCurrentPath() + "/" + item.getCaption();
		FileType type = item.getType();
		switch (type) {
		case TYPE_FILE_PICTURE:
			Intent intent = new Intent();
			Bundle intentParams = new Bundle();
			intentParams.putString("file", path);
			intentParams.putString("currentPath", mainActivity.getCurrentPath());
			intent.putExtras(intentParams);
			intent.setClass(mainActivity, ImageActivity.class);
			mainActivity.startActivity(intent);
			break;
		default:
			String localPath = Config.getCachePath() + path;
			File localFile = new File(localPath);
			if (!localFile.exists()) {
				fs.download(path);
				if (!filesToBeOpenedWith.containsKey(path)) {
					filesToBeOpenedWith.put(path, new Integer(type.ordinal()));
				}
			} else {
				FileExecutor.openWith(mainActivity, localPath, type);
			}
			break;
		}
	}

	/**
	 * Acts on fileSelected, which onCreateContextMenu or onFileClicked set before the menu was
	 * shown. Copy, move, rename and delete receive the current folder so they can build full
	 * paths. Returning false leaves the click unconsumed for Android's menu handling.
	 */
	@Override
	public boolean onMenuItemClick(android.view.MenuItem item) {
		FileEntry itmFile = fileSelected;
		int id = item.getItemId();
		switch (id) {
		case MENU_ITEM_VIEW:
			viewFile(itmFile);
			break;
		case MENU_ITEM_DOWNLOAD:
			downloadFile(itmFile.getCaption());
			break;
		case MENU_ITEM_COPY:
			copyFile(itmFile, mainActivity.getCurrentPath());
			break;
		case MENU_ITEM_MOVE:
			moveFile(itmFile, mainActivity.getCurrentPath());
			break;
		case MENU_ITEM_RENAME:
			renameFile(itmFile, mainActivity.getCurrentPath());
			break;
		case MENU_ITEM_DELETE:
			deleteFile(itmFile, mainActivity.getCurrentPath());
			break;
		default:
			ELog.d("unsupport menu item!");
			break;
		}
		return false;
	}

	/**
	 * The new name is trimmed and checked with checkName before any work starts; an invalid name
	 * shows a toast and nothing else happens. The destination stays in the same folder, so
	 * "/docs/a.txt" renamed to "b.txt" becomes "/docs/b.txt".
	 */
	private void renameFile(final FileEntry entry, final String currentPath) {
		final String caption = entry.getCaption();
		final String srcPath = currentPath + "/" + caption;
		EditDialogClickListener listener = new EditDialogClickListener() {

			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				String newName = getMessage().trim();
				if (FileView.this.checkName(newName, entry.isDir())) {
					final String destPath = currentPath + "/" + newName;
					FileView.this.rename(srcPath, destPath);
				}
			}
		};

		DialogUtils.showRenameDialog(mainActivity, R.string.rename, R.string.rename_input_message, listener, caption,
				entry.getType() == FileType.TYPE_DIR);
	}

	/**
	 * Only records the request. Nothing is copied until parse runs after the user has picked a
	 * target folder through the bottom bar.
	 */
	private void copyFile(FileEntry entry, String currentDir) {
		srcPath = currentDir + "/" + entry.getCaption();
		action = SELECT_FOLDER_COPY;
		mainActivity.showBottomBar(true);
	}

	/**
	 * Works like copyFile but marks the request as a move.
	 */
	private void moveFile(FileEntry entry, String currentDir) {
		srcPath = currentDir + "/" + entry.getCaption();
		action = SELECT_FOLDER_MOVE;
		mainActivity.showBottomBar(true);
	}

	/**
	 * Shows a waiting dialog, runs a RenameThread on a new thread and handles its result in a
	 * Handler. The no-argument Handler binds to the Looper of the thread that constructs it, so
	 * when this is called from the UI thread, the dialog and toasts are updated there.
	 */
	public void rename(final String srcPath, final String destPath) {
		final String name = EFile.baseName(srcPath);
		String format = mainActivity.getString(R.string.renaming);
		final WaitingDialog dlg = new WaitingDialog(mainActivity, R.string.rename, String.format(format, name));
		dlg.show();

		try {
			final RenameThread mt = new RenameThread(mainActivity, fs, srcPath, destPath);
			// receive the result msg 
			Handler messageListener = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only an arg1 of 0 is handled. It dismisses the dialog and reads success and
					// the response code from the thread object itself, not from the message.
					switch (msg.arg1) // dwMessageType
					{
					case 0: // request complete
						dlg.dismiss();
						if (mt.success()) { // succeed
							String msgFormat = mainActivity.getString(R.string.rename_ok);
							String message = String.format(msgFormat, name);
							ToastUtils.showLongToast(mainActivity, message);
							// On success, the parent of the new path is reloaded so the renamed
							// entry appears; for example, "/docs/b.txt" reloads "/docs".
							mainActivity.seekToDir(EFile.getParentPath(destPath));
						} else { // failed								
							int errorCode = mt.getResponseCode();
							String msgFormat = mainActivity.getString(R.string.rename_fail);
							String message = String.format(msgFormat, name);
							// Known codes add a reason to the toast. Code 400 and unknown codes
							// are only logged, and their toast carries the bare failure text.
							switch (errorCode) {
							case -201: // network unreachable
								message += " " + mainActivity.getString(R.string.error_msg_network_unreached);
								break;
							case -200: // network error
								message +=  " " + mainActivity.getString(R.string.error_msg_network_error);
								break;
							case 400:
								ELog.i("errorCode:" + errorCode);
								break;
							case 402: // out of space
								message +=  " " + mainActivity.getString(R.string.out_of_space);
								break;
							default:
								ELog.e("errorCode:" + errorCode);
								break;
							}
							ToastUtils.showLongToast(mainActivity, message);
						}
						break;
					default:
						break;
					}
				}
			};
			mt.SetHandler(messageListener);
			Thread th = new Thread(mt);
			th.start();
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
		}
	}

	/**
	 * Follows the same flow as rename, using a MoveThread. On success, the destination folder
	 * itself is reloaded; parse passes the current folder as that destination.
	 */
	public void move(final String srcPath, final String destPath) {
		final String name = EFile.baseName(srcPath);
		String format = mainActivity.getString(R.string.moving);
		final WaitingDialog dlg = new WaitingDialog(mainActivity, R.string.move, String.format(format, name));
		dlg.show();

		try {
			final MoveThread mt = new MoveThread(mainActivity, fs, srcPath, destPath);
			// receive the result msg 
			Handler messageListener = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.arg1) // dwMessageType
					{
					case 0: // request complete
						dlg.dismiss();
						if (mt.success()) { // succeed
							String msgFormat = mainActivity.getString(R.string.move_ok);
							String message = String.format(msgFormat, name);
							ToastUtils.showLongToast(mainActivity, message);
							mainActivity.seekToDir(destPath);
						} else { // failed								
							String msgFormat;
							String message;
							int errorCode = mt.getResponseCode();
							msgFormat = mainActivity.getString(R.string.move_fail);
							message = String.format(msgFormat, name);
							switch (errorCode) {
							case -201: // network unreachable
								message += " " + mainActivity.getString(R.string.error_msg_network_unreached);
								break;
							case -200: // network error
								message +=  " " + mainActivity.getString(R.string.error_msg_network_error);
								break;
							case 400:
								ELog.i("errorCode:" + errorCode);
								break;
							case 402: // out of space
								message +=  " " + mainActivity.getString(R.string.out_of_space);
								break;
							default:
								ELog.e("errorCode:" + errorCode);
								break;
							}
							ToastUtils.showLongToast(mainActivity, message);
						}
						break;
					default:
						break;
					}
				}
			};
			mt.SetHandler(messageListener);
			Thread th = new Thread(mt);
			th.start();
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
		}
	}

	/**
	 * Follows the same flow as move, using a CopyThread and the copy strings. On success, the
	 * destination folder is reloaded.
	 */
	public void copy(final String srcPath, final String destPath) {
		final String name = EFile.baseName(srcPath);
		String format = mainActivity.getString(R.string.copying);
		final WaitingDialog dlg = new WaitingDialog(mainActivity, R.string.copy, String.format(format, name));
		dlg.show();

		try {
			final CopyThread ct = new CopyThread(mainActivity, fs, srcPath, destPath);
			// receive the result msg 
			Handler messageListener = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.arg1) // dwMessageType
					{
					case 0: // request complete
						dlg.dismiss();
						if (ct.success()) { // succeed
							String msgFormat = mainActivity.getString(R.string.copy_ok);
							String message = String.format(msgFormat, name);
							ToastUtils.showLongToast(mainActivity, message);
							mainActivity.seekToDir(destPath);
						} else { // failed								
							int errorCode = ct.getResponseCode();
							String msgFormat = mainActivity.getString(R.string.copy_fail);
							String message = String.format(msgFormat, name);
							switch (errorCode) {
							case -201: // network unreachable
								message += " " + mainActivity.getString(R.string.error_msg_network_unreached);
								break;
							case -200: // network error
								message += " " + mainActivity.getString(R.string.error_msg_network_error);
								break;
							case 400:
								ELog.i("errorCode:" + errorCode);
								break;
							case 402: // out of space
								message += " " + mainActivity.getString(R.string.out_of_space);
								break;
							default:
								ELog.e("errorCode:" + errorCode);
								break;
							}
							ToastUtils.showLongToast(mainActivity, message);
						}
						break;
					default:
						break;
					}
				}
			};
			ct.SetHandler(messageListener);
			Thread th = new Thread(ct);
			th.start();
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
		}
	}

	/**
	 * Asks for confirmation first. The delete thread starts only from the OK button, and cancel
	 * does nothing. The dialog title and the waiting text differ for folders and files.
	 */
	private void deleteFile(final FileEntry entry, final String currentDir) {
		final String caption = entry.getCaption();
		final FileType type = entry.getType();
		String msgFormat = mainActivity.getString(R.string.dlg_str_delete_file_msg);
		String message = String.format(msgFormat, caption);
		new AlertDialog.Builder(MainActivity.getInstance())
				.setTitle(type == FileType.TYPE_DIR ? R.string.dlg_str_delete_folder
						: R.string.dlg_str_delete_file).setMessage(message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String path = currentDir + "/" + caption;
						ELog.d("path: " + path);

						String mf = mainActivity.getString(R.string.dlg_str_deleting_file);
						final WaitingDialog dlg = new WaitingDialog(mainActivity, type == FileType.TYPE_DIR ? R.string.dlg_str_delete_folder
								: R.string.dlg_str_delete_file, String.format(mf, caption));
						dlg.show();
						try {
							final DeleteFileThread dft = new DeleteFileThread(mainActivity, FileView.fs, path);
							// receive the result msg 
							Handler messageListener = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.arg1) // dwMessageType
									{
									case 0: // request complete
										String name = EFile.baseName(path);
										dlg.dismiss();
										if (dft.success()) { // succeed
											String msgFormat = mainActivity.getString(R.string.dlg_str_delete_file_ok);
											String message = String.format(msgFormat, name);
											ToastUtils.showLongToast(mainActivity, message);
											// The listing is reloaded only if the folder that held
											// the deleted entry is still the current folder when
											// the result arrives.
											String dir = EFile.getPath(path);
											if (dir.equals(mainActivity.getCurrentPath())) {
												mainActivity.seekToDir(dir);
											}
										} else { // failed
											String msgFormat = mainActivity.getString(R.string.dlg_str_delete_file_fail);
											String message = String.format(msgFormat, name);
											ToastUtils.showLongToast(mainActivity, message);		
										}
										break;

									default:
										break;
									}
								}
							};
							dft.SetHandler(messageListener);
							Thread th = new Thread(dft);
							th.start();
						} catch (Exception e) {
							ELog.e("exception: " + e.getMessage());
						}
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/**
	 * Downloads the file into the cache. If a cached copy exists, the user must confirm replacing
	 * it: the old copy is deleted first and the adapter is notified so the entry is redrawn, then
	 * the download starts. If the deletion fails, nothing is downloaded. Unlike viewFile, no type
	 * is recorded, so the file is not opened when the download ends.
	 */
	private void downloadFile(String fileName) {
		MainActivity mainActivity = MainActivity.getInstance();
		final String path = mainActivity.getCurrentPath() + "/" + fileName;
		final String localPath = Config.getCachePath() + "/" + path;
		final File localFile = new File(localPath);
		String msg = fileName + " " + mainActivity.getString(R.string.dlg_str_exist_local);
		if (localFile.exists()) {
			new AlertDialog.Builder(mainActivity)
					.setTitle(R.string.dlg_str_title_replace)
					.setMessage(msg)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (localFile.delete()) {
								ELog.d("remove file: " + localPath);
								notifyAdapterChanged();
								fs.download(path);
							} else {
								ELog.e("fail to remove file: " + localPath);
							}
						}
					}).setNegativeButton(R.string.btn_cancel, null).show();
		} else {
			fs.download(path);
		}
	}

	/**
	 * Called by the file system's change subject, possibly for folders other than the one on
	 * screen, so each case first compares the result's path with the current one. Data that is not
	 * a TaskResult is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof TaskResult) {
			TaskResult taskResult = (TaskResult) data;
			TaskResult.TaskType type = taskResult.getTaskType();
			boolean success = taskResult.isSuccess();
			String path = taskResult.getPath();
			String dir;
			String currentPath = mainActivity.getCurrentPath();
			switch (type) {
			case TASK_UPLOAD:
				// A finished upload reloads the view only when the file landed in the folder on
				// screen.
				if (success) {
					dir = EFile.getPath(path);
					if (dir.equals(currentPath)) {
						mainActivity.seekToDir(dir);
					}
				}
				break;
			case TASK_GET:
				// Results for other folders are dropped, so a slow listing of a folder the user
				// has already left does not replace the current view.
				if (currentPath.equals(path)) {
					if (success) {
						mainActivity.showWaitingBar(false);
						List<FileEntry> list = (List<FileEntry>) taskResult.getData();
						// An empty folder shows the tip instead of updating the list.
						if (list.size() == 0) {
							mainActivity.ShowTip(true);
						} else {
							mainActivity.updateFileView(list, path);
						}
					} else {
						mainActivity.showWaitingBar(false);
						// The toast appears only for a failure after refresh has set the flag.
						// Codes other than -201 and -200 leave only the generic failure text.
						if (isRefreshing) {
							isRefreshing = false;
							String errMsg = "", failStr;
							int errorCode = taskResult.getRetCode();
							switch (errorCode) {
							case -201: // network unreachable
								errMsg = mainActivity.getString(R.string.error_msg_network_unreached);
								break;
							case -200: // network error
								errMsg = mainActivity.getString(R.string.error_msg_network_error);
								break;
							default:
								break;
							}
							
							failStr = mainActivity.getString(R.string.get_path_info_fail);
							errMsg = failStr + " " + errMsg;
							ToastUtils.showLongToast(mainActivity, errMsg);
						}
						ELog.d("get directories failed! path:" + path);
					}
				}
				break;
			case TASK_DOWNLOAD:
				// A finished download redraws the current view when the file belongs to it. A file
				// queued by viewFile is then opened, using its stored FileType ordinal.
				if (success) {
					dir = EFile.getPath(path);
					if (dir.equals(currentPath)) {
						notifyAdapterChanged();
					}

					if (filesToBeOpenedWith.containsKey(path)) {
						FileExecutor.openWith(mainActivity, Config.getCachePath() + path,
								FileType.values()[filesToBeOpenedWith.get(path).intValue()]);
					}
				}

				// The pending-open entry is dropped after success or failure, so a later download
				// of the same path does not open the file unless viewFile queues it again.
				if (filesToBeOpenedWith.containsKey(path)) {
					filesToBeOpenedWith.remove(path);
				}
				break;
			// A thumbnail only needs the adapter redrawn, not a reload.
			case TASK_GET_THUMBNAIL:
				if (success) {
					dir = EFile.getPath(path);
					if (dir.equals(currentPath)) {
						notifyAdapterChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Relies on updateView having set a BaseAdapter on the current view.
	 */
	public void notifyAdapterChanged() {
		BaseAdapter ba = (BaseAdapter)currentView.getAdapter();
		ba.notifyDataSetChanged();
	}

	/**
	 * Asks for a folder name in a dialog limited to 100 characters, checks it, then creates
	 * currentDir plus the name on a MkdirThread. On success, the folder is reloaded if it is still
	 * on screen. Code 409 gives the conflict message, and any other code gives the general failure
	 * message.
	 */
	public void mkdir(final String currentDir) {
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		final EditText etFolderName = new EditText(mainActivity);
		etFolderName.setSingleLine(true);
		etFolderName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });		
		layout.setPadding(10, 0, 10, 0);
		layout.addView(etFolderName);
		etFolderName.setPadding(10, 0, 0, 10);

		new AlertDialog.Builder(mainActivity).setTitle(R.string.dlg_str_create_folder)
				.setMessage(R.string.dlg_str_folder_name_msg).setView(layout)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String folderName = etFolderName.getText().toString().trim();
						if (checkName(folderName, true)) {
							final String path = currentDir + "/" + folderName;
							ELog.d("path: " + path);

							final WaitingDialog dlg = new WaitingDialog(mainActivity,
									R.string.dlg_str_create_folder, R.string.dlg_str_making_dir);
							dlg.show();
							try {
								final MkdirThread mt = new MkdirThread(mainActivity, fs, path);
								// receive the result msg 
								Handler messageListener = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.arg1) // dwMessageType
										{
										case 0: // request complete
											String name = EFile.baseName(path);
											dlg.dismiss();
											if (mt.success()) { // mkdir succeed
												String msgFormat = mainActivity.getString(R.string.msg_mkdir_ok);
												String message = String.format(msgFormat, name);
												ToastUtils.showLongToast(mainActivity, message);
												String dir = EFile.getPath(path);
												if (dir.equals(mainActivity.getCurrentPath())) {
													mainActivity.seekToDir(dir);
												}
											} else { // mkdir failed								
												int errorCode = mt.getResponseCode();
												String msgFormat;
												String message;												
												switch (errorCode) {
												case 409: // folder already exists
													msgFormat = mainActivity.getString(R.string.msg_mkdir_conflict);
													message = String.format(msgFormat, name);
													ToastUtils.showLongToast(mainActivity, message);
													break;
												default:
													msgFormat = mainActivity.getString(R.string.msg_mkdir_fail);
													message = String.format(msgFormat, name);
													ToastUtils.showLongToast(mainActivity, message);													
													break;
												}
											}
											break;
										default:
											break;
										}
									}
								};
								mt.SetHandler(messageListener);
								Thread th = new Thread(mt);
								th.start();
							} catch (Exception e) {
								ELog.e("exception: " + e.getMessage());
							}
						}
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/**
	 * Rejects an empty name and any name containing one of / : * ? " < > |; for example, "notes 1"
	 * passes and "a:b" fails. The isDir flag only chooses folder or file wording for the toast.
	 * Callers trim the input first, so a name made only of spaces counts as empty.
	 */
	private boolean checkName(String folderName, boolean isDir) {
		if (folderName.length() == 0) {
			ToastUtils.showLongToast(isDir ? R.string.folder_name_can_not_be_empty
					: R.string.file_name_can_not_be_empty);
			return false;
		} else {
			// /:*?"<>|
			String regex = "[^\\/:*?\"<>|]+";
			boolean noSpecialCharacter = match(folderName, regex);
			ELog.d("folderName: " + folderName + " noSpecialCharacter: " + noSpecialCharacter);
			if (!noSpecialCharacter) {
				String msg = mainActivity.getString(isDir ? R.string.folder_name_can_not_have_sc
						: R.string.file_name_can_not_have_sc);
				ToastUtils.showLongToast(msg);
				return false;
			}
		}

		return true;
	}

	/**
	 * matches requires the whole string to fit the pattern, so a single forbidden character
	 * anywhere makes it fail. A pattern that fails to compile is logged and treated as no match.
	 */
	private static boolean match(String s, String pattern) {
		try {
			Pattern patt = Pattern.compile(pattern);
			Matcher matcher = patt.matcher(s);
			return matcher.matches();
		} catch (RuntimeException e) {
			ELog.e("exception: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs the copy or move recorded by copyFile or moveFile, with the current folder as the
	 * destination. It returns false only when that folder already contains the source, for example
	 * source "/docs/a" while the user is in "/docs". Otherwise it returns true, even when a move
	 * is refused or no action applies.
	 */
	public boolean parse() {
		String currentPath = mainActivity.getCurrentPath();
		String parentPath = EFile.getParentPath(srcPath);
		if (currentPath.equals(parentPath)) {
			ToastUtils.showLongToast(mainActivity,
					action == SELECT_FOLDER_MOVE ? R.string.forbid_move_in_same_folder
							: R.string.forbid_copy_in_same_folder);
			return false;
		}

		switch (action) {
		case SELECT_FOLDER_COPY:
			copy(srcPath, currentPath);
			break;
		case SELECT_FOLDER_MOVE:
			// a folder cannot be moved into itself or one of its sub folders
			if (srcPath.equals(currentPath) || currentPath.startsWith(srcPath + "/")) {
				ToastUtils.showLongToast(mainActivity, R.string.forbid_move_in_sub_folder);
				break;
			}
			move(srcPath, currentPath);
			break;
		default:
			break;
		}

		return true;
	}
}
