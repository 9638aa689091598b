package com.quararex.woa;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * 显示手机号码输入框
 */
final class PhoneNumberDialogTask implements Runnable {
    @Override
    public void run() {
        TableLayout mobileForm = new TableLayout(LoginState.activity);
        mobileForm.setStretchAllColumns(true);
        mobileForm.setPadding(10, 0, 10, 0);

        TableRow textRow = new TableRow(LoginState.activity);
        textRow.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(LoginState.activity);
        message.setText("请输入手机号码");
        textRow.addView(message);
        mobileForm.addView(textRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // 加载国家代码列表
        if (LoginState.loginReady) {
            TableRow countryRow = new TableRow(LoginState.activity);
            countryRow.setGravity(Gravity.CENTER_HORIZONTAL);
            try {
                Spinner countrySpinner = new Spinner(LoginState.activity);
                ArrayAdapter countryAdapter = new ArrayAdapter(LoginState.activity,
                        android.R.layout.simple_spinner_item, CountryCodes.getCountryNames());
                countrySpinner.setAdapter(countryAdapter);
                countrySpinner.setId(102);
                countryRow.addView(countrySpinner);
                mobileForm.addView(countryRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable("MobileLoginUI", "显示国家代码列表出错", e);
            }
        }

        TableRow mobileNoRow = new TableRow(LoginState.activity);
        mobileNoRow.setGravity(Gravity.CENTER_HORIZONTAL);

        EditText mobileNoEditText = new ChangeNotifyingEditText(LoginState.activity);

        mobileNoEditText.setOnKeyListener(new MobileInputKeyListener(this, mobileNoEditText, mobileForm));
        mobileNoEditText.setId(101);
        mobileNoEditText.setText(SimUtil.getPhoneNumber(LoginState.activity));
        mobileNoRow.addView(mobileNoEditText);

        mobileForm.addView(mobileNoRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginState.activity);
        builder.setTitle("请输入手机号码");
        builder.setView(mobileForm);
        builder.setPositiveButton("确定", (new MobileLoginClickListener(this, mobileForm)));
        builder.setNegativeButton("取消", (new CancelMobileClickListener(this)));
        builder.setCancelable(false);
        builder.show();
    }
}
