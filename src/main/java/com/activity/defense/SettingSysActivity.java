/*
 * Shows a two-row menu for one device. A tap starts the screen at the same position in
 * m_arrayGotoClass and passes on the device id taken from the intent.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * System settings menu of a device: network center and smoke switches.
 */
public class SettingSysActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Targets go by list position: the first row added below opens the first class, so this order
	 * must match the order the rows are added in.
	 */
	private Class<?>[] m_arrayGotoClass = { MaSettingCenterNetActivity.class, SettingSmokeSwichActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_system);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		List<StructEditItem> listStructEditItem = new ArrayList<StructEditItem>();
		// Both rows have no value text and share item kind 7.
		listStructEditItem.add(new StructEditItem(getString(R.string.center_net_platform), null, 7));
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_smoke_switch), null, 7));

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		lvSetting.setAdapter(new MaSimpleEditAdapter(this, listStructEditItem));
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// s32Position indexes the targets directly, so the row count must not exceed the
				// array length.
				Intent intent = new Intent(SettingSysActivity.this, m_arrayGotoClass[s32Position]);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});
	}
}
