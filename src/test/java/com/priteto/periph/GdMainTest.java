package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.activity.guangdianyintong.GdMainActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The DVR alarm host's home screen (GdMainActivity), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class GdMainTest {
	static final String DVR_GD = "SDT000000008";

	@Test
	public void armStayDisarmShowInColoursAndAreReadBack() throws Exception {
		Activity gd = PeriphFlow.openDevice(DVR_GD);
		assertEquals(GdMainActivity.class, gd.getClass());
		// the seeded account is user type 9: no settings entry
		assertEquals(View.GONE, gd.findViewById(R.id.iv_setting).getVisibility());

		PeriphFlow.click(gd, R.id.ll_leaveDefense);
		assertState(gd, R.string.all_system_arm, R.color.bg_arm, 3);
		// stay is refused while armed
		PeriphFlow.click(gd, R.id.ll_stayDefense);
		assertState(gd, R.string.all_system_arm, R.color.bg_arm, 3);
		PeriphFlow.click(gd, R.id.ll_cancelDefense);
		assertState(gd, R.string.all_system_disarm, R.color.bg_disarm, 1);
		PeriphFlow.click(gd, R.id.ll_stayDefense);
		assertState(gd, R.string.all_system_stay, R.color.bg_stay, 2);
		// clear keeps the state
		PeriphFlow.click(gd, R.id.btn_clear);
		assertState(gd, R.string.all_system_stay, R.color.bg_stay, 2);

		// read back: the device list of a new login carries the state the host keeps
		Activity again = PeriphFlow.openDeviceAgain(DVR_GD);
		assertEquals(gd.getString(R.string.all_system_stay), ((TextView) again.findViewById(R.id.tv_defense)).getText().toString());
	}

	@Test
	public void clearFirstKeepsTheSeededState() {
		// clear as the first request shows the host's state (disarmed), not unknown
		Activity gd = PeriphFlow.openDevice(DVR_GD);
		PeriphFlow.click(gd, R.id.btn_clear);
		assertState(gd, R.string.all_system_disarm, R.color.bg_disarm, 1);
	}

	@Test
	public void settingsEntryHiddenForUserTypes5And9() {
		Activity gd = PeriphFlow.openDevice(DVR_GD);
		for (int s32Type : new int[] { 5, 9, 1, 8 }) {
			SharedPreferencesUtil.saveUserType(s32Type);
			Activity again = PeriphFlow.open(gd.getIntent());
			int s32Expected = s32Type == 5 || s32Type == 9 ? View.GONE : View.VISIBLE;
			assertEquals("user type " + s32Type, s32Expected, again.findViewById(R.id.iv_setting).getVisibility());
		}
	}

	@Test
	public void withoutItsDeviceTheScreenCloses() {
		ActivityController<GdMainActivity> controller = Robolectric.buildActivity(GdMainActivity.class).setup();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	/** The host's home screen as an installer (user type 1) sees it: with its settings entry. */
	static Activity asInstaller() {
		Activity gd = PeriphFlow.openDevice(DVR_GD);
		SharedPreferencesUtil.saveUserType(1);
		return PeriphFlow.open(gd.getIntent());
	}

	private static void assertState(Activity gd, int s32Text, int s32Colour, int s32State) {
		assertEquals(gd.getString(s32Text), ((TextView) gd.findViewById(R.id.tv_defense)).getText().toString());
		assertEquals(gd.getColor(s32Colour), ((ColorDrawable) gd.findViewById(R.id.ll_root).getBackground()).getColor());
		assertEquals(s32State, StandInServer.get().device(DVR_GD).m_s32AlarmState);
	}
}
