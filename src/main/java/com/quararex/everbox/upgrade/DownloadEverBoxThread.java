/*
 * Downloads one file from a URL into the configured temp directory on a background thread,
 * resuming from the length of any existing partial file, and reports to a Handler. SetHandler must
 * be called before run, since each return path of run sends exactly one MESSAGE_POST_RESULT with
 * responseCode in arg1, preceded by MESSAGE_POST_PROGRESS messages during a transfer. After the
 * result message, success(), getRetCode() and getPath() describe the outcome, and cancel()
 * forwards to the EverBoxTask handed to Download.get.
 */
package com.quararex.everbox.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.common.EverBoxCallback;
import com.quararex.everbox.sdk.common.EverBoxTask;
import com.quararex.everbox.sdk.dl.Download;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadEverBoxThread implements Runnable {
    private EverBoxTask task;
    private int responseCode;
    
    public static final int MESSAGE_POST_RESULT = 1;
    public static final int MESSAGE_POST_PROGRESS = 2;
    public static final int MESSAGE_POST_CANCEL = 3;
    private Context context;
    private Handler handler;
    private String url;
    private String path;
    private boolean success;
    private long fileSize;

    public DownloadEverBoxThread(Context c, String u, long size) {
        fileSize = 0;
        task = new EverBoxTask();
        responseCode = -1;
        success = false;
        this.context = c;
        this.url = u;
        this.fileSize = size;
    }

    /**
     * Sets the handler that receives progress and result messages.
     * 
     * @param h
     */
    public void SetHandler(Handler h) {
        this.handler = h;
    }
    
    public boolean success() {
        return success;
    }
    
    public int getRetCode() {
        return responseCode;
    }
    
    public String getPath() {
        return path;
    }
    
    public void cancel() {
        task.cancel();
    }
    
    @Override
    public void run() {
        // Reset first so a reused instance does not report an earlier success.
        success = false;
        // 0. check SDCard
        if (!MiscUtils.isSDCardPresent()) {
            responseCode = 103;
            Message msg = handler.obtainMessage(MESSAGE_POST_RESULT, responseCode, 0);
            handler.sendMessage(msg);
            return;
        }
        // 1. check network
        if (!NetworkUtils.isConnected(context)) {
            responseCode = -201;
            Message msg = handler.obtainMessage(MESSAGE_POST_RESULT, responseCode, 0);
            handler.sendMessage(msg);
            return;
        }
        
        long downloadStart = 0;
        String name = EFile.baseName(url); 
        // Only the URL's base name is used; the canonical-path check below rejects any name that
        // resolves outside the temp directory.
        path = Config.getTempDir() + "/" + name;
        
        File file = new File(path);
        if (!isInsideDir(new File(Config.getTempDir() + "/"), file)) {
            ELog.e("invalid download file name: " + name);
            responseCode = -200; // our own defined error
            Message msg = handler.obtainMessage(MESSAGE_POST_RESULT, responseCode, 0);
            handler.sendMessage(msg);
            return;
        }
        // resume from an existing temp file
        if (file.exists()) {
            // Bytes already on disk become the resume offset; e.g. with 1 MB of a 4 MB file
            // present the request resumes at 1048576.
            downloadStart = file.length();
        } else {
            File parentDir = file.getParentFile();
            if (!parentDir.exists())
                parentDir.mkdirs();
        }
        
        // Already complete: success is reported without any request, and arg1 carries responseCode
        // as it stands, -1 on a fresh instance.
        if (downloadStart == fileSize) {
            success = true;
            Message msg = handler.obtainMessage(MESSAGE_POST_RESULT, responseCode, 0);
            handler.sendMessage(msg);
            return;
        }
        
        // 2. Now OK, we can start download job
        try {
            RandomAccessFile raf = new RandomAccessFile(path, "rw");
            // Writing starts at the resume offset so the new bytes follow the existing ones.
            raf.seek(downloadStart);
            StringBuilder jsonOutput = new StringBuilder();
            ELog.d("fileSize: " + fileSize + " downloadStart:" + downloadStart);
            responseCode = Download.get(url, raf, downloadStart, fileSize, jsonOutput, task, new EverBoxCallback() {
                @Override
                public void transferred(long num) {
                    // Narrowed to int to fit Message.arg1.
                    int numTransferred = new Long(num).intValue();
                    Message msg = handler.obtainMessage(MESSAGE_POST_PROGRESS, numTransferred, 0);
                    handler.sendMessage(msg);
                }               
            });
            raf.close();
            // A 200 reply to a resumed request carries the whole file rather than the remainder,
            // so it counts only when starting from zero; any other code leaves success false.
            if (responseCode == 206 || (responseCode == 200 && downloadStart == 0)) // partial content means resume is supported
                success = true;
        } catch (Exception e) {
            ELog.e("Exception happens! " + e.toString());
            responseCode = -200; // our own defined error
        }
 
        ELog.d("responseCode: " + responseCode);
        Message msg = handler.obtainMessage(MESSAGE_POST_RESULT, responseCode, 0);
        handler.sendMessage(msg);
        return;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links; the trailing separator keeps
     * a sibling such as /tmp/dirx from matching /tmp/dir. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator))
                dirPath += File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
}
