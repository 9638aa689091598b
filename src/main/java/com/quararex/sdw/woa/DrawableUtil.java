/*
 * Loads images from the app's assets into Drawables, and copies a TextStyle's typeface, size and
 * color onto a TextView.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtil {
	public static Drawable loadDrawable(String drawableName, Context context) {
		AssetManager am = context.getAssets();
		Drawable drawable = null;
		try {
			// The asset path is the fixed folder plus the given name, so "icon.png" becomes
			// "drawable-hdpi/icon.png".
			String path = getDrawableFolder(context) + "/" + drawableName;
			InputStream in = am.open(path);
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			// A missing or unreadable asset is logged and returned as null, so callers must check
			// for null.
			LogUtil.error("UIUtil", e.getMessage());
			drawable = null;
		}
		return drawable;
	}

	private static String getDrawableFolder(Context context) {
		// Returns the same folder whatever the context.
		return "drawable-hdpi";
	}

	public static void applyTextStyle(TextView tv, TextStyle textStyle) {
		tv.setTypeface(textStyle.getTypeface());
		tv.setTextSize(textStyle.getSize());
		tv.setTextColor(textStyle.getColor());
	}
}
