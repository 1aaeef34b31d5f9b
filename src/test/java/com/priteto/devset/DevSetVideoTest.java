/*
 * Drives the DVR's video settings: channel mode, video channels and privacy. The channel mode is
 * set by tapping a row and confirming, then checked through the tick on each row. A camera found
 * by the search screen is carried back into a channel and then into the channel list. Privacy is
 * switched on with a slide and saved. Each change is checked both in StandInServer and on a
 * reopened screen.
 */
package com.priteto.devset;

import static com.priteto.devset.DevSetFlow.DVR;
import static com.priteto.devset.DevSetFlow.click;
import static com.priteto.devset.DevSetFlow.list;
import static com.priteto.devset.DevSetFlow.reopen;
import static com.priteto.devset.DevSetFlow.row;
import static com.priteto.devset.DevSetFlow.settle;
import static com.priteto.devset.DevSetFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.activity.defense.SettingVideoActivity;
import com.priteto.R;
import com.seldeto.api.StandInServer;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DVR → settings → video: channel mode, video channels with the ONVIF search, privacy. */
@RunWith(RobolectricTestRunner.class)
public class DevSetVideoTest {

	/**
	 * The class check makes a wrong row fail here, before any test relies on the screen.
	 */
	private static Activity video() throws Exception {
		Activity video = row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 2);
		assertEquals(SettingVideoActivity.class, video.getClass());
		return video;
	}

	/**
	 * The tick's visibility in a fresh row view from the adapter; VISIBLE marks the mode in force
	 * and INVISIBLE marks the others.
	 */
	private static int tick(ListView lv, int s32Position) {
		return lv.getAdapter().getView(s32Position, null, lv).findViewById(R.id.iv_selected).getVisibility();
	}

	@Test
	public void channelModeTickMovesToTheModeSetAndIsReadBack() throws Exception {
		Activity mode = row(video(), 1);
		// The device starts in the first mode, 4CH.
		assertEquals(View.VISIBLE, tick(list(mode, R.id.lv_setting_system), 0));
		assertEquals(View.INVISIBLE, tick(list(mode, R.id.lv_setting_system), 1));

		DevSetFlow.tap(mode, R.id.lv_setting_system, 1);
		DevSetFlow.confirm();
		// Row 1 stores 8CH, the second of the 4CH,8CH,16CH choices.
		assertEquals("ENU,4CH,8CH,16CH|8CH", StandInServer.get().device(DVR).labels("Client/ChMode").get("Mode"));
		ListView again = list(reopen(mode), R.id.lv_setting_system);
		assertEquals(View.INVISIBLE, tick(again, 0));
		assertEquals(View.VISIBLE, tick(again, 1));
	}

	@Test
	public void cameraFoundByOnvifSearchBecomesTheChannelsCamera() throws Exception {
		Activity channels = row(video(), 0);
		// Four channels are listed, and channel 0 shows its camera's address.
		assertEquals(4, list(channels, R.id.lv_setting_system).getAdapter().getCount());
		assertEquals("192.168.1.64", text(list(channels, R.id.lv_setting_system), 0, R.id.tv_ip));

		Activity channel = row(channels, 0);
		// The more icon opens the search screen, which lists the cameras found.
		Activity search = click(channel, R.id.iv_more);
		ListView found = list(search, R.id.lv_setting_system);
		assertEquals("192.168.1.99", text(found, 0, R.id.tv_ip));
		// Adding row 0 finishes the search screen; its result goes back to the channel screen,
		// which shows the found address in row 2.
		found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add).performClick();
		DevSetFlow.result(channel, search);
		ListView rows = list(channel, R.id.lv_setting_system);
		assertEquals("192.168.1.99", text(rows, 2, R.id.tv_content));

		// Row 7's button ends the channel screen, and after settling its result reaches the
		// channel list, which then shows the new camera for channel 0.
		rows.getAdapter().getView(7, null, rows).findViewById(R.id.btn_param).performClick();
		DevSetFlow.result(channels, settle(channel));
		assertEquals("192.168.1.99", text(list(channels, R.id.lv_setting_system), 0, R.id.tv_ip));
	}

	@Test
	public void privacyIsSwitchedOnAndReadBack() throws Exception {
		Activity privacy = row(video(), 2);
		ListView lv = list(privacy, R.id.lv_setting_system);
		DevSetFlow.slide((SlipButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.sbtn_zone_bypass), true);
		privacy.findViewById(R.id.btn_right).performClick();
		settle(null);
		// m_s32Privacy set to 1 marks privacy on for the device.
		assertEquals(1, StandInServer.get().device(DVR).m_s32Privacy);

		ListView again = list(reopen(privacy), R.id.lv_setting_system);
		// The switch in a fresh row of the reopened screen is selected, so the setting comes back
		// from the device.
		assertTrue(((SlipButton) again.getAdapter().getView(0, null, again).findViewById(R.id.sbtn_zone_bypass)).isSelect());
	}
}
