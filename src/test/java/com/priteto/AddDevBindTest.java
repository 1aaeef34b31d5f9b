/*
 * Opens the bind screen the way a zone's settings would, picks a camera and its second channel,
 * and saves. It checks that the result names "<id>-CH2". It then opens the panel's camera list and
 * checks that it shows the seeded camera and the new one.
 */
package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.activity.panel.MaIpcListActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A camera bound to a zone of the panel (from the zone's settings), then the panel's list of cameras. */
@RunWith(RobolectricTestRunner.class)
public class AddDevBindTest {
	private static final String PANEL = "SDT000000001";
	/** A 4-channel recorder; the panel's zone 0 already shows camera SDT000000003 (seed). */
	private static final String CAMERA = "SDT000000010";

	@Test
	public void bindACameraThenListThePanelsCameras() {
		MaMainActivity main = AddDevFlow.main();
		// as the zone's settings start it: nothing bound yet, zone 2
		Intent intent = new Intent(main, MaBindDevActivity.class).putExtra("BIND_DEV_ID", "").putExtra("BIND_DEV_CH", 1)
				.putExtra("BIND_DEV_ZONE", 2).putExtra("IT_DEV_ID", PANEL);
		Activity bind = Robolectric.buildActivity(MaBindDevActivity.class, intent).setup().get();
		ListView lvBindDev = (ListView) bind.findViewById(R.id.lv_bind_dev);
		// Stays -1 if the camera isn't listed. If it appears twice, the later row wins.
		int s32Row = -1;
		for (int i = 0; i < lvBindDev.getCount(); i++) {
			// Each row is a HashMap, and the device id sits under the key DevId.
			if (CAMERA.equals(((java.util.HashMap<?, ?>) lvBindDev.getItemAtPosition(i)).get("DevId"))) {
				s32Row = i;
			}
		}
		// No view is passed, and the row index serves as both position and id.
		lvBindDev.performItemClick(null, s32Row, s32Row);
		// its channels: CH2
		AlertDialog dialogCh = ShadowAlertDialog.getLatestAlertDialog();
		// Item indices count from 0, so index 1 is the second channel, CH2.
		shadowOf(dialogCh).clickOnItem(1);
		dialogCh.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BleFlow.idle(100);
		bind.findViewById(R.id.btn_right).performClick();
		MainScreens.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The PARA extra, read through XmlDevice.getStrValue, must join the camera id and the
		// chosen channel.
		assertEquals(CAMERA + "-CH2", XmlDevice.getStrValue(shadowOf(bind).getResultIntent().getStringExtra("PARA")));

		Activity cameras = Robolectric.buildActivity(MaIpcListActivity.class,
				new Intent(main, MaIpcListActivity.class).putExtra("IT_DEV_ID", PANEL)).setup().get();
		MainScreens.settle();
		ListView lvCameras = (ListView) cameras.findViewById(R.id.lv_setting_system);
		List<String> listShown = new ArrayList<String>();
		for (int i = 0; i < lvCameras.getAdapter().getCount(); i++) {
			// Each row is built from the adapter rather than read off the screen, so rows outside
			// the visible area count too.
			View row = lvCameras.getAdapter().getView(i, null, lvCameras);
			listShown.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		}
		// Sorting makes the check independent of list order. "SDT000000003" sorts before
		// "SDT000000010".
		Collections.sort(listShown);
		assertEquals(Arrays.asList("SDT000000003", CAMERA), listShown);
	}
}
