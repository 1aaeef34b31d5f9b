/*
 * Reads a host's Wi-Fi access point settings from a device, shows them as an editable list, sends
 * the edited values back and can then ask the host to reboot. onCreate sends a GetWifiAp request
 * through NetManage, and every reply comes back to m_handler, which dispatches on the last label
 * of the reply. The first successful reply fills both m_mapLabel, the label-to-value map that is
 * later sent, and m_listXmlParam, the rows the adapter shows. Row taps open child screens,
 * onActivityResult writes the chosen value into both structures, and onResume refreshes the SSID
 * choices from the phone's own Wi-Fi scan.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 主机网络设置
 */
public class SettingWifiActivity extends MaBaseActivity {

	private LoadingDialog m_dialogWait;

	/**
	 * Parallel to m_arrayOption: index i holds the protocol label and m_arrayOption[i] holds its
	 * display name.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String m_strDevId;

	private AnimationDrawable m_loadAnim; // 机帧动画
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	private ListView m_lvSettingWifi;
	private Button m_btnSave;
	private ImageView m_loadingView;

	/**
	 * Null until the first successful GetWifiAp reply, so the save button does nothing before
	 * that.
	 */
	private HashMap<String, String> m_mapLabel;
	private String[] m_wifiEncodeTypeArray;

	private WifiManager m_wifiManager;
	/**
	 * Rebuilt in onResume; m_wifiResultsEncodeTypes runs parallel to m_ssidArray with 0 for open,
	 * 1 for WEP and 2 for WPA.
	 */
	private List<ScanResult> m_localList;
	private String[] m_ssidArray;
	private int[] m_wifiResultsEncodeTypes;

	/**
	 * Set only from the password editor's result; while it is empty, saving first asks for
	 * confirmation.
	 */
	private String m_strPassword;

	/**
	 * Stays false until the list is built, so taps are ignored before that and later GetWifiAp
	 * replies cannot overwrite edits.
	 */
	private boolean m_bIsEdit;

	private final int REQUEST_CODE_SSID = 1;
	private final int REQUEST_CODE_SECURE = 2;
	private final int REQUEST_CODE_PWD = 3;

	/**
	 * These share number space only with each other, so the value 3 does not clash with
	 * REQUEST_CODE_PWD.
	 */
	private final int CODE_DIALOG_WIFI_PSW_NULL = 3;
	private final int CODE_DIALOG_REBOOT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		setBackButton();
		setTitle(R.string.setting_network_wifi);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so that the animated background shows; the cast below needs the
		// loading_anim resource to yield an AnimationDrawable.
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_arrayOption = getResources().getStringArray(
				R.array.GetWifiSettingOption);
		m_arrayLabel = getResources().getStringArray(
				R.array.GetWifiSettingLabel);
		m_wifiEncodeTypeArray = getResources().getStringArray(
				R.array.WifiEncodeType);

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setSelectors(m_wifiEncodeTypeArray);
		m_lvSettingWifi.setAdapter(m_adapterSetting);

