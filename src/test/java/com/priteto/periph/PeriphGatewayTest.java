package com.priteto.periph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.activity.defense.MaSmartGatewayActivity;
import com.activity.defense.MaSmartGatewayVideoActivity;
import com.google.gson.JsonElement;
import com.priteto.R;
import com.seldeto.api.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The smart gateway: its endpoints with their state, a light switched on and off, its camera. */
@RunWith(RobolectricTestRunner.class)
public class PeriphGatewayTest {
	private static final String GATEWAY = "SDT000000005";

	@Test
	public void endpointsShowWithStateSwitchOnAndOffAndCameraOpens() {
		Activity gateway = PeriphFlow.openDevice(GATEWAY);
		assertEquals(MaSmartGatewayActivity.class, gateway.getClass());
		GridView gvDev = (GridView) gateway.findViewById(R.id.gv_dev);
		// five endpoints (the one of App 0 is left out) and the camera tile
		assertEquals(6, gvDev.getAdapter().getCount());
		// Seeded states: tile 0 is off and tile 1 is on.
		assertFalse(tile(gvDev, 0).endsWith(" ON"));
		assertTrue(tile(gvDev, 1).endsWith(" ON"));

		// Each click on the tile flips EP01, so two clicks bring it back to off.
		gvDev.performItemClick(null, 0, 0);
		PeriphFlow.settle(null);
		assertTrue(onf("EP01"));
		assertTrue(tile(gvDev, 0).endsWith(" ON"));
		gvDev.performItemClick(null, 0, 0);
		PeriphFlow.settle(null);
		assertFalse(onf("EP01"));
		assertFalse(tile(gvDev, 0).endsWith(" ON"));

		// Position 5 is the camera tile, placed after the five endpoints.
		gvDev.performItemClick(null, 5, 5);
		assertEquals(MaSmartGatewayVideoActivity.class, PeriphFlow.next(gateway).getClass());
	}

	/**
	 * Builds a new tile view from the adapter, so its text shows the adapter's data at that
	 * moment.
	 */
	private static String tile(GridView gvDev, int position) {
		return PeriphFlow.text((TextView) gvDev.getAdapter().getView(position, null, gvDev).findViewById(R.id.tv_code));
	}

	/**
	 * Finds the endpoint by its Id in the JSON array and returns Onf; an unknown id throws
	 * AssertionError.
	 */
	private static boolean onf(String strEp) {
		for (JsonElement ep : StandInServer.get().device(GATEWAY).m_hmJson.get("Eps").getAsJsonArray()) {
			if (strEp.equals(ep.getAsJsonObject().get("Id").getAsString())) {
				return ep.getAsJsonObject().get("Onf").getAsBoolean();
			}
		}
		throw new AssertionError(strEp);
	}
}
