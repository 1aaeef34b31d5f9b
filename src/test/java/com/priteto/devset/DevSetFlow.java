package com.priteto.devset;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priteto.AppFlow;
import com.priteto.MaApplication;
import com.priteto.R;
import com.quarevex.MaAreaDevFragment;
import com.seldeto.api.StandInServer;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper of the device-settings and Android-host tests: logs in with the seeded account and
 * opens a device as the device list does, then walks the settings screens (rows, editors and the
 * results they hand back) against the server stand-in.
 */
public final class DevSetFlow {
	/** The seeded DVR (opens MaVideoActivity), IP camera and Android host. */
	public static final String DVR = "SDT000000010";
	public static final String IPC = "SDT000000003";
	public static final String AHOST = "SDT000000007";

	private DevSetFlow() {
	}

	/** Logs in from the login screen, then taps the device in the device list; returns its screen. */
	public static Activity openDevice(String strDevId) throws Exception {
		StandInServer.reset();
		AppFlow.useThisMachine();
		Activity login = AppFlow.start();
		FragmentActivity main = (FragmentActivity) AppFlow.login(login, AppFlow.ACCOUNT, AppFlow.PASSWORD);
		HashMap<String, Object> hmDev = null;
		for (HashMap<String, Object> hm : MaApplication.getMainDevList()) {
			if (strDevId.equals(hm.get("DevId"))) {
				hmDev = hm;
			}
		}
		assertNotNull("device " + strDevId + " not in the list", hmDev);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MaAreaDevFragment) {
				Method gotoDev = MaAreaDevFragment.class.getDeclaredMethod("gotoDevActivity", HashMap.class);
				gotoDev.setAccessible(true);
				gotoDev.invoke(f, hmDev);
			}
		}
		return next(main);
	}

	/** The device's settings menu, opened with the video screen's settings button. */
	public static Activity openSettings(String strDevId) throws Exception {
		return click(openDevice(strDevId), R.id.btn_right);
	}

	/** Runs the looper until the stand-in has answered everything asked so far. */
	public static <T> T settle(T any) {
		for (int i = 0; i < 4; i++) {
			StandInServer.awaitIdle(5000);
			AppFlow.waitFor(() -> false, 50);
		}
		return any;
	}

	/** Builds the activity that the given one started last and lets the server answer. */
	public static Activity next(Activity from) {
		return settle(AppFlow.next(from));
	}

	/** Clicks a view and returns the screen it opened. */
	public static Activity click(Activity activity, int s32Id) {
		activity.findViewById(s32Id).performClick();
		return next(settle(activity));
	}

	/** The list of a settings screen, laid out. */
	public static ListView list(Activity activity, int s32Id) {
		ListView lv = (ListView) activity.findViewById(s32Id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	/** Taps a row of the screen's list (lv_setting_system unless given) without following it. */
	public static void tap(Activity activity, int s32ListId, int s32Position) {
		ListView lv = list(activity, s32ListId);
		lv.performItemClick(lv.getAdapter().getView(s32Position, null, lv), s32Position, s32Position);
		settle(null);
	}

	/** Taps a row and returns the screen it opened. */
	public static Activity row(Activity activity, int s32ListId, int s32Position) {
		tap(activity, s32ListId, s32Position);
		return next(activity);
	}

	public static Activity row(Activity activity, int s32Position) {
		return row(activity, R.id.lv_setting_system, s32Position);
	}

	public static void longPress(Activity activity, int s32ListId, int s32Position) {
		ListView lv = list(activity, s32ListId);
		AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
		l.onItemLongClick(lv, null, s32Position, lv.getAdapter().getItemId(s32Position));
		settle(null);
	}

	/** The text of a view of a row (the row as the adapter draws it). */
	public static String text(ListView lv, int s32Position, int s32ViewId) {
		View row = lv.getAdapter().getView(s32Position, null, lv);
		return ((TextView) row.findViewById(s32ViewId)).getText().toString();
	}

	/** Types into the value editor, saves, and hands its result to the screen that opened it. */
	public static Activity edit(Activity caller, Activity editor, String strValue) {
		((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
		editor.findViewById(R.id.btn_right).performClick();
		return result(caller, editor);
	}

	/** Hands a finished screen's result back to its caller, as the system does. */
	public static Activity result(Activity caller, Activity finished) {
		settle(null);
		if (finished.isFinishing()) {
			shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		}
		return settle(caller);
	}

	/** Presses the positive button of the dialog shown last. */
	public static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(null);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens a screen with the intent given. */
	public static Activity reopenWith(android.content.Intent intent) {
		return settle(AppFlow.open(intent));
	}

	/** Reopens a screen with the intent it was started with, as a second visit does. */
	public static Activity reopen(Activity activity) {
		return settle(AppFlow.open(activity.getIntent()));
	}

	/** Slides a row's switch on or off, as a finger does. */
	public static void slide(com.view.SlipButton slip, boolean bOn) {
		long t = android.os.SystemClock.uptimeMillis();
		slip.onTouch(slip, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		slip.onTouch(slip, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, bOn ? 10000 : 0, 0, 0));
		settle(null);
	}
}
