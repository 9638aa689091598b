/*
 * Uploads one local file in 4 MiB chunks as a background task. It reports progress and status to
 * the progress manager's observable and reports the final outcome to the file system's change
 * subject. doInBackground runs the steps in a fixed order: BMP-to-JPEG compression for taken
 * pictures, getKeys hashing each chunk, preparePut registering the keys under a free remote name,
 * put sending only the chunks the server asks for, and commitPut finalizing. getKeys must run
 * first because it fills fileSize, keys and lastIndex for the later steps. preparePut builds
 * preparePutRequestParams, which commitPut sends again.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressEntry;
import com.quararex.everbox.progress.ProgressEvent;
import com.quararex.everbox.progress.ProgressListener;
import com.quararex.everbox.progress.ProgressTask;
import com.quararex.everbox.sdk.fs.FS;
import com.quararex.everbox.sdk.io.IO;
import com.quararex.everbox.utils.Base64;
import com.quararex.everbox.utils.BitmapUtils;
import com.quararex.everbox.utils.Digest;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.EObservable;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTask extends ProgressTask {
	public static int UPLOAD_MASK = 0x8000;

	public enum UploadType {
		UPLOAD_LOCAL_FILE, UPLOAD_TAKEN_PICTURE, UPLOAD_TAKEN_VIDEO
	}

	private String localFile;// WARN: `localFile` may change to the compressed
								// file in upload thread
	private String remoteFile;// WARN: `remoteFile` may change `(n)` in
								// preparePut()
	private boolean success = false;
	private FileSystem fs = null;
	private ProgressListener upListener = null;
	/**
	 * Built from the original paths; it is updated and republished when compression or renaming
	 * changes them.
	 */
	private ProgressEntry pe = null;
	private long fileSize = 0;
	/**
	 * Index of the last hashed chunk, -1 before any. put uses it to size the final, shorter chunk.
	 */
	private int lastIndex = -1;
	ArrayList<String> keys = new ArrayList<String>();
	ArrayList<String> keys2 = new ArrayList<String>();
	JSONArray requiredKeys = null;
	/**
	 * Shared request body: preparePut fills keys, chunkSize, fileSize, base and path, and
	 * commitPut adds editTime.
	 */
	JSONObject preparePutRequestParams = new JSONObject();
	private UploadType type = UploadType.UPLOAD_LOCAL_FILE;
	private EObservable observable = null;

	public UploadTask(FileSystem fs, String path, String remoteName, long taskId, UploadType type) {
		this.type = type;
		this.fs = fs;

		this.localFile = path;
		this.remoteFile = remoteName;
		upListener = new ProgressListener(this);
		
		pe = new ProgressEntry(localFile, remoteFile, taskId);
		status = ProgressTask.TaskStatus.TASK_WAIT;

		observable = MainActivity.getInstance().getProgressManager()
				.getChangeSubject();
	}

	/**
	 * Hashes the file in 4194304-byte (4 MiB) chunks, adding one SHA1 key per chunk. For example,
	 * a 10485760-byte file yields chunks of 4194304, 4194304 and 2097152 bytes, leaving lastIndex
	 * at 2. An empty file yields no keys. It returns false on cancellation or any exception, and
	 * doInBackground turns that into 800 or 900.
	 */
	private boolean getKeys() {
		long timeBegin = System.currentTimeMillis();
		System.gc();
		boolean ok = false;
		try {
			File f = new File(localFile);
			fileSize = f.length();

			FileInputStream stream = new FileInputStream(f);
			byte[] digest;
			long remaining = fileSize;
			while (remaining > 0) {
				int chunkSize;
				if (remaining < 4194304) {
					chunkSize = (int) remaining;
					remaining = 0;
				} else {
					chunkSize = 4194304;
					remaining -= 4194304;
				}

				digest = Digest.SHA1(this, stream, chunkSize);

				// Cancellation is checked only between chunks, so one chunk is always hashed in
				// full.
				if (taskCancelled()) {
					ELog.d("task is cancelled!");
					stream.close();

					return false;
				}

				lastIndex++;

				String key = Base64.encodeToString(digest, 10);

				keys.add(key);
			}
			stream.close();
			ok = true;
		} catch (Exception e) {
			ELog.e("getKeys failed! " + e.getMessage());
		}

		long timeEnd = System.currentTimeMillis();
		ELog.d("time consumed: " + (timeEnd - timeBegin));

		return ok;
	}

	/**
	 * Registers the chunk keys and target path with the server. On a 409 reply it retries with a
	 * numbered name, so photo.jpg becomes photo(1).jpg, then photo(2).jpg, until the reply is not
	 * 409. It returns 200 and stores the "required" list when it succeeds. Otherwise it returns
	 * the server code, 800 if cancelled, -200 on IOException or 909 on other errors.
	 */
	private int preparePut() {
		int httpResultCode = -200;
		try {
			ELog.d("file size: " + fileSize);

			JSONArray jsonKeys = new JSONArray(keys);

			preparePutRequestParams.put("keys", jsonKeys);
			preparePutRequestParams.put("chunkSize", 4194304);
			preparePutRequestParams.put("fileSize", fileSize);
			preparePutRequestParams.put("base", "");

			StringBuilder retStr = new StringBuilder();
			int n = 0;
			String oldPath = remoteFile;
			String baseFile = null;
			String fileName = null;
			String extension = null;
			String path = null;
			do {
				// The first attempt uses the name as given; the name is split into parts only
				// once, on the first retry.
				if (n > 0) {
					// 1st time, get revelant file ${baseFile}/${fileName}/${extension}
					if (baseFile == null) {
						baseFile = EFile.baseName(remoteFile);
						fileName = EFile.getFileNameNoExt(baseFile);
						extension = EFile.getFileExtension(baseFile);
						path = EFile.getPath(remoteFile);
					}
					// pathing ${path}/${fileName}(${n}).${extension}
					remoteFile = path + "/" + fileName + "(" + n + ")";
					if (extension.length() > 0) {
						remoteFile += "." + extension;
					}
				}
				
				preparePutRequestParams.put("path", remoteFile);

				if (taskCancelled()) {
					ELog.d("task is cancelled!");

					return 800;
				}

				retStr.setLength(0);
				httpResultCode = FS.preparePut(preparePutRequestParams, retStr);
				n ++;
			} while (httpResultCode == 409);

			if (httpResultCode != 200) {
				ELog.e("preparePut failed! response message: "
						+ retStr.toString());

				return httpResultCode;
			}

			ELog.d("preparePut Result: " + retStr.toString());
			// remoteFile 的值可能会改变
			updateProgressRemotePath(oldPath, remoteFile);

			JSONObject ret = new JSONObject(retStr.toString());
			if (ret.has("required")) {
				requiredKeys = ret.getJSONArray("required");
			}

			httpResultCode = 200;

		} catch (IOException ioe) {
			ELog.e("exception: " + ioe.getMessage());
			httpResultCode = -200;
		} catch (Exception e) {
			ELog.e("preparePut failed! " + e.getMessage());

			httpResultCode = 909;
		}

		return httpResultCode;
	}

	private void updateProgressRemotePath(String oldPath, String path) {
		pe.setPath(path);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_REMOTE_PATH);
		observable.change(event);
	}

	private void updateProgressLocalPath(String oldPath, String path) {
		pe.setLocalPath(path);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_LOCAL_PATH);
		event.setData(oldPath);
		observable.change(event);
	}

	private void updateProgressStatus() {
		pe.setStatus(status);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_STATUS);
		observable.change(event);
	}

	private void updateProgressMax(int maxProgress) {
		pe.setMaxProgress(maxProgress);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_MAX);
		observable.change(event);
	}

	/**
	 * Sends only the chunks listed in requiredKeys, each item giving a chunk index and an upload
	 * URL. If nothing is required, it reports full progress and returns 200. On the first non-200
	 * upload it stops and returns that code.
	 */
	private int put() {
		int httpResultCode = -200;
		if (requiredKeys == null || requiredKeys.length() == 0) {
			ELog.d("need to put nothing because the requiredKeys is null");

			// 不需要上传时也要更新进度，使进度条显示100%
			publishProgress((int) fileSize);
			httpResultCode = 200;
		} else {
			try {
				RandomAccessFile raf = new RandomAccessFile(localFile, "r");

				for (int i = 0; i < requiredKeys.length(); i++) {
					JSONObject requiredKey = requiredKeys.getJSONObject(i);
					int index = requiredKey.getInt("index");
					// The cast to long keeps index times 4194304 from overflowing int before the
					// multiplication.
					long offset = (long) index * 4194304;

					raf.seek(offset);
					upListener.setBaseProgress((int) offset);
					// Progress jumps to the chunk's start offset before its bytes are sent, so
					// chunks the server skipped count as done.
					publishProgress((int) offset);

					int realSize = 4194304;
					// 最后一块只上传剩余的部分
					if (index == lastIndex) {
						realSize = (int) (fileSize - offset);
					}

					StringBuilder retStr = new StringBuilder();
					String url = requiredKey.getString("url");
					httpResultCode = IO.put(this, url, raf, realSize, retStr,
							upListener);
					if (httpResultCode != 200) {
						ELog.e("put failed! response message: "
								+ retStr.toString());

						raf.close();

						return httpResultCode;
					}
				}

				raf.close();
				ELog.d("put Successfully! path:" + remoteFile);
			} catch (IOException ioe) {
				ELog.e("exception: " + ioe.getMessage());
				httpResultCode = -200;

				MiscUtils.printExceptionDetails(ioe);
			} catch (Exception e) {
				ELog.e("put failed! " + e.getMessage());

				httpResultCode = 909;
			}
		}

		return httpResultCode;
	}

	/**
	 * Finishes the upload by sending the prepared parameters plus editTime, which is the local
	 * modification time in milliseconds times 10000. Status changes to TASK_COMMITTING only after
	 * the cancellation check, just before the request. It returns the server code, 800 if
	 * cancelled, -200 on IOException or 909 on other errors.
	 */
	private int commitPut() {
		int httpResultCode = -200;
		try {
			File f = new File(localFile);
			long dt = f.lastModified();
			String editTime = Long.toString(dt * 10000);
			preparePutRequestParams.put("editTime", editTime);
			ELog.d(preparePutRequestParams.toString());

			StringBuilder retStr = new StringBuilder();

			if (taskCancelled()) {
				ELog.d("task is cancelled!");

				return 800;
			}
			status = ProgressTask.TaskStatus.TASK_COMMITTING;
			updateProgressStatus();
			
			httpResultCode = FS.commitPut(preparePutRequestParams, retStr);
			if (httpResultCode != 200) {
				ELog.e("commitPut failed! " + retStr.toString());

				return httpResultCode;
			}
		} catch (IOException ioe) {
			ELog.e("exception: " + ioe.getMessage());
			httpResultCode = -200;
		} catch (Exception e) {
			ELog.e("commitPut failed! " + e.getMessage());

			httpResultCode = 909;
		}

		ELog.d("commitPut file " + remoteFile + " successfully! ");

		return httpResultCode;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer ret_result;
		success = false;
		
		status = ProgressTask.TaskStatus.TASK_PROCESSING;
		updateProgressStatus();

		if (!NetworkUtils.isConnected()) {
			ret_result = -201;
		} else if (!MiscUtils.allowDownOrUpload()) {
			ret_result = 801;
		} else if (taskCancelled()) {
			ELog.d("task is cancelled!");
			ret_result = 800;
		} else {
			if (type == UploadType.UPLOAD_TAKEN_PICTURE) {
				ELog.d("begin to upload file. localFile: " + localFile);
				String localPath = EFile.getPath(localFile);
				String fileName = EFile.baseName(localFile);
				String ext = EFile.getFileExtension(fileName);
				// Only a BMP in the temp directory is compressed. The JPEG replaces localFile, the
				// BMP is deleted and the progress maximum is reset to the JPEG's size.
				if (localPath.equals(Config.getTempDir()) && ext.equals("bmp")) {
					String compressed =  Config.getOriginalPicPath() + "/" + EFile.getFileNameNoExt(fileName) + ".jpg";
					// 压缩文件
					int ret = BitmapUtils.compressToJPG(localFile, compressed);
					if(ret != 0){
						ELog.e("compress file failed. localFile: " + localFile + " ret:" + ret);
						
						return  new Integer(ret);
					}
					
					ELog.d("compressed file. localFile: " + localFile + " compressedFile: " + compressed);
					updateProgressLocalPath(localFile, compressed);
					
					ELog.d("remove file: " + localFile);
					File f = new File(localFile);
					f.delete();
					
					localFile = compressed;
					
					File f2 = new File(localFile);
					updateProgressMax((int)f2.length());
				}
			}
			
			if (!getKeys()) {
				// getKeys returns false both on cancellation and on errors; checking taskCancelled
				// again tells the two apart.
				if (taskCancelled()) {
					ret_result = new Integer(800);
				} else {
					ret_result = new Integer(900);
				}
			} else {
				int res = preparePut();
				if (res != 200) {
					ret_result = new Integer(res);
				} else {
					res = put();
					if (res != 200) {
						ret_result = new Integer(res);
					} else {
						res = commitPut();
						if (res != 200) {
							ret_result = new Integer(res);
						} else {
							pe.setStatus(TaskStatus.TASK_FINISH);
							pe.setErrorCode(0);
							MainActivity.getInstance().getProgressManager().saveProgressEntry(pe);
							
							// 非图片文件复制到缓存，图片则生成缩略图保存到缓存
							if (type != UploadType.UPLOAD_TAKEN_PICTURE && !EFile.isImage(localFile)) {
								String destPath = Config.getCachePath()
										+ remoteFile;
								EFile.copy(localFile, destPath);
							} else {
								String path = Config.getImageCachePath()
										+ remoteFile;
								
								BitmapUtils.zoomToThumbnailMatrix(localFile, path);
							}
							
							// 拍照上传完成后删除本地图片
							if(type == UploadType.UPLOAD_TAKEN_PICTURE){
								File f  = new File(localFile);
								f.delete();
							}

							success = true;
							ELog.d("upload successfully! path:" + remoteFile);
							ELog.logUpload();

							ret_result = new Integer(0);
						}
					}
				}
			}
		}

		return ret_result;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is a byte count, either a chunk offset or the file size.
		int progress = values[0];

		pe.setProgress(progress);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_UPDATE_PROGRESS);
		observable.change(event);
	}

	// 取消任务作FINISH处理
	@Override
	protected void onCancelled() {
		ELog.d("task is cancelled!");
		// A cancelled task is reported as a FINISH event with error code 800, not through
		// doPostExecuteNotUI.
		pe.setErrorCode(800);
		pe.setStatus(status);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_FINISH);
		observable.change(event);
	}

	@Override
	protected void doPostExecuteNotUI(Integer result) {
		ELog.d("task success:" + success + " errorCode:" + result);

		// result is stored as the error code only on failure, so a nonzero compression result or
		// an HTTP code reaches listeners unchanged.
		if (success) {
			status = ProgressTask.TaskStatus.TASK_FINISH;
			pe.setErrorCode(0);
		} else {
			status = ProgressTask.TaskStatus.TASK_FAIL;
			pe.setErrorCode(result);
		}
		
		pe.setStatus(status);
		ProgressEvent event = new ProgressEvent(pe,
				ProgressEvent.EventType.EVENT_PROGRESS_FINISH);
		observable.change(event);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Uses remoteFile as it stands after preparePut, which may be a renamed path such as
		// photo(1).jpg.
		TaskResult ret = new TaskResult(TaskResult.TaskType.TASK_UPLOAD,
				remoteFile, success);
		fs.getChangeSubject().change(ret);
	}
}
