/*
 * Shows a list of wireless setting entries chosen by device type and opens the screen for the
 * entry tapped. The rows and m_hmGoToClass are filled side by side in onCreate, so a row's
 * position is also its key in the map. WiFi panels get two entries; all other devices get four,
 * three of which open the same device screen.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessActivity extends MaBaseActivity {
	private ListView m_lvList;
	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_adapterSimpleEdit;
	private String m_strDevId;
	/**
	 * Defaults to 0 when the intent carries no type.
	 */
	private long m_s64DevType;
	/**
	 * Maps a row position, written as a string such as "0", to the activity that row opens.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_wireless);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_hmGoToClass = new HashMap<String, Class<?>>();
		// Goes up by one with each row added, which keeps map keys and list positions in step.
		int pos = 0;
		// This check alone decides between the two-row and the four-row menu.
		if (DeviceUtil.checkIsWiFiPanel(m_s64DevType)) {
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_scan_switch), null,
					7));
			m_hmGoToClass.put(String.valueOf(pos++), SettingWirelessSwitchScanActivity.class); 
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_auto_code), null,
					7));
			m_hmGoToClass.put(String.valueOf(pos++), SettingFskWirelessConfigActivity.class); 
		} else {
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_remote), null,
					7));
			m_hmGoToClass.put(String.valueOf(pos++), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_sensor), null,
					7));
			// The remote, sensor and switch rows all open the same class and differ only by the
			// TYPE extra sent on the tap.
			m_hmGoToClass.put(String.valueOf(pos++), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_switch), null,
					7));
			m_hmGoToClass.put(String.valueOf(pos++), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_auto_code), null,
					7));
			m_hmGoToClass.put(String.valueOf(pos++), SettingAlarmDevConfigActivity.class);
		}

		m_adapterSimpleEdit = new MaSimpleEditAdapter(this,
				m_listStructEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);

		/** 点击监听 */
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				Intent intent = null;
				// The class comes from the map by the tapped position, which matches because both
				// were filled in the same order.
				intent = new Intent(SettingWirelessActivity.this, m_hmGoToClass.get(String.valueOf(s32Position)));
				// TYPE carries the row index: on WiFi panels 0 for the scan switch and 1 for auto
				// code, on others 0 remote, 1 sensor, 2 switch, the kinds of the device list.
				intent.putExtra("TYPE", s32Position);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intent);
			}
		});
	}
}
