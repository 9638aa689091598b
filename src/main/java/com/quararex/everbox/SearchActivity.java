/*
 * Runs a remote file search screen. A keyword typed in the editor, or a file-type preset picked
 * from a popup, is sent through FS.search on a background thread, and the JSON reply is parsed
 * into lists of SearchEntry. Worker threads never touch views: they post UIHandleStat ordinals to
 * the handler, which switches the loading, tips and result-list views on the UI thread. Tapping a
 * folder stores its path and starts MainActivity. Tapping a file opens its cached copy, or starts
 * a download and records the file type so that update() can open the file when the FileSystem
 * observer reports the finished download. doSearch and getSearchResult share job_result and
 * searchResultCode, so they must run as a pair, which the synchronized getSearchEntries keeps for
 * each call.
 */
package com.quararex.everbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararex.everbox.Search.SearchEntry;
import com.quararex.everbox.Search.SearchPopupWindow;
import com.quararex.everbox.Search.SearchResultAdapter;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.consts.FileType;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.fs.TaskResult;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.fs.FS;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.FileExecutor;
import com.quararex.everbox.utils.JSonHelper;
import com.quararex.everbox.utils.NetworkUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Observer so that download results from the FileSystem change subject come back
 * through update().
 */
public class SearchActivity extends Activity implements Observer {

	private Button assistant_btn;
	private ImageButton search_action_btn;
	private EditText search_editor;
	private AbsListView lvsearch_result;
	private LinearLayout fullscreen_loading_style;
	private LinearLayout main_info;
	private LinearLayout tips_layout;
	private TextView tips_textview;
	private SearchResultAdapter mSearchResultAdapter;
	ProgressDialog waitInfoWindow;

	/**
	 * The cached values() array turns msg.what back into a constant, so every sender must put
	 * UIHandleStat.ordinal() into the message.
	 */
	private UIHandleStat[] mUIHandleStat = UIHandleStat.values();
	private String query;
	/**
	 * The reply of the last doSearch call; it is null after a failure and is read by
	 * getSearchResult.
	 */
	private JSONObject job_result;
	/**
	 * The HTTP-style status of the last search; -1 marks an exception, and results are parsed only
	 * when it is 200.
	 */
	private int searchResultCode = -1; 

	private Handler handler;

	/**
	 * Taken at field initialisation, before onCreate, so the FileSystem below is built on
	 * MainActivity's database.
	 */
	private MainActivity mainActivity = MainActivity.getInstance();
	private FileSystem fs = new FileSystem(mainActivity.getDB());

	/**
	 * Maps a remote path to the FileType ordinal of a file waiting for its download; viewFile
	 * fills it and update() drains it.
	 */
	private Hashtable<String, Integer> filesToBeOpenedWith = new Hashtable<String, Integer>();

