package com.quararex.woa;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

final class CaptchaView implements Runnable {
    final String challenge;
    final String dynamicKey;

    CaptchaView(String challenge, String dynamicKey) {
        this.challenge = challenge;
        this.dynamicKey = dynamicKey;
    }

    public void run() {
        TableLayout dialogLayout = new TableLayout(LoginState.activity);
        dialogLayout.setStretchAllColumns(true);
        dialogLayout.setPadding(10, 0, 10, 0);

        if (StringUtils.notBlank(challenge)) {
            TextView challengeDisp = new TextView(LoginState.activity);
            challengeDisp.setText("请输入挑战码:" + challenge);
            dialogLayout.addView(challengeDisp);

            TextView answerDisp = new TextView(LoginState.activity);
            answerDisp.setText("请输入您的动态密码:");
            dialogLayout.addView(answerDisp);

            EditText answerField = new EditText(LoginState.activity);
            answerField.setKeyListener(new DigitsKeyListener());
            answerField.setId(10);
            dialogLayout.addView(answerField);
        } else {
            TableLayout keyTable = new TableLayout(LoginState.activity);
            keyTable.setStretchAllColumns(true);
            keyTable.setShrinkAllColumns(true);

            if (StringUtils.isBlank(dynamicKey)) {
                return;
            }

            for (int rowIdx = 0; rowIdx < 2; rowIdx++) {
                TableRow row = new TableRow(LoginState.activity);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                char[] chars = dynamicKey.toCharArray();
                for (int colIdx = 0; colIdx < chars.length; colIdx++) {
                    if (rowIdx == 0) {
                        TextView cell = new TextView(LoginState.activity);
                        cell.setText(String.valueOf(chars[colIdx]));
                        cell.setGravity(Gravity.CENTER_HORIZONTAL);
                        row.addView(cell);
                    } else {
                        ChangeNotifyingEditText input = new ChangeNotifyingEditText(LoginState.activity);
                        input.setListener(new FocusNextOnInput(this, input, keyTable));
                        input.setId(colIdx + 10);
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                        input.setKeyListener(new DigitsKeyListener());
                        input.setGravity(Gravity.CENTER_HORIZONTAL);
                        row.addView(input);
                    }
                }
                keyTable.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            }
            dialogLayout.addView(keyTable);

            TextView hint = new TextView(LoginState.activity);
            hint.setText("请输入对应的动态密钥完成密保认证");
            dialogLayout.addView(hint);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.activity);
        builder.setTitle("动态密宝");
        builder.setView(dialogLayout);
        builder.setPositiveButton("确定", new CaptchaClickListener(this, dialogLayout));
        builder.setNegativeButton("取消", new CancelClickListener2(this));
        builder.setCancelable(false);
        builder.show();
    }
}
