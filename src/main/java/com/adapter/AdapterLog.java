/*
 * Binds log rows showing a time, its content and a group number. The number rises whenever the
 * time differs from the one seen on the previous bindView call, so rows sharing a time share a
 * number.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class AdapterLog extends SimpleCursorAdapter {
	private int[] m_to = null;
	private String[] m_from = null;
	private int m_layout = 0;
	private LayoutInflater mInflater;
	/**
	 * Time from the last bound row; together with m_nNum it persists across calls, so numbering
	 * follows the order in which rows are bound rather than their cursor position.
	 */
	private String m_strTime = null;
	private int m_nNum;

	public AdapterLog(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		m_from = from;
		m_layout = layout;
		m_to = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout ll;
		if (view == null) {
			ll = (LinearLayout) mInflater.inflate(m_layout, null);
		} else {
			ll = (LinearLayout) view;
		}
		String strTime = cursor.getString(cursor.getColumnIndex(m_from[0]));
		// m_strTime starts null, so the first row always counts as new. Times A, A, B bound in
		// that order show 1, 1, 2.
		if (!strTime.equals(m_strTime)) {
			m_nNum++;
			m_strTime = strTime;
		}
		TextView tvTime = (TextView) ll.findViewById(m_to[0]);
		tvTime.setText(strTime);
		TextView tvContent = (TextView) ll.findViewById(m_to[1]);
		tvContent.setText(cursor.getString(cursor.getColumnIndex(m_from[1])));
		TextView tvNum = (TextView) ll.findViewById(m_to[2]);
		// Prefixing an empty string passes text to setText instead of an int resource id.
		tvNum.setText("" + m_nNum);
	}
}
