package com.quararex.everbox.consts;

import android.content.Context;

import com.quararex.everbox.R;

/**
 * Texts for the codes that transfers and requests end with: the client's own codes (negative
 * for the network, 1xx local files, 8xx cancelled) and the server's HTTP codes.
 */
public class ErrorCode {

	public static String getErrMsg(Context context, int code) {
		switch (code) {
		case -201:
			return context.getString(R.string.error_msg_network_unreached);
		case -200:
			return context.getString(R.string.error_msg_network_error);
		case 100:
		case 404:
			return context.getString(R.string.error_msg_file_not_exist);
		case 102:
			return context.getString(R.string.no_space_left_on_device);
		case 103:
			return context.getString(R.string.error_msg_sdcard_not_exist);
		case 400:
			return context.getString(R.string.error_msg_bad_request);
		case 402:
			return context.getString(R.string.out_of_space);
		case 409:
			return context.getString(R.string.file_conflicted);
		case 800:
			return context.getString(R.string.error_msg_task_is_cancelled);
		case 801:
			return context.getString(R.string.error_msg_task_is_cancelled_to_save_traffic);
		default:
			return context.getString(R.string.error_code, code);
		}
	}
}
