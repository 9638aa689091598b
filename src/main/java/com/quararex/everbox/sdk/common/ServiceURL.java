package com.quararex.everbox.sdk.common;

/**
 * Server base addresses, without a trailing "/" (Action paths start with one). Config.init sets
 * them from the build's config strings; LOG_SERVER is posted to as it is.
 */
public class ServiceURL {
	public static String ACCOUNT_SERVER;
	public static String ACCOUNT_SERVER_SSL;
	public static String META_SERVER;
	public static String LOG_SERVER;
	public static String DL_SERVER;
}
