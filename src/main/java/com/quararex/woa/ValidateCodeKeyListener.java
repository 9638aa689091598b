package com.quararex.woa;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

class ValidateCodeKeyListener implements View.OnKeyListener {
	ValidateCodeKeyListener(ValidateCodeDialogTask dialogTask, EditText input, TableLayout container) {
		this.dialogTask = dialogTask;
		this.input = input;
		this.container = container;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean stateHandled = false;
		switch (keyCode) {
			// Enter with non-empty text clears the field and moves focus to view 111. Enter is
			// consumed even when the field is blank.
			case KeyEvent.KEYCODE_ENTER:
				String actInput = input.getText().toString().trim();
				if (!StringUtils.isBlank(actInput)) {
					input.setText("");

					View confirmBtn = container.findViewById(111);
					confirmBtn.requestFocus();
				}
				stateHandled = true;
				break;
		}
		return stateHandled;
	}
	final ValidateCodeDialogTask dialogTask;
	final EditText input;
	final TableLayout container;
}
