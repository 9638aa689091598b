package com.quararex.woa;

import java.util.Vector;

public class StringUtils {
	/**
	 * True for null, empty or whitespace-only input.
	 */
	public static boolean isBlank(CharSequence str) {
		if (str != null) {
			int length = str.length();
			if (length != 0) {
				for (int i = 0; i < length; ++i) {
					if (!(Character.isWhitespace(str.charAt(i)))) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public static boolean notBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Splits on a literal delimiter and keeps empty pieces: "a,,b" gives ["a","","b"], and "a,"
	 * gives ["a",""]. Source must be non-null and the delimiter non-empty.
	 */
	public static String[] split(String source, String delimiter) {
		Vector parts = new Vector();
		int delimStart = source.indexOf(delimiter);
		int startPos = 0;

		while ((delimStart < source.length()) && (delimStart != -1)) {
			parts.addElement(source.substring(startPos, delimStart));
			startPos = delimStart + delimiter.length();
			delimStart = source.indexOf(delimiter, startPos);
		}

		parts.addElement(source.substring(startPos));

		String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); ++i)
			result[i] = ((String) parts.elementAt(i));
		return result;
	}
}
