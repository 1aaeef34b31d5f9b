package com.activity.defense;

import android.content.Intent;

import com.priteto.R;

/**
 * Wi-Fi parameters of a device: Client/GetWifiAp and SetWifiAp. The Ssid row picks a network from
 * the ones the device sees (MaWifiListActivity).
 */
public class SettingDeviceWifiActivity extends MaSettingNetActivity {
	{
		m_s32TitleId = R.string.setting_dev_net_wifi;
		m_strThirdLabelGet = "GetWifiAp";
		m_strThirdLabelSet = "SetWifiAp";
		m_s32LabelId = R.array.GetWifiSettingLabel;
		m_s32OptionId = R.array.GetWifiSettingOption;
	}

	@Override
	protected void editRow(int s32Position) {
		if ("Ssid".equals(m_listStructXmlParam.get(s32Position).getLabel())) {
			Intent intent = new Intent(this, MaWifiListActivity.class);
			intent.putExtra("IT_DEV_ID", m_strDevId);
			startActivityForResult(intent, s32Position);
		} else {
			super.editRow(s32Position);
		}
	}
}
