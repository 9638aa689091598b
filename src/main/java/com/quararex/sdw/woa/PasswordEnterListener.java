package com.quararex.sdw.woa;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor action of a page's input field; leaves the action to the system.
 */
class PasswordEnterListener implements TextView.OnEditorActionListener {
	PasswordEnterListener(BaseView page) {
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		return false;
	}
}
