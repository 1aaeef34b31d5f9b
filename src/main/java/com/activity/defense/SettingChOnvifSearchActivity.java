/*
 * Runs an ONVIF device search for one device and lets the user pick a found IP address to hand
 * back to the calling activity. onCreate reads the device id, binds an empty list to the adapter
 * and sends a start request. Each reply labelled OnvifNewDevice arrives on m_handler, closes the
 * loading dialog and goes through processNewDev, which appends IPs not seen before. Choosing a row
 * returns that IP and its parsed fields through setResult, and onDestroy sends the stop request.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * 添加设备:onvif设备搜索
 * 
 */
public class SettingChOnvifSearchActivity extends MaBaseActivity {
	/**
	 * Third-level label of the search request built in onvifSearch.
	 */
	private final String THIRD_LABEL = "OnvifSearch";
	private Handler m_handler;

	private ListView m_lvSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	private String m_strDevId;
	private LoadingDialog m_loadingDialog;

	/**
	 * Holds the parsed reply for each row, kept at the same index as m_listStructXmlParam because
	 * processNewDev appends to both together.
	 */
	private List<HashMap<String, String>> m_listData;
	/**
	 * IPs already listed, used to drop repeated replies for the same device.
	 */
	private Set<String> m_setIps;

	public SettingChOnvifSearchActivity() {
		// Built in the constructor so the handler already exists when onCreate sends the first
		// request.
		m_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MsgDefined.CMD_XML: // 接信正确
					StructDocument stDocument = (StructDocument) msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					// Only the last label of the reply decides how it is handled; other replies
					// are ignored.
					if (arrayLabels[arrayLabels.length - 1].equals("OnvifNewDevice")) {
						if (m_loadingDialog.isShowing()) {
							m_loadingDialog.dismiss();
						}
						processNewDev(document);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

		m_setIps = new HashSet<String>();
		m_listData = new ArrayList<HashMap<String, String>>();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String strParam) {
				switch (nWhat) {
				// The row position indexes both m_listStructXmlParam and m_listData, which stay
				// aligned, so the returned IP and parsed fields belong to the same device.
				case 2:
					String strIp = m_listStructXmlParam.get(s32Position).getContent();
					Intent intent = new Intent();
					intent.putExtra("PARA", "IPA,19|" + strIp);
					intent.putExtra("IT_HMDATA", (Serializable) m_listData.get(s32Position));
					SettingChOnvifSearchActivity.this.setResult(RESULT_OK, intent);
					SettingChOnvifSearchActivity.this.finish();
					break;
				default:
					break;
				}
			}

		});

		m_loadingDialog = new LoadingDialog(this);
		onvifSearch(true);
	}

	/**
	 * With bStart true, shows the loading dialog and sends the START status; with false, sends
	 * STOP. Both send Mode ONVIF, with keys written in the order given by arraryLabel.
	 */
	private void onvifSearch(boolean bStart) {
		m_loadingDialog.show();
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		if (bStart) {
			m_loadingDialog.show();
			hmLabel.put("Status", "TYP,START|0");
		} else {
			m_loadingDialog.dismiss();
			hmLabel.put("Status", "TYP,STOP|1");
		}
		hmLabel.put("Mode", "TYP,ONVIF|0");
		String[] arraryLabel = new String[] { "Status", "Mode" };
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", THIRD_LABEL,
				hmLabel, arraryLabel);
		// Replies to this request come back to m_handler.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	private void processNewDev(Document document) {
		HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
		// Replies without an Ip entry add nothing.
		if (null != hmLabel && hmLabel.containsKey("Ip") && null != hmLabel.get("Ip")) {
			String strIp = XmlDevice.getStrResult(hmLabel.get("Ip"));
			// A repeated IP is skipped, so two replies both reporting the same address give one
			// row, not two.
			if (!m_setIps.contains(strIp)) {
				m_setIps.add(strIp);
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setType(23);
				structEditItem.setContent(strIp);
				m_listStructXmlParam.add(structEditItem);
				m_adapterXmlParam.notifyDataSetChanged();
				m_listData.add(hmLabel);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Sends the stop request so the device ends the search when this screen closes.
		onvifSearch(false);
		super.onDestroy();
	}

}
