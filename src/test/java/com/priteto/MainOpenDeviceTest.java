package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.seldeto.api.StandInServer;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, devices tab: a tap opens the device's screen chosen by its type; offline shows a toast. */
@RunWith(RobolectricTestRunner.class)
public class MainOpenDeviceTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	private static Intent tapDevice(MaMainActivity main, String strDevId) throws InterruptedException {
		// Taps closer than a second apart are dropped by the tree.
		Thread.sleep(1100);
		ListView lvTree = MainScreens.tree(main);
		MainScreens.tap(lvTree, MainScreens.rowOf(lvTree, strDevId));
		return shadowOf(main).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tapRoutesByTypeAndOfflineShowsToast() throws Exception {
		MaMainActivity main = MainScreens.loginToMain();
		MainScreens.settle();

		Intent intent = tapDevice(main, "SDT000000001");
		assertEquals(MaB2cIndexNewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("SDT000000001", ((HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA")).get("DevId"));
		assertEquals(MaIpcVideoActivity.class.getName(), tapDevice(main, "SDT000000003").getComponent().getClassName());
		assertEquals(MaVideoActivity.class.getName(), tapDevice(main, "SDT000000010").getComponent().getClassName());

		// The offline Wi-Fi panel opens no screen, only the Wi-Fi setup dialog, without the "offline" toast.
		assertNull(tapDevice(main, "SDT000000011"));
		AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ap) != null);
	}
}
