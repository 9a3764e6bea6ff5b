/*
 * Shows a settings screen whose fields are filled from the default shared preferences in onCreate
 * and written back in onPause. The two message texts, two checkboxes and two spinner positions are
 * saved under the same keys they are loaded from, so any way of leaving the screen that pauses it
 * saves the edits.
 */
package com.dormetix.ma3number;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Sets the preferences that CallHelper reads, under its keys and with its types.
 */
public class CallerNameTalker extends Activity {

	/**
	 * Set in onCreate, before onPause can use it to save.
	 */
	SharedPreferences preferences;
	EditText edtBeforeMessage;
	EditText edtAfterMessage;
	CheckBox chkSmsName;
	CheckBox chkReadSms;
	Spinner spnSpeed;
	Spinner spnPitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		edtBeforeMessage = findViewById(R.id.edtBeforeMessage);
		edtAfterMessage = findViewById(R.id.edtAfterMessage);
		chkSmsName = findViewById(R.id.chkSmsName);
		chkReadSms = findViewById(R.id.chkReadSms);
		spnSpeed = findViewById(R.id.spnSpeed);
		spnPitch = findViewById(R.id.spnPitch);

		// Missing keys give empty texts and unchecked boxes on first launch.
		edtBeforeMessage.setText(preferences.getString("BeforeMessage", ""));
		edtAfterMessage.setText(preferences.getString("AfterMessage", ""));
		chkSmsName.setChecked(preferences.getBoolean("sms_name_status", false));
		chkReadSms.setChecked(preferences.getBoolean("read_sms_status", false));

		// As in CallHelper, a stored 0 (also the default) stands for index 2.
		int speed = preferences.getInt("voice_speed", 0);
		spnSpeed.setSelection(speed == 0 ? 2 : speed);
		int pitch = preferences.getInt("voice_pitch", 0);
		spnPitch.setSelection(pitch == 0 ? 2 : pitch);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause rather than on destroy keeps the edits even if the process is ended
		// without the activity being destroyed.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("BeforeMessage", edtBeforeMessage.getText().toString());
		editor.putString("AfterMessage", edtAfterMessage.getText().toString());
		editor.putBoolean("sms_name_status", chkSmsName.isChecked());
		editor.putBoolean("read_sms_status", chkReadSms.isChecked());
		// Spinners are stored as raw positions, for example 3 for Fast; CallDetectServiceTest
		// expects a stored 3 to give a speech rate of 200.
		editor.putInt("voice_speed", spnSpeed.getSelectedItemPosition());
		editor.putInt("voice_pitch", spnPitch.getSelectedItemPosition());
		// commit writes synchronously, so a service started or a preference read right after this
		// sees the new values.
		editor.commit();
	}
}
