package com.quararex.woa;

import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

final class LoginView implements Runnable {
    public void run() {
        TableLayout layout = new TableLayout(LoginState.activity);
        layout.setStretchAllColumns(true);
        layout.setPadding(10, 0, 10, 0);
        String[] labels = {"请输入盛大通行证", "", "请输入密码", ""};

        if (ConfigStore.get("pt") != null
            && !ConfigStore.get("pt").equals(ConfigStore.get("locMobile"))) {
            labels[1] = ConfigStore.get("pt");
        }

        for (int i = 0; i < 4; i++) {
            TableRow row = new TableRow(LoginState.activity);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            if (i == 0 || i == 2) {
                TextView tv = new TextView(LoginState.activity);
                tv.setText(labels[i]);
                row.addView(tv);
            } else if (i == 1) {
                EditText et = new ChangeNotifyingEditText(LoginState.activity);
                et.setText(labels[i]);
                et.setOnKeyListener(new FocusNextKeyListener(this, et, layout));
                et.setId(i);
                row.addView(et);
            } else {
                EditText et = new ChangeNotifyingEditText(LoginState.activity);
                et.setText(labels[i]);
                et.setOnKeyListener(new PwdKeyListener(this, et, layout));
                et.setId(i);
                et.setTransformationMethod(new PasswordTransformationMethod());
                row.addView(et);
            }
            layout.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.activity);
        builder.setTitle("请输入盛大通行证和密码");
        builder.setView(layout);
        builder.setPositiveButton("登录", new LoginClickListener(this, layout));
        builder.setNegativeButton("取消", new CancelClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }
}
