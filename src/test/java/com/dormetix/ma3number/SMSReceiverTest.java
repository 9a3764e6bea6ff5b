/*
 * Checks SMS announcements. Each case stores the two SMS flags, starts the call service,
 * broadcasts an SMS_RECEIVED intent carrying a hand-built PDU and reads the last text spoken. The
 * sender's name is spoken when sms_name_status is set, and the body is added when read_sms_status
 * is also set. An unknown sender gives NO NUMBER, and nothing is spoken when the name flag is off.
 */
package com.dormetix.ma3number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	@Test
	public void announcesTheSenderAndTheMessageWhenSet() {
		ContactsStandIn.start("5551234", "Alice");
		assertEquals("Alice", receive("5551234", true, false));
		assertEquals("Alice hello", receive("5551234", true, true));
		assertEquals("NO NUMBER", receive("5550000", true, false));
		assertNull(receive("5551234", false, true));
	}

	/** Starts the service with the SMS settings, delivers one SMS and returns what was spoken. */
	private static String receive(String from, boolean smsName, boolean readSms) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("sms_name_status", smsName).putBoolean("read_sms_status", readSms)
				.commit();
		ServiceController<CallDetectService> service = Robolectric
				.buildService(CallDetectService.class).create().startCommand(0, 1);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu(from, "hello") });
		app.sendBroadcast(sms);
		// The broadcast is delivered on the main looper, so it must be idled before the receiver
		// can have spoken.
		shadowOf(Looper.getMainLooper()).idle();
		String spoken = shadowOf(CallHelper.tts).getLastSpokenText();
		service.destroy();
		return spoken;
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) with a national number and a UCS-2 text. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// This length counts digits, not bytes: 7 for 5551234.
		pdu.write(from.length());
		pdu.write(0x81);
		// For 5551234 the bytes are 0x55, 0x15, 0x32 and 0xF4, with the odd last digit paired with
		// F.
		for (int i = 0; i < from.length(); i += 2) { // swapped semi-octets, padded with F
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | from.charAt(i) - '0');
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		byte[] timestamp = { 0x62, 0x10, 0x10, 0, 0, 0, 0 }; // 2026-01-01 00:00:00
		pdu.write(timestamp, 0, timestamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the user data length is in bytes: 10 for hello.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
