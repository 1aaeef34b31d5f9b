/*
 * Shows a fixed command menu with one row per EditSms string, pairing the text at each position
 * with the icon stored under that position in m_mapIcon. The row count comes from the string
 * array, while the map holds icons only for positions 0 to 8, so the two must stay in step by
 * index.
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

public class AdapterEdit extends BaseAdapter {

	/**
	 * Keys are list positions and values are drawable resource ids, filled once in initIcon.
	 */
	public Map<Integer, Integer> m_mapIcon;
	private Context m_Context;
	private String[] m_strSendAlarm;
	private LayoutInflater m_inflater;

	public AdapterEdit(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		// The length of this array sets getCount.
		m_strSendAlarm = m_Context.getResources().getStringArray(R.array.EditSms);
		initIcon();
	}
	
	private void initIcon() {
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.drawable.edit_leave_defense);
		m_mapIcon.put(1, R.drawable.edit_exit_defense);
		m_mapIcon.put(2, R.drawable.edit_stay_defense);
		m_mapIcon.put(3, R.drawable.edit_get_info);
		m_mapIcon.put(4, R.drawable.edit_cancel_alarm);
		m_mapIcon.put(5, R.drawable.edit_setting_info);
		m_mapIcon.put(6, R.drawable.edit_switch_on);
		m_mapIcon.put(7, R.drawable.edit_switch_off);
		m_mapIcon.put(8, R.drawable.edit_search_log);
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
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = m_inflater.inflate(R.layout.item_msm_common_e, null);
		ImageView ivIcon = (ImageView)itemView.findViewById(R.id.iv_icon);
		// For example, position 2 shows edit_stay_defense beside EditSms[2].
		ivIcon.setImageResource(m_mapIcon.get(position));
		TextView tvName = (TextView)itemView.findViewById(R.id.tv_name);
		tvName.setText(m_strSendAlarm[position]);
		return itemView;
	}
	
}
