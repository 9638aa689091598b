/*
 * Tracks app sessions and custom events, caches the resulting JSON messages in a private file and
 * uploads them, with all message handling done on one background handler thread. onResume2 and
 * onPause2 keep the session start, the last pause time and the accumulated duration in per-package
 * shared preferences. A resume more than 30 seconds after the last pause starts a new session and
 * posts a start message. Events and flush requests are turned into JSON objects on the caller's
 * thread and posted as AnalyzeTask jobs to that handler. flushCache merges a message into the
 * cached body, grouped by message type, adds a fresh header, and then either uploads and deletes
 * the cache or writes the merged body back.
 */
package com.quararex.woa;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that tracks sessions and events, caches the collected messages in a private file and
 * uploads them to the data collection service.
 */
class AnalyticsAgent
{
	/**
	 * Built when the class loads, so the first use of any member of the class starts the handler
	 * thread below.
	 */
	final static AnalyticsAgent INSTANCE = new AnalyticsAgent();

	/**
	 * Used by flushCache, which uploads the header plus the cached body; uploadPath below is used
	 * for single direct messages. Both hold the same path.
	 */
	protected static String sessionUploadPath = "/woa/datacollect/sendBase64.shtm";

	protected static String uploadPath = "/woa/datacollect/sendBase64.shtm";

	/**
	 * Read only by shouldSend, to choose extra send conditions for launch and batch messages; it
	 * starts at 0.
	 */
	private static int reportMode = 0;

	/**
	 * Runs each AnalyzeTask posted by this class one at a time, in post order, on the single
	 * HandlerThread, so uploads and cache file access stay off the caller's thread.
	 */
	private final Handler handler;

	/**
	 * Only ever set to false, so just the first start message after the class loads carries the
	 * launch type and timestamp; later start messages are posted as empty JSON objects.
	 */
	private static boolean firstSessionMessage = true;

	/**
	 * Supplies the app id and channel used for session ids, and the header attached to each cached
	 * upload.
	 */
	private static AnalyzeAgent headerFactory = new DeviceInfoAgent();
	
	/**
	 * Remembered by startSession so that endSession can log when a pause arrives with a different
	 * context.
	 */
	private static Context appContext;

	private AnalyticsAgent()
	{
		HandlerThread thread = new HandlerThread("SDOAnalyzeAgent");
		thread.start();
		// The handler is bound to the new thread's looper, so posted tasks never run on the main
		// thread.
		handler = new Handler(thread.getLooper());
	}
	
	
	public static AnalyzeAgent getHeaderFactory()
	{
		return headerFactory;
	}
	
	/**
	 * The session id is the app id, the channel and the start time in millis joined as text; for
	 * example app id A, channel C and time 1000 give AC1000. Last pause is reset to -1 and
	 * duration to 0. The values are committed before sendStartMessage runs, because it refuses to
	 * post when the session id is absent from these preferences.
	 */
	private String startNewSession(final Context context, SharedPreferences prefs)
	{
		long eventTime = System.currentTimeMillis();
		String newSessionId = headerFactory.getAppId() + headerFactory.getChannel() + String.valueOf(eventTime);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Keys.PREF_APP_CHANNEL, headerFactory.getAppId() + headerFactory.getChannel());
		editor.putString(Keys.PREF_SESSION_ID, newSessionId);
		editor.putLong(Keys.PREF_SESSION_START, eventTime);
		editor.putLong(Keys.PREF_LAST_PAUSE, -1);
		editor.putLong(Keys.PREF_DURATION, 0);
		editor.commit();

