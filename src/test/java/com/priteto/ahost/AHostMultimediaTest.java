/*
 * Tests the Android host's multimedia screens. The video tab is started with the host's data, and
 * a player report is faked by broadcasting VideoBaseView.BROADCAST_FLAG with DATA_VIDEO_PLAY. The
 * channel test opens the channel screen by explicit intent once openDevice has logged in. It then
 * walks channel, search, add and rename, passing each finished screen's result back with
 * DevSetFlow.result.
 */
package com.priteto.ahost;

import static com.priteto.devset.DevSetFlow.AHOST;
import static com.priteto.devset.DevSetFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaAndroidHostVideoActivity;
import com.activity.defense.MaAndroidHostVideoSettingActivity;
import com.priteto.R;
import com.priteto.devset.DevSetFlow;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Android host → multimedia tab: the host's cameras play; a channel is searched and edited. */
@RunWith(RobolectricTestRunner.class)
public class AHostMultimediaTest {

	@Test
	public void camerasPlayAndFollowThePlayerAndFullScreen() throws Exception {
		// openDevice logs in and opens the host's main screen; tab then starts the video tab with
		// that screen's data.
		Activity video = AHostTabsTest.tab(DevSetFlow.openDevice(AHOST), MaAndroidHostVideoActivity.class);
		// the play button follows what the player reports
		video.sendBroadcast(new Intent(VideoBaseView.BROADCAST_FLAG).putExtra("DATA_VIDEO_PLAY", true));
		// Lets the broadcast be delivered on the main looper before the button is checked.
		settle(null);
		// getCreatedFromResId gives the drawable resource the background was loaded from; the stop
		// drawable shows that the button followed the play report.
		assertEquals(R.drawable.video_ctrl_stop,
				shadowOf(video.findViewById(R.id.btn_stop).getBackground()).getCreatedFromResId());
		video.findViewById(R.id.btn_full_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
	}

	@Test
	public void channelIsSearchedEditedAndListed() throws Exception {
		// Called for its effects (reset, login, device list loaded); the screen it returns is not
		// used.
		DevSetFlow.openDevice(AHOST);
		Intent intent = new Intent().setClassName("com.priteto", MaAndroidHostVideoSettingActivity.class.getName());
		Activity channels = DevSetFlow.row(DevSetFlow.reopenWith(intent.putExtra("IT_DEV_ID", AHOST)), R.id.lv_setting, 0);
		ListView lv = DevSetFlow.list(channels, R.id.lv_setting_system);
		// The host reports two channels, with "Garden" first.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Garden", DevSetFlow.text(lv, 0, R.id.tv_name));

		Activity channel = DevSetFlow.row(channels, 0);
		Activity search = DevSetFlow.click(channel, R.id.iv_more);
		ListView found = DevSetFlow.list(search, R.id.lv_setting_system);
		found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add).performClick();
		// The search screen's result reaches the channel screen only if the add button finished
		// it.
		DevSetFlow.result(channel, search);
		assertEquals("192.168.1.88", ((TextView) channel.findViewById(R.id.tv_ip)).getText().toString());

		DevSetFlow.edit(channel, DevSetFlow.click(channel, R.id.ll_name), "Front garden");
		channel.findViewById(R.id.tv_sure).performClick();
		// settle(channel) waits for the server to answer the save, then passes the finished
		// channel screen on, so the list receives its result.
		DevSetFlow.result(channels, settle(channel));
		ListView again = DevSetFlow.list(channels, R.id.lv_setting_system);
		assertEquals("Front garden", DevSetFlow.text(again, 0, R.id.tv_name));
		// The address picked in the search stays with the channel after the rename.
		assertEquals("192.168.1.88", DevSetFlow.text(again, 0, R.id.tv_ip));
	}
}
