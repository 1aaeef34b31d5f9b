/*
 * Keeps the chosen index m_s32Selected and a live drag offset m_fOffset. onDraw draws the chosen
 * text at the middle plus the offset and its neighbours one item height apart, shrinking them with
 * distance. On lift, the offset is rounded to whole items and added to the index within the list
 * bounds, then reset to zero.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the chosen one in the middle, its neighbours above and below. Dragging moves
 * the wheel; when the finger lifts it settles on the nearest text and reports it to the listener.
 */
public class PickerView extends View {
	public interface onSelectListener {
		void onSelect(String text);
	}

	/**
	 * onDraw also draws one more text beyond each side, so a text slides into view while dragging.
	 */
	private static final int SHOWN_EACH_SIDE = 2;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float m_fItemHeight;
	private final float m_fTextSize;
	private List<String> m_listData = new ArrayList<String>();
	private int m_s32Selected;
	private float m_fDownY;
	private float m_fOffset;
	private onSelectListener m_listener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_fTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		m_fItemHeight = m_fTextSize * 2;
		m_paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> listData) {
		m_listData = listData;
		m_s32Selected = 0;
		m_fOffset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		m_listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32Height = (int) (m_fItemHeight * (2 * SHOWN_EACH_SIDE + 1));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(s32Height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			m_fOffset = event.getY() - m_fDownY;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// dragging up brings the following texts to the middle
			int s32Moved = Math.round(-m_fOffset / m_fItemHeight);
			m_fOffset = 0;
			if (!m_listData.isEmpty()) {
				// Dragging past either end stops at the first or last text. The listener is called
				// even when the index stays the same.
				m_s32Selected = Math.max(0, Math.min(m_listData.size() - 1, m_s32Selected + s32Moved));
				if (m_listener != null) {
					m_listener.onSelect(m_listData.get(m_s32Selected));
				}
			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f + m_fOffset;
		for (int i = -SHOWN_EACH_SIDE - 1; i <= SHOWN_EACH_SIDE + 1; i++) {
			int s32Index = m_s32Selected + i;
			if (s32Index < 0 || s32Index >= m_listData.size()) {
				continue;
			}
			float y = centerY + i * m_fItemHeight;
			// Full size at the middle, falling linearly to the 40% floor at 1.8 item heights away,
			// since 1 - 1.8 / 3 = 0.4.
			float fScale = Math.max(0.4f, 1f - Math.abs(y - getHeight() / 2f) / (m_fItemHeight * 3));
			m_paint.setTextSize(m_fTextSize * fScale);
			m_paint.setColor(i == 0 ? 0xff333333 : 0xff999999);
			// Lowering the baseline by a third of the text size roughly centres the text on y.
			canvas.drawText(m_listData.get(s32Index), getWidth() / 2f, y + m_paint.getTextSize() / 3, m_paint);
		}
	}
}
