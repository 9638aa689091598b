/*
 * Gzips a string and returns the compressed bytes as an ISO-8859-1 string, one char per byte; null
 * or empty input comes back unchanged, and any failure returns null.
 */
package com.quararex.woa;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {
	public static String compress(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		String out = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(str.getBytes());
			gos.close();
			out = bos.toString("ISO-8859-1");
		} catch (Exception e) {
			LogUtil.logInfoWithThrowable("ZipUtils", "IOException,Failed to compress1 message.", e);
			out = null;
		}
		return out;
	}
}
