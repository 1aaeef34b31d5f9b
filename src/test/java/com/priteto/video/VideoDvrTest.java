/*
 * Opens the DVR from the main screen's tree and checks MaVideoActivity. Its channel grid lists
 * four channels, a tapped channel plays alone in MaRealSingleFragment, and a double tap on that
 * video switches to MaRealMultiFragment with four video views. collect and videos gather every
 * VideoBaseView under the video container depth first, and they do not search inside a
 * VideoBaseView.
 */
package com.priteto.video;

import static com.priteto.video.VideoFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.activity.defense.MaVideoActivity;
import com.priteto.AppFlow;
import com.priteto.R;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.view.VideoBaseView;
import com.view.VideoViewEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DVR/NVR (main screen → its row → MaVideoActivity): channel grid, single view, four-up view. */
@RunWith(RobolectricTestRunner.class)
public class VideoDvrTest {

	/**
	 * A VideoBaseView is added without visiting its children; other view groups are searched child
	 * by child.
	 */
	private static void collect(View view, List<VideoBaseView> list) {
		if (view instanceof VideoBaseView) {
			list.add((VideoBaseView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), list);
			}
		}
	}

	private static List<VideoBaseView> videos(Activity activity) {
		List<VideoBaseView> list = new ArrayList<VideoBaseView>();
		collect(activity.findViewById(R.id.layout_fragmentVideo), list);
		return list;
	}

	@Test
	public void channelGridSingleAndFourUp() throws Exception {
		Activity dvr = VideoFlow.openDevice(VideoFlow.DVR);
		assertTrue(dvr instanceof MaVideoActivity);
		GridView gvCh = (GridView) dvr.findViewById(R.id.gv_ch);
		assertEquals(4, gvCh.getAdapter().getCount());

		// a channel of the grid plays alone in the single view
		gvCh.performItemClick(null, 2, 2);
		settle(null);
		// The fragment in layout_fragmentVideo tells which view is shown.
		assertTrue(((FragmentActivity) dvr).getSupportFragmentManager().findFragmentById(R.id.layout_fragmentVideo) instanceof MaRealSingleFragment);
		VideoBaseView playing = null;
		// Exactly one video may be playing, because a second one fails the null check. It must be
		// channel 2, the grid position that was tapped.
		for (VideoBaseView video : videos(dvr)) {
			if (video.isPlay()) {
				assertEquals(null, playing);
				playing = video;
			}
		}
		assertEquals(2, ((VideoViewEx) playing).getCh());

		// a double tap on it shows the four channels
		VideoFlow.tap(playing);
		VideoFlow.tap(playing);
		settle(null);
		assertTrue(((FragmentActivity) dvr).getSupportFragmentManager().findFragmentById(R.id.layout_fragmentVideo) instanceof MaRealMultiFragment);
		// the four-up pages are filled on a worker thread
		AppFlow.waitFor(() -> videos(dvr).size() == 4, 5000);
		assertEquals(4, videos(dvr).size());
		// The video that played in the single view is still playing after the switch.
		assertTrue(playing.isPlay());
	}
}
