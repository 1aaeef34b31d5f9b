/*
 * Fills a grid with the GvSettingTitles string array, one item_common_v cell per title, each with
 * a drawable looked up in m_mapIcon by position. The cell count follows the array length while the
 * map holds positions 0 to 11, so adding a title needs a matching icon entry. getView inflates a
 * new cell on every call instead of reusing convertView.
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
 * ホスト参数设置界面GridView的适配器
 * 
 */

public class AdapterSettingGridView extends BaseAdapter {
	private String[] m_arraySetting;
	private Context m_context;
	private LayoutInflater m_inflater;

	/**
	 * Maps grid position to a drawable resource; getView unboxes the value, so a position without
	 * a key throws a NullPointerException.
	 */
	public Map<Integer, Integer> m_mapIcon;

	public AdapterSettingGridView(Context context) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_arraySetting = m_context.getResources().getStringArray(
				R.array.GvSettingTitles);

		initIcon();
	}

	private void initIcon() {
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.drawable.setting_center);
		m_mapIcon.put(1, R.drawable.setting_network);
		m_mapIcon.put(2, R.drawable.setting_system);
		m_mapIcon.put(3, R.drawable.setting_phone);
		m_mapIcon.put(4, R.drawable.setting_wireless);
		m_mapIcon.put(5, R.drawable.setting_zone);
		m_mapIcon.put(6, R.drawable.setting_rfid);
		m_mapIcon.put(7,
				R.drawable.setting_alarm);
		m_mapIcon.put(8, R.drawable.setting_gprs);
		m_mapIcon.put(9,
				R.drawable.setting_protection);
		m_mapIcon.put(10,
				R.drawable.setting_email);
		m_mapIcon.put(11, R.drawable.setting_time);
	}

	@Override
	public int getCount() {
		return m_arraySetting.length;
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
		View view = m_inflater.inflate(R.layout.item_common_v, null);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		// The icon and the title are both picked by position, so the order of the map entries must
		// follow the order of the titles array.
		ivIcon.setImageResource(m_mapIcon.get(position).intValue());

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(m_arraySetting[position]);

		return view;
	}
}
