/*
 * Shows a list of network-setting pages for one device and opens the chosen page with the device
 * id. onCreate reads the device id and type from the launching intent. It then builds the visible
 * rows and, in a second pass, a map from row position to the activity to start. Both passes branch
 * on DeviceUtil.checkIsIpc so that row labels and targets line up, and the click listener looks up
 * the tapped position in that map.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* 网络设置
*/
@SuppressWarnings("rawtypes")
public class SettingNetworkActivity extends MaBaseActivity {
	
	private ListView m_lvSetting;
	private String m_strDevId;
	private long m_s64DevType;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructEditItem;
	private HashMap<String, Class<?>> m_hmGoToClass;
	private Context m_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_network);
		setBackButton();
		
		m_context = this;
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Type defaults to 0 when the extra is absent. The same value drives both the row building
		// and the position map, so both branch the same way.
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		
		// Rows are added in the order that the position keys below assume. Adding, removing or
		// reordering a row here needs the same change in the map.
		m_listStructEditItem = new ArrayList<StructEditItem>();		
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_basic), null, 7));
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), null, 7));
		}
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_gprs), null, 7));
		if (!DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_gsm), null, 7));
		}
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// Keys are list positions as strings. An IPC gives 0 basic, 1 Wi-Fi and 2 GPRS; any other
		// device 0 basic, 1 GPRS and 2 GSM.
		m_hmGoToClass = new HashMap<String, Class<?>>();
		// s32Index is post-incremented, so each put uses the current position and then advances
		// it. Skipping a branch therefore shifts every later key down by one.
		int s32Index = 0;
		m_hmGoToClass.put(String.valueOf(s32Index++), MaSettingNetActivity.class);
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_hmGoToClass.put(String.valueOf(s32Index++), SettingDeviceWifiActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(s32Index++), SettingGprsActivity.class);
		if (!DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_hmGoToClass.put(String.valueOf(s32Index++), SettingGsmActivity.class);
		}
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
			
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			// Only the device id is forwarded. The target class comes from the map, keyed by the
			// row position as a string: for example, position 1 gives SettingDeviceWifiActivity
			// for an IPC and SettingGprsActivity otherwise.
			intent.setClass(m_context, m_hmGoToClass.get(String.valueOf(s32Position)));
			startActivity(intent);
		}

	};
}
