package com.activity.defense;

import com.priteto.R;

/**
 * Timed arming and disarming of a device: Client/GetDefense and SetDefense.
 */
public class SettingTimeDefenseEnActivity extends MaSettingNetActivity {
	{
		m_s32TitleId = R.string.time_defensing;
		m_strThirdLabelGet = "GetDefense";
		m_strThirdLabelSet = "SetDefense";
		m_s32LabelId = R.array.GetDefenseEnLabel;
		m_s32OptionId = R.array.GetDefenseEnOption;
	}
}
