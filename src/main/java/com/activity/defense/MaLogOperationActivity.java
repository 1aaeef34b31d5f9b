package com.activity.defense;

import com.adapter.AdapterLogXml;
import com.priteto.R;

/**
 * Today's operation log of a device (Client/GetLog, Type OPERATION), paged as the alarm log.
 */
public class MaLogOperationActivity extends MaLogAlarmActivity {
	{
		m_s32TitleId = R.string.setting_dev_log_ctrl;
		m_strLogType = "TYP,OPERATION|1";
		m_s32AdapterType = AdapterLogXml.TYPE_OP;
	}
}
