/*
 * Moves data between device and server over HTTP and reports each outcome as an int, usually also
 * appending JSON text to the caller's StringBuilder. File transfers use HttpURLConnection and
 * stream in chunks of at most 1024 bytes. They resume downloads with a Range header, call a
 * listener with running totals and check a task for cancellation between chunks. Small requests
 * use a fresh DefaultHttpClient; only post and the JSON-parameter get sign them with Auth's OAuth
 * consumer. Custom results: 800 cancelled, 901 short read or no consumer, 909 unexpected
 * exception, -200 I/O failure, 102 full disk.
 */
package com.quararex.everbox.sdk.network;

import com.quararex.everbox.config.Config;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.progress.ProgressListener;
import com.quararex.everbox.progress.ProgressTask;
import com.quararex.everbox.sdk.auth.Auth;
import com.quararex.everbox.sdk.common.EverBoxCallback;
import com.quararex.everbox.sdk.common.EverBoxTask;
import com.quararex.everbox.utils.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpChannel {
	/**
	 * Chunk size used only by putBytes; the stream methods hard-code 1024 instead.
	 */
	private static int BUFFER_SIZE = 1024;
	
	/**
	 * Writes into raf at its current file pointer without seeking, so the caller must first
	 * position it at downloadStart. Offsets and sizes are cast to int, so they hold only up to
	 * Integer.MAX_VALUE bytes.
	 */
	public int getFileStream(String urlStr, RandomAccessFile raf, long downloadStart, long fileSize, 
			StringBuilder jsonOutput, EverBoxTask task, EverBoxCallback upListener) {
		ELog.d("start to downloading... " + urlStr);
		// Stays -200 when the URL does not open an HttpURLConnection, because the whole branch is
		// then skipped.
		int statusCode = -200; //Customized status code
		
		try {
			URLConnection urlConn = new URL(urlStr).openConnection();
			
			if (urlConn instanceof HttpURLConnection) {
				HttpURLConnection conn = (HttpURLConnection) urlConn;
				conn.setRequestMethod("GET");
				conn.addRequestProperty("Range", "bytes=" + downloadStart + "-");
				conn.setRequestProperty("User-Agent", Config.getUserAgent());
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);
				conn.connect();
				statusCode = conn.getResponseCode();
				// The retCode JSON is appended before any status check. Every reply that yields a
				// status therefore leaves its HTTP code in jsonOutput, even when 800 is returned
				// later.
				String result = "{\"retCode\" : " + statusCode + "}";
				jsonOutput.append(result);
				ELog.i("responseCode:" + statusCode);
				if (statusCode != 206 && statusCode != 200) 
					return statusCode;
				// A 200 reply to a ranged request means the server ignored Range and is sending
				// from byte 0. Writing that data at the resume offset would misplace every byte,
				// so nothing is read and 200 is returned.
				if (downloadStart != 0 && statusCode == 200) //For resume downloading
					return statusCode;
				
				InputStream is = conn.getInputStream();
				int downloadedSize = (int) downloadStart;
				
				// Loops until the task is cancelled, fileSize is reached or the stream ends. With
				// downloadStart 1000, fileSize 3500 and full reads, it asks for 1024, 1024 and
				// then 452 bytes, calling transferred with 2024, 3048 and 3500. numRemain is
				// recomputed on each pass, so short reads only add passes.
				while (task == null || !task.isCancelled()) {
					int numRemain = (int) fileSize - downloadedSize;
					if (numRemain <= 0) {
						break;
					}
					
					int numShouldRead = numRemain < 1024 ? numRemain : 1024;					
					byte []b = new byte[numShouldRead];
					int n = is.read(b);
					if (n != -1) {
						raf.write(b, 0, n); //save the bytes to file.
						downloadedSize += n;
						upListener.transferred(downloadedSize);
					}
					else {
						break;
					}
				}
				
				// Cancellation replaces the HTTP code with 800 and also disconnects; a normal
				// finish only closes the stream.
				if (task != null && task.isCancelled()) {
					is.close();
					conn.disconnect();
					return 800;					
				}
				else 
					is.close();
			}
		} catch (IOException e) {
			// An IOException maps to -200 and anything else to 909; jsonOutput may already hold
			// the HTTP code by this point.
			statusCode = -200;
		} catch (Exception e) {
			statusCode = 909;
		}
		
		return statusCode;
	}
			
	
	/**
	 * Same download as the EverBoxTask variant, but driven by ProgressTask and ProgressListener,
	 * with failures logged and a full disk reported separately.
	 */
	public int getFileStream(ProgressTask task, String urlStr, RandomAccessFile raf, 
			long downloadStart, long fileSize, 
			StringBuilder jsonOutput, ProgressListener upListener) {
		
		int statusCode = -200;
		ELog.d("downloadStart: " + downloadStart + " fileSize:" + fileSize);		
		
		try {
			URLConnection urlConn = new URL(urlStr).openConnection();
			if (urlConn instanceof HttpURLConnection) {
				HttpURLConnection conn = (HttpURLConnection) urlConn;
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", Config.getUserAgent());
				conn.addRequestProperty("Range", "bytes=" + downloadStart + "-");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);
				ELog.d(conn.getRequestProperties().toString());
				conn.connect();
				statusCode = conn.getResponseCode();
				String responseMsg = conn.getResponseMessage();	
				ELog.d("responseCode: " + statusCode);
				ELog.d("responseMsg:" + responseMsg);
				String result = "{\"retCode\" : " + statusCode + "}";
				jsonOutput.append(result);
				
				if (statusCode != 206 && statusCode != 200) {
					return statusCode;
				}
				else if (downloadStart != 0 && statusCode == 200) { //For resume downloading. should get code 206!
					return statusCode;
				}
				
				InputStream is = conn.getInputStream();
				int downloadedSize = (int) downloadStart;
				
				while (task == null || !task.taskCancelled()) {
					
					int numRemain = (int) fileSize - downloadedSize;
					if (numRemain <= 0) {
						break;
					}
					
					int numShouldRead = numRemain < 1024 ? numRemain : 1024;					
					byte []b = new byte[numShouldRead];
					int n = is.read(b);
					if (n != -1) {
						raf.write(b, 0, n); //save the bytes to file.
						downloadedSize += n;
						upListener.transferred(downloadedSize);
					}
					else {
						break;
					}
				}
				
				if (task != null && task.taskCancelled()) {
					ELog.d("downloading... Task is cancelled!");
					is.close();
					conn.disconnect();
					return 800;					
				}
				else 
					is.close();
			}
		} catch (IOException ioe) {
			// A full disk is recognised only by this exact exception message and reported as 102;
			// any other I/O error gives -200.
			if ("No space left on device".equals(ioe.getMessage())) {
				statusCode = 102;
				ELog.e("Exception: " + ioe.getMessage());
				MiscUtils.printExceptionDetails(ioe);
			}
			else {
				statusCode = -200;
				ELog.e("Exception: " + ioe.getMessage());
				MiscUtils.printExceptionDetails(ioe);
			}		
		} catch (Exception e) {
			statusCode = 909;
			ELog.e("Exception: " + e.getMessage());
			MiscUtils.printExceptionDetails(e);
		}
		return statusCode;		
	}
	
	/**
	 * Sends uploadSize bytes from raf's current position as a PUT body. Content-Length is set up
	 * front, so exactly that many bytes must be written. Exceptions raised while sending are
	 * logged and rethrown rather than mapped to codes.
	 */
	public int putFileStream(ProgressTask task, String urlStr, RandomAccessFile raf, int uploadSize,
			StringBuilder jsonOutput, ProgressListener upListener) throws Exception {
				
		ELog.d("uploadSize: " + uploadSize);		
		HttpURLConnection conn = null;
		
		
		URLConnection urlConn = new URL(urlStr).openConnection();
		if (urlConn instanceof HttpURLConnection) {
			conn = (HttpURLConnection) urlConn;
			try {
				conn.setRequestMethod("PUT");
				conn.setRequestProperty("Content-type", "application/octet-stream");
				conn.setRequestProperty("Expect", ""); //explicitly set it.
				conn.setRequestProperty("User-Agent", Config.getUserAgent());
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Length", String.valueOf(uploadSize));
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);
				
				conn.connect();
				OutputStream os = conn.getOutputStream();
				
				int lenSent = 0;
				while (uploadSize > 0) {
					// check every time.
					if (task != null && task.taskCancelled()) {
						ELog.d("Sending... Task is cancelled!");
						os.close();
						conn.disconnect();					
						// Returns before any response is read, so jsonOutput is left untouched on
						// cancellation.
						return 800;
					}
					
					int numToUpload;
					if (uploadSize < 1024)
						numToUpload = uploadSize;
					else
						numToUpload = 1024;
							
					byte []b = new byte[numToUpload];
					int n = raf.read(b); //real content to post to server.
					if (n != -1) {
						// Any read shorter than the chunk, even one before end of file, stops the
						// upload with 901 and appends nothing to jsonOutput.
						if (n != numToUpload) {
							ELog.e("put error! it should read " + numToUpload + " but only read " + n);
							return 901;
						}
						os.write(b, 0, numToUpload);
						os.flush();
						// For example, uploadSize 2500 sends 1024, 1024 and 452 bytes and reports
						// lenSent as 1024, 2048 and 2500.
						uploadSize -= numToUpload;
						lenSent += numToUpload;
						upListener.transferred(lenSent);
					}
					else {
						ELog.d("!!!!!! n: " + n);
						return 901;
					}
				}
				os.close();
			} catch (Exception e) {
				ELog.e("exception: " + e.getMessage());
				throw e;
			}
		}
		
		// The status is read only after the body has been fully written and the stream closed.
		int statusCode = conn.getResponseCode();
		
		String responseMsg = conn.getResponseMessage();
		ELog.d("responseCode: " + statusCode);
		ELog.d("responseMsg:" + responseMsg);
		String result = "{\"retCode\" : " + statusCode + "}";
		jsonOutput.append(result);	
		
		return statusCode;
	}
	
	/**
	 * Upload with no cancellation check, because the task is null.
	 */
	public int putFileStream(String urlStr, RandomAccessFile raf, int uploadSize,
			StringBuilder jsonOutput, ProgressListener upListener) throws Exception {
		return putFileStream(null, urlStr, raf, uploadSize, jsonOutput, upListener);
	}
	
	/**
	 * Sends the whole array as a PUT body through one reused BUFFER_SIZE buffer, with shorter
	 * timeouts than the stream methods. An empty array sends an empty body but still reads the
	 * status.
	 */
	public int putBytes(String urlStr, byte[] bytes, 
			StringBuilder jsonOutput, ProgressListener upListener) throws Exception {		
		
		HttpURLConnection conn = null;
		URLConnection urlConn = new URL(urlStr).openConnection();		
		if (urlConn instanceof HttpURLConnection) {
			conn = (HttpURLConnection) urlConn;
			try {
				conn.setRequestMethod("PUT");
				conn.setRequestProperty("Content-type", "application/octet-stream");
				conn.setRequestProperty("Expect", ""); //explicitly set it.
				conn.setRequestProperty("User-Agent", Config.getUserAgent());
				conn.setDoOutput(true);
				int len = bytes.length;
				conn.setRequestProperty("Content-Length", String.valueOf(len));
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(10 * 1000);
				
				conn.connect();
				OutputStream os = conn.getOutputStream();
				
				byte[] buffer = new byte[BUFFER_SIZE];
				int lenSent = 0;
				while (len > 0) {
					int numToSend = len > BUFFER_SIZE ? BUFFER_SIZE : len;
					// lenSent doubles as the source offset, so for 2500 bytes the copies start at
					// 0, 1024 and 2048 with lengths 1024, 1024 and 452.
					System.arraycopy(bytes, lenSent, buffer, 0, numToSend);
					os.write(buffer, 0, numToSend);
					lenSent += numToSend;
					len = len - numToSend;
					os.flush();
					upListener.transferred(lenSent);
				}
				os.close();
			} catch (Exception e) {
				ELog.e(e.getMessage());
				throw e;
			}
		}
		
		int statusCode = conn.getResponseCode();
		
		String responseMsg = conn.getResponseMessage();
		ELog.d("responseCode: " + statusCode);
		ELog.d("responseMsg:" + responseMsg);
		String result = "{\"retCode\" : " + statusCode + "}";
		jsonOutput.append(result);		
		
		return statusCode;
	}
	
	/*
	 * Send a POST request signed with the OAuth consumer.
	 * Returns 901 if there is no consumer.
	 */
	public int post(String url, JSONObject params, String encoding, StringBuilder jsonOutput) throws Exception {	
		
		// params is serialized with JSONObject.toString in the given charset; a null params sends
		// no body.
		HttpPost request = new HttpPost(url);
		request.setHeader("User-Agent", Config.getUserAgent());
		
		if (params != null) {
			StringEntity entity = new StringEntity(params.toString(), encoding);
			request.setEntity(entity);
		}
		
		OAuthConsumer consumer = Auth.getConsumer();
		
		if (consumer == null) {
			jsonOutput.append("{\"retCode\" : 901}");
			return 901;
		}
		consumer.sign(request);
		DefaultHttpClient hClient = new DefaultHttpClient();
		HttpParams hParams = hClient.getParams();
		// Sets the connection timeout to 10000 ms; no read timeout is set here.
		hParams.setParameter("http.connection.timeout", 10000); //set connection timeout
		
		HttpResponse response = hClient.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		String result = null;
		// Only a 200 passes the server's body through; any other status is replaced by a synthetic
		// retCode JSON, so callers can parse jsonOutput the same way in both cases.
		if (statusCode == 200) {
			result = EntityUtils.toString(response.getEntity());
		}
		else {
			result = "{\"retCode\" : " + statusCode + "}";
		}
		ELog.d("responseCode:" + statusCode + " responseMsg:" + response.getStatusLine().getReasonPhrase());
		jsonOutput.append(result);
		
		return statusCode;
	}
	
	/**
	 * Appends the JSON text of params after '?' as it is, without URL encoding, and signs the
	 * request. Any non-200 status returns an empty string, so callers never see the code.
	 */
	public String get(String url, JSONObject params, String encoding) throws Exception {
		HttpGet request = new HttpGet(url + "?" + params.toString());
		request.setHeader("User-Agent", Config.getUserAgent());
		
		OAuthConsumer consumer = Auth.getConsumer();
		consumer.sign(request);
		
		DefaultHttpClient hClient = new DefaultHttpClient();
		HttpParams hParams = hClient.getParams();
		hParams.setParameter("http.connection.timeout", 10000);
		
		HttpResponse response = hClient.execute(request);
		
		String result = "";
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity());
		}
		
		return result;
	}
	
	/**
	 * Unsigned GET that returns the raw body on a 200 and null otherwise; IO.getThumbnail relies
	 * on it.
	 */
	public byte[] getBytes(String url) throws Exception {
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", Config.getUserAgent());
		
		DefaultHttpClient hClient = new DefaultHttpClient();
		HttpParams hParams = hClient.getParams();
		hParams.setParameter("http.connection.timeout", 10000);
		
		HttpResponse response = hClient.execute(request);		
		byte[] result = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toByteArray(response.getEntity());
		}
		return result;		
	}
	
	/**
	 * Unsigned GET. Unlike the other methods, it appends nothing to jsonOutput when the status is
	 * not 200, so callers must check the returned code first.
	 */
	public int get(String url, StringBuilder jsonOutput) throws Exception {
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", Config.getUserAgent());
		
		DefaultHttpClient hClient = new DefaultHttpClient();
		HttpParams hParams = hClient.getParams();
		hParams.setParameter("http.connection.timeout", 10000);
		
		HttpResponse response = hClient.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			String result = EntityUtils.toString(response.getEntity());
			jsonOutput.append(result);
		}
		
		return statusCode;
	}
}
