/*
 * Shows CalendarDialog on a bare Activity with 4 channels and checks its month header, its channel
 * spinner and the OK button when no day is picked. The header is compared with a "year - month"
 * text built from Calendar after paging the ViewPager a year forward and then thirteen months
 * back.
 */
package com.priteto.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import com.priteto.R;
import com.view.calendarview.CalendarDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The replay calendar: its pages move by a month both ways, its channels, and OK without a day. */
@RunWith(RobolectricTestRunner.class)
public class VideoCalendarTest {

	private static String header(CalendarDialog dialog) {
		// Joins the year and month TextViews with nothing in between, so together they must read
		// in the same "year - month" form that header(Calendar) builds.
		return ((TextView) dialog.findViewById(R.id.show_year_view)).getText() + ""
				+ ((TextView) dialog.findViewById(R.id.show_month_view)).getText();
	}

	private static String header(Calendar calendar) {
		// Calendar.MONTH is zero-based, so 1 is added; for example, index 4 prints as 5.
		return calendar.get(Calendar.YEAR) + " - " + (calendar.get(Calendar.MONTH) + 1);
	}

	@Test
	public void pagesMoveByMonthsAndOkWantsADay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarDialog dialog = new CalendarDialog(activity, 4);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		Calendar month = Calendar.getInstance();
		assertEquals(header(month), header(dialog));
		// The spinner offers one entry per channel passed to the dialog, here 4.
		assertEquals(4, ((Spinner) dialog.findViewById(R.id.spinner)).getAdapter().getCount());

		ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewpager);
		// twelve pages on: the same month a year later
		for (int i = 1; i <= 12; i++) {
			// Pages are moved one at a time, from 499 to 510, with no animation, so each page step
			// runs in turn. The test counts pages from 498 as the current month.
			pager.setCurrentItem(498 + i, false);
		}
		month.add(Calendar.YEAR, 1);
		assertEquals(header(month), header(dialog));
		// thirteen back: the month before this one
		for (int i = 11; i >= -1; i--) {
			// Moves from 509 down to 497: thirteen steps, ending one page before 498.
			pager.setCurrentItem(498 + i, false);
		}
		// A year ahead minus thirteen months gives the month before the current one.
		month.add(Calendar.MONTH, -13);
		assertEquals(header(month), header(dialog));

		// OK without a picked day leaves the dialog open. The toast is waited for up to two
		// seconds because it may appear later.
		dialog.findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		com.priteto.AppFlow.waitFor(() -> "Please pick a day".equals(ShadowToast.getTextOfLatestToast()), 2000);
		assertEquals("Please pick a day", ShadowToast.getTextOfLatestToast());
	}
}
