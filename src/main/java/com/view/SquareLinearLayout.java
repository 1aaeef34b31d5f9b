/*
 * Replaces the height measure spec with an exact spec equal to the offered width, so the children
 * are laid out in a square whatever height the parent allows.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 正方形布局：高度等于宽度（鱼眼视频）
 */
public class SquareLinearLayout extends LinearLayout {
	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int s32WidthMeasureSpec, int s32HeightMeasureSpec) {
		int s32Width = View.MeasureSpec.getSize(s32WidthMeasureSpec);
		// The width spec passes through unchanged; with a width spec of 720 AT_MOST the height
		// becomes exactly 720.
		super.onMeasure(s32WidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(s32Width, View.MeasureSpec.EXACTLY));
	}
}
