/*
 * Shows each string of the file name list given at construction as one item_replay row. The list
 * is kept by reference, so changes made to it by the caller appear once the list view redraws;
 * getView inflates a new row on every call rather than reusing convertView.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteto.R;

import java.util.ArrayList;

/**
 * 
 * 回放Adapter
 * 
 */

public class AdapterReplay extends BaseAdapter {
	private ArrayList<String> m_arrayFileName;
	private Context m_context;
	private LayoutInflater m_inflater;

	public AdapterReplay(Context context, ArrayList<String> fileName) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_arrayFileName = fileName;
	}

	@Override
	public int getCount() {
		// The count follows the current size of the shared list.
		return m_arrayFileName.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = m_inflater.inflate(R.layout.item_replay, null);
		TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
		tvName.setText(m_arrayFileName.get(position));

		return rowView;
	}

}
