/*
 * Edits one sensor zone's parameters on a panel and saves them. The label-to-value map passed in
 * the intent becomes a list of rows, and tapping a row opens an editor chosen by the row's type.
 * The edited value is written back to the row and to the map, and the save button sends the map as
 * a SetSensorEx request. At start it also asks for the camera linked to the zone and appends an
 * IPC row if that reply succeeds. Replies arrive in m_handler, and changeState switches between
 * the loading animation and the save button.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SimpleListActivity;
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
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleB2cSensorExActivity extends MaBaseActivity {
	private ListView m_lvSetSingleZoneArea;
	/**
	 * Option names and display labels are read by the same index i, so the option array must be at
	 * least as long as the label array; the send-label array gives the order of fields in the save
	 * request.
	 */
	private String[] m_arrayOption, m_arrayLabel, m_arraySendLabel;
	private String m_strDevId, m_strBindDevId;
	/**
	 * m_s32BindDevCh holds the bound camera's displayed channel and is -1 once the binding is
	 * cleared.
	 */
	private int m_s32Position, m_s32BindDevCh;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSimpleXml;
	private String[] m_alarmTypeLocal, m_arrayZoneTypeLocal;
	private long m_s64DevType;
	/**
	 * Shared state: edited values are put into it, it is sent on save, and on success it goes back
	 * to the caller under IT_HMDATA.
	 */
	private HashMap<String, String> m_hmLabel;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32Position = intent.getIntExtra("POSITION", 0);
		setTitle(intent.getStringExtra("TITLE"));

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// Without this map no UI is built and the activity finishes at once.
		m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
		if (m_hmLabel != null) {
			m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);
			m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
			m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);
			// For devices that checkIsMaxPanel accepts, the Ex arrays are used; otherwise the
			// plain sensor arrays are.
			if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
				m_arrayOption = getResources().getStringArray(R.array.SingleB2cSensorExOption);
				m_arraySendLabel = getResources().getStringArray(R.array.SingleB2cSensorExLabel);
				m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleB2cSensorExLabel);
			} else {
				m_arrayOption = getResources().getStringArray(R.array.SingleB2cSensorOption);
				m_arraySendLabel = getResources().getStringArray(R.array.SingleB2cSensorLabel);
				m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleB2cSensorLabel);
			}
			m_listXmlParam = new ArrayList<StructXmlParam>();
			for (int i = 0; i < m_arrayLabel.length; i++) {
				String strLabel = m_arrayLabel[i];
				// Labels that are missing or mapped to null make no row, so list positions can
				// differ from array indices; only list positions are used later.
				if (m_hmLabel.containsKey(strLabel) && m_hmLabel.get(strLabel) != null) {
					StructXmlParam structEditItem = new StructXmlParam();
					structEditItem.setXmlVal(m_hmLabel.get(strLabel));
					structEditItem.setOptionName(m_arrayOption[i]);
					structEditItem.setLabel(strLabel);

					// ZoneType
					if (strLabel.equals("Type")) {
						structEditItem.setSelectorNames(m_arrayZoneTypeLocal);
					}
					// AlarmType
					else if (strLabel.equals("Voice")) {
						structEditItem.setSelectorNames(m_alarmTypeLocal);
					}
					m_listXmlParam.add(structEditItem);
				}
			}
			m_adapterSimpleXml = new AdapterXmlParam(SettingSingleB2cSensorExActivity.this, m_listXmlParam);
			m_lvSetSingleZoneArea.setAdapter(m_adapterSimpleXml);
			m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent;
					switch (m_listXmlParam.get(position).getType()) {
						case 1:
						case 21:
							// 绑定IPC
							if (m_listXmlParam.get(position).getLabel().equals("IPC")) {
								intent = new Intent(SettingSingleB2cSensorExActivity.this, MaBindDevActivity.class);
								intent.putExtra("BIND_DEV_ID", m_strBindDevId);
								intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
								intent.putExtra("BIND_DEV_ZONE", m_s32Position);
								intent.putExtra("IT_DEV_ID", m_strDevId);
								// The list position is the request code, so onActivityResult can
								// find the row to update.
								startActivityForResult(intent, position);
							} else {
								intent = new Intent(SettingSingleB2cSensorExActivity.this, SettingEditParaActivity.class);
								if (m_listXmlParam.get(position).getLabel().equals("Code")) {
									// Only the Code row sends TYPE 1 to the editor.
									intent.putExtra("TYPE", 1);
								}
								intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
								intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
								startActivityForResult(intent, position);
							}
							break;

						case 3:
							intent = new Intent(SettingSingleB2cSensorExActivity.this, SimpleListActivity.class);
							intent.putExtra("POSITION", position);
							intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
							intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
							intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
							startActivityForResult(intent, position);
							break;

						default:
							LogUtil.d("getType=" + m_listXmlParam.get(position).getType());
							break;
					}
				}
			});

			m_btnSave = (Button) findViewById(R.id.btn_right);
			m_btnSave.setText(R.string.all_save);
			m_btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// Pos is added only for this request and removed right after it is built, so
					// the map handed back on success has no Pos; for zone 3 the value is
					// "S32,0,255|3".
					m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
					byte[] bytePara = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSensorEx", m_hmLabel,
							m_arraySendLabel);
					NetManage.getSingleton().reqTap(m_handler, bytePara, 41222);
					m_hmLabel.remove("Pos");
					MaApplication.setIsSetPara(true);
					// The save button stays hidden until a reply ends the loading state.
					changeState(1);
				}
			});
			reqGetRelateIpc();

		} else {
			finish();
		}
	}

	/**
	 * Shows the loading state and asks for the camera linked to this device and zone; the reply
	 * comes back labelled GetRelateIpc.
	 */
	private void reqGetRelateIpc() {
		// This calls changeState, which uses m_btnSave, so it must run after the save button has
		// been looked up in onCreate.
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32Position));
		byte[] bytePara = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytePara, 2562);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			// The IPC row updates only the bind fields and the row text; unlike the other rows, it
			// is not written into m_hmLabel.
			if (m_listXmlParam.get(requestCode).getLabel().equals("IPC")) {
				String strResult = XmlDevice.getStrResult(strPara);
				if (TextUtils.isEmpty(strResult)) {
					m_strBindDevId = "";
					m_s32BindDevCh = -1;
					m_listXmlParam.get(requestCode).setXmlVal(
							XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
				} else {
					m_listXmlParam.get(requestCode).setXmlVal(strPara);
					// "Cam1-CH2" splits into "Cam1" and "CH2", giving channel 2; any other number
					// of parts leaves the earlier bind fields unchanged.
					String[] strings = strResult.split("-");
					if (strings.length == 2) {
						m_strBindDevId = strings[0];
						m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
					}
				}
			} else {
				// Other rows store the editor's returned value in both the row and the map, so a
				// later save sends it.
				m_listXmlParam.get(requestCode).setXmlVal(strPara);
				m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			}
			m_adapterSimpleXml.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MsgDefined.CMD_XML:
					StructDocument stDocument = (StructDocument) msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					// The last label of the reply decides whether it answers the save or the
					// camera query.
					String strLastLabel = arrayLabels[arrayLabels.length - 1];

					// Any XML reply ends the loading state, even when it reports failure.
					changeState(0);

					if (strLastLabel.equals("SetSensorEx")) {
						if (XmlDevice.parseReqIsSuccess(document)) {
							ToastUtil.showTips(R.string.all_ctrl_success);
							Intent intent = new Intent();
							intent.putExtra("POSITION", m_s32Position);
							// The map returned here has neither Err nor Pos, because both were
							// removed in the save handler.
							intent.putExtra("IT_HMDATA", m_hmLabel);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}

					} else if (strLastLabel.equals("GetRelateIpc")) {
						if (XmlDevice.parseReqIsSuccess(document)) {
							HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);
							m_strBindDevId = XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
							// The reply's channel is raised by one for display, so channel 0 shows
							// as CH1; onActivityResult later reads that displayed number back.
							m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;

							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem.setOptionName(getResources().getString(R.string.setting_bind_device));
							structEditItem.setLabel("IPC");
							if (TextUtils.isEmpty(m_strBindDevId)) {
								structEditItem.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
							} else {
								structEditItem.setXmlVal(XmlDevice.setStrValue(m_strBindDevId + "-CH" + m_s32BindDevCh));
							}
							// The IPC row is appended after all parameter rows and is added only
							// when the query succeeds.
							m_listXmlParam.add(structEditItem);
							m_adapterSimpleXml.notifyDataSetChanged();
						}
					}
					break;
			}

			return false;
		}
	});

	/**
	 * State 0 stops the animation and shows the save button, state 1 does the reverse, and any
	 * other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
			case 0:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;

			case 1:
				m_ivLoading.setVisibility(View.VISIBLE);
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadAnim.start();
				break;
		}
	}
}
