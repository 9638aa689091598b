/*
 * Runnable that creates a remote directory. If the server answers 200, it also records the
 * directory in the local file-system cache. It then always sends message 0 to the handler, which
 * must be set through SetHandler before run. The result is -201 when offline, 909 on any
 * exception, and otherwise the code from fs.mkdir.
 */
package com.quararex.everbox.fs;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.NetworkUtils;

public class MkdirThread implements Runnable {
	private Context context = null;
	private boolean success = false;
	private String path = "";
	private int responseCode = -1;
	private FileSystem fs;
	private Handler handler;

	public MkdirThread(Context context, FileSystem fs, String path) {
		this.path = path;
		this.fs = fs;
		this.context = context;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean success() {
		return success;
	}

	public void SetHandler(Handler h) {
		handler = h;
	}

	@Override
	public void run() {
		try {
			if (!NetworkUtils.isConnected(context)) {
				responseCode = -201;
			} else {
				// Milliseconds times 10000, the same scale UploadTask uses for editTime. The one
				// value goes both to the server and into the cache entry, so the two agree.
				long time = System.currentTimeMillis() * 10000;
				responseCode = fs.mkdir(path, time);
				if (responseCode == 200) {
					success = true;
					FSCacheDBAdapter dba = MainActivity.getInstance().getDB()
							.getFSCacheDBAdapter();
					String parentPath = EFile.getParentPath(path);
					FSCacheFileEntry pathEntry = dba.getEntry(parentPath);
					// The new directory is cached only when its parent already has a cache entry;
					// otherwise the cache is left as it is.
					if (pathEntry != null) {
						FSCacheFileEntry entry = new FSCacheFileEntry(
								EFile.baseName(path), EFile.DIR, 0, time);
						dba.putEntry(path, entry, false);
					}
				}
			}
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
			responseCode = 909;
		}
		
		handler.sendEmptyMessage(0);
	}
}
