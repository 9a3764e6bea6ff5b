/*
 * Checks that the settings screen round-trips its fields. With empty preferences both spinners
 * show Normal, edits are written when the screen pauses, and a fresh instance shows them again.
 */
package com.dormetix.ma3number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallerNameTalkerTest {

	@Test
	public void storesThePreferencesThatCallHelperReads() {
		ActivityController<CallerNameTalker> controller = Robolectric
				.buildActivity(CallerNameTalker.class).setup();
		CallerNameTalker screen = controller.get();
		// With nothing stored, both settings read as 0, which the screen maps to position 2, the
		// Normal item.
		assertEquals("Normal", screen.spnSpeed.getSelectedItem());
		assertEquals("Normal", screen.spnPitch.getSelectedItem());

		screen.edtBeforeMessage.setText("Call from");
		screen.edtAfterMessage.setText("now");
		screen.chkSmsName.setChecked(true);
		screen.chkReadSms.setChecked(true);
		screen.spnSpeed.setSelection(3);
		screen.spnPitch.setSelection(4);
		// Pausing is the step that saves; stop and destroy only finish the lifecycle.
		controller.pause().stop().destroy();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
		assertEquals("Call from", preferences.getString("BeforeMessage", null));
		assertEquals("now", preferences.getString("AfterMessage", null));
		assertTrue(preferences.getBoolean("sms_name_status", false));
		assertTrue(preferences.getBoolean("read_sms_status", false));
		// Spinners are stored by position, so Fast is 3 and Very High is 4.
		assertEquals(3, preferences.getInt("voice_speed", 0));
		assertEquals(4, preferences.getInt("voice_pitch", 0));

		// A new activity over the same preferences tests the loading path in onCreate.
		CallerNameTalker again = Robolectric.buildActivity(CallerNameTalker.class).setup().get();
		assertEquals("Call from", again.edtBeforeMessage.getText().toString());
		assertEquals("now", again.edtAfterMessage.getText().toString());
		assertTrue(again.chkSmsName.isChecked());
		assertTrue(again.chkReadSms.isChecked());
		assertEquals("Fast", again.spnSpeed.getSelectedItem());
		assertEquals("Very High", again.spnPitch.getSelectedItem());
	}
}
