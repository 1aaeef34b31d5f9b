/*
 * Edits one video channel whose label map arrives as IT_HMDATA, and saves it to the device.
 * onCreate builds eight fixed rows: channel number (shown 1-based), enable, IP (read-only), port,
 * user, password, a type-4 row and a save button. The adapter reports field edits and the save
 * press through its callback. Saving has two paths chosen by m_bIsOnvifType: an "OnvifEdit"
 * request with every labelled field plus Uuid and SvrUrl, or a "WifiSuitEdit" request with only
 * DevId, Ch, En and Ip. A successful reply sets RESULT_OK and finishes, and the caller then
 * reloads its list. The search screen, opened with request code 2, can replace the IP and force
 * the Onvif path.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingVideoChannelIpcActivity extends MaBaseActivity {
	private Context m_context;
	private LoadingDialog m_dialogWait;

	private ListView m_lvSetting;

	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listStructXmlParam;

	/**
	 * The two arrays run in parallel: entry i gives the display name and the label of row i. The
	 * Onvif save pairs each label with the row at the same index.
	 */
	private String[] m_arrayOption;// 显示名称
	private String[] m_arrayLabel;// 数据标签

	/**
	 * Set only by a search result. While it is null, the Onvif save takes Uuid and SvrUrl from the
	 * original channel data instead.
	 */
	private HashMap<String, String> m_hmSearchLabel;// Onvif搜索到的设备信息
	private String m_strDevId;

	private final String LABEL_EDIT_ONVIF = "OnvifEdit";
	private final String LABEL_EDIT_MA = "WifiSuitEdit";
	private ImageView m_ivMore;
	/**
	 * Chooses both the save path and the default port row (554 for Onvif, 8000 otherwise).
	 */
	private boolean m_bIsOnvifType;

	private final String DEFAULT_USER = "admin";
	private final int DEFAULT_ONVIF_PORT = 554;
	private final int DEFAULT_MA_PORT = 8000;

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_more: {
				Intent intent = new Intent(m_context,
						SettingChOnvifSearchActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// Request code 2 is also the IP row's position. Clicks on the IP row return early,
				// so code 2 can only come from this search.
				startActivityForResult(intent, 2);
			}
				break;
			default:
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();

				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Only replies to the two edit requests are handled. Either one closes the wait
				// dialog and shows a success or failure tip.
				if (LABEL_EDIT_ONVIF.equals(lastLabel)
						|| LABEL_EDIT_MA.equals(lastLabel)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// RESULT_OK makes SettingVideoChannelActivity reload its channel list from
						// offset 0.
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_video_channel);
		setBackButton();
		m_context = this;

		Intent intent = getIntent();
		HashMap<String, String> hmData = (HashMap<String, String>) intent
				.getSerializableExtra("IT_HMDATA");
		// NetType 0 selects the Onvif path. A missing or null NetType also defaults to Onvif.
		if (hmData.containsKey("NetType") && hmData.get("NetType") != null) {
			m_bIsOnvifType = XmlDevice.getS32Value(hmData.get("NetType")) == 0;
		} else {
			m_bIsOnvifType = true;
		}
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

		m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more,
				m_onClickListener);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageResource(R.drawable.select_time);

		m_dialogWait = new LoadingDialog(this);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_arrayOption = getResources().getStringArray(
				R.array.EditChannelIpcName);
		m_arrayLabel = getResources().getStringArray(
				R.array.EditChannelIpcDisplayLabel);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);

		m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int s32Position, long id) {
				StructXmlParam structXmlParam = m_listStructXmlParam
						.get(s32Position);
				// The IP row never opens an editor. It can change only through the search result.
				if ("Ip".equals(structXmlParam.getLabel())) {
					return;
				}
				// Only type-1 rows open the generic editor, and never row 0, which shows the
				// channel number.
				if (structXmlParam.getType() == 1
						&& s32Position != 0) {
					Intent intent = new Intent(m_context,
							MaEditParaActivity.class);
					intent.putExtra("TITLE", structXmlParam.getOptionName());
					intent.putExtra("PARA", structXmlParam.getXmlVal());
					// 请求码即列表位置，返回时据此更新对应项
					startActivityForResult(intent, s32Position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int s32What, int s32Value, String str) {
				switch (s32What) {
				case 0:// 改变参数的值
					if (!TextUtils.isEmpty(str)) {
						m_listStructXmlParam.get(s32Value).setXmlVal(str);
					}
					break;
				case 1:// 确认按钮
					if (m_bIsOnvifType) {
						HashMap<String, String> hmLabel = new HashMap<String, String>();
						// Every label in m_arrayLabel is paired with the current value of the row
						// at the same index.
						for (int i = 0; i < m_arrayLabel.length; i++) {
							hmLabel.put(m_arrayLabel[i], m_listStructXmlParam
									.get(i).getXmlVal());
						}
						// The stream type is always sent as this fixed value.
						hmLabel.put("StreamType", "TYP,MAIN|0");

						if (m_hmSearchLabel != null) {
							if (m_hmSearchLabel.containsKey("Uuid")) {
								hmLabel.put("Uuid", m_hmSearchLabel.get("Uuid"));
							}
							if (m_hmSearchLabel.containsKey("SvrUrl")) {
								hmLabel.put("SvrUrl",
										m_hmSearchLabel.get("SvrUrl"));
							}
						} else {
							hmLabel.put("Uuid", hmData.get("Uuid"));
							hmLabel.put("SvrUrl", hmData.get("SvrUrl"));
						}
						// Put after the loop, so Ch carries the raw channel value from the
						// original data and replaces any earlier entry under that key.
						hmLabel.put("Ch", hmData.get("Ch"));

						byte[] bytesXml = XmlDevice
								.setSimpleParaOrderly(m_strDevId, "Client",
										LABEL_EDIT_ONVIF, hmLabel, getResources()
												.getStringArray(
														R.array.EditChannelIpcLabel));
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					} else {
						HashMap<String, String> hmLabel = new HashMap<String, String>();
						hmLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
						hmLabel.put("Ch", hmData.get("Ch"));
						// This path sends only the enable state from row 1. The IP and channel are
						// the original values, not the edited rows.
						hmLabel.put("En", m_listStructXmlParam.get(1)
								.getXmlVal());
						hmLabel.put("Ip", hmData.get("Ip"));

						byte[] bytesXml = XmlDevice.setSimplePara("Client",
								LABEL_EDIT_MA, hmLabel);
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					}
					// The dialog is shown after either request is sent and is closed by the reply
					// handler or onDestroy.
					m_dialogWait.show();
					break;
				default:
					break;
				}
			}
		});

		StructXmlParam structEditItem = new StructXmlParam();
		String strCh = hmData.get("Ch");
		// The channel is shown 1-based: a stored channel of 0 is displayed as 1.
		int s32Ch = XmlDevice.getS32Value(strCh) + 1;
		structEditItem.setXmlVal(XmlDevice.setS32Value(s32Ch));
		structEditItem.setOptionName(m_arrayOption[0]);
		structEditItem.setLabel(m_arrayLabel[0]);
		m_listStructXmlParam.add(0, structEditItem);

		structEditItem = new StructXmlParam();
		String strEn = hmData.get("En");
		if (!TextUtils.isEmpty(strEn)) {
			structEditItem.setXmlVal(strEn);
		} else {
			// A missing or empty En value defaults to enabled.
			structEditItem.setXmlVal(XmlDevice.setBolValue(true));
		}
		structEditItem.setOptionName(m_arrayOption[1]);
		structEditItem.setLabel(m_arrayLabel[1]);
		m_listStructXmlParam.add(1, structEditItem);

		structEditItem = new StructXmlParam();
		String strIp = hmData.get("Ip");
		// When the stored IP value is empty, a default address is shown instead.
		if (TextUtils.isEmpty(XmlDevice.getStrValue(strIp))) {
			structEditItem.setXmlVal(XmlDevice.setIpValue("192.168.1.168"));
		} else {
			structEditItem.setXmlVal(strIp);
		}
		structEditItem.setOptionName(m_arrayOption[2]);
		structEditItem.setLabel(m_arrayLabel[2]);
		// Shown but not editable in the adapter. It changes only through the search result.
		structEditItem.setEdit(false);
		m_listStructXmlParam.add(2, structEditItem);

		structEditItem = new StructXmlParam();
		structEditItem.setXmlVal(XmlDevice
				.setS32Value(m_bIsOnvifType ? DEFAULT_ONVIF_PORT
						: DEFAULT_MA_PORT));
		structEditItem.setOptionName(m_arrayOption[3]);
		structEditItem.setLabel(m_arrayLabel[3]);
		m_listStructXmlParam.add(3, structEditItem);

		structEditItem = new StructXmlParam();
		structEditItem.setXmlVal(XmlDevice.setStrValue(DEFAULT_USER));
		structEditItem.setOptionName(m_arrayOption[4]);
		structEditItem.setLabel(m_arrayLabel[4]);
		m_listStructXmlParam.add(4, structEditItem);

		structEditItem = new StructXmlParam();
		// The password always starts empty, whatever the channel had before.
		structEditItem.setXmlVal(XmlDevice.setPwdValue(""));
		structEditItem.setOptionName(m_arrayOption[5]);
		structEditItem.setLabel(m_arrayLabel[5]);
		m_listStructXmlParam.add(5, structEditItem);

		structEditItem = new StructXmlParam();
		// Rows 6 and 7 have no label. The save button at row 7 triggers the adapter's what 1
		// callback.
		structEditItem.setType(4);
		m_listStructXmlParam.add(6, structEditItem);

		structEditItem = new StructXmlParam();
		structEditItem.setType(16);
		structEditItem.setOptionName(getString(R.string.all_save));
		m_listStructXmlParam.add(7, structEditItem);

		m_adapterXmlParam.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Closes the wait dialog if no reply arrived before the activity is destroyed.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == RESULT_OK) {
			// PARA goes into the row whose index equals the request code. An edited row gets its
			// own value back, and a search result (code 2) fills the IP row.
			String strPara = intent.getExtras().getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);

			if (requestCode == 2) {
				// A search result always switches to the Onvif path, enables the channel and
				// resets the port to 554.
				m_bIsOnvifType = true;

				m_hmSearchLabel = (HashMap<String, String>) intent.getExtras()
						.getSerializable("IT_HMDATA");

				m_listStructXmlParam.get(1).setXmlVal(
						XmlDevice.setBolValue(true));
				m_listStructXmlParam.get(3).setXmlVal(
						XmlDevice.setS32Value(DEFAULT_ONVIF_PORT));
			}
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
}
