/*
 * Lists a host device's linkage phone numbers plus a repeat count, loads them from the device on
 * entry, opens an editor for a tapped row and sends the edited value back. For Max-panel device
 * types it switches to the "Ex" variants of the Get and Set labels and carries a per-number area
 * edited in a separate screen. The row position is the request code for startActivityForResult,
 * and onActivityResult uses it to find the edited item. Every request enters the loading state and
 * starts a 15 s timer. A reply or the timeout leaves the loading state through changeState(0), and
 * onDestroy cancels the timer.
 */
package com.activity.panel;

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
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class SettingPhoneActivity extends MaBaseActivity{
	/** 联动电话列表 **/
	private String				m_thirdLabelGet			= "GetPhone";					/** 页面进入，获取联动电话信息 **/
	private String				m_thirdLabelSet			= "SetPhone";					/** 设置联动电话，修改单个联动电话信息 **/
	
	private long 				m_s64DevType;
	private String 				m_strDevId;												/** 记录设备ID **/
	private List<StructXmlParam>m_listXmlParam;									/** 列表项数据 **/
	private AdapterXmlParam 	m_simpleTextAdapter;										/** 参数适配器 **/

	/**
	 * 1 while a reply is awaited, 0 otherwise. It keeps changeState(1) from starting a second
	 * timer and tells the timer task whether to post a timeout.
	 */
	private int					m_s32State;
	private Timer 				m_timer;												/** 计时器 **/
	private TimerTask 			m_task;													/** 任务调度 **/
	private ListView			m_lvSettingPhone;										/** 参数列表 **/
	private ImageView			m_loadingView;											/** 标记加载动画框架 **/
	private AnimationDrawable	m_loadAnim;												/** 加载动画 **/
	
	/**
	 * Set in onCreate from the device type. It picks the "Ex" labels, the parsing path for replies
	 * and which editor a row opens.
	 */
	private boolean				m_bIsMaxHost;											/** 是否为max主机 **/
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_phone);
		setBackButton();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);

		// On a Max host, a row with an area opens the area editor. Otherwise only rows whose
		// getType() is 1 open the plain editor, and any other row does nothing on a tap.
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(); 
				intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
				
				String strArea = m_listXmlParam.get(position).getDevArea();
				if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {/**Max系列**/
					intent.putExtra("AREA", strArea);
					intent.setClass(SettingPhoneActivity.this, SettingEditParaMaxAreaActivity.class);
					startActivityForResult(intent, position);
				} else if (m_listXmlParam.get(position).getType() == 1){/**其他系列**/
					intent.setClass(SettingPhoneActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}

		});
		
		/** 兼容主机扩展接口 **/
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_bIsMaxHost = true;
			m_thirdLabelGet += "Ex";
			m_thirdLabelSet += "Ex";
		}

		/***主机获取主机联动电话*/
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Offset", XmlDevice.setS32Value(0));

		// Only Offset gets a value. The label order comes from the GetPhoneListExLabel array.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapLabel, R.array.GetPhoneListExLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// nRequestCode is the row index passed in onItemClick. The local item and the list are
		// updated before the request is sent.
		if(nResultCode==RESULT_OK){
			String strPara = intent.getExtras().getString("PARA"); 
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_simpleTextAdapter.notifyDataSetChanged();

			HashMap<String, String> mapLabel;
			/** 设置重播次数 **/
			if ("RepeatCnt".equals(m_listXmlParam.get(nRequestCode).getLabel())) {
				mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strPara);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapLabel, R.array.SetPhoneFormatLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
			} else {/** 设置联动电话 **/
				mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,L|1");
				// The row index is appended after the fixed prefix, so row 3 gives "S32,0,255|3".
				mapLabel.put("Pos", "S32,0,255|"+nRequestCode);
				mapLabel.put("Num", strPara);
				
				// The area comes back from the editor. When it is present on a Max host, the
				// item's area is updated and the request uses the SetPhoneListExLabel order.
				String strArea = intent.getExtras().getString("Area"); 
				byte[] bytesXml;
				if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {/**Max系列**/
					m_listXmlParam.get(nRequestCode).setDevArea(XmlDevice.getStrResult(strArea));
					mapLabel.put("Area", strArea);
					bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapLabel, R.array.SetPhoneListExLabel);
				} else {
					bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapLabel, R.array.SetPhoneListLabel);
				}
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
			}
			// Enters the loading state for either kind of Set request.
			changeState(1);
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 4660 is a reply; 12287 is posted by the timer when no reply came in time.
			if(msg.what==MsgDefined.CMD_XML){
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the request names the command being answered.
				String strlastLabel = arrayLabels[arrayLabels.length-1];

				/**主机接收到返回**/
				if (m_thirdLabelGet.equals(strlastLabel)) { /** 获取联动电话 **/
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) { 
						// The list is cleared only after a successful reply, so a failed reply
						// leaves the earlier rows in place.
						m_listXmlParam.clear();
						/** 解析返回Xml结果，获取对应的key-value **/
						HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
						if (hmLabel.containsKey("Ln") && hmLabel.get("Ln") != null) {
							@SuppressWarnings("unchecked")
							List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
							int s32Ln = listData.size();
							StructXmlParam structEditItem;
							
							/**MAX系列**/
							if (m_bIsMaxHost) {
								HashMap<String, Object> hashMap;
								for (int i = 0; i < s32Ln; i++) {
									hashMap = listData.get(i);
									structEditItem = new StructXmlParam();
									structEditItem.setXmlVal((String)hashMap.get("Num"));
									structEditItem.setOptionName(getString(R.string.setting_phone_telnum) + (i + 1) + ":");
									structEditItem.setSelPosition(i);
									structEditItem.setLabel("Num");
									
									String strArea = XmlDevice.getStrResult((String)hashMap.get("Area"));
									// The area is kept only when it is exactly 4 characters long.
									// Otherwise the item has no area, and tapping it does not open
									// the area editor.
									if (strArea.length() == 4) {
										structEditItem.setDevArea(strArea);
									}
									m_listXmlParam.add(structEditItem);
								}
							} else {/**其他系列**/
								for (int i = 0; i < s32Ln; i++) {
									structEditItem = new StructXmlParam();
									structEditItem.setXmlVal((String) hmLabel.get("L" + i));
									structEditItem.setOptionName(getString(R.string.setting_phone_telnum) + (i + 1) + ":");
									structEditItem.setSelPosition(i);
									structEditItem.setLabel("Num");
									m_listXmlParam.add(structEditItem);
								}
							}
							
							/** 设置重播次数 **/
							if (hmLabel.containsKey("RepeatCnt") && hmLabel.get("RepeatCnt") != null) {
								structEditItem = new StructXmlParam();
								structEditItem.setXmlVal((String) hmLabel.get("RepeatCnt"));
								structEditItem.setOptionName(getString(R.string.setting_phone_repeat_cnt));
								structEditItem.setLabel("RepeatCnt");
								m_listXmlParam.add(structEditItem);
							}
							m_simpleTextAdapter.notifyDataSetChanged();
						} else {
							LogUtil.d("Ln is null !");
						}	
					} else {
						LogUtil.d(m_thirdLabelGet + " is fail !");
					}
				} else if (m_thirdLabelSet.equals(strlastLabel)) { /** 设置联动电话 **/
					changeState(0);
					MaApplication.setIsSetPara(true);
					XmlDevice.showXmlResultToastTips(document);
				}
			} else if (msg.what == 12287) {
				// The 15 s timer ran out before a reply came.
				changeState(0);
				ToastUtil.showTips(R.string.all_network_timeout);
			}
			return false;
		}
	});

	/**
	 * A state of 1 is ignored while already loading. A second request sent during a wait keeps the
	 * first timer running and does not restart the 15 s.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_s32State = 0;
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			stopTimer();
			break;

		case 1:
			if (m_s32State != 1) {
				m_s32State = 1;
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				startTimer();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Both objects are cancelled and set to null, so startTimer always builds new ones.
	 */
	private void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
	}

	/**
	 * A new Timer is created each time because a cancelled java.util.Timer cannot schedule again.
	 * The task runs on the timer thread, so it only posts a message and lets m_handler change the
	 * views.
	 */
	private void startTimer() {
		m_timer = new Timer();

		m_task = new TimerTask() {
			@Override
			public void run() {
				// The state is checked again because a reply may have ended the wait while the
				// timer was pending.
				if (m_s32State == 1) {
					m_handler.sendEmptyMessage(12287);
				}
			}
		};
		m_timer.schedule(m_task, 15000);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending timer so no timeout message arrives after the screen is gone.
		stopTimer();
		super.onDestroy();
	}
}
