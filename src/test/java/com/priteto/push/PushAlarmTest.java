/*
 * Checks what the app does with alarm pushes, using Robolectric with StereoMicShadow and a
 * StandInServer that raises alarms through PushFlow.raise. A test logs in with push, or opens the
 * panel and runs the push service, and sets whether the app counts as in front with
 * MaApplication.setIsAppForeground. It then raises alarms and reads the result: the notification
 * posted under AppDefined.NOTIFICATION_PUSH_ID, the activities started, the account's push flag at
 * the server, or the alarm log database. Results come after the call that causes them, so the
 * tests poll with AppFlow.waitFor, bounded at 10000 ms.
 */
package com.priteto.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaSplashActivity;
import com.activity.panel.MaAlarmLogsActivity;
import com.database.MaDataBase;
import com.priteto.AppFlow;
import com.priteto.MaApplication;
import com.priteto.R;
import com.priteto.panel.PanelFlow;
import com.seldeto.api.StandInServer;
import com.tech.define.AppDefined;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs of the alarm push (logged in; the server stand-in raises alarms on the demo panel). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StereoMicShadow.class)
public class PushAlarmTest {
	/**
	 * The panel shared with PanelFlow, so the alarms raised, the alias read and the screen opened
	 * all concern one device.
	 */
	private static final String DEV_ID = PanelFlow.PANEL_ID;
	/**
	 * A second device; its notification text starts with "Camera", and a tap on it opens
	 * MaIpcVideoActivity.
	 */
	private static final String CAMERA_ID = "SDT000000003";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns null when nothing is posted under the push id, which the tests take as "no
	 * notification".
	 */
	private static Notification alarmNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(AppDefined.NOTIFICATION_PUSH_ID);
	}

	/**
	 * Reads the panel's DevAlias from MaApplication's main device list, throwing if the panel is
	 * absent so that a later comparison never uses null.
	 */
	private static String alias() {
		for (HashMap<String, Object> map : MaApplication.getMainDevList()) {
			if (DEV_ID.equals(map.get("DevId"))) {
				return (String) map.get("DevAlias");
			}
		}
		throw new AssertionError("no " + DEV_ID);
	}

	private static String text(View parent, int s32Id) {
		return ((TextView) parent.findViewById(s32Id)).getText().toString();
	}

	@Test
	public void alarmIsNotifiedAndTheTapOpensTheDevice() throws Exception {
		PushFlow.loginWithPush();
		// the user has left the app (what MaBaseActivity.onStop records)
		MaApplication.setIsAppForeground(false);
		// The arguments are the device, the event code, a zone name and a camera channel; -1 is no
		// channel, so no alarm video starts.
		PushFlow.raise(DEV_ID, "1131", "", -1);
		Notification notification = alarmNotification();
		assertNotNull(notification);
		String strEvent = app().getString(R.string.alarm_1131);
		assertEquals(strEvent, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		String strText = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The text is the device alias first and the event text last.
		assertTrue(strText, strText.startsWith(alias()) && strText.endsWith(strEvent));
		// notification.when must lie within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - notification.when) < 60000);
		assertNull("no camera channel, no alarm video", PushFlow.started(MaAlarmVideoActivity.class));

		// an alarm with a camera channel opens the alarm video screen at once
		PushFlow.raise(DEV_ID, "1132", "Hall", 1);
		// Channel 1 starts the alarm video screen at once, its IT_ALARM_INFO carrying the panel
		// id, and the zone "Hall" is added to the notification text.
		Intent video = PushFlow.started(MaAlarmVideoActivity.class);
		assertNotNull(video);
		assertTrue(video.getStringExtra("IT_ALARM_INFO").contains(DEV_ID));
		assertTrue(alarmNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Hall"));

		// then one on the camera: its notification replaces the panel's, and its tap opens the camera
		PushFlow.raise(CAMERA_ID, "1131", "", -1);
		// Every alarm uses the same notification id, so the camera's notification replaces the
		// panel's.
		assertTrue(alarmNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Camera"));

		// the tap: the splash, then (logged in already) the main screen, which opens the alarmed device
		alarmNotification().contentIntent.send();
		// Sending the content intent and idling the main looper queues the splash, which
		// AppFlow.open then builds.
		shadowOf(Looper.getMainLooper()).idle();
		Activity splash = AppFlow.open(PushFlow.started(MaSplashActivity.class));
		AppFlow.dismissNotices();
		// Advancing the main looper's clock by three seconds lets the splash move on to the main
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		Activity main = AppFlow.next(splash);
		// Polls for up to 10000 ms until the main screen has queued the device screen it opens.
		AppFlow.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
		Activity dev = AppFlow.next(main);
		assertTrue(dev instanceof MaIpcVideoActivity);
		assertEquals(CAMERA_ID, ((HashMap<?, ?>) dev.getIntent().getSerializableExtra("IT_HMDATA")).get("DevId"));
	}

	@Test
	public void stateReachesTheDeviceScreenAndAlarmPopsUpInFront() {
		Activity home = PanelFlow.openDevice(DEV_ID);
		// The push service must run so that the pushed state reaches the open screen.
		PushFlow.runPushService();
		// a keypad arms the panel: the server pushes the new state, the open screen shows it
		HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("DevStatus", "TYP,ARM|0");
		PanelFlow.request(XmlDevice.setSimplePara(DEV_ID, "Host", "SetAlarmStatus", hmData));
		View root = home.findViewById(R.id.ll_root);
		int s32Arm = home.getColor(R.color.bg_arm);
		// The arm state is seen by polling until the root background becomes the bg_arm colour.
		AppFlow.waitFor(() -> ((ColorDrawable) root.getBackground()).getColor() == s32Arm, 10000);
		assertEquals(s32Arm, ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(home.getString(R.string.all_system_arm), text(home.getWindow().getDecorView(), R.id.tv_defense));

		// an alarm while the app is in front pops up
		PushFlow.raise(DEV_ID, "1131", "Door", -1);
		Intent intent = PushFlow.started(MaDeviceAlarmDialogActivity.class);
		assertNotNull(intent);
		Activity dialog = AppFlow.open(intent);
		assertEquals(alias(), text(dialog.getWindow().getDecorView(), R.id.tv_message_name));
		// The code line is the zone name, two spaces, then the event text.
		assertEquals("Door  " + dialog.getString(R.string.alarm_1131), text(dialog.getWindow().getDecorView(), R.id.tv_message_code));
		// With the app in front, the alarm pops up as MaDeviceAlarmDialogActivity and no
		// notification is posted.
		assertNull("no notification in front", alarmNotification());
	}

	@Test
	public void pushSwitchAndExitReachTheServer() {
		Activity main = PushFlow.loginWithPush();
		MaApplication.setIsAppForeground(false);
		View pushSwitch = main.findViewById(R.id.rl_push_switch);
		// The first click turns push off at the server, so a raised alarm gives no notification;
		// the second click turns it back on.
		pushSwitch.performClick();
		AppFlow.waitFor(() -> !StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable, 10000);
		assertFalse(StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable);
		PushFlow.raise(DEV_ID, "1131", "", -1);
		assertNull(alarmNotification());

		pushSwitch.performClick();
		AppFlow.waitFor(() -> StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable, 10000);
		PushFlow.raise(DEV_ID, "1131", "", -1);
		assertNotNull(alarmNotification());

		// exit: push off at the server, the alarm notification cleared
		main.findViewById(R.id.btn_exit).performClick();
		// Exit asks for confirmation; its positive button finishes the main screen, turns push off
		// at the server and clears the notification.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFlow.waitFor(() -> main.isFinishing(), 10000);
		assertFalse(StandInServer.get().account(AppFlow.ACCOUNT).m_bPushEnable);
		assertNull(alarmNotification());
	}

	@Test
	public void alarmLogListsTheAlarmsAndClears() {
		PushFlow.loginWithPush();
		// the database helper outlives a test: start from an empty log
		new MaDataBase(app()).deleteAlarmLogsData();
		PushFlow.raise(DEV_ID, "1131", "Door", -1);
		PushFlow.raise(DEV_ID, "1137", "", -1);
		Activity logs = Robolectric.buildActivity(MaAlarmLogsActivity.class).setup().get();
		ListView lv = (ListView) logs.findViewById(R.id.lv_setting_system);
		assertEquals(2, lv.getAdapter().getCount());
		// Rows are built straight from the adapter; their order isn't checked, so both are joined
		// and matched with contains.
		View row = lv.getAdapter().getView(0, null, lv);
		View row2 = lv.getAdapter().getView(1, null, lv);
		String strRows = text(row, R.id.tv_log_title) + "/" + text(row, R.id.tv_log_content) + "|"
				+ text(row2, R.id.tv_log_title) + "/" + text(row2, R.id.tv_log_content);
		assertTrue(strRows, strRows.contains("Door/" + logs.getString(R.string.alarm_1131)));
		// With a zone name the title is the zone; with an empty one the title is the device alias.
		assertTrue(strRows, strRows.contains(alias() + "/" + logs.getString(R.string.alarm_1137)));

		logs.findViewById(R.id.btn_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the confirmed clear, idling the main looper lets the list empty to zero rows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
	}
}
