/*
 * Tests the Android host's home and scenes tabs. tab copies IT_HMDATA from the host main screen's
 * intent into an intent for a tab activity and opens that tab alone, as the host screen starts its
 * tabs. The home test arms the host and checks StandInServer's alarm state, then opens the
 * settings screen and checks its type extra and row count. The scenes test checks that tapping a
 * scene updates both the server's current scene and the selection mark.
 */
package com.priteto.ahost;

import static com.priteto.devset.DevSetFlow.AHOST;
import static com.priteto.devset.DevSetFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.activity.defense.MaAndroidHostHomeActivity;
import com.activity.defense.MaAndroidHostMainActivity;
import com.activity.defense.MaAndroidHostScenesActivity;
import com.activity.defense.MaAndroidHostSettingVideoActivity;
import com.priteto.R;
import com.priteto.devset.DevSetFlow;
import com.seldeto.api.StandInServer;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Android host: the home tab (one-key arm, the host's settings) and the scenes tab. */
@RunWith(RobolectricTestRunner.class)
public class AHostTabsTest {

	/** A tab of the host screen, started with the intent the screen gives its tabs. */
	static Activity tab(Activity main, Class<? extends Activity> cls) {
		Intent intent = new Intent(main, cls);
		// Without this extra the tab has no device data to show.
		intent.putExtra("IT_HMDATA", main.getIntent().getSerializableExtra("IT_HMDATA"));
		return DevSetFlow.reopenWith(intent);
	}

	@Test
	public void homeTabArmsTheHostAndOpensItsSettings() throws Exception {
		Activity main = DevSetFlow.openDevice(AHOST);
		assertEquals(MaAndroidHostMainActivity.class, main.getClass());
		Activity home = tab(main, MaAndroidHostHomeActivity.class);
		home.findViewById(R.id.ll_arm).performClick();
		settle(null);
		assertTrue(ShadowToast.showedToast(home.getString(R.string.all_ctrl_success)));
		// After arming, the server's record of the host holds alarm state 3.
		assertEquals(3, StandInServer.get().device(AHOST).m_s32AlarmState);

		Activity settings = DevSetFlow.click(main, R.id.iv_more);
		assertEquals(MaAndroidHostSettingVideoActivity.class, settings.getClass());
		// The default 0 makes a missing extra fail the check.
		assertEquals(0x1A000000L, settings.getIntent().getLongExtra("IT_DEV_TYPE", 0));
		assertEquals(5, DevSetFlow.list(settings, R.id.lv_setting).getAdapter().getCount());
	}

	@Test
	public void scenesTabListsTheScenesAndRunsOne() throws Exception {
		Activity scenes = tab(DevSetFlow.openDevice(AHOST), MaAndroidHostScenesActivity.class);
		ListView lv = DevSetFlow.list(scenes, R.id.lv_scene);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Night", DevSetFlow.text(lv, 1, R.id.tv_title));
		// Scene 0 starts out marked as selected.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_selected).getVisibility());

		// Taps row 1 ("Night") without following it to another screen.
		DevSetFlow.tap(scenes, R.id.lv_scene, 1);
		// Row 1 leads the server to record SceneNo 2 under Home/CurrentScene.
		assertEquals(2, XmlDevice.getS32Value(StandInServer.get().device(AHOST).labels("Home/CurrentScene").get("SceneNo")));
		assertTrue(lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE);
		// The mark moves: row 0 loses it once row 1 is chosen.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_selected).getVisibility());
	}
}
