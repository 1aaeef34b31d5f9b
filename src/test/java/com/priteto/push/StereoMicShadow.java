package com.priteto.push;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's microphone as the splash's permission probe (44.1 kHz stereo, 16 bit) finds it: Robolectric's
 * AudioRecord gives a minimum buffer for one channel only, which a stereo recorder refuses (not a whole frame).
 * This one counts the channels, as a device does.
 */
@Implements(AudioRecord.class)
public class StereoMicShadow {
	@Implementation
	protected static int native_get_min_buff_size(int s32SampleRate, int s32Channels, int s32Format) {
		int s32Bytes = s32Format == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1;
		return s32Bytes * s32Channels * (s32SampleRate / 4);
	}
}
