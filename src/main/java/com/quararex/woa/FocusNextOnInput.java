package com.quararex.woa;

import android.widget.TableLayout;

/**
 * Once this field holds a character, focus moves to the field whose view id is one higher. Nothing
 * happens when no such view is found.
 */
class FocusNextOnInput extends TextChangeCallback {
	final CaptchaView parent;
	final ChangeNotifyingEditText input;
	final TableLayout layout;

	FocusNextOnInput(CaptchaView parent, ChangeNotifyingEditText input, TableLayout layout) {
		this.parent = parent;
		this.input = input;
		this.layout = layout;
	}

	@Override
	public void onTextChanged() {
		if (this.input.getText().length() > 0) {
			ChangeNotifyingEditText next = (ChangeNotifyingEditText) this.layout.findViewById(this.input.getId() + 1);
			if (next != null) {
				next.requestFocus();
			}
		}
	}
}
