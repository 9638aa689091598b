/*
 * A cloud file browser's main screen, which ties the toolbar buttons, options menu and back key to
 * a FileView that lists one remote directory at a time. The directory being shown is kept in
 * currentDir. It is read from the saved bundle and then from preferences in init, and written back
 * to preferences on every pause. init runs only after the views are bound, because it creates the
 * database, the progress manager and the FileView that every handler depends on. It also queues
 * files shared into the app, starts pending transfers, schedules a daily activity log, checks for
 * an upgrade and starts EBService.
 */
package com.quararex.everbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.config.SettingsActivity;
import com.quararex.everbox.consts.ErrorCode;
import com.quararex.everbox.db.Database;
import com.quararex.everbox.entrance.ShareToEverBox;
import com.quararex.everbox.fileviewer.FileEntry;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.fileviewer.SelectLocalFileDialog;
import com.quararex.everbox.fs.UploadTask;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressActivity;
import com.quararex.everbox.progress.ProgressManager;
import com.quararex.everbox.sdk.auth.Auth;
import com.quararex.everbox.service.EBService;
import com.quararex.everbox.upgrade.DownloadEverBoxThread;
import com.quararex.everbox.upgrade.GetVersionThread;
import com.quararex.everbox.utils.AppChange;
import com.quararex.everbox.utils.DateTimeUtils;
import com.quararex.everbox.utils.DownloadingDialog;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.EObservable;
import com.quararex.everbox.utils.FileExecutor;
import com.quararex.everbox.utils.ToastUtils;
import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.ui.AppListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * One static Timer serves every instance of the activity. Each init schedules a new task on
	 * it, and onDestroy cancels only that instance's task, so the Timer itself is never cancelled
	 * here.
	 */
	private static Timer dailyActivityLogTimer = new Timer();
	private TimerTask dailyActivityLogTask;
	private Button upBtn, recommendBtn, parseBtn, parseCancelBtn;
	private TextView tvCurrentDir;
	private TextView tvTip;
	private ImageButton viewBtn;
	private ProgressBar pbWaiting;
	private EObservable appChangeSubject = new EObservable();
	private ProgressManager progressManager;

	/**
	 * Set in onCreate to the newest activity and never cleared, so getInstance returns null only
	 * before the first onCreate.
	 */
	private static MainActivity _instance = null;

	/**
	 * "/home" is the root: onKeyDown and updateFileView compare against this exact string.
	 */
	private String currentDir = "/home";
	private FileView fileView;
	private ViewFlipper flipper;
	private Database db = null;
	private LinearLayout rlBottomBar;
	private Toast toast = null;

	public static MainActivity getInstance() {
		return _instance;
	}

	public Toast getToast() {
		return toast;
	}

	/**
	 * Stays empty until init reads the user name from preferences; the Database is created with
	 * this value.
	 */
	private String uid = "";

	public String getUserId_2() {
		return uid;
	}

	public void setUserId(String uid) {
		this.uid = uid;
	}

	public EObservable getAppChangeSubject() {
		return appChangeSubject;
	}

	public ProgressManager getProgressManager() {
		return progressManager;
	}

	public String getCurrentPath() {
		return currentDir;
	}

	public void showBottomBar(boolean v) {
		rlBottomBar.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	public boolean bottomBarVisible() {
		return rlBottomBar.getVisibility() == View.VISIBLE;
	}

	public void showWaitingBar(boolean v) {
		pbWaiting.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	public void ShowTip(boolean v) {
		tvTip.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	public boolean waitingBarVisible() {
		return pbWaiting.getVisibility() == View.VISIBLE;
	}

	public ProgressBar getWaitingProgressBar() {
		return pbWaiting;
	}

	/**
	 * Child 0 of the flipper is the list and child 1 is the grid, so the layout's child order must
	 * match these indices.
	 */
	private void displayFilesView() {
		if (fileView.isGridView()) {
			flipper.setDisplayedChild(1);
		} else {
			flipper.setDisplayedChild(0);
		}
	}

	/**
	 * The button shows the style the user would switch to, so grid mode shows the list icon.
	 */
	private void flipViewBtn() {
		if (fileView.isGridView())
			viewBtn.setImageResource(R.drawable.btn_list);
		else
			viewBtn.setImageResource(R.drawable.btn_grid);
	}

	public Database getDB() {
		return db;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so that code running during init and onResume can reach this activity
		// through getInstance.
		_instance = this;
		// The restored path is later overwritten by init, which reads currentDir from preferences.
		if (savedInstanceState != null) {
			String cdir = savedInstanceState.getString("currentPath");
			if (cdir != null && cdir.length() > 0)
				currentDir = cdir;
		}
		// One empty toast is made here and handed out through getToast for reuse.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setContentView(R.layout.main);
		flipper = (ViewFlipper) findViewById(R.id.contentPanel);
		rlBottomBar = (LinearLayout) findViewById(R.id.rlBottomBar);

		parseBtn = (Button) findViewById(R.id.ibParse);
		parseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				parse();
			}
		});
		parseCancelBtn = (Button) findViewById(R.id.ibParseCancel);
		parseCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelParse();
			}
		});

		upBtn = (Button) findViewById(R.id.upBtn);

		recommendBtn = (Button) findViewById(R.id.recommendBtn);
		upBtn.setText("home");
		tvCurrentDir = (TextView) findViewById(R.id.tvCurrentDir);
		tvCurrentDir.setText("home");
		viewBtn = (ImageButton) findViewById(R.id.viewBtn);
		// currentDir is left unchanged here; updateFileView is the method that stores a new path.
		upBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayFilesView();
				fileView.setPath(EFile.getParentPath(currentDir));
			}
		});

		recommendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AppListActivity.class);
				startActivity(intent);
			}
		});

		// Order matters: switch the style, show the matching flipper child, swap the icon, then
		// reload the same path so the newly shown view gets filled.
		viewBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fileView.flipViewStyle();
				displayFilesView();
				flipViewBtn();
				fileView.setPath(currentDir);
			}
		});

		pbWaiting = (ProgressBar) findViewById(R.id.pbWaiting);
		tvTip = (TextView) findViewById(R.id.tvTip);
		// Called last because init uses pbWaiting, tvTip and the buttons bound above.
		init();
	}

	protected void cancelParse() {
		showBottomBar(false);
	}

	/**
	 * The bottom bar closes only when fileView.parse reports true; cancelParse closes it
	 * unconditionally.
	 */
	protected void parse() {
		if (fileView.parse())
			showBottomBar(false);
	}

	/**
	 * While the bottom bar is visible, returning false suppresses the menu. Otherwise the menu is
	 * cleared and inflated again from menu_files, so items don't pile up on each opening.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (bottomBarVisible())
			return false;
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_files, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stores the path, labels the up button with the parent name, and shows the recommend button
	 * in place of the up button only at "/home". The list is then sorted in place by FileEntry's
	 * natural order before FileView draws it. When getParentDir returns "home", the up button
	 * shows the localized home name instead of the raw text.
	 */
	public void updateFileView(List<FileEntry> list, String path) {
		currentDir = path;
		String parentDir = EFile.getParentDir(path);
		if (parentDir.equals("home")) {
			upBtn.setText(getText(R.string.home_path_name));
		} else {
			upBtn.setText(parentDir);
		}

		if (path.equals("/home")) {
			upBtn.setVisibility(View.GONE);
			recommendBtn.setVisibility(View.VISIBLE);
			tvCurrentDir.setText(getText(R.string.home_path_name));
		} else {
			upBtn.setVisibility(View.VISIBLE);
			recommendBtn.setVisibility(View.GONE);
			tvCurrentDir.setText(EFile.getCurrentDir(path));
		}
		Collections.sort(list);
		fileView.updateView(list);
	}

	public void seekToDir(String dir) {
		fileView.setPath(dir);
	}

	/**
	 * Back at "/home" asks to exit; anywhere else it moves one level up and reloads. Both cases
	 * consume the key. The search key opens SearchActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (currentDir.equals("/home")) {
				exit();
			} else {
				currentDir = EFile.getParentPath(currentDir);
				fileView.setPath(currentDir);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent search = new Intent();
			search.setClass(this, SearchActivity.class);
			startActivity(search);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean ret = true;

		switch (item.getItemId()) {

		// Opens the picker for local files to upload.
		case R.id.menu_file_upload:

			SelectLocalFileDialog dlgLocalFile = new SelectLocalFileDialog(this);
			dlgLocalFile.show();

			break;
		case R.id.menu_file_new_folder:

			fileView.mkdir(currentDir);
			break;
		case R.id.menu_file_camera:
			// The camera writes its full image to the fixed temp path. Request code 1 routes the
			// result to the first case of onActivityResult. If starting the camera throws, for
			// example because no app handles the intent, it is logged and a toast is shown.
			try {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Config.getTempPicPath())));
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, 1);
			} catch (Exception e) {
				ELog.e("dc startup error");
				ToastUtils.showLongToast(R.string.menu_file_camera_error);
			}

			break;
		case R.id.menu_file_video:
			try {
				// No EXTRA_OUTPUT is set, so the recorded video's URI arrives in the result intent
				// that case 2 reads.
				Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				videoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(videoIntent, 2);
			} catch (Exception e) {
				ELog.e("video catpure startup error");
				ToastUtils.showLongToast(R.string.menu_file_video_error);
			}

			break;
		case R.id.menu_file_progress:
			Intent intent = new Intent();
			intent.setClass(this, ProgressActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_file_refresh:
			fileView.refresh(currentDir);
			break;
		case R.id.menu_file_settings:
			Intent inSettings = new Intent();
			inSettings.setClass(this, SettingsActivity.class);
			startActivity(inSettings);
			break;
		case R.id.menu_file_exit:
			exit();
			break;
		}
		// Returns true for every item, including ids not handled above.
		return ret;
	}

	/*
	 * generate a file name for a taken picture
	 */
	private String generatePictureName() {
		// The name is "EA" followed by DateTimeUtils.getDateTime(). Two pictures get different
		// names only if that value differs between them.
		String name = "EA" + DateTimeUtils.getDateTime();
		return name;
	}

	/**
	 * Request code 1 is a photo taken by the camera and 2 is a recorded video. A cancelled capture
	 * uploads nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_CANCELED)
				return;

			try {
				long timeStart = System.currentTimeMillis();
				String name = generatePictureName();
				String localPath = Config.getTempDir() + "/" + name + ".bmp";

				// Renaming moves the capture off the fixed temp path, so the next capture, which
				// reuses that path, cannot overwrite it. The local copy gets a .bmp name, while
				// the remote copy is named with .jpg.
				EFile.renameFile(Config.getTempPicPath(), localPath);
				String remotePath = currentDir + "/" + name + ".jpg";
				long timeEnd = System.currentTimeMillis();
				ELog.d("Time After Taking picture: " + (timeEnd - timeStart));
				uploadFile(localPath, remotePath,
						UploadTask.UploadType.UPLOAD_TAKEN_PICTURE);
			} catch (Exception e) {
				ELog.e(e.getMessage());
			}

			break;
		case 2:
			if (resultCode == RESULT_CANCELED)
				return;
			// The last path segment is used as the MediaStore _id. For a path ending in
			// "/video/media/42", selectionArgs is {"42"}, and because the path contains "video",
			// the video table is queried instead of the image table.
			Uri videoUri = data.getData();
			String uriPath = videoUri.getPath();
			int lastSlashIdx = uriPath.lastIndexOf("/");
			String[] selectionArgs = {
				uriPath.substring (lastSlashIdx + 1).trim()
			};

			String uriContent = "content://media/external/image/media";
			if (uriPath.contains("video")) {
				uriContent = "content://media/external/video/media";
			}

			Uri localUri = Uri.parse(uriContent);
			Cursor cursor = null;
			String path = uriPath;

			ContentResolver contentResolver = getContentResolver();
			// If no row matches, path keeps the raw URI path. The DATA column name is shared by
			// image and video rows.
			cursor = contentResolver.query(localUri, null, "_id = ?", selectionArgs, null);
			int count = cursor.getCount();

			if (count > 0 && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				path = cursor.getString(columnIndex);
			}

			String localPath = path;

			try {
				String name = EFile.baseName(localPath);
				// The video keeps its local base name and goes into the directory being viewed.
				String remotePath = currentDir + "/" + name;
				uploadFile(localPath, remotePath, UploadTask.UploadType.UPLOAD_TAKEN_VIDEO);
			} catch (Exception e) {
				ELog.e(e.getMessage());
			}

			break;
		}
	}

	/**
	 * Delegates to FileView, which queues the upload.
	 */
	public void uploadFile(String localPath, String remotePath, UploadTask.UploadType type) {
		fileView.uploadFile(localPath, remotePath, type);
	}

	/** Uploads the files shared into the app to /home and opens the transfers screen; returns their count. */
	private int uploadSharedFiles() {
		// Every shared file goes to "/home" whatever directory is shown, so "/sdcard/x/pic.png"
		// becomes "/home/pic.png". The list is cleared after queuing, so a later onNewIntent or
		// init does not upload the same files again. The transfers screen opens only when
		// something was queued.
		ArrayList<String> files = ShareToEverBox.getPaths();
		int size = files.size();
		if (files != null && size > 0) {
			for (int i = 0; i < size; i++) {
				String filePath = files.get(i);
				String baseName = EFile.baseName(filePath);
				fileView.uploadFile(filePath, "/home/" + baseName,
						UploadTask.UploadType.UPLOAD_LOCAL_FILE);
			}

			ShareToEverBox.clearFiles();
			Intent intent = new Intent();
			intent.setClass(this, ProgressActivity.class);
			startActivity(intent);
		}
		return size;
	}

	// MainActivity is singleTask: a share that reaches the running app comes here, not to init().
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		uploadSharedFiles();
	}

	private void init() {
		// The token is restored from preferences only when none is already set in this process.
		if (Auth.getAccessToken() == null) {
			String oauthToken = PreferenceConfig.getOAuthToken(this);
			String oauthTokenSecret = PreferenceConfig.getOAuthTokenSecret(this);
			Auth.setAccessToken(oauthToken, oauthTokenSecret);
		}

		// Config.init runs before createDirs and before any temp path is used.
		Config.init(this);
		uid = PreferenceConfig.getUserName(this);
		currentDir = PreferenceConfig.getCurrentPath(this);

		ELog.d("userId: " + uid + " currentDir: " + currentDir
				+ " accessToken: " + (Auth.getAccessToken() != null));

		Config.createDirs();
		// The database is keyed by uid, so it must be created after uid is read above. It is
		// created only once per instance.
		if (db == null)
			db = new Database(this, uid);

		// The progress manager takes its task table from the database.
		progressManager = new ProgressManager(db.getTaskDBAdapter());

		fileView = new FileView(this);
		// init list view style
		fileView.setGridViewFlag(PreferenceConfig.isGridView(this));
		displayFilesView();

		seekToDir(currentDir);

		// The count is kept so the upgrade check can be skipped on a launch that brought shared
		// files. startTasks runs after those uploads are queued.
		int size = uploadSharedFiles();
		progressManager.startTasks(FileView.getFileSystem());

		// send daily activity log
		Handler msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 0: // daily activity
					ELog.logDailyActivity();
					PreferenceConfig.setLastDailyActivityLogTime(
							MainActivity.this, System.currentTimeMillis());
					break;
				}

			}
		};

		// run executes on the Timer's thread and posts a message only when a day has passed since
		// the stored time.
		class MyTimerTask extends TimerTask {
			@Override
			public void run() {
				if (needToSendDailyActivityLog()) {
					Message message = new Message();
					message.arg1 = 0;
					msgHandler.sendMessage(message);
				}
			}
		}

		dailyActivityLogTask = new MyTimerTask();

		// use timer to send daily activity log
		dailyActivityLogTimer.schedule(dailyActivityLogTask, 1, 24 * 3600 * 1000);

		// start thread to check upgrade
		if (size == 0)
			checkUpgrade();

		// Sets up the recommendation API that AppListActivity, opened from recommendBtn, relies
		// on.
		RecommendAPI.init(this, "YOUR_APP_ID", "0");
		RecommendAPI.setFromPos(this, 0);

		// The service is started on every init; starting one that is already running does not
		// create a second one.
		Intent intent = new Intent(this, EBService.class);
		startService(intent);
	}


	private void downloadEverBoxAndroid(String url, long size) {
		final DownloadingDialog progressDialog = new DownloadingDialog(this);
		// Progress is counted in the same units as size, narrowed to int, and
		// MESSAGE_POST_PROGRESS reports in those units.
		progressDialog.setMax(new Long(size).intValue());
		progressDialog.setTitle(R.string.downloading_everbox);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		final DownloadEverBoxThread gt = new DownloadEverBoxThread(this, url, size);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ELog.d("cancel downloading everbox");
				gt.cancel();
				dialog.dismiss();
			}
		});

		MainActivity activity = this;
		Handler messageListener = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// On a result the dialog closes. On success the downloaded file is opened with
				// FileExecutor by its file type. On failure a toast shows the
				// download_everbox_failed format filled with ErrorCode's text for arg1.
				case DownloadEverBoxThread.MESSAGE_POST_RESULT:
					progressDialog.dismiss();
					if (gt.success()) {
						ELog.i("download everbox android successfully! retCode:"
								+ msg.arg1);
						String localPath = gt.getPath();
						FileExecutor.openWith(MainActivity.this, localPath, EFile.getFileType(localPath));
					} else {
						int errNo = msg.arg1;
						ELog.e("download everbox android failed! error code:"
								+ errNo);
						String format = activity
								.getString(R.string.download_everbox_failed);
						String errMsg = String.format(format,
								ErrorCode.getErrMsg(activity, errNo));
						ToastUtils.showLongToast(errMsg);
					}
					break;
				case DownloadEverBoxThread.MESSAGE_POST_PROGRESS:
					progressDialog.setProgress(msg.arg1);
					break;
				}
			}
		};

		progressDialog.show();
		// A dialog keeps one cancel listener, so this one replaces the one set above and from here
		// on cancelling only stops the download thread.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ELog.d("download is cancel");
				gt.cancel();
			}
		});

		// The handler is attached before the thread starts, so none of the thread's messages are
		// sent without a handler.
		gt.SetHandler(messageListener);
		Thread th = new Thread(gt);
		th.start();
	}

	/**
	 * Asks before downloading. Only the OK button starts downloadEverBoxAndroid with the URL and
	 * size that were passed in.
	 */
	private void upgrade(final String url,final long size, String version) {
		ELog.i("upgrade: " + url);
		String format = getString(R.string.has_new_version_to_upgrade);
		String msg = String.format(format, version);
		new AlertDialog.Builder(this)
				.setTitle(R.string.upgrade_everbox)
				.setMessage(msg)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadEverBoxAndroid(url, size);
					}
				})
				.setNegativeButton(R.string.btn_cancel, null).show();
	}

	private void checkUpgrade() {
		try {

			// The version lookup runs on its own thread and reports to a handler created here on
			// the main thread, so the upgrade dialog is built on the UI thread.
			final GetVersionThread gt = new GetVersionThread(this);
			Handler messageListener = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.arg1) {
					case 0:
						if (gt.success()) {
							String version = gt.getVersion();
							ELog.i("version:" + Config.version
									+ " new version:" + version);
							// Versions compare as strings, character by character: "1.3" is newer
							// than "1.2", and "1.10" sorts below "1.9".
							if (version != null
									&& version.compareTo(Config.version) > 0) {
								MainActivity.this.upgrade(gt.getURL(), gt.getSize(), version);
							}
						} else {
							ELog.e("getVersion failed! errCode:"
									+ gt.getRetCode());
						}
						break;

					}
				}
			};
			gt.SetHandler(messageListener);
			Thread th = new Thread(gt);
			th.start();
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
		}
	}


	/**
	 * True once at least 86,400,000 ms have passed since the time last stored by the handler in
	 * init.
	 */
	private boolean needToSendDailyActivityLog() {
		long time = PreferenceConfig.getLastDailyActivityLogTime(this);

		long currentTime = System.currentTimeMillis();

		return currentTime - time >= 24 * 3600 * 1000;
	}

	@Override
	protected void onDestroy() {
		// Stops this instance's daily log task before the shared database is closed.
		if (dailyActivityLogTask != null)
			dailyActivityLogTask.cancel();
		cancelTasks();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		saveAppData();
		super.onPause();
	}

	private void exit() {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.dlg_str_exit_confirm)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								MainActivity.this.finish();
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	/**
	 * Observers are told with AppChange(true) first, then transfers are cancelled and finished
	 * ones recorded. The database closes last because the progress manager's task adapter comes
	 * from it.
	 */
	private void cancelTasks() {
		appChangeSubject.change(new AppChange(true));
		progressManager.cancelAll();
		progressManager.updateFinishedTask();
		db.close();
		ELog.d("program exit!");
	}

	/**
	 * Runs on every pause, so preferences always hold the latest style and path for init and
	 * onResume to read.
	 */
	private void saveAppData() {
		ELog.d("saving application data");
		// save list view style
		PreferenceConfig.setListViewStyle(this, fileView.isGridView());
		PreferenceConfig.setCurrentPath(this, currentDir);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one onCreate reads.
		outState.putString("currentPath", currentDir);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {

		displayFilesView();
		// Reloads the path that saveAppData stored on pause, so returning from another screen
		// shows the same directory. On first start this repeats the load init already did.
		String cPath = PreferenceConfig.getCurrentPath(getInstance());
		fileView.setPath(cPath);
		super.onResume();
	}
}
