/*
 * Draws a two-state slide switch from three bitmaps (an "on" background, an "off" background and a
 * thumb) and lets the user drag the thumb. onTouch records the finger's x position and a sliding
 * flag, then calls invalidate. onDraw reads that shared state to choose a background and place the
 * thumb. On release or cancel, the half of the track the finger ended on decides the new state,
 * and the registered listener is told only when that state changed. setCheck sets the state from
 * code, and the view measures itself from the "on" background's size.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priteto.R;

public class MsmSlipButton extends View implements View.OnTouchListener {
	/**
	 * The committed on/off state. Touch release, touch cancel and setCheck change it, and onDraw
	 * uses it whenever no drag is in progress.
	 */
	private boolean m_bIsSelect = false;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is set, onDraw makes the
	 * thumb follow m_localNowX instead of snapping to an end.
	 */
	private boolean m_bIsSlip = false;
	private boolean m_bIsListener = false;
	private Bitmap m_bmpOnBg;
	private Bitmap m_bmpOffBg;
	private Bitmap m_bmpSlipBg;
	/**
	 * Touch x coordinates in view pixels. m_localNowX sets the thumb position during a drag and,
	 * in onDraw, the first choice of background.
	 */
	private float m_localDownX, m_localNowX;
	/**
	 * m_rectThumbOn sits at the left edge (left = 0) and m_rectThumbOff at the right end of the
	 * "off" background. onDraw reads only their left values: the right end for the selected state,
	 * 0 for the unselected state.
	 */
	private Rect m_rectThumbOn;
	private Rect m_rectThumbOff;
	private OnChangedListener m_onChangedListener;
	/**
	 * A one-shot flag set by setCheck. The next onDraw forces the selected look and then clears
	 * it, so later draws go by m_bIsSelect alone.
	 */
	private boolean m_bIsChecked;

	public MsmSlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MsmSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MsmSlipButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		m_bmpOnBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slip_on_bg);
		m_bmpOffBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slip_off_bg);
		m_bmpSlipBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slib_thumb_on);

		// The thumb rectangles are built only when the thumb bitmap decoded. onDraw returns early
		// if any of the three bitmaps is null, so it never reads them in that case.
		if (m_bmpSlipBg != null) {
			m_rectThumbOn = new Rect(0, 0, m_bmpSlipBg.getWidth(),
					m_bmpSlipBg.getHeight());
			m_rectThumbOff = new Rect(m_bmpOffBg.getWidth()
					- m_bmpSlipBg.getWidth(), 0, m_bmpOffBg.getWidth(),
					m_bmpSlipBg.getHeight());
		}
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bmpOnBg == null || m_bmpOffBg == null || m_bmpSlipBg == null) {
			return;
		}
		float left_slipbg;
		// The thumb is centred on the finger and the background is picked by which half of the
		// track the finger is in. Example: a 100 px track and a 40 px thumb with the finger at 30
		// give the "off" background and thumb left = 30 - 20 = 10.
		if (m_localNowX < (m_bmpOnBg.getWidth() / 2)) {
			left_slipbg = (float) (m_localNowX - m_bmpSlipBg.getWidth() / 2);
			canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
		} else {
			left_slipbg = (float) (m_bmpOnBg.getWidth() - m_bmpSlipBg
					.getWidth() / 2);
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
		}

		// During a drag the thumb follows the finger. When not dragging, it snaps to the right end
		// if selected or to 0 if not, and the background is drawn again to match the state.
		if (m_bIsSlip) {
			if (m_localNowX >= m_bmpOnBg.getWidth()) {
				left_slipbg = (float) (m_bmpOnBg.getWidth() - m_bmpSlipBg
						.getWidth() / 2);
			} else if (m_localNowX < 0) {
				left_slipbg = 0;
			} else {
				left_slipbg = (float) (m_localNowX - m_bmpSlipBg.getWidth() / 2);
			}
		} else {
			if (m_bIsSelect) {
				left_slipbg = m_rectThumbOff.left;
				canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			} else {
				left_slipbg = m_rectThumbOn.left;
				canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
			}
		}

		if (m_bIsChecked) {
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			left_slipbg = m_rectThumbOff.left;
			m_bIsChecked = !m_bIsChecked;
		}
		// Keeps the thumb inside the track, at [0, track width - thumb width]. With a 100 px track
		// and a 40 px thumb, a computed left of 70 becomes 60.
		if (left_slipbg < 0) {
			left_slipbg = 0;
		} else if (left_slipbg > m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth()) {
			left_slipbg = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth();
		}
		canvas.drawBitmap(m_bmpSlipBg, left_slipbg, 0, null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a down outside the background's bounds means this view does not
			// consume the gesture, so later events of that gesture are not delivered to it.
			if (event.getX() > m_bmpOnBg.getWidth()
					|| event.getY() > m_bmpOnBg.getHeight()) {
				return false;
			}
			m_bIsSlip = true;
			m_localDownX = event.getX();
			m_localNowX = m_localDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			m_localNowX = event.getX();
			break;
		case MotionEvent.ACTION_UP: {
			m_bIsSlip = false;
			boolean LastChoose = m_bIsSelect;
			// On release, the event's x decides the state: at or past half the background width it
			// becomes selected, otherwise unselected.
			if (event.getX() >= (m_bmpOnBg.getWidth() / 2)) {
				m_localNowX = (float) (m_bmpOnBg.getWidth() - m_bmpSlipBg
						.getWidth() / 2);
				m_bIsSelect = true;
			} else {
				m_localNowX = m_localNowX
						- (float) (m_bmpSlipBg.getWidth() / 2);
				m_bIsSelect = false;
			}
			if (m_bIsListener && LastChoose != m_bIsSelect) { // notify only when the state changed
				m_onChangedListener.OnChanged(this, m_bIsSelect);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			m_bIsSlip = false;
			// Cancel has no reliable release point, so it decides by the last tracked m_localNowX
			// instead of the event's x.
			boolean choose = m_bIsSelect;
			if (m_localNowX >= (m_bmpOnBg.getWidth() / 2)) {
				m_localNowX = (float) (m_bmpOnBg.getWidth() - m_bmpSlipBg
						.getWidth() / 2);
				m_bIsSelect = true;
			} else {
				m_localNowX = m_localNowX
						- (float) (m_bmpSlipBg.getWidth() / 2);
				m_bIsSelect = false;
			}
			if (m_bIsListener && choose != m_bIsSelect) {
				m_onChangedListener.OnChanged(this, m_bIsSelect);
			}
			break;
		}
		default:
			break;
		}
		// Every handled event redraws and returns true, so the rest of the gesture keeps coming
		// here.
		invalidate();
		return true;
	}

	public void setOnChangedListener(OnChangedListener l) {
		// The flag lets onTouch skip the callback until a listener has been set.
		m_bIsListener = true;
		m_onChangedListener = l;
	}

	/**
	 * Sets both flags, so the next draw shows the state directly without notifying the listener.
	 */
	public void setCheck(boolean bIsChecked) {
		m_bIsChecked = bIsChecked;
		m_bIsSelect = bIsChecked;
		invalidate();
	}

	public interface OnChangedListener {
		void OnChanged(View view, boolean bIsChecked);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * An EXACTLY spec is used as given. Otherwise the result is the bitmap width, capped by the
	 * spec size under AT_MOST, or 0 if the bitmap failed to load. measureHeight applies the same
	 * rule to the height.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if (m_bmpOnBg != null) {
				result = m_bmpOnBg.getWidth();
				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(result, specSize);
				}
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if (m_bmpOnBg != null) {
				result = m_bmpOnBg.getHeight();
				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(result, specSize);
				}
			}
		}
		return result;
	}
}