		sendStartMessage(context, prefs);
		return newSessionId;
	}
	
	/**
	 * Compresses the text and takes ISO-8859-1 bytes, so chars 0-255 map one-to-one to bytes. It
	 * then encodes and URL-encodes the result for the form body. Errors are only logged and return
	 * null; otherwise the response is returned as text.
	 */
	private String sendLog(JSONObject logObj, String path)
	{
		try
		{
			String logStr = logObj.toString();
			LogUtil.logInfo("SDOAnalyzeAgent", "Log is " + logStr);
			byte[] bytesSrc = ZipUtils.compress(logStr).getBytes("ISO-8859-1");
			String msg = ByteCipher.encode(bytesSrc, bytesSrc.length);
			String msg64 = URLEncoder.encode(msg, "UTF-8");


			// Posts msg=<encoded> as a form body to the first active host, with GB2312 as the
			// charset.
			Object resp = HttpStorageUtil.requestHttp(WoaConstants.activeHosts[0], 
					path,
					"msg=" + msg64, 
					"GB2312");

			LogUtil.logInfo("SDOAnalyzeAgent", "数据采集 resp：" + resp);
			// A null response becomes null, which flushCache treats as a failed upload, so it
			// keeps the cache.
			return resp == null ? null : resp.toString();
		}
		catch (Exception e)
		{
			LogUtil.logErrorWithThrowable("SDOAnalyzeAgent", "数据采集 error:", e);
		}
		return null;
	}

	/**
	 * Entry point for an activity resume; a null context is logged and ignored, and any exception
	 * is logged rather than thrown to the caller.
	 */
	protected static void onResume2(Context context)
	{
		try
		{
			if (context == null)
			{
				LogUtil.logError("SDOAnalyzeAgent", "unexpected null context");
				return;
			}
			AnalyticsAgent.INSTANCE.startSession(context);
		} catch (Exception e)
		{
			LogUtil.logError("SDOAnalyzeAgent", "Exception occurred in SDO.onResume(). ");
		}
	}
	
	private void queueEvent(Context context, SharedPreferences prefs, String tag, String label, int acc)
	{
		// The timestamp is taken here on the caller's thread, so it marks when the event was
		// recorded, not when it was uploaded; a JSON error drops the event.
		JSONObject logObj = new JSONObject();
		try
		{
			logObj.put(Keys.MESSAGE_TYPE, Keys.TYPE_EVENT);
			logObj.put(Keys.TIMESTAMP, System.currentTimeMillis());
			logObj.put(Keys.EVENT_TAG, tag);
			logObj.put(Keys.EVENT_LABEL, label);
			logObj.put(Keys.EVENT_ACC, acc);
		}
		catch (JSONException e)
		{
			return;
		}

		handler.post(new AnalyzeTask(this, context, logObj));
	}
	
	void sendMessage(Context context, JSONObject logObj)
	{
		// TYPE_DIRECT always satisfies shouldSend's type test, so only a detected offline state
		// stops the upload; the message is not cached and the response is ignored.
		if (shouldSend(Keys.TYPE_DIRECT, context, logObj.toString().length()))
		{
			sendLog(logObj, uploadPath);
		}
	}
	
	protected static void onEvent(Context context, String label, String summary)
	{
		recordEvent(context, label, summary, 1);
	}
	
	/**
	 * Each argument is checked before queuing: a null context, an empty label or summary, or an
	 * acc of 0 or less is logged and dropped. label becomes the event tag and summary the event
	 * label in queueEvent.
	 */
	protected static void recordEvent(Context context, String label, String summary, int acc)
	{
		if (context == null)
		{
			LogUtil.logError("SDOAnalyzeAgent", "unexpected null context");
			return;
		}
		if (label == null || label.length() == 0)
		{
			LogUtil.logError("SDOAnalyzeAgent", "tag is null or empty");
			return;
		}
		if (summary == null || summary.length() == 0)
		{
			LogUtil.logError("SDOAnalyzeAgent", "label is null or empty");
			return;
		}
		if (acc <= 0)
		{
			LogUtil.logError("SDOAnalyzeAgent", "Illegal value of acc");
			return;
		}
		AnalyticsAgent.INSTANCE.saveEvent(context, label, summary, acc);
	}

	private boolean isSessionExpired(SharedPreferences prefs)
	{
		long lastPaused = prefs.getLong(Keys.PREF_LAST_PAUSE, -1);
		// PREF_LAST_PAUSE is -1 after a session start or extend, so a resume without a pause in
		// between always counts as expired. Example: paused at 100000 and resumed at 120000 gives
		// 20000, which is not over 30000, so the session is extended; a resume at 140000 gives
		// 40000, and a new session starts.
		return System.currentTimeMillis() - lastPaused > 30000;
	}

	// Large messages and the listed message types are sent at once; nothing is sent while offline.
	private static boolean shouldSend(String messageType, Context context, int dataLen)
	{
		LogUtil.logInfo("SDOAnalyzeAgent", "Log Message Lenth is " + dataLen + " event type=" + messageType);
		// The offline check only runs when the app holds ACCESS_NETWORK_STATE; without that
		// permission the network is assumed usable.
		PackageManager pm = context.getPackageManager();
		if ((pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
				&& (!isNetworkAvailable(context)))
		{
			return false;
		}

		// Any message whose text is 1000 characters or more is sent at once, whatever its type;
		// for example a 1200-character request of any type returns true here, while a
		// 300-character event request goes on to the reportMode checks.
		if ((dataLen >= 1000) || (Keys.TYPE_DIRECT.equals(messageType)) || (Keys.TYPE_PRIORITY.equals(messageType))
				|| (Keys.TYPE_INSTANT.equals(messageType)) || (Keys.TYPE_FLUSH.equals(messageType)))
		{
			return true;
		}

		if ((reportMode == 1) && (Keys.TYPE_LAUNCH.equals(messageType)) && (dataLen >= 1000))
		{
			return true;
		}

		if ((reportMode == 2) && (Keys.TYPE_BATCH.equals(messageType)) && (dataLen >= 1000))
		{
			return true;
		}

		if ((reportMode == 3)
				&& ((Keys.TYPE_BATCH.equals(messageType)) || (Keys.TYPE_LAUNCH.equals(messageType))) && (dataLen >= 1000))
		{
			return true;
		}

		return (reportMode == 0) && (dataLen >= 1000);
	}
	
	private String extendSession(Context context, SharedPreferences prefs)
	{
		// Only the start time is moved to now and the last pause cleared; the stored duration and
		// session id are kept, so the next endSession adds just the time since this resume.
		Long oldStartTime = System.currentTimeMillis();

		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(Keys.PREF_SESSION_START, oldStartTime);
		editor.putLong(Keys.PREF_LAST_PAUSE, -1L);
		editor.commit();

		return prefs.getString(Keys.PREF_SESSION_ID, null);
	}
	
	/**
	 * Entry point for an activity pause; like onResume2, it ignores a null context and logs
	 * exceptions instead of throwing them.
	 */
	protected static void onPause2(Context context)
	{
		try
		{
			if (context == null)
			{
				LogUtil.logError("SDOAnalyzeAgent", "unexpected null context");
				return;
			}


			AnalyticsAgent.INSTANCE.endSession(context);

		} catch (Exception e)
		{
			LogUtil.logError("SDOAnalyzeAgent", "Exception occurred in SDOAnalyzeAgent.onRause().");
		}
	}
	
	
	/**
	 * Synchronized on the singleton together with startSession, endSession and requestFlush, so
	 * preference updates and posts from different threads do not interleave.
	 */
	private synchronized void saveEvent(final Context context, String messageType, String content, int acc)
	{
		SharedPreferences prefs = getPreferences(context);
		if (prefs == null)
			return;
		queueEvent(context, prefs, messageType, content, acc);
	}
	
	
	/**
	 * Uploads without the shouldSend check and without caching; the response is discarded.
	 */
	private void sendToUploadPath(final Context context, JSONObject logObj)
	{
		sendLog(logObj, uploadPath);
	}

	/**
	 * Only asks for a flush message to be posted; the upload itself happens later on the handler
	 * thread.
	 */
	protected static void flush(final Context context)
	{
		try
		{
			if (null == context)
			{
				LogUtil.logError("SDOAnalyzeAgent", "unexpected null context");
			}
			AnalyticsAgent.INSTANCE.requestFlush(context);
		} catch (Exception e)
		{
			LogUtil.logError("SDOAnalyzeAgent", "Exception occurred in SDO.flush(). ");
		}
	}
	
	private void sendStartMessage(final Context context, SharedPreferences prefs)
	{
		// Reads the id committed by startNewSession; with no id, nothing is posted.
		if (prefs.getString(Keys.PREF_SESSION_ID, null) == null)
		{
			LogUtil.logError("SDOAnalyzeAgent", "Missing session_id, ignore message");
			return;
		}

		final JSONObject logObj = new JSONObject();
		try
		{
			if (firstSessionMessage)
			{
				logObj.put(Keys.MESSAGE_TYPE, Keys.TYPE_LAUNCH);
				logObj.put(Keys.TIMESTAMP, System.currentTimeMillis());
				firstSessionMessage = false;
			}
		}
		catch (JSONException e)
		{
			return;
		}

		handler.post(new AnalyzeTask(this, context, logObj));
	}
	
	void flushCache(final Context context, JSONObject logObj)
	{

		// A header is built for every upload attempt; without one, the new message is dropped and
		// the cache is left as it was.
		JSONObject header = headerFactory.buildHeader(context);
		if (header == null)
		{
			LogUtil.logError("SDOAnalyzeAgent", "Fail to construct message header");
			return;
		}
		// readCache returns null when the file is missing, empty or not valid JSON.
		JSONObject payloadList = readCache(context);
		JSONObject reqBody = new JSONObject();
		String messageType;
		try
		{
			messageType = logObj.optString(Keys.MESSAGE_TYPE, null);
			if (messageType == null)
			{
				return;
			}
			else if (messageType != Keys.TYPE_FLUSH)
			{
				if (payloadList != null)
				{
					// Messages are grouped by type: a cache of {T: [a]} plus a new message b of
					// type T becomes {T: [a, b]}, while a message of a new type adds its own key
					// with a one-element array.
					if (payloadList.isNull(messageType))
					{
						JSONArray messageList = new JSONArray();
						messageList.put(logObj);
						payloadList.put(messageType, messageList);
					}
					else
					{
						JSONArray messageList = payloadList.getJSONArray(messageType);
						messageList.put(logObj);
					}
				}
				else
				{
					payloadList = new JSONObject();
					JSONArray messageList = new JSONArray();
					messageList.put(logObj);
					payloadList.put(messageType, messageList);
				}
			}

			// This is null only when nothing was cached and the message was not added, so there is
			// nothing to send.
			if (payloadList == null)
			{
				LogUtil.logWarn("SDOAnalyzeAgent", "No cache message to flush");
				return;
			}
			
			reqBody.put(Keys.HEADER, header);
			reqBody.put(Keys.BODY, payloadList);
		}
		catch (JSONException e)
		{
			// A JSON failure here deletes the cache file, so the cached messages are discarded
			// rather than retried.
			LogUtil.logError("SDOAnalyzeAgent", "Fail to construct json message.");
			deleteCache(context);
			return;
		}
		try
		{
			// The size test uses the full request, including the header. A non-null response
			// deletes the cache. A refusal by shouldSend, a null response or an exception all fall
			// through to write the merged body back for the next attempt.
			if (shouldSend(messageType, context, reqBody.toString().length()))
            {
                if (sendLog(reqBody, sessionUploadPath) != null)
				{
					deleteCache(context);
                    return;
                }
            }
		} catch (Exception e)
		{

		}
		

		// Only the body is cached, not the header, so each later attempt builds the header anew.
		writeCache(context, payloadList);
	}
	
	private synchronized void startSession(final Context context)
	{
		// Stored before the preferences are read, so endSession can compare the pausing context
		// with this one.
		appContext = context;
		SharedPreferences prefs = getPreferences(context);
		if (prefs == null)
			return;

		String currentSession;
		
		if (isSessionExpired(prefs))
		{
			currentSession = startNewSession(context, prefs);
			LogUtil.logInfo("SDOAnalyzeAgent", "Start new session: " + currentSession);
		}
		else
		{
			currentSession = extendSession(context, prefs);
			LogUtil.logInfo("SDOAnalyzeAgent", "Extend current session: " + currentSession);
		}
	}
	
	private static void writeCache(final Context context, JSONObject reqBody)
	{
		String cacheFileName = getCacheFileName(context);
		try
		{
			// MODE_PRIVATE replaces the whole file with the merged body; write errors are ignored,
			// so the messages from this call are then lost.
			FileOutputStream fos = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
			fos.write(reqBody.toString().getBytes());
			fos.close();
			return;
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}


	}
	
	private synchronized void endSession(final Context context)
	{
		// A context that differs from the last resume is only logged; the pause is still recorded.
		if (appContext != context)
		{
			LogUtil.logError("SDOAnalyzeAgent", "onPause() called without context from corresponding onResume()");
		}
		appContext = context;
		SharedPreferences prefs = getPreferences(context);
		if (prefs == null)
			return;

		long startTime = prefs.getLong(Keys.PREF_SESSION_START, -1);
		// -1 means no open session, for instance a second pause without a resume in between,
		// because each pause sets the start back to -1.
		if (startTime == -1)
		{
			LogUtil.logError("SDOAnalyzeAgent", "onEndSession called before onStartSession");
			return;
		}
		
		long endTime = System.currentTimeMillis();
		long millisOnPage = prefs.getLong(Keys.PREF_DURATION, 0);
		// Duration accumulates over the resumes within one session: start 10000, pause at 25000
		// and a stored 5000 give 20000.
		long durationOnPage = endTime - startTime + millisOnPage;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(Keys.PREF_SESSION_START, -1L);
		// Storing the pause time lets the next startSession decide between extending the session
		// and starting a new one.
		editor.putLong(Keys.PREF_LAST_PAUSE, endTime);
		editor.putLong(Keys.PREF_DURATION, durationOnPage);
		editor.commit();
	}
	
	/**
	 * Synchronized like the other session methods; it only posts a flush message.
	 */
	private synchronized void requestFlush(final Context context)
	{

		sendEndMessage(context);
	}
	
	private void sendEndMessage(final Context context)
	{
		JSONObject logObj = new JSONObject();
		try
		{
			// A flush message carries only its type, with no timestamp.
			logObj.put(Keys.MESSAGE_TYPE, Keys.TYPE_FLUSH);
		} catch (JSONException e)
		{
			return;
		}

		handler.post(new AnalyzeTask(this, context, logObj));
	}
	
	private static JSONObject readCache(final Context context)
	{
		String cacheFileName = getCacheFileName(context);
		try
		{
			FileInputStream fis = context.openFileInput(cacheFileName);
			String content = "";
			// Reads the file in 16 KB chunks and joins them as text; an empty file counts as no
			// cache.
			byte[] input = new byte[16384];
			int readBytes;
			while ((readBytes = fis.read(input)) != -1)
			{
				content = content + new String(input, 0, readBytes);
			}
			if (content.length() == 0)
			{
				return null;
			}
			try
			{
				return new JSONObject(content);
			}
			catch (JSONException e1)
			{
				// Unparsable content is deleted, so later reads start from an empty cache.
				fis.close();
				deleteCache(context);
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}

		return null;
	}
	
	private static void deleteCache(final Context context)
	{
		String cacheFileName = getCacheFileName(context);
		context.deleteFile(cacheFileName);
	}
	
	private static SharedPreferences getPreferences(final Context context)
	{
		// One preferences file per package name holds all the session state.
		return context.getSharedPreferences("SDO_agent_state_" + context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	private static String getCacheFileName(final Context context)
	{
		// The cache file name also includes the package name; writeCache, readCache and
		// deleteCache all use it.
		String cacheFileName = "SDO_agent_cached_" + context.getPackageName();
		return cacheFileName;
	}
	
	private static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service, the device is treated as offline.
		if (cm == null)
		{
			return false;
		}
		// Either the mobile or the Wi-Fi network connected is enough.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
	}
}
