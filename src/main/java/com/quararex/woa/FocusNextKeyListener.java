package com.quararex.woa;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

class FocusNextKeyListener implements View.OnKeyListener {
	FocusNextKeyListener(LoginView l, EditText a, TableLayout layout) {
		this.loginView = l;
		this.currentInput = a;
		this.layout = layout;
	}

	LoginView loginView;
	EditText currentInput;
	TableLayout layout;

	/**
	 * Every Enter key event is consumed.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = (keyCode == KeyEvent.KEYCODE_ENTER);
		if (ret) {
			String ec = currentInput.getText().toString().trim();
			// A non-blank field is cleared and focus moves to view id 3 only while
			// accountEnterHandled is unset. Setting it blocks further moves.
			if (!StringUtils.isBlank(ec) && !UiHelper.accountEnterHandled) {
				currentInput.setText("");
				UiHelper.accountEnterHandled = true;
				View pwd = layout.findViewById(3);
				pwd.requestFocus();
			}
		}
		return ret;
	}
}
