/*
 * Runs a remote copy from srcPath to destPath on its own thread and, when the server answers 200,
 * mirrors the copy in the local file-cache database. run stores the outcome in responseCode and
 * success and always ends by sending empty message 0 to the handler. SetHandler must therefore be
 * called before run, and the getters are meant to be read once that message arrives.
 */
package com.quararex.everbox.fs;

import android.content.Context;
import android.os.Handler;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.NetworkUtils;

public class CopyThread implements Runnable {
    private Context context = null;
    private boolean success = false;
    /**
     * Stays -1 until run sets it: -201 with no network, 909 on any exception, otherwise whatever
     * fs.copy returned.
     */
    private int responseCode = -1;
    private FileSystem fs = null;
    private Handler handler;
    private String srcPath = null;
    private String destPath = null;
    
    public CopyThread(Context context, FileSystem fs, String src, String dest) {
        this.srcPath = src;
        this.destPath = dest;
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
                responseCode = fs.copy(srcPath, destPath);
                if (responseCode == 200) {
                    success = true;
                    FSCacheDBAdapter dba = MainActivity.getInstance().getDB().getFSCacheDBAdapter();
                    dba.copyEntry(srcPath, destPath);
                }
            }
        } catch (Exception e) {
            ELog.e("exception: " + e.getMessage());
            responseCode = 909;
        }
        handler.sendEmptyMessage(0);
    }
}
