/*
 * Builds a fixed list of eight rows: positions 0 to 3 are "on" entries numbered 5 to 8 and
 * positions 4 to 7 are "off" entries numbered 5 to 8, each with the matching selector icon. Every
 * getView call inflates a fresh item_common_v row.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteto.R;

/**
 * 
 * 遥控发送电源选项ListView的Adapter
 * 
 */

public class AdapterSendSwitch2 extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Context m_Context;

	public AdapterSendSwitch2(Context context) {
		this.m_Context = context;
		this.m_inflater = LayoutInflater.from(m_Context);
	}

	@Override
	public int getCount() {
		return 8;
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
		View rowView = m_inflater.inflate(R.layout.item_common_v, null);
		ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);

		// Position 1 gives the on text plus "6" (1 + 5); position 6 gives the off text plus "7" (6
		// + 1).
		if (position < 4) {
			tvName.setText(m_Context.getString(R.string.send_switch_on)
					+ String.valueOf(position + 5));
			ivIcon.setImageResource(R.xml.send_switch_on_selector);
		} else {
			tvName.setText(m_Context.getString(R.string.send_switch_off)
					+ String.valueOf(position + 1));
			ivIcon.setImageResource(R.xml.send_switch_off_selector);
		}

		return rowView;
	}

}
