/*
 * Loads a device's server parameters over the network, lists them, lets the user edit them, and
 * sends them back. onCreate builds a "Client"/"GetServPara" request and passes m_handler to
 * NetManage. The CMD_XML reply is routed by its last label: a successful get fills m_hmLabel and
 * the list and enables editing, while a set reply only shows a toast. Edits from
 * MaEditParaActivity and from the adapter callback both write into m_hmLabel. The save button
 * sends that whole map with "SetServPara". changeState switches between busy (spinner shown, save
 * hidden) and idle around each request.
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

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingCenterNetActivity extends MaBaseActivity {
	private ListView m_lvSettingCenter;
	private Button m_btnSave;
	private String m_strDevId;
	/**
	 * Becomes true only after a successful get, so rows cannot be opened for editing before values
	 * exist.
	 */
	private boolean m_bIsEdit;
	private AdapterXmlParam m_adapterXmlParam;
	
	private String m_arrayOption[];
	/**
	 * Parallel to m_arrayOption: index i pairs a request label with its display name.
	 */
	private String m_arrayLabel[];
	
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * Parsed values keyed by label. It stays null until the first successful get, so saving does
	 * nothing before then.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * Stays empty and is used only to build the get request.
	 */
	private HashMap<String, String> m_hmEditLabel;
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetServPara";
	private static String m_strThirdLabelGet = "GetServPara";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.center_net_platform);
		setBackButton();
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		
		m_hmEditLabel = new HashMap<String, String>();
		
		m_arrayOption = getResources().getStringArray(R.array.GetCenterNetAlarmOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetAlarmLabel);
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);	
		m_adapterXmlParam = new AdapterXmlParam(MaSettingCenterNetActivity.this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterXmlParam);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				if(m_bIsEdit)
				{
					// 类型 1 为可编辑文本参数
					if(m_listStructXmlParam.get(s32Position).getType() == 1)
					{
						Intent intent = new Intent(MaSettingCenterNetActivity.this, MaEditParaActivity.class);
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				switch(nWhat)
				{
					case 0:
						// The adapter reports a changed value for a row, and it is stored in
						// m_hmLabel under that row's label so that save sends it.
						m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), bEnable);
						break;
				}
			}
		});
		
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet
				, m_hmEditLabel, m_arrayLabel);
		
		// The reply comes back to m_handler as CMD_XML.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
				// XML 响应消息
				case MsgDefined.CMD_XML:
				{
					StructDocument stDocument = (StructDocument)msg.obj;
					Document document = stDocument.getDocument();
					String arrayLabel[] = stDocument.getArrayLabels();
					
					// The last label of the reply names the command, which tells a get reply from
					// a set reply.
					String strThirdLabel = arrayLabel[arrayLabel.length - 1];
					// Loading ends on either reply, whether or not it succeeded.
					changeState(0);
					if(strThirdLabel.equals(m_strThirdLabelGet))
					{
						if(XmlDevice.parseReqIsSuccess(document))
						{
							m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
							
							m_listStructXmlParam.clear();
							
							// A row is added only for labels present with a non-null value, in
							// m_arrayLabel order. List positions can therefore differ from array
							// indexes, which is why each row keeps its own label.
							for(int i=0; i<m_arrayLabel.length; ++i)
							{
								if(m_hmLabel.containsKey(m_arrayLabel[i])
										&& m_hmLabel.get(m_arrayLabel[i]) != null)
								{
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									
									m_listStructXmlParam.add(structEditItem);
								}
							}
							
							m_adapterXmlParam.notifyDataSetChanged();
							
							m_bIsEdit = true;
						}
						
						m_btnSave.setVisibility(View.VISIBLE);
					}
					else if(strThirdLabel.equals(m_strThirdLabelSet))
					{
						XmlDevice.showXmlResultToastTips(document);
					}
				}
				break;
			}
			
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});
	
	
	
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if(s32ResultCode == RESULT_OK)
		{
			// The edited text goes both into the row, for display, and into m_hmLabel, which is
			// what save sends.
			String strPara = intent.getExtras().getString("PARA");
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_right:
				// Clicks before the first successful get are ignored.
				if(m_hmLabel != null)
				{
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet
							, m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					changeState(1);
				}
				break;
			}
		}
	};
	
	
	/**
	 * State 1 marks a request in flight and hides save to block a second send. Each reply calls
	 * state 0.
	 */
	private void changeState(int s32State)
	{
		switch(s32State)
		{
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
