/*
 * A LinearLayout whose height is forced to 9/22 of the width it measures, using an EXACTLY height
 * spec; children are then measured by the normal LinearLayout rules. Example: a 440 px width gives
 * a height of 440 * 9 / 22 = 180. An UNSPECIFIED width spec measures as 0, which gives a height of
 * 0.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RatioElevenNineView extends LinearLayout{
	public RatioElevenNineView(Context context) {
		super(context);
	}

	public RatioElevenNineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int s32WidthMeasureSpec, int s32HeightMeasureSpec) {
		int s32Width = measureWidth(s32WidthMeasureSpec);
		super.onMeasure(s32WidthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec((s32Width * 9 / 22), View.MeasureSpec.EXACTLY));
	}

	/**
	 * EXACTLY and AT_MOST specs yield the spec size. Other modes return 0.
	 */
	private int measureWidth(int s32MeasureSpec) {
		int s32Result = 0;
		int s32SpecMode = View.MeasureSpec.getMode(s32MeasureSpec);
		int s32SpecSize = View.MeasureSpec.getSize(s32MeasureSpec);
		if (s32SpecMode == View.MeasureSpec.EXACTLY) {
			s32Result = s32SpecSize;
		} else {
			if (s32SpecMode == View.MeasureSpec.AT_MOST) {
				s32Result = s32SpecSize;
			}
		}
		return s32Result;
	}
}
