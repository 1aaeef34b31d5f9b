package com.activity.panel;

import com.priteto.R;

/**
 * Network timing of the panel (on/off, time server, time zone): the system parameters' screen over
 * Host/GetNtp and Host/SetNtp.
 */
public class SettingTimeServerActivity extends SettingSystemActivity {

	public SettingTimeServerActivity() {
		m_strCmd = "Ntp";
		m_s32TitleId = R.string.setting_time_server;
		m_s32OptionId = R.array.GetTimeServerOption;
		m_s32LabelId = R.array.GetTimeServerLabel;
	}
}
