package com.priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activity.defense.MaMainActivity;
import com.seldeto.api.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto-login: the next start goes from the splash straight to the main screen, which reloads the tree. */
@RunWith(RobolectricTestRunner.class)
public class MainAutoLoginTest {

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void splashOpensMainFromSavedListsAndReloadsTree() {
		MainScreens.loginToMain();
		// A new start of the app: nothing in memory, the lists are in the database.
		MaApplication.setMainAreaList(null);
		MaApplication.setMainDevList(null);
		StandInServer.get().device("SDT000000003").m_strAlias = "Garden camera";

		Activity next = AppFlow.start();
		assertTrue(next instanceof MaMainActivity);
		assertEquals(StandInServer.get().devicesOf(AppFlow.ACCOUNT).size(), MaApplication.getMainDevList().size());
		MainScreens.settle();
		MainScreens.waitTree((MaMainActivity) next, lv -> "Garden camera".equals(MainScreens.aliasOf(lv, "SDT000000003")));
		assertEquals("Garden camera", MainScreens.aliasOf(MainScreens.tree((MaMainActivity) next), "SDT000000003"));
	}
}
