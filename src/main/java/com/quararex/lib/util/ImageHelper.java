/*
 * Static image helpers: loading from a FileProxy source, a file path or an asset, and converting
 * between Bitmap, Drawable and PNG bytes. getResourceBitmap chains getResourceDrawable into
 * drawable2Bitmap, and a null drawable passes through as a null bitmap. fittableDecodeFromPath
 * picks a downsampling factor from the file's size on disk to keep large images small in memory.
 */
package com.quararex.lib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quararex.lib.proxy.FileProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
	/**
	 * Any exception from the proxy or the decoder yields null, as does a proxy with no stream.
	 */
	public static Bitmap fetchImage(String strUrl, String strLocalPath) {
		try {
			FileProxy proxy = new FileProxy(strUrl, strLocalPath);
			InputStream is = proxy.getInputStream();
			if (is == null)
				return null;
			BufferedInputStream bis = new BufferedInputStream(is);
			bis.mark(0);
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the Drawable object from a file path
	 * 
	 * @param strPath
	 * @return Drawable
	 */
	public static Drawable getResourceDrawable(String strPath) {

		return Drawable.createFromPath(strPath);
	}

	/**
	 * get the bitmap from a file path
	 * 
	 * @param strPath
	 * @return bitmap
	 */
	public static Bitmap getResourceBitmap(String strPath) {
		Drawable dw = getResourceDrawable(strPath);
		return drawable2Bitmap(dw);
	}

	/**
	 * get the Drawable object from an asset file
	 * 
	 * @param ctx
	 * @param strPath
	 * @return
	 */
	public static Drawable getDrawableFromAssets(Context ctx, String strPath) {
		final AssetManager am = ctx.getAssets();
		Drawable dw = null;
		try {
			InputStream is = am.open(strPath);
			dw = Drawable.createFromStream(is, "");
			is.close();
		} catch (IOException e) {
			// A failure in open or close returns null, discarding a drawable already made.
			return null;
		}
		return dw;
	}

	/**
	 * cover bitmap to drawable
	 * 
	 * @param bm
	 * @return
	 */
	public static Drawable bitmap2Drawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	/**
	 * cover drawable to bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null)
			return null;

		// Needs a positive intrinsic width and height, or createBitmap throws; opaque drawables
		// get RGB_565, others ARGB_8888 to keep alpha.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would not be drawn across the new bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * parse bitmap to byte
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	/**
	 * parse byte[] to bitmap
	 * 
	 * @param b
	 * @return
	 */
	public static Bitmap bytes2Bitmap(byte[] b) {
		// A null array throws at b.length; undecodable bytes give null.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * 根据大小decode图片
	 * 
	 * @param strImagePath
	 * @return
	 */
	public static Bitmap fittableDecodeFromPath(String strImagePath) {

		File imageFile = new File(strImagePath);
		Bitmap bitmap = null;
		// Example: a 600 KB file is 614400 bytes, at least 524288 but under 1048576, so
		// inSampleSize 4 decodes a quarter of each dimension, a sixteenth of the pixels.
		double nFileSize = imageFile.length();
		if (nFileSize >= 2 * 1024 * 1024)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			bitmap = BitmapFactory.decodeFile(strImagePath, options);			
		}
		else if (nFileSize >= 1 * 1024 * 1024)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 6;
			bitmap = BitmapFactory.decodeFile(strImagePath, options);	
		}
		else if (nFileSize >= 512 * 1024)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeFile(strImagePath, options);
		}
		else
		{
			// Files under 512 KB are decoded at full size.
			bitmap = BitmapFactory.decodeFile(strImagePath);
		}
		
		return bitmap;
	}
}
