/*
 * Base for full-screen pages built entirely in code. show2 picks the back label and lets the
 * subclass read its arguments. It then sets a fresh RelativeLayout as the activity's content,
 * builds a title bar, a footer with a back button and a scrollable content column, and finally
 * calls buildContent, where subclasses append rows with the add* helpers. Every helper adds to cl,
 * so none of them works before initLayout has run. The back button returns to the page popped from
 * ChargeManager, or cancels through the callback when none is left. onResult reports a final
 * outcome and closes all pages.
 */
package com.quararex.sdw.woa;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quararex.sdw.woa.callback.CallBack;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView implements OnClickListener, OnFocusChangeListener {
  /**
   * backLabel stays null until show2 fills it, unless a subclass sets it first.
   */
  protected String title, backLabel;
  protected Activity a;
  protected CallBack cb;
  // the pages' names for a, cb and cl
  protected Activity activity, context;
  protected CallBack callBack;
  protected LinearLayout contentLayout;
  /**
   * Root layout, created in show2 and set as the activity content again by setVisible.
   */
  private RelativeLayout rl;
  protected LinearLayout cl;
  protected Object extra;
  /**
   * Stored and returned for callers; nothing in this class reads it.
   */
  protected int requestCode;

  public BaseView(Activity a, CallBack cb, Object ext, String title) {
    LogUtil.debug("UI", "View constructor");
    this.a = a;
    this.cb = cb;
    this.activity = this.context = a;
    this.callBack = cb;
    this.setExtra(ext);
    this.title = title;
  }

  /**
   * The ids tie the layout together: the title is 1, the footer 3, and the scroll view is placed
   * below 1 and above 3, so it fills the space between them.
   */
  private void initLayout() {
    Drawable bg = DrawableUtil.loadDrawable("bg.png", a);
    if (bg != null) {
      rl.setBackgroundDrawable(bg);
    }

    // title bar
    TextView tv = new TextView(a);
    tv.setId(1);
    Drawable icon = DrawableUtil.loadDrawable("title_bg.png", a);
    if (icon != null) {
      tv.setBackgroundDrawable(icon);
    }
    tv.setPadding(20, 0, 0, 0);
    tv.setGravity(Gravity.LEFT);
    tv.setFocusable(false);
    tv.setClickable(false);
    DrawableUtil.applyTextStyle(tv, TextStyle.getTitleStyle(a));
    tv.setText(title);
    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    rl.addView(tv, rllp);

    // footer buttons
    LinearLayout ll = new LinearLayout(a);
    ll.setId(3);
    ll.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    ll.setLayoutParams(llp);
    ll.setGravity(Gravity.RIGHT);
    // The footer reuses the title bar's background drawable.
    ll.setBackgroundDrawable(icon);

    ImageTextButton back = new ImageTextButton(a, "return_button.png",
        "return_selected_button.png", backLabel);
    // onClick's back case switches on id 3.
    back.setId(3);
    back.setOnClickListener(this);
    ll.addView(back);

    rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rl.addView(ll, rllp);

    // content
    cl = new LinearLayout(a);
    // contentLayout and cl refer to the same layout, so subclasses may use either name.
    contentLayout = cl;
    cl.setOrientation(LinearLayout.VERTICAL);
    llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    cl.setLayoutParams(llp);

    ScrollView sv = new ScrollView(a);
    cl.setPadding(20, 10, 20, 10);
    sv.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
    sv.setId(2);
    sv.addView(cl);
    rllp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    rllp.addRule(RelativeLayout.BELOW, 1);
    rllp.addRule(RelativeLayout.ABOVE, 3);
    rl.addView(sv, rllp);
  }

  public void show2() {
    if (backLabel == null) {
      // When ChargeManager reports a view count of 1, the footer button is labelled cancel;
      // otherwise it is labelled back.
      if (ChargeManager.getViewCount() == 1) {
        backLabel = LocalizedStrings.getString("button_cancel",a);
      } else {
        backLabel = LocalizedStrings.getString("button_back",a);
      }
    }
    // parseArguments runs before any layout exists, so subclasses read extra into fields here and
    // use them later in buildContent.
    parseArguments();
    rl = new RelativeLayout(a);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);
    rl.setLayoutParams(params);
    a.setContentView(rl);
    initLayout();
    buildContent();
  }

  protected abstract void parseArguments();

  protected abstract void buildContent();

  protected void addInfoRow(String text, boolean highlight) {
    LinearLayout hl = new LinearLayout(a);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    hl.setLayoutParams(llp);
    hl.setOrientation(LinearLayout.HORIZONTAL);
    hl.setGravity(Gravity.CENTER_VERTICAL);
    
    TextView tv3 = new TextView(a);
    if (highlight)
      DrawableUtil.applyTextStyle(tv3, TextStyle.getBigTipsStyle(a));
    else
      DrawableUtil.applyTextStyle(tv3, TextStyle.getSmallTipsStyle(a));
    tv3.setText(text);

    setMargins(hl, 5, 0, 0, 5);
    hl.addView(tv3);
    cl.addView(hl);
  }

  protected void addArrowRow(String text, boolean highlight) {
    LinearLayout hl = new LinearLayout(a);
    hl.setOrientation(LinearLayout.HORIZONTAL);
    hl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT));

    // The arrow icon has a fixed size of 44 by 66 pixels.
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(44, 66);

    ImageView im = new ImageView(a);
    im.setLayoutParams(llp);

    TextView tv3 = new TextView(a);

    if (highlight) {
      im.setBackgroundDrawable(DrawableUtil.loadDrawable(
          "right_blue_arrow_big.png", a));
      DrawableUtil.applyTextStyle(tv3, TextStyle.getBigTipsStyle(a));
    } else {
      im.setBackgroundDrawable(DrawableUtil.loadDrawable(
          "right_blue_arrow_big.png", a));
      DrawableUtil.applyTextStyle(tv3, TextStyle.getSmallTipsStyle(a));
    }
    tv3.setText(text);
    hl.addView(im);
    tv3.setPadding(0, 5, 0, 0);
    hl.addView(tv3);
    setMargins(hl, 5, 0, 0, 0);
    cl.addView(hl);
  }

  /**
   * left becomes the row's left margin in pixels; for example, 30 indents the text under an arrow
   * row.
   */
  protected void addTextRow(String text, int left) {
    LinearLayout hl = new LinearLayout(a);
    hl.setOrientation(LinearLayout.HORIZONTAL);
    hl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT));

    TextView tv = new TextView(a);
    DrawableUtil.applyTextStyle(tv, TextStyle.getSmallTipsStyle(a));

    tv.setText(text);
    hl.addView(tv);
    setMargins(hl, 0, left, 0, 5);
    cl.addView(hl);
  }

  protected void addSeparator() {
    TextView tvh = new TextView(a);
    tvh.setBackgroundColor(TextStyle.parseColor(LocalizedStrings.getString("SeperationLine_color_1",a)));
    // Two one-pixel rows in different colours form a two-tone divider.
    tvh.setHeight(1);
    cl.addView(tvh);
    tvh = new TextView(a);
    tvh.setBackgroundColor(TextStyle.parseColor(LocalizedStrings.getString("SeperationLine_color_2",a)));
    tvh.setHeight(1);
    cl.addView(tvh);
  }

  protected void addButton(String label, int Id, int gravity, int size,
      OnClickListener l) {
    // size -1 selects the small button, anything else the big one
    if (size == -1) {
      ImageTextButton tb = new ImageTextButton(this.a, "small_button.png",
					"small_button_selected.png", label);
      tb.setPadding(10, 4, 10, 4);
      DrawableUtil.applyTextStyle(tb, TextStyle.getSmallButtonStyle(a));
      tb.setText(label);
      tb.setId(Id);
      tb.setOnClickListener(l);

      LinearLayout ll = new LinearLayout(a);
      ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
          LayoutParams.WRAP_CONTENT));
      setMargins(ll, 0, 0, 0, 0);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      ll.setGravity(gravity);
      ll.addView(tb);
      cl.addView(ll);

    } else {
      // The big button goes through addButtonRow, so it gets the same id, listener and row
      // margins. With Id -1, an extra small button is added beside it.
      ImageTextButton tb = new ImageTextButton(this.a, "big_button.png", "big_button_selected.png", label);
      DrawableUtil.applyTextStyle(tb, TextStyle.getBigButtonStyle(a));
      addButtonRow(tb, label, Id, gravity, l);
    }
  }

  protected void addButtonRow(Button ib, String label, int Id, int gravity,
      OnClickListener l) {
    List<Button> lstBtn = new ArrayList<Button>();
    ib.setText(label);
    ib.setId(Id);
    ib.setOnClickListener(l);
    lstBtn.add(ib);
	// With Id -1, a second small button with id 22 is placed after the main one in the same row
	// and shares listener l.
	if (Id == -1) {
        ImageTextButton tb = new ImageTextButton(this.a, "small_button.png",
        				"small_button_selected.png", "\u5fd8\u8bb0\u5bc6\u7801");
        tb.setPadding(2, 0, 2, 0);
        DrawableUtil.applyTextStyle(tb, TextStyle.getSmallButtonStyle(a));
        tb.setId(22);
        tb.setOnClickListener(l);
        setMargins(tb, 0, 20, 0, 0);
        lstBtn.add(tb);
    }
    LinearLayout ll = new LinearLayout(a);
    ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT));
    setMargins(ll, 5, 0, 0, 5);
    ll.setOrientation(LinearLayout.HORIZONTAL);
    ll.setGravity(gravity);
    for (Button b : lstBtn) {
      ll.addView(b);
    }
    cl.addView(ll);
  }

  public void setVisible(boolean visible) {
    if (a != null) {
      // Setting rl as the content again brings this page back after another page replaced the
      // activity's content.
      a.setContentView(rl);
      if (visible) {
        rl.setVisibility(View.VISIBLE);
      } else {
        rl.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
  }

  public void setRequestCode(int requestCode) {
    this.requestCode = requestCode;
  }
  public int getRequestCode() {
    return requestCode;
  }

  @Override
  public void onClick(View v) {
    // Only id 3, the footer back button, is handled here. Subclasses call super.onClick and then
    // handle their own ids.
    int btnId = v.getId();
    switch (btnId) {
      case 3:
        // back
        BaseView bv = ChargeManager.popView();
        if (bv!=null) {
          bv.setVisible(true);
        } else {
          cb.onCancel();
        }
        break;
    }
  }

  public void setExtra(Object extra) {
    this.extra = extra;
  }

  /**
   * A status of "0" in rs[0] means success. Any other status reads rs[1] as the message, so rs
   * needs two elements then. For example, {"5","timeout"} gives "{Message:timeout}". After either
   * callback, every page is closed.
   */
  protected void onResult(String [] rs) {
    if ("0".equals(rs[0])) {
      cb.onSuccess("{Message:Operation is successful}");
    } else {
      String message = rs[1];
      cb.onFailure("{Message:"+message+"}");
    }
    ChargeManager.closeAll();
  }

  protected void setMargins(View view, int top, int left, int right, int bottom) {
    // The cast expects MarginLayoutParams, which LinearLayout.LayoutParams are. If no params are
    // set yet, the view is left unchanged. Note the argument order: top, left, right, bottom.
    MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
    if (mlp != null) {
	mlp.topMargin = top;
	mlp.leftMargin = left;
	mlp.rightMargin = right;
	mlp.bottomMargin = bottom;
	view.setLayoutParams(mlp);
    }

  }

  protected void addSpacer(int height) {
    TextView tv = new TextView(a);
    tv.setHeight(height);
    cl.addView(tv);
  }

  protected void addEditTextWithAction(String promp, EditText et) {
    LinearLayout hl = new LinearLayout(a);
    hl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    hl.setOrientation(LinearLayout.HORIZONTAL);
    
    // The field is fixed at 200 pixels wide so the prompt fits to its right.
    et.setLayoutParams(new LinearLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT));
    et.setOnEditorActionListener(new EnterKeyListener(this));
    
    hl.addView(et);
    if (promp != null) {
      TextView tv3 = new TextView(a);
      DrawableUtil.applyTextStyle(tv3, TextStyle.getNormalTipsStyle(a));
      tv3.setText(promp);
      DrawableUtil.applyTextStyle(tv3, TextStyle.getBigTipsStyle(a));
      tv3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      hl.addView(tv3);
    }
    
    setMargins(hl, 5, 0, 0, 5);
    
    cl.addView(hl);
    
  }
  /**
   * Same row as addLabeledEditText, but with no label.
   */
  protected void addEditText(EditText tei, boolean pwd) {
    addLabeledEditText(null, tei, pwd);
  }

  protected void addLabeledEditText(String text, EditText tei, boolean pwd) {
    LinearLayout hl = new LinearLayout(a);
    hl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    hl.setOrientation(LinearLayout.HORIZONTAL);
    if (text != null) {
      TextView tv3 = new TextView(a);
      DrawableUtil.applyTextStyle(tv3, TextStyle.getNormalTipsStyle(a));
      tv3.setText(text);
      hl.addView(tv3);
    }
    tei.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    if (pwd) {
      tei.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    // Every field built here gets a PasswordEnterListener, even when pwd is false.
    tei.setOnEditorActionListener(new PasswordEnterListener(this));
    hl.addView(tei);
    setMargins(hl, 5, 0, 0, 5);
    
    cl.addView(hl);
    
  }

}
