package com.quararex.woa;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

final class LoginDialogOwner implements Runnable {
    final String[] labels;
    final String[] presetValues;

    LoginDialogOwner(String[] labels, String[] presetValues) {
        this.labels = labels;
        this.presetValues = presetValues;
    }

    public void run() {
        TableLayout layout = new TableLayout(LoginState.activity);
        layout.setStretchAllColumns(true);
        layout.setPadding(10, 0, 10, 0);

        for (int i = 0; i < 2; i++) {
            TableRow row = new TableRow(LoginState.activity);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int j = 0; j < labels.length; j++) {
                if (i == 0) {
                    TextView tv = new TextView(LoginState.activity);
                    tv.setText(labels[j]);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.addView(tv);
                } else {
                    ChangeNotifyingEditText et = new ChangeNotifyingEditText(LoginState.activity);
                    et.setListener(new FocusNextOnTwoChars(this, et, layout));
                    et.setId(j + 10);
                    if (presetValues != null && presetValues.length > j && StringUtils.notBlank(presetValues[j])) {
                        et.getText().append(presetValues[j]);
                    }
                    et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    et.setKeyListener(new DigitsKeyListener());
                    et.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.addView(et);
                }
            }
            layout.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.activity);
        builder.setTitle("请输入安全卡以下位置数字");
        builder.setView(layout);
        builder.setPositiveButton("确定", new ECardLoginClickListener(this, layout));
        builder.setNegativeButton("取消", new CancelLoginClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }
}
