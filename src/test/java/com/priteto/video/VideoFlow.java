package com.priteto.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priteto.AppFlow;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.custom.TreeNode;


/**
 * Test helper of the video tests: logs in against the server stand-in, taps a device in the main
 * screen's device tree, and walks the video screens it opens.
 */
final class VideoFlow {
	static final String FISHEYE = "SDT000000002";
	static final String IPC = "SDT000000003";
	static final String DVR = "SDT000000010";

	private VideoFlow() {
	}

	/** Logs in from the login screen and returns the main screen with its device tree built. */
	static Activity login(String strAccount, String strPassword) {
		StandInServer.reset();
		AppFlow.useThisMachine();
		Activity main = AppFlow.login(AppFlow.start(), strAccount, strPassword);
		AppFlow.waitFor(() -> tree(main) == null || tree(main).getAdapter() != null, 5000);
		return settle(main);
	}

	/** The seeded user's main screen. */
	static Activity loginToMain() {
		return login(AppFlow.ACCOUNT, AppFlow.PASSWORD);
	}

	/** A tap on the device's row of the main screen's tree, and the screen it opens. */
	static Activity openDevice(Activity main, String strDevId) {
		ListView lvTree = tree(main);
		ListAdapter adapter = lvTree.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (strDevId.equals(((TreeNode) adapter.getItem(i)).getName())) {
				lvTree.performItemClick(adapter.getView(i, null, lvTree), i, i);
				return next(main);
			}
		}
		throw new AssertionError("no row for " + strDevId);
	}

	static Activity openDevice(String strDevId) {
		return openDevice(loginToMain(), strDevId);
	}

	static ListView tree(Activity main) {
		return (ListView) main.findViewById(R.id.lv_area_dev);
	}

	/** Lets the stand-in answer (its worker and the players' callbacks) and the looper deliver it. */
	static <T> T settle(T any) {
		for (int i = 0; i < 3; i++) {
			StandInServer.awaitIdle(5000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return any;
	}

	static Activity next(Activity from) {
		return settle(AppFlow.next(from));
	}

	static void click(Activity activity, int s32Id) {
		activity.findViewById(s32Id).performClick();
		settle(null);
	}

	/** Checks the tab at that position of the screen's tab bar. */
	static void tab(Activity activity, int s32Index) {
		((RadioButton) ((RadioGroup) activity.findViewById(R.id.rg_fragmentCtrl)).getChildAt(s32Index)).setChecked(true);
		settle(null);
	}

	/** The first view of that class under the root, depth first. */
	static <T> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger tap on the view. */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	static void assertShown(View view) {
		assertTrue(view + " is not shown", view.getVisibility() == View.VISIBLE);
	}
}
