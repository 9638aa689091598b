/*
 * Registration screen with two paths: a username and password sign-up through
 * registerForPTAccount, and a SIM-based mobile sign-up through OpenAPI.autoLogin, which reports
 * back through doCallBack. Either path ends in a background login thread. Its handler, built on
 * the UI thread, dismisses a waiting dialog, then opens MainActivity on success or shows a toast
 * or returns to StartActivity on failure. Back navigation and the back-to-login link both restart
 * StartActivity and finish this screen.
 */
package com.quararex.everbox.entrance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.utils.LocalData;
import com.quararex.everbox.utils.ToastUtils;
import com.quararex.everbox.utils.WaitingDialog;
import com.quararex.sdw.woa.callback.RegisterCallBack;
import com.quararex.woa.android.CallBack;
import com.quararex.woa.android.OpenAPI;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends Activity implements View.OnClickListener, TextWatcher, CallBack {

    private EditText etUserName;
    private EditText etPassword;
    private ImageButton btnReg;
    private ImageButton btnRegMobile;
    private TextView evBackToLogin;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String b_userName = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            b_userName = extras.getString("username");

        setContentView(R.layout.register);

        btnReg = (ImageButton) findViewById(R.id.btnRegisteConfirm);
        btnRegMobile = (ImageButton) findViewById(R.id.btnRegisteMobile);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        evBackToLogin = (TextView) findViewById(R.id.backToLogin);

        // A non-blank username in the launch extras is prefilled and focus moves to the password
        // field; a name of only spaces is ignored.
        if (b_userName != null && b_userName.trim().length() > 0) {
            etUserName.setText(b_userName);
            etPassword.requestFocus();
        }

        // Both fields register this activity as their watcher, but its three TextWatcher callbacks
        // are empty, so typing has no effect on button state.
        etPassword.addTextChangedListener(this);
        etUserName.addTextChangedListener(this);

        btnReg.setEnabled(true);
        btnReg.setOnClickListener(this);

        btnRegMobile.setEnabled(true);
        btnRegMobile.setOnClickListener(this);

        evBackToLogin.setOnClickListener(this);

        // OpenAPI is initialised here, before any button can reach register(), which calls
        // OpenAPI.autoLogin.
        OpenAPI.init(getBaseContext(), "YOUR_APP_ID", "YOUR_APP_KEY", null);
    }

    /**
     * Opens MainActivity without animation and finishes both this activity and the instance
     * returned by StartActivity.getInstance(), so neither entry screen stays in the back stack.
     */
    private void enterMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

        StartActivity.getInstance().finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shows a waiting dialog, runs LoginThread on a new thread and handles the result in a Handler
     * created here. The no-argument Handler binds to the calling thread's looper, so this must run
     * on a thread that has one, normally the UI thread.
     */
    public final void login(String userName, String password) {
        try {
            final WaitingDialog dlg = new WaitingDialog(this, R.string.dlg_str_login,
                    R.string.dlg_str_login_msg);
            dlg.show();

            final LoginThread lt = new LoginThread(this,
                    userName, password);

            Handler mlistener = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The thread posts sendEmptyMessage(0), which leaves arg1 at 0, so this case
                    // is taken for every result.
                    switch (msg.arg1) {
                        case 0: {
                            dlg.dismiss();
                            if (lt.loginSuccess()) {

                                // The login response is form-encoded. For example,
                                // "new_user=1&new_token=0" logs a new user but not a new mobile,
                                // and a missing key gives null and is skipped.
                                HttpParameters p = OAuth.decodeForm(lt.getResponseMsg());
                                String new_user = p.getFirst("new_user");
                                String new_token = p.getFirst("new_token");
                                ELog.d("new_user:" + new_user + " new_token:" + new_token);

                                if (new_user != null && new_user.trim().equals("1"))
                                    ELog.logNewUser();
                                if (new_token != null && new_token.trim().equals("1"))
                                    ELog.logNewMobile();

                                enterMainActivity();
                            } else {
                                int responseCode = lt.getResponseCode();

                                // Maps the thread's result codes: 401 is rejected credentials,
                                // -200 an IOException, -201 no connectivity. Everything else,
                                // including 909 for other exceptions, falls to the generic message
                                // with the code logged.
                                switch (responseCode) {
                                    case 401:
                                        ToastUtils.showLongToast(RegisteActivity.this,
                                                R.string.toast_login_fail_unauth);
                                        break;
                                    case -200:
                                        ToastUtils.showLongToast(RegisteActivity.this,
                                                R.string.toast_login_fail_network_error);
                                        break;
                                    case -201:
                                        ToastUtils.showLongToast(RegisteActivity.this,
                                                R.string.error_msg_network_unreached);
                                        break;
                                    default:
                                        ELog.i("Login failed! errorCode: " + responseCode);
                                        ToastUtils.showLongToast(RegisteActivity.this,
                                                R.string.toast_login_fail_other_reason);
                                        break;
                                }
                            }
                        }
                    }
                }
            };

            lt.SetHandler(mlistener);
            Thread th = new Thread(lt);
            th.start();
        } catch (Exception e) {
            ELog.e("exception: " + e.getMessage());
        }
    }

    /**
     * Logs in with the session id from the mobile SDK. On success it behaves like the password
     * login, but any failure sends the user to StartActivity instead of showing an error toast.
     */
    public void mobileLogin(String sdid) {
        try {
            final WaitingDialog dlg = new WaitingDialog(this, R.string.dlg_str_sms_login,
                    R.string.dlg_str_sms_login_msg);
            dlg.show();

            final MobileLoginThread lt = new MobileLoginThread(this, sdid);

            Handler mlistener = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.arg1) {
                        case 0: {
                            dlg.dismiss();
                            if (lt.loginSuccess()) {

                                HttpParameters p = OAuth.decodeForm(lt.getResponseMsg());
                                String new_user = p.getFirst("new_user");
                                String new_token = p.getFirst("new_token");
                                ELog.d("new_user:" + new_user + " new_token:" + new_token);

                                if (new_user != null && new_user.trim().equals("1"))
                                    ELog.logNewUser();
                                if (new_token != null && new_token.trim().equals("1"))
                                    ELog.logNewMobile();
                                enterMainActivity();
                            } else {
                                // Every failure, network errors included, takes this branch; the
                                // response code is not inspected.
                                login("");
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            };

            lt.SetHandler(mlistener);
            Thread th = new Thread(lt);
            th.start();
        } catch (Exception e) {
            ELog.e("exception: " + e.getMessage());
        }
    }

    private String getUserName() {
        return etUserName.getText().toString().trim();
    }

    /**
     * Unlike getUserName, the password is not trimmed, so leading or trailing spaces stay part of
     * it.
     */
    private String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegisteConfirm: {
                final String rName = getUserName();
                String rPwd = getPassword();
                // The name was trimmed, so "  " counts as empty; the password is checked as typed.
                if (rName.equals("") || rPwd.equals("")) {
                    Toast.makeText(this, R.string.toast_login_no_usr_or_pwd,
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // The registration result arrives through the callback overrides below; only
                // onSuccess continues, by logging in with the generated account.
                com.quararex.sdw.woa.interfaces.OpenAPI.registerForPTAccount(rName, rPwd, this, new RegisterCallBack() {
                    @Override
                    public void onAccountExist(String response) {
                        super.onAccountExist(response);
                        Toast.makeText(RegisteActivity.this, R.string.dlg_str_reg_account_exist,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String response) {
                        super.onFailure(response);
                        // The failure body is parsed as JSON with a Message field. The exact text
                        // "Network unreachable" picks the network toast and any other text the
                        // generic one. Unparsable JSON or a missing field is only logged and shows
                        // no toast.
                        try {
                            JSONObject json = new JSONObject(response);
                            String Message = json.getString("Message");
                            if (Message.equals("Network unreachable")) {
                                Toast.makeText(RegisteActivity.this, R.string.dlg_str_reg_http_exception,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(RegisteActivity.this, R.string.dlg_str_reg_fail,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            ELog.e(e.getMessage());
                        }

                    }

                    @Override
                    public void onHTTPException(String response) {
                        super.onHTTPException(response);
                        Toast.makeText(RegisteActivity.this, R.string.dlg_str_reg_http_exception,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(RegisteActivity.this, R.string.dlg_str_reg_success,
                                Toast.LENGTH_LONG).show();
                        // Reads the generated account name and password from the success JSON. A
                        // missing key yields "" from optString, and a response that is not JSON is
                        // passed through whole as both values.
                        String ptAccount = getItemFromJson(response, "PTAccount");
                        String ptPasswd = getItemFromJson(response, "Password");

                        login(ptAccount, ptPasswd);
                    }
                });

                break;
            }
            case R.id.btnRegisteMobile: {

                // Mobile registration needs a SIM, so it stops with a toast before reaching the
                // SDK when none is present.
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    Toast.makeText(this, getString(R.string.error_no_sim_card),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                register();
                break;
            }
            case R.id.backToLogin: {
                Intent intent = new Intent();
                intent.setClass(RegisteActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            default:
                ELog.e("supprised!");
                break;
        }
    }

    private void showMessage(int id) {
        ToastUtils.showLongToast(this, getString(id));
    }

    /**
     * Returns true only when a phone number and an IMSI are both stored and the stored IMSI equals
     * the current one; any missing value or mismatch gives false.
     */
    @SuppressWarnings("unused")
    private boolean alreadyRegister() {
        String phoneNumber = PreferenceConfig.getRegisterPhoneNumber(this);
        String imsi = PreferenceConfig.getRegisterIMSI(this);
        if (phoneNumber.length() == 0 || imsi.length() == 0) {
            return false;
        }

        String currentIMSI = LocalData.getIMSI(this);
        return currentIMSI.equals(imsi);
    }

    @SuppressWarnings("unused")
    private void saveRegisterInfo(String phoneNumber) {
        PreferenceConfig.setRegisterPhoneNumber(this, phoneNumber);
        PreferenceConfig.setRegisterIMSI(this, LocalData.getIMSI(this));
    }

    /**
     * Opens StartActivity with the name in a "username" extra; unlike the back paths, it does not
     * finish this activity.
     */
    private void login(String uName) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("username", uName);
        intent.putExtras(b);
        intent.setClass(this, StartActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    private String getMobileNum(String json) {
        String mobileNumber = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            mobileNumber = jsonObject.getString("MobileNum");
        } catch (JSONException e) {
            ELog.e("parse json object failed!" + e.getMessage());
        }

        return mobileNumber;
    }

    @SuppressWarnings("unused")
    private String getPassword(String json) {
        String password = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            password = jsonObject.getString("Password");
        } catch (JSONException e) {
            ELog.e("parse json object failed!" + e.getMessage());
        }

        return password;
    }

    /**
     * Starts the SDK's SIM-based flow, passing this activity as the CallBack whose doCallBack
     * handles the outcome.
     */
    private void register() {
        OpenAPI.autoLogin(RegisteActivity.this, "YOUR_APP_ID", true, this, null);
    }

    @SuppressWarnings("unused")
    private String getMessage(String JSONMsg) {
        try {
            JSONObject json = new JSONObject(JSONMsg);
            return json.optString("Message");
        } catch (JSONException e) {
            return JSONMsg;
        }
    }

    /**
     * Same fallback as getMessage, for any key: a response of "ok" that is not JSON comes back as
     * "ok" itself.
     */
    private String getItemFromJson(String JSONMsg, String item) {
        try {
            JSONObject json = new JSONObject(JSONMsg);
            return json.optString(item);
        } catch (JSONException e) {
            return JSONMsg;
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(RegisteActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelable dialog whose cancel finishes the whole activity; mProgressDialog is only assigned
     * here, so dismissProgressDialog needs this to have run first.
     */
    private void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, "",
                getString(R.string.progress_committing), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        RegisteActivity.this.finish();
                    }
                });
    }

    private void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    @Override
    public void doCallBack() {
        int sdkStatus = OpenAPI.getStatus();
        if (sdkStatus == 0) {
            String sessionId = OpenAPI.getSessionId();
            // Success is reported back to the SDK and shown to the user before the background
            // login starts.
            OpenAPI.loginFeedBack(this, "register successfully!", false);
            ELog.i("register successfully!");
            showMessage(R.string.msg_register_success);
            mobileLogin(sessionId);
            ELog.logSuccessfulRegisterForMobileNumber();
        }
        else if (sdkStatus == 10801000)
        {
            String errorMsg = getString(R.string.error_msg_register_interface_not_invoked);
            ToastUtils.showLongToast(this, errorMsg);
            ELog.e("SMS autoLogin interface not invoked! CODE:" + sdkStatus);
        }
        else if (sdkStatus == 10801001)
        {
            String errorMsg = getString(R.string.error_msg_register_on_handing);
            ToastUtils.showLongToast(this, errorMsg);
            ELog.e("SMS autoLogin On handing! CODE:" + sdkStatus);
        }
        else if (sdkStatus == -10801005) {
            OpenAPI.mobileLogin(this, "YOUR_APP_ID", true, this, null);
        }
        else {
            String errorMsg = getString(R.string.error_msg_register_failed);
            ToastUtils.showLongToast(this, errorMsg);
            ELog.e("SMS autoLogin Exception! CODE:" + sdkStatus);
        }
    }

}
