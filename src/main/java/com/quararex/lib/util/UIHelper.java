package com.quararex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a web image in an ImageView through ImageDownloader's memory and disk caches. The view is
 * tagged with the URL, so a recycled row that now shows another image is left alone.
 */
public class UIHelper {
	public static void setImageView(Context ctx, final ImageView imageView, String strImageUrl, String strCacheDir) {
		imageView.setTag(strImageUrl);
		Bitmap bitmap = ImageDownloader.loadImage(ctx, strImageUrl, strCacheDir, new ImageDownloader.Callback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
