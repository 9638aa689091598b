package com.quararex.woa;

import android.content.DialogInterface;

/**
 * Dialog 点击事件2
 * 
 */
class DialogClickListener2 implements DialogInterface.OnClickListener {
  final ECardLoginClickListener owner;
  final String[] items;

  DialogClickListener2(ECardLoginClickListener ecardlogin, String[] strArray) {
    this.owner = ecardlogin;
    this.items = strArray;
  }

  @Override
  public void onClick(DialogInterface dialoginterface, int whichButton) {
    UiHelper.postMessages(owner.owner.labels, items);
  }
}
