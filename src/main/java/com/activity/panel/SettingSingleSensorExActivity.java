/*
 * Shows one sensor's parameters as an editable list and sends them to the device as a
 * "SetSensorEx" request. onCreate keeps only the display labels that have a non-null value in the
 * map passed by the caller. The "Type" and "Voice" rows get picker choices from resources. Tapping
 * a type-3 row opens a picker, and tapping any other row opens a text editor, with the row index
 * as the request code. onActivityResult writes the returned value into both the row and the shared
 * map. On a successful reply the position, the map and the "Code" and "Area" values go back to the
 * caller and the screen closes.
 */
package com.activity.panel;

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

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleSensorExActivity extends MaBaseActivity {

	private ListView m_lvSetSingleZoneArea;// 界面上的控件ListView
	private Button m_btnSave = null;// 界面上的控件Button

	private List<StructXmlParam> m_listXmlParam;// 存放参数的列表
	private String[] m_arrayLabel;
	/**
	 * Picker choices for the "Type" row.
	 */
	private String[] m_arrayZoneTypeLocal;
	/**
	 * Index of this sensor in the caller's list, sent as "Pos" and returned with the result.
	 */
	private int m_s32Position;
	private String m_strDevId;
	private String m_strTitle;
	/**
	 * Label-to-value map shared by the list edits, the request and the result.
	 */
	private HashMap<String, String> m_hmLabel;
	private String[] m_arrayOption;
	/**
	 * Picker choices for the "Voice" row.
	 */
	private String[] m_alarmTypeLocal;
	private AdapterXmlParam m_adapterSimpleXml;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		// 获取Intent中的参数
		Intent intent = getIntent();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_hmLabel = (HashMap<String, String>) intent
				.getSerializableExtra("IT_HMDATA");
		// Without the map there is nothing to list or send, so the screen closes at once.
		if (m_hmLabel == null) {
			finish();
			return;
		}
		setTitle(m_strTitle);
		setBackButton();

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);// 加载布局文件后首先将imageview背景图片设置为透明的
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		// The cast holds only while loading_anim is an animation-list drawable.
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);
		m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
		m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);
		// The option array is indexed with the same i as the display labels, so both arrays must
		// keep the same order.
		m_arrayOption = getResources().getStringArray(
				R.array.SingleSensorExOption);
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSensorExLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		int s32LabelLen = m_arrayLabel.length;
		// Labels that are missing from the map or mapped to null get no row, so a row position can
		// differ from the array index. For example, if the first label is absent, the second label
		// becomes row 0.
		for (int i = 0; i < s32LabelLen; i++) {
			if (m_hmLabel.containsKey(m_arrayLabel[i])) {
				if (m_hmLabel.get(m_arrayLabel[i]) != null) {
					StructXmlParam structEditItem = new StructXmlParam();
					structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
					structEditItem.setOptionName(m_arrayOption[i]);
					structEditItem.setLabel(m_arrayLabel[i]);
					if (m_arrayLabel[i].equals("Type")) {
						structEditItem.setSelectorNames(m_arrayZoneTypeLocal);
					} else if (m_arrayLabel[i].equals("Voice")) {
						structEditItem.setSelectorNames(m_alarmTypeLocal);
					}
					m_listXmlParam.add(structEditItem);
				}
			}
		}

		m_adapterSimpleXml = new AdapterXmlParam(
				SettingSingleSensorExActivity.this, m_listXmlParam);
		m_lvSetSingleZoneArea.setAdapter(m_adapterSimpleXml);
		m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type-3 rows pick from a fixed list, and every other type goes to the free-text
				// editor.
				if (m_listXmlParam.get(position).getType() == 3) {
					Intent intent = new Intent(
							SettingSingleSensorExActivity.this,
							SimpleListActivity.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("TITLE", m_listXmlParam.get(position)
							.getOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position)
							.getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position)
							.getXmlVal());
					startActivityForResult(intent, position);
				} else {
					Intent intent = new Intent(
							SettingSingleSensorExActivity.this,
							SettingEditParaActivity.class);
					// Only the "Code" row passes TYPE 1 to the editor.
					if (m_listXmlParam.get(position).getLabel().equals("Code")) {
						intent.putExtra("TYPE", 1);
					}
					intent.putExtra("TITLE", m_listXmlParam.get(position)
							.getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position)
							.getXmlVal());
					// The request code is the row position, which onActivityResult uses to find
					// the row.
					startActivityForResult(intent, position);
				}
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Err" is left out of the request and stays removed from the map returned to the
				// caller.
				if (m_hmLabel.containsKey("Err")) {
					m_hmLabel.remove("Err");
				}
				// The value is the fixed prefix followed by the position; position 5 gives
				// "S32,0,255|5".
				m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
				// Here the resource id of the send-label array is passed, not the array itself.
				byte[] cmd = XmlDevice
						.setSimpleParaOrderly(m_strDevId, "Host",
								"SetSensorEx", m_hmLabel,
								R.array.SingleSensorExLabel);// 组成xml数据

				NetManage.getSingleton().reqTap(m_handler, cmd,
						41222);
				// The request bytes already hold "Pos", so it is removed to keep it out of later
				// edits and out of the result.
				m_hmLabel.remove("Pos");
				MaApplication.setIsSetPara(true);
				changeState(1);
			}
		});
		// Start idle, with the animation stopped and the save button visible.
		changeState(0);
	}

	// 处理整个Activity中接收到的一些命令码事件
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The reply is matched by its last label only, and any other request's reply falls
				// through.
				String strlastLabel = arrayLabels[arrayLabels.length - 1];
				if ("SetSensorEx".equals(strlastLabel)) {
					// The button comes back on both success and failure, so a failed save can be
					// retried.
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						intent.putExtra("IT_HMDATA", m_hmLabel);
						// The caller's list shows the code and the areas.
						intent.putExtra("PARA", m_hmLabel.get("Code"));
						// "Area" is returned beside "Code" so the caller can update its list
						// without reading the map.
						intent.putExtra("Area", m_hmLabel.get("Area"));
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;

			default:
				break;
			}
			// Returning false lets the Handler run its own handleMessage as well.
			return false;
		}

	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			// requestCode is the row index. Updating both the row and the map keeps the display
			// and the next request in agreement.
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterSimpleXml.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 is idle and 1 is waiting for a reply; any other value changes nothing.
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
		default:
			break;
		}
	}
}
