package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.priteto.R;

/**
 * A ListView that asks its OnLoadListener for the next page: once when it is first laid out, and
 * again whenever the user brings its last row into view (a scroll that stops at the end, or a pull
 * up at the end). A footer row shows the state that the caller sets with changeState. Once the
 * state is "no more", no further page is asked for until the caller changes the state again.
 */
public class PullableLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/** Idle: more rows may be loaded. */
	public static final int STATE_INIT = 0;
	/** A page is being loaded. */
	public static final int STATE_LOADING = 1;
	/** A page has arrived; more rows may be loaded. */
	public static final int STATE_LOADED = 2;
	/** Every row is loaded. */
	public static final int STATE_NO_MORE = 3;

	public interface OnLoadListener {
		void onLoad(PullableLoadMoreListView pullableListView);
	}

	private OnLoadListener m_onLoadListener;
	private TextView m_tvFooter;
	private int m_s32State;
	private boolean m_bIsFirstShow = true;
	private float m_fDownY;
	private int m_s32TouchSlop;

	public PullableLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_tvFooter = new TextView(context);
		m_tvFooter.setGravity(Gravity.CENTER);
		int s32Pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		m_tvFooter.setPadding(0, s32Pad, 0, s32Pad);
		m_tvFooter.setTextColor(context.getResources().getColor(R.color.text_gray));
		addFooterView(m_tvFooter, null, false);
		setOnScrollListener(this);
		changeState(STATE_INIT);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		m_onLoadListener = listener;
	}

	/**
	 * @param s32State 0 idle, 1 loading, 2 one page loaded, 3 no more rows
	 */
	public void changeState(int s32State) {
		m_s32State = s32State;
		switch (s32State) {
		case STATE_LOADING:
			m_tvFooter.setText(R.string.pull_loading);
			break;
		case STATE_NO_MORE:
			m_tvFooter.setText(R.string.pull_no_more);
			break;
		default:
			m_tvFooter.setText(R.string.pull_load_more);
			break;
		}
	}

	/** Ends loading for good: every row is there. */
	public void finishAllLoading() {
		changeState(STATE_NO_MORE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The first page is asked for when the list is first shown.
		if (m_bIsFirstShow && m_onLoadListener != null) {
			m_bIsFirstShow = false;
			post(new Runnable() {
				@Override
				public void run() {
					load();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A pull up that ends with the last row shown, also when the rows fit the screen.
			if (m_fDownY - ev.getY() > m_s32TouchSlop && isLastRowShown()) {
				load();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && isLastRowShown()) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private boolean isLastRowShown() {
		return getLastVisiblePosition() >= getCount() - 1;
	}

	private void load() {
		if (m_onLoadListener != null && m_s32State != STATE_NO_MORE) {
			m_onLoadListener.onLoad(this);
		}
	}
}
