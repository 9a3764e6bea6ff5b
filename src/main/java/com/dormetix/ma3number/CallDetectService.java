package com.dormetix.ma3number;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallDetectService extends Service {

	private CallHelper callHelper;

	/**
	 * START_STICKY lets Android start the service again after CallHelper ends the process when a
	 * call is answered or ends.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		callHelper = new CallHelper(this);
		callHelper.start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		callHelper.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so onBind returns null.
		return null;
	}
}
