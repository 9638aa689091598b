package com.quararex.everbox.sdk.fs;

import com.quararex.everbox.sdk.common.Action;
import com.quararex.everbox.sdk.common.ServiceURL;
import com.quararex.everbox.sdk.network.HttpChannel;

import org.json.JSONObject;

/**
 * The file API of the storage service. Each call is a signed POST of its JSON parameters to the
 * meta server; it returns the HTTP status, and the body (or {"retCode" : N}) is appended to out.
 */
public class FS {

	private static int post(String action, JSONObject params, StringBuilder out) throws Exception {
		return new HttpChannel().post(ServiceURL.META_SERVER + action, params, "UTF-8", out);
	}

	public static int get(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_GET, params, out);
	}

	public static int preparePut(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_PREPARE_PUT, params, out);
	}

	public static int commitPut(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_COMMIT_PUT, params, out);
	}

	public static int mkdir(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_MKDIR, params, out);
	}

	public static int delete(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_API2_DELETE, params, out);
	}

	public static int copy(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_API2_COPY, params, out);
	}

	public static int move(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_API2_MOVE, params, out);
	}

	public static int rename(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_API2_RENAME, params, out);
	}

	public static int info(StringBuilder out) throws Exception {
		return post(Action.FS_API2_INFO, null, out);
	}

	public static int thumbnail(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_THUMBNAIL, params, out);
	}

	public static int thumbnail_small(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_SMALL_THUMBNAIL, params, out);
	}

	public static int search(JSONObject params, StringBuilder out) throws Exception {
		return post(Action.FS_API2_SEARCH, params, out);
	}
}
