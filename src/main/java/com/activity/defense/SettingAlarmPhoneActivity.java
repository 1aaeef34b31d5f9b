/*
 * Reads and edits a device's alarm phone settings by exchanging XML with it through NetManage.
 * onCreate sends a "GetPhone" request, and the handler rebuilds the list of rows from the reply.
 * Rows come first from the device's numbered phone entries, then from the labels listed in
 * resources. Tapping a row opens an editor sub-activity, with the row index as the request code.
 * onActivityResult writes the new value into the row and m_muxData, then sends a "SetPhone"
 * request. changeState shows the loading animation while a request is pending and hides it when
 * any XML reply arrives.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/*****
 * 设置接出警电话
 * 
 *****/
public class SettingAlarmPhoneActivity extends MaBaseActivity {

	private StructMuxData m_muxData; // 存储xml数据
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	private ListView m_lvSettingPhone;

	/**
	 * Second and third XML labels. The handler tells a get reply from a set reply by comparing the
	 * reply's last label with these.
	 */
	private final String m_strSecondLabel = "Client"; // xml规定存储label名称
	private final String m_strThirdLabelGet = "GetPhone"; // xml规定存储label名称
	private final String m_strThirdLabelSet = "SetPhone";
	/**
	 * Parallel arrays: entry i of m_arrayOption is the display name for label m_arrayLabel[i]. The
	 * handler indexes m_arrayOption with i up to m_arrayLabel.length, so it must be at least as
	 * long.
	 */
	private String[] m_arrayOption; // 参数显示名称
	private String[] m_arrayLabel; // 和参数显示名称相对应的label标签
	private String m_strDevId;

	/** loading图标 */
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_phone);
		setBackButton();

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// 获取上个界面传入的设备ID
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
		m_muxData = new StructMuxData();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);

		m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);
		m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);

		// Only type 1 (edit box) and type 3 (selection list) rows open an editor; other types
		// ignore taps.
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 类型1: 编辑框
				if (m_listStructXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(position)
							.getOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(position)
							.getXmlVal());
					intent.setClass(SettingAlarmPhoneActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				}
				// 类型3: 选择列表
				else if (m_listStructXmlParam.get(position).getType() == 3) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(position)
							.getOptionName());
					intent.putExtra("STRING_LIST", m_listStructXmlParam.get(
							position).getSelectorNames());
					intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(
							position).getSelPosition());
					intent.setClass(SettingAlarmPhoneActivity.this, SettingSimpleListActivity.class);
					startActivityForResult(intent, position);
				}
			}

		});

		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Offset", "S32,0,255|0");
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
				m_strThirdLabelGet, mapLabel, R.array.GetPhoneLabel);
		// The initial read. Its reply lands in m_handler, which fills the list.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			// PARA is the text shown in the row. PARA_SAVE, when present, is the value sent to the
			// device, and it falls back to PARA.
			String strPara = intent.getExtras().getString("PARA");
			String strParaSave = intent.getExtras().getString("PARA_SAVE", strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_muxData.getMapLabel().put(m_listStructXmlParam.get(requestCode).getLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
			// A "RepeatCnt" row sends only Type and RepeatCnt. Any other row is treated as a phone
			// entry and sends Type, Pos and Tel. The String array fixes the element order for all
			// four labels.
			if (m_listStructXmlParam.get(requestCode).getLabel().equals("RepeatCnt")) {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strParaSave);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
						m_strThirdLabelSet, mapLabel, new String[] { "Type", "Pos", "Tel",
								"RepeatCnt" });
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
			else {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,L|1");
				// Pos comes from the row's selPosition, which the handler set to the entry's index
				// in the device's list, so the edit goes back to the same slot.
				mapLabel.put("Pos", XmlDevice.setS32Value(m_listStructXmlParam.get(requestCode).getSelPosition()));
				mapLabel.put("Tel", strParaSave);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
						m_strThirdLabelSet, mapLabel, new String[] { "Type", "Pos", "Tel",
								"RepeatCnt" });
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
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
				// The handler uses the last label of the reply ("GetPhone" or "SetPhone") to
				// choose the branch.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Stops the animation for every XML reply, even a failed one.
				changeState(0);
				if (m_strThirdLabelGet.equals(lastLabel)) {
					// A failed get leaves the existing rows untouched.
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_muxData = XmlDevice.parseMuxDataFour(document, m_strSecondLabel,
								m_strThirdLabelGet);
						m_listStructXmlParam.clear();
						if (m_muxData.getListData() != null) {
							List<HashMap<String, String>> listLabelData = m_muxData.getListData()
									.getLabelData();
							// Entries without a Tel value are skipped, but numbering still uses i.
							// If entries 0 and 2 have numbers and entry 1 does not, the rows read
							// "...1:" and "...3:", with positions 0 and 2.
							for (int i = 0; i < listLabelData.size(); i++) {
								HashMap<String, String> hmLabel = listLabelData.get(i);
								if (hmLabel.containsKey("Tel") && hmLabel.get("Tel") != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(hmLabel.get("Tel"));
									structEditItem.setOptionName(getString(R.string.setting_phone_telnum)
											+ (i+1) + ":");
									structEditItem.setSelPosition(i);
									structEditItem.setLabel("Tel");
									m_listStructXmlParam.add(structEditItem);
								}
							}
						}
						if (m_muxData.getMapLabel() != null) {
							HashMap<String, String> hmLabel = m_muxData.getMapLabel();
							// The remaining rows follow resource order, and only for labels
							// present in the reply's map with a non-null value.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (hmLabel.containsKey(m_arrayLabel[i])
										&& hmLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									m_listStructXmlParam.add(structEditItem);
								}
							}
						}
						m_simpleTextAdapter.notifyDataSetChanged();
					}
				}
				else if (m_strThirdLabelSet.equals(lastLabel)) {
					// A set reply only shows a toast. The rows already hold the edited value from
					// onActivityResult.
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			}
			return false;
		}
	});

	/**
	 * 0 hides the loading animation and 1 shows it; any other value does nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;

		}
	}

}
