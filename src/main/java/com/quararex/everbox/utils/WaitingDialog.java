/*
 * Progress dialog that the user can cancel, with its title and message given as strings or
 * resource ids. The id constructors resolve their ids with context.getString and delegate to the
 * string constructor.
 */
package com.quararex.everbox.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitingDialog extends ProgressDialog {

    public WaitingDialog(Context context, String title, String message) {
        super(context);

        setCancelable(true);

        setTitle(title);
        setMessage(message);
    }

    public WaitingDialog(Context context, int title, int message) {
        this(context, context.getString(title), context.getString(message));
    }

    public WaitingDialog(Context context, int title, String message) {
        this(context, context.getString(title), message);
    }

}
