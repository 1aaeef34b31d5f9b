/*
 * Shows a fixed three-row menu for telephone, network and network relay centre settings. Tapping a
 * row opens the matching settings screen and passes along the device id received in IT_DEV_ID.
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

import java.util.ArrayList;
import java.util.List;

public class SettingCenterActivity extends MaBaseActivity {
	private ListView m_lvList;
	private List<StructEditItem> m_listEditItem;
	private MaSimpleEditAdapter m_adapterSimpleEdit;
	private String m_strDevId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_center);
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listEditItem = new ArrayList<StructEditItem>();
		// All three rows share type 7 and have no value text. Their order here sets the positions
		// handled in onItemClick.
		m_listEditItem.add(new StructEditItem(getString(R.string.center_tel_platform), null, 7));
		m_listEditItem.add(new StructEditItem(getString(R.string.center_net_platform), null, 7));
		m_listEditItem.add(new StructEditItem(getString(R.string.center_net_relay_platform), null, 7));

		m_adapterSimpleEdit = new MaSimpleEditAdapter(this, m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// Positions 0 to 2 follow the order in which the rows were added above. Any other
				// position does nothing.
				switch (s32Position) {
				case 0:
					startActivity(SettingCenterTelActivity.class);
					break;
				case 1:
					startActivity(SettingCenterNetActivity.class);
					break;
				case 2:
					startActivity(SettingCenterNetRelayActivity.class);
					break;
				}
			}
		});
	}

	/**
	 * This overload takes a target class and adds the stored device id under IT_DEV_ID, so each
	 * sub-screen works on the same device.
	 */
	private void startActivity(Class<?> class1) {
		Intent intent = new Intent(SettingCenterActivity.this, class1);
		intent.putExtra("IT_DEV_ID", m_strDevId);
		startActivity(intent);
	}
	
}
