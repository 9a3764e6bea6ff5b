/*
 * Reads incoming callers aloud and, optionally, SMS senders through one shared TextToSpeech
 * engine. The constructor reads voice speed, pitch and the SMS flags from the default
 * SharedPreferences and sets up the engine. start() then registers a call-state listener, an
 * outgoing-call receiver and, if the SMS flag was set, an SMS receiver; stop() undoes each of
 * these. When the phone rings, the listener looks up the number's contact name and starts a thread
 * that repeats the announcement every five seconds until the call is answered or ends.
 */
package com.dormetix.ma3number;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class CallHelper {

	private Context ctx;

	/**
	 * Static, so all instances share one engine. Each constructor replaces it, and stop() shuts
	 * down whichever engine is current.
	 */
	public static TextToSpeech tts;

	private TelephonyManager tm;

	private CallStateListener callStateListener;

	private OutgoingReceiver outgoingReceiver;

	private SharedPreferences preferences;

	/**
	 * Set only when ringing starts. A non-null value is what lets OFFHOOK and IDLE end the
	 * process.
	 */
	Thread myThread = null;

	private SMSReceiver smsReceiver;

	/**
	 * These flags are read once, at construction. start() and stop() test the same value, so
	 * registering and unregistering stay paired even if the preference changes later.
	 */
	boolean smsNameStatus;
	boolean smsReadStatus;

	String[] arr_speed;
	String[] arr_pitch;

	/**
	 * These values serve as both speech rate and pitch factors. 1 is the engine's normal value, so
	 * 0.5 halves it and 2 doubles it.
	 */
	private static float RATE_NORMAL = 1f;
	private static float RATE_SLOW = 0.5f;
	private static float RATE_VERY_SLOW = 0.25f;
	private static float RATE_FAST = 2f;
	private static float RATE_HIGH = 1.5f;
	private static float RATE_VERY_HIGH = 2f;

	private static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Returns the display name of the first contact matching the number, or null if none matches.
	 * The number is URI-encoded so that characters such as '+' stay intact in the path segment.
	 */
	public String contactExists(Context context, String number) {

		String name = null;

		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = context.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		try {
			if (cur.moveToFirst()) {
				name = cur.getString(cur
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return name;
	}

	public CallHelper(Context ctx) {
		this.ctx = ctx;
		arr_speed = ctx.getResources().getStringArray(R.array.arr_speed);
		arr_pitch = ctx.getResources().getStringArray(R.array.arr_pitch);

		callStateListener = new CallStateListener();
		outgoingReceiver = new OutgoingReceiver();
		smsReceiver = new SMSReceiver();
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		smsNameStatus = getSMSStatus();
		smsReadStatus = getReadSMSStatus();

		tts = new TextToSpeech(ctx, new MyTTSListener());

		// A stored 0, which is also the default when unset, selects index 2, so index 0 is never
		// used. A name not matched below keeps the engine's default rate. For example, a stored 3
		// reads arr_speed[3], and if that entry is "Fast" the rate becomes 2.
		String speed_val = arr_speed[getVoiceSpeed() == 0 ? 2
				: getVoiceSpeed()];
		if (speed_val.equals("Very Slow")) {
			tts.setSpeechRate(RATE_VERY_SLOW);
		} else if (speed_val.equals("Slow")) {
			tts.setSpeechRate(RATE_SLOW);
		} else if (speed_val.equals("Normal")) {
			tts.setSpeechRate(RATE_NORMAL);
		} else if (speed_val.equals("Fast")) {
			tts.setSpeechRate(RATE_FAST);
		}

		// Pitch uses the same index rule. "High" gives 1.5 and "Very High" gives 2.
		String pitch_val = arr_pitch[getVoicePitch() == 0 ? 2 : getVoicePitch()];
		if (pitch_val.equals("Very Slow")) {
			tts.setPitch(RATE_VERY_SLOW);
		} else if (pitch_val.equals("Slow")) {
			tts.setPitch(RATE_SLOW);
		} else if (pitch_val.equals("Normal")) {
			tts.setPitch(RATE_NORMAL);
		} else if (pitch_val.equals("High")) {
			tts.setPitch(RATE_HIGH);
		} else if (pitch_val.equals("Very High")) {
			tts.setPitch(RATE_VERY_HIGH);
		}

	}

	private boolean getCallerNameStatus() {
		return preferences.getBoolean("called_name_status", false);
	}

	private boolean getSMSStatus() {
		return preferences.getBoolean("sms_name_status", false);
	}

	private boolean getReadSMSStatus() {
		return preferences.getBoolean("read_sms_status", false);
	}

	private String getAfterMessage() {
		return preferences.getString("AfterMessage", "");
	}

	private String getBeforeMessage() {
		return preferences.getString("BeforeMessage", "");
	}

	private int getVoiceSpeed() {
		return preferences.getInt("voice_speed", 0);
	}

	private int getVoicePitch() {
		return preferences.getInt("voice_pitch", 0);
	}

	/**
	 * Must run before stop(), which uses the tm set here.
	 */
	public void start() {
		tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL");
		ctx.registerReceiver(outgoingReceiver, intentFilter);

		if (smsNameStatus) {
			ctx.registerReceiver(smsReceiver, new IntentFilter(SMS_RECEIVED));
		}

	}

	public void stop() {
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		ctx.unregisterReceiver(outgoingReceiver);
		if (smsNameStatus) {
			ctx.unregisterReceiver(smsReceiver);
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				// A null name, meaning the number is not in contacts, makes the thread say NO
				// NUMBER instead.
				String contactName = contactExists(ctx, incomingNumber);
				myThread = new Thread(new RepeatThread(contactName));

				try {
					myThread.start();
				} catch (Exception e) {

				}
				break;

			// Answering ends the repeating announcement by killing the app's process. This happens
			// only if a ringing thread was started.
			case TelephonyManager.CALL_STATE_OFFHOOK:

				if (myThread != null) {
					try {
						Thread.currentThread().interrupt();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case TelephonyManager.CALL_STATE_IDLE:

				// listen() reports the current state as soon as it is registered, usually IDLE.
				// This null check keeps that first callback from ending the process.
				if (myThread != null) {
					try {
						Thread.currentThread().interrupt();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			}
		}
	}

	private class RepeatThread implements Runnable {
		private String contactName;

		public RepeatThread(String name) {
			contactName = name;

		}

		@SuppressWarnings("deprecation")
		public void run() {
			// The before and after messages are re-read from preferences on each pass, so edits
			// take effect while the phone is still ringing.
			while (!Thread.currentThread().isInterrupted()) {

				if (contactName != null) {
					String text = getBeforeMessage() + " " + contactName + " "
							+ getAfterMessage();
					// Each announcement replaces any speech still queued.
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				} else {

					String text = getBeforeMessage() + " NO NUMBER "
							+ getAfterMessage();
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// Log thread interruption
					e.printStackTrace();

				}
			}
		}
	}

	/**
	 * Runs once the engine finishes initialising. On success it switches to US English, and if
	 * that language is unavailable it only logs.
	 */
	private class MyTTSListener implements TextToSpeech.OnInitListener {
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {

				int result = tts.setLanguage(Locale.US);

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TextToSpeechActivity",
							"This language is not supported");
				}

			}
		}
	}

	public class OutgoingReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Speaks each received message's sender once, and its text when smsReadStatus is set.
	 */
	public class SMSReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			// Each PDU is decoded and looked up on its own, and the parts are spoken in the order
			// they appear in the extra.
			for (Object pdu : pdus) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
				String name = contactExists(context, sms.getOriginatingAddress());
				String text = name != null ? name : "NO NUMBER";
				if (smsReadStatus) {
					text += " " + sms.getMessageBody();
				}
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

}
