package com.quararex.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Converts between text and streams, in UTF-8.
 */
public class MiscHelper {
	public static InputStream String2InputStream(String str) throws IOException {
		return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
