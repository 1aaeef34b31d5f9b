/*
 * Checks playback and recording with connection mode 5 saved for both test cameras. The plain
 * camera must play in a VideoView, record, and stop playing when stopped. The fisheye camera must
 * play in a FishViewEx and toggle recording from its third tab. The modes are saved after login
 * and before either device screen opens, so both screens start under the relay setting.
 */
package com.priteto.video;

import static com.priteto.video.VideoFlow.click;
import static com.priteto.video.VideoFlow.find;
import static com.priteto.video.VideoFlow.settle;
import static com.priteto.video.VideoFlow.tab;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.priteto.R;
import com.util.SharedPreferencesUtil;
import com.view.FishViewEx;
import com.view.VideoBaseView;
import com.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cameras reached through the server's relay (connection mode 5, as the login sets it without P2P
 * and the connection-mode setting can): live video and fisheye on the VP player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRelayTest {

	@Test
	public void camerasPlayAndRecordThroughTheRelay() throws Exception {
		Activity main = VideoFlow.loginToMain();
		// Saving the modes before openDevice lets the device screens read mode 5 when they build
		// their players.
		SharedPreferencesUtil.saveConnectionMode(VideoFlow.IPC, 5);
		SharedPreferencesUtil.saveConnectionMode(VideoFlow.FISHEYE, 5);

		Activity ipc = VideoFlow.openDevice(main, VideoFlow.IPC);
		VideoBaseView video = find(ipc.findViewById(R.id.layout_fragmentVideo), VideoBaseView.class);
		assertTrue(video instanceof VideoView);
		VideoFlow.tap(video);
		settle(null);
		assertTrue(video.isPlay());
		click(ipc, R.id.btn_record);
		assertTrue(video.isRecord());
		click(ipc, R.id.btn_stop);
		// The stop button ends playback as well as the recording started just before.
		assertFalse(video.isPlay());
		ipc.finish();

		Thread.sleep(1100);
		Activity fish = VideoFlow.openDevice(main, VideoFlow.FISHEYE);
		VideoBaseView fishView = find(fish.findViewById(R.id.layout_video), VideoBaseView.class);
		assertTrue(fishView instanceof FishViewEx);
		assertTrue(fishView.isPlay());
		// Index 2, the third tab, holds the fisheye screen's record button.
		tab(fish, 2);
		click(fish, R.id.ibtn_record);
		assertTrue(fishView.isRecord());
		// A second click on the same button turns recording off again.
		click(fish, R.id.ibtn_record);
		assertFalse(fishView.isRecord());
	}
}
