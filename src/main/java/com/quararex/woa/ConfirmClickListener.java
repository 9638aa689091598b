/*
 * Dialog click handler that reopens the mobile-login dialog through CountryCodes on every click,
 * whichever button was pressed.
 */
package com.quararex.woa;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MobileLoginClickListener wrapper;

    ConfirmClickListener(MobileLoginClickListener wrapper) {
        this.wrapper = wrapper;
    }

    public void onClick(DialogInterface dialog, int which) {
        CountryCodes.showMobileLoginDialog();
    }
}