	/**
	 * Set when a folder is tapped so that onPause finishes this screen once MainActivity comes
	 * forward.
	 */
	private boolean isClickFolder = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmain);

		assistant_btn = (Button) findViewById(R.id.assistant_btn);
		search_action_btn = (ImageButton) findViewById(R.id.search_action);
		search_editor = (EditText) findViewById(R.id.search_editor);
		lvsearch_result = (ListView) findViewById(R.id.lvsearch_result);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		main_info = (LinearLayout) findViewById(R.id.main_info);
		tips_layout = (LinearLayout) findViewById(R.id.tips_layout);
		tips_textview = (TextView) findViewById(R.id.tips_textview);

		// 监听后台文件操作
		fs.getChangeSubject().addObserver(this);

		// Created in onCreate on the UI thread, so handleMessage runs there; the search threads
		// only post messages to it.
		handler = new Handler() {
			// this param is for displaying search result
			List<SearchEntry> result;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (mUIHandleStat[msg.what]) {

				case LOADING_AND_CLEAN_RESULT:
					// Passing null installs an empty adapter, which clears the previous results
					// while loading is shown.
					displayLoading(null);
					break;

				case SET_RESULT:
					result = (List<SearchEntry>)msg.obj;
					displayResult(result);
					break;
					
				case LOADING:
					// pop-up main loading window
					tips_layout.setVisibility(View.INVISIBLE);
					main_info.setVisibility(View.VISIBLE);
					fullscreen_loading_style.setVisibility(View.VISIBLE);
					break;

				case NO_RESULT:
					// display related tips
					displayTips(getString(R.string.no_result_tips));
					break;

				case NETWORK_ERROR:
					// display related tips
					displayTips(getString(R.string.network_error));
					break;

				// Adds to the adapter already shown instead of replacing it; in the popup flow the
				// first non-empty batch always comes as SET_RESULT, so a fresh adapter exists
				// first.
				case APPEND_RESULT:
					result = (List<SearchEntry>)msg.obj;

					if (null != result) {
						mSearchResultAdapter.addItem(result);
						mSearchResultAdapter.notifyDataSetChanged();
					}
					break;
					
				default:
					break;
				}
			}
		};

		assistant_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The root activity must be set before any popup button is clicked, because the
				// click path reads _searchActivity for strings, the editor and the handler.
				EBSearchPopupWindow dw = new EBSearchPopupWindow(v);
				dw.setRootActivity(SearchActivity.this);
				dw.showLikePopDownMenu(2, 6);
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.assistant_btn_pressed));

			}
		});

		search_action_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String keyWord = String.valueOf(search_editor.getText());
				// Only a zero-length keyword is rejected; a keyword of spaces is not trimmed and
				// is still searched.
				if (0 == keyWord.length()) {
					Toast mToast = Toast.makeText(SearchActivity.this, getText(R.string.need_keyword), Toast.LENGTH_SHORT);
					mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					mToast.show(); 
					return;
				}

				new Thread() {
					@Override
					public void run() {

						// Loading
						Message msg = handler.obtainMessage(UIHandleStat.LOADING_AND_CLEAN_RESULT
								.ordinal());
						handler.sendMessage(msg);

						List<SearchEntry> searchResult = getSearchEntries(keyWord);

						// getSearchEntries returns null when the request or the parse failed,
						// which is shown as a network error; an empty list means the search
						// succeeded with nothing found.
						if (null == searchResult) {
							// Network error.
							msg = handler.obtainMessage(UIHandleStat.NETWORK_ERROR
									.ordinal(), searchResult);
							handler.sendMessage(msg);
						} else if ((0 == searchResult.size())) {
							// no result.
							msg = handler.obtainMessage(UIHandleStat.NO_RESULT
									.ordinal(), searchResult);
							handler.sendMessage(msg);
						} else {
							// set result.
							msg = handler.obtainMessage(UIHandleStat.SET_RESULT
									.ordinal(), searchResult);
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});

		lvsearch_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				SearchEntry entry = (SearchEntry) parent
						.getItemAtPosition(position);
				
				// Folders leave this screen through viewFolder; files are opened in place, with
				// name and path trimmed first.
				if (entry.isIs_dir()) {
					/* it's a folder */
					isClickFolder = true;
					viewFolder(entry.getName(), entry.getPath());
				} else {
					/* it's a file */
					viewFile(entry.getName().trim(), entry.getPath().trim());
				}
			}
		});
	}

	/**
	 * A null result becomes an empty Vector, so the adapter is never built on null.
	 */
	private void displayLoading(List<SearchEntry> result) {
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		tips_layout.setVisibility(View.INVISIBLE);
		main_info.setVisibility(View.VISIBLE);
		updateListView((result == null) ? new Vector<SearchEntry>() : result);
	}

	private void displayTips(String tips) {
		main_info.setVisibility(View.VISIBLE);
		fullscreen_loading_style.setVisibility(View.INVISIBLE);
		tips_textview.setText(tips);
		tips_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the soft keyboard so the result list is not covered once results arrive.
	 */
	private void displayResult(List<SearchEntry> result) {
		// hide the input method
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_editor.getWindowToken(), 0);

		main_info.setVisibility(View.VISIBLE);
		fullscreen_loading_style.setVisibility(View.INVISIBLE);
		tips_layout.setVisibility(View.INVISIBLE);
		updateListView(result);
	}

	/**
	 * Each call builds a new adapter, so mSearchResultAdapter always refers to the one on screen,
	 * which APPEND_RESULT and update() rely on.
	 */
	private void updateListView(List<SearchEntry> searchResult) {
		mSearchResultAdapter = new SearchResultAdapter(getLayoutInflater(),
				searchResult);
		lvsearch_result.setAdapter(mSearchResultAdapter);

	}

	/**
	 * Synchronized on the activity so that a search-button thread and a popup thread cannot
	 * interleave their doSearch and getSearchResult calls, which share job_result and
	 * searchResultCode.
	 */
	private synchronized List<SearchEntry> getSearchEntries(String keyWord) {

		doSearch(keyWord);
		// 获得搜索结果
		List<SearchEntry> searchResult = getSearchResult();

		return searchResult;
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the search screen only when the pause was caused by opening a folder; opening a
		// file keeps it on the back stack.
		if(isClickFolder)
			finish();
	}


	/**
	 * 执行搜索操作
	 * 
	 * @param iquery 查询词，为 null 时使用 query
	 */
	public void doSearch(String iquery) {

		// 确定query
		String inner_query = null;
		// A null argument falls back to the query field.
		if (iquery == null)
			inner_query = this.query;
		else
			inner_query = iquery;

		try {
			StringBuilder buf = new StringBuilder();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("query", inner_query);
			// FS.search writes the reply body into buf and returns the status code stored for
			// getSearchResult.
			searchResultCode = FS.search(jsonParams, buf);
			if (job_result != null)
				job_result = null;
			job_result = new JSONObject(buf.toString());
		} catch (Exception e) {
			// Any failure, including a body that is not valid JSON, clears both fields so
			// getSearchResult returns null.
			ELog.d(e.getMessage());
			searchResultCode = -1;
			job_result = null;
		}
	}

	/**
	 * @return * 获取搜索结果个数
	 */
	@SuppressWarnings("unused")
	private int getNumberFound() {
		if (job_result == null || searchResultCode != 200)
			return -1;
		return JSonHelper.getIntFromJSONObject(job_result, "numFound");
	}

	/**
	 * @return 获取搜索结果
	 * 无结果：空表
	 * 请求失败或解析出错：null
	 * 有结果：未删除条目的列表
	 */

	private List<SearchEntry> getSearchResult() {
		List<SearchEntry> result = null;
		// For example, a reply with three entries, one marked deleted, yields a list of two; a
		// missing or empty "entries" array yields an empty Vector.
		if (job_result == null || searchResultCode != 200)
			result = null;
		else {
			try {
				JSONArray jarry = JSonHelper.getJArrayFromJSONObject(
						job_result, "entries");
				if (jarry != null && jarry.length() > 0) {
					result = new Vector<SearchEntry>();
					SearchEntry entry = null;
					for (int i = 0; i < jarry.length(); i++) {
						JSONObject ijob = jarry.getJSONObject(i);
						entry = new SearchEntry();
						entry.setPath(JSonHelper
								.getStrFromJSONObject(ijob, "path"));
						// The deleted flag is read as an integer, while is_dir is read as a
						// boolean.
						entry.setDeleted(JSonHelper.getBooleanFromJSONObjectUseInt(
								ijob, "deleted"));
						entry.setIs_dir(JSonHelper.getBooleanFromJSONObject(ijob,
								"is_dir"));
						entry.setName(JSonHelper.getStrFromJSONObject(ijob,
								"name"));
						entry.setEditTime(JSonHelper.getLongFromJSONObject(ijob,
								"editTime"));
						entry.setFileSize(JSonHelper.getLongFromJSONObject(ijob,
								"fileSize"));
						// Dropping deleted entries means a reply that holds only deleted items
						// becomes an empty list, which is shown as no result.
						if (!entry.isDeleted())
							result.add(entry);
					}
				} else {
					result = new Vector<SearchEntry>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	private void viewFile(String fileName, String remoteFullPath) {
		FileType type = EFile.getFileType(fileName);
		// The cache mirrors the remote tree, e.g. remote "/docs/a.pdf" is looked up at the cache
		// path + "/docs/a.pdf".
		String localPath = Config.getCachePath() + remoteFullPath;
		File localFile = new File(localPath);

		// 本地没有缓存时先下载，下载完成后再打开
		if (!localFile.exists()) {
			fs.downloadForSearch(remoteFullPath);
			// Repeated taps call downloadForSearch again but keep the first type recorded for that
			// path.
			if (!filesToBeOpenedWith.containsKey(remoteFullPath))
				filesToBeOpenedWith.put(remoteFullPath, new Integer(type
						.ordinal()));
		} else {
			FileExecutor.openWith(mainActivity, localPath, type);
		}
	}

	private void viewFolder(String fileName, String remoteFullPath) {
		EFile.getFileType(fileName);
		// Saves the remote folder as the current path in preferences before starting MainActivity.
		PreferenceConfig.setCurrentPath(MainActivity.getInstance(),
				remoteFullPath);
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	/*** 监听下载完成，成功后刷新搜索结果并打开待打开的文件 */
	public void update(Observable observable, Object data) {
		// Only TaskResult notifications of type TASK_DOWNLOAD are acted on; all other data is
		// ignored.
		if (data instanceof TaskResult) {
			TaskResult taskResult = (TaskResult) data;
			TaskResult.TaskType type = taskResult.getTaskType();
			boolean success = taskResult.isSuccess();
			String path = taskResult.getPath();
			String currentPath = mainActivity.getCurrentPath();
			switch (type) {
			case TASK_DOWNLOAD:
				if (success) {
					String dir = EFile.getPath(path);
					// The list is refreshed only when the downloaded file's parent folder equals
					// MainActivity's current path.
					if (dir.equals(currentPath)) {
						mSearchResultAdapter.notifyDataSetChanged();
					}
					// Opens the file only if viewFile queued it, using the stored ordinal to
					// recover its FileType.
					if (filesToBeOpenedWith.containsKey(path)) {
						FileExecutor.openWith(mainActivity, Config
								.getCachePath()
								+ path, FileType.values()[filesToBeOpenedWith
								.get(path)]);
					}
				}
				// regardless of success or not.
				if (filesToBeOpenedWith.containsKey(path))
					filesToBeOpenedWith.remove(path);

				break;

			default:
				break;
			}
		}

	}

	/**
	 * A static nested class, so it reaches the activity only through _searchActivity, set by
	 * setRootActivity.
	 */
	private static class EBSearchPopupWindow extends SearchPopupWindow implements
			View.OnClickListener {
		private SearchActivity _searchActivity;
		private ImageButton all_ebooks, all_pictures, all_officefiles;
		private UIHandleStat[] mUIHandleStat = UIHandleStat.values();
		/**
		 * Preset queries are lists of extensions separated by "|"; each extension is searched on
		 * its own.
		 */
		private String all_officefiles_query = ".doc|.docx|.xls|.xlsx|.ppt|.pptx";
		private String all_pictures_query = ".jpg|.jpeg|.bmp|.tif|.png|.gif";
		private String all_ebooks_query = ".pdf|.chm|.epub|.txt|.rtf";
		
		public EBSearchPopupWindow(View anchor) {
			super(anchor);
		}

		public SearchActivity getRootActivity() {
			return _searchActivity;
		}

		public void setRootActivity(SearchActivity rootActivity) {
			_searchActivity = rootActivity;
		}

		/**
		 * The label is compared with the same string resources the buttons pass in; any other
		 * label is searched as given.
		 */
		private void PopuWindowItemClickAction(String keyWord) {
			dismiss();
			_searchActivity.search_editor.setText("");
			String query_string;

			if (keyWord.equals(_searchActivity.getString(R.string.all_officefiles_query))){
				query_string = all_officefiles_query; 
			}else if (keyWord.equals(_searchActivity.getString(R.string.all_ebooks_query))) {
				query_string = all_ebooks_query;
			}else if (keyWord.equals(_searchActivity.getString(R.string.all_pictures_query))) {
				query_string = all_pictures_query;
			}else{
				query_string = keyWord;
			}
			
			if (!NetworkUtils.isConnected()) {
			}
			
			// split takes a regex, so the pipe is escaped; the ebook preset yields five searches,
			// ".pdf" through ".rtf".
			final String[] _keyWord = query_string.split("\\|");
	 
			new Thread() {
				@Override
				public void run() {

						// Loading
						Message msg = _searchActivity.handler.obtainMessage(UIHandleStat.LOADING_AND_CLEAN_RESULT
								.ordinal());
						_searchActivity.handler.sendMessage(msg);
					
					// search each keyword in turn
					Boolean hasResult = false;
					// Connectivity is checked once, before any request; if it is lost, no search
					// runs.
					if (!NetworkUtils.isConnected()) {
						msg = _searchActivity.handler.obtainMessage(UIHandleStat.NETWORK_ERROR.ordinal());
						_searchActivity.handler.sendMessage(msg);
					} else {
						for (int i = 0; i < _keyWord.length; i++) {
							List<SearchEntry> searchResult = _searchActivity.getSearchEntries(_keyWord[i]);
							if(null == searchResult ||(0 == searchResult.size())){
								// skip empty results
							} else {
								// The first non-empty batch replaces the list and later ones
								// append: with .jpg empty, .png 4 and .gif 2, the list ends with
								// six entries.
								if (!hasResult){
									msg = _searchActivity.handler.obtainMessage(UIHandleStat.SET_RESULT.ordinal(), searchResult);
									_searchActivity.handler.sendMessage(msg);
									hasResult = true;
								} else {
									msg = _searchActivity.handler.obtainMessage(UIHandleStat.APPEND_RESULT.ordinal(), searchResult);
									_searchActivity.handler.sendMessage(msg);
								}
							}
						} 
						//no result
						if((!hasResult)){
							msg = _searchActivity.handler.obtainMessage(UIHandleStat.NO_RESULT.ordinal());
							_searchActivity.handler.sendMessage(msg);
						}
						
					}
					
				}
			}.start();
			
		}
 
		@Override
		protected void onCreate() {

			// Inflated through the anchor view's context, because the popup is not an activity.
			ViewGroup root = (ViewGroup) ((LayoutInflater) anchor
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.search_assistant_popuwindow, null);

			all_ebooks = (ImageButton) root.findViewById(R.id.all_ebooks);
			all_pictures = (ImageButton) root.findViewById(R.id.all_pictures);
			all_officefiles = (ImageButton) root
					.findViewById(R.id.all_officefiles);

			// Reads back the activity set by setRootActivity, so that call must already have been
			// made.
			_searchActivity = getRootActivity();
			setContentView(root);

			all_ebooks.setOnClickListener(this);
			all_pictures.setOnClickListener(this);
			all_officefiles.setOnClickListener(this);
		}

		public void onClick(View v) {
			// Each button passes its localized label, and PopuWindowItemClickAction maps that
			// label back to its extension list.
			switch (v.getId()) {
			case R.id.all_ebooks:
				PopuWindowItemClickAction(_searchActivity.getString(R.string.all_ebooks_query));
				break;
			case R.id.all_pictures:
				PopuWindowItemClickAction(_searchActivity.getString(R.string.all_pictures_query));
				break;
			case R.id.all_officefiles:
				PopuWindowItemClickAction(_searchActivity.getString(R.string.all_officefiles_query));
				break;
			default:
				break;
			}

		}
	}

}
