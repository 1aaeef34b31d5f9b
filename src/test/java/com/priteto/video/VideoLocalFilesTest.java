/*
 * Drives the app end to end under Robolectric: it logs in, opens a camera, records about a second
 * of video and takes a snapshot, then checks the results from the settings tab. The local-video
 * list must hold exactly one file, which plays and shows a length of one to nine seconds. The
 * snapshot grid must hold one picture, and both its cell and its full-size view must carry a
 * drawable. The second half counts what the first half made, so the steps must run in this order
 * within the one test.
 */
package com.priteto.video;

import static com.priteto.video.VideoFlow.click;
import static com.priteto.video.VideoFlow.find;
import static com.priteto.video.VideoFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaViewBigImageActivity;
import com.priteto.R;
import com.view.RealView;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Local files (main screen → settings): a video recorded from a camera plays, a snapshot shows in the grid (decoded
 * as pictures are under native graphics) and opens big. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLocalFilesTest {

	@Test
	public void recordedVideoPlaysAndSnapshotOpensBig() throws Exception {
		Activity main = VideoFlow.loginToMain();
		Activity ipc = VideoFlow.openDevice(main, VideoFlow.IPC);
		// The camera view is found by type under the fragment's container, and the tap plus settle
		// start its playback before recording is toggled.
		VideoBaseView camera = find(ipc.findViewById(R.id.layout_fragmentVideo), VideoBaseView.class);
		VideoFlow.tap(camera);
		settle(null);
		click(ipc, R.id.btn_record);
		// Waiting 1100 ms makes the recording last over a second, so its end time can pass the
		// 00:00:0[1-9] check below rather than show 00:00:00.
		Thread.sleep(1100);
		click(ipc, R.id.btn_record);
		click(ipc, R.id.btn_screenshot);
		// Finishing the camera screen brings the test back to the main activity, whose settings
		// tab holds the local-file entries.
		ipc.finish();

		((RadioButton) main.findViewById(R.id.rb_setting)).setChecked(true);
		settle(null);
		click(main, R.id.rl_local_video);
		Activity videos = VideoFlow.next(main);
		assertTrue(videos instanceof MaLocalVideoActivity);
		ListView lvFiles = (ListView) videos.findViewById(R.id.lv_onlineFile);
		// Exactly one entry is expected: the recording made above.
		assertEquals(1, lvFiles.getAdapter().getCount());
		lvFiles.performItemClick(null, 0, 0);
		settle(null);
		RealView player = find(videos.findViewById(R.id.layout_video), RealView.class);
		assertTrue(player.isPlay());
		// the end time shows the recording's length (over a second)
		String strEnd = ((android.widget.TextView) player.findViewById(R.id.tv_timeEnd)).getText().toString();
		// The pattern accepts only lengths of 1 to 9 seconds.
		assertTrue(strEnd, strEnd.matches("00:00:0[1-9]"));

		// The click goes to the main activity again, and the next screen is taken relative to
		// main, not to the video list.
		click(main, R.id.rl_local_shot_screen);
		Activity shots = VideoFlow.next(main);
		assertTrue(shots instanceof MaLocalShotScreenActivity);
		GridView gvShots = (GridView) shots.findViewById(R.id.gv_image);
		assertEquals(1, gvShots.getAdapter().getCount());
		// Building the cell through the adapter directly lets its ImageView be checked without a
		// layout pass; native graphics mode lets the snapshot decode into a real drawable.
		android.view.View cell = gvShots.getAdapter().getView(0, null, gvShots);
		assertNotNull(((ImageView) cell.findViewById(R.id.iv_local_shot_screen)).getDrawable());
		gvShots.performItemClick(cell, 0, 0);
		Activity big = VideoFlow.next(shots);
		assertTrue(big instanceof MaViewBigImageActivity);
		assertNotNull(((ImageView) big.findViewById(R.id.iv_local_shot_screen)).getDrawable());
	}
}
