/*
 * Shows a panel's wireless remotes, sensors or switches as an editable list, loaded page by page
 * over XML requests, and sends edited codes back to the panel. onCreate picks the Get/Set label
 * pair from the TYPE extra and sends the first Get at offset 0. m_handler appends each reply's
 * rows and asks for the next page at offset = rows so far until the total is reached; onLoad can
 * also ask when no request is pending. A row tap opens an editor with the row position as request
 * code, and onActivityResult writes the result into that row and sends a Set whose Pos is that
 * position.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWirelessDeviceActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
	/**
	 * Pull-to-load list; finishAllLoading is called once every row is in or a reply has no usable
	 * data.
	 */
	private PullableLoadMoreListView m_lvList;
	/**
	 * Raw data accumulated across pages: getLabelData holds the Ln maps on a max panel,
	 * getStringData holds the "x|code" strings otherwise; its total ends paging.
	 */
	private StructMuxList m_stMuxList;
	/**
	 * Rows shown in the list; a row's index is its click position, the editor request code and the
	 * Pos sent in Set.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSimpleXml;
	/**
	 * Device id put into every request.
	 */
	private String m_strDevId;
	/**
	 * Which of the three DEV_TPYE_* kinds is listed; any other value keeps the default
	 * GetRemote/SetRemote labels.
	 */
	private int m_s32DevType;
	/**
	 * True while a Get request is outstanding, so onLoad does not send a second request for the
	 * same offset.
	 */
	private boolean m_bIsLoading;
	/**
	 * Prefix of each row name, followed by a 1-based running number.
	 */
	private String m_strPreTtitle;
	private long m_s64DevType;
	/**
	 * Max panels answer with Ln maps that carry an Area and use a different edit screen and Set
	 * label array.
	 */
	private boolean m_bIsMaxHost;
	
	private final int DEV_TPYE_REMOTE = 0;
	private final int DEV_TPYE_SENSOR = 1;	
	private final int DEV_TPYE_SWITCH = 2;
		
	/**
	 * Last label of the Set request; replies are told apart by comparing their last label with
	 * this and m_thirdLabelGet.
	 */
	private String m_thirdLabelSet = "SetRemote";
	private String m_thirdLabelGet = "GetRemote";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		
		setBackButton();
		setTitle(R.string.wireless_remote);
		
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		
		m_s32DevType = intent.getIntExtra("TYPE", 0);
		m_bIsMaxHost = DeviceUtil.checkIsMaxPanel(m_s64DevType);
			
		// Remotes on a max panel use the Ex labels; sensors and switches use the same labels on
		// every panel.
		if(m_s32DevType == DEV_TPYE_REMOTE)
		{
			if(DeviceUtil.checkIsMaxPanel(m_s64DevType))
			{
				m_thirdLabelGet = "GetRemoteEx";
				m_thirdLabelSet = "SetRemoteEx";
			}
			else
			{
				m_thirdLabelGet = "GetRemote";
				m_thirdLabelSet = "SetRemote";	
			}
			
			setTitle(R.string.wireless_remote);
			m_strPreTtitle = getString(R.string.wireless_remote);
		}
		else if(m_s32DevType == DEV_TPYE_SENSOR)
		{
			m_thirdLabelGet = "GetSensor";
			m_thirdLabelSet = "SetSensor";
			
			setTitle(R.string.wireless_title_sensor);
			m_strPreTtitle = getString(R.string.wireless_sensor);
		}
		else if(m_s32DevType == DEV_TPYE_SWITCH)
		{
			m_thirdLabelGet = "GetSwitch";
			m_thirdLabelSet = "SetSwitch";
			
			setTitle(R.string.wireless_title_switch);
			m_strPreTtitle = getString(R.string.wireless_switch);
		}
				
		m_lvList.setOnLoadListener(this);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_stMuxList = new StructMuxList();
		m_adapterSimpleXml = new AdapterXmlParam(this,m_listXmlParam);
		m_lvList.setAdapter(m_adapterSimpleXml);
		
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only rows of type 1 open an editor.
				if(m_listXmlParam.get(position).getType() == 1)
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.putExtra("TYPE", m_s32DevType);
					
					String strArea = m_listXmlParam.get(position).getDevArea();
					// A row has an area only when the reply gave a 4-character Area on a max
					// panel; without one every kind uses the plain editor.
					if(!TextUtils.isEmpty(strArea) && m_bIsMaxHost)
					{
						intent.putExtra("AREA", strArea);
						
						if(m_s32DevType == DEV_TPYE_REMOTE)
						{
							intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
						}
						else if(m_s32DevType == DEV_TPYE_SENSOR)
						{
							intent.setClass(SettingWirelessDeviceActivity.this, SettingSingleSensorExActivity.class);
							intent.putExtra("IT_DEV_ID", m_strDevId);
							intent.putExtra("POSITION", position);
							// The sensor screen gets the whole parsed map of this row so it can
							// edit and send the sensor on its own.
							intent.putExtra("IT_HMDATA", (Serializable)m_stMuxList.getLabelData().get(position));
						}
						else if(m_s32DevType == DEV_TPYE_SWITCH)
						{
							intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
						}
						
					}
					else
					{
						intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaActivity.class);
					}
			
					// The position is reused as request code so onActivityResult knows which row
					// to update.
					startActivityForResult(intent, position);
				}
			}
		});
		
		HashMap<String,String>hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		// First page is requested at Offset 0.
		byte[] szXmlInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet,hmLabel,new String[]{"Total","Offset","Ln"});
		
		NetManage
				.getSingleton()
				.reqTap(m_handler,
						szXmlInfo,
						41222);
		
		m_bIsLoading = true;
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == MsgDefined.CMD_XML)
			{
				StructDocument stDocument = (StructDocument) msg.obj;
			
				Document document    = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply names the request it answers.
				String strThiedLabel = arrayLabels[arrayLabels.length-1];

				if(m_thirdLabelGet.equals(strThiedLabel))
				{
					m_bIsLoading = false;
					
					if(m_bIsMaxHost)
					{
						HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
						
						if(hmLabel.containsKey("Ln") && hmLabel.get("Ln")!=null)
						{
							List<HashMap<String, String>> listData = (List<HashMap<String, String>>) hmLabel.get("Ln");
						
							// Max panel reply: each Ln map becomes one row, and the total is taken
							// from the reply.
							m_stMuxList.setTotal(XmlDevice.getS32Value((String) hmLabel.get("Total")));
					
							for(int i=0;i<listData.size();i++)
							{
								HashMap<String,String> hashMap = listData.get(i);
																
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(hashMap.get("Code"));
								// Numbering continues after rows already loaded: with 10 maps
								// stored, the first new row is named prefix + 11; labelData grows
								// only after the loop.
								structEditItem.setOptionName(m_strPreTtitle + (m_stMuxList.getLabelData().size() + i + 1 ));
								structEditItem.setSelPosition(i);
								structEditItem.setLabel("Code");
								
								String strArea= XmlDevice.getStrResult(hashMap.get("Area"));
								// An area is kept only when exactly 4 characters long, which later
								// routes the row to the area editors.
								if(strArea.length() == 4)
								{
									structEditItem.setDevArea(strArea);
								}
								
								m_listXmlParam.add(structEditItem);
							}
						
							m_stMuxList.getLabelData().addAll(listData);
						
						}
						else
						{
							m_lvList.finishAllLoading();
							return false;
						}
					}
					else
					{
						StructMuxList muxData = XmlDevice.parseListDataThirdLabel(document, "Host", m_thirdLabelGet);
						if(muxData==null)
						{
							m_lvList.finishAllLoading();
							return false;
						}
					
						if(muxData.getStringData() != null)
						{
							List<String> listCode = muxData.getStringData();
						
							for(int i=0; i<listCode.size();i++)
							{
								String strLabel = listCode.get(i);
								// Entries look like "x|code"; anything that does not split into
								// exactly two parts gets an empty code.
								String[] arrayPara = strLabel.split("\\|");
								String strCode="";
							
								if(arrayPara.length == 2)
								{
									strCode = arrayPara[1];
								}
							
								StructXmlParam structEditItem = new StructXmlParam();
							
								if(m_s32DevType == DEV_TPYE_SWITCH)
								{
									// Switch codes are shown shifted by 112 in the middle field
									// (see disposeParaGet).
									strCode = disposeParaGet(strCode);
								}
							
								structEditItem.setXmlVal(arrayPara[0] + "|" + strCode);
								// Numbering uses the string count from earlier pages, e.g. 8
								// stored gives prefix + 9 for the first new row.
								structEditItem.setOptionName(m_strPreTtitle + "\t\t" + (m_stMuxList.getStringData().size() + 1 + i));
								structEditItem.setLabel("Code");
								m_listXmlParam.add(structEditItem);
							}
						}
					
						m_stMuxList.getStringData().addAll(muxData.getStringData());
						m_stMuxList.setTotal(muxData.getTotal());
						m_stMuxList.setOffset(muxData.getOffset());
					}
								
					m_adapterSimpleXml.notifyDataSetChanged();
		
					// Paging stops when rows reach the total; e.g. total 20 with 8 rows loaded
					// asks for Offset 8 next.
					if(m_listXmlParam.size() >= m_stMuxList.getTotal())
					{
						m_lvList.finishAllLoading();
					}
					else
					{
						HashMap<String,String>hmLabel = new HashMap<String, String>();
						hmLabel.put("Offset", XmlDevice.setS32Value(m_listXmlParam.size()));
						byte[] szXmlInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet,hmLabel,new String[]{"Total","Offset","Ln"});
				
						NetManage
							.getSingleton()
							.reqTap(m_handler,
									szXmlInfo,
									41222);
				
						m_bIsLoading = true;
					}
				
				}
				else if(m_thirdLabelSet.equals(strThiedLabel))
				{
					// A Set reply only shows the panel's result as a toast; the list is not
					// reloaded.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
			return false;
		}
	});
			
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		
		if (s32ResultCode == Activity.RESULT_OK)
		{
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			
			// An invalid code leaves the row unchanged and sends nothing.
			if(!StringUtil.isWirelessCodeCorrect(XmlDevice.getLabelResult(strPara)))
			{
				ToastUtil.showTips(R.string.all_set_format_err);
				return;
			}
			
			// The row keeps the value as entered; for switches only the copy sent to the panel is
			// converted back.
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_adapterSimpleXml.notifyDataSetChanged();
			
			if(m_s32DevType == DEV_TPYE_SWITCH)
			{
				// Converts the shown switch value to the panel's value, e.g. "001117002" becomes
				// "001005002".
				String strDisposePara = disposeParaSet(XmlDevice.getStrResult(strPara));
				strPara = XmlDevice.setStrValue(strDisposePara);
			}
			
			// Area comes back under "Area", not the "AREA" key sent to the editor.
			String strArea = intent.getExtras().getString("Area");
			if(!TextUtils.isEmpty(strArea) && m_bIsMaxHost)
			{
				m_listXmlParam.get(s32RequestCode).setDevArea(XmlDevice.getStrResult(strArea));
			}
			
			// A sensor edited on the sensor screen (which returns its map) was sent by that screen.
			if(m_s32DevType != DEV_TPYE_SENSOR || !intent.hasExtra("IT_HMDATA"))
			{
				HashMap<String,String>hmLabel = new HashMap<String, String>();
				// Pos is the row index from the request code, with range 0 to 255.
				hmLabel.put("Pos", "S32,0,255|" + s32RequestCode);
				hmLabel.put("Code", strPara);
										
				if(!TextUtils.isEmpty(strArea) && m_bIsMaxHost)
				{
					hmLabel.put("Area", strArea);
					
					// With an area the Ex label array is used so Area goes into the Set request.
					byte[] szXmlInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet,hmLabel,R.array.SetWirelessExLabel);
					NetManage.getSingleton().reqTap(m_handler, szXmlInfo,41222);
				}
				else
				{
					byte[] szXmlInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet,hmLabel,R.array.SetWirelessLabel);				
					NetManage.getSingleton().reqTap(m_handler, szXmlInfo,41222);
				}
			}
		}
	}
	
	/*
	 * 开关报警的值减去112才是有效的值
	 */
	private String disposeParaSet(final String strPara)
	{
		// Takes a 9-digit code in three 3-digit fields and shifts only the middle field down by
		// 112, wrapped to 0..255; any other length gives "". E.g. middle "117" gives 5, padded to
		// "005"; middle "000" gives 144. A non-numeric middle field makes Integer.parseInt throw
		// NumberFormatException.
		int s32Data;
		String strResult;

		if (strPara != null && strPara.length() == 9)
		{
			String str1 = strPara.substring(0, 3);
			String str2 = strPara.substring(3, 6);
			String str3 = strPara.substring(6, 9);
			
			// getUnsignedChar keeps the result in 0..255, so it never needs more than three digits
			// and the zero padding restores a 9-character code.
			s32Data = (getUnsignedChar(Integer.parseInt(str2) - 112));

			if (s32Data > 99)
			{
				strResult = str1 + String.valueOf(s32Data) + str3;
			}
			else if (s32Data > 9)
			{
				strResult = str1 + "0" + String.valueOf(s32Data) + str3;
			}
			else
			{
				strResult = str1 + "00" + String.valueOf(s32Data) + str3;
			}
		}
		else
		{
			strResult = "";
		}
		
		return strResult;
	}
	
	/*
	 * 开关报警的值加上112才可以显示成UI上用户看到的值
	 */
	private String disposeParaGet(final String strPara)
	{
		// Inverse of disposeParaSet: middle field shifted up by 112 and wrapped, e.g. "005" gives
		// "117" and "200" gives 312 & 0xFF = 56, written "056"; lengths other than 9 give "".
		int s32Data;
		String strResult;
		
		if (strPara != null && strPara.length() == 9)
		{
			String str1 = strPara.substring(0, 3);
			String str2 = strPara.substring(3, 6);
			String str3 = strPara.substring(6, 9);
			
			s32Data = (getUnsignedChar(Integer.parseInt(str2) + 112));

			if (s32Data > 99)
			{
				strResult = str1 + String.valueOf(s32Data) + str3;
			}
			else if (s32Data > 9)
			{
				strResult = str1 + "0" + String.valueOf(s32Data) + str3;
			}
			else
			{
				strResult = str1 + "00" + String.valueOf(s32Data) + str3;
			}
		}
		else
		{
			strResult = "";
		}
		
		return strResult;
	}
	
	private int getUnsignedChar(final int data)        
	{      
		// Keeps the low 8 bits, so -112 maps to 144 and 312 maps to 56.
		return data & 0xFF;      
	}
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView)
	{
		// The check runs from a message posted 1 ms later rather than inside the callback itself.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int s32Offset = m_listXmlParam.size();
				
				// Requests the next page only when no Get is pending and fewer rows than the total
				// are loaded; the offset is the current row count.
				if(!m_bIsLoading && (s32Offset < m_stMuxList.getTotal()))
				{
					HashMap<String,String>hmLabel = new HashMap<String, String>();
					hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
					byte[] szXmlInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet,hmLabel,new String[]{"Total","Offset","Ln"});
			
					NetManage
						.getSingleton()
						.reqTap(m_handler,
								szXmlInfo,
								41222);
					
					m_bIsLoading = true;
				}
				
			};
		}.sendEmptyMessageDelayed(0, 1);
	}
	
}
