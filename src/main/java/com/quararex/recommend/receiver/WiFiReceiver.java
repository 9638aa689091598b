/*
 * Once registered, listens for WiFi state broadcasts. When WiFi is reported enabled, it asks
 * AppManager to wake its WiFi downloads.
 */
package com.quararex.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.quararex.recommend.AppManager;

public class WiFiReceiver extends BroadcastReceiver
{
	protected static IntentFilter mIntentFilter;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED"))
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The broadcast arrives on each state transition, so the current enabled state is
			// queried directly. Only an enabled state triggers the wakeup.
			if (wifiManager.isWifiEnabled())
			{
				Log.d("Rmd1.0.5", "WiFi change enable");
				AppManager.getInstance().wakeupWiFiDownload();
			}
				
			else
			{
				Log.d("Rmd1.0.5", "WiFi change unenable");
			}
				
		}
	}
	
	public void registerReceiver(Context context)
	{
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		context.registerReceiver(this, mIntentFilter);
	}

	public void unregisterReceiver(Context context)
	{
		// Android throws IllegalArgumentException if this receiver is not currently registered.
		context.unregisterReceiver(this);
	}
}
