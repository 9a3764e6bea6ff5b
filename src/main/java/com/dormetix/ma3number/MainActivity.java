/*
 * Shows the main screen: a status toggle that starts and stops CallDetectService, a settings
 * button, a banner ad, and an interstitial ad that appears as soon as it loads. The toggle's state
 * is kept in the default SharedPreferences under called_name_status. The screen redraws from that
 * key in onCreate and again in onResume, so the label matches the saved value each time the screen
 * comes back.
 */
package com.dormetix.ma3number;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {

	boolean callerNameStatus;
	SharedPreferences preferences;
	TextView txtStatus;
	Typeface boldTypeface;
	Typeface regularTypeface;
	TextView btnSettings;
	TextView txtLogo;
	TextView txtInfo;

	private AdView mAdView;

	private InterstitialAd mInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Holo Light applies only above Honeycomb (API 11); older devices keep their default
		// theme.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
		}

		setContentView(R.layout.activity_splash);

		// Look up the AdView as a resource and load a request.
		mAdView = this.findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
		// The listener shows the interstitial over this screen as soon as its load completes. The
		// isLoaded check confirms it is ready before show().
		mInterstitial = new InterstitialAd(MainActivity.this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
				}
			}

		});

		// Both fonts are read from the APK's assets folder, and a missing file makes
		// createFromAsset throw during startup.
		boldTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeue-Bold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeue.ttf");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		callerNameStatus = getCallerNameStatus();

		txtStatus = findViewById(R.id.txtStatus);
		txtLogo = findViewById(R.id.txtLogo);
		txtInfo = findViewById(R.id.txtInfo);

		txtLogo.setTypeface(boldTypeface);
		txtInfo.setTypeface(boldTypeface);

		btnSettings = findViewById(R.id.btnSettings);

		// Draws the toggle from the saved flag before any click. The same pairing of label and
		// _on/_off drawable is repeated in the click handler and in onResume, so a change to one
		// must be made in all three.
		if (callerNameStatus) {
			txtStatus.setText("يعمل");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
		} else {
			txtStatus.setText("متوقف");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
		}

		txtStatus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent myService = new Intent(MainActivity.this,
						CallDetectService.class);

				// Flips the flag, saves it, updates the label, then stops or starts
				// CallDetectService to match.
				if (callerNameStatus) {
					callerNameStatus = !callerNameStatus;
					saveBoolean("called_name_status", callerNameStatus);
					txtStatus.setText("متوقف");
					txtStatus
							.setBackgroundResource(R.drawable.status_button_white_circle_off);
					stopService(myService);

				} else {
					callerNameStatus = !callerNameStatus;
					saveBoolean("called_name_status", callerNameStatus);
					txtStatus.setText("يعمل");
					txtStatus
							.setBackgroundResource(R.drawable.status_button_white_circle_on);
					startService(myService);

				}
			}

		});

		btnSettings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent settingsIntent = new Intent(MainActivity.this,
						CallerNameTalker.class);
				startActivity(settingsIntent);
			}

		});

	}

	private boolean getCallerNameStatus() {
		return preferences.getBoolean("called_name_status", false);
	}

	private void saveBoolean(String key, boolean val) {
		SharedPreferences.Editor prefsPrivateEditor = preferences.edit();
		prefsPrivateEditor.putBoolean(key, val);
		// commit writes synchronously, so a read straight afterwards, such as in onResume, sees
		// the new value.
		prefsPrivateEditor.commit();

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-reads the flag instead of trusting the field, so the toggle matches whatever is saved
		// when the screen returns.
		callerNameStatus = getCallerNameStatus();

		if (callerNameStatus) {
			txtStatus.setText("يعمل");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
		} else {
			txtStatus.setText("متوقف");
			txtStatus
					.setBackgroundResource(R.drawable.status_button_white_circle_off);
		}
	}


}
