/*
 * Static wrappers that hand uploads, downloads and thumbnail fetches to a new HttpChannel on each
 * call. Progress is reported through ProgressListener and cancellation through ProgressTask. The
 * objectMeta argument is passed straight through as the target URL.
 */
package com.quararex.everbox.sdk.io;

import com.quararex.everbox.progress.ProgressListener;
import com.quararex.everbox.progress.ProgressTask;
import com.quararex.everbox.sdk.network.HttpChannel;

import java.io.RandomAccessFile;

public class IO {
	
	/**
	 * Streams uploadSize bytes from raf's current position; it returns 800 on cancellation and 901
	 * on a short read.
	 */
	public static int put(ProgressTask task, String objectMeta, RandomAccessFile raf, int uploadSize, StringBuilder jsonOutput, ProgressListener upListener) throws Exception {
		HttpChannel proxy = new HttpChannel();
		return proxy.putFileStream(task, objectMeta, raf, uploadSize, jsonOutput, upListener);
	}
	
	/**
	 * Runs the same upload with a null task, so it cannot be cancelled.
	 */
	public static int put(String objectMeta, RandomAccessFile raf, int uploadSize, StringBuilder jsonOutput, ProgressListener upListener) throws Exception {
		HttpChannel proxy = new HttpChannel();
		return proxy.putFileStream(objectMeta, raf, uploadSize, jsonOutput, upListener);
	}
	
	public static int put(String objectMeta, byte[] bytes, StringBuilder jsonOutput, ProgressListener upListener) throws Exception {
		HttpChannel proxy = new HttpChannel();
		return proxy.putBytes(objectMeta, bytes, jsonOutput, upListener);
	}
	
	public static int get(ProgressTask task, String urlStr, RandomAccessFile raf, long downloadStart, long fileSize, 
			StringBuilder jsonOutput, ProgressListener upListener) throws Exception {
		HttpChannel proxy = new HttpChannel();
		return proxy.getFileStream(task, urlStr, raf, downloadStart, fileSize, jsonOutput, upListener);
	}
	
	/**
	 * Returns null instead of throwing when the response status is not 200.
	 */
	public static byte[] getThumbnail(String url) throws Exception {
		HttpChannel proxy = new HttpChannel();
		return proxy.getBytes(url);
	}
}
