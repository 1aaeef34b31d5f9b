/*
 * Opens the fisheye camera and checks, through its tab bar, the view modes, local recording and
 * snapshots. Tabs are picked by position in rg_fragmentCtrl, and clicks go through
 * VideoFlow.click, which settles StandInServer and the looper after each one. The record and
 * snapshot steps count files in FileUtil's video and picture folders before and after.
 */
package com.priteto.video;

import static com.priteto.video.VideoFlow.click;
import static com.priteto.video.VideoFlow.find;
import static com.priteto.video.VideoFlow.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.activity.defense.MaFishEyeExActivity;
import com.priteto.R;
import com.util.FileUtil;
import com.view.VideoBaseView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fisheye camera (main screen → its row → MaFishEyeExActivity): plays, view modes, record, snapshot. */
@RunWith(RobolectricTestRunner.class)
public class VideoFishEyeTest {

	@Test
	public void playsSwitchesModesRecordsAndShoots() throws Exception {
		Activity fish = VideoFlow.openDevice(VideoFlow.FISHEYE);
		assertTrue(fish instanceof MaFishEyeExActivity);
		VideoBaseView video = find(fish.findViewById(R.id.layout_video), VideoBaseView.class);
		assertTrue(video.isPlay());

		// Tab 3 holds the mode buttons. Mode 3 shows both the bottom strip and the four-pane
		// layout, and mode 1 hides the bottom strip.
		tab(fish, 3);
		click(fish, R.id.btn_mode3);
		assertEquals(View.VISIBLE, video.findViewById(R.id.layout_bottom).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.layout_four).getVisibility());
		click(fish, R.id.btn_mode1);
		assertEquals(View.GONE, video.findViewById(R.id.layout_bottom).getVisibility());

		tab(fish, 2);
		// Because files are counted before and after, one record start and stop must add exactly
		// one file, whatever was there already.
		int s32Videos = new File(FileUtil.getLocalVideoPath()).list().length;
		click(fish, R.id.ibtn_record);
		assertTrue(video.isRecord());
		click(fish, R.id.ibtn_record);
		assertFalse(video.isRecord());
		assertEquals(s32Videos + 1, new File(FileUtil.getLocalVideoPath()).list().length);
		int s32Shots = new File(FileUtil.getPicPath()).list().length;
		// One snapshot click must add exactly one picture file.
		click(fish, R.id.ibtn_shotscreen);
		assertEquals(s32Shots + 1, new File(FileUtil.getPicPath()).list().length);
	}
}
