package com.activity.defense;

import com.priteto.R;

/**
 * Motion detection of a device that takes XML: Client/GetVdaPara and SetVdaPara.
 */
public class MaSettingIpcCameraVdaXmlActivity extends MaSettingNetActivity {
	{
		m_s32TitleId = R.string.setting_motion_detection;
		m_strThirdLabelGet = "GetVdaPara";
		m_strThirdLabelSet = "SetVdaPara";
		m_s32LabelId = R.array.GetVdaLabel;
		m_s32OptionId = R.array.GetVdaOption;
	}
}
