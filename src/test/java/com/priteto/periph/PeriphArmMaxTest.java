package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;

import com.priteto.R;
import com.quarevex.MaArmMaxFragment;
import com.seldeto.api.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The multi-area arm panel: on the screen of a multi-area (SIA) camera its areas show with their
 * arm state; one is disarmed, another armed, and the states are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriphArmMaxTest {
	private static final String HOST = "SDT000000012";

	@Test
	public void areasShowWithArmStateAndOneIsArmedAndDisarmed() {
		MaArmMaxFragment panel = panel(PeriphFlow.openDevice(HOST));
		com.view.HorizontalListView hlsArea = (com.view.HorizontalListView) panel.getView().findViewById(R.id.hls_area);
		Adapter adapter = hlsArea.getAdapter();
		// the whole host, the two areas, the "add" tile
		assertEquals(4, adapter.getCount());
		// Adapter position 2 is the area "Garage" (armed, 0), and position 1 is the other area
		// (disarmed, 1).
		assertEquals("Garage", area(adapter, 2).name);
		assertEquals(0, area(adapter, 2).alarmStatus);
		assertEquals(1, area(adapter, 1).alarmStatus);

		// The tile is clicked before the button; the area number read back below equals the
		// adapter position (2, then 1).
		hlsArea.performItemClick(hlsArea.getChildAt(2), 2, 2);
		panel.getView().findViewById(R.id.ll_disarm).performClick();
		PeriphFlow.settle(null);
		assertEquals(1, alarmStatus(2));
		hlsArea.performItemClick(hlsArea.getChildAt(1), 1, 1);
		panel.getView().findViewById(R.id.ll_arm).performClick();
		PeriphFlow.settle(null);
		assertEquals(0, alarmStatus(1));

		// A fresh login's panel must show the swapped states: area 1 armed, area 2 disarmed.
		Adapter again = ((com.view.HorizontalListView) panel(PeriphFlow.openDeviceAgain(HOST)).getView()
				.findViewById(R.id.hls_area)).getAdapter();
		assertEquals(0, area(again, 1).alarmStatus);
		assertEquals(1, area(again, 2).alarmStatus);
	}

	/**
	 * Returns the first MaArmMaxFragment among the activity's support fragments; if none is found,
	 * the error names the screen.
	 */
	private static MaArmMaxFragment panel(Activity video) {
		for (Fragment f : ((FragmentActivity) video).getSupportFragmentManager().getFragments()) {
			if (f instanceof MaArmMaxFragment) {
				return (MaArmMaxFragment) f;
			}
		}
		throw new AssertionError("no multi-area arm panel on " + video.getClass().getSimpleName());
	}

	/**
	 * Reads the adapter item as AreaInfo and fails if it is null.
	 */
	private static MaArmMaxFragment.AreaInfo area(Adapter adapter, int position) {
		MaArmMaxFragment.AreaInfo area = (MaArmMaxFragment.AreaInfo) adapter.getItem(position);
		assertNotNull(area);
		return area;
	}

	/**
	 * Finds the server's area record whose decoded AreaNo matches and returns its decoded
	 * AlarmStatus; an unknown area throws AssertionError.
	 */
	private static int alarmStatus(int s32AreaNo) {
		for (Object o : StandInServer.get().device(HOST).m_hmLists.get("Home/AreaList")) {
			if (PeriphFlow.s32(((Map<?, ?>) o).get("AreaNo")) == s32AreaNo) {
				return PeriphFlow.s32(((Map<?, ?>) o).get("AlarmStatus"));
			}
		}
		throw new AssertionError(s32AreaNo);
	}
}
