package com.priteto.video;

import static com.priteto.video.VideoFlow.click;
import static com.priteto.video.VideoFlow.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.activity.defense.MaRecorderActivity;
import com.priteto.AppFlow;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.seldeto.api.StandInUpload;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.util.FileUtil;
import com.view.UpLoadVideoFile;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One-key alarm (a type-5 user's main screen → MaRecorderActivity): records, sends the alarm, uploads. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

	private static Activity openRecorder() {
		// the microphone gives 20 ms of sound per read, as a phone's does
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				sleep(20);
				return sizeInBytes;
			}
		});
		Activity main = VideoFlow.login("alarm@example.com", "alarm123");
		View btnAlarm = main.findViewById(R.id.bt_video_positioning_mode);
		VideoFlow.assertShown(btnAlarm);
		btnAlarm.performClick();
		Activity recorder = VideoFlow.next(main);
		assertTrue(recorder instanceof MaRecorderActivity);
		return recorder;
	}

	private static void sleep(long s64Ms) {
		try {
			Thread.sleep(s64Ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so code above this helper can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void recordsSendsTheAlarmAndUploadsTheVideo() throws Exception {
		Activity recorder = openRecorder();
		click(recorder, R.id.btn_record);
		click(recorder, R.id.iv_start);
		// Robolectric's SystemClock.sleep does not wait, so the 10 s countdown ends at once. It stops
		// the recording itself if the recording has begun by then; else the tap stops it, as a user's would.
		AppFlow.waitFor(() -> ReflectionHelpers.<Integer>getField(recorder, "m_s32Second") == 0, 5000);
		settle(null);
		// Whether the countdown stopped the recording depends on thread timing, so the test taps
		// stop only when the activity still reports that it is recording.
		if (ReflectionHelpers.<Boolean>getField(recorder, "m_bIsRecording")) {
			click(recorder, R.id.iv_start);
		}
		assertFalse(ReflectionHelpers.<Boolean>getField(recorder, "m_bIsRecording"));
		// The upload folder must hold one file, the recording, whose bytes are compared with what
		// the server received.
		File[] files = new File(FileUtil.getUpLoadPath()).listFiles();
		assertEquals(1, files.length);

		click(recorder, R.id.btn_upload);
		// Waits up to 10 s for the success toast, since the upload runs off the test thread.
		AppFlow.waitFor(() -> "Video uploaded".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("Video uploaded", ShadowToast.getTextOfLatestToast());
		assertTrue(recorder.isFinishing());
		String strNumber = StandInUpload.lastNumber();
		StandInServer.Alarm alarm = StandInUpload.alarm(strNumber);
		assertEquals("alarm@example.com", alarm.m_strDevId);
		assertEquals("1915", alarm.m_strEvent);
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), StandInUpload.video(strNumber));
	}

	@Test
	public void withoutRecordingOnlyTheAlarmIsSent() throws Exception {
		Activity recorder = openRecorder();
		// Noting the last number first shows that the click below created a new alarm and did not
		// reuse an old one.
		String strBefore = StandInUpload.lastNumber();
		click(recorder, R.id.btn_upload);
		AppFlow.waitFor(() -> "Alarm sent".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("Alarm sent", ShadowToast.getTextOfLatestToast());
		assertTrue(recorder.isFinishing());
		assertTrue(!StandInUpload.lastNumber().equals(strBefore));
		// A null video for the new number means the alarm went out without a recording.
		assertEquals(null, StandInUpload.video(StandInUpload.lastNumber()));
	}

	@Test
	public void unreachableUploadServerReportsFailure() throws Exception {
		File file = File.createTempFile("alarm", ".264");
		Files.write(file.toPath(), new byte[1000]);
		// Binding to port 0 takes a free port, and closing it at once leaves a local port with no
		// listener, so the upload's connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final CountDownLatch failed = new CountDownLatch(1);
		UpLoadVideoFile upLoad = new UpLoadVideoFile();
		upLoad.setOnUpLoadListener(new UpLoadVideoFile.OnUpLoadListener() {
			public void startUpLoad() {
			}

			public void processUpLoad(int s32Percent) {
			}

			public void endUpLoad() {
			}

			public void failUpLoad() {
				failed.countDown();
			}
		});
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain("127.0.0.1");
		stNetInfo.setPort(closed.getLocalPort());
		upLoad.setNetInfo(stNetInfo);
		// A default StructTransAlarmVideo is enough, since the connection fails before any alarm
		// data matters.
		upLoad.SetTransAlarmVideo(new StructTransAlarmVideo());
		upLoad.start(file.getPath());
		// The await returns false if no failure callback arrives within 15 s, which fails the
		// test.
		assertTrue(failed.await(15, TimeUnit.SECONDS));
	}
}
