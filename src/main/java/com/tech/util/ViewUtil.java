/*
 * Finds a view by id in an activity or in a parent view, attaches a click or long-click listener
 * and returns the view for further use. It also converts dp to pixels with the system display
 * metrics and reads the width of the activity's default display in pixels.
 */
package com.tech.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Looks up a view, attaches the listener and returns the view, as ButtonUtil does for buttons.
 */
public class ViewUtil {

	public static View setViewListener(Activity cActivity, int nId, View.OnClickListener listener) {
		// findViewById returns null for an id the layout does not hold, and the next line then
		// throws NullPointerException.
		View view = cActivity.findViewById(nId);
		view.setOnClickListener(listener);
		return view;
	}

	public static View setViewListener(View cView, int nId, View.OnClickListener listener) {
		View view = cView.findViewById(nId);
		view.setOnClickListener(listener);
		return view;
	}

	public static View setViewLongListener(Activity cActivity, int nId, View.OnLongClickListener listener) {
		View view = cActivity.findViewById(nId);
		view.setOnLongClickListener(listener);
		return view;
	}

	public static int dp2px(int dp) {
		// Multiplies by the system density and adds 0.5 before truncating, so 10 dp at density
		// 2.75 gives 27.5 + 0.5, which is 28 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getWindowWidth(Activity cActivity) {
		DisplayMetrics dm = new DisplayMetrics();
		cActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
