/*
 * Lists configured sub-devices, one row per StructMainPanelParaMux, showing the zone number and a
 * name and code whose source depends on the entry's DevType: 1 reads the zone fields, 2 the remote
 * fields and 3 the switch fields. Every getView inflates a new row, so each row starts from the
 * layout's own text.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priteto.R;
import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

public class AdapterDeviceConfig extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Context m_context;
	private ArrayList<StructMainPanelParaMux> m_listMainPanelParaMux;

	public AdapterDeviceConfig(Context context, ArrayList<StructMainPanelParaMux> listPanelZonePara) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (listPanelZonePara == null) {
			m_listMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		}else {
			m_listMainPanelParaMux = listPanelZonePara;
		}
	}

	@Override
	public int getCount() {
		return m_listMainPanelParaMux.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listMainPanelParaMux.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View itemView = m_inflater.inflate(R.layout.item_ma_sub_device, null);
		TextView tvNum = (TextView)itemView.findViewById(R.id.tv_num);
		TextView tvName = (TextView)itemView.findViewById(R.id.tv_name);
		TextView tvCode = (TextView)itemView.findViewById(R.id.tv_code);
		
		// Concatenating with an empty string makes setText take the number as text rather than as
		// a string resource id.
		tvNum.setText(m_listMainPanelParaMux.get(position).getZoneNum() + "");
		int devType=m_listMainPanelParaMux.get(position).getDevType();
		// A DevType outside 1 to 3 sets neither field, leaving whatever text item_ma_sub_device
		// defines.
		if(devType==1){
			tvName.setText(m_listMainPanelParaMux.get(position).getZoneName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getZoneID());
		}else if(devType==2){
			tvName.setText(m_listMainPanelParaMux.get(position).getRemoteName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getRemoteID());
		}else if(devType==3){
			tvName.setText(m_listMainPanelParaMux.get(position).getSwitchName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getSwitchID());
		}

		return itemView;
	}
}
