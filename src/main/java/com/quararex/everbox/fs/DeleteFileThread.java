/*
 * Deletes a remote path and, on a 200 reply, removes the cached local copy and its file-cache
 * database row. run stores the outcome in responseCode and success, then always sends empty
 * message 0 to the handler, so SetHandler must come before run. The cached copy lives at the cache
 * root plus the remote path. It is only deleted when that path resolves inside the cache root.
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

import java.io.File;
import java.io.IOException;

public class DeleteFileThread implements Runnable {
    private Context context = null;
    private boolean success = false;
    /**
     * Stays -1 until run sets it: -201 offline, 909 on any exception, otherwise the code from
     * fs.delete.
     */
    private int responseCode = -1;
    private FileSystem fs = null;
    private Handler handler;
    private String path = null;
    
    public DeleteFileThread(Context context, FileSystem fs, String path) {
        this.path = path;
        this.fs = fs;
        this.context = context;
    }
    
    public int getResponseCode() {
        return this.responseCode;
    }

    public boolean success() {
        return this.success;
    }
    
    public void SetHandler(Handler h) {
        this.handler = h;
    }
    
    @Override
    public void run() {
        try {
            if (!NetworkUtils.isConnected(context)) {
                responseCode = -201;
            } else {
                responseCode = fs.delete(path);
                if (responseCode == 200) {
                    success = true;
                    String localPath = Config.getCachePath() + "/" + path;
                    // A path such as "../x" resolves outside the cache directory, so that file is
                    // left in place and only logged, while the database row below is still
                    // removed.
                    if (isInsideCache(localPath)) {
                        File file = new File(localPath);
                        EFile.deleteFile(file);
                    } else {
                        ELog.e("local path outside cache: " + localPath);
                    }
                    FSCacheDBAdapter dba = MainActivity.getInstance().getDB().getFSCacheDBAdapter();
                    FSCacheFileEntry pathEntry = dba.getEntry(path);
                    // A path with no cached row is simply skipped, so success stays true.
                    if (pathEntry != null) {
                        dba.deleteEntry(pathEntry);
                    }
                }
            }
        } catch (Exception e) {
            ELog.e("exception: " + e.getMessage());
            responseCode = 909;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator-terminated
     * prefix stops a sibling such as /sd/cache2/a from matching base /sd/cache.
     */
    private static boolean isInsideCache(String localPath) throws IOException {
        String base = new File(Config.getCachePath() + "/").getCanonicalPath();
        String target = new File(localPath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
