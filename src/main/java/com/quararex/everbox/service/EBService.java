package com.quararex.everbox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started by the main screen; nothing binds to it.
 */
public class EBService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
