/*
 * Static helpers that find a view by id, either in an Activity's content or under a given View,
 * cast it to the expected widget class, attach a click or touch listener, and return the typed
 * view for further use. Each method does the lookup, cast and attach in one step, so the view must
 * already be inflated. An id that is not found makes the listener call throw NullPointerException,
 * and an id bound to another widget class throws ClassCastException.
 */
package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ButtonUtil {
	
	/**
	 * Searches the Activity's whole hierarchy, so it only works after setContentView.
	 */
	public static Button setButtonListener(Activity cActivity, int nId, View.OnClickListener listener) {
		Button button = (Button)cActivity.findViewById(nId);
		button.setOnClickListener(listener);
		return button;
	}
		
	/**
	 * Searches only under cView, as for an inflated row or dialog.
	 */
	public static Button setButtonListener(View cView, int nId, View.OnClickListener listener) {
		Button button = (Button)cView.findViewById(nId);
		button.setOnClickListener(listener);
		return button;
	}
	
	public static ImageButton setImageButtonListener(Activity cActivity, int nId, View.OnClickListener listener) {
		ImageButton button = (ImageButton)cActivity.findViewById(nId);
		button.setOnClickListener(listener);
		return button;
	}
	
	public static ImageButton setImageButtonListener(View cView, int nId, View.OnClickListener listener) {
		ImageButton button = (ImageButton)cView.findViewById(nId);
		button.setOnClickListener(listener);
		return button;
	}
	/**
	 * The listener's return value decides whether the touch is consumed.
	 */
	public static Button setButtonTouchListener(Activity cActivity, int nId, View.OnTouchListener listener) {
		Button button = (Button)cActivity.findViewById(nId);
		button.setOnTouchListener(listener);
		return button;
	}
	
	public static LinearLayout setLayoutListener(Activity cActivity, int nId, View.OnClickListener listener) {
		LinearLayout layout = (LinearLayout)cActivity.findViewById(nId);
		layout.setOnClickListener(listener);
		return layout;
	}
	
	public static RelativeLayout setRelativeLayout(Activity cActivity, int nId, View.OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout)cActivity.findViewById(nId);
		layout.setOnClickListener(listener);
		return layout;
	}
	
	public static RelativeLayout setRelativeLayout(View cView, int nId, View.OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout)cView.findViewById(nId);
		layout.setOnClickListener(listener);
		return layout;
	}
	
}
