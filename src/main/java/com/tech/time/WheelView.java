/*
 * Draws a vertical picker over the numbers of a NumericWheelAdapter and turns vertical drags into
 * item changes. The current index and the drag distance not yet used up as whole items
 * (m_fScrollY) are the state that onTouchEvent changes and onDraw reads. Every change of item,
 * from code or from a drag, goes through setCurrentItem, which wraps or rejects the index,
 * notifies the listeners and redraws. onMeasure sizes the view from the digit width of the longest
 * item plus the label, and from the visible row count times the item height.
 */
package com.tech.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle band with its neighbours above and below.
 * Dragging up or down by one item height moves to the next or previous item; a cyclic wheel wraps
 * round at both ends.
 */
public class WheelView extends View {
	/**
	 * onDraw compares m_s32Mode with this; the mode starts at 0, so the band is drawn until
	 * setMode(1) is called.
	 */
	private final int MODE_NOSHADOW = 1;

	private NumericWheelAdapter m_adapter;
	private int m_s32CurrentItem;
	/**
	 * onDraw draws count / 2 rows on each side of the current one, so 5 gives rows -2..2, while
	 * onMeasure reserves count item heights.
	 */
	private int m_s32VisibleItems = 5;
	private boolean m_bIsCyclic;
	private String m_strLabel;
	private int m_s32Mode;
	/**
	 * Listeners are called in the order they were added; one added twice is called twice.
	 */
	private List<OnWheelChangedListener> m_listChangingListener = new ArrayList<OnWheelChangedListener>();

