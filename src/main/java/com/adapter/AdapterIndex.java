/*
 * Binds cursor rows to a layout, copying only the first column named in from into the view whose
 * id comes first in to.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class AdapterIndex extends SimpleCursorAdapter {
	private int[] m_to = null;
	private String[] m_from = null;
	private int m_layout = 0;
	private LayoutInflater mInflater;

	public AdapterIndex(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		// The superclass keeps the same layout, columns and ids; the copies here feed bindView.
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
		// Index 0 of each array is the only one read, so any further column pairs passed in are
		// not shown by this method.
		TextView tvName = (TextView) ll.findViewById(m_to[0]);
		tvName.setText(cursor.getString(cursor.getColumnIndex(m_from[0])));
	}

}
