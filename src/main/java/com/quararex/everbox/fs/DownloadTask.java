/*
 * Downloads one remote file into the local cache as a resumable background progress task, but only
 * for paths already recorded in the file-cache database. doInBackground runs storage, network,
 * permission and cancellation checks and fetches the file's metadata. It drops any partial file
 * whose server version no longer matches the recorded signature, appends to the file at savePath,
 * and renames it into the cache on a 206 reply. Progress, status and completion reach listeners as
 * ProgressEvents built from the one ProgressEntry pe on the progress manager's change subject. A
 * TaskResult for the path goes to the file system's change subject once the task finishes or is
 * cancelled.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.db.fscache.FSCacheDBAdapter;
import com.quararex.everbox.db.fscache.FSCacheFileEntry;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressEntry;
import com.quararex.everbox.progress.ProgressEvent;
import com.quararex.everbox.progress.ProgressListener;
import com.quararex.everbox.progress.ProgressTask;
import com.quararex.everbox.sdk.fs.FS;
import com.quararex.everbox.sdk.io.IO;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.EObservable;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class DownloadTask extends ProgressTask {
    /** 参数mask位 */
    public static int DOWNLOAD_MASK = 0;
    /** 用于内部数据变化通知，不是progress的数据变化通知 */
    private EObservable observable = null;
    /** 任务进度条实体信息 */
    private ProgressEntry pe = null;
    /** 进度监听 */
    private ProgressListener downloadListener = null;
    
    private String path;
    /**
     * Partial bytes collect here across runs and are renamed to the cache root plus path only
     * after a 206 reply.
     */
    private String savePath;
    private FileSystem fs = null;
    /**
     * Set true only after the rename and save. onPostExecute and onCancelled pass it on in the
     * TaskResult.
     */
    private boolean success = false;
    public DownloadTask(FileSystem fs, String path, String savePath, long time) {
        super();
        this.path = path;
        this.savePath = savePath;
        this.fs = fs;
        // This one entry is mutated and re-sent with every event, so listeners always see its
        // latest fields.
        pe = new ProgressEntry(savePath, path, time);
        downloadListener = new ProgressListener(this);
        observable = MainActivity.getInstance().getProgressManager().getChangeSubject();
    }
    
    @Override
    protected Integer doInBackground(String... params) {
        ELog.d("path:" + path);
        MainActivity mainActivity = MainActivity.getInstance();
        int responseCode = 0;
        success = false;
        status = TaskStatus.TASK_PROCESSING;
        // Announced before the prechecks, so listeners see PROCESSING even if an early return
        // follows.
        updateProgressStatus();
        // Prechecks return without contacting the server: 103 without an SD card, -201 offline,
        // 801 when transfers are disallowed, 800 if already cancelled.
        if (!MiscUtils.isSDCardPresent()) {
            return 103;
        } else if (!NetworkUtils.isConnected()) {
            return -201;
        } else if (!MiscUtils.allowDownOrUpload()) {
            return 801;
        } else if (taskCancelled()) {
            ELog.d("task is cancelled!");
            return 800;
        }
        try {
            String finalPath = Config.getCachePath() + "/" + path;
            // A remote path with ".." that would place the renamed file outside the cache
            // directory ends the task with -200 before any lookup.
            if (!isInsideCache(finalPath)) {
                ELog.e("local path outside cache: " + finalPath);
                return -200;
            }
            // check if the entry in db file cache
            FSCacheDBAdapter dba = mainActivity.getDB().getFSCacheDBAdapter();
            // A path missing from the file-cache database returns 100 before any server request,
            // so only already-listed entries are downloaded.
            FSCacheFileEntry pathEntry = dba.getEntry(path);
            if (pathEntry == null) {
                return 100;
            }
            
            JSONObject requestParams = new JSONObject();
            requestParams.put("path", path);
            StringBuilder retStr = new StringBuilder();
            // retStr receives the JSON body. It is parsed before the status check, so an
            // unparsable body throws and yields -200 rather than the server's code.
            responseCode = FS.get(requestParams, retStr);
            JSONObject ret = new JSONObject(retStr.toString());
            if (responseCode != 200) {
                ELog.d("Fail to Get! path: " + path + " responseCode: " + responseCode);
                return new Integer(responseCode);
            }
            
            // Rechecked after the metadata request, so a cancel during it avoids starting the
            // transfer.
            if (taskCancelled()) {
                ELog.d("task is cancelled!");
                return 800;
            }
            File file = new File(savePath);
            String verStr = ret.getString("ver");
            String verLocal = pathEntry.getSig();
            // A changed version means any partial bytes belong to an older file. Deleting them
            // resets the resume offset to 0, and a failed delete returns 101 instead of mixing old
            // and new content.
            if (!verStr.equals(verLocal)) {
                ELog.d("remote file signature is changed!");
                if (file.exists()) {
                    if (!file.delete()) {
                        ELog.e("failed to remove old file " + savePath);
                        return 101;
                    }
                }
            }
            long fileSize = ret.getLong("fileSize");
            // The progress maximum is an int, so fileSize is narrowed here.
            updateProgressMax((int)fileSize);
            long downloadStart = 0;
            // check if there is already an downloaded file
            if (file.exists()) {
                // Content-Range:bytes downloadStart-163927/163928
                downloadStart = file.length();
            } else {
                // Without a partial file the transfer starts at 0, and missing parent directories
                // are created so the file can be opened.
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            
            // "rw" keeps existing bytes and the seek makes writes append. For example, 1000 bytes
            // already saved of 163928 resume at offset 1000.
            RandomAccessFile raf = new RandomAccessFile(savePath, "rw");
            raf.seek(downloadStart);
            ELog.e("downloadStart: " + downloadStart + " filePointer:" + raf.getFilePointer());
            // The builder is reused for the transfer's response message, so the metadata text is
            // cleared first.
            retStr.delete(0, retStr.length());
            String url =  ret.getString("dataurl");
            responseCode = IO.get(this, url, raf, downloadStart, fileSize, retStr, downloadListener);
            
            // Success is only 206, HTTP Partial Content. Any other code, including 200, is
            // returned as the error.
            if (responseCode != 206) {
                ELog.e("download failed! response message: " + retStr.toString());
                raf.close();
                return responseCode;
            } else {
                raf.close();
                // rename temporary file to final path
                EFile.renameFile(savePath, finalPath);
                ELog.d("rename " + savePath + " to " + finalPath);
                pe.setStatus(TaskStatus.TASK_FINISH);
                pe.setErrorCode(0);
                // The finished entry is handed to the progress manager to save before success is
                // set.
                MainActivity.getInstance().getProgressManager().saveProgressEntry(pe);
                success = true;
                ELog.d("download successfully! path:" + path);
                ELog.logDownload();
            }
        } catch (Exception e) {
            ELog.e("Exception happens! " + e.toString());
            // Exceptions anywhere after the prechecks, such as JSON, database or I/O errors,
            // become -200.
            responseCode = -200;
        }
        return new Integer(responseCode);
    }
    
    private void updateProgressStatus() {
        pe.setStatus(status);
        ProgressEvent event = new ProgressEvent(pe, ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_STATUS);
        observable.change(event);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only values[0] is used; it is stored as progress and broadcast as an UPDATE_PROGRESS
        // event.
        int value = values[0];
        pe.setProgress(value);
        ProgressEvent event = new ProgressEvent(pe, ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_PROGRESS);
        observable.change(event);
    }
    
    @Override
    protected void onCancelled() {
        ELog.d("task is cancelled!");
        success = false;
        // Cancellation always records error 800 with the current status, emits FINISH, and posts a
        // failed TaskResult for the path.
        pe.setErrorCode(800);
        pe.setStatus(status);
        ProgressEvent event = new ProgressEvent(pe, ProgressEvent.EventType.EVENT_PROGRESS_FINISH);
        observable.change(event);
        TaskResult taskRet = new TaskResult(TaskResult.TaskType.TASK_DOWNLOAD, path, success);
        fs.getChangeSubject().change(taskRet);
    }
    
    @Override
    protected void doPostExecuteNotUI(Integer result) {
        ELog.d("task success:" + success + " errorCode:" + result);
        if (success) {
            status = TaskStatus.TASK_FINISH;
            pe.setErrorCode(0);
        } else {
            status = TaskStatus.TASK_FAIL;
            pe.setErrorCode(result);
        }
        pe.setStatus(status);
        ProgressEvent event = new ProgressEvent(pe, ProgressEvent.EventType.EVENT_PROGRESS_FINISH);
        observable.change(event);
    }
    
    private void updateProgressMax(int max) {
        pe.setMaxProgress(max);
        ProgressEvent event = new ProgressEvent(pe, ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_MAX);
        observable.change(event);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Reports the path and outcome to file-system observers after a normal finish; onCancelled
        // covers cancellation.
        TaskResult taskRet = new TaskResult(TaskResult.TaskType.TASK_DOWNLOAD, path, success);
        fs.getChangeSubject().change(taskRet);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator-ended prefix
     * rejects siblings like /sd/cache2 when the base is /sd/cache.
     */
    private static boolean isInsideCache(String localPath) throws IOException {
        String base = new File(Config.getCachePath() + "/").getCanonicalPath();
        String target = new File(localPath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
