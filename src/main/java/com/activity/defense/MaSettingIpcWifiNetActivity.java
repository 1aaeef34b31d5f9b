/*
 * Fills in the Wi-Fi title and option labels for MaSettingIpcNetActivity and supplies its three
 * hooks. reqGet asks NetManage for the Wi-Fi parameters, showPara turns a StructWifiNetworkPara
 * into three rows, and reqSet writes the edited rows into the given struct and sends it.
 */
package com.activity.defense;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.xml.XmlDevice;

/**
 * Wi-Fi of a camera through NetManage's binary Get/Set (StructWifiNetworkPara): the 2.4 GHz
 * switch, network name and key.
 */
public class MaSettingIpcWifiNetActivity extends MaSettingIpcNetActivity {
	{
		m_s32TitleId = R.string.setting_dev_net_wifi;
		m_s32OptionId = R.array.IpcWifiOption;
	}

	@Override
	protected void reqGet() {
		NetManage.getSingleton().reqGetWifiNetworkPara(m_handler);
	}

	@Override
	protected boolean showPara(Object objPara) {
		if (!(objPara instanceof StructWifiNetworkPara)) {
			return false;
		}
		StructWifiNetworkPara stPara = (StructWifiNetworkPara) objPara;
		// The row order (0 switch, 1 name, 2 key) must match the getRow indices read in reqSet.
		addRow(XmlDevice.setBolValue(stPara.getEnable2G() != 0));
		addRow("STR,31|" + stPara.getSsid2G());
		addRow("PWD,23|" + stPara.getKey2G());
		return true;
	}

	@Override
	protected void reqSet(Object objPara) {
		StructWifiNetworkPara stPara = (StructWifiNetworkPara) objPara;
		stPara.setEnable2G(XmlDevice.getBolValue(getRow(0)) ? 1 : 0);
		stPara.setSsid2G(XmlDevice.getStrValue(getRow(1)));
		stPara.setKey2G(XmlDevice.getStrValue(getRow(2)));
		stPara.setChangeInfo(1);
		NetManage.getSingleton().reqSetWifiNetworkPara(m_handler, stPara);
	}
}
