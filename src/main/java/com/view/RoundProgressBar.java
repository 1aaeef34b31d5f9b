/*
 * Draws a grey full ring and then a green arc over it, whose sweep is the stored progress as a
 * share of 360 degrees. setProgress is the only writer of that value, and each call asks for a
 * redraw.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100 (values outside are held to that
 * range). setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private static final int RING_COLOR = 0xffdddddd;
	private static final int PROGRESS_COLOR = 0xff43a047;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();
	/**
	 * volatile so a value written by setProgress on another thread is seen by onDraw on the UI
	 * thread.
	 */
	private volatile int m_s32Progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int s32Progress) {
		m_s32Progress = Math.max(0, Math.min(MAX, s32Progress));
		// postInvalidate rather than invalidate, because invalidate may only be called on the UI
		// thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side, and the rect is inset by half a stroke so
		// the thick line stays inside the view bounds.
		float strokeWidth = Math.min(getWidth(), getHeight()) / 12f;
		float inset = strokeWidth / 2;
		m_rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		m_paint.setStrokeWidth(strokeWidth);
		m_paint.setColor(RING_COLOR);
		canvas.drawArc(m_rect, 0, 360, false, m_paint);
		m_paint.setColor(PROGRESS_COLOR);
		// A start angle of -90 is twelve o'clock; a progress of 25 gives a sweep of 360 * 25 / 100
		// = 90 degrees, ending at three o'clock.
		canvas.drawArc(m_rect, -90, 360f * m_s32Progress / MAX, false, m_paint);
	}
}