	private Paint m_paintItem;
	private Paint m_paintCurrent;
	private Paint m_paintBand;
	/**
	 * Set once in init as twice the text size in pixels; it is both the row pitch and the drag
	 * distance of one item step.
	 */
	private int m_s32ItemHeight;
	/**
	 * Y of the previous touch event, so each move adds only its own change to m_fScrollY.
	 */
	private float m_fLastY;
	/**
	 * Drag distance not yet turned into item steps, positive when the finger moves up; onDraw
	 * shifts every row up by it, so rows follow the finger between steps.
	 */
	private float m_fScrollY;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 18 sp is turned into pixels with the display metrics so text, and the item height
		// derived from it, follow the user's font scale.
		float fTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		m_paintItem = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintItem.setColor(Color.GRAY);
		m_paintItem.setTextSize(fTextSize);
		m_paintItem.setTextAlign(Paint.Align.CENTER);
		// The current-item paint copies the item paint's size and centring and then differs only
		// in colour and bold.
		m_paintCurrent = new Paint(m_paintItem);
		m_paintCurrent.setColor(Color.BLACK);
		m_paintCurrent.setFakeBoldText(true);
		m_paintBand = new Paint();
		m_paintBand.setColor(0x3300897B);
		m_s32ItemHeight = (int) (fTextSize * 2);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		m_adapter = adapter;
		// The current index is clamped to the new adapter, for example 30 becomes 23 with an
		// adapter of 0..23, or 0 when it has no items; listeners are not told of this change.
		if (m_s32CurrentItem >= getItemsCount()) {
			m_s32CurrentItem = Math.max(0, getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public NumericWheelAdapter getAdapter() {
		return m_adapter;
	}

	public void setCyclic(boolean bIsCyclic) {
		m_bIsCyclic = bIsCyclic;
		invalidate();
	}

	public void setVisibleItems(int s32Count) {
		m_s32VisibleItems = s32Count;
		requestLayout();
		invalidate();
	}

	/** The text drawn after the current item, e.g. a unit. */
	public void setLabel(String strLabel) {
		m_strLabel = strLabel;
		invalidate();
	}

	/** 1 draws no shaded band behind the current item; any other value draws it. */
	public void setMode(int s32Mode) {
		m_s32Mode = s32Mode;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		m_listChangingListener.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		m_listChangingListener.remove(listener);
	}

	public int getCurrentItem() {
		return m_s32CurrentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. The listeners
	 * are told when the item changes.
	 */
	public void setCurrentItem(int s32Index) {
		int s32Count = getItemsCount();
		if (s32Count == 0) {
			return;
		}
		if (s32Index < 0 || s32Index >= s32Count) {
			if (!m_bIsCyclic) {
				return;
			}
			// Java's % keeps the sign of the dividend, so the count is added before a second %.
			// With 24 items, -1 gives -1 + 24 = 23 and 25 gives 1.
			s32Index = ((s32Index % s32Count) + s32Count) % s32Count;
		}
		// Listeners are told only when the index really changes, so setting the current index
		// again neither notifies nor redraws.
		if (s32Index != m_s32CurrentItem) {
			int s32Old = m_s32CurrentItem;
			m_s32CurrentItem = s32Index;
			for (OnWheelChangedListener listener : m_listChangingListener) {
				listener.onChanged(this, s32Old, s32Index);
			}
			invalidate();
		}
	}

	private int getItemsCount() {
		return m_adapter == null ? 0 : m_adapter.getItemsCount();
	}

	/** The text of the item at the given distance from the current one, or null past an end. */
	private String getItemText(int s32Offset) {
		int s32Count = getItemsCount();
		if (s32Count == 0) {
			return null;
		}
		// On a non-cyclic wheel an offset past an end gives an index outside the adapter, which
		// makes getItem return null and onDraw skip that row.
		int s32Index = m_s32CurrentItem + s32Offset;
		if (m_bIsCyclic) {
			s32Index = ((s32Index % s32Count) + s32Count) % s32Count;
		}
		return m_adapter.getItem(s32Index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width counts digit widths: the longest item plus the label and 2 spare. An adapter
		// of 0..59 with label "min" gives 2 + 3 + 2 = 7 widths of "0".
		int s32Chars = (m_adapter == null ? 2 : m_adapter.getMaximumLength()) + (m_strLabel == null ? 0 : m_strLabel.length()) + 2;
		int s32Width = (int) (m_paintItem.measureText("0") * s32Chars) + getPaddingLeft() + getPaddingRight();
		int s32Height = m_s32ItemHeight * m_s32VisibleItems + getPaddingTop() + getPaddingBottom();
		// resolveSize lets the parent's exact or at-most constraint win over the wanted size.
		setMeasuredDimension(resolveSize(s32Width, widthMeasureSpec), resolveSize(s32Height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCenterY = getHeight() / 2f;
		float fCenterX = getWidth() / 2f;
		if (m_s32Mode != MODE_NOSHADOW) {
			canvas.drawRect(0, fCenterY - m_s32ItemHeight / 2f, getWidth(), fCenterY + m_s32ItemHeight / 2f, m_paintBand);
		}
		int s32Half = m_s32VisibleItems / 2;
		// Ascent is negative and descent positive, so subtracting half their sum moves the
		// baseline down until the text is centred on the row's middle.
		float fTextOffset = (m_paintItem.descent() + m_paintItem.ascent()) / 2f;
		for (int i = -s32Half; i <= s32Half; i++) {
			String strText = getItemText(i);
			if (strText == null) {
				continue;
			}
			float fY = fCenterY + i * m_s32ItemHeight - m_fScrollY - fTextOffset;
			if (i == 0) {
				canvas.drawText(m_strLabel == null ? strText : strText + " " + m_strLabel, fCenterX, fY, m_paintCurrent);
			} else {
				canvas.drawText(strText, fCenterX, fY, m_paintItem);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false with no items lets the touch go to other views.
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops an enclosing scroll container from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			m_fLastY = event.getY();
			m_fScrollY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			m_fScrollY += m_fLastY - event.getY();
			m_fLastY = event.getY();
			// Each whole item height dragged moves one item; dragging up shows later items.
			while (Math.abs(m_fScrollY) >= m_s32ItemHeight) {
				int s32Step = m_fScrollY > 0 ? 1 : -1;
				int s32Before = m_s32CurrentItem;
				setCurrentItem(m_s32CurrentItem + s32Step);
				// At an end of a non-cyclic wheel setCurrentItem ignores the step; clearing the
				// scroll and leaving the loop prevents it from running for ever. With item height
				// 50 and a scroll of 120 on an open wheel, two steps leave 20.
				if (s32Before == m_s32CurrentItem) {
					m_fScrollY = 0;
					break;
				}
				m_fScrollY -= s32Step * m_s32ItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snap to the nearer item.
			if (Math.abs(m_fScrollY) > m_s32ItemHeight / 2f) {
				// With item height 50, a remaining 30 is over 25 and moves one more item; 20 stays
				// on the current one.
				setCurrentItem(m_s32CurrentItem + (m_fScrollY > 0 ? 1 : -1));
			}
			// Clearing the drag puts the rows back in line with the band.
			m_fScrollY = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
