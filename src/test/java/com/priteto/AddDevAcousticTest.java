/*
 * Adds a camera through the scanner with a code whose extra field leads from the main screen to
 * the sound-pairing screen. The test checks that the screen prefills the home SSID. It then
 * decodes the played audio by counting zero crossings and checks that it carries the SSID and
 * password as length-prefixed fields.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.defense.MaIpcAcousticCommunicationActivity;
import com.activity.defense.MaMainActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** A camera whose code asks for pairing by sound: after adding it, the main screen opens the sound screen. */
@RunWith(RobolectricTestRunner.class)
public class AddDevAcousticTest {

	/** The bytes the tones carry: two 60 ms tones a byte (16 kHz, 16 bit), between 200 ms start and end marks. */
	private static byte[] decode(byte[] pcm) {
		// At 16000 samples a second, 60 ms is 960 samples and 200 ms is 3200.
		int s32Symbol = 960, s32Mark = 3200;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// s counts samples, and pcm.length / 2 is the sample count at two bytes each. The loop
		// stops before a tone pair would reach into the end mark.
		for (int s = s32Mark; s + 2 * s32Symbol <= pcm.length / 2 - s32Mark; s += 2 * s32Symbol) {
			// The first tone of a pair gives the high half-byte and the second gives the low one.
			out.write(nibble(pcm, s, s32Symbol) << 4 | nibble(pcm, s + s32Symbol, s32Symbol));
		}
		return out.toByteArray();
	}

	/** The half-byte a tone stands for, from its frequency (zero crossings). */
	private static int nibble(byte[] pcm, int s32Start, int s32Count) {
		int s32Crossings = 0;
		for (int i = s32Start + 1; i < s32Start + s32Count; i++) {
			// Samples are little-endian: the low byte is masked to 0..255 and the high byte stays
			// signed, so a and b are samples i-1 and i.
			short a = (short) ((pcm[2 * i - 1] << 8) | (pcm[2 * i - 2] & 0xff));
			short b = (short) ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xff));
			if ((a < 0) != (b < 0)) {
				s32Crossings++;
			}
		}
		// A tone crosses zero twice per cycle. For example, 192 crossings over 960 samples (0.06
		// s) is 192 / 2 / 0.06 = 1600 Hz, and (1600 - 1000) / 200 = 3.
		double dHz = s32Crossings / 2.0 / (s32Count / 16000.0);
		return (int) Math.round((dHz - 1000) / 200);
	}

	@Test
	public void pairingBySoundAfterAdding() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Every buffer written to any AudioTrack is appended, so played ends up holding the whole
		// tone sequence in order.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		MaMainActivity main = AddDevFlow.main();
		AddDevFlow.homeWifi();
		Activity select = AddDevFlow.selectAddDev(main);
		select.findViewById(R.id.btn_type_ipc).performClick();
		Activity capture = AppFlow.next(select);
		// Unlike the plain scan in the QR code test, this code also carries "A":"1".
		Dialog sure = AddDevFlow.scan(capture, "{\"D\":\"" + AddDevFlow.NEW_DEVICE + "\",\"A\":\"1\"}");
		sure.findViewById(R.id.btn_negative).performClick();
		MainScreens.settle();
		MaMainActivity mainAgain = (MaMainActivity) AppFlow.next(capture);
		Activity sound = AppFlow.next(mainAgain);
		assertEquals(MaIpcAcousticCommunicationActivity.class, sound.getClass());

		assertEquals("HomeNet", ((EditText) sound.findViewById(R.id.et_ssid)).getText().toString());
		((EditText) sound.findViewById(R.id.et_psw)).setText("home-pass");
		sound.findViewById(R.id.btn_play).performClick();
		byte[] frame = decode(played.toByteArray());
		// 19 bytes: length 7, "HomeNet", length 9, "home-pass", and one last byte the test doesn't
		// check.
		assertEquals(19, frame.length);
		assertEquals(7, frame[0]);
		assertEquals("HomeNet", new String(frame, 1, 7, StandardCharsets.UTF_8));
		assertEquals(9, frame[8]);
		assertEquals("home-pass", new String(frame, 9, 9, StandardCharsets.UTF_8));
		BleFlow.idle(3000);
		assertEquals(sound.getString(R.string.acoustic_played), ((TextView) sound.findViewById(R.id.tv_status)).getText());
	}
}
