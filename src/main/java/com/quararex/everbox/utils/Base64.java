package com.quararex.everbox.utils;

/**
 * Base64 of the protocol's data (file versions, chunk keys); android.util.Base64 does the work,
 * with its flags (8 URL_SAFE, 2 NO_WRAP).
 */
public class Base64 {

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
