/*
 * ImageView that calls OnMyLongTouchListener once a finger has stayed down for
 * MIN_CLICK_DELAY_TIME, 5000 ms. The press posts a delayed runnable, and an early release or a
 * cancel removes it.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Calendar;

public class LongTouchImageView extends ImageView {

	public LongTouchImageView(Context context) {
		super(context);
		init();
	}

	public LongTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LongTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private final int MIN_CLICK_DELAY_TIME = 5000; 
	private Runnable m_longPressRunnable;
	private long m_s64StartClickTime=0;
	private long m_s64LastClickTime=0;
	private OnMyLongTouchListener m_onMyLongTouchListener;
	
	private void init() {
		m_longPressRunnable = new Runnable() {
			@Override
			public void run() {
				// The listener is read when the delay ends, so one set during the press still
				// fires. If it is null, nothing happens.
				if (m_onMyLongTouchListener != null) {
					m_onMyLongTouchListener.onMyLongTouch();
				}
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			m_s64StartClickTime = Calendar.getInstance().getTimeInMillis();
			// Returning true for the down event makes the view receive the later UP and CANCEL
			// events of the same gesture. Finger movement alone does not remove the runnable.
			postDelayed(m_longPressRunnable, MIN_CLICK_DELAY_TIME);
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(m_longPressRunnable);
			break;
		case MotionEvent.ACTION_UP:
			m_s64LastClickTime = Calendar.getInstance().getTimeInMillis();
			// Example: a release after 3200 ms is under 5000, so the pending runnable is removed.
			// A hold of 5000 ms or more has already fired it, and the release just falls through.
			if (m_s64LastClickTime - m_s64StartClickTime < this.MIN_CLICK_DELAY_TIME) {
				removeCallbacks(m_longPressRunnable);
				break;
			}
		}
		return super.onTouchEvent(event);
	}
	
	public interface OnMyLongTouchListener {
		void onMyLongTouch();
	}
	public void setMyLongTouchListener(OnMyLongTouchListener listener){
		m_onMyLongTouchListener = listener;
	}
}
