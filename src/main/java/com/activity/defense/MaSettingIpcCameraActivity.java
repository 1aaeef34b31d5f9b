/*
 * Puts the camera's image block through MaSettingIpcNetActivity's load, edit and save cycle.
 * reqGet asks NetManage for StructCameraPara. showPara turns channel 0 into four typed rows.
 * reqSet copies the edited rows back into the same block and sends it. The order of the rows must
 * match both the IpcCameraOption names and the indices passed to getRow.
 */
package com.activity.defense;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.struct.StructCameraPara;
import com.tech.xml.XmlDevice;

/**
 * Image of a camera's first channel through NetManage's binary Get/Set (StructCameraPara): title,
 * mirror, frame rate and quality.
 */
public class MaSettingIpcCameraActivity extends MaSettingIpcNetActivity {
	{
		m_s32TitleId = R.string.setting_video_screen;
		m_s32OptionId = R.array.IpcCameraOption;
	}

	@Override
	protected void reqGet() {
		NetManage.getSingleton().reqGetCameraPara(m_handler);
	}

	@Override
	protected boolean showPara(Object objPara) {
		if (!(objPara instanceof StructCameraPara)) {
			return false;
		}
		// Only the first channel of the block is shown and edited.
		StructCameraPara.ChannelPara stCh = ((StructCameraPara) objPara).getChannelPara()[0];
		addRow("STR,62|" + stCh.getTitle());
		addRow(XmlDevice.setBolValue(stCh.getMirror() != 0));
		// The range inside each descriptor bounds the edited value, so frame rate runs from 1 to
		// 30 and quality from 1 to 100.
		addRow("S32,1,30|" + stCh.getFrameRate());
		addRow("S32,1,100|" + stCh.getQuality());
		return true;
	}

	@Override
	protected void reqSet(Object objPara) {
		StructCameraPara stPara = (StructCameraPara) objPara;
		StructCameraPara.ChannelPara stCh = stPara.getChannelPara()[0];
		stCh.setTitle(XmlDevice.getStrValue(getRow(0)));
		stCh.setMirror(XmlDevice.getBolValue(getRow(1)) ? 1 : 0);
		stCh.setFrameRate(XmlDevice.getS32Value(getRow(2)));
		stCh.setQuality(XmlDevice.getS32Value(getRow(3)));
		// The block is marked as changed before sending, in the same way the network screen calls
		// setChangeInfo(1).
		stPara.setChangeInfo1(1);
		NetManage.getSingleton().reqSetCameraPara(m_handler, stPara);
	}
}
