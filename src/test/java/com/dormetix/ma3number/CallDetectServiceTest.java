/*
 * Drives the call service end to end under Robolectric. It sets one contact and the voice
 * preferences, starts the service, and feeds call states through the shadow telephony manager. It
 * then checks what the speech engine said, that the process was killed, and that destroying the
 * service shuts speech down and leaves no receivers.
 */
package com.dormetix.ma3number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallDetectServiceTest {

	@Test
	public void announcesRingingCallsUntilAnswered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContactsStandIn.start("+15551234", "Alice");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("BeforeMessage", "Call from").putString("AfterMessage", "now")
				.putInt("voice_speed", 3).putInt("voice_pitch", 3).commit();

		ServiceController<CallDetectService> service = Robolectric
				.buildService(CallDetectService.class).create();
		assertEquals(Service.START_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
		// CallHelper.tts is static, so this is the engine that onStartCommand just built; its
		// mParams bundle shows the rate and pitch taken from the stored 3 and 3.
		TextToSpeech tts = CallHelper.tts;
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE)); // Fast
		assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH)); // High

		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+15551234");
		// The spoken text joins BeforeMessage, the contact name and AfterMessage with single
		// spaces.
		awaitSpoken(shadowOf(tts), "Call from Alice now");
		// A number missing from the contacts gives NO NUMBER between the same two messages.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		awaitSpoken(shadowOf(tts), "Call from NO NUMBER now");

		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
		// Going off-hook is expected to kill the app's own process, which is why onStartCommand
		// returns START_STICKY.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The listener also interrupts the thread that it runs on, here the test's own.
		Thread.interrupted();

		service.destroy();
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	/** The announcement is spoken on its own thread. */
	private static void awaitSpoken(ShadowTextToSpeech tts, String text) throws Exception {
		// Polls every 10 ms for up to 500 tries, about five seconds in all.
		for (int i = 0; i < 500 && !tts.getSpokenTextList().contains(text); i++) {
			Thread.sleep(10);
		}
		// On failure the message lists everything spoken so far.
		assertTrue(tts.getSpokenTextList() + "", tts.getSpokenTextList().contains(text));
	}
}
