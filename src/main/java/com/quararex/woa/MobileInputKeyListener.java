package com.quararex.woa;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

class MobileInputKeyListener implements View.OnKeyListener {
	MobileInputKeyListener(PhoneNumberDialogTask dialogTask, EditText input, TableLayout container) {
		this.dialogTask = dialogTask;
		this.input = input;
		this.container = container;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			// Enter with non-empty text clears the field and moves focus to view 101. Enter is
			// consumed even when the field is blank, so other handlers never see it.
			case KeyEvent.KEYCODE_ENTER:
				String actInput = input.getText().toString().trim();
				if (!StringUtils.isBlank(actInput)) {
					input.setText("");

					View confirmBtn = container.findViewById(101);
					confirmBtn.requestFocus();
				}
				result = true;
				break;
		}
		return result;
	}
	final PhoneNumberDialogTask dialogTask;
	final EditText input;
	final TableLayout container;
}
