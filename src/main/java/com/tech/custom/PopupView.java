package com.tech.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that holds the given layout and is shown or hidden in place (hidden at first); a listener hears
 * each change.
 */
public class PopupView extends LinearLayout {
	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	private final View m_view;
	private onStatusListener m_onStatusListener;

	public PopupView(Context context, int s32LayoutId) {
		super(context);
		setOrientation(VERTICAL);
		m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
		addView(m_view);
		setVisibility(View.GONE);
	}

	public View getView() {
		return m_view;
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (m_onStatusListener != null) {
			m_onStatusListener.onShow();
		}
	}

	public void dismiss() {
		setVisibility(View.GONE);
		if (m_onStatusListener != null) {
			m_onStatusListener.onDismiss();
		}
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_onStatusListener = listener;
	}
}
