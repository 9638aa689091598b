package com.quararex.everbox.Search;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quararex.everbox.R;

/**
 * A menu that drops down under its anchor. Subclasses build the content in onCreate, which runs
 * once, before the first show. A touch outside closes it, and the anchor gets back the
 * background it had when the menu opened.
 */
public class SearchPopupWindow {

	protected View anchor;

	private PopupWindow window;

	private boolean created = false;

	private Drawable anchorBackground;

	public SearchPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				SearchPopupWindow.this.anchor.setBackgroundDrawable(anchorBackground);
			}
		});
	}

	protected void onCreate() {
	}

	public void setContentView(View view) {
		window.setContentView(view);
	}

	public void dismiss() {
		window.dismiss();
	}

	public void showLikePopDownMenu(int xOffset, int yOffset) {
		if (!created) {
			created = true;
			onCreate();
		}
		anchorBackground = anchor.getBackground();
		window.setAnimationStyle(R.style.Animations_PopDownMenu);
		window.showAsDropDown(anchor, xOffset, yOffset);
	}
}
