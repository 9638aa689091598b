/*
 * Runnable that moves a remote file. After a 200 reply it moves the cache entry in the database
 * and the cached local copy to match. It then always sends message 0 to the handler set through
 * SetHandler. The result is -201 when offline, 909 on any exception, and otherwise the code from
 * fs.move.
 */
package com.quararex.everbox.fs;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.NetworkUtils;

public class MoveThread implements Runnable {
	private Context context = null;
	private boolean success = false;
	private String srcPath = "";
	private String destPath = "";
	private int responseCode = -1;
	private FileSystem fs;
	private Handler handler;

	public MoveThread(Context context, FileSystem fs, String srcPath,
			String destPath) {
		this.srcPath = srcPath;
		this.destPath = destPath;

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
				responseCode = fs.move(srcPath, destPath);
				if (responseCode == 200) {
					success = true;
					FSCacheDBAdapter dba = MainActivity.getInstance().getDB()
							.getFSCacheDBAdapter();
					// The source entry is read before copying because deleteEntry takes the entry
					// object, not the path, so this order is required.
					FSCacheFileEntry entry = dba.getEntry(srcPath);
					dba.copyEntry(srcPath, destPath);
					dba.deleteEntry(entry);
					// 把本地缓存文件移到目标目录下
					String srcLocalPath = Config.getCachePath() + srcPath;
					// destPath is treated as the target directory. For example, src "/docs/a.txt"
					// and dest "/backup" rename cache+"/docs/a.txt" to cache+"/backup/a.txt".
					String destLocalPath = Config.getCachePath() + destPath;
					EFile.mkdir(destLocalPath);
					EFile.renameFile(srcLocalPath, destLocalPath + "/"
							+ EFile.baseName(srcPath));
				}
			}
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
			responseCode = 909;
		}
		
		handler.sendEmptyMessage(0);
	}
}