		m_lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// POSITION is sent along so that onActivityResult can find the row again, because
				// row order differs from label order.
				if (m_bIsEdit) {
					StructXmlParam structXmlParam = m_listXmlParam
							.get(position);
					String strLabel = structXmlParam.getLabel();
					Intent intent = new Intent();

					intent.putExtra("TITLE", structXmlParam.getOptionName());
					intent.putExtra("POSITION", position);

					if ("Secure".equals(strLabel)) {
						intent.setClass(SettingWifiActivity.this,
								SettingSimpleListActivity.class);
						intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
						intent.putExtra("SEL_ITEM_POS",
								structXmlParam.getSelPosition());
						startActivityForResult(intent, REQUEST_CODE_SECURE);
					} else if ("Ssid".equals(strLabel)) {
						// The SSID picker opens only if the last scan found networks, and it
						// always preselects the first one.
						if (m_ssidArray != null && m_ssidArray.length > 0) {
							intent.setClass(SettingWifiActivity.this,
									SettingSimpleListActivity.class);
							intent.putExtra("STRING_LIST", m_ssidArray);
							intent.putExtra("SEL_ITEM_POS", 0);
							startActivityForResult(intent, REQUEST_CODE_SSID);
						}
					} else if ("Pwd".equals(strLabel)) {
						intent.setClass(SettingWifiActivity.this,
								SettingEditParaActivity.class);
						intent.putExtra("PARA", structXmlParam.getXmlVal());
						startActivityForResult(intent, REQUEST_CODE_PWD);
					}
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);

		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					// An empty password opens a dialog whose confirm button sends the same
					// SetWifiAp request.
					if (TextUtils.isEmpty(m_strPassword)) {
						showCodeDialog(CODE_DIALOG_WIFI_PSW_NULL);
					} else {
						// 服务器给的数据有问题
						if (m_mapLabel.containsKey("Err")) {
							m_mapLabel.remove("Err");
						}

						// Values are sent in the order of m_arrayLabel, not in the map's own
						// order.
						byte[] btReqGetWifi = XmlDevice
								.setSimpleParaOrderly(m_strDevId,
										"Host", "SetWifiAp",
										m_mapLabel, m_arrayLabel);
						NetManage.getSingleton().reqTap(m_handler, btReqGetWifi,
								41222);
						// The save button is hidden and the spinner runs until the reply reaches
						// m_handler.
						changeState(1);
						MaApplication.setIsSetPara(true);
					}
				}
			}
		});

		// 请求配置
		byte[] btReqGetWifi = XmlDevice.setSimpleParaOrderly(
				m_strDevId, "Host", "GetWifiAp",
				new HashMap<String, String>(), R.array.GetWifiSettingLabel);
		NetManage.getSingleton().reqTap(m_handler, btReqGetWifi,
				41222);
		changeState(1);

		m_bIsEdit = false;

		m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		m_dialogWait = new LoadingDialog(this);
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK) {
			// PARA is split on '|', and the part after it is parsed as an index; for example
			// "TYP,WEP|1" gives pos 1, while a missing or non-numeric part leaves -1, which every
			// case below ignores.
			int s32Position = intent.getIntExtra("POSITION", 0);
			String strLabel = m_listXmlParam.get(s32Position).getLabel();

			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			String[] arrayPara = strPara.split("\\|");
			int pos = -1;
			if(arrayPara.length == 2) {
				try {
					pos = Integer.parseInt(arrayPara[1]);
				} catch (Exception ex) {
					ex.printStackTrace();
					pos = -1;
				}
			}
			switch (nRequestCode) {
				case REQUEST_CODE_SSID:
					if(pos != -1 && pos < m_ssidArray.length) {
						m_listXmlParam.get(s32Position).setXmlVal(XmlDevice.setStrValue(m_ssidArray[pos]));
						m_mapLabel.put(strLabel, XmlDevice.setStrValue(m_ssidArray[pos]));
					}
					break;
				case REQUEST_CODE_SECURE:
					if(pos != -1 && pos < m_wifiEncodeTypeArray.length) {
						String xmlVal = "";
						// Picker index 0, 1 or 2 maps to a fixed OPEN, WEP or WAP value; any
						// higher index that still fits the array falls back to OPEN.
						if (pos == 0) {
							xmlVal = "TYP,OPEN|0";
						} else if (pos == 1) {
							xmlVal = "TYP,WEP|1";
						} else if (pos == 2) {
							xmlVal = "TYP,WAP|2";
						} else {
							xmlVal = "TYP,OPEN|0";
						}
						m_listXmlParam.get(s32Position).setXmlVal(xmlVal);
						m_mapLabel.put(strLabel, xmlVal);
					}
					break;
				case REQUEST_CODE_PWD:
					// With no '|' the password is cleared but the row and map keep their old
					// value; with one '|' the part after it becomes the password and the whole
					// string is stored.
					if(arrayPara.length == 1) {
						m_strPassword = "";
					} else if(arrayPara.length == 2){
						m_strPassword = arrayPara[1];
						m_listXmlParam.get(s32Position).setXmlVal(strPara);
						m_mapLabel.put(strLabel, strPara);
					}
					break;
				default:
					break;
			}
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * 0 means idle (save visible, spinner stopped) and 1 means busy; other values change nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayCurLabel = stDocument.getArrayLabels();
				// The last label names the command answered, for example GetWifiAp, SetWifiAp or
				// Reset.
				String lastLabel =  arrayCurLabel[arrayCurLabel.length - 1];
				if(lastLabel.equals("GetWifiAp")) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							m_mapLabel = XmlDevice.parseThird(document);

							// Rows follow the order of m_arrayLabel, but a label that is absent or
							// empty gets no row, so a row's position can differ from its label
							// index.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayLabel[i])) {
									if (!TextUtils.isEmpty(m_mapLabel
											.get(m_arrayLabel[i]))) {

										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_mapLabel
												.get(m_arrayLabel[i]));
										structEditItem
												.setOptionName(m_arrayOption[i]);
										structEditItem
												.setLabel(m_arrayLabel[i]);

										if (m_arrayLabel[i]
												.equals("Secure")) {
											structEditItem
													.setSelectorNames(m_wifiEncodeTypeArray);
										}
										m_listXmlParam.add(structEditItem);
									}
								}
							}

							m_adapterSetting.notifyDataSetChanged();

							m_bIsEdit = true;
						}
					} else {
						// On a failed read the save button stays hidden, so nothing can be
						// written.
						m_btnSave.setVisibility(View.INVISIBLE);
					}
				} else if(lastLabel.equals("SetWifiAp")) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						// After a successful write the user is offered a reboot.
						showCodeDialog(CODE_DIALOG_REBOOT);
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if(lastLabel.equals("Reset")) {
					// This closes the wait dialog that the reboot confirmation opened.
					if (m_dialogWait.isShowing()) m_dialogWait.dismiss();
					if(XmlDevice.parseReqIsSuccess(document)) {
						//设置成功
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();

		/** 搜索热点 */
		m_localList = m_wifiManager.getScanResults();
			int s32Count = m_localList.size();
			if (s32Count > 0) {
				m_ssidArray = new String[s32Count];
				m_wifiResultsEncodeTypes = new int[s32Count];
				for (int i = 0; i < s32Count; i++) {
					ScanResult localScanResult = m_localList
							.get(i);
					m_ssidArray[i] = localScanResult.SSID;
					if (localScanResult.capabilities != null
							&& (localScanResult.capabilities
							.contains("wep") || localScanResult.capabilities
							.contains("WEP"))) {
						m_wifiResultsEncodeTypes[i] = 1;
					} else if (localScanResult.capabilities != null
							&& (localScanResult.capabilities
							.contains("wpa") || localScanResult.capabilities
							.contains("WPA"))) {
						m_wifiResultsEncodeTypes[i] = 2;
					} else {
						m_wifiResultsEncodeTypes[i] = 0;
					}
				}
			}
	}

	/**
	 * Builds and shows a one-off tips dialog for the given code; any other code shows only the
	 * title.
	 */
	public void showCodeDialog(int type) {
		AlertDialog.Builder m_dialogBuilder = new AlertDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);//提示
		switch (type) {
			// 密码为空
		case CODE_DIALOG_WIFI_PSW_NULL:
			m_dialogBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
			m_dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							// 服务器给的数据有问题
							if (m_mapLabel.containsKey("Err")) {
								m_mapLabel.remove("Err");
							}
							byte[] btReqGetWifi = XmlDevice
									.setSimpleParaOrderly(m_strDevId,
											"Host",
											"SetWifiAp", m_mapLabel,
											m_arrayLabel);
							NetManage.getSingleton().reqTap(m_handler, btReqGetWifi,
									41222);
							changeState(1);
							MaApplication.setIsSetPara(true);
						}
					});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			break;

		/** 重启提示框 */
		case CODE_DIALOG_REBOOT:
			m_dialogBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
			m_dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							// The wait dialog stays open until a reply whose last label is Reset
							// arrives.
							byte[] bytesXml = XmlDevice.reqRebootHost(m_strDevId);
							NetManage.getSingleton().reqTap(m_handler, bytesXml,
									41222);
							m_dialogWait.setText(getString(R.string.all_please_wait));
							m_dialogWait.show();
						}
					});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			break;
		default:
			break;
		}

		m_dialogBuilder.create().show();
	}
}
