/*
 * Shows a device's email settings as an editable list and writes them back. onCreate sends a
 * "GetEmail" request, and the handler fills m_listXmlParam and the shared label-to-value map
 * m_hmLabel from the first successful reply. Edits from the adapter callback or from
 * SettingEditParaActivity update both the row and m_hmLabel. Save sends the whole map as
 * "SetEmail", ordered by m_arrayLabel. changeState switches between the loading animation and the
 * save button while each request is pending.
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
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingEmailActivity extends MaBaseActivity {

	// 组件
	private Button			m_btnSave;

	private ImageView		m_ivLoading;
	private AnimationDrawable				m_loadAnim;

	private List<StructXmlParam>			m_listXmlParam;

	private AdapterXmlParam	m_adapterXmlParam;

	private ListView		m_lvList;

	private HashMap<String, String>			m_hmLabel;

	private String			m_strDevId;
	
	private String[]			m_arrayLabel;
	private String[]			m_arrayOption;
	
	private boolean		m_bIsEdit;
	
	/**
	 * The last entry of the reply's label path says which request the reply answers, so GetEmail
	 * and SetEmail replies share this one handler.
	 */
	private Handler			m_handler		= new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("GetEmail")) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_hmLabel= XmlDevice.parseThird(document);
						// The m_bIsEdit guard builds rows only from the first successful GetEmail
						// reply, so a later reply cannot overwrite edits the user has made.
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++) {
								// Only labels present in the reply with a non-null value get a
								// row, so a row's position can differ from its label index. For
								// labels [A,B,C] with only A and C returned, the rows are 0=A and
								// 1=C. Option names are taken by the same index i, so
								// GetEmailOption and GetEmailLabel must stay the same length and
								// order.
								if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i])!=null){
									StructXmlParam structEditItem=new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit=true;
							
						}

					}
					m_btnSave.setVisibility(View.VISIBLE);
				} else if (lastLabel.equals("SetEmail")) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(document);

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
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_email);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");


		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		m_arrayOption = getResources().getStringArray(R.array.GetEmailOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetEmailLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(SettingEmailActivity.this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Clicks are ignored until the first reply has filled the list.
				if (m_bIsEdit) {
					// Only rows of type 1 open the text editor, and the row position is the
					// request code, which onActivityResult uses to find the row again.
					if (m_listXmlParam.get(s32Position).getType() == 1) {
						Intent intent = new Intent(SettingEmailActivity.this, SettingEditParaActivity.class);
						intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
						startActivityForResult(intent, s32Position);
					} 

				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				case 0:
					// Case 0 carries the row's new value, which goes into m_hmLabel because the
					// map, not the list, is what Save sends.
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), bEnable);
					m_listXmlParam.get(position).setXmlVal(bEnable);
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
				if (m_hmLabel != null) {
					// An "Err" entry may come back from parseThird along with the settings, and
					// removing it keeps it out of the SetEmail request.
					if(m_hmLabel.containsKey("Err")){
						m_hmLabel.remove("Err");
					}
					// m_arrayLabel fixes the order in which the map's entries are written into the
					// request.
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetEmail", m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

					MaApplication.setIsSetPara(true);
					changeState(1);
				}
			}

		});

		// m_bIsEdit is cleared and the busy state is shown right after the fetch is sent, so the
		// list stays inert until the handler has filled it.
		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetEmail", R.array.GetEmailLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		m_bIsEdit=false;
		changeState(1);
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		LogUtil.d("onActivityResult = " + s32RequestCode);
		// The request code is the row index set in onItemClick, and the edited text comes back in
		// the "PARA" extra. It updates both the row display and the map used by Save.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 means idle: the animation stops and Save shows. State 1 means busy: Save is hidden
	 * and the animation runs. Other values do nothing.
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
