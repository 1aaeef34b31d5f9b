/*
 * Builds one child per adapter item in rebuildChildren, measures each child at its own width and
 * lays the children end to end, shifted left by m_s32ScrollX. All touches are taken from the
 * children and go to one GestureDetector. A scroll changes m_s32ScrollX and asks for a layout,
 * where clampScroll keeps it in range. A tap or long press finds its child by the child's bounds.
 */
package com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right that scrolls sideways. Every item of the adapter gets its view
 * (lists here are short: the areas of a host); a tap gives the item click and a long press the item
 * long click of AdapterView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter m_adapter;
	private int m_s32ScrollX = 0;
	private int m_s32ContentWidth = 0;
	private GestureDetector m_gestureDetector;

	private DataSetObserver m_dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		m_gestureDetector = new GestureDetector(context, m_gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter loses the observer first, so only changes in the current adapter rebuild
		// the children.
		if (m_adapter != null) {
			m_adapter.unregisterDataSetObserver(m_dataObserver);
		}
		m_adapter = adapter;
		if (m_adapter != null) {
			m_adapter.registerDataSetObserver(m_dataObserver);
		}
		m_s32ScrollX = 0;
		rebuildChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void rebuildChildren() {
		// The old children are kept so the adapter can reuse them as convertView at the same
		// position; any beyond the new count are dropped.
		View[] oldViews = new View[getChildCount()];
		for (int i = 0; i < oldViews.length; i++) {
			oldViews[i] = getChildAt(i);
		}
		// The in-layout add and remove calls skip a layout request per child; the one
		// requestLayout at the end covers them all.
		removeAllViewsInLayout();
		if (m_adapter != null) {
			for (int i = 0; i < m_adapter.getCount(); i++) {
				View convertView = i < oldViews.length ? oldViews[i] : null;
				View child = m_adapter.getView(i, convertView, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32HeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int s32Height = MeasureSpec.getSize(heightMeasureSpec);
		// A child may be at most as tall as the given height, or any height when the height is
		// unspecified.
		int s32ChildHeightSpec = s32HeightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(s32Height, MeasureSpec.AT_MOST);
		int s32MaxHeight = 0;
		m_s32ContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A positive width in the params is used exactly. MATCH_PARENT and WRAP_CONTENT are
			// negative, so the child picks its own width.
			int s32ChildWidthSpec = params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(s32ChildWidthSpec, s32ChildHeightSpec);
			// The summed width is kept for clampScroll.
			m_s32ContentWidth += child.getMeasuredWidth();
			s32MaxHeight = Math.max(s32MaxHeight, child.getMeasuredHeight());
		}
		int s32Width = resolveSize(m_s32ContentWidth, widthMeasureSpec);
		setMeasuredDimension(s32Width, s32HeightMode == MeasureSpec.EXACTLY ? s32Height
				: resolveSize(s32MaxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		clampScroll();
		// With scroll 120 and children 100 wide, the first child spans -120..-20 and the second
		// -20..80.
		int s32Left = -m_s32ScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int s32W = child.getMeasuredWidth();
			child.layout(s32Left, 0, s32Left + s32W, child.getMeasuredHeight());
			s32Left += s32W;
		}
	}

	private void clampScroll() {
		// Content 500 wide in a view 300 wide allows 0 to 200. Content narrower than the view
		// allows only 0.
		int s32Max = Math.max(0, m_s32ContentWidth - getWidth());
		m_s32ScrollX = Math.max(0, Math.min(m_s32ScrollX, s32Max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Take the gesture, so a tap or a swipe reaches the detector even over clickable children.
		m_gestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always true, so the view keeps receiving the rest of each gesture.
		return m_gestureDetector.onTouchEvent(event) || true;
	}

	private int getPositionAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The child bounds already include the scroll shift, so the touch coordinates compare
			// with them directly.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	private GestureDetector.SimpleOnGestureListener m_gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the old x minus the new x, so a drag to the left adds to the scroll and
			// shows items further right. The value is clamped only at the next layout.
			m_s32ScrollX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int s32Position = getPositionAt(e.getX(), e.getY());
			if (s32Position != INVALID_POSITION) {
				performItemClick(getChildAt(s32Position), s32Position, m_adapter.getItemId(s32Position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int s32Position = getPositionAt(e.getX(), e.getY());
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (s32Position != INVALID_POSITION && listener != null) {
				listener.onItemLongClick(HorizontalListView.this, getChildAt(s32Position), s32Position,
						m_adapter.getItemId(s32Position));
			}
		}
	};
}
