/*
 * Posts a JSON log record to ServiceURL.LOG_SERVER. Used as a prioritized background task built
 * from a record, or directly through the static post, which runs on the caller's thread.
 */
package com.quararex.everbox.log;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.sdk.common.ServiceURL;
import com.quararex.everbox.task.PriorityAsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class LogTask extends PriorityAsyncTask<String, Integer, Integer> {
	/**
	 * Stays an empty object when only the priority constructor is used, so such a task posts "{}".
	 */
	private JSONObject requestParams = new JSONObject();

	public LogTask(long priority) {
		super(priority);
	}

	public LogTask(JSONObject params) {
		this(PriorityAsyncTask.generatePriority());
		this.requestParams = params;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			post(requestParams);
		} catch (Exception e) {
			ELog.e(e.getMessage());
		}

		return null;
	}

	/**
	 * Blocks until the response arrives. A null record sends a POST without a body, and only the
	 * connection timeout is set, to 10000 ms. A non-200 status is logged only in debug mode, while
	 * exceptions reach the caller.
	 */
	public static void post(JSONObject params) throws Exception {
		HttpPost request = new HttpPost(ServiceURL.LOG_SERVER);
		request.setHeader("User-Agent", Config.getUserAgent());
		if (params != null) {
			StringEntity entity = new StringEntity(params.toString(), "UTF-8");
			request.setEntity(entity);
		}

		// 设置超时等待时间
		DefaultHttpClient hClient = new DefaultHttpClient();
		hClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

		ELog.d("send log: " + params);
		HttpResponse response = hClient.execute(request);
		int responseCode = response.getStatusLine().getStatusCode();

		if (responseCode != HttpStatus.SC_OK) {
			ELog.d("responseCode:" + responseCode + " responseMsg:" + response.getStatusLine().getReasonPhrase());
		}
	}
}
