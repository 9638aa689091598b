/*
 * Login screen that also starts the app. onCreate wires the views, fills in a user name passed as
 * the "username" extra, then init runs config setup, first-install logging, starts OA and tries
 * auto-login. Auto-login and manual login each run a Runnable on a new thread. Each gets its
 * result back through a Handler created on the UI thread, where the result code picks a toast and
 * decides whether to open MainActivity. The static _instance holds the most recently created
 * instance.
 */
package com.quararex.everbox.entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.config.Config;
import com.quararex.everbox.config.PreferenceConfig;
import com.quararex.everbox.config.SettingsActivity;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.auth.Auth;
import com.quararex.everbox.utils.ToastUtils;
import com.quararex.everbox.utils.WaitingDialog;
import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.interfaces.OpenAPI;

import java.net.HttpURLConnection;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpStatus;

public class StartActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	private ImageButton btnLogin;
	private ImageButton btnReg;
	private EditText etUserName;
	private EditText etPassword;
	private ImageView ivFlash;
	private RelativeLayout rlStart;

	private static StartActivity _instance = null;

	public static StartActivity getInstance() {
		return _instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else so getInstance returns this instance from here on.
		_instance = this;
		String userName = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userName = bundle.getString("username");
		}

		setContentView(R.layout.loginwithreg);
		btnReg = (ImageButton) findViewById(R.id.btnReg);
		btnLogin = (ImageButton) findViewById(R.id.btnLogin);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		// With a known user name the cursor goes straight to the password field.
		if (userName != null && userName.trim().length() > 0) {
			etUserName.setText(userName);
			etPassword.requestFocus();
		}

		etPassword.addTextChangedListener(this);
		etUserName.addTextChangedListener(this);
		btnLogin.setEnabled(true);
		btnReg.setEnabled(true);

		btnLogin.setOnClickListener(this);
		btnReg.setOnClickListener(this);

		ivFlash = (ImageView) findViewById(R.id.ivFlashView);
		rlStart = (RelativeLayout) findViewById(R.id.rlStart);

		init();
	}

	private void showStartGuide() {
		SettingsActivity.showStartGuide(this);
	}

	private void init() {
		Config.init(this);

		String pc = getString(R.string.production_category);
		ELog.i("production_category:" + pc);
		// The install flag is saved right after logging, so the installation is logged once; the
		// start guide shows only for the "preassemble" category.
		if (!PreferenceConfig.isInstalled(this)) {
			ELog.logInstallation();
			PreferenceConfig.setInstallationStatus(this, true);

			if (pc.equals("preassemble"))
				showStartGuide();
		}

		startOA(); // start OA

		autoLogin();
	}

	private void autoLogin() {
		String userName = PreferenceConfig.getUserName(this);
		// Runs only when a user name is stored; the form is hidden behind the flash image while
		// the stored token is checked.
		if (userName != null && !userName.equals("")) {
			rlStart.setVisibility(View.GONE);
			ivFlash.setVisibility(View.VISIBLE);
			String oauthToken = PreferenceConfig.getOAuthToken(this);
			String oauthTokenSecret = PreferenceConfig
					.getOAuthTokenSecret(this);
			// The stored token is installed first so the ping in TokenCheckerThread uses it.
			Auth.setAccessToken(oauthToken, oauthTokenSecret);
			try {
				final TokenCheckerThread tt = new TokenCheckerThread(this);
				// Created on the UI thread, this Handler runs handleMessage there, so the views
				// can be changed after the worker thread finishes.
				Handler messageListener = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.arg1) {
						case 0: {
							// Read after the message arrives, by which time run has stored the
							// final code.
							int errorCode = tt.getResultCode();
							switch (errorCode) {
							case HttpStatus.SC_OK:
								break;
							case HttpURLConnection.HTTP_UNAUTHORIZED:
								showMessage(R.string.login_fail_token_error);
								rlStart.setVisibility(View.VISIBLE);
								ivFlash.setVisibility(View.GONE);
								break;
							// -201 means no network connection and -200 an IOException during the
							// ping.
							case -201:
								showMessage(R.string.error_msg_network_unreached);
								break;
							case -200:
								showMessage(R.string.toast_login_fail_network_error);
								break;
							default:
								ELog.i("Login failed! errorCode: " + errorCode);
								showMessage(R.string.toast_login_fail_other_reason);
								break;
							}
							// Every result except 401 still enters MainActivity, so the stored
							// login is kept when offline or on other errors; 401 shows the form
							// again for a fresh login.
							if (errorCode != HttpURLConnection.HTTP_UNAUTHORIZED)
								enterMainActivity();

							break;
						}
						}
					}
				};
				tt.SetHandler(messageListener);
				Thread th = new Thread(tt);
				th.start();
			} catch (Exception e) {
				ELog.e("exception: " + e.getMessage());
			}
		}
	}

	private void enterMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// The flag and the zero transition after finish together suppress the animation both into
		// MainActivity and out of this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	private void startOA() {
		String ver = getString(R.string.version);
		OpenAPI.startOA(ver, this, new CallBack() {

			@Override
			public void onHTTPException(String messages) {
				ELog.e("Exception: " + messages);
			}

			@Override
			public void onFailure(String messages) {
				ELog.e("start OA failed! " + messages);
			}

			@Override
			public void onSuccess(String messages) {
				ELog.d("startOA successfully!");
			}
		});

	}

	public void login(final String uName, final String uPwd) {

		try {
			// The dialog stays up until the worker thread reports back and is dismissed in the
			// handler.
			final WaitingDialog dlg = new WaitingDialog(this,
					R.string.dlg_str_login, R.string.dlg_str_login_msg);
			dlg.show();
			final LoginThread lt = new LoginThread(this, uName, uPwd);
			Handler messageListener = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.arg1) {
					case 0: {
						dlg.dismiss();

						if (lt.loginSuccess()) {
							// A successful response body is form-encoded, for example
							// "new_user=1&new_token=0", which logs a new user but not a new
							// mobile.
							HttpParameters responseParams = OAuth.decodeForm(lt
									.getResponseMsg());
							String newUser = responseParams
									.getFirst("new_user");
							String newToken = responseParams
									.getFirst("new_token");
							ELog.d("new_user:" + newUser + " new_token:"
									+ newToken);
							if (newUser != null && newUser.trim().equals("1"))
								ELog.logNewUser();
							if (newToken != null && newToken.trim().equals("1"))
								ELog.logNewMobile();

							enterMainActivity();
						} else {
							// On failure the user stays on this screen; 401 gets its own
							// unauthorized message instead of restoring the form.
							int errorCode = lt.getResponseCode();
							switch (errorCode) {
							case HttpURLConnection.HTTP_UNAUTHORIZED:
								ToastUtils.showLongToast(StartActivity.this,
										R.string.toast_login_fail_unauth);
								break;
							case -201:
								ToastUtils
										.showLongToast(StartActivity.this,
												R.string.error_msg_network_unreached);
								break;
							case -200:
								ToastUtils
										.showLongToast(StartActivity.this,
												R.string.toast_login_fail_network_error);
								break;
							default:
								ELog.i("Login failed! errorCode: " + errorCode);
								ToastUtils
										.showLongToast(StartActivity.this,
												R.string.toast_login_fail_other_reason);
								break;
							}
						}
						break;
					}
					}
				}
			};
			lt.SetHandler(messageListener);
			Thread th = new Thread(lt);
			th.start();
		} catch (Exception e) {
			ELog.e("exception: " + e.getMessage());
		}
	}

	private String getUserName() {
		// The user name is trimmed but the password is taken as typed, so spaces count in the
		// password.
		return etUserName.getText().toString().trim();
	}

	private String getPassword() {
		return etPassword.getText().toString();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin: {
			String uName = getUserName();
			String uPwd = getPassword();
			// An empty field shows a short toast and starts no login thread.
			if (uName.equals("") || uPwd.equals("")) {
				Toast.makeText(this, R.string.toast_login_no_usr_or_pwd,
						Toast.LENGTH_SHORT).show();
			} else {
				login(uName, uPwd);
			}
			break;
		}
		case R.id.btnReg: {
			Intent intent = new Intent();
			intent.setClass(this, RegisteActivity.class);
			startActivity(intent);
			// This screen finishes when registration opens.
			finish();
			break;
		}
		default: {
			ELog.e("supprised!");
		}
		}
	}

	private void showMessage(int resId) {
		ToastUtils.showLongToast(StartActivity.this, getString(resId));
	}

	/**
	 * Required by TextWatcher; edits trigger nothing here.
	 */
	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
