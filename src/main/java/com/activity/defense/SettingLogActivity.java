/*
 * Shows a menu of three device log types and opens the chosen log viewer, passing along the device
 * id this screen was started with.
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
import java.util.List;

public class SettingLogActivity extends MaBaseActivity {
	private String m_strDevId;
	private Context m_context;

	/** 界面控件类 **/
	private ListView m_lvSetting;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructXmlParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		m_context = this;
		setTitle(R.string.setting_dev_log);
		setBackButton();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");


		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// The row order must match the cases in mItemClickListener: 0 is the alarm log, 1 the
		// operation log and 2 the system log.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_alarm), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_ctrl), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_sys), null, 7));


		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(mItemClickListener);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Every log screen gets the device id from this screen's own intent; positions other
			// than 0 to 2 start nothing.
			intent.putExtra("IT_DEV_ID", m_strDevId);
			switch (position) {
			case 0: // 报警日志
				intent.setClass(m_context, MaLogAlarmActivity.class);
				startActivity(intent);
				break;
			case 1: // 操作日志
				intent.setClass(m_context, MaLogOperationActivity.class);
				startActivity(intent);
				break;
			case 2: // 系统日志
				intent.setClass(m_context, MaLogSystemActivity.class);
				startActivity(intent);
				break;

			}
		}
	};

}
