/*
 * Shows the SendSms string array as item_common_v rows, each with an icon looked up in m_mapIcon
 * by position. The row count comes from the array length, while the icon map holds positions 0 to
 * 5 only, so the two must stay in step when entries are added.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 遥控发送选项ListView的Adapter
 * 
 */

public class AdapterSendAlarm extends BaseAdapter {
	private String[] m_strSendAlarm;
	private LayoutInflater m_inflater;
	private Context m_Context;
	/**
	 * Maps row position to a selector resource; getView unboxes the entry, so a position with no
	 * key throws a NullPointerException.
	 */
	public Map<Integer, Integer> m_mapIcon;

	public AdapterSendAlarm(Context context) {
		this.m_Context = context;
		this.m_inflater = LayoutInflater.from(m_Context);
		m_strSendAlarm = m_Context.getResources().getStringArray(
				R.array.SendSms);

		initIcon();
	}

	private void initIcon() {
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.xml.send_leave_defense_selector);
		m_mapIcon.put(1, R.xml.send_exit_defense_selector);
		m_mapIcon.put(2, R.xml.send_stay_defense_selector);
		m_mapIcon.put(3, R.xml.send_get_info_selector);
		m_mapIcon.put(4,
				R.xml.send_cancel_alarm_selector);
		m_mapIcon.put(5, R.xml.send_setting_info_selector);
	}

	@Override
	public int getCount() {
		return m_strSendAlarm.length;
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
		// A new row is inflated on every call; convertView is not reused.
		View rowView = m_inflater.inflate(R.layout.item_common_v, null);
		ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);
		// The icon is chosen purely by position, so the order of the SendSms array must match the
		// order of the map entries.
		ivIcon.setImageResource(m_mapIcon.get(position).intValue());

		TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
		tvName.setText(m_strSendAlarm[position]);
		return rowView;
	}

}
