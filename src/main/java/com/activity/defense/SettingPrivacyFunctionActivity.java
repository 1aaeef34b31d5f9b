/*
 * Reads and writes one device's privacy flag over the network and shows it as a single editable
 * row. onCreate wires the list, the adapter's toggle callback and the save button, then calls
 * reqGetPrivacy. Both request methods build a tagged XML body and pass it with m_handler to
 * NetManage, whose replies arrive in m_handler. The handler tells the replies apart by their last
 * label: a GetPrivacy reply fills the row once, and a SetPrivacy reply reports the outcome and
 * refreshes stored device data. m_bIsSetPrivacyFunction carries the toggle state from the row to
 * the next save.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
* 隐私功能设置界面
*/
public class SettingPrivacyFunctionActivity extends MaBaseActivity {

	private ImageView m_ivLoading;

	private Button m_btnSave;

	private AnimationDrawable m_loadAnim;

	private final String GET_LABEL = "GetPrivacy";

	private final String SET_LABEL = "SetPrivacy";

	private String m_strDevId;

	private List<StructXmlParam> m_listXmlParam;

	/**
	 * Becomes true after the first successful GetPrivacy reply. From then on, later replies no
	 * longer rebuild the list, and rows of type 1 can be opened for editing.
	 */
	private boolean m_bIsEdit;

	private AdapterXmlParam m_adapterXmlParam;

	/**
	 * Holds the raw value from the device on load, then the 1 or 0 sent on save. This is the value
	 * written to the database after a successful save.
	 */
	private int m_s32PrivacyValue;
	private boolean m_bIsSetPrivacyFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		setBackButton();
		setTitle(R.string.setting_privacy_function);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_listXmlParam = new ArrayList<StructXmlParam>();
		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		lvList.setAdapter(m_adapterXmlParam);

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row position is used as the request code, so onActivityResult knows which
				// row to update.
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == 1) {

					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingPrivacyFunctionActivity.this, SettingEditParaActivity.class);
					SettingPrivacyFunctionActivity.this.startActivityForResult(intent, position);
				}
			}
		});

		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {

				switch (nWhat) {

				// Case 0 is the toggle. It stores the new text value in the row and mirrors it as
				// a boolean for the next save.
				case 0:
					m_listXmlParam.get(position).setXmlVal(bEnable);
					m_bIsSetPrivacyFunction = XmlDevice.getBolValue(bEnable);
					break;
				case 1:
					break;
				default:
					break;
				}

				m_adapterXmlParam.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reqSetPrivacy();
			}
		});

		reqGetPrivacy();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {

				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Only the final label decides which request this reply answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Any reply stops the loading indicator and shows the save button again, even on
				// failure.
				changeState(0);

				if (lastLabel.equals(GET_LABEL)) {

					if (XmlDevice.parseReqIsSuccess(document)) {

						HashMap<String, String> hmLabel = XmlDevice.parseThird(document);

						if (!m_bIsEdit) {

							m_listXmlParam.clear();

							if (hmLabel.containsKey("Privacy")) {

								if (hmLabel.get("Privacy") != null) {

									m_s32PrivacyValue = XmlDevice.getS32Value(hmLabel.get("Privacy"));
									// Any nonzero value counts as on. For example, 2 shows as
									// enabled and is saved back as 1.
									m_bIsSetPrivacyFunction = m_s32PrivacyValue != 0;

									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(XmlDevice.setBolValue(m_bIsSetPrivacyFunction));
									structEditItem.setOptionName(getString(R.string.setting_privacy_function));
									structEditItem.setLabel("Privacy");

									m_listXmlParam.add(structEditItem);
								}
							}

							m_adapterXmlParam.notifyDataSetChanged();

							m_bIsEdit = true;
							// With no Privacy entry the list stays empty, so the save button that
							// changeState(0) just showed is hidden again.
							if (m_listXmlParam.size() < 1) {
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
					}

				}

				else if (lastLabel.equals(SET_LABEL)) {
					// This is set whether or not the device accepted the change.
					MaApplication.setIsSetPara(true);

					if (XmlDevice.parseReqIsSuccess(document)) {

						ToastUtil.showTips(R.string.all_ctrl_success);
						MaDataBase dataBase = new MaDataBase(SettingPrivacyFunctionActivity.this);
						dataBase.updateDevPrivacy(m_strDevId, "" + m_s32PrivacyValue);
						final int nUserType = SharedPreferencesUtil.getUserType();
						// User types 2 and 8 also reload the sub-device list. Every other type
						// reloads only the main device list.
						switch (nUserType) {

						case 1:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 9:
							MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
							break;

						case 2:
						case 8:
							MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
							MaApplication.setSubDevList(dataBase.fetchSubDeviceAllData());
							break;

						default:
							MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
							break;
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}

				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	private void reqGetPrivacy() {

		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid()));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", GET_LABEL, editMapLabel);

		NetManage.getSingleton().reqTap(m_handler, bytesXml, 25);
	}

	private void reqSetPrivacy() {
		changeState(1);
		// Converts the toggle state to the 1 or 0 sent in the Privacy tag. The same value is kept
		// for the database update on success.
		m_s32PrivacyValue = m_bIsSetPrivacyFunction ? 1 : 0;
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid()));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Privacy", XmlDevice.setS32Value(m_s32PrivacyValue));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", SET_LABEL, editMapLabel);

		NetManage.getSingleton().reqTap(m_handler, bytesXml, 32);
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if (s32ResultCode == RESULT_OK) {
			// The request code is the row position passed to startActivityForResult, and the
			// edited text comes back in the PARA extra.
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private void changeState(int s32State) {
		// State 1 shows and starts the loading animation and hides save while a request is
		// pending. State 0 reverses this, and other values do nothing.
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

		default:
			break;
		}
	}
}
