/*
 * Receives files shared from other apps, turns the shared stream extra into file system paths and
 * queues them in a static list that other code reads with getPaths and empties with clearFiles.
 * onCreate clears the list first, so each share starts from an empty queue. Each entry is resolved
 * through parsePath, and entries inside the app's private data directory are skipped. If at least
 * one path is queued, control moves on to StartActivity and this activity finishes; otherwise it
 * stays on the about layout.
 */
package com.quararex.everbox.entrance;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.quararex.everbox.R;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShareToEverBox extends Activity{

	private static ArrayList<String> filesToUpload=new ArrayList<String>();
	
	public static ArrayList<String> getPaths(){
		return filesToUpload;
	}
	
	public static void clearFiles(){
		filesToUpload.clear();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filesToUpload.clear();

		ELog.i("Share to EverBox");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object uri = bundle.get("android.intent.extra.STREAM");
			if (uri != null) {
				String paths = Uri.parse(uri.toString()).toString();
				ELog.d("paths: "+paths);
				if(paths.startsWith("["))
					paths = paths.substring(1);
				if(paths.endsWith("]"))
					paths = paths.substring(0,paths.length()-1);
				String seperator = ", ";
				String[] uris = paths.split(seperator);
				if (uris == null)
				{
					ToastUtils.showLongToast(R.string.file_not_exist_or_readable);
					finish();
				}
				for (int i = 0; i < uris.length; i++) {
					String uriPath = Uri.parse(uris[i]).getPath();
					ELog.d("uriPath: "+uriPath);
					String path = parsePath(uriPath);
					// Files in the app's own data directory are logged and left out of the queue.
					if (isInAppDataDir(path)) {
						ELog.e("not readable: " + path);
						continue;
					}
					filesToUpload.add(path);
					ELog.d("path: "+path);
				}
			}
		}
		
		setContentView(R.layout.about);
		// Shared files are queued; continue to the login screen
		if(filesToUpload.size() > 0){
			Intent intent = new Intent();
			intent.setClass(this, StartActivity.class);
			startActivity(intent);
			finish();
		}		
	}
	
	// Tells whether a path points into this application's private data directory
	private boolean isInAppDataDir(String path) {
		// A null path counts as outside the data directory.
		if (path == null)
			return false;
		try {
			// Canonical paths resolve ".." and links before comparing; the separator in the prefix
			// test keeps "/d/appx/f" from matching a data directory "/d/app".
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir)
					|| target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as inside, so the caller skips it.
			return true;
		}
	}

	// Resolves a media store path (e.g. /external/images/media/12) to its file system path
	private String parsePath(String uriPath) {
		String path = uriPath;
		// Only media store paths starting with "/external" are looked up; any other path is
		// returned unchanged.
		if (!uriPath.startsWith("/external"))
			return path;

		// The last segment is the row id: "/external/video/media/12" gives "12", the video
		// collection is queried with "_id = 12", and the row's "_data" column becomes the result.
		// With no matching row the original path is kept.
		String[] args = { uriPath.substring((uriPath
				.lastIndexOf("/") + 1)).trim() };
		Uri contentUri = Uri.parse("content://media/external/images/media");

		if(uriPath.contains("images")){
			contentUri = Uri.parse("content://media/external/images/media");
		}else if(uriPath.contains("video")){
			contentUri = Uri.parse("content://media/external/video/media");
		}else if(uriPath.contains("audio")){
			contentUri = Uri.parse("content://media/external/audio/media");
		}
		
		ContentResolver cr = this.getContentResolver();
		String where = "_id = ?";
		Cursor cursor = cr.query(contentUri, null, where, args, null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor
						.getColumnIndex("_data"));
		}
		return path;
	}
}
