/*
 * Renames a remote entry on a background thread and, on success, renames the matching cache
 * database entry and the local cached copy. The caller sets a Handler before start and reads
 * success and the response code once the empty message arrives.
 */
package com.quararex.everbox.fileviewer;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.fs.FileSystem;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.NetworkUtils;

public class RenameThread extends Thread {

	private String srcPath;
	private String destPath;
	
	private Handler handler;
	private int responseCode;
	private boolean success;
	private FileSystem fs;
	private Context context=null;
	
	public RenameThread(Context context, FileSystem fs,
			String srcPath, String destPath) {
		
		this.responseCode = -200;
		this.success = false;
		this.srcPath = srcPath;
		this.destPath = destPath;
		this.fs = fs;
		this.context=context;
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
		
			if(NetworkUtils.isConnected(context)){
			
				responseCode = fs.rename(srcPath, destPath);
				// Only 200 counts as success. Any other code from rename is kept with no local
				// changes.
				if (responseCode == 200)
				{
					success = true;
					FSCacheDBAdapter dba = MainActivity.getInstance().getDB().getFSCacheDBAdapter();
					// The cache entry keeps its folder and takes only the destination's base name.
					dba.renameEntry(srcPath, EFile.baseName(destPath));
					
					String srcLocalPath = Config.getCachePath()+ srcPath;
					String destLocalPath = Config.getCachePath() + destPath;
					
					EFile.renameFile(srcLocalPath, destLocalPath);
					
				}
			}else{
				// no network connection
				responseCode=-201;
			}
			
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
			responseCode = 909;
		}
		
		// Runs on every path, including no network and exceptions, so the handler must be set
		// beforehand or this line throws.
		handler.sendEmptyMessage(0);
	}

}
