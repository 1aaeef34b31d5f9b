/*
 * Shows a fixed three-row list of panel settings for one device and opens the tapped one. onCreate
 * takes the device id from the launching intent, adds the rows, and fills a map from row position
 * to target activity in the same order. The click listener starts that activity with the device id
 * and a slide transition.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* 布防设置
*/
@SuppressWarnings("rawtypes")
public class SettingPanelActivity extends MaBaseActivity {

	private ListView m_lvSetting;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructEditItem;
	private Context m_context;
	private String m_strDevId;
	private HashMap<String, Class<?>> m_hmGotoClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		m_context = this;
		
		setTitle(R.string.setting_dev_panel);
		setBackButton();
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_hmGotoClass = new HashMap<String, Class<?>>();
		m_listStructEditItem = new ArrayList<StructEditItem>();
		// Row order must match the keys put below: 0 is system settings, 1 is timed defense and 2
		// is alarm phone.
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_system), null, 7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.time_defensing), null, 7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_phone), null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// Keys are positions as strings, built by post-incrementing s32Index from 0. So the third
		// put uses key "2", matching the third row.
		int s32Index = 0;
		m_hmGotoClass.put(String.valueOf(s32Index++), SettingSysActivity.class);
		m_hmGotoClass.put(String.valueOf(s32Index++), SettingTimeDefenseEnActivity.class);
		m_hmGotoClass.put(String.valueOf(s32Index++), SettingAlarmPhoneActivity.class);
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			intent.setClass(m_context, m_hmGotoClass.get(String.valueOf(s32Position)));
			startActivity(intent);
			// Applies the slide_right_in and slide_left_out animations to this switch. It has to
			// follow startActivity to take effect.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
		
	};
	
}
