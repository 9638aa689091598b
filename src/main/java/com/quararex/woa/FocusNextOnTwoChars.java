package com.quararex.woa;

import android.widget.TableLayout;

/**
 * Moves focus to the field whose view id is one higher, but only after two characters are entered.
 * Nothing happens when no such view is found.
 */
class FocusNextOnTwoChars extends TextChangeCallback {
	final LoginDialogOwner parent;
	final ChangeNotifyingEditText input;
	final TableLayout layout;

	FocusNextOnTwoChars(LoginDialogOwner parent, ChangeNotifyingEditText input, TableLayout layout) {
		this.parent = parent;
		this.input = input;
		this.layout = layout;
	}

	@Override
	public void onTextChanged() {
		if (this.input.getText().length() > 1) {
			ChangeNotifyingEditText next = (ChangeNotifyingEditText) this.layout.findViewById(this.input.getId() + 1);
			if (next != null) {
				next.requestFocus();
			}
		}
	}
}
