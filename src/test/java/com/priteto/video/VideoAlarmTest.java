/*
 * Checks the alarm video screen. PushUtil builds a start intent from the InfoPush XML made by
 * infoPush, the test builds MaAlarmVideoActivity from it, and later alarms reach the same
 * controller as new intents. The list and the playing VideoBaseView are read only after settle has
 * let StandInServer and the main looper catch up. Alarms of the same device add rows, while an
 * alarm of another device first raises a dialog and, once it is confirmed, replaces the list with
 * that device's alarm.
 */
package com.priteto.video;

import static com.priteto.video.VideoFlow.find;
import static com.priteto.video.VideoFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.activity.defense.MaAlarmVideoActivity;
import com.priteto.R;
import com.tech.struct.StructAlarmInfo;
import com.util.PushUtil;
import com.view.VideoBaseView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Alarm video (an alarm push with a camera channel → MaAlarmVideoActivity): the alarm list and its video. */
@RunWith(RobolectricTestRunner.class)
public class VideoAlarmTest {

	/** An alarm as the server pushes it (Pat/InfoPush), on the device's own channel 0. */
	private static String infoPush(String strDevId, String strZone) {
		// Every field is a typed prefix, a bar and then the value. Only AlarmId, DevId and
		// ZoneName vary, and the zone text is used both as the alarm id and as the zone name.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><Pat><InfoPush><InfoType>S32,0,3|1</InfoType>"
				+ "<AlarmId>STR,8|" + strZone + "</AlarmId><DevId>STR,12|" + strDevId + "</DevId><Alias>STR,16|Camera</Alias>"
				+ "<ZoneName>STR,16|" + strZone + "</ZoneName><AlarmEvent>STR,4|1130</AlarmEvent>"
				+ "<AlarmTime>STR,19|2024-05-01 10:00:00</AlarmTime><RelateIpc>STR,12|</RelateIpc>"
				+ "<RelateChannel>S32,-1,32|-1</RelateChannel><Channel>S32,-1,32|0</Channel></InfoPush></Pat></Root>";
	}

	private static Intent show(String strDevId, String strZone) {
		// PushUtil starts the alarm screen itself. The intent is taken from the application's
		// shadow, so no activity is launched until the test builds one from it.
		PushUtil.showAlarmVideoActivity("ACTION_ALARM_XML", infoPush(strDevId, strZone));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listsTheAlarmsAndPlaysTheirVideo() throws Exception {
		VideoFlow.loginToMain();
		// the screen is singleTop: later alarms come to it as new intents
		ActivityController<MaAlarmVideoActivity> controller = Robolectric.buildActivity(MaAlarmVideoActivity.class,
				show(VideoFlow.IPC, "Door")).setup();
		// settle rounds StandInServer and the looper three times, so the video has connected
		// before its play state is read.
		Activity alarm = settle(controller.get());
		ListView lvAlarms = (ListView) alarm.findViewById(R.id.lv_alarm_video_info);
		assertEquals(1, lvAlarms.getAdapter().getCount());
		assertEquals("Door", ((StructAlarmInfo) lvAlarms.getAdapter().getItem(0)).getAlarmSubDevAlias());
		VideoBaseView video = find(alarm.findViewById(R.id.layout_fragmentVideo), VideoBaseView.class);
		assertTrue(video.isPlay());

		// another alarm of the same camera joins the list
		controller.newIntent(show(VideoFlow.IPC, "Hall"));
		// settle(null) is called only for the waiting it does; its return value is unused.
		settle(null);
		assertEquals(2, lvAlarms.getAdapter().getCount());

		// one of another camera asks first, then shows that camera's video
		controller.newIntent(show(VideoFlow.FISHEYE, "Yard"));
		settle(null);
		// The alarm of another camera shows a confirmation dialog instead of joining the list.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_positive).performClick();
		// Idling one second of looper time runs tasks the confirmation posted with a delay, before
		// the final settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle(null);
		// Only the other camera's alarm remains: the count is back to 1 and its device id is
		// FISHEYE.
		assertEquals(1, lvAlarms.getAdapter().getCount());
		assertEquals(VideoFlow.FISHEYE, ((StructAlarmInfo) lvAlarms.getAdapter().getItem(0)).getAlarmDevId());
		// The video view is looked up again rather than reusing the earlier reference.
		video = find(alarm.findViewById(R.id.layout_fragmentVideo), VideoBaseView.class);
		assertTrue(video.isPlay());
	}
}
