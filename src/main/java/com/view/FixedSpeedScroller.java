/*
 * Ignores the duration that the caller, such as a ViewPager, asks for and gives every scroll
 * m_s32Duration (500 ms), so each page change takes the same time whatever its distance.
 */
package com.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager 翻页滚动器：每次翻页用固定的时长
 */
public class FixedSpeedScroller extends Scroller {
	private int m_s32Duration = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int s32StartX, int s32StartY, int s32Dx, int s32Dy, int s32Duration) {
		super.startScroll(s32StartX, s32StartY, s32Dx, s32Dy, m_s32Duration);
	}

	@Override
	public void startScroll(int s32StartX, int s32StartY, int s32Dx, int s32Dy) {
		super.startScroll(s32StartX, s32StartY, s32Dx, s32Dy, m_s32Duration);
	}
}
