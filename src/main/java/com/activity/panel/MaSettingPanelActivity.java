/*
 * Shows the settings home screen as a grid and opens one settings screen per tapped cell. onCreate
 * reads the device id and type from the launching intent, fills the grid, and builds a table from
 * grid position to screen class. A tap looks up that table by position and hands the class to the
 * private startActivity, which forwards the device id and type to the next screen.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSettingGridView;
import com.priteto.R;

import java.util.HashMap;

/**
 * 设置主页
 *
 */
public class MaSettingPanelActivity extends MaBaseActivity {

	/**
	 * Keys are grid positions written as decimal strings ("0", "1", …), so the tap handler can
	 * look them up with String.valueOf(position).
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	
	private String m_strDevId;
	private long m_s64DevType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_panel);
		
		// A missing IT_DEV_TYPE extra gives 0, and a missing IT_DEV_ID gives null; both are passed
		// on unchanged to every child screen.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0);
		setTitle(R.string.title_setting);
		setBackButton();
		
		GridView gvAlarm = (GridView)findViewById(R.id.gv_setting);
		gvAlarm.setAdapter(new AdapterSettingGridView(this));
		gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The map is assigned later in onCreate, but no tap is delivered before onCreate
				// returns, so it is filled by then; a position with no entry yields a null class.
				startActivity(m_hmGoToClass.get(String.valueOf(position)));
			}
		});
		
		/* 添加到GoTo列表 */
		m_hmGoToClass = new HashMap<String, Class<?>>();
		// Insertion order sets the mapping: the first put is position 0 and the last is position
		// 11, so inserting or reordering a line shifts every later position by one.
		int index = 0;
		m_hmGoToClass.put(String.valueOf(index++), SettingCenterActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingNetWorkActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingSystemActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingPhoneActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingWirelessActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingZoneActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingRfidActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingAlarmInfoActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingAlarmGprsActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingTimeDefenseActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingEmailActivity.class);
		m_hmGoToClass.put(String.valueOf(index++), SettingTimeServerActivity.class);
		
	}
	
	/** 启动Activity */
	private void startActivity(Class<?> cls) {
		// Each settings screen gets the device id and type under the same keys this screen read in
		// onCreate, null included.
		Intent it = new Intent(this, cls);
		it.putExtra("IT_DEV_ID", m_strDevId);
		it.putExtra("IT_DEV_TYPE", m_s64DevType);
		startActivity(it);
	}

}
