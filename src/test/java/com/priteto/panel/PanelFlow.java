package com.priteto.panel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.priteto.AppFlow;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.custom.TreeNode;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for the alarm panel screens: opens a device from the main list as a user does, works
 * the screens (rows, editors, dialogs, switches) and asks the panel (the server stand-in) for its
 * current values the way the app does.
 */
public final class PanelFlow {
	/** The seeded one-Wi-Fi alarm panel of the demo account (type 0x62000100). */
	public static final String PANEL_ID = "SDT000000001";
	/** The seeded HiFi host of the demo account (type 0x64). */
	public static final String HIFI_ID = "SDT000000009";
	/** The seeded max panel (0x63), Wi-Fi panel (0x62) and two-panel GSM panel (0x60, doorbell) of panel@example.com. */
	public static final String MAX_ID = "SDT000000061";
	public static final String WIFI_ID = "SDT000000062";
	public static final String TWO_ID = "SDT000000063";

	private static final Map<Activity, Integer> s_hmRequestCode = new HashMap<Activity, Integer>();

	private PanelFlow() {
	}

	/**
	 * Starts the server stand-in afresh, then the app from its launcher, and logs in with the account
	 * that holds the device.
	 */
	public static Activity login(String strDevId) {
		StandInServer.reset();
		// A phone's Wi-Fi scan lists no network here (Robolectric's holds no list at all).
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new ArrayList<ScanResult>());
		AppFlow.useThisMachine();
		boolean bOwn = strDevId.compareTo("SDT000000060") > 0;
		Activity main = AppFlow.login(AppFlow.start(), bOwn ? "panel@example.com" : AppFlow.ACCOUNT,
				bOwn ? "panel123" : AppFlow.PASSWORD);
		ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
		waitFor(() -> position(lvDev, strDevId) >= 0, 10000);
		assertTrue("device " + strDevId + " not listed", position(lvDev, strDevId) >= 0);
		return main;
	}

	/** Logs in and taps the device in the main list; returns the screen it opens. */
	public static Activity openDevice(String strDevId) {
		return tapDevice(login(strDevId), strDevId);
	}

	/** Taps the device in the main list; returns the screen it opens. */
	public static Activity tapDevice(Activity main, String strDevId) {
		ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
		int s32Pos = position(lvDev, strDevId);
		lvDev.performItemClick(null, s32Pos, s32Pos);
		return AppFlow.next(main);
	}

	/** The device's map as the main list holds it (what a device screen gets as IT_HMDATA). */
	public static HashMap<String, Object> deviceMap(Activity main, String strDevId) {
		ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
		return ((TreeNode) lvDev.getAdapter().getItem(position(lvDev, strDevId))).getHmData();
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

	/** Builds the activity that the intent names. */
	public static Activity open(Intent intent) {
		return AppFlow.open(intent);
	}

	/** Taps a view (the latest toast is forgotten first). */
	public static void click(Activity activity, int s32ViewId) {
		ShadowToast.reset();
		activity.findViewById(s32ViewId).performClick();
		idle();
	}

	/** Taps a view and returns the screen it opens. */
	public static Activity tap(Activity activity, int s32ViewId) {
		activity.findViewById(s32ViewId).performClick();
		return next(activity);
	}

	/** Taps a list row. */
	public static void tapRow(Activity activity, int s32ListId, int s32Pos) {
		ShadowToast.reset();
		AdapterView<?> lv = (AdapterView<?>) activity.findViewById(s32ListId);
		lv.performItemClick(null, s32Pos, s32Pos);
	}

	/** Taps a list row and returns the screen it opens. */
	public static Activity openRow(Activity activity, int s32ListId, int s32Pos) {
		tapRow(activity, s32ListId, s32Pos);
		return next(activity);
	}

	/** The screen the activity started last (for a result or not), built as the system would. */
	public static Activity next(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), started);
		Activity child = open(started.intent);
		s_hmRequestCode.put(child, started.requestCode);
		return child;
	}

	/** Hands the result of a finished screen to the screen that started it. */
	public static void back(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		shadowOf(parent).callOnActivityResult(s_hmRequestCode.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Types a value into the generic editor and saves it. */
	public static void edit(Activity editor, String strValue) {
		ShadowToast.reset();
		((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
		editor.findViewById(R.id.btn_right).performClick();
		idle();
	}

	/** Rows of a list, without its header and footer rows. */
	public static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits until the list shows the number of rows. */
	public static ListView waitRows(Activity activity, int s32ListId, int s32Rows) {
		ListView lv = (ListView) activity.findViewById(s32ListId);
		waitFor(() -> rows(lv) == s32Rows, 10000);
		return lv;
	}

	/**
	 * Scrolls the list to its last row, as a user does to see more: a pull-to-load list then tells
	 * its screen to load the next page.
	 */
	public static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		idle();
		((PullableLoadMoreListView.OnLoadListener) lv.getContext()).onLoad((PullableLoadMoreListView) lv);
		idle();
	}

	/** A fresh view of a list row, as the list's adapter makes it. */
	public static View rowView(ListView lv, int s32Pos) {
		return lv.getAdapter().getView(s32Pos + lv.getHeaderViewsCount(), null, lv);
	}

	/** Slides a SlipButton to on or off, as a finger does. */
	public static void slide(View slipButton, boolean bOn) {
		ShadowToast.reset();
		long s64Now = SystemClock.uptimeMillis();
		slipButton.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		float fX = bOn ? slipButton.getResources().getDrawable(R.drawable.skin_slip_on_bg).getIntrinsicWidth() - 1 : 0;
		slipButton.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 50, MotionEvent.ACTION_UP, fX, 1, 0));
		idle();
	}

	/** Presses the button (AlertDialog.BUTTON_*) of the dialog showing last. */
	public static void dialogButton(int s32Which) {
		ShadowToast.reset();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(s32Which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, letting its clock move on (the screens post
	 * their list requests with a short delay) while the stand-in answers on its own thread.
	 */
	public static void waitFor(BooleanSupplier condition, long s64TimeoutMs) {
		long s64End = System.currentTimeMillis() + s64TimeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean() || System.currentTimeMillis() > s64End) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Sends an XML request to the device and returns its reply document (null when none came). */
	public static StructDocument request(byte[] bytesXml) {
		final StructDocument[] reply = new StructDocument[1];
		String strXml = new String(bytesXml, java.nio.charset.StandardCharsets.UTF_8);
		String strThird = strXml.replaceAll("(?s).*?<Root><\\w+><(\\w+)[/>].*", "$1");
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MsgDefined.CMD_XML) {
					String[] arrayLabels = ((StructDocument) msg.obj).getArrayLabels();
					// A reply to another request is a screen's, still on its way.
					if (strThird.equals(arrayLabels[arrayLabels.length - 1])) {
						reply[0] = (StructDocument) msg.obj;
					}
				}
				return true;
			}
		});
		NetManage.getSingleton().reqTap(handler, bytesXml, 41222);
		waitFor(() -> reply[0] != null, 10000);
		return reply[0];
	}

	/** The labels of a Host Get command (the panel's current values). */
	public static HashMap<String, String> hostGet(String strDevId, String strThird, String... arrayLabels) {
		StructDocument stDocument = request(XmlDevice.setSimpleParaOrderly(strDevId, "Host", strThird,
				new HashMap<String, String>(), arrayLabels));
		return stDocument == null ? null : XmlDevice.parseThird(stDocument.getDocument());
	}

	/** The item at an index of one of the panel's lists (Host/Get<X>). */
	public static HashMap<String, String> hostItem(String strDevId, String strThird, int s32Index) {
		StructDocument stDocument = request(XmlDevice.getList(strDevId, s32Index, strThird));
		return XmlDevice.parseMultilList(stDocument.getDocument(), strThird).getList().get(0);
	}

	/** The leaf value at an index of one of the panel's lists (Host/Get<X> of codes or numbers). */
	public static String hostLeaf(String strDevId, String strThird, int s32Index) {
		StructDocument stDocument = request(XmlDevice.getList(strDevId, s32Index, strThird));
		return XmlDevice.parseListDataThirdLabel(stDocument.getDocument(), "Host", strThird).getStringData().get(0);
	}

	/** Waits until the latest toast shows the string. */
	public static void waitForToast(Activity activity, int s32StrId) {
		String strText = activity.getString(s32StrId);
		waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
