/*
 * Paints the scan overlay from the frame rectangle that CameraManager computes. Four mask strips
 * cover the area around the frame, eight short bars form its corner marks, and a 2-pixel line
 * crosses its middle. Nothing is drawn until the manager exists and has a laid-out preview.
 * drawViewfinder only asks for a redraw.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: dims everything but the scan frame, which gets corner marks and a line
 * across its middle.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff43a047;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int s32Width = getWidth(), s32Height = getHeight();
		m_paint.setColor(MASK_COLOR);
		// The top and bottom strips span the full width, and the side strips only the frame's
		// height, so no area is dimmed twice.
		canvas.drawRect(0, 0, s32Width, frame.top, m_paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, m_paint);
		canvas.drawRect(frame.right, frame.top, s32Width, frame.bottom, m_paint);
		canvas.drawRect(0, frame.bottom, s32Width, s32Height, m_paint);
		m_paint.setColor(FRAME_COLOR);
		// Corner arms are an eighth of the frame's width, 60 px for a 480 px frame, and each bar
		// is 6 px thick.
		int s32Corner = frame.width() / 8, s32Thick = 6;
		canvas.drawRect(frame.left, frame.top, frame.left + s32Corner, frame.top + s32Thick, m_paint);
		canvas.drawRect(frame.left, frame.top, frame.left + s32Thick, frame.top + s32Corner, m_paint);
		canvas.drawRect(frame.right - s32Corner, frame.top, frame.right, frame.top + s32Thick, m_paint);
		canvas.drawRect(frame.right - s32Thick, frame.top, frame.right, frame.top + s32Corner, m_paint);
		canvas.drawRect(frame.left, frame.bottom - s32Thick, frame.left + s32Corner, frame.bottom, m_paint);
		canvas.drawRect(frame.left, frame.bottom - s32Corner, frame.left + s32Thick, frame.bottom, m_paint);
		canvas.drawRect(frame.right - s32Corner, frame.bottom - s32Thick, frame.right, frame.bottom, m_paint);
		canvas.drawRect(frame.right - s32Thick, frame.bottom - s32Corner, frame.right, frame.bottom, m_paint);
		int s32Middle = frame.centerY();
		// The line runs from centerY - 1 to centerY + 1 and stops short of the left and right
		// edges by the bar thickness.
		canvas.drawRect(frame.left + s32Thick, s32Middle - 1, frame.right - s32Thick, s32Middle + 1, m_paint);
	}
}
