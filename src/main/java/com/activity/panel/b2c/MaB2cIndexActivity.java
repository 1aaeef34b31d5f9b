/*
 * Shows the home screen for one panel device: its alias, its arm state and a list of settings
 * screens. Device data comes from the "IT_HMDATA" map, and the screen closes at once without it.
 * Each settings row opens its screen with the device id and type. The leave, stay and disarm
 * buttons send "SetAlarmStatus" through NetManage, and so does clear alarm. m_handler redraws the
 * state from the reply, and "ACTION_UPDATE_ALARM_STATUS" broadcasts for the same device redraw it
 * too. m_s32AlarmState is shared by the click listener, m_handler and the receiver.
 */
package com.activity.panel.b2c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingWifiActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaB2cIndexActivity extends MaBaseActivity {
	/**
	 * State code shown by setDevStateUI (1 disarm, 2 stay, 3 leave, 9 offline). A button sets it
	 * before the request is sent, and it is drawn only after a successful reply.
	 */
	private int m_s32AlarmState;
	private String m_strDevId;
	/**
	 * Device fields as strings under the keys "DevId", "DevAlias", "DevType", "DevState" and
	 * "AlarmState".
	 */
	private HashMap<String, Object> m_hmData;
	/**
	 * Rows of the settings list; the adapter and the item click listener both index into this same
	 * list.
	 */
	private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

	// UI
	private ImageView m_ivLeaveDefense, m_ivStayDefense, m_ivCancelDefense, m_ivLoading;
	private TextView m_tvStatus;
	private ListView m_lvList;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);

		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense);
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		// The image is cleared so that the animated background is what shows; the cast below
		// requires loading_anim to be an animation list.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_tvStatus = (TextView) findViewById(R.id.tv_status);

		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);

		m_lvList = (ListView) findViewById(R.id.lv_module);
		
		setBackButton();

		// When the map is missing, the screen finishes before the receiver is registered;
		// onDestroy checks m_hmData so that it does not unregister in that case.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null) {
			finish();
			return;
		}

		m_strDevId = (String) m_hmData.get("DevId");
		setTitle((String) m_hmData.get("DevAlias"));

		this.initListView(XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
		int s32DevState = XmlDevice.changeStrToS32((String) m_hmData.get("DevState"));
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		// A DevState of 0 is drawn as code 9, the offline case; otherwise the stored alarm state
		// decides the icons.
		if (s32DevState == 0) { // 设备不在线
			setDevStateUI(9);
		} else {
			setDevStateUI(m_s32AlarmState);
		}
		
		registerBoradcastReceiver();
	}

	private void initListView(long s64DevType) {
		m_listB2cIndexInfos = new ArrayList<MaB2cIndexActivity.B2cIndexInfo>();

		// s32Index keeps the class list in step with the resource arrays, so row i opens
		// listClass.get(i).
		int s32Index = 0;
		String[] arrayMoudle;
		String[] arrayMoudleDescription;
		TypedArray typedArray;
		ArrayList<Class<?>> listClass = new ArrayList<Class<?>>();
		/*
		 * 高级版：无线设置；报警设备；报警设置；报警电话；防区设置；联网配置；主机日志；系统设置。 精简版：无线设置；报警电话；防区设置；联网配置；主机日志；系统设置。
		 */
		if (DeviceUtil.checkIsWiFiPanel(s64DevType)) {
			// WiFi panels get six screens and other panels eight. Each class list must match the
			// order of its option, description and icon arrays, because the loop below pairs them
			// by position.
			listClass.add(s32Index++, SettingFskWirelessConfigActivity.class);
			listClass.add(s32Index++, SettingPhoneActivity.class);
			listClass.add(s32Index++, SettingTimeDefenseActivity.class);
			listClass.add(s32Index++, SettingWifiActivity.class);
			listClass.add(s32Index++, SettingPanelLogActivity.class);
			listClass.add(s32Index++, MaB2cSystemSettingActivity.class);

			arrayMoudle = getResources().getStringArray(R.array.B2cIndexOptionWifi);
			arrayMoudleDescription = getResources().getStringArray(R.array.B2cIndexDescriptionWifi);
			typedArray = getResources().obtainTypedArray(R.array.B2cIndexIconWifi);
		} else {
			listClass.add(s32Index++, SettingWirelessDeviceActivity.class);
			listClass.add(s32Index++, MaB2cSensorExActivity.class); // 传感器设置
			listClass.add(s32Index++, MaAlarmSettingActivity.class); // 报警设置
			listClass.add(s32Index++, SettingPhoneActivity.class);
			listClass.add(s32Index++, SettingTimeDefenseActivity.class);
			listClass.add(s32Index++, SettingNetWorkActivity.class);
			listClass.add(s32Index++, SettingPanelLogActivity.class);
			listClass.add(s32Index++, MaB2cSystemSettingActivity.class);

			arrayMoudle = getResources().getStringArray(R.array.B2cIndexOption);
			arrayMoudleDescription = getResources().getStringArray(R.array.B2cIndexDescription);
			typedArray = getResources().obtainTypedArray(R.array.B2cIndexIcon);
		}

		B2cIndexInfo b2CModule;
		// The loop runs over the icon array's length, so both string arrays and listClass need at
		// least that many entries or indexing throws.
		for (int i = 0; i < typedArray.length(); i++) {
			b2CModule = new B2cIndexInfo();
			b2CModule.s32IconId = typedArray.getResourceId(i, 0);
			b2CModule.strMoudle = arrayMoudle[i];
			b2CModule.strMoudleDescription = arrayMoudleDescription[i];
			b2CModule.clazz = listClass.get(i);

			m_listB2cIndexInfos.add(b2CModule);
		}
		// Returns the pooled TypedArray; the resource ids have already been copied into the rows.
		typedArray.recycle();

		AdapterB2cIndex adapter = new AdapterB2cIndex(this, m_listB2cIndexInfos);
		m_lvList.setAdapter(adapter);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int s32Position, long id) {
				// The list position maps straight to the row, because the list is built once and
				// never reordered.
				Class<?> clazz = m_listB2cIndexInfos.get(s32Position).clazz;
				
				Intent intent = new Intent(MaB2cIndexActivity.this, clazz);
				intent.putExtra("IT_DEV_ID", m_strDevId); // 设备id
				// The type is parsed again from the map on each tap rather than kept from
				// onCreate.
				intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
				// Every target screen gets the same device id and type and TYPE 0, whichever row
				// was tapped.
				intent.putExtra("TYPE", 0);

				startActivity(intent);
			}
		});

	}

	/**
	 * 设置该界面的显示状态
	 * 
	 * @param s32State
	 */
	private void setDevStateUI(int s32State) {

		String strState;
		// For example, code 2 enlarges only the stay icon. Any code not listed, such as 0 or -1,
		// shows the unknown text with all icons small, the same icons as offline.
		switch (s32State) {
		case 1: // 撤防
			strState = getString(R.string.all_system_disarm);

			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 2: // 在家
			strState = getString(R.string.all_system_stay);

			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 3: // 离家
			strState = getString(R.string.all_system_arm);

			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 9: // 设备不在线
			strState = getString(R.string.all_dev_offline);

			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		default: // 未知
			strState = getString(R.string.all_state_unknow);

			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		}
		m_tvStatus.setText(getString(R.string.video_index_status) + strState);
	}

	// 设置防区状态
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Stays null for any other view id, and then nothing is sent.
			String strDevStatus = null;
			switch (v.getId()) {
			case R.id.ll_leaveDefense: // 离家
				// The number after "|" in the command is not the local state code; leave sends 0
				// while m_s32AlarmState becomes 3.
				strDevStatus = "TYP,ARM|0";
				m_s32AlarmState = 3;
				break;
			case R.id.ll_stayDefense: // 在家
				strDevStatus = "TYP,STAY|2";
				m_s32AlarmState = 2;
				break;
			case R.id.ll_cancelDefense: // 撤防
				strDevStatus = "TYP,DISARM|1";
				m_s32AlarmState = 1;
				break;
			case R.id.ll_clearAlarm: // 清除警报
				// m_s32AlarmState is left unchanged, so a successful clear redraws the state
				// already shown.
				strDevStatus = "TYP,CLEAR|3";
				break;
			}

			if (strDevStatus != null) {
				HashMap<String, String> hmEditMapLabel = new HashMap<String, String>();
				hmEditMapLabel.put("DevStatus", strDevStatus);
				byte[] arrXmlBytes = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmEditMapLabel, null);
				NetManage.getSingleton().reqTap(m_handler, arrXmlBytes, 41222);
				// The loading animation runs until the SetAlarmStatus reply arrives, which stops
				// it whether or not the request succeeded.
				changeState(1);
			}
		}
	};

	/**
	 * 发送请求成功后，接收到服务器返回的数据
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document doc = stDocument.getDocument();
				String[] ptchLabels = stDocument.getArrayLabels();
				// The last label of the reply names the command it answers.
				String strPreLabel = ptchLabels[ptchLabels.length - 1];
				if (strPreLabel.equals("GetAlarmStatus")) { // 获取设备状态
					if (XmlDevice.parseReqIsSuccess(doc)) {
						// The state read from the reply is drawn directly; m_s32AlarmState is not
						// updated here.
						int s32DevState = XmlDevice.getS32Value((String) XmlDevice.parseThird(doc).get("DevStatus"));
						setDevStateUI(s32DevState);
					}
				} else if (strPreLabel.equals("SetAlarmStatus")) {// 布防状态
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(doc)) { // 操作成功
						ToastUtil.showTips(R.string.all_ctrl_success);
						// Draws the state stored at click time; on failure that stored value stays
						// as requested, but the icons are not redrawn.
						setDevStateUI(m_s32AlarmState);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});

	// 关闭页面，注销广播接收者
	@Override
	protected void onDestroy() {
		// The m_hmData check matches onCreate's early return, which leaves the receiver
		// unregistered.
		if (m_broadcastReceiver != null && m_hmData != null)
			this.unregisterReceiver(m_broadcastReceiver);
		super.onDestroy();
	}
	
	/** 注册广播接收者 */
	public void registerBoradcastReceiver() {
		// Action与接收器中IntentFilter相对应
		IntentFilter myIntentFilter = new IntentFilter();
		// The action string must match the one broadcast by the sender.
		myIntentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		registerReceiver(m_broadcastReceiver, myIntentFilter);
	}

	/** 注销广播接收者 */
	public void unregisterBoradcastReceiver() {
		unregisterReceiver(m_broadcastReceiver);
	}
	
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS")) { // 布撤防
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				// -1 is the fallback when the extra is absent; such broadcasts and those for other
				// device ids change nothing.
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
					m_s32AlarmState = s32AlarmStatus;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};

	/**
	 * 0 stops and hides the loading animation, 1 shows and starts it, and any other value does
	 * nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0: // 0:控制完成，停止播放动画。
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		case 1: // 1:正在控制中，开始播放动画。
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}
	
	/** 适配器 */
	public class AdapterB2cIndex extends BaseAdapter {
		private LayoutInflater m_inflater;
		private ArrayList<B2cIndexInfo> m_listInfos;

		public AdapterB2cIndex(Context context,
				ArrayList<B2cIndexInfo> listB2cIndexInfos) {
			m_inflater = LayoutInflater.from(context);
			m_listInfos = listB2cIndexInfos;
		}

		@Override
		public int getCount() {
			return m_listInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int s32Position) {
			// Reads the outer activity's list rather than m_listInfos; here both refer to the same
			// list passed in by initListView.
			return m_listB2cIndexInfos.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View view, ViewGroup root) {
			// A new row is inflated on every call; the recycled view passed in is not reused.
			View itemView = m_inflater.inflate(R.layout.item_index_module, null);

			ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) itemView.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) itemView.findViewById(R.id.tv_description);

			ivIcon.setBackgroundResource(getItem(s32Position).s32IconId);
			tvText.setText(getItem(s32Position).strMoudle);
			tvDescription.setText(getItem(s32Position).strMoudleDescription);

			return itemView;
		}

	}
	
	/** 首页模块信息 */
	public class B2cIndexInfo {
		/**
		 * Icon resource id, title, description and target screen class for one row, all filled by
		 * initListView.
		 */
		int s32IconId;
		String strMoudle;
		String strMoudleDescription;
		Class<?> clazz;
	}
}
