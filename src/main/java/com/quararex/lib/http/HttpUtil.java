/*
 * Wraps single HTTP exchanges for Android and reports each outcome as a HashMap keyed by the KEY_
 * constants instead of throwing. Callers first add parameters with addParams, optionally set a
 * listener, and then call one request method. GET and download requests go through
 * getHttpConnection on HttpURLConnection, form posts use the Apache DefaultHttpClient, and
 * multipart uploads write their body by hand. All of these except openUrl and doFilePostRequest
 * ask getHttpProxy, which reads the active network's type and APN extra info to choose a gateway
 * proxy. The parameter map, listener, cancel flag and the response and exit fields belong to the
 * instance and are written during requests, so concurrent calls on one instance would share them.
 */
package com.quararex.lib.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.quararex.lib.util.FileHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Result codes stored under KEY_ERROR_CODE: ERROR_SUCCESS is 1, failures are 2 or above, and
	 * getErrorDesc gives text for only some of them.
	 */
	public static final int ERROR_SUCCESS = 1;
	public static final int ERROR_SELF_CANCEL = 2;
	public static final int ERROR_INVALID_REQUEST = 100;
	public static final int ERROR_INVALID_URL = 101;
	public static final int ERROR_INVALID_PARAM = 102;
	public static final int ERROR_CONNECT2NETWORK = 103;
	public static final int ERROR_WRITE_FILE = 104;
	public static final int ERROR_NET_IO = 105;
	public static final int ERROR_SERVER_PACKET = 106;
	public static final int ERROR_FILE_NOT_EXIST = 107;
	public static final int ERROR_BITMAP_DECODED_FAILED = 108;
	public static final int ERROR_CREATE_FILE = 109;
	public static final int ERROR_ALREADY_EXIST = 110;
	public static final int ERROR_APP_ERROR_START = 1000;

	public static final int ERROR_UNKNOWN = 200;
	public static final int ERROR_INVALID_SAVE_PATH = 201;
	public static final int ERROR_SERVER_RETURN = 202;
	public static final int ERROR_NO_SPACE = 203;
	public static final int ERROR_NO_NETWORK = 204;

	public static final int ERROR_WAITFOR_WIFI = 205;
	
	
	/**
	 * Connect and read timeout in milliseconds (6 seconds), used by every request here except
	 * doPostStreamRequest.
	 */
	public static final int NETTIMEOUT = 6000;
	public static final int TASK_TYPE_INVALID = -1;

	/**
	 * Keys of the result maps: KEY_ERROR_CODE holds an Integer code, KEY_CONTENT the response
	 * text, KEY_PATH the saved file path and KEY_EXIST_REASON one of the EXIST_FOR_ values.
	 */
	public static final String KEY_TASK_TYPE = "tasktype";
	public static final String KEY_ERROR_CODE = "errcode";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_PATH = "path";
	public static final String KEY_EXIST_REASON = "existreason";
	public static final String KEY_ERROR_MSG = "errmsg";

	public static final int EXIST_FOR_SUCCESS = 0; // 为0，表示处理成功，不用退出循环的
	public static final int EXIST_FOR_CANCEL = 1; // 用户退出
	public static final int EXIST_FOR_ERROR = 2; // 处理错误，异常退出

	/**
	 * Outcome of the last doGetRequest or doGetFile; doGetRequest resets it at its start, and
	 * every way out of doGetFile's read loop sets it.
	 */
	public int nExistReason = EXIST_FOR_SUCCESS;
	/**
	 * Code handed to setErrorMap when doGetFile's read loop ends in failure.
	 */
	protected int nErrcode = 0;

	/**
	 * Cancel flag set by setExit and polled by the read loops of doGetRequest and doGetFile; no
	 * method here resets it to false.
	 */
	protected boolean bExist = false;
	/**
	 * Created on the first addParams call; as a HashMap it gives parameters in hash order, not
	 * insertion order, to the query string and post bodies.
	 */
	protected HashMap<String,String> paramsMap = null;
	protected String strResponse = "";
	protected ITaskListener httpTaskListener = null;
 
	/**
	 * Held weakly, so keeping an HttpUtil alive does not by itself keep the Context reachable.
	 */
	protected WeakReference<Context> mContext = null;
	public HttpUtil(Context ctx) {
		mContext = new WeakReference<Context>(ctx);
	}

	public void setListener(ITaskListener listener) {
		httpTaskListener = listener;
	}
	/**
	 * Adding the same name twice keeps only the last value; a null value is stored but
	 * getRequestParamsUrl leaves its pair out.
	 */
	public void addParams(String strParamName, String strParamValue) {
		if (null == paramsMap) {
			paramsMap = new HashMap<String,String>();
		}
		paramsMap.put(strParamName, strParamValue);
	}

	/**
	 * Only raises the flag; a running transfer sees it at its next line or chunk.
	 */
	public void setExit() {
		bExist = true;
		return;
	}
	/**
	 * 获得带参数的http request请求地址
	 */
	public String getRequestUrl(String strUrl) {
		String strResultUrl = strUrl;
		String strParamsUrl = getRequestParamsUrl();
		if (strParamsUrl != null && !strParamsUrl.trim().equalsIgnoreCase("")) {
			strResultUrl = strUrl + "?" + strParamsUrl;
		}
		return strResultUrl;
	}

	/**
	 * Joins URL-encoded key=value pairs with "&", using the one-argument URLEncoder.encode and
	 * therefore the platform default charset; a null value still adds its separator, so {a=1,
	 * b=null} yields "a=1&" or "&a=1" depending on hash order.
	 */
	private String getRequestParamsUrl() {
		String strResultUrl = "";
		boolean bFirst = true;
		if (paramsMap != null) {
			Set<String> keys = paramsMap.keySet();
			Iterator<String> itr = keys.iterator();
			String key;
			String value;
			while (itr.hasNext()) {
				key = itr.next();
				value = paramsMap.get(key);
				if (bFirst) {
					bFirst = false;
				} else {
					strResultUrl += "&";
				}
				if (value != null) {
					strResultUrl = strResultUrl + (URLEncoder.encode(key))
							+ "=" + (URLEncoder.encode(value));
				}
			}
		}
		return strResultUrl;
	}

	/**
	 * Plain GET with no proxy and no listener; returns the body with line breaks dropped by
	 * readLine, or null for a malformed URL or any IOException, which HttpURLConnection also
	 * raises from getInputStream for status codes of 400 and up.
	 */
	public static String openUrl(String strResultUrl) {
		URL requestUrl = null;
		try {
			requestUrl = new URL(strResultUrl);
		} catch (MalformedURLException e) {
			return null;
		}
		InputStream is = null;

		String strResponse = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) requestUrl
					.openConnection();

			conn.setConnectTimeout(NETTIMEOUT);
			conn.setReadTimeout(NETTIMEOUT);

			conn.connect();
			is = conn.getInputStream();
			if (is != null) {
				BufferedReader breader = new BufferedReader(
						new InputStreamReader(is, "utf8"));
				String strLine = breader.readLine();
				while (strLine != null) {
					strResponse += strLine;
					strLine = breader.readLine();
				}
			} else {
				strResponse = null;
			}

		} catch (IOException e) {
			strResponse = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// A failure to close also discards the text already read.
					strResponse = null;
				}
			}
		}

		return strResponse;
	}

	/**
	 * 获取http连接
	 */
	private HttpURLConnection getHttpConnection(String strResultUrl) {

		// openConnection does not contact the server, so the request goes out only when the caller
		// asks for the content length, the response code or a stream; returns null if the URL is
		// malformed or opening fails.
		HttpURLConnection conn = null;
		try {
			URL requestUrl = new URL(strResultUrl);
			HttpHost httpProxy = getHttpProxy();
			if (httpProxy != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(httpProxy.getHostName(),
								httpProxy.getPort()));
				conn = (HttpURLConnection) requestUrl.openConnection(proxy);

			} else {
				conn = (HttpURLConnection) requestUrl.openConnection();
			}
			if (conn != null) {
				conn.setConnectTimeout(NETTIMEOUT);
				conn.setReadTimeout(NETTIMEOUT);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * doGetRequest 执行一个http get请求，根据结果处理。
	 */
	public Map<String, Object> doGetRequest(String strUrl) {
		// Reads the whole GET response as UTF-8 text into strResponse, reporting begin, size,
		// progress and finish to the listener.
		String strResultUrl = getRequestUrl(strUrl);
		Log.d("SNLib", "request url:");
		Log.d("SNLib", strResultUrl);

		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		// Checks only that the connectivity service exists; unlike doGetFile it does not check
		// whether a network is active.
		ConnectivityManager cm = (ConnectivityManager) mContext.get()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm) {
			resultMap.put(KEY_ERROR_CODE, ERROR_NO_NETWORK);
			resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
			return resultMap;
		}
 
		if (null != httpTaskListener) {
			httpTaskListener.OnBeginTask(strResultUrl, 0, null);
		}
		// The response and exit fields are reused across calls, so they are cleared before each
		// request.
		strResponse = "";
		nExistReason = EXIST_FOR_SUCCESS;
		try {
			HttpURLConnection conn = getHttpConnection(strResultUrl);
			if (conn == null) {
				resultMap.put(KEY_ERROR_CODE, ERROR_INVALID_URL);
				resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
				return resultMap;
			}
			// Asking for the length sends the request; -1 means the server sent no length and is
			// passed to the listener as it is.
			int nTotalSize = conn.getContentLength();
			if (null != httpTaskListener) {
				httpTaskListener.OnGetSize(nTotalSize);
			}

			InputStream is = conn.getInputStream();
			if (is != null) {
				BufferedReader breader = new BufferedReader(
						new InputStreamReader(is, "utf8"));
				String strLine = breader.readLine();
				// Progress is the character count of the joined text, not a byte count, so for
				// multi-byte UTF-8 text it can be lower than the content length; a cancel leaves
				// nExistReason at EXIST_FOR_SUCCESS, so the text read so far is returned with
				// ERROR_SUCCESS.
				while (strLine != null && !bExist) {
					strResponse += strLine;
					int nReadFinishedSize = strResponse.length();
					if (null != httpTaskListener) {
						httpTaskListener.OnNotifyProcess(nReadFinishedSize);
					}
					strLine = breader.readLine();
				}
			} else {
				resultMap.put(KEY_ERROR_CODE, ERROR_CONNECT2NETWORK);
				resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
				return resultMap;
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			// Any IOException here, including one raised by getInputStream for an HTTP error
			// status, ends as ERROR_NET_IO with no content.
			nExistReason = EXIST_FOR_ERROR;
			nErrcode = ERROR_NET_IO;
		}

		if (nExistReason == EXIST_FOR_SUCCESS) {
			if (null != httpTaskListener) {
				httpTaskListener.OnFinishedTask(null);
			}
			resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
			resultMap.put(KEY_CONTENT, strResponse);
		} else {
			resultMap.put(KEY_ERROR_CODE, ERROR_NET_IO);
			resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
		}
		return resultMap;
	}
	/**
	 * Marks the map as failed and calls the listener's OnFailed; only doGetFile uses it, so the
	 * other request methods never call OnFailed.
	 */
	private void setErrorMap(HashMap<String,Object> resultMap, int nErrorCode) {
		resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
		resultMap.put(KEY_ERROR_CODE, nErrorCode);
		if (null != httpTaskListener) {
			httpTaskListener.OnFailed(nErrorCode);
		}
		return;
	}
	/**
	 * Resumable download: FileHelper opens the output, appending when bContinue is set, and writes
	 * the real path into strFilePath; then the listener must allow the start, a network must be
	 * active, a Range header asks for the missing tail, and the body is copied in 1 KB chunks with
	 * per-chunk retries before the final size check.
	 */
	public Map<String, Object> doGetFile(Context context,
			String strFileUrl, String strSavePath, String strFileName,
			boolean bContinue) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		// Preset and never replaced, so on success the map still holds EXIST_FOR_ERROR and only
		// KEY_ERROR_CODE separates success from failure.
		resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);

		String strResultUrl = getRequestUrl(strFileUrl);
		Log.d("SNLib", "request url:");
		Log.d("SNLib", strResultUrl);

		StringBuffer strFilePath = new StringBuffer();
		FileOutputStream fos = FileHelper.getOutputStream(context, strSavePath,
				strFileName, bContinue, strFilePath);
		if (fos == null) {
			setErrorMap(resultMap, ERROR_CREATE_FILE);
			return resultMap;
		}
		// The try/finally closes the output stream on every return made after it was opened.
		try {
		String strOutputFilePath = strFilePath.toString();
		if (null != httpTaskListener) {
			// A listener returning false stops the download before any network access, reported as
			// ERROR_WAITFOR_WIFI.
			boolean bStart = httpTaskListener.OnStartTask(strResultUrl,
					strOutputFilePath);
			if (!bStart) {
				setErrorMap(resultMap, ERROR_WAITFOR_WIFI);
				return resultMap;
			}
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (null == ni || (!ni.isAvailable())) {
			setErrorMap(resultMap, ERROR_NO_NETWORK);
			return resultMap;
		}
		
		long nLeftToReadSize = 0;
		long nReadFinishedSize = 0;
		long nTotalSize = 0;
		InputStream is = null;
		try {
			int nBeginRange = 0;
			// Resuming starts the range at the size of the file already on disk; otherwise it
			// starts at 0.
			if (bContinue) {
				nBeginRange = FileHelper.getExistFileSize(context, strSavePath,
						strFileName);
			}

			HttpURLConnection conn = getHttpConnection(strResultUrl);
			if (conn == null) {
				setErrorMap(resultMap, ERROR_INVALID_URL);
				return resultMap;
			}
			conn.setRequestProperty("User-Agent", "sndalib");
			// The header is always sent, even as "bytes=0-"; with 5000 bytes already saved it
			// reads "bytes=5000-".
			String strByteRange = "bytes=" + (nBeginRange) + "-";
			conn.setRequestProperty("Range", strByteRange);
			// For a 206 reply this is the number of bytes still to come, not the full file size.
			nLeftToReadSize = conn.getContentLength();

			// getResponseCode returns the status for 4xx and 5xx replies without throwing, and -1
			// when no valid status line is received.
			int nCode = conn.getResponseCode();
			if (nCode == -1) {
				setErrorMap(resultMap, ERROR_CONNECT2NETWORK);
				return resultMap;
			}

			// 416 means the range starts at or past the end of the file, so the file counts as
			// fully downloaded: ERROR_ALREADY_EXIST with the path is returned and OnFailed is not
			// called.
			if (nCode == 416) {
				if (null != httpTaskListener) {
					httpTaskListener.OnAlreadyDownload(nBeginRange, strSavePath);
				}
				resultMap.put(KEY_ERROR_CODE, ERROR_ALREADY_EXIST);
				resultMap.put(KEY_PATH, strOutputFilePath);
				return resultMap;
			} else if (nCode >= HttpURLConnection.HTTP_BAD_REQUEST
					&& nCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
				setErrorMap(resultMap, ERROR_FILE_NOT_EXIST);
				return resultMap;
			} else if (nCode >= HttpURLConnection.HTTP_INTERNAL_ERROR
					&& nCode <= 600) {
				setErrorMap(resultMap, ERROR_SERVER_RETURN);
				return resultMap;
			}
			// 206 adds the resumed offset, so 5000 saved plus 3000 remaining gives 8000; 200 means
			// the range was ignored, so the file is truncated and counting restarts at 0; any
			// other status such as 204 fails.
			if (nCode == 206) {
				nTotalSize = nLeftToReadSize + nBeginRange;
			} else if (nCode == 200) {
				nTotalSize = nLeftToReadSize;
				fos.getChannel().truncate(0);
				nBeginRange = 0;
			} else {
				setErrorMap(resultMap, ERROR_SERVER_RETURN);
				return resultMap;
			}

			// A download without a Content-Length is rejected, so the size check after the loop
			// always compares against a known total.
			if (nLeftToReadSize == -1) {
				setErrorMap(resultMap, ERROR_CONNECT2NETWORK);
				return resultMap;
			}

			if (null != httpTaskListener) {
				httpTaskListener.OnGetSize(nTotalSize);
			}

			is = conn.getInputStream();
			if (is == null) {
				setErrorMap(resultMap, ERROR_NET_IO);
				return resultMap;
			}

			// Progress starts at the bytes already on disk, so OnNotifyProcess reports the file's
			// full size so far rather than this session's bytes.
			nReadFinishedSize = nBeginRange;
			if (null != httpTaskListener) {
				httpTaskListener.OnBeginTask(strResultUrl, nReadFinishedSize,
						strOutputFilePath);
			}
		} catch (IOException e) {
			setErrorMap(resultMap, ERROR_NET_IO);
			return resultMap;
		}

		byte[] buf = new byte[1024];
		int numread = 0;
		while (true) {
			if (bExist) {
				nExistReason = EXIST_FOR_CANCEL;
				break;
			}
			int nTryTimes = 0;
			// Each chunk gets up to 5 attempts: a read returning -1 while bytes are still
			// expected, or an IOException, counts as one attempt, and the first case waits 200 ms
			// before the next try; -1 with nothing left means the body is complete.
			while (nTryTimes < 5) {
				try {
					numread = is.read(buf);
					if (numread <= 0) { // 读取错误
						if (nLeftToReadSize > 0) {
							nTryTimes++;
							Log.d("SNLib", "try times:" + nTryTimes);
							Log.d("SNLib", strResultUrl);
							SystemClock.sleep(200);
						} else {
							nExistReason = EXIST_FOR_SUCCESS;
							nErrcode = ERROR_SUCCESS;
							break;
						}
					} else {
						nLeftToReadSize -= numread;
						break;
					}
				} catch (IOException e) {
					nExistReason = EXIST_FOR_ERROR;
					nErrcode = ERROR_NET_IO;
					Log.d("SNLib", "try times:" + nTryTimes);
					Log.d("SNLib", strResultUrl);
					nTryTimes++;
				}
			}
			// All five attempts failed, so the download ends as ERROR_NET_IO.
			if (nTryTimes == 5) {
				nExistReason = EXIST_FOR_ERROR;
				nErrcode = ERROR_NET_IO;
				break;
			}
			// Reaching here with a negative count means the success branch above saw the end of
			// the body.
			if (numread < 0) {
				break;
			}

			try {
				fos.write(buf, 0, numread);
				nReadFinishedSize += numread;

				if (null != httpTaskListener) {
					httpTaskListener.OnNotifyProcess(nReadFinishedSize);
				}
			} catch (IOException e) {
				// Write failures are reported as ERROR_NO_SPACE whatever their cause.
				nExistReason = EXIST_FOR_ERROR;
				nErrcode = ERROR_NO_SPACE;
				break;
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// Success needs the absolute byte count to equal the total, for example 8000 == 8000, or
		// else ERROR_NET_IO; a cancel returns ERROR_SUCCESS with the path but without
		// OnFinishedTask, leaving the partial file for a later bContinue call.
		if (nExistReason == EXIST_FOR_SUCCESS
				|| nExistReason == EXIST_FOR_CANCEL) {
			if (nExistReason == EXIST_FOR_SUCCESS) {
				if (nReadFinishedSize == nTotalSize || nTotalSize == -1) {
					if (null != httpTaskListener) {
						httpTaskListener.OnFinishedTask(strOutputFilePath);
					}
				} else {
					setErrorMap(resultMap, ERROR_NET_IO);
					return resultMap;
				}
			}
			resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
			resultMap.put(KEY_PATH, strOutputFilePath);
		} else {
			setErrorMap(resultMap, nErrcode);
			return resultMap;
		}
		return resultMap;
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Posts the parameters as a UTF-8 form body; 200 gives the body text, any other status gives
	 * the httpCode2Errcode mapping and a message in KEY_CONTENT but no KEY_EXIST_REASON.
	 */
	public Map<String, Object> doPostRequest(String strUrl) {
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		if (paramsMap != null) {
			Set<String> keys = paramsMap.keySet();
			Iterator<String> itr = keys.iterator();
			String key;
			while (itr.hasNext()) {
				key = itr.next();
				paramPairs.add(new BasicNameValuePair(key, paramsMap
						.get(key)));
			}
		}

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, NETTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, NETTIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		try {
			HttpPost httpRequest = new HttpPost(strUrl);
			Log.d("SNLib", "Post request url:");
			Log.d("SNLib", strUrl);
			httpRequest.setEntity(new UrlEncodedFormEntity(paramPairs,
					"UTF-8"));

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			// With expect-continue off, the client sends the body right after the headers instead
			// of waiting for a 100 Continue reply.
			httpClient.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			HttpHost httpProxy = getHttpProxy();
			if (httpProxy != null) {
				// Routes every request of this client through the gateway chosen by getHttpProxy.
				httpClient.getParams().setParameter(
						"http.route.default-proxy", httpProxy);
			}
			HttpResponse response = httpClient.execute(httpRequest);
			if (response != null) {
				int iStatusCode = response.getStatusLine().getStatusCode();
				if (iStatusCode == 200) {

					String strContent = EntityUtils.toString(response
							.getEntity());
					resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
					resultMap.put(KEY_CONTENT, strContent);
					Log.d("HttpClient", "Post response:" + strContent);
				} else {
					resultMap.put(KEY_ERROR_CODE, httpCode2Errcode(iStatusCode));
					resultMap.put(KEY_CONTENT, "服务器返回失败，错误码为:"
							+ iStatusCode);
				}
			}
		} catch (IOException e) {
			// IOException covers connect, timeout and read failures; any other exception becomes
			// ERROR_UNKNOWN.
			resultMap.put(KEY_ERROR_CODE, ERROR_CONNECT2NETWORK);
			resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
		} catch (Exception e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_UNKNOWN);
			resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
		}

		return resultMap;
	}

	/**
	 * 把所有请求参数放在一个数据流中提交。
	 * 
	 * @param strUrl
	 *            Url地址
	 * @return 返回执行结果
	 */
	public Map<String, Object> doPostRequestWithSingleParams(String strUrl) {
		// The body is the same encoded "a=1&b=2" text that getRequestUrl appends to URLs, sent as
		// a StringEntity and so carrying that class's default content type rather than a form
		// type.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		String postParams = getRequestParamsUrl();

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, NETTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, NETTIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);
		try {
			HttpPost httpRequest = new HttpPost(strUrl);

			StringEntity se = new StringEntity(postParams);
			httpRequest.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			httpClient.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			HttpHost httpProxy = getHttpProxy();
			if (httpProxy != null) {
				httpClient.getParams().setParameter(
						"http.route.default-proxy", httpProxy);
			}
			HttpResponse response = httpClient.execute(httpRequest);
			if (response != null) {
				int iStatusCode = response.getStatusLine().getStatusCode();
				if (iStatusCode == 200) {
					String strContent = EntityUtils.toString(response
							.getEntity());
					resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
					resultMap.put(KEY_CONTENT, strContent);
					Log.d("HttpClient", "Post response:" + strContent);
				} else {
					resultMap.put(KEY_ERROR_CODE, httpCode2Errcode(iStatusCode));
					resultMap.put(KEY_CONTENT, "服务器返回失败，错误码为:"
							+ iStatusCode);
				}
			}
		} catch (IOException e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_CONNECT2NETWORK);
			resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
		} catch (Exception e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_UNKNOWN);
			resultMap.put(KEY_EXIST_REASON, EXIST_FOR_ERROR);
		}
		return resultMap; 
	}

	/**
	 * 使用multipart/form-data流的方式提交参数和数据
	 * @param strUrl HTTP服务器URL地址
	 * @param dataStream  所要提交的数据流
	 * @return 成功则返回服务器响应数据包
	 */
	public Map<String, Object> doStreamPostRequest(String strUrl,
			byte[] dataStream) {
		// Builds a multipart/form-data body by hand: one part per parameter, then a part named
		// "name" with filename "data" holding the given bytes, then the closing boundary.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, NETTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, NETTIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);
		
		HttpURLConnection conn = null;

		String strEnd = "\r\n";
		String strPrefix = "--";
		// The random UUID makes a boundary collision with the data unlikely; each part line adds
		// strPrefix, giving "----BOUNDARY_...", which matches the "--" plus boundary form the
		// header's boundary value requires.
		String strBoundary = "--BOUNDARY_" + UUID.randomUUID().toString();
		try {
			URL url = new URL(strUrl);
			HttpHost httpProxy = getHttpProxy();
			if (httpProxy != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(httpProxy.getHostName(),
								httpProxy.getPort()));
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive"); // 保持连接
			conn.setRequestProperty("Charset", "UTF-8"); // 编码
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + strBoundary);

			StringBuilder sb = new StringBuilder();
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					sb.append(strPrefix);
					sb.append(strBoundary);
					sb.append(strEnd);
					sb.append("Content-Disposition: form-data; name=" + "\""
							+ entry.getKey() + "\"" + strEnd);
					sb.append(strEnd);
					sb.append(entry.getValue());
					sb.append(strEnd);
				}			
			}

			// Getting the output stream sends the request headers; the parameter text is encoded
			// by getBytes with the platform default charset, while writeBytes keeps only the low
			// byte of each char, which is enough for these ASCII lines.
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			ds.write(sb.toString().getBytes());
			ds.writeBytes(strPrefix + strBoundary + strEnd);
			ds.writeBytes("Content-Disposition:form-data;name=\"name\";filename=\"data\"\r\n");
			ds.writeBytes(strEnd);

			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
					dataStream);
			int bufferSize = 2048;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = byteInputStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(strEnd);
			ds.writeBytes(strPrefix + strBoundary + strPrefix + strEnd);
			byteInputStream.close();
			ds.flush();

			// Reading the response applies no status check beyond getInputStream throwing for
			// codes of 400 and up, so any other reply is returned as ERROR_SUCCESS.
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			StringBuilder sbResponse = new StringBuilder();
			int ch;
			while ((ch = isr.read()) != -1) {
				sbResponse.append((char) ch);
			}

			resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
			resultMap.put(KEY_CONTENT, sbResponse.toString());

		} catch (IOException e) {
			// The error entries here carry no KEY_EXIST_REASON.
			resultMap.put(KEY_ERROR_CODE, ERROR_CONNECT2NETWORK);			
			e.printStackTrace(); 
		} catch (Exception e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_UNKNOWN);			
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 转换流数据,返回字符串
	 */
	private static String readInputStream(InputStream is) {
		// Joins lines without their line breaks using the platform default charset and closes the
		// reader afterwards; returns null if reading fails.
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String data;
		try {
			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			return sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 使用流的方式提交数据
	 * 
	 * @param strUrl
	 * @param dataStream
	 */
	public Map<String, Object> doPostStreamRequest(String strUrl,
			byte[] dataStream) {
		// Sends the bytes as the raw request body with a known length, using 20 s connect and 30 s
		// read timeouts instead of NETTIMEOUT.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 30 * 1000);
		DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		HttpPost httpPost = new HttpPost(strUrl);
		InputStreamEntity isEntity = new InputStreamEntity(
				new ByteArrayInputStream(dataStream), dataStream.length);
		httpPost.setEntity(isEntity);

		HttpHost httpProxy = getHttpProxy();
		if (httpProxy != null) {
			httpClient.getParams().setParameter("http.route.default-proxy",
					httpProxy);
		}

		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// A non-200 status, or a ClientProtocolException, leaves the map without
			// KEY_ERROR_CODE, so callers read null for it.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				HttpEntity httpEntity = httpResponse.getEntity();
				String respContent = readInputStream(httpEntity.getContent());
				if (respContent != null) {
					resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
					resultMap.put(KEY_CONTENT, respContent);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_CONNECT2NETWORK);			
			e.printStackTrace();
		} catch (Exception e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_UNKNOWN);			
			e.printStackTrace();
		}
		return resultMap;
	}
	/**
	 * Same hand-built multipart layout as doStreamPostRequest, except that the last part is read
	 * from a file and the connection is opened without asking getHttpProxy.
	 */
	public Map<String, Object> doFilePostRequest(String strUrl,
			String strFilePath) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		if (paramsMap != null) {
			Set<String> keys = paramsMap.keySet();
			Iterator<String> itr = keys.iterator();
			String key;
			while (itr.hasNext()) {
				key = itr.next();
				paramPairs.add(new BasicNameValuePair(key, paramsMap
						.get(key)));
			}
		}

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, NETTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, NETTIMEOUT);
		HttpClientParams.setRedirecting(httpParams, true);

		HttpURLConnection conn = null;

		String strEnd = "\r\n";
		String strPrefix = "--";
		String strBoundary = "--BOUNDARY_" + UUID.randomUUID().toString();
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive"); // 保持连接
			conn.setRequestProperty("Charset", "UTF-8"); // 编码
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + strBoundary);

			StringBuilder sb = new StringBuilder();// StringBuilder可以在单线程中使用，如果在多线程中要使用StringBuffer
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap
						.entrySet()) {
					sb.append(strPrefix);
					sb.append(strBoundary);
					sb.append(strEnd);
					sb.append("Content-Disposition: form-data; name=" + "\""
							+ entry.getKey() + "\"" + strEnd);
					sb.append(strEnd);
					sb.append(entry.getValue());
					sb.append(strEnd);
				}
			}

			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			ds.write(sb.toString().getBytes());
			if (FileHelper.isExistFile(strFilePath)) // 提交的页面中还包含文件上传点时需要进行处理提交的文件数据，所以再把文件内容加入到提交的数据中
			{
				ds.writeBytes(strPrefix + strBoundary + strEnd);
				// The part's filename is the full path string passed in, not just its last
				// segment.
				ds.writeBytes("Content-Disposition:form-data;name=\"name\";filename=\""
						+ strFilePath + "\"\r\n");
				ds.writeBytes(strEnd);

				FileInputStream fInputStream = new FileInputStream(strFilePath);
				int bufferSize = 2048;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while ((length = fInputStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(strEnd);
				ds.writeBytes(strPrefix + strBoundary + strPrefix + strEnd);
				fInputStream.close();
				ds.flush();
			}
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			StringBuilder sbResponse = new StringBuilder();
			int ch;
			while ((ch = isr.read()) != -1) {
				sbResponse.append((char) ch);
			}

			resultMap.put(KEY_ERROR_CODE, ERROR_SUCCESS);
			resultMap.put(KEY_CONTENT, sbResponse.toString());
		} catch (IOException e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_CONNECT2NETWORK);			
			e.printStackTrace();
		} catch (Exception e) {
			resultMap.put(KEY_ERROR_CODE, ERROR_UNKNOWN);			
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 根据当前移动网络的APN返回所需的WAP网关代理，不需要代理时返回null
	 */
	public HttpHost getHttpProxy() {
		HttpHost httpHost = null;
		if (mContext == null || mContext.get() == null) {
			return null;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.get()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isAvailable()) {
				String typeName = netInfo.getTypeName();
				String extra = netInfo.getExtraInfo();
				if (typeName.equalsIgnoreCase("MOBILE"))// 移动网络等
				{
					if (extra != null) {
						if (extra.toLowerCase().startsWith("cmwap")
								|| extra.toLowerCase().startsWith("uniwap")
								|| extra.toLowerCase().startsWith("3gwap")) {
							httpHost = new HttpHost("10.0.0.172", 80);
						} else if (extra.startsWith("#777"))// 电信
						{
							Uri apn_uri = Uri
									.parse("content://telephony/carriers/preferapn");

							// Any exception thrown in this block, including from this query, makes
							// the method return null.
							Cursor c = mContext
									.get()
									.getContentResolver()
									.query(apn_uri, null, null, null, null);
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								// If the cursor has no "user" column, getColumnIndex returns -1,
								// getString then throws, and the catch below returns null.
								final String current_apn = "user";
								final int colomn_index = c
										.getColumnIndex(current_apn);
								String ctapn = c.getString(colomn_index);
								if (ctapn == null || ctapn.equals("")) {
									httpHost = null;
								} else {
									// The "ctwap" test is case-sensitive while the "wap" test
									// lower-cases the value first; both choose the same gateway on
									// port 80.
									if (ctapn.startsWith("ctwap")) {
										httpHost = new HttpHost("10.0.0.200",
												80);
									} else if (ctapn.toLowerCase().startsWith(
											"wap")) {
										httpHost = new HttpHost("10.0.0.200",
												80);
									} else {
										httpHost = null;
									}
								}
							}
							if (c != null) {
								c.close();
							}
							// Returns here so the "#777" case never reaches the shared return
							// below.
							return httpHost;
						}
					}
				} else if (typeName.equalsIgnoreCase("WIFI")) {
					// 无需代理
				} else if (typeName.equalsIgnoreCase("WI FI")) {
					// 无需代理
				}
			}
		} catch (Exception e) {
			return null;
		}
		return httpHost;
	}

	/**
	 * Codes without a case, such as ERROR_INVALID_REQUEST, ERROR_CREATE_FILE, ERROR_ALREADY_EXIST,
	 * ERROR_NO_NETWORK and ERROR_WAITFOR_WIFI, fall through to the generic default text.
	 */
	public static String getErrorDesc(int nErrorCode) {

		String strErrorDesc;

		switch (nErrorCode) {
		case HttpUtil.ERROR_SUCCESS:
			strErrorDesc = "success";
			break;

		case HttpUtil.ERROR_WRITE_FILE:
			strErrorDesc = "文件写入失败，您的SD卡可能无法使用";
			break;

		case HttpUtil.ERROR_NET_IO:
			strErrorDesc = "网络读写失败";
			break;

		case HttpUtil.ERROR_CONNECT2NETWORK:
			strErrorDesc = "无法连接网络";
			break;

		case HttpUtil.ERROR_SERVER_PACKET:
			strErrorDesc = "服务器返回报文错误";
			break;

		case HttpUtil.ERROR_UNKNOWN:
			strErrorDesc = "系统内部错误";
			break;

		case HttpUtil.ERROR_SERVER_RETURN:
			strErrorDesc = "服务器返回错误";
			break;

		case HttpUtil.ERROR_NO_SPACE:
			strErrorDesc = "SD卡可能没有足够的空间";
			break;

		case HttpUtil.ERROR_INVALID_URL:
			strErrorDesc = "请求的URL无效";
			break;

		case HttpUtil.ERROR_INVALID_PARAM:
			strErrorDesc = "输入参数无效";
			break;

		case HttpUtil.ERROR_FILE_NOT_EXIST:
			strErrorDesc = "请求的文件不存在";
			break;

		case HttpUtil.ERROR_BITMAP_DECODED_FAILED:
			strErrorDesc = "图片打开失败，可能图片路径不存在或者格式错误";
			break;
		case HttpUtil.ERROR_SELF_CANCEL:
			strErrorDesc = "手工取消";
			break;
		default:
			strErrorDesc = "未知的异常错误";
			break;
		}

		return strErrorDesc;
	}

	/**
	 * Only the listed statuses map to ERROR_INVALID_URL; any other, such as 302 or 504, becomes
	 * ERROR_INVALID_REQUEST.
	 */
	public static int httpCode2Errcode(int nHttpCode) {
		int nErrcode;
		switch (nHttpCode) {
		case 300:
		case 301:
		case 400:
		case 401:
		case 402:
		case 403:
		case 404:
		case 405:
		case 406:
		case 407:
		case 408:
		case 409:
		case 410:
		case 500:
		case 501:
		case 502:
		case 503:
			nErrcode = ERROR_INVALID_URL;
			break;
		default:
			nErrcode = ERROR_INVALID_REQUEST;
			break;
		}
		return nErrcode;
	}
}
