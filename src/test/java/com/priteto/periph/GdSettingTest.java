package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaSettingNetActivity;
import com.activity.defense.SettingDeviceInfoActivity;
import com.activity.defense.SettingLogActivity;
import com.activity.defense.SettingNetworkActivity;
import com.activity.defense.SettingPanelActivity;
import com.activity.guangdianyintong.GdSettingDevActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DVR alarm host's settings list: each row opens its screen, which reads and writes the host. */
@RunWith(RobolectricTestRunner.class)
public class GdSettingTest {

	@Test
	public void rowsOpenTheirScreensWhichReadAndWriteTheHost() {
		Activity gd = GdMainTest.asInstaller();
		PeriphFlow.click(gd, R.id.iv_setting);
		Activity settings = PeriphFlow.next(gd);
		assertEquals(GdSettingDevActivity.class, settings.getClass());
		// The settings list gets the host's device type as a long extra; if the extra were
		// missing, the default 0 would fail this check.
		assertEquals(0x85000000L, settings.getIntent().getLongExtra("IT_DEV_TYPE", 0));
		ListView lvSetting = (ListView) settings.findViewById(R.id.lv_setting);
		Class<?>[] screens = { SettingNetworkActivity.class, SettingPanelActivity.class, SettingLogActivity.class,
				SettingDeviceInfoActivity.class };
		assertEquals(screens.length, lvSetting.getAdapter().getCount());
		// Rows are clicked from last to first, and each started intent is taken right after its
		// click, so the network row (0) is opened last.
		for (int i = screens.length - 1; i >= 0; i--) {
			lvSetting.performItemClick(null, i, i);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(GdMainTest.DVR_GD, intent.getStringExtra("IT_DEV_ID"));
			if (i == 0) {
				// the network row: its basic page shows the host's address; a new one is saved
				Activity network = PeriphFlow.open(intent);
				((ListView) network.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
				Activity basic = PeriphFlow.next(network);
				assertEquals(MaSettingNetActivity.class, basic.getClass());
				ListView lvBasic = (ListView) basic.findViewById(R.id.lv_setting_system);
				// The basic network page has seven rows; row 1 edits the address.
				assertEquals(7, lvBasic.getAdapter().getCount());
				lvBasic.performItemClick(null, 1, 1);
				// The edit screen is started for a result, and its PARA extra carries the current
				// address as a typed value.
				Intent edit = shadowOf(basic).getNextStartedActivityForResult().intent;
				assertEquals("192.168.1.88", XmlDevice.getStrValue(edit.getStringExtra("PARA")));
				// Feeds a result back as if the edit screen had returned; the part after the bar
				// is the new address.
				shadowOf(basic).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "IPA,19|192.168.1.99"));
				PeriphFlow.click(basic, R.id.btn_right);
				assertEquals("192.168.1.99",
						XmlDevice.getStrValue(StandInServer.get().device(GdMainTest.DVR_GD).labels("Client/NetPara").get("Ip")));
			}
		}
	}
}
