/*
 * Checks the main screen. A click on the status text flips called_name_status, starts or stops
 * CallDetectService and switches between two labels. The label follows the stored flag after a
 * resume, and the settings button opens CallerNameTalker.
 */
package com.dormetix.ma3number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void switchesTheServiceAndOpensTheSettings() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity activity = controller.get();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		ShadowApplication app = shadowOf(activity.getApplication());
		TextView status = activity.findViewById(R.id.txtStatus);
		// With no stored flag, the status shows the label that goes with false.
		assertEquals("متوقف", status.getText().toString());

		status.performClick();
		assertEquals("يعمل", status.getText().toString());
		assertTrue(preferences.getBoolean("called_name_status", false));
		assertEquals(CallDetectService.class.getName(),
				app.getNextStartedService().getComponent().getClassName());

		status.performClick();
		assertEquals("متوقف", status.getText().toString());
		assertFalse(preferences.getBoolean("called_name_status", true));
		assertEquals(CallDetectService.class.getName(),
				app.getNextStoppedService().getComponent().getClassName());

		// Setting the flag directly and cycling pause and resume shows that the label is read from
		// the preferences, not only changed by clicks.
		preferences.edit().putBoolean("called_name_status", true).commit();
		controller.pause().resume();
		assertEquals("يعمل", status.getText().toString());

		activity.findViewById(R.id.btnSettings).performClick();
		assertEquals(CallerNameTalker.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// InterstitialAd.loadAd only posts its completion to the main looper, so the queue must be
		// drained before the interstitial can have been shown.
		shadowOf(Looper.getMainLooper()).idle();
		// show() leaves this log line, the only sign in a test that the interstitial was
		// displayed.
		assertEquals("interstitial shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}
}
