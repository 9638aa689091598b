/*
 * Dialog click listener that carries an EditText so the dialog's text can be read later. Its
 * onClick does nothing.
 */
package com.quararex.everbox.utils;

import android.content.DialogInterface;
import android.widget.EditText;

public class EditDialogClickListener implements DialogInterface.OnClickListener {

    private EditText et;

    public void setEditText(EditText et) {
        this.et = et;
    }

    /**
     * setEditText must be called before this method.
     */
    public String getMessage() {
        return et.getText().toString();
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
