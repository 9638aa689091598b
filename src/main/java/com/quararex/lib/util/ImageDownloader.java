/*
 * Loads an image for a URL through three levels: a static in-memory map of soft references, a file
 * in the caller's cache directory, and finally a background download. When a bitmap is found in
 * memory or on disk, loadImage returns it at once; otherwise it returns null and delivers the
 * downloaded bitmap later through the Callback on onPostExecute. The static loadingTask list
 * records downloads in flight, so repeated calls for the same URL start no second task until the
 * first one's callback has run. A download is streamed into the cache directory when external
 * storage is mounted, otherwise it is decoded straight from the network.
 */
package com.quararex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageDownloader {
	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure; a cleared reference
	 * counts as a miss, and the lookup falls through to the disk file.
	 */
	static private ConcurrentMap<String, SoftReference<Bitmap>> bmpCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds cache file names; an entry is added just before a task starts and removed after its
	 * callback has run.
	 */
	static private List<String> loadingTask = new ArrayList<String>();

	public interface Callback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * get Image from web
	 * @param context
	 * @param strImageUrl
	 * @param strCacheDir
	 * @param callback
	 * @return bitmap
	 */
	public static Bitmap loadImage(Context context, final String strImageUrl, final String strCacheDir, final Callback callback) {
		// One key, built from the value MD5Helper.getStringMD5 returns for the URL plus ".png",
		// names the memory entry, the disk file and the in-flight entry alike.
		final String strFileName = MD5Helper.getStringMD5(strImageUrl) + ".png";

		if (bmpCache.containsKey(strFileName)) {
			final SoftReference<Bitmap> softReference = bmpCache
					.get(strFileName);

			// A collected bitmap leaves its stale map entry in place; a later put for the same key
			// replaces it.
			final Bitmap corBitmap = softReference.get();
			if (corBitmap != null) {
				return corBitmap;
			}
		}

		if (FileHelper.judgeFileExist(context, strCacheDir, strFileName)) {
			final Bitmap sdBitmap = loadBitmapFromSD(context, strCacheDir, strFileName);
			if (sdBitmap != null) {
				bmpCache.put(strFileName, new SoftReference<Bitmap>(sdBitmap));
				return sdBitmap;
			}
		}

		// A second caller for a URL already downloading gets null and no callback of its own; only
		// the first caller's callback fires.
		if (loadingTask.contains(strFileName)) {
			return null;
		}

		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		// Without an active network nothing is queued and loadingTask is untouched, so a later
		// call can try again.
		if (ni == null) {
			return null;
		}

		loadingTask.add(strFileName);
		final AsyncTask<String, Integer, Bitmap> asyncLoadImageTask = new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				if (Environment.getExternalStorageState().equals("mounted")) {
					bitmap = downloadImageToSD(context, strImageUrl, strCacheDir, strFileName);
				} else {
					bitmap = downloadBitmap(context, strImageUrl);
				}

				if (bitmap != null) {
					// Caching here, before onPostExecute, means a loadImage call made from inside
					// the callback already finds the bitmap in memory.
					bmpCache.put(strFileName, new SoftReference<Bitmap>(bitmap));
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (callback != null) {
					callback.imageLoaded(result, strImageUrl);
				}
				// Removal follows the callback, so the in-flight entry lasts until the result has
				// been handed over.
				loadingTask.remove(strFileName);
			}
		};
		asyncLoadImageTask.execute();
		return null;
	}

	/**
	 * Copies the response into the cache file, then decodes that file; any URL or I/O failure
	 * during the copy returns null.
	 */
	private static Bitmap downloadImageToSD(Context context, final String strImageUrl, final String strCacheDir, final String strFileName) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			URL url = new URL(strImageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			bis = new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(new File(strCacheDir, strFileName)));
			byte[] bBuffer = new byte[1024];

			int intReadBit = -1;
			// Copies in 1024-byte chunks until read reports end of stream.
			while ((intReadBit = bis.read(bBuffer)) > 0) {
				bos.write(bBuffer, 0, intReadBit);
			}
			conn.disconnect();
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// Decoding from the written file makes the returned bitmap match the copy later calls will
		// read from disk.
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(strCacheDir, strFileName));
			return loadBitmap(context, is);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Decodes straight from the stream and writes nothing to disk, so once the memory entry is
	 * cleared the next call downloads again.
	 */
	private static Bitmap downloadBitmap(Context context, final String strImageUrl) {
		InputStream is = null;
		try {
			URL url = new URL(strImageUrl);
			is = url.openStream();
			return loadBitmap(context, is);
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return null;
	}

	private static Bitmap loadBitmap(Context context, InputStream is) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		return BitmapFactory.decodeStream(is, null, options);
	}

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	private static Bitmap loadBitmapFromSD(Context context, final String strCacheDir, final String strFileName) {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(strCacheDir, strFileName));
			return loadBitmap(context, is);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
		}
		return null;
	}
}
