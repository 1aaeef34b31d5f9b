/*
 * Draws a disc whose shader is a hue sweep covered by a white-to-transparent radial gradient, so
 * the centre is white and the rim fully saturated, and a ring marks the chosen colour. m_colorHsv
 * holds the one current colour: setColor and touches write it, and onDraw turns it back into a
 * position with the angle and radius rule that updateHsv uses to read it. The shaders depend on
 * the size, so onSizeChanged builds them.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色环选择器：角度为色相（0~360），到圆心的距离为饱和度（0~1），亮度固定为1。
 * Dragging reports colorSelectedHSV, lifting the finger colorSelectedEndHSV and colorSelected.
 * The view is square: the smaller of the measured width and height.
 */
public class HSVColorWheel extends View {
	private static final int POINTER_RADIUS_DP = 8;

	private OnColorSelectedListener m_listener;
	private float[] m_colorHsv = new float[] { 0, 0, 1 };
	private Paint m_paintWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Set in onSizeChanged. The radius leaves room for the pointer ring at the rim and is at least
	 * 1, so updateHsv never divides by zero.
	 */
	private float m_fCenterX, m_fCenterY, m_fRadius;
	private float m_fPointerRadius;

	public HSVColorWheel(Context context) {
		super(context);
		init();
	}

	public HSVColorWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HSVColorWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float density = getContext().getResources().getDisplayMetrics().density;
		m_fPointerRadius = POINTER_RADIUS_DP * density;
		m_paintPointer.setStyle(Paint.Style.STROKE);
		m_paintPointer.setStrokeWidth(2 * density);
		m_paintPointer.setColor(Color.BLACK);
	}

	public void setListener(OnColorSelectedListener listener) {
		m_listener = listener;
	}

	/**
	 * The pointer moves to the hue and saturation of color; no listener is told.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, m_colorHsv);
		// A dark input keeps its hue and saturation, but it is shown at full brightness like every
		// colour on the wheel.
		m_colorHsv[2] = 1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32D = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(s32D, s32D);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_fCenterX = w / 2f;
		m_fCenterY = h / 2f;
		m_fRadius = Math.max(1, Math.min(w, h) / 2f - m_fPointerRadius);
		// Thirteen stops at 30° steps; i = 12 gives 360 % 360 = 0, so the sweep ends on red again
		// and closes without a seam.
		int[] arrayHues = new int[13];
		for (int i = 0; i < arrayHues.length; i++) {
			// SweepGradient runs clockwise from 3 o'clock; hue grows the same way as the touch angle.
			arrayHues[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1, 1 });
		}
		Shader shaderHue = new SweepGradient(m_fCenterX, m_fCenterY, arrayHues, null);
		// With SRC_OVER this white-to-transparent layer lies on top of the hue sweep, so the
		// saturation falls towards the centre.
		Shader shaderSat = new RadialGradient(m_fCenterX, m_fCenterY, m_fRadius, Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP);
		m_paintWheel.setShader(new ComposeShader(shaderHue, shaderSat, PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(m_fCenterX, m_fCenterY, m_fRadius, m_paintWheel);
		double dAngle = Math.toRadians(m_colorHsv[0]);
		// Screen y grows downwards, matching atan2 in updateHsv, so hue 90 lies below the centre.
		// Hue 0 at saturation 0.5 sits half a radius to the right.
		float fX = m_fCenterX + (float) (Math.cos(dAngle) * m_colorHsv[1] * m_fRadius);
		float fY = m_fCenterY + (float) (Math.sin(dAngle) * m_colorHsv[1] * m_fRadius);
		canvas.drawCircle(fX, fY, m_fPointerRadius, m_paintPointer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			updateHsv(event.getX(), event.getY());
			if (m_listener != null) {
				// Copies are sent so that a listener which keeps the array does not see it change
				// on later touches.
				m_listener.colorSelectedHSV(m_colorHsv.clone());
			}
			return true;
		case MotionEvent.ACTION_UP:
			updateHsv(event.getX(), event.getY());
			if (m_listener != null) {
				m_listener.colorSelectedEndHSV(m_colorHsv.clone());
				m_listener.colorSelected(Integer.valueOf(Color.HSVToColor(m_colorHsv)));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hue from the angle around the centre, saturation from the distance to it (1 at the rim and
	 * beyond).
	 */
	private void updateHsv(float x, float y) {
		float fDx = x - m_fCenterX;
		float fDy = y - m_fCenterY;
		float fHue = (float) Math.toDegrees(Math.atan2(fDy, fDx));
		m_colorHsv[0] = fHue < 0 ? fHue + 360 : fHue;
		// With radius 100, a touch 50 px right of the centre gives hue 0 and saturation 0.5.
		m_colorHsv[1] = Math.min(1f, (float) Math.sqrt(fDx * fDx + fDy * fDy) / m_fRadius);
		m_colorHsv[2] = 1;
		invalidate();
	}

	public interface OnColorSelectedListener {
		void colorSelectedHSV(float[] hsv);

		void colorSelectedEndHSV(float[] hsv);

		void colorSelected(Integer color);
	}
}
