/*
 * Drives a DVR's log screens and checks that the alarm log fills by pages while the operation log
 * lists its entries. Counts subtract one from the adapter count to leave out the footer item. The
 * alarm list starts with 20 rows and grows to 25 after one pull. A second pull leaves it at 25.
 */
package com.priteto.devset;

import static com.priteto.devset.DevSetFlow.DVR;
import static com.priteto.devset.DevSetFlow.row;
import static com.priteto.devset.DevSetFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DVR → settings → logs: the alarm and operation logs page through the device's lists. */
@RunWith(RobolectricTestRunner.class)
public class DevSetLogTest {

	/** Rows shown (without the footer) after the list is laid out and scrolled to its end. */
	private static int pull(Activity log) {
		PullableLoadMoreListView lv = (PullableLoadMoreListView) DevSetFlow.list(log, R.id.lv_list);
		settle(null);
		// An idle scroll state is reported straight to the list. The settle calls around it let
		// the layout finish before it and let the new rows arrive after it.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(null);
		// The list is looked up again instead of reusing lv, so the count comes from the adapter
		// as it stands now.
		return DevSetFlow.list(log, R.id.lv_list).getAdapter().getCount() - 1;
	}

	@Test
	public void alarmLogLoadsPageByPage() throws Exception {
		Activity logs = row(DevSetFlow.openSettings(DVR), R.id.lv_setting, 3);
		Activity alarm = row(logs, 0);
		PullableLoadMoreListView lv = (PullableLoadMoreListView) DevSetFlow.list(alarm, R.id.lv_list);
		settle(null);
		// The first page holds 20 rows before any scroll.
		assertEquals(20, lv.getAdapter().getCount() - 1);
		// One pull brings the last 5 rows (20 + 5 = 25); a second pull adds nothing, so loading
		// stops at the end of the list.
		assertEquals(25, pull(alarm));
		assertEquals(25, pull(alarm));

		Activity operation = row(logs, 1);
		DevSetFlow.list(operation, R.id.lv_list);
		settle(null);
		PullableLoadMoreListView ops = (PullableLoadMoreListView) DevSetFlow.list(operation, R.id.lv_list);
		// The operation log holds 5 entries, and its first row's content starts with the user name
		// admin.
		assertEquals(5, ops.getAdapter().getCount() - 1);
		TextView content = (TextView) ops.getAdapter().getView(0, null, ops).findViewById(R.id.tv_content);
		assertTrue(content.getText().toString().startsWith("admin"));
	}
}
