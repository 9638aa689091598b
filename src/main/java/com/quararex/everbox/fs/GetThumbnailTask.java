/*
 * Background task that fetches one full-size thumbnail. FS.thumbnail gives a url, IO.getThumbnail
 * reads its bytes, and EFile writes them to savePath, which downloadThumbnail builds under the
 * image cache root. It follows the small-thumbnail flow, but sends aimType as the integer 0 and
 * removes its path from getThumbnailTaskSet instead.
 */
package com.quararex.everbox.fs;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.fs.FS;
import com.quararex.everbox.sdk.io.IO;
import com.quararex.everbox.task.PriorityAsyncTask;
import com.quararex.everbox.utils.EFile;
import com.quararex.everbox.utils.MiscUtils;
import com.quararex.everbox.utils.NetworkUtils;

import org.json.JSONObject;

public class GetThumbnailTask extends PriorityAsyncTask<String, Integer, Integer> {
	private String path;
	private String savePath;
	private FileSystem fs = null;
	private boolean success = false;

	public GetThumbnailTask(long priority, String path, String savePath, FileSystem fs) {
		super(priority);
		this.path = path;
		this.fs = fs;
		this.savePath = savePath;
		MainActivity.getInstance().getAppChangeSubject().addObserver(this);
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			ELog.d("path:" + path);
			if (!NetworkUtils.isConnected()) {
				return -201;
			}
			if (!MiscUtils.allowDownOrUpload()) {
				return 801;
			}
			if (taskCancelled()) {
				return 800;
			}
			StringBuilder retString = new StringBuilder();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("path", path);
			jsonParams.put("aimType", 0);
			int retCode = FS.thumbnail(jsonParams, retString);
			// Parsed before retCode is checked, so an error reply that is not JSON ends in the
			// catch block and yields 909.
			JSONObject object = new JSONObject(retString.toString());
			if (retCode != 200) {
				return new Integer(retCode);
			}
			if (taskCancelled()) {
				return 800;
			}
			String url = object.getString("url");
			byte[] bytes = IO.getThumbnail(url);
			if (bytes == null) {
				ELog.e("fail to get thumbnail from io");
				return 909;
			}
			EFile.getFileFromBytes(bytes, savePath);
			success = true;
			retCode = 200;
			ELog.logThumbnail();
			return new Integer(retCode);
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			fs.getThumbnailTaskSet.remove(path);
		}
		// Reached only after an exception, since every other path returns inside the try.
		success = false;
		return new Integer(909);
	}

	@Override
	protected void onCancelled() {
		ELog.d("task is cancelled! path:" + path);
		fs.getThumbnailTaskSet.remove(path);
		return;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The result carries only the path and the success flag, and it is posted whether or not
		// the fetch succeeded.
		TaskResult taskResult = new TaskResult(TaskResult.TaskType.TASK_GET_THUMBNAIL, path, success);
		fs.getChangeSubject().change(taskResult);
		return;
	}
}
