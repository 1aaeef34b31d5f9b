/*
 * Shows a three-row menu for one device. Tapping a row opens the class at that row's position in
 * m_arrayGotoClass, with the device id from the intent passed along unchanged.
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
 * Video settings menu of a device: video channels, channel mode and privacy.
 */
public class SettingVideoActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Ordered to match the rows added below: channels first, then channel mode, then privacy;
	 * adding a row needs a class at the same index.
	 */
	private Class<?>[] m_arrayGotoClass = { SettingVideoChannelActivity.class, SettingChModeActivity.class,
			SettingPrivacyFunctionActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_video);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		List<StructEditItem> listStructEditItem = new ArrayList<StructEditItem>();
		// Every row is a label with no value text and item kind 7.
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_channel), null, 7));
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_channel_mode), null, 7));
		listStructEditItem.add(new StructEditItem(getString(R.string.setting_privacy_function), null, 7));

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		lvSetting.setAdapter(new MaSimpleEditAdapter(this, listStructEditItem));
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// s32Position picks the target directly, so rows and classes must stay in step.
				Intent intent = new Intent(SettingVideoActivity.this, m_arrayGotoClass[s32Position]);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});
	}
}
