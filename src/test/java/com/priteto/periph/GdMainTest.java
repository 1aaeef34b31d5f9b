package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.activity.guangdianyintong.GdMainActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DVR alarm host's home screen (GdMainActivity), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class GdMainTest {
	private static final String DVR_GD = "SDT000000008";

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

	private static void assertState(Activity gd, int s32Text, int s32Colour, int s32State) {
		assertEquals(gd.getString(s32Text), ((TextView) gd.findViewById(R.id.tv_defense)).getText().toString());
		assertEquals(gd.getColor(s32Colour), ((ColorDrawable) gd.findViewById(R.id.ll_root).getBackground()).getColor());
		assertEquals(s32State, StandInServer.get().device(DVR_GD).m_s32AlarmState);
	}
}
