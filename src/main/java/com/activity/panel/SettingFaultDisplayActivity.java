/*
 * Shows the keyboard fault display options of a device and saves them. onCreate sends a request
 * labelled m_thirdLabelGet, and the handler tells replies apart by the last label, comparing it
 * with m_thirdLabelGet and m_thirdLabelSet. A successful get reply replaces the shared map
 * m_mapLabel and adds one row per label that has a non-empty value. Toggle changes from the
 * adapter are written only into m_mapLabel. Save sends the map under m_thirdLabelSet, ordered by
 * the GetFaultDisplayLabel resource.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingFaultDisplayActivity extends MaBaseActivity {
	
	private ImageView	m_loadingView;
	private AnimationDrawable m_loadAnim;
	private Button	m_btnSave;
	
	private ListView	m_lvSendby;
	private AdapterXmlParam	m_adapterSetting;
	private List<StructXmlParam>	m_list;
	
	private String[]		m_arrayDisplayLabel;
	private String[]		m_arrayOption;
	private String		m_strDevId;

	private long					m_s64DevType;
	
	private HashMap<String, String>			m_mapLabel;

	/**
	 * These two labels name the get and set requests, and the handler compares each reply's last
	 * label against them to choose a branch.
	 */
	private String	m_thirdLabelGet="GetKeyboardFault";
	private String	m_thirdLabelSet="SetKeyboardFault";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_fault_display);
		setBackButton();
		
		Intent intent=getIntent();
		m_strDevId= intent.getStringExtra("IT_DEV_ID");
		m_s64DevType=intent.getLongExtra("IT_DEV_TYPE", 0L);
		
		m_loadingView=(ImageView)findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim=(AnimationDrawable)m_loadingView.getBackground();
		
		m_arrayOption= getResources().getStringArray(R.array.SingleFaultDiplayOption);
		m_arrayDisplayLabel= getResources().getStringArray(R.array.GetFaultDisplayLabel);
		
		m_list=new ArrayList<StructXmlParam>();
		m_lvSendby=(ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting=new AdapterXmlParam(SettingFaultDisplayActivity.this, m_list);
		m_lvSendby.setAdapter(m_adapterSetting);
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable){
				switch (nWhat) {
				case 0:
					// Only the map is updated, not the row object, and the map is what Save
					// serialises.
					m_mapLabel.put(m_list.get(position).getLabel(), bEnable);
					break;
				default:
					break;
				}
			}
		});
		
		m_btnSave=ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save does nothing until a successful get reply has set m_mapLabel.
				if (m_mapLabel != null) {
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet,
							m_mapLabel, R.array.GetFaultDisplayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
		m_btnSave.setText(R.string.all_save);
		
		// This request carries m_thirdLabelGet, so its reply goes to the handler's first branch.
		// The busy state stays on until that reply arrives.
		byte[] bytesXml=XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, m_mapLabel,R.array.GetFaultDisplayLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		
		changeState(1);
	}
	
	private Handler	m_handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Every message is read as a StructDocument reply, since the handler does not check
			// msg.what.
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			String strlastLabel = arrayLabels[arrayLabels.length - 1];
			
			if(m_thirdLabelGet.equals(strlastLabel)){
				changeState(0);
				if(XmlDevice.parseReqIsSuccess(document)){
					m_mapLabel= XmlDevice.parseThird(document);
					for(int i=0;i<m_arrayDisplayLabel.length;i++){
						// TextUtils.isEmpty skips both null and empty values, so only labels the
						// device reported with content get a row. Options are paired by the same
						// index i, so SingleFaultDiplayOption must match GetFaultDisplayLabel in
						// length and order.
						if( m_mapLabel.containsKey(m_arrayDisplayLabel[i]) && !TextUtils.isEmpty(m_mapLabel.get(m_arrayDisplayLabel[i])) ){
							StructXmlParam structEditItem=new StructXmlParam();
							structEditItem.setXmlVal(m_mapLabel.get(m_arrayDisplayLabel[i]));
							structEditItem.setOptionName(m_arrayOption[i]);
							structEditItem.setLabel(m_arrayDisplayLabel[i]);
							m_list.add(structEditItem);
						}
					}
					m_adapterSetting.notifyDataSetChanged();
				}
			}else if(m_thirdLabelSet.equals(strlastLabel)){
				changeState(0);
				XmlDevice.showXmlResultToastTips(document);
			}
			
			return false;
		}
	});
	
	/**
	 * State 0 ends a request by stopping the animation and showing Save. State 1 starts one by
	 * hiding Save and running the animation.
	 */
	private void changeState(int state) {

		switch (state) {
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

}
