/*
 * Shows a read-only list of status values for one zone's wireless device, then adds a row for the
 * camera bound to that zone, which the user can tap to change the binding. onCreate sends the
 * status request with m_handler as the reply target. The handler rebuilds the list from the
 * GetWlsStatus reply and only then calls reqGetRelateIpc. The GetRelateIpc reply appends the bind
 * row tagged "IPC". Tapping that row opens MaBindDevActivity with the row position as request
 * code, and onActivityResult uses that code to rewrite the same row.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingFskSingleStatusActivity extends MaBaseActivity 
{

	private ListView m_lvSetting;
	
	private MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * Backs the adapter. It is cleared and refilled on each GetWlsStatus reply, and the bind row
	 * is appended after it by the GetRelateIpc reply.
	 */
	private List<StructEditItem> m_listXmlParam;
	
	/**
	 * Row titles, read by index: 0 for Num, 1 for Bat, 2 for Tamp and 3 for Status.
	 */
	private String[] m_arrayOption;
	/**
	 * Status names, indexed by the numeric Status value; index 0 is the fallback.
	 */
	private String[] m_arrayDevStatusType;
	
	private String m_strDevId;
	private String m_strZoneId;
	private String m_strBindDevId;
	/**
	 * Stored one-based once the relate reply arrives, and set to -1 when the binding is cleared.
	 */
	private int m_s32BindDevCh;
	/**
	 * Defaults to -1 when the extra is absent. It goes unchanged into the status request, but as
	 * zone minus one, clamped at 0, into the relate request and the bind screen.
	 */
	private int m_s32ZoneNum;
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		setBackButton();
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		// The image is made transparent so the animated background is what shows while loading.
		m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
        Intent intent = getIntent();
		m_s32ZoneNum = intent.getIntExtra("ZONE_NUM", -1);
		m_strZoneId = intent.getStringExtra("ZONE_ID");
		setTitle(m_strZoneId);
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(R.array.GetFskDevStatus);
		m_arrayDevStatusType = getResources().getStringArray(R.array.FskDevStatusType);
		m_listXmlParam = new ArrayList<StructEditItem>();
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    	{
	    		String strTitleSub = m_listXmlParam.get(position).getTitleSub();
	    		// Only the bind row carries this sub-title, so taps on the status rows do nothing.
	    		if("IPC".equals(strTitleSub))
	    		{
	    			// For example, zone 3 becomes 2, and a missing zone (-1) becomes -2 and is
	    			// clamped to 0.
	    			int s32LocalZone = m_s32ZoneNum - 1;
	    			Intent intent = new Intent(SettingFskSingleStatusActivity.this, MaBindDevActivity.class);
	    			intent.putExtra("BIND_DEV_ID", m_strBindDevId);
	    			intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
	    			intent.putExtra("BIND_DEV_ZONE", s32LocalZone < 0 ? 0 : s32LocalZone);
	    			intent.putExtra("IT_DEV_ID", m_strDevId);
	    			// The row position is the request code, so onActivityResult knows which list
	    			// entry to update.
	    			startActivityForResult(intent, position);
	    		}
			}
	    });
	
		byte[] bytesXml = XmlDevice.getFskSingleDevStatus(m_strDevId, m_s32ZoneNum);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA106);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() 
    {
		@Override
		public boolean handleMessage(Message msg) 
		{
			if (msg.what == MsgDefined.CMD_XML) 
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the command the reply answers.
				String strTemp = arrayLabels[arrayLabels.length - 1];
				// Any XML reply ends the loading animation.
				changeState(0);
				if(strTemp.equals("GetWlsStatus"))
				{
					if(XmlDevice.parseReqIsSuccess(document))
					{
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						// Clearing first keeps repeated replies from stacking duplicate rows.
						m_listXmlParam.clear();
						
			    		if(mapLabel.containsKey("Num"))
			    		{
			    			String strNum = XmlDevice.getLabelResult(mapLabel.get("Num"));
			    			StructEditItem structEditItem = new StructEditItem(m_arrayOption[0], strNum, 1);
			    			structEditItem.setEdit(false);
			    			m_listXmlParam.add(structEditItem);
			    		}
			    		
			    		if(mapLabel.containsKey("Bat"))
			    		{
			    			String strBat = XmlDevice.getLabelResult(mapLabel.get("Bat"));
			    			if(!TextUtils.isEmpty(strBat))
			    			{
			    				if(TextUtils.isEmpty(strBat)||!StringUtil.isNumeric(strBat))
			    				{
			    					strBat = getResources().getString(R.string.all_unknown);
			    				}
			    				else
			    				{
			    					// Insert a decimal point before the last digit
			    					int s32Len = strBat.length();
			    					// For example, "37" becomes "3.7", and a single digit "5"
			    					// becomes "0.5".
			    					if(s32Len >= 2)
			    					{
			    						strBat = strBat.substring(0, s32Len-1) + "." + strBat.substring(s32Len-1);
			    					}
			    					else
			    					{
			    						strBat = "0." + strBat;
			    					}
			    				}
			    				StructEditItem structEditItem = new StructEditItem(m_arrayOption[1], strBat, 1);
			    				structEditItem.setEdit(false);
			    				m_listXmlParam.add(structEditItem);
			    			}
			    		}
			    		
			    		if(mapLabel.containsKey("Tamp"))
			    		{
			    			StructEditItem structEditItem;
			    			String strTamp = XmlDevice.getLabelResult(mapLabel.get("Tamp"));
			    			// Only the exact value "T" counts as tampered; null or any other value
			    			// shows the off text.
			    			if(strTamp != null && strTamp.equals("T"))
			    			{
			    				structEditItem = new StructEditItem(m_arrayOption[2], SettingFskSingleStatusActivity.this.getString(R.string.setting_tamper_on), 1);
			    			}
			    			else
			    			{
			    				structEditItem = new StructEditItem(m_arrayOption[2], SettingFskSingleStatusActivity.this.getString(R.string.setting_tamper_off), 1);
			    			}
			    			structEditItem.setEdit(false);
			    			m_listXmlParam.add(structEditItem);
			    		}
			    		
			    		if(mapLabel.containsKey("Status"))
			    		{
			    			String strTamp = XmlDevice.getLabelResult(mapLabel.get("Status"));
			    			// A value that fails to parse stays 0, so it shows the first status
			    			// name, as a value past the array end does.
			    			int s32Tamp = 0;
			    			try
			    			{
			    				s32Tamp = Integer.parseInt(strTamp);
			    			}
			    			catch (Exception e)
							{
								e.printStackTrace();
							}
			    			StructEditItem structEditItem;
			    			if(s32Tamp<m_arrayDevStatusType.length)
			    			{
			    				structEditItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[s32Tamp], 1);
			    			}
			    			else
			    			{
			    				structEditItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[0], 1);
			    				
			    			}
			    			structEditItem.setEdit(false);
			    			m_listXmlParam.add(structEditItem);
			    		}
					}
					// Runs even when the reply reports failure, so the cleared or kept list is
					// redrawn.
					m_simpleTextAdapter.notifyDataSetChanged();
					
					// The relate request is sent whether or not the status request succeeded, so
					// the bind row always comes after the status rows.
					reqGetRelateIpc();
				}
				else if(strTemp.equals("GetRelateIpc"))
				{
					if(XmlDevice.parseReqIsSuccess(document))
					{
						HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);
						m_strBindDevId = XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
						// Channel is reported zero-based
						m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel"));
						m_s32BindDevCh += 1;
						StructEditItem structEditItem;
						if(TextUtils.isEmpty(m_strBindDevId))
						{
							structEditItem = new StructEditItem(getResources().getString(R.string.setting_bind_device),getResources().getString(R.string.setting_unbounded), 1);
						}
						else
						{
							structEditItem = new StructEditItem(getResources().getString(R.string.setting_bind_device),new StringBuilder(String.valueOf(m_strBindDevId)).append("-CH").append(m_s32BindDevCh).toString(), 1);
						}
						// Tags the row so the click listener opens the bind screen for it.
						structEditItem.setTitleSub("IPC");
						m_listXmlParam.add(structEditItem);
		    			m_simpleTextAdapter.notifyDataSetChanged();
					}
				}
			}
			return false;
		}
    });
	
	private void reqGetRelateIpc()
	{
		// Shows the loading animation until the relate reply arrives in m_handler.
		changeState(1);
		int s32LocalZone = m_s32ZoneNum - 1;
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", XmlDevice.setS32Value(s32LocalZone < 0 ? 0 : s32LocalZone));
		// Builds a request with root "Pat" and command "GetRelateIpc"; its reply comes back to
		// m_handler under that label.
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA02);
	}
	
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) 
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		
		// Cancelled or other results leave the row and the stored binding unchanged.
		if (s32ResultCode == Activity.RESULT_OK) 
		{
			Bundle data = intent.getExtras();
			String strPara = data.getString("PARA");
			String strResult = XmlDevice.getStrResult(strPara);
			if(TextUtils.isEmpty(strResult))
			{
				// An empty result means the binding was removed; the channel is set to -1 and the
				// row shows the unbound text.
				m_strBindDevId = "";
				m_s32BindDevCh = -1;
				m_listXmlParam.get(s32RequestCode).setContent(getResources().getString(R.string.setting_unbounded));
			}
			else
			{
				m_listXmlParam.get(s32RequestCode).setContent(strResult);
				// Expects text like "ABC-CH2", which gives id "ABC" and channel 2. With any other
				// number of dash parts, the previous id and channel stay.
				String[] strings = strResult.split("-");
				if(strings.length == 2)
				{
					m_strBindDevId = strings[0];
					m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
				}
				// Replaces the raw text set above with "id-CHn" built from the stored id and
				// channel.
				m_listXmlParam.get(s32RequestCode).setContent(new StringBuilder(String.valueOf(m_strBindDevId)).append("-").append("CH").append(m_s32BindDevCh).toString());
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 0 stops and hides the loading icon, and 1 shows and starts it; other values change nothing.
	 */
	private void changeState(int s32State){
		switch (s32State) {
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
