package com.priteto.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.priteto.AppFlow;
import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.TreeNode;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.robolectric.shadows.ShadowToast;

/**
 * Test helper for the alarm panel screens: opens a device from the main list as a user does, and
 * asks the panel (the server stand-in) for its current values the way the app does.
 */
public final class PanelFlow {
	/** The seeded one-Wi-Fi alarm panel of the demo account (type 0x62000100). */
	public static final String PANEL_ID = "SDT000000001";
	/** The seeded HiFi host of the demo account (type 0x64). */
	public static final String HIFI_ID = "SDT000000009";

	private PanelFlow() {
	}

	/** Logs in with the demo account and taps the device in the main list; returns the screen it opens. */
	public static Activity openDevice(String strDevId) {
		Activity main = AppFlow.loginToMain();
		final ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
		AppFlow.waitFor(() -> position(lvDev, strDevId) >= 0, 10000);
		int s32Pos = position(lvDev, strDevId);
		assertTrue("device " + strDevId + " not listed", s32Pos >= 0);
		lvDev.performItemClick(null, s32Pos, s32Pos);
		return AppFlow.next(main);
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

	/** Sends an XML request to the device and returns its reply document (null when none came). */
	public static StructDocument request(byte[] bytesXml) {
		final StructDocument[] reply = new StructDocument[1];
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 4660) {
					reply[0] = (StructDocument) msg.obj;
				}
				return true;
			}
		});
		NetManage.getSingleton().reqTap(handler, bytesXml, 41222);
		AppFlow.waitFor(() -> reply[0] != null, 10000);
		return reply[0];
	}

	/** The labels of a Host Get command (the panel's current values). */
	public static HashMap<String, String> hostGet(String strDevId, String strThird, String... arrayLabels) {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		StructDocument stDocument = request(XmlDevice.setSimpleParaOrderly(strDevId, "Host", strThird, hmLabel, arrayLabels));
		return stDocument == null ? null : XmlDevice.parseThird(stDocument.getDocument());
	}

	/** Waits until the latest toast shows the string. */
	public static void waitForToast(Activity activity, int s32StrId) {
		String strText = activity.getString(s32StrId);
		AppFlow.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
