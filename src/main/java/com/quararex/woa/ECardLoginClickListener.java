package com.quararex.woa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TableLayout;

import com.quararex.woa.android.OpenAPI;

/**
 * Starts the e-card login only when all three entries are non-blank after trimming. Otherwise it
 * prompts again.
 */
class ECardLoginClickListener implements DialogInterface.OnClickListener {
	final LoginDialogOwner owner;
	final TableLayout layout;

	ECardLoginClickListener(LoginDialogOwner owner, TableLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// These ids must match the entry fields' ids in the layout; a missing view throws on
		// getText below.
		EditText firstEntry = (EditText) this.layout.findViewById(10);
		EditText secondEntry = (EditText) this.layout.findViewById(11);
		EditText thirdEntry = (EditText) this.layout.findViewById(12);

		String value1 = firstEntry.getText().toString().trim();
		String value2 = secondEntry.getText().toString().trim();
		String value3 = thirdEntry.getText().toString().trim();

		String[] values = new String[3];
		values[0] = value1;
		values[1] = value2;
		values[2] = value3;

		if (!StringUtils.isBlank(value1) && !StringUtils.isBlank(value2)
				&& !StringUtils.isBlank(value3)) {
			OpenAPI.eCardLogin(LoginState.callBack, values, LoginState.activity);
			return;
		} else {
			// The prompt's button handler receives the entered values, blank ones included.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					LoginState.activity);
			alertDialog.setMessage(
					"\u8bf7\u8f93\u5165\u6240\u6709\u63d0\u793a\u4f4d\u7f6e\u7684\u6570\u5b57");
			alertDialog
					.setPositiveButton(
							"\u786e\u5b9a",
							new DialogClickListener2(this,
									values));

			alertDialog.show();
		}
	}
}
