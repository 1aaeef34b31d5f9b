package com.activity.defense;

import com.priteto.R;

/**
 * GPRS parameters of a device: Client/GetGprs and SetGprs with the GPRS labels.
 */
public class SettingGprsActivity extends MaSettingNetActivity {
	{
		m_s32TitleId = R.string.setting_dev_net_gprs;
		m_strThirdLabelGet = "GetGprs";
		m_strThirdLabelSet = "SetGprs";
		m_s32LabelId = R.array.GetGprsLabel;
		m_s32OptionId = R.array.GetGprsOption;
	}
}
