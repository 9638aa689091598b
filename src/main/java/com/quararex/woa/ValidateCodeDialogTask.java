package com.quararex.woa;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * 显示验证码录入框
 */
final class ValidateCodeDialogTask implements Runnable {
    @Override
    public void run() {
        TableLayout verifyForm = new TableLayout(LoginState.activity);
        verifyForm.setStretchAllColumns(true);
        verifyForm.setPadding(10, 0, 10, 0);

        TableRow textRow = new TableRow(LoginState.activity);
        textRow.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(LoginState.activity);
        message.setText("请输入验证码");
        textRow.addView(message);
        verifyForm.addView(textRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        TableRow verifyCodeRow = new TableRow(LoginState.activity);
        verifyCodeRow.setGravity(Gravity.CENTER_HORIZONTAL);
        EditText verifyEditText = new ChangeNotifyingEditText(LoginState.activity);
        verifyEditText.setOnKeyListener(new ValidateCodeKeyListener(this, verifyEditText, verifyForm));
        verifyEditText.setId(111);
        verifyCodeRow.addView(verifyEditText);
        verifyForm.addView(verifyCodeRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.activity);
        builder.setTitle("请输入验证码");
        builder.setView(verifyForm);
        builder.setPositiveButton("确定", (new ValidateCodeClickListener(this, verifyEditText)));
        builder.setNegativeButton("取消", new CancelLoginClickListener2(this));
        builder.setCancelable(false);
        builder.show();
    }
}
