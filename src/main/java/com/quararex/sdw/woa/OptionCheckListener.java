/*
 * Keeps a TextView in step with a group of options: when the button with a given index becomes
 * checked, the text shows ui.chargeInfos at that index.
 */
package com.quararex.sdw.woa;

import android.widget.CompoundButton;
import android.widget.TextView;

class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
	private TextView textView;
	private int index;
	final ChargeSmsUI ui;

	OptionCheckListener(final ChargeSmsUI ui, TextView _textView, int _index) {
		super();
		this.ui = ui;
		textView = _textView;
		index = _index;
	}
	@Override
	public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
		// Unchecking does nothing, so the text keeps showing the last checked option until another
		// one is checked.
		if (_isChecked) {
			textView.setText(ui.chargeInfos[index]);
		}
	}
}
