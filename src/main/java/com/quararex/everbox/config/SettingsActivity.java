/*
 * Builds the settings screen from the settings XML and shows the user id. It starts a worker
 * thread that fetches used and total storage and posts the result to a Handler, which fills the
 * used-space summary or shows an error toast. One listener handles clicks on the logout, about,
 * manual and contract rows. When the screen is destroyed it checks again whether transfers may run
 * over mobile data.
 */
package com.quararex.everbox.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;

import com.quararex.everbox.MainActivity;
import com.quararex.everbox.R;
import com.quararex.everbox.entrance.StartActivity;
import com.quararex.everbox.fileviewer.FileView;
import com.quararex.everbox.fs.InfoThread;
import com.quararex.everbox.log.ELog;
import com.quararex.everbox.sdk.auth.Auth;
import com.quararex.everbox.utils.AppChange;
import com.quararex.everbox.utils.NetworkUtils;
import com.quararex.everbox.utils.ToastUtils;

public class SettingsActivity extends PreferenceActivity implements OnPreferenceClickListener {
    /**
     * Kept as a field so the Handler can update its summary once the worker thread reports.
     */
    Preference usedSpace = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		Preference pUserName = findPreference(getText(R.string.key_user_name));
		pUserName.setTitle(getText(R.string.ref_title_user_name) + ": " + MainActivity.getInstance().getUserId_2());

		Preference pLogout = findPreference(getText(R.string.key_logout));
		pLogout.setOnPreferenceClickListener(this);
		
		Preference pAbout = findPreference(getText(R.string.key_about_everbox));
		pAbout.setOnPreferenceClickListener(this);

		Preference pUserManual = findPreference(getText(R.string.key_user_manual));
		pUserManual.setOnPreferenceClickListener(this);

		usedSpace = findPreference(getText(R.string.key_used_space));

		Preference userPrivateContract = findPreference(getText(R.string.key_user_private_contract));
		userPrivateContract.setOnPreferenceClickListener(this);

		// Any exception while setting up the worker is only logged, leaving the used-space summary
		// unchanged.
		try {
            final InfoThread infoThread = new InfoThread(this, FileView.getFileSystem());
            
            //handler main UI
            Handler messageListener = new Handler(){
            
                public void handleMessage (Message msg) {
                    // arg1 0 marks the used-space result; other values are ignored.
                    switch(msg.arg1) {
                        case 0: //get used space
                        {
                            // On success the summary reads used over total, e.g. "1.2MB / 5GB".
                            if(infoThread.success()) {
                                String usedSize = infoThread.getUsedSize();
                                String totalSize = infoThread.getTotalSize();
                                usedSpace.setSummary(usedSize + " / " + totalSize);
                            }
                            else {
                                int errorCode = infoThread.getResponseCode();
                                String errMsg = "";
                                // Only -200 and -201 get a specific text; any other code leaves
                                // errMsg empty, so the toast shows just the failure text followed
                                // by a space.
                                switch(errorCode)
                                {
                                    case -200:
                                        errMsg = getString(R.string.error_msg_network_error);
                                        break;

                                    case -201:
                                        errMsg = getString(R.string.error_msg_network_unreached);
                                }
                                String failStr = getString(R.string.get_used_space_fail);
                                errMsg = failStr + " "+ errMsg;
                                ToastUtils.showLongToast(SettingsActivity.this, errMsg);
                                usedSpace.setSummary(errMsg);
                            }
                            break;
                        }
                    }
                }
            };

            // The handler is attached before the thread starts so the result has somewhere to go.
            infoThread.SetHandler(messageListener);
            
            Thread th = new Thread(infoThread);
            th.start();
        }
        catch (Exception e)
        {
            ELog.e("exception: " + e.getMessage());
        }
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Rows are told apart by their preference key, compared against the same string resources
		// used in onCreate.
		if (preference.getKey().equals(getText(R.string.key_logout))) {
			new AlertDialog.Builder(this).setTitle(R.string.dlg_str_logout)
			.setPositiveButton(R.string.btn_ok, 
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// This screen closes first, then logout starts the start screen from
							// the main activity, and only then is the main activity finished.
							setResult(Activity.RESULT_OK);
							finish();
							logout();
							MainActivity.getInstance().finish();
						}
			})
			.setNegativeButton(R.string.btn_cancel, null)
			.show();
		} else if (preference.getKey().equals(
				getText(R.string.key_about_everbox))) {
			showAboutDialog();
		} else if (preference.getKey().equals(
				getText(R.string.key_user_manual))) {
			showStartGuide(this);
		} else if (preference.getKey().equals(
		        getText(R.string.key_user_private_contract))) {
			Intent browserIntent =
			        new Intent("android.intent.action.VIEW", Uri.parse("http://www.storage-service.example/term"));
			startActivity(browserIntent);
		}
		// Returning false leaves any default click handling for the row in place.
		return false;
	}
    
    /**
     * Static and taking any Activity, so other screens can show the same guide dialog.
     */
    public static void showStartGuide(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context).
        setTitle(R.string.welcome_to_use_everbox).
        setView(inflater.inflate(R.layout.start_guide, null));
        dialog.setPositiveButton(R.string.btn_ok, null);

        dialog.show();
    }
    
	private void showAboutDialog() {
		Intent intentAbout = new Intent();
		intentAbout.setClass(this, AboutActivity.class);
		startActivity(intentAbout);
	}

	/**
	 * Removes the stored user name and token pair (a null string clears the key), resets the
	 * current path to "/home", drops the in-memory access token and returns to the start screen.
	 */
	private static void logout() {
		MainActivity mainActivity = MainActivity.getInstance();
		PreferenceConfig.setUserName(mainActivity, null);
		PreferenceConfig.setOAuthToken(mainActivity, null, null);
		PreferenceConfig.setCurrentPath(mainActivity, "/home");

		Auth.setAccessToken(null);
		Intent intent = new Intent();
		intent.setClass(mainActivity, StartActivity.class);
		mainActivity.startActivity(intent);
	}

    @Override
    protected void onDestroy() {
        MainActivity mainActivity = MainActivity.getInstance();
        // Only matters on a mobile data connection: if that is allowed, pending progress tasks
        // restart; otherwise an AppChange(true) is broadcast and all tasks are cancelled.
        if (NetworkUtils.isGPRSConnect(mainActivity)) {
            if (PreferenceConfig.useGPRSConnection(mainActivity)) {
                mainActivity.getProgressManager().startTasks(FileView.getFileSystem());
            } else {
            	mainActivity.getAppChangeSubject().change(new AppChange(true));
            	mainActivity.getProgressManager().cancelAll();
            }
        }
        // Logs the setting as it stands after the user has left the screen.
        ELog.d("useGPRSConnection: " + PreferenceConfig.useGPRSConnection(this));
        
        super.onDestroy();
    }
}
