/*
 * Puts the camera's motion-detection block through MaSettingIpcNetActivity's load, edit and save
 * cycle. showPara turns channel 0 of StructCameraVdaPara into three rows: the switch, the alarm
 * output mode and the valid type. reqSet writes them back into the same block, marks it as changed
 * and sends it. The order of the rows must match IpcVdaOption and the indices passed to getRow.
 */
package com.activity.defense;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.struct.StructCameraVdaPara;
import com.tech.xml.XmlDevice;

/**
 * Motion detection of a camera's first channel through NetManage's binary Get/Set
 * (StructCameraVdaPara): the switch, the alarm output mode and the valid type.
 */
public class MaSettingIpcCameraVdaActivity extends MaSettingIpcNetActivity {
	{
		m_s32TitleId = R.string.setting_motion_detection;
		m_s32OptionId = R.array.IpcVdaOption;
	}

	@Override
	protected void reqGet() {
		NetManage.getSingleton().reqGetCameraVdaPara(m_handler);
	}

	@Override
	protected boolean showPara(Object objPara) {
		if (!(objPara instanceof StructCameraVdaPara)) {
			return false;
		}
		// Only the first motion-detection channel is shown and edited.
		StructCameraVdaPara.MdSetup stMd = ((StructCameraVdaPara) objPara).getMdChn()[0];
		addRow(XmlDevice.setBolValue(stMd.getMDSwitch() != 0));
		addRow("S32,0,127|" + stMd.getAlarmOutMode());
		addRow("S32,0,127|" + stMd.getValidType());
		return true;
	}

	@Override
	protected void reqSet(Object objPara) {
		StructCameraVdaPara stPara = (StructCameraVdaPara) objPara;
		StructCameraVdaPara.MdSetup stMd = stPara.getMdChn()[0];
		// The switch is stored as a byte, 1 for on and 0 for off.
		stMd.setMDSwitch((byte) (XmlDevice.getBolValue(getRow(0)) ? 1 : 0));
		stMd.setAlarmOutMode(XmlDevice.getS32Value(getRow(1)));
		// The row's range of 0 to 127 keeps the value within a byte, so this cast does not wrap.
		stMd.setValidType((byte) XmlDevice.getS32Value(getRow(2)));
		stPara.setChangeinfo1(1);
		NetManage.getSingleton().reqSetCameraVdaPara(m_handler, stPara);
	}
}
