package com.priteto.periph;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.defense.MaLoginActivity;

import com.priteto.AppFlow;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.TreeNode;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper of the peripheral and DVR-host tests: logs in with the seeded account (on the login
 * screen, which the splash opens when no login is saved) and taps a device in the device list, then
 * lets the server stand-in answer, lays out list rows, picks spinner items and reads dialogs.
 */
public final class PeriphFlow {
	private PeriphFlow() {
	}

	/** With the server stand-in seeded afresh: logs in and taps the device (see openDeviceAgain). */
	public static Activity openDevice(String strDevId) {
		StandInServer.reset();
		return openDeviceAgain(strDevId);
	}

	/** Logs in, then taps the device with this id in the device list; returns the screen it opens. */
	public static Activity openDeviceAgain(String strDevId) {
		AppFlow.useThisMachine();
		Activity start = AppFlow.start();
		// once logged in, the app starts on the main screen (auto-login)
		Activity main = start instanceof MaLoginActivity ? AppFlow.login(start, AppFlow.ACCOUNT, AppFlow.PASSWORD) : start;
		final ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
		// the row must carry the server's list, not the one the splash read from the database
		AppFlow.waitFor(() -> position(lvDev, strDevId) >= 0 && MaApplication.getMainDevList()
				.contains(((TreeNode) lvDev.getAdapter().getItem(position(lvDev, strDevId))).getHmData()), 10000);
		int s32Pos = position(lvDev, strDevId);
		assertTrue("device " + strDevId + " not listed", s32Pos >= 0);
		lvDev.performItemClick(null, s32Pos, s32Pos);
		return next(main);
	}

	private static int position(ListView lvDev, String strDevId) {
		if (lvDev == null || lvDev.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < lvDev.getAdapter().getCount(); i++) {
			Object item = lvDev.getAdapter().getItem(i);
			if (item instanceof TreeNode && ((TreeNode) item).getHmData() != null
					&& strDevId.equals(((TreeNode) item).getHmData().get("DevId"))) {
				return i;
			}
		}
		return -1;
	}

	/** Starts the activity the given one started last and lets the server answer. */
	public static Activity next(Activity from) {
		return settle(AppFlow.next(from));
	}

	/** Opens a screen with the intent its caller builds and lets the server answer. */
	public static Activity open(Intent intent) {
		return settle(AppFlow.open(intent));
	}

	/** Runs the looper until the stand-in has answered everything asked so far. */
	public static <T> T settle(T any) {
		for (int i = 0; i < 5; i++) {
			StandInServer.awaitIdle(5000);
			AppFlow.waitFor(() -> false, 60);
		}
		return any;
	}

	public static void click(Activity activity, int s32Id) {
		ShadowToast.reset();
		activity.findViewById(s32Id).performClick();
		settle(null);
	}

	/** The row of a ListView at position, laid out. */
	public static android.view.View row(ListView listView, int position) {
		listView.measure(0, 0);
		listView.layout(0, 0, 1000, 4000);
		return listView.getAdapter().getView(position, null, listView);
	}

	public static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		if (spinner.getOnItemSelectedListener() != null) {
			spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		}
		settle(null);
	}

	/** The first EditText of a dialog. */
	public static EditText editText(Dialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}

	/** The first view of that class under the view, depth first. */
	public static <V extends View> V find(View view, Class<V> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether a toast with this text was shown since the last click. */
	public static boolean toasted(String strText) {
		return ShadowToast.showedToast(strText);
	}

	/** The dialog shown last. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String text(TextView tv) {
		return tv.getText().toString();
	}

	/** The value part of a typed value ("S32,0,1|1" gives 1). */
	public static int s32(Object typed) {
		return XmlDevice.getS32Value((String) typed);
	}
}
