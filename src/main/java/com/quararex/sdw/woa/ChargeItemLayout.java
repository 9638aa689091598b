/*
 * A row layout whose background follows its state: while it is selected, pressed or focused it
 * shows the selected drawable, and otherwise the normal one.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

class ChargeItemLayout extends LinearLayout {
    final ChargeCenterPage page;
    final Drawable selectedBackground;
    final Drawable normalBackground;

    protected void onDraw(Canvas canvas) {
        if (isSelected() || isPressed() || isFocused()) {
            setBackgroundDrawable(selectedBackground);
        } else {
            setBackgroundDrawable(normalBackground);
        }
        super.onDraw(canvas);
    }

    /**
     * The first drawable is the selected background and the second the normal one, which is the
     * order ChargeCenterPage passes them in.
     */
    ChargeItemLayout(ChargeCenterPage chargecenterpage, Context context, Drawable drawable, Drawable drawable1) {
        super(context);
        page = chargecenterpage;
        selectedBackground = drawable;
        normalBackground = drawable1;
    }
}
