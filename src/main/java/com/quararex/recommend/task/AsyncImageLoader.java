/*
 * Loads bitmaps for image URLs through three tiers: a static in-memory map of soft references, an
 * image directory on external storage, and finally a network download on an AsyncTask. loadImage
 * returns a bitmap at once when either of the first two tiers has it. Otherwise it starts a
 * background task and returns null, and the result later reaches the Callback from onPostExecute.
 * A static list of file names being fetched stops repeat calls for the same name from starting a
 * second download while one runs. Downloads are saved to the storage directory and decoded from
 * the file when storage is mounted, and decoded straight from the stream otherwise.
 */
package com.quararex.recommend.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.quararex.lib.util.FileHelper;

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

public class AsyncImageLoader {

	/**
	 * Keyed by file name rather than full URL, so two URLs ending in the same segment share one
	 * entry; once the VM clears a soft reference, get() yields null and the lookup falls through
	 * to storage.
	 */
	private static ConcurrentMap<String, SoftReference<Bitmap>> bmpCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * A name is added just before its task starts and removed in onPostExecute, whether or not the
	 * download succeeded.
	 */
	private static List<String> loadingTask = new ArrayList<String>();

	public interface Callback {
		void imageLoaded(Bitmap result, String bitmapname);
	}

	public static Bitmap loadImage(final Context context, final String imageUrl,
			final Callback callback) {
		final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		SoftReference<Bitmap> reference;
		Bitmap bmp;
		if (bmpCache.containsKey(fileName)) {
			reference = bmpCache.get(fileName);
			bmp = reference.get();
			if (null != bmp) {
				return bmp;
			}
		}
		if (FileHelper
				.judgeFileExist(context, Environment.getExternalStorageDirectory() + "/snda/rmd/image", fileName)) {
			bmp = loadBitmapFromSD(context, Environment.getExternalStorageDirectory() + "/snda/rmd/image", fileName);
			if (null != bmp) {
				bmpCache.put(fileName, new SoftReference<Bitmap>(bmp));
				return bmp;
			}
		}
		// Reached only after both caches miss; a second caller for a name already downloading gets
		// null, and only the first caller's callback fires.
		if (loadingTask.contains(fileName)) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network no task starts and the name is not marked as loading, so a later
		// call can try again.
		if (null == ni) {
			return null;
		}
		loadingTask.add(fileName);
		final AsyncTask<String, Integer, Bitmap> asyncLoadImageTask = new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bmp;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					bmp = downloadImageToSD(context, imageUrl,
							Environment.getExternalStorageDirectory() + "/snda/rmd/image", fileName);
				} else {
					bmp = downloadBitmap(context, imageUrl);
				}
				// A null result is not cached, so a later call retries the download.
				if (null != bmp) {
					bmpCache
							.put(fileName, new SoftReference<Bitmap>(bmp));
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (null != callback) {
					// Passes the full URL rather than the file-name key, and passes null when the
					// download or decode failed.
					callback.imageLoaded(result, imageUrl);
				}
				loadingTask.remove(fileName);
			}

		};
		asyncLoadImageTask.execute();
		return null;
	}

	private static Bitmap downloadImageToSD(final Context context,
			final String imageUrl, final String path, final String fileName) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			bis = new BufferedInputStream(conn.getInputStream());
			// The file goes straight into the given directory; if it cannot be opened the
			// IOException path returns null.
			bos = new BufferedOutputStream(new FileOutputStream(new File(
					path , fileName)));
			byte[] buff = new byte[1024];
			int len;
			while ((len = bis.read(buff)) > 0) {
				bos.write(buff, 0, len);
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			// A non-null bos means the output file was created, so the partial file is removed and
			// a later storage lookup won't decode a truncated image.
			if (null != bos) {
				new File(path, fileName).delete();
			}
			return null;
		} finally {
			try {
				if (null != bis) {
					bis.close();
				}
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs only after the copy finished and both streams were closed, so decoding reads the
		// complete file.
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(path , fileName));
			return loadBitmap(context, is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static Bitmap downloadBitmap(final Context context,
			final String imageUrl) {
		Bitmap bmp = null;
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			bmp = loadBitmap(context, is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}

	private static Bitmap loadBitmap(Context context, InputStream is) {
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four and drops alpha; decodeStream returns
		// null when the data isn't a decodable image.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		bmp = BitmapFactory.decodeStream(is, null, opts);
		return bmp;
	}

	private static Bitmap loadBitmapFromSD(Context context, String path,
			String fileName) {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(path , fileName));
			return loadBitmap(context, is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
