package com.quararex.everbox.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of the app's own update download; ProgressDialog does the work.
 */
public class DownloadingDialog extends ProgressDialog {

	public DownloadingDialog(Context context) {
		super(context);
	}
}
