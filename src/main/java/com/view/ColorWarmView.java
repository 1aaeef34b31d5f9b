/*
 * A square picker that draws a background image and a crosshair at the last touch, and reports the
 * horizontal position of each touch to the listener as a percentage from 0 to 100. onSizeChanged
 * builds the drawing rect, loads the bitmap and centers the starting pointer. onTouchEvent records
 * the touch and asks for a redraw, and onDraw places the crosshair from the recorded position.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priteto.R;

/**
 * 冷暖灯选择器View，宽高取测量宽高中的较小值
 */
public class ColorWarmView extends View {
	// Objects.
	private Bitmap bitmap;
	private Paint pointerPaint = new Paint();
	private Rect rect;
	private OnColorSelectedListener listener;
	private Point selectedPoint;
	// visual properties
	private final static int POINTER_LENGTH_DP = 10;
	private final static int POINTER_LINE_WIDTH_DP = 2;
	private int pointerLength;
	private int innerPadding;
	float[] colorHsv = new float[] { 0, 0, 1 };
	private float mTouchPosX;
	private float mTouchPosY;
	private final Context context;

	public ColorWarmView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public ColorWarmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ColorWarmView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * init.
	 */
	private void init() {
		selectedPoint = new Point();
		// Density to convert dp to pixels.
		float density = this.context.getResources().getDisplayMetrics().density;
		pointerLength = (int) (POINTER_LENGTH_DP * density);
		pointerPaint.setStrokeWidth((int) (POINTER_LINE_WIDTH_DP * density));
		// Example: at density 2, pointerLength is 20 px and innerPadding is 10 px.
		this.innerPadding = this.pointerLength / 2;
	}

	/**
	 * Set listener.
	 * 
	 * @param listener
	 *            new listener.
	 */
	public void setListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Set the current color of the picker.
	 * 
	 * @param color
	 *            new color.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, colorHsv);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw draws nothing until onSizeChanged has loaded the bitmap and built rect.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, rect, null);
			// draw selection point
			selectedPoint.x = rect.left + (int) mTouchPosX - innerPadding;
			if ((int) mTouchPosY < 0)
				selectedPoint.y = rect.top;
			else if ((int) mTouchPosY > rect.bottom) {
				selectedPoint.y = rect.bottom;
			} else {
				selectedPoint.y = rect.top + (int) mTouchPosY - innerPadding;
			}
			// Two lines, each 2*pointerLength long, form a crosshair centered on selectedPoint,
			// drawn with the stroke width set in init.
			canvas.drawLine(selectedPoint.x - pointerLength, selectedPoint.y,
					selectedPoint.x + pointerLength, selectedPoint.y,
					pointerPaint);
			canvas.drawLine(selectedPoint.x, selectedPoint.y - pointerLength,
					selectedPoint.x, selectedPoint.y + pointerLength,
					pointerPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect = new Rect(innerPadding, innerPadding, w - innerPadding, h
				- innerPadding);
		bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.dev_temp_lamp_bg);//加载背景图
		// When width equals height, as onMeasure requests, both expressions give the rect center,
		// so the pointer starts in the middle.
		mTouchPosX = rect.top + (rect.bottom - rect.top) / 2 ;
		mTouchPosY = rect.left + (rect.right - rect.left) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Trying for a square (diameter == height == width).
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Lowest value is used.
		int d = Math.min(width, height);
		// Both dimensions take the smaller spec size, whatever the spec modes are.
		setMeasuredDimension(d, d);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mTouchPosX = event.getX();
			mTouchPosY = event.getY();
			if (listener != null) {
				// Example: with innerPadding 10 in a 420 px view, rect width is 400, so a touch at
				// x 210 gives (200*100)/400 = 50. Results outside the range are clamped to 0 or
				// 100, and the listener receives this percentage, not a color.
				int gray = (((int)mTouchPosX - innerPadding) * 100)/rect.width();
				if (gray > 100)
					gray = 100;
				if (gray < 0)
					gray = 0;
				listener.colorSelected(Integer.valueOf(gray));
			}
			invalidate();
			// Returning true claims the gesture, so the following MOVE events keep arriving here.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}
}
