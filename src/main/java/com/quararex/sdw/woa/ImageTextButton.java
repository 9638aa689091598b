/*
 * Button that draws its background from two loaded drawables. It switches to the pressed image
 * whenever the button is selected, pressed or focused, and back to the normal image otherwise. The
 * image constructor sets the normal background at once, and adds wrap-content layout params and
 * the text only when a title is given.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ImageTextButton extends Button {
  private Drawable normalDrawable;
  private Drawable pressedDrawable;

  public ImageTextButton(Context context) {
    super(context);
  }

  public ImageTextButton(Context context, String normal, String pressed, String title) {
    this(context);

    normalDrawable = DrawableUtil.loadDrawable(normal, context);
    pressedDrawable = DrawableUtil.loadDrawable(pressed, context);

    setBackgroundDrawable(normalDrawable);

    if (title != null) {
      setLayoutParams(new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      setText(title);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Checked on every draw, so the background follows state changes without a separate state
    // listener.
    if (isSelected() || isPressed() || isFocused()) {
      setBackgroundDrawable(pressedDrawable);
    } else {
      setBackgroundDrawable(normalDrawable);
    }
    super.onDraw(canvas);
  }

}
