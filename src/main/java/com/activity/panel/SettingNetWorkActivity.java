/*
 * Reads the panel's network settings from the device, lists them for editing and sends them back.
 * onCreate sends Host/GetNet through NetManage, and the handler fills m_hmLabel and builds one row
 * for each label the reply carries. Rows of type 1 open SettingEditParaActivity and come back
 * through onActivityResult; other edits reach the map through the adapter callback. Save sends the
 * whole map as Host/SetNet, and the loading animation runs from each request until its reply.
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
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The panel's network parameters (DHCP, addresses, port): read with Host/GetNet, edited row by row
 * and written back with Host/SetNet.
 */
public class SettingNetWorkActivity extends MaBaseActivity {
	private String m_strDevId;
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private ListView m_lvList;
	/**
	 * True once the rows have been built from the first successful GetNet reply; after that, a
	 * GetNet reply only replaces m_hmLabel and does not touch the rows.
	 */
	private boolean m_bIsRecvFinshed;
	/**
	 * Stays false until rows exist, so taps made before the first reply open nothing.
	 */
	private boolean m_bIsEdit;
	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listXmlParam;
	/**
	 * Label-to-value map from the last GetNet reply, updated by every edit and sent whole on save;
	 * null until a reply succeeds.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * m_arrayLabel and m_arrayOption are read index by index together, so the two resource arrays
	 * must have the same length and order.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_network);


		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();


		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");


		m_arrayOption = getResources().getStringArray(R.array.GetNetOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();


		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);

		m_lvList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				// The row position is the request code, which onActivityResult uses to find the
				// same row again.
				if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
					intent.setClass(SettingNetWorkActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, s32Position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int s32What, int s32Position, String strEnable) {
				switch (s32What) {
				// Case 0 carries a row's new value from the adapter; it goes into both the row and
				// m_hmLabel so that Save sends it.
				case 0:
				{
					m_hmLabel.put(m_listXmlParam.get(s32Position).getLabel(), strEnable);
					m_listXmlParam.get(s32Position).setXmlVal(strEnable);
				}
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
				// Null until a GetNet reply has succeeded, so Save does nothing before then.
				if (m_hmLabel != null) {
					// The "Err" entry is dropped before the map goes to setSimpleParaOrderly,
					// which gets m_arrayLabel as the order of the fields.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					byte[] byCmdResult = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetNet", m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, byCmdResult, 41222);
					changeState(1);
				}
			}
		});


		byte[] byCmdResult = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetNet", R.array.GetNetLabel);
		NetManage.getSingleton().reqTap(m_handler, byCmdResult, 41222);

		m_bIsRecvFinshed = false;
		changeState(1);
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		// The intent is read only on RESULT_OK; a cancelled editor leaves both the row and the map
		// unchanged.
		if (RESULT_OK == s32ResultCode) {
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();

				// The last label of the reply names the command, which tells a GetNet reply from a
				// SetNet one.
				String strCmd = arrayLabels[arrayLabels.length - 1];
				if (strCmd.equals("GetNet")) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_hmLabel = XmlDevice.parseThird(document);

						if (!m_bIsRecvFinshed) {
							m_listXmlParam.clear();

							// A label that is missing from the reply, or mapped to null, gets no
							// row, so row positions can differ from label indices; e.g. if the
							// second of four labels is absent, the third label ends up at row 1.
							for (int s32Index = 0; s32Index < m_arrayLabel.length; ++s32Index) {
								if (m_hmLabel.containsKey(m_arrayLabel[s32Index]) && m_hmLabel.get(m_arrayLabel[s32Index]) != null) {
									StructXmlParam stEditItem = new StructXmlParam();
									stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[s32Index]));
									stEditItem.setOptionName(m_arrayOption[s32Index]);
									stEditItem.setLabel(m_arrayLabel[s32Index]);
									m_listXmlParam.add(stEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
							m_bIsRecvFinshed = true;
						}
						changeState(0);
					}
				}
				else if (strCmd.equals("SetNet")) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(document);
				}
			}

			return false;
		}
	});

	/**
	 * 0 stops and hides the animation and shows Save; 1 does the reverse, so Save can't be pressed
	 * while a request is pending.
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
