/*
 * Edits one peripheral device's settings: onCreate reads current values from intent extras,
 * initView fills the name field, alarm-type radio group, three switch images and the
 * record-channel spinner, and the submit button sends everything in one EditDev request. When
 * DeviceUtil.checkIsSia accepts the device type, chained requests fill the area, link-device,
 * sub-device and scene spinners: the AreaList reply triggers DevList, which pages until Total is
 * reached and then triggers SceneList, which pages the same way. Every reply arrives on m_handler,
 * which picks its branch by the reply's last label; spinner listeners write choices back into the
 * fields read at submit.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bean.Fortune3SceneInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MaEditPeripheralDevInfoActivity extends MaBaseActivity {
	
	private String m_strDevId;					// 设备ID号
	private String m_strDevName;				// 设备名称
	private int m_s32DevChs;					// 设备通道数
	private long m_s64DevType;					// 设备类型
	private int m_s32DevNo;						// 设备编号
	private int m_s32AlarmType;					// 报警类型
	/**
	 * Holds a spinner position rather than a raw channel: 0..m_s32DevChs-1 are real channels and
	 * m_s32DevChs itself is the extra "unbound" item, which reqEditDevInfo turns into 255.
	 */
	private int m_s32RecordCh;					// 关联录像编号
	private int m_s32AlarmTone;					// 报警蜂鸣器0关,1开                  
	private int m_s32UploadRd;					// 设备撤防时，前端是否上传撤防录像0关,1开                  
	private int m_s32LinkStatus;				// 关联状态
	private int m_s32LinkDevNo;					// 联动设备编号
	private int m_s32LinkSubDevIndex;			// 从索引
	private int m_s32LinkSceneNo;				// 联动场景
	/**
	 * Index 0 is an empty placeholder paired with the "not selected" spinner item, so a spinner
	 * position can be used directly as an index into this list.
	 */
	private List<HashMap<String, Object>> m_listMapDev;
	
	/**
	 * Counts every DevList entry received so far, including filtered-out ones, and is used as the
	 * offset of the next page request.
	 */
	private int m_s32Offset;
	private boolean m_bIsFirstLoad;			// 第一次加载（用于保存从设备的索引）
	/**
	 * Starts with one placeholder at index 0 for "not selected"; fetched scenes are appended after
	 * it, so the list size minus one equals the number of scenes received.
	 */
	private ArrayList<Fortune3SceneInfo> m_listScene;
	
	/**
	 * Area number sent as AreaNo; defaults to 1 and falls back to 1 again when "not selected" is
	 * chosen in the area spinner.
	 */
	private int m_s32SelectArea;
	
	private boolean m_bIsAlarmToneIsOn;		// 报警蜂鸣器是否开启
	private boolean m_bIsUploadRdIsOn;		// 设备撤防时，前端是否上传撤防录像是否开启
	private boolean m_bIsDevLinkStatus;		// 设备关联状态是否开启
	
	private LoadingDialog m_dialogWait;
	private LinearLayout m_llLinkScene;
	
	private EditText m_etDevName;
	private Spinner m_spinnerArea;
	private ImageView m_ivAlarmTone;
	private ImageView m_ivUploadRd;
	private ImageView m_ivDevLinkStatus;
	
	private Spinner m_spinnerLinkDevNo;
	private Spinner m_spinnerLinkSubDevIndex;
	private Spinner m_spinnerLinkScene;
	
	/**
	 * Strings sent as AlarmType; their order must match the order of the radio buttons in
	 * rg_alarm_type, because both the initial selection and the listener map a child index to an
	 * index in this array.
	 */
	private String[] m_arraySendAlarmType;
	private String m_strAlarmType;
	/**
	 * Index 0 is a placeholder for the "not selected" spinner item, so spinner positions match
	 * list indexes.
	 */
	private List<AreaInfo> m_listArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_add_peripheral_dev_info);
		setTitle(R.string.edit_dev_info);
		setBackButton();
		
		// 获取初始化参数
		Intent intent = getIntent();
		// The extras below describe the device being edited; any missing extra takes the default
		// given, and the defaults decide the initial switch and spinner states.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		m_strDevName = intent.getStringExtra("Name");
		m_s32DevNo = intent.getIntExtra("DevNo", 0);
		m_s32SelectArea = intent.getIntExtra("AreaNo", 1);
		m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
		m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
		m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
		m_s32LinkDevNo = intent.getIntExtra("LinkDevNo", 0);
		m_s32LinkSubDevIndex = intent.getIntExtra("LinkDevIndex", 0);
		m_s32LinkStatus = intent.getIntExtra("LinkStatus", 0);
		m_s32LinkSceneNo = intent.getIntExtra("LinkSceneNo", 0);
		// With no RecordCh extra the default equals the channel count, which is the spinner
		// position of the "unbound" item.
		m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
		
		// 设备所关联的通道超出范围
		if ( (m_s32RecordCh > 63) || (m_s32RecordCh < 0) || (m_s32RecordCh > m_s32DevChs - 1) ) {
			m_s32RecordCh = m_s32DevChs;	
		}
		
		// The lists are seeded with their placeholders before initView and before any reply can
		// arrive, because the reply handlers treat index 0 as "not selected" and start filling
		// from index 1.
		m_listMapDev = new ArrayList<HashMap<String,Object>>();
		m_listArea = new ArrayList<>();
		m_listArea.add(new AreaInfo());
		
		m_listScene = new ArrayList<Fortune3SceneInfo>();
		m_listScene.add(new Fortune3SceneInfo());
		
		initView();
		
		// Starts the request chain; only the AreaList reply goes on to request the device list,
		// and only the completed device list goes on to request scenes.
		if (DeviceUtil.checkIsSia(m_s64DevType)) {
			reqAreaList();
		}
	}
	
	/*************
	* brief:初始化视图
	*************/
	private void initView()
	{
		m_dialogWait = new LoadingDialog(this);
		
		// The listener is attached before any button is checked below, so the programmatic check
		// also runs m_onCheckedChangeListener.
		RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
		rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);
		
		m_etDevName = (EditText) findViewById(R.id.et_dev_name);
		
		m_ivAlarmTone = (ImageView) ViewUtil.setViewListener(this, R.id.iv_alarmtone, m_onClickListener);
		m_ivUploadRd = (ImageView) ViewUtil.setViewListener(this, R.id.iv_upload_rd, m_onClickListener);
		m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dev_link_status, m_onClickListener);
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		
        m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);
        
		// 初始化Button组建
		Button btnSubmit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText(R.string.all_commit);
	    
		// 初始化设备名称
		m_etDevName.setText(m_strDevName);
		
		// Any value above the last index of the string array falls back to 2, keeping the array
		// lookup below within range.
		if (m_s32AlarmType > m_arraySendAlarmType.length - 1) {
			m_s32AlarmType = 2;
		}
		// 初始化报警类型
        for (int i = 0; i < rgAlarmType.getChildCount(); i++) {
        	if (m_s32AlarmType == i) {
        		 RadioButton rbNormalAlarm = (RadioButton) rgAlarmType.getChildAt(i);
        		 rbNormalAlarm.setChecked(true);
        		 break;
        	}
		}
        
		// Sets the string that will be sent as AlarmType even if the user never touches the radio
		// group.
		m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];
        
		// 初始化报警蜂鸣器
		m_bIsAlarmToneIsOn = (m_s32AlarmTone == 1) ? true : false;
		m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on : R.drawable.switch_off);
		
		// 设备撤防时，前端是否上传撤防录像
		m_bIsUploadRdIsOn = (m_s32UploadRd == 1) ? true : false;
		m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);
		
		// 初始化设备关联状态
		m_bIsDevLinkStatus = (m_s32LinkStatus == 1) ? true : false;
		m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);
		
		// 初始化关联录像的通道，最后一项为未绑定
		String arrayChs[] = new String[m_s32DevChs + 1];
		
		for (int i = 0; i < m_s32DevChs; i++) {
			arrayChs[i] = "CH" + (i + 1);
		}
		arrayChs[m_s32DevChs] = getString(R.string.setting_unbounded);
		
		ArrayAdapter<String> adapterLinkVideo = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, arrayChs);
		adapterLinkVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterLinkVideo); 
		// 设置初始值
		spinner.setSelection(m_s32RecordCh);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored as is; the last position stands for "unbound" and is
				// translated only when the request is built.
				m_s32RecordCh = position;
			}
		});
		
		LinearLayout llFortune3Features = (LinearLayout) findViewById(R.id.ll_fortune3_features);
		// 设备区域，关联设备
		m_llLinkScene = (LinearLayout) findViewById(R.id.ll_link_scene);
		
		m_spinnerArea = (Spinner) findViewById(R.id.spinner_dev_area);
		m_spinnerLinkDevNo = (Spinner) findViewById(R.id.spinner_link_dev_no);
		m_spinnerLinkSubDevIndex = (Spinner) findViewById(R.id.spinner_link_sub_dev_index);
		m_spinnerLinkScene = (Spinner) findViewById(R.id.spinner_link_scene);
		
		// SIA设备才显示区域和联动设置
		if (DeviceUtil.checkIsSia(m_s64DevType)) {		
			initAreaSpinner();
			initLinkDevNoSpinner();
			initLinkSubDevIndexSpinner();
		} else {
			llFortune3Features.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Builds a one-item "not selected" adapter; the real area list replaces it in the AreaList
	 * branch of m_handler.
	 */
	private void initAreaSpinner() {
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, 
		        new String[] {getString(R.string.all_no_select)});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerArea.setAdapter(adapter); 
	}
	
	/**
	 * Placeholder adapter for the link-device spinner until the full device list has been paged
	 * in.
	 */
	private void initLinkDevNoSpinner() {
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, 
		        new String[] {getString(R.string.all_no_select)});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLinkDevNo.setAdapter(adapter); 
	}
	
	/**
	 * One-item "not selected" adapter; besides initView it is reused to clear the sub-device
	 * spinner whenever no link device is selected.
	 */
	private void initLinkSubDevIndexSpinner() {
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, 
		        new String[] {getString(R.string.all_no_select)});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLinkSubDevIndex.setAdapter(adapter); 
	}
	
	/**
	 * 获取场景列表
	 * @param s32Offset
	 */
	private void reqSceneList(int s32Offset) {
		
		// Requests one page of scenes starting at s32Offset; the SceneList branch of m_handler
		// calls this again with the new count until Total scenes are held. The wait dialog is not
		// shown here.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Offset", XmlDevice.setS32Value(s32Offset));
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "SceneList", hashMap,
				new String[] {"Ln", "Total", "Offset"});
		
		// The reply is delivered to m_handler as a MsgDefined.CMD_XML message carrying a
		// StructDocument.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * 获取区域列表
	 */
	private void reqAreaList() {
		
		// Always asks from offset 0 and is sent once; unlike devices and scenes, the area reply
		// does not request further pages.
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel,
				new String[] {"Total", "Ln", "Offset"});
		
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * 编辑设备信息
	 */
	private void reqEditDevInfo()
	{
		// The dialog stays up until the EditDev reply arrives and the handler dismisses it.
		m_dialogWait.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		// The name is read from the text field at submit time, so edits made after opening are
		// included.
		hmLabel.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
		hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
		// Already a ready-made string from the resource array, so it is put in without an
		// XmlDevice setter.
		hmLabel.put("AlarmType", m_strAlarmType);
		hmLabel.put("LinkDevNo", XmlDevice.setS32Value(m_s32LinkDevNo));
		hmLabel.put("LinkDevIndex", XmlDevice.setS32Value(m_s32LinkSubDevIndex));
		// Unlike the other numbers, the scene number is written with the unsigned setter; 0 is
		// sent when no scene is chosen.
		hmLabel.put("LinkSceneNo", XmlDevice.setU32Value(m_s32LinkSceneNo));
		
		// 选择未绑定时发送255
		if (m_s32RecordCh == m_s32DevChs) {
			hmLabel.put("RecordCh", XmlDevice.setS32Value(255));
		} else {
			hmLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
		}
		
		// 报警蜂鸣器
		if (m_bIsAlarmToneIsOn) {
			// Fixed literal values are sent for the two switch fields instead of values built by
			// XmlDevice setters.
			hmLabel.put("AlarmTone", "TYP,TONE|1");
		} else {
			hmLabel.put("AlarmTone", "TYP,MUTE|0");
		}
		
		// 设备撤防时，前端是否上传撤防录像
		if (m_bIsUploadRdIsOn) {
			hmLabel.put("UploadRd", "TYP,ON|1");
		} else {
			hmLabel.put("UploadRd", "TYP,OFF|0");
		}
		
		// 设备关联状态
		if (m_bIsDevLinkStatus) {
			// On is sent as 1 and off as 2, although onCreate treats any value other than 1,
			// including 0, as off.
			hmLabel.put("LinkStatus", XmlDevice.setS32Value(1));
		} else {
			hmLabel.put("LinkStatus", XmlDevice.setS32Value(2));
		}
		
		// No extra label array is passed here, unlike the three list requests.
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The switch cases only flip a boolean and its image; nothing is sent to the device
			// until btn_right is pressed.
			switch (v.getId()) {
			case R.id.btn_right:
				reqEditDevInfo();		// 编辑设备
				break;
			case R.id.iv_alarmtone:
				// 报警蜂鸣器
				if (!m_bIsAlarmToneIsOn) {
					m_ivAlarmTone.setImageResource(R.drawable.switch_on);
					m_bIsAlarmToneIsOn = true;
				} else {
					m_ivAlarmTone.setImageResource(R.drawable.switch_off);
					m_bIsAlarmToneIsOn = false;
				}
				break;
			case R.id.iv_upload_rd:
				// 设备撤防时，前端是否上传撤防录像
				if (!m_bIsUploadRdIsOn) {
					m_ivUploadRd.setImageResource(R.drawable.switch_on);
					m_bIsUploadRdIsOn = true;
				} else {
					m_ivUploadRd.setImageResource(R.drawable.switch_off);
					m_bIsUploadRdIsOn = false;
				}
				break;
			case R.id.iv_dev_link_status:
				// 设备关联状态
				if (!m_bIsDevLinkStatus) {
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
					m_bIsDevLinkStatus = true;
				} else {
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
					m_bIsDevLinkStatus = false;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 *  设置单项按钮组件事件监听器
	 */
	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.rg_alarm_type:
				// Converts the checked button's id into its child position, which indexes
				// m_arraySendAlarmType, so buttons and array entries must be in the same order.
				int i = group.indexOfChild(group.findViewById(checkedId));
				m_strAlarmType = m_arraySendAlarmType[i];
				break;
			}
		}
	};
	
	/** 
	 * @note:功能：定位解析设备列表偏移量
	 * @param：Document document
	 * @return：偏移量值（整型）
	 */
	private int getOffset(Document document) {
		
		// Reads Offset of the DevList reply; a missing node or an XPath error yields 0, which the
		// DevList branch treats as the first page.
		XPathFactory xpfactory = XPathFactory.newInstance();
        XPath path = xpfactory.newXPath();
        
        try {
        	
        	Node node = (Node) path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
        	
        	if (node != null) {
        		return XmlDevice.getResultValue(node) ;
        	}
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
        
		return 0;
    }
	
	/** 
	 * @note:功能：定位解析设备列表的总数
	 * @param：Document document
	 * @return：总数（整型）
	 */
	private int getTotal(Document document) {
		
		// Reads Total of the DevList reply; 0 is returned when the node is absent, which stops
		// paging because the offset is never below 0.
		XPathFactory xpfactory = XPathFactory.newInstance();
        XPath path = xpfactory.newXPath();
        
        try {
        	
        	Node node = (Node) path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
	        
	        if (node != null) {
        		return XmlDevice.getResultValue(node) ;
        	}
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
        
		return 0;
    }
	
	/**
	 * 获取设备列表
	 * @param s32Offset
	 */
	private void reqDeviceList(int s32Offset) {
		
		// Shows the wait dialog for each page; the DevList branch dismisses it when that page
		// arrives.
		m_dialogWait.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel,
				new String[] {"Total", "Ln", "Offset"});
		
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * 消息处理
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Only CMD_XML messages are handled; returning false lets the Handler's own
			// handleMessage run after the callback.
			switch(msg.what)
			{
			case MsgDefined.CMD_XML:
				
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the request this reply answers (EditDev, DevList, SceneList
				// or AreaList), so one handler serves all four requests.
				String strLastMarks = arrayLabels[arrayLabels.length - 1];
				
				if ("EditDev".equals(strLastMarks)) {
					
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();				
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {				
						
						// On success the calling screen receives RESULT_OK and this screen closes;
						// on failure it stays open with the user's edits intact.
						setResult(RESULT_OK, new Intent());
						finish();
						
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
					
                } else if ("DevList".equals(strLastMarks)) {
    	 			
                	if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();				
					}
                	
                	// 如果解析成功
					if (XmlDevice.parseReqIsSuccess(document)) {						
						// Returns the page's devices keyed by DevNo, each value being that
						// device's own map of fields, including an optional Sn list.
						HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
						
						if (hashMapData != null) {
							
		            		// A zero offset marks the first page, so the counter and the list are
		            		// reset and the placeholder is put back before appending.
		            		if (getOffset(document) == 0) {								
		            			m_s32Offset = 0;
		            			m_listMapDev.clear();
		            			m_listMapDev.add(new HashMap<String, Object>());
							}

							Iterator<?> iter = hashMapData.entrySet().iterator();   
		            		
							// 取出HashMap中DevNo对应的HashMap值
							while (iter.hasNext()) {
								 // The counter grows before any filtering, so skipped devices
								 // still advance the next offset. Example: a page of 10 entries
								 // with 3 skipped moves the offset by 10 while adding 7 to the
								 // list.
								 m_s32Offset++; 
								 @SuppressWarnings("unchecked")
								Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
								@SuppressWarnings("unchecked")
								HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
								
								int s32CtrlType = 0;
								
								try {
									// A CtlType that cannot be parsed leaves the type at 0, so the
									// device is not skipped by the check below.
									s32CtrlType = Integer.parseInt(XmlDevice.getStrResult((String) hmDev.get("CtlType")));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								
								// Devices whose CtlType is 10 are left out of the link-device
								// list.
								if (10 == s32CtrlType) {
									continue;
								}
								
								// 只保留可联动的设备类型
								int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
								
								switch (s32DevType) {
								case 0:
								case 7:
								case 8:
								case 19:
								case 20:
								case 21:
									
									m_listMapDev.add(hmDev);
									break;
								default:
									break;
								}
							}
							
							// 获取剩余设备列表
							if ( (m_s32Offset > 0) && (m_s32Offset < getTotal(document)) ) {
								reqDeviceList(m_s32Offset);
								break;
							}
							
							// 显示可联动的设备
							String[] arrayDevName = new String[m_listMapDev.size()];
							arrayDevName[0] = getString(R.string.all_no_select);
							for(int i = 1; i < m_listMapDev.size(); i++) {
								arrayDevName[i] = XmlDevice.getStrValue((String) m_listMapDev.get(i).get("Name"));
							}
							
							// 创建一个数组适配器
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this,
							        android.R.layout.simple_spinner_item, arrayDevName);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							m_spinnerLinkDevNo.setAdapter(adapter); 
							
							// Selects the device whose DevNo matches the stored link device; the
							// listener attached below then fills the sub-device spinner for it.
							boolean bIsHadLinkDevNo = false;
							// 显示设备信息
							for (int i = 1; i < m_listMapDev.size(); i++) {
								
								int s32DevNo = XmlDevice.getS32Value((String) m_listMapDev.get(i).get("DevNo"));
								
								// 选中设置中的存储的值
								if (s32DevNo == m_s32LinkDevNo) {
									
									bIsHadLinkDevNo = true;
									m_spinnerLinkDevNo.setSelection(i);
									break;
								}
							}

							// No stored device matched: the sub-device spinner is cleared and
							// m_bIsFirstLoad is set so a later device choice starts its sub-device
							// at "not selected" instead of restoring the stored index.
							if (bIsHadLinkDevNo == false) {
								m_spinnerLinkDevNo.setSelection(0, false);
								initLinkSubDevIndexSpinner();
								m_bIsFirstLoad = true;
							} 
							
							m_spinnerLinkDevNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
								
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									
									// 选择了联动设备
									if (position > 0) {
										HashMap<String, Object> hmDev = m_listMapDev.get(position);
								
										m_s32LinkDevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
										
										@SuppressWarnings("unchecked")
										List<HashMap<String, String>> listHmSnSwith = (List<HashMap<String, String>>) hmDev.get("Sn");
										int s32SwithSize = 0;
								
										if (listHmSnSwith == null || listHmSnSwith.size() == 0) {
											s32SwithSize = 1;
										} else {		
											s32SwithSize = listHmSnSwith.size();
										}
										
										String[] arraySubDevIndex = new String[s32SwithSize + 1];
										arraySubDevIndex[0] = getString(R.string.all_no_select);
										
										for (int i = 1; i < arraySubDevIndex.length; i++) {
											arraySubDevIndex[i] = String.valueOf(i);
										}
										
										// 创建一个数组适配器
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this,
												android.R.layout.simple_spinner_item, arraySubDevIndex);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										m_spinnerLinkSubDevIndex.setAdapter(adapter); 
										
										// Only the first selection after the list loads restores
										// the stored sub-device index; the flag is then set so
										// later device changes reset it to "not selected".
										if (m_bIsFirstLoad == false) {

											boolean bIsHadLinkSubDevIndex = false;
											// 显示二级设备信息
											for (int i = 1; i < arraySubDevIndex.length; i++) {
												
												// 选中设置中的存储的值
												if (i == m_s32LinkSubDevIndex + 1) {
													
													bIsHadLinkSubDevIndex = true;
													m_spinnerLinkSubDevIndex.setSelection(i, false);
													break;
												}
											}

											// The stored index is beyond this device's sub-device
											// count, so the placeholder is selected.
											if (bIsHadLinkSubDevIndex == false) {
												m_spinnerLinkSubDevIndex.setSelection(0);
											}
										} else {
											m_spinnerLinkSubDevIndex.setSelection(0);
										}
										
										m_bIsFirstLoad = true;
										
										// 保存选择的从设备索引
										m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											
											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
											
											@Override
											public void onItemSelected(AdapterView<?> parent,
													View view, int position, long id) {
												
												if (position > 0) {
													// Converts back to zero-based; position 0 also
													// stores 0, the same value as position 1.
													m_s32LinkSubDevIndex = position - 1;
												} else {
													m_s32LinkSubDevIndex = 0;
												}
											}
										});
		
									} else {
										// Choosing "not selected" clears both link values and
										// restores the one-item sub-device spinner.
										m_s32LinkDevNo = 0;
										m_s32LinkSubDevIndex = 0;
										initLinkSubDevIndexSpinner();
									}
								}
							});
							
							// Scenes are requested only after the whole device list has been
							// built, continuing the chain started by the AreaList reply.
							reqSceneList(0);	// 获取可联动场景列表
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
                } else if ("SceneList".equals(strLastMarks)) {
                	
                	if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();				
					}
                	
                	// 如果解析成功
					if ( XmlDevice.parseReqIsSuccess(document) ) {
						
						// The scene section becomes visible on the first successful reply, even
						// before every page has arrived.
						m_llLinkScene.setVisibility(View.VISIBLE);
						
						HashMap<String, Object> hmLabel = XmlDevice.parseLnList(document, arrayLabels);
						
						// 包含标签列表项目
						if (hmLabel.containsKey("Ln") && hmLabel.get("Ln") != null) {
							
							@SuppressWarnings("unchecked")
							List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
							
							int s32Ln = listData.size();
							
							// 包含总数项目，更新成功在切换数据
							if (hmLabel.containsKey("Total") && hmLabel.get("Total") != null) {
								
								// Total is read as the full scene count on the device and compared
								// against the scenes held so far.
								int s32Total = XmlDevice.getS32Value((String) hmLabel.get("Total"));
								
								for (int i = 0; i < s32Ln; i++) {
									
									@SuppressWarnings("unchecked")
									HashMap<String, Object> hashMap = (HashMap<String, Object>) listData.get(i);
									
									// Each reply entry becomes a Fortune3SceneInfo appended after
									// earlier pages, so m_listScene grows across requests.
									Fortune3SceneInfo sceneInfo = new Fortune3SceneInfo();
									
									sceneInfo.setSceneNo(XmlDevice.getS32Value((String)hashMap.get("SceneNo")));
									sceneInfo.setName(XmlDevice.getStrValue((String)hashMap.get("Name")));
									sceneInfo.setControlMode(XmlDevice.getS32Value((String)hashMap.get("ControlMode")));
									sceneInfo.setType(XmlDevice.getS32Value((String)hashMap.get("Type")));
									
									m_listScene.add(sceneInfo);
								}
								
								// 第0项为“未选择”占位，不计入偏移量
								int s32Offset = m_listScene.size() - 1;
								
								// 如果小于总数
								if (s32Offset < s32Total) {
									reqSceneList(s32Offset);
									break;
								}
								
								// 显示场景列表
								String[] arrayDevName = new String[m_listScene.size()];
								arrayDevName[0] = getString(R.string.all_no_select);
								for(int i = 1; i < m_listScene.size(); i++) {
									arrayDevName[i] =  m_listScene.get(i).getName();
								}
								
								// 创建一个数组适配器
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this,
										android.R.layout.simple_spinner_item, arrayDevName);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								m_spinnerLinkScene.setAdapter(adapter); 
								
								boolean bIsHadLinkScene = false;;
								// 选中已联动的场景
								for (int i = 1; i < m_listScene.size(); i++) {
									
									// 选中设置中的存储的值
									if (m_listScene.get(i).getSceneNo() ==  m_s32LinkSceneNo) {
										bIsHadLinkScene = true;
										m_spinnerLinkScene.setSelection(i);
										break;
									}
								}

								if (bIsHadLinkScene == false) {
									m_spinnerLinkScene.setSelection(0);
								}
								
								m_spinnerLinkScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									
									@Override
									public void onNothingSelected(AdapterView<?> parent) {
									}
									@Override
									public void onItemSelected(AdapterView<?> parent, View view,
											int position, long id) {
										
										// A real scene stores its number; the placeholder stores
										// 0, which reqEditDevInfo sends as "no scene".
										if (position > 0) {
											m_s32LinkSceneNo = m_listScene.get(position).getSceneNo();
											
										} else {
											m_s32LinkSceneNo = 0;
										}
									}
								});
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
                } else if ("AreaList".equals(strLastMarks)) {
                	
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();				
					}
					
					if(XmlDevice.parseReqIsSuccess(document)) {
						
						// The areas come from the Ln list of the reply and are appended after the
						// placeholder in m_listArea.
						@SuppressWarnings("unchecked")
						List<HashMap<String, Object>> listAreaLn = (List<HashMap<String, Object>>)
							XmlDevice.parseLnList(document, arrayLabels).get("Ln");
                		
						for (HashMap<String, Object> hashMap : listAreaLn) {
                			
                			AreaInfo areaInfo = new AreaInfo();
                			
                			areaInfo.areaNo = XmlDevice.getS32Value((String) hashMap.get("AreaNo"));
                			areaInfo.type = XmlDevice.getS32Value((String) hashMap.get("Type"));
                			areaInfo.name = XmlDevice.getStrValue((String) hashMap.get("Name"));
                			areaInfo.alarmStatus = XmlDevice.getS32Value((String) hashMap.get("AlarmStatus"));
                			
                			m_listArea.add(areaInfo);
                		}
						
						// 显示区域列表
						String[] arrayDevName = new String[m_listArea.size()];
						arrayDevName[0] = getString(R.string.all_no_select);
						
						for(int i = 1; i < m_listArea.size(); i++) {
							arrayDevName[i] = m_listArea.get(i).name;
						}
						
						// 创建一个数组适配器
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this,
						        android.R.layout.simple_spinner_item, arrayDevName);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						m_spinnerArea.setAdapter(adapter); 
						

						boolean bIsHadLinkScene = false;;
						// 选中设备所在区域
						for (int i = 1; i < m_listArea.size(); i++) {
							
							// 选中设置中的存储的值
							if (m_listArea.get(i).areaNo == m_s32SelectArea) {
								bIsHadLinkScene = true;
								m_spinnerArea.setSelection(i);
								break;
							}
						}

						if (bIsHadLinkScene == false) {
							m_spinnerArea.setSelection(0);
						}

						m_spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								
								if (position > 0) {
									m_s32SelectArea = m_listArea.get(position).areaNo;
								} else {
									// "Not selected" falls back to area 1, the same default
									// onCreate uses when no AreaNo extra is given.
									m_s32SelectArea = 1;
								}
							}
						});
						
						// The area spinner is ready, so the next step of the chain fetches the
						// first page of devices.
						reqDeviceList(0);							// 请求设备列表
					} else {
						// A failed area reply ends the chain here, so the link-device and scene
						// spinners keep their placeholders.
						ToastUtil.showTips(R.string.setting_get_area_fail);
                	}
				}
				
				break;
			}
			return false;
		}
	});
	
	/**
	 * 区域信息
	 */
	public class AreaInfo
	{
		/**
		 * Filled from one Ln entry of the AreaList reply; only areaNo and name are read by this
		 * screen.
		 */
		public int areaNo;			// 区域号
		public int type;			// 区域类型
		public String name;			// 区域名称
		public int alarmStatus;		// 区域报警状态
	}
}
