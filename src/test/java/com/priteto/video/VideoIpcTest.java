/*
 * Three tests drive MaIpcVideoActivity for the IPC camera opened from the main screen's tree. The
 * first covers live play, a snapshot, recording and PTZ by fling; the second covers the arm, stay,
 * disarm and privacy controls and talkback; the third covers the function tab's replay and
 * settings links. Results are checked both on screen and in StandInServer's record of the device:
 * its alarm state, its privacy flag and its last PTZ label. Private fields of the activity are
 * read by reflection where the screen shows nothing.
 */
package com.priteto.video;

import static com.priteto.video.VideoFlow.click;
import static com.priteto.video.VideoFlow.find;
import static com.priteto.video.VideoFlow.settle;
import static com.priteto.video.VideoFlow.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaReplayActivity;
import com.activity.defense.MaSettingDevActivity;
import com.priteto.AppFlow;
import com.priteto.R;
import com.priteto.periph.PeriphFlow;
import com.priteto.push.StereoMicShadow;
import com.seldeto.api.StandInServer;
import com.util.FileUtil;
import com.view.TalkBack;
import com.view.VideoBaseView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Live video of an IP camera (main screen → the camera's row → MaIpcVideoActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StereoMicShadow.class)
public class VideoIpcTest {

	@Test
	public void playsShootsRecordsAndPans() throws Exception {
		Activity ipc = VideoFlow.openDevice(VideoFlow.IPC);
		assertTrue(ipc instanceof MaIpcVideoActivity);
		VideoBaseView video = find(ipc.findViewById(R.id.layout_fragmentVideo), VideoBaseView.class);
		// the stream starts only when the picture is tapped
		assertFalse(video.isPlay());
		VideoFlow.tap(video);
		settle(null);
		assertTrue(video.isPlay());

		// The file count is taken before the click, so exactly one new picture is expected.
		int s32Shots = new File(FileUtil.getPicPath()).list().length;
		click(ipc, R.id.btn_screenshot);
		String[] shots = new File(FileUtil.getPicPath()).list();
		assertEquals(s32Shots + 1, shots.length);
		// shots[0] must have a thumbnail of the same name under getZoomPicture.
		assertTrue("no thumbnail", new File(FileUtil.getZoomPicture(), shots[0]).isFile());

		int s32Videos = new File(FileUtil.getLocalVideoPath()).list().length;
		click(ipc, R.id.btn_record);
		assertTrue(video.isRecord());
		click(ipc, R.id.btn_record);
		assertFalse(video.isRecord());
		assertEquals(s32Videos + 1, new File(FileUtil.getLocalVideoPath()).list().length);

		// PTZ: a fling to the left turns the camera left, showing the arrow until the turn stops
		ipc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The short sleep and settle after the down event on the activity let its handling finish
		// before the fling starts.
		Thread.sleep(100);
		settle(null);
		long t = SystemClock.uptimeMillis();
		// The fling runs from x 500 to x 100 in 20 ms at a constant y of 300, a 400 px swipe to
		// the left.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		// Only one task is run, so the arrow is seen before later tasks hide it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, video.findViewById(R.id.iv_left).getVisibility());
		// through P2P: left is action 1 for the rotation time (200 ms)
		StandInServer.awaitIdle(5000);
		// ptz returns channel 0's label as action, a comma and the duration: "1,200".
		assertEquals("1,200", ptz());
		// Sleeping 400 ms, twice the 200 ms turn, and then settling lets the stop run and hide the
		// arrow.
		Thread.sleep(400);
		settle(null);
		assertEquals(View.GONE, video.findViewById(R.id.iv_left).getVisibility());

		// behind another screen, the screen turning on starts no stream
		new Instrumentation().callActivityOnPause(ipc);
		ipc.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		settle(null);
		// m_bIsCreateVideo is read by reflection because the screen shows no sign of a started
		// stream; it must still be false.
		Field field = MaIpcVideoActivity.class.getDeclaredField("m_bIsCreateVideo");
		field.setAccessible(true);
		assertFalse((Boolean) field.get(ipc));
	}

	/** The last PTZ command that the camera's channel got. */
	private static String ptz() {
		// labels("Ptz") maps a channel key to its last command; key "0" is the camera's channel 0.
		return StandInServer.get().device(VideoFlow.IPC).labels("Ptz").get("0");
	}

	@Test
	public void armPanelAndTalkback() throws Exception {
		Activity ipc = VideoFlow.openDevice(VideoFlow.IPC);
		TextView tvStatus = (TextView) ipc.findViewById(R.id.tv_status);
		// Each mode is checked both in the status text and in the server's m_s32AlarmState: stay
		// gives 2, arm gives 3, and disarm later gives 1.
		assertEquals("Disarmed", tvStatus.getText().toString());
		click(ipc, R.id.ll_stay);
		assertEquals("Stay armed", tvStatus.getText().toString());
		assertEquals(2, StandInServer.get().device(VideoFlow.IPC).m_s32AlarmState);
		click(ipc, R.id.ll_arm);
		assertEquals("Armed", tvStatus.getText().toString());
		assertEquals(3, StandInServer.get().device(VideoFlow.IPC).m_s32AlarmState);
		// stay is refused while armed: nothing is sent
		click(ipc, R.id.ll_stay);
		// The failure toast may come later, so it is waited for. The server state staying at 3
		// shows that nothing was sent.
		AppFlow.waitFor(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()), 2000);
		assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
		assertEquals(3, StandInServer.get().device(VideoFlow.IPC).m_s32AlarmState);

		click(ipc, R.id.iv_privacy_function);
		// One privacy tap sets the device's m_s32Privacy to 1.
		assertEquals(1, StandInServer.get().device(VideoFlow.IPC).m_s32Privacy);

		// left and reopened: the device list of a new start carries the state
		ipc.finish();
		// PeriphFlow.openDeviceAgain reopens the camera, so the screen reads its state from the
		// device list again.
		ipc = PeriphFlow.openDeviceAgain(VideoFlow.IPC);
		tvStatus = (TextView) ipc.findViewById(R.id.tv_status);
		assertEquals("Armed", tvStatus.getText().toString());
		// the privacy switch starts from the stored state, so a tap turns privacy off
		click(ipc, R.id.iv_privacy_function);
		assertEquals(0, StandInServer.get().device(VideoFlow.IPC).m_s32Privacy);
		click(ipc, R.id.ll_disarm);
		assertEquals("Disarmed", tvStatus.getText().toString());
		assertEquals(1, StandInServer.get().device(VideoFlow.IPC).m_s32AlarmState);

		// Tab 2 holds the talk button. Talkback shows fl_talkback, and the TalkBack read from
		// m_talkBack plays until iv_close hides the panel and stops it.
		tab(ipc, 2);
		click(ipc, R.id.ll_talk);
		VideoFlow.assertShown(ipc.findViewById(R.id.fl_talkback));
		Field field = MaIpcVideoActivity.class.getDeclaredField("m_talkBack");
		field.setAccessible(true);
		TalkBack talkBack = (TalkBack) field.get(ipc);
		assertTrue(talkBack.isPlay());
		click(ipc, R.id.iv_close);
		assertEquals(View.GONE, ipc.findViewById(R.id.fl_talkback).getVisibility());
		assertFalse(talkBack.isPlay());
	}

	@Test
	public void functionPanelOpensReplayAndSettings() throws Exception {
		Activity ipc = VideoFlow.openDevice(VideoFlow.IPC);
		// Tab 1 is the function panel.
		tab(ipc, 1);
		// a camera has no peripherals
		assertEquals(View.GONE, ipc.findViewById(R.id.btn_devConfig).getVisibility());
		click(ipc, R.id.btn_replay);
		// Each link is read from the activity's started intents, so no screen is launched. Both
		// intents carry the camera id in IT_DEV_ID.
		Intent intent = shadowOf(ipc).getNextStartedActivity();
		assertEquals(MaReplayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(VideoFlow.IPC, intent.getStringExtra("IT_DEV_ID"));

		click(ipc, R.id.btn_right);
		intent = shadowOf(ipc).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(MaSettingDevActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(VideoFlow.IPC, intent.getStringExtra("IT_DEV_ID"));
	}
}
