/*
 * Shows one smart gateway's endpoints in a grid along with its arm, stay or disarm mode, and sends
 * JSON commands for both through NetManage. onCreate reads the gateway id, channel count and alarm
 * state from the intent map, then asks for the endpoint list. Every reply comes back to m_handler,
 * which either rebuilds m_listMapDev for DevAdapter or, for a status reply, shows a toast and
 * fetches the list again. Clicking a light or switch toggles it, clicking the camera tile opens
 * the video screen, and the mode buttons send a mode change while a waiting animation runs. The
 * displayed mode changes only when a broadcast reports it, and the receiver registered in onCreate
 * is removed in onDestroy.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo;
import com.bean.RspInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartGatewayActivity extends MaBaseActivity
{
	/**
	 * Map passed in under "IT_HMDATA"; it supplies DevId, Channels and AlarmState and is forwarded
	 * unchanged to the video screen.
	 */
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	/**
	 * m_s32Chs above zero adds a camera tile to the grid; m_s32AlarmState is the last known mode
	 * and is used to refuse stay while armed.
	 */
	private	int m_s32Chs, m_s32AlarmState;
	private	LoadingDialog m_loadingDialog;
	private	LayoutInflater m_inflater;
	/**
	 * Endpoints shown in the grid, in reply order, with a synthetic camera entry appended last
	 * when channels exist.
	 */
	private	List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> m_listMapDev;
	private DevAdapter m_devAdapter;
	/**
	 * These values are both sent as CmdGwMode and compared with the AlarmStatus value received by
	 * broadcast, so they must match the gateway's numbering.
	 */
	private final int STATUS_DISARM = 1;
	private final int STATUS_STAY = 2;
	private final int STATUS_ARM = 3;
	private TextView m_tvStatus;
	private ImageView m_ivArm, m_ivDisarm, m_ivStay, m_ivWaiting;
	private AnimationDrawable m_animWaiting;
	/**
	 * Arguments for setAnimState; any other value leaves the waiting animation untouched.
	 */
	private final int ANIM_STATE_START_WAITING = 1;
	private final int ANIM_STATE_STOP_WAITING = 2;
	/**
	 * Endpoint app codes as reported by the gateway; they choose the label, the icon and the click
	 * action for each tile.
	 */
	private final int APP_CODE_CAMERA_001 = 0x00000001;
	private final int APP_CODE_LIGHT_100 = 0x00000100;
	private final int APP_CODE_LEVEL_LIGHT_101 = 0x00000101;
	private final int APP_CODE_COLOR_LIGHT_102 = 0x00000102;
	private final int APP_CODE_COLOR_TEMP_LIGHT_103 = 0x00000103;
	private final int APP_CODE_LEVEL_TEMP_LIGHT_104 = 0x00000104;
	private final int APP_CODE_ONOFF_CTRL_SWITCH_200 = 0x00000200;
	private final int APP_CODE_CONTACT_SENSOR_400 = 0x00000400;
	private final int APP_CODE_FIRE_SENSOR_401 = 0x00000401;
	private final int APP_CODE_GAS_SENSOR_404 = 0x00000404;
	private final int APP_CODE_EMERGENCY_405 = 0x00000405;
	private final int APP_CODE_ALERTOR_406 = 0x00000406;
	private final int APP_CODE_TEMPERATURE_SENSOR_500 = 0x00000500;
	private final int APP_CODE_HUMIDITY_SENSOR_501 = 0x00000501;
	private final int APP_CODE_PIR_SENSOR_600 = 0x00000600;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_gateway);
		setBackButton();
		setTitle("智能网关");
		
		m_loadingDialog = new LoadingDialog(this);
		
		m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The intent extra must be the map built by the caller; the keys read below are all
		// strings.
		m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null)
		{
			finish();
		}
		
		m_strDevId = (String)m_hmData.get("DevId");
		// Channels and AlarmState arrive as strings and are converted to ints here.
		m_s32Chs = XmlDevice.changeStrToS32((String)m_hmData.get("Channels"));
		m_s32AlarmState = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
		
		GridView gvDev = (GridView)findViewById(R.id.gv_dev);
		m_listMapDev = new ArrayList<>();
		m_devAdapter = new DevAdapter();
		gvDev.setAdapter(m_devAdapter);
		gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Position i indexes m_listMapDev directly because DevAdapter serves that same
				// list in order.
				int app = m_listMapDev.get(i).getApp();
				switch (app)
				{
				// The camera tile only opens the video screen with the same gateway map; it sends
				// no command.
				case APP_CODE_CAMERA_001:
					Intent intent = new Intent(MaSmartGatewayActivity.this, MaSmartGatewayVideoActivity.class);
					intent.putExtra("IT_HMDATA", m_hmData);
					startActivity(intent);
					break;
				// Only lights and the on/off switch are toggled on click; sensors, alarms and
				// unknown codes fall through and do nothing.
				case APP_CODE_LIGHT_100:
				case APP_CODE_LEVEL_LIGHT_101:
				case APP_CODE_COLOR_LIGHT_102:
				case APP_CODE_COLOR_TEMP_LIGHT_103:
				case APP_CODE_LEVEL_TEMP_LIGHT_104:
				case APP_CODE_ONOFF_CTRL_SWITCH_200:
					ctrlSubDev(m_listMapDev.get(i));
					break;
				}
			}
		});
		
		// Views must be bound before the first list request, because its reply calls setAnimState
		// on m_ivWaiting.
		initAlarmState();
		
		registerBoradcastReceiver();
		
		getDevList();
	}
	
	private void initAlarmState()
	{
		// Binds the mode views, turns the waiting image into a frame animation and wires the four
		// mode buttons to m_onClickListener, then draws the starting mode.
		m_tvStatus = (TextView)findViewById(R.id.tv_status);
		m_ivArm = (ImageView)findViewById(R.id.iv_arm);
		m_ivDisarm = (ImageView)findViewById(R.id.iv_disarm);
		m_ivStay = (ImageView)findViewById(R.id.iv_stay);
		m_ivWaiting = (ImageView)findViewById(R.id.iv_waiting);
		// The background must be set from the animation resource before getBackground can be cast
		// to AnimationDrawable.
		m_ivWaiting.setBackgroundResource(R.anim.loading_anim);
		m_animWaiting = (AnimationDrawable)m_ivWaiting.getBackground();
		
		ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListener);
		
		setAlarmState(m_s32AlarmState);
	}
	
	/**
	 * Enlarges the icon of the active mode and sets the status text; for example a state of 2
	 * shows the stay text with the big stay icon. A state of 9 shows the offline text, and any
	 * other value shows the unknown text, both with all icons small.
	 */
	private void setAlarmState(int s32State)
	{
		switch (s32State)
		{
		case STATUS_ARM:
			m_tvStatus.setText(R.string.all_system_arm);
			m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
			m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
			m_ivStay.setImageResource(R.drawable.index_safety_stay);
			break;
		case STATUS_DISARM:
			m_tvStatus.setText(R.string.all_system_disarm);
			m_ivArm.setImageResource(R.drawable.index_safety_defense);
			m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStay.setImageResource(R.drawable.index_safety_stay);
			break;
		case STATUS_STAY:
			m_tvStatus.setText(R.string.all_system_stay);
			m_ivArm.setImageResource(R.drawable.index_safety_defense);
			m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
			m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 9:
			m_tvStatus.setText(R.string.all_dev_offline);
			m_ivArm.setImageResource(R.drawable.index_safety_defense);
			m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
			m_ivStay.setImageResource(R.drawable.index_safety_stay);
			break;
		default:
			m_tvStatus.setText(R.string.all_state_unknow);
			m_ivArm.setImageResource(R.drawable.index_safety_defense);
			m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
			m_ivStay.setImageResource(R.drawable.index_safety_stay);
			break;
		}
	}
	
	/**
	 * Start shows the spinner and runs it; stop halts it and hides it again but keeps its layout
	 * space, since it uses INVISIBLE rather than GONE.
	 */
	private void setAnimState(int s32State)
	{
		switch (s32State)
		{
		case ANIM_STATE_START_WAITING:
			m_ivWaiting.setVisibility(View.VISIBLE);
			m_animWaiting.start();
			break;
		case ANIM_STATE_STOP_WAITING:
			m_animWaiting.stop();
			m_ivWaiting.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Requests the gateway's endpoint list; the reply arrives in m_handler as a CMD_JSON message
	 * and is matched by its response type.
	 */
	private void getDevList()
	{
		LogUtil.d("getDevList");
		
		m_loadingDialog.show();
		
		try
		{
			byte[] bytesXml;
			// Every request has the same shape: the gateway id under "Id" and a one-element "Data"
			// array holding a Type code and one command field.
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x02020004);
			jsonItem.put("CmdDevLst", m_strDevId);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			bytesXml = obj.toString().getBytes();
			// Unlike the other requests, this one goes through reqServerJson with an extra
			// argument of 223.
			NetManage.getSingleton().reqServerJson(m_handler, bytesXml, 223);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an add command for the given sub-device id; the result is handled like any other
	 * status reply, which triggers a list refresh on success.
	 */
	private void addSubDev(String subDevId)
	{
		LogUtil.d("addSubDev");
		
		m_loadingDialog.show();
		
		try
		{
			byte[] bytesXml;
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x02020001);
			jsonItem.put("CmdDevAdd", subDevId);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends a remove command for the given sub-device id, using the same request shape as
	 * addSubDev with a different Type and field name.
	 */
	private void removeSubDev(String subDevId)
	{
		LogUtil.d("removeSubDev");

		m_loadingDialog.show();

		try
		{
			byte[] bytesXml;
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x02020002);
			jsonItem.put("CmdDevRm", subDevId);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an on/off command for one endpoint; the grid shows the new state only after the
	 * success reply causes getDevList to run again.
	 */
	private void ctrlSubDev(RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean ep)
	{
		m_loadingDialog.show();

		try
		{
			byte[] bytesXml;
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x02030002);
			JSONObject jsonItemEp = new JSONObject();
			// For the synthetic camera entry no id is set, but the click handler never sends it
			// here.
			jsonItemEp.put("Ep", ep.getId());
			// Arg asks for the other state: a lit endpoint is switched off, and the reverse.
			jsonItemEp.put("Arg", !ep.isOnf());
			jsonItem.put("CmdEpCtOnf", jsonItemEp);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the gateway to switch mode; the displayed mode is not changed here, only when an
	 * ACTION_UPDATE_ALARM_STATUS broadcast arrives.
	 */
	private void reqSetAlarmState(int alarmState)
	{
		m_loadingDialog.show();

		try
		{
			byte[] bytesXml;
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 0x02000002);
			jsonItem.put("CmdGwMode", alarmState);
			jsonArray.put(jsonItem);
			obj.put("Data", jsonArray);
			bytesXml = obj.toString().getBytes();
			NetManage.getSingleton().reqJson(m_handler, bytesXml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Listens for sub-device alarm JSON and alarm status updates; it must run only once per
	 * instance, because onDestroy unregisters it exactly once.
	 */
	private void registerBoradcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		
		// From API 33 the receiver is registered as not exported, so other apps cannot send it
		// broadcasts.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(m_broadcastReceiverNotice, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(m_broadcastReceiverNotice, intentFilter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// A dialog still showing when the activity ends is cancelled first so it does not outlive
		// its window.
		if (m_loadingDialog.isShowing())
		{
			m_loadingDialog.cancel();
		}
		unregisterReceiver(m_broadcastReceiverNotice);
		super.onDestroy();
	}
	
	/**
	 * Maps an app code to a fixed Chinese label for the tile; codes not listed get the
	 * unknown-device label.
	 */
	private	String getEpType(int app)
	{
		String strEpYype;
		switch (app)
		{
		case APP_CODE_CAMERA_001:
			strEpYype = "摄像头";
			break;
		case APP_CODE_LIGHT_100:
			strEpYype = "普通白光灯";
			break;
		case APP_CODE_LEVEL_LIGHT_101:
			strEpYype = "可调白光灯";
			break;
		case APP_CODE_COLOR_LIGHT_102:
			strEpYype = "可调彩光灯";
			break;
		case APP_CODE_COLOR_TEMP_LIGHT_103:
			strEpYype = "可调色温彩光灯";
			break;
		case APP_CODE_LEVEL_TEMP_LIGHT_104:
			strEpYype = "可调色温白光灯";
			break;
		case APP_CODE_ONOFF_CTRL_SWITCH_200:
			strEpYype = "无线开关";
			break;
		case APP_CODE_CONTACT_SENSOR_400:
			strEpYype = "门磁";
			break;
		case APP_CODE_FIRE_SENSOR_401:
			strEpYype = "烟感";
			break;
		case APP_CODE_GAS_SENSOR_404:
			strEpYype = "气感";
			break;
		case APP_CODE_EMERGENCY_405:
			strEpYype = "紧急按钮";
			break;
		case APP_CODE_ALERTOR_406:
			strEpYype = "报警装置";
			break;
		case APP_CODE_TEMPERATURE_SENSOR_500:
			strEpYype = "温度传感器";
			break;
		case APP_CODE_HUMIDITY_SENSOR_501:
			strEpYype = "湿度传感器";
			break;
		case APP_CODE_PIR_SENSOR_600:
			strEpYype = "人体红外";
			break;
		default:
			strEpYype = "未知设备";
			break;
		}
		return strEpYype;
	}
	
	/**
	 * Maps an app code to its tile icon; several light types and both climate sensors share an
	 * icon, and unknown codes get a fallback icon.
	 */
	private	int getEpIcon(int app)
	{
		int s32EpIconRes;
		switch (app)
		{
		case APP_CODE_CAMERA_001:
			s32EpIconRes = R.drawable.device_ipc;
			break;
		case APP_CODE_LIGHT_100:
			s32EpIconRes = R.drawable.device_temp_led_on;
			break;
		case APP_CODE_LEVEL_LIGHT_101:
			s32EpIconRes = R.drawable.device_temp_led_on;
			break;
		case APP_CODE_COLOR_LIGHT_102:
			s32EpIconRes = R.drawable.device_color_led_on;
			break;
		case APP_CODE_COLOR_TEMP_LIGHT_103:
			s32EpIconRes = R.drawable.device_temp_led_on;
			break;
		case APP_CODE_LEVEL_TEMP_LIGHT_104:
			s32EpIconRes = R.drawable.device_temp_led_on;
			break;
		case APP_CODE_ONOFF_CTRL_SWITCH_200:
			s32EpIconRes = R.drawable.device_switch_on;
			break;
		case APP_CODE_CONTACT_SENSOR_400:
			s32EpIconRes = R.drawable.device_magnet_on;
			break;
		case APP_CODE_FIRE_SENSOR_401:
			s32EpIconRes = R.drawable.device_co_on;
			break;
		case APP_CODE_GAS_SENSOR_404:
			s32EpIconRes = R.drawable.device_gas_on;
			break;
		case APP_CODE_EMERGENCY_405:
			s32EpIconRes = R.drawable.device_sos;
			break;
		case APP_CODE_ALERTOR_406:
			s32EpIconRes = R.drawable.device_wlalarm_on;
			break;
		case APP_CODE_TEMPERATURE_SENSOR_500:
			s32EpIconRes = R.drawable.device_temp_on;
			break;
		case APP_CODE_HUMIDITY_SENSOR_501:
			s32EpIconRes = R.drawable.device_temp_on;
			break;
		case APP_CODE_PIR_SENSOR_600:
			s32EpIconRes = R.drawable.device_probe_on;
			break;
		default:
			s32EpIconRes = R.drawable.device_colorlight_unknown;
			break;
		}
		return s32EpIconRes;
	}
	
	/**
	 * Grid adapter over m_listMapDev; item ids are simply positions.
	 */
	class DevAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_listMapDev.size();
		}

		@Override
		public RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean getItem(int i)
		{
			return m_listMapDev.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			// A new row view is inflated on every call, so the recycled view argument is not used.
			View iconView = m_inflater.inflate(R.layout.item_gateway_sub_device, null);
			ImageView ivIcon = iconView.findViewById(R.id.iv_icon);
			TextView tvCode = iconView.findViewById(R.id.tv_code);
			// The label is the endpoint type plus " ON" when the endpoint reports it is on; for
			// example a switched-on plain light shows its label followed by " ON".
			tvCode.setText(getEpType(getItem(i).getApp()) + (getItem(i).isOnf() ? " ON" : ""));
			ivIcon.setImageResource(getEpIcon(getItem(i).getApp()));
			return iconView;
		}
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// -1 means no request; any other view id, such as ll_clear, leaves it at -1 and
			// nothing is sent.
			int s32SendAlarmState = -1;
			switch (v.getId())
			{
			case R.id.ll_arm:
				s32SendAlarmState = STATUS_ARM;
				break;
			case R.id.ll_stay:
				// Stay is refused while the last known mode is armed, so the user has to disarm
				// first.
				if (m_s32AlarmState == STATUS_ARM)
				{
					ToastUtil.showTips(R.string.all_ctrl_fail);
					return;
				}
				s32SendAlarmState = STATUS_STAY;
				break;
			case R.id.ll_disarm:
				s32SendAlarmState = STATUS_DISARM;
				break;
			}
			if (s32SendAlarmState != -1)
			{
				// The waiting animation starts before sending and is stopped by the next CMD_JSON
				// reply of any kind.
				setAnimState(ANIM_STATE_START_WAITING);
				reqSetAlarmState(s32SendAlarmState);
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message)
		{
			switch (message.what)
			{
			// Each JSON reply first closes the dialog and stops the animation, even when the reply
			// turns out to belong to another device or cannot be parsed.
			case MsgDefined.CMD_JSON:
				if (m_loadingDialog.isShowing())
				{
					m_loadingDialog.cancel();
				}
				setAnimState(ANIM_STATE_STOP_WAITING);
				String strJsonData = (String)message.obj;
				try
				{
					// The reply is parsed twice: first as the generic RspInfo to read the id and
					// type, then as the specific class that type selects.
					RspInfo rsp = (RspInfo)JsonUtil.stringToClass(strJsonData, RspInfo.class);
					// Replies for other gateways are only logged, and only the first Data
					// element's Type is checked.
					if (m_strDevId.equals(rsp.getId()))
					{
						long s64Type = rsp.getData().get(0).getType();
						// A reply of type 0x80000000 is read as a status result; status 0 counts
						// as success and reloads the list so endpoint states are refreshed.
						if (s64Type == 0x80000000L)
						{
							RspDefInfo rspDef = (RspDefInfo)JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
							if (rspDef.getData().get(0).getRspDef().getStatus() == 0)
							{
								ToastUtil.showTips(R.string.all_ctrl_success);
								getDevList();
							}
							else
							{
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						}
						else if (s64Type == 0x82020004L)
						{
							RspDevLstInfo smartGatewayDevList = (RspDevLstInfo)JsonUtil.stringToClass(strJsonData, RspDevLstInfo.class);
							m_listMapDev.clear();
							List<RspDevLstInfo.DataBean> listData = smartGatewayDevList.getData();
							RspDevLstInfo.DataBean dataItem = listData.get(0);
							RspDevLstInfo.DataBean.RspDevLstBean rspDevLst = dataItem.getRspDevLst();
							List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean> listDev = rspDevLst.getDevs();
							for (int i = 0; i < listDev.size(); i++)
							{
								List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> eps = listDev.get(i).getEps();
								for (int j = 0; j < eps.size(); j++)
								{
									RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean ep = eps.get(j);
									// Endpoints with app code 0 are left out of the grid.
									if (ep.getApp() != 0)
									{
										m_listMapDev.add(ep);
									}
								}
							}
							if (m_s32Chs > 0)
							{
								// The bean classes are nested inner classes, so each level needs
								// an instance of the one above; only the app code is set on this
								// camera entry.
								RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean ep = new RspDevLstInfo().new DataBean().new RspDevLstBean().new DevBean().new EpBean();
								ep.setApp(APP_CODE_CAMERA_001);
								m_listMapDev.add(ep);
							}
							m_devAdapter.notifyDataSetChanged();
						}
						else
						{
							LogUtil.d("s64Type=" + s64Type);
						}
					}
					else
					{
						LogUtil.d("Id=" + rsp.getId());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler still pass the message to its own handleMessage,
			// which does nothing here.
			return false;
		}
	});

	//广播接收器
	private	BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			// Intents without an action are ignored before any extra is read.
			if (TextUtils.isEmpty(strAction))
			{
				return;
			}
			if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON"))
			{
				LogUtil.d("BroadcastReceiver:ACTION_SUB_DEV_ALARM_JSON");
				String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
				try
				{
					RspInfo rsp = (RspInfo)JsonUtil.stringToClass(strAlarmInfo, RspInfo.class);
					if (m_strDevId.equals(rsp.getId()))
					{
						// Only two alarm types for this gateway produce a fixed Chinese toast;
						// other types and other gateways are ignored silently.
						long s64Type = rsp.getData().get(0).getType();
						if (s64Type == 0x03030002)
						{
							ToastUtil.showTips("人体红外-周边防区报警");
						}
						else if (s64Type == 0x03040002)
						{
							ToastUtil.showTips("彩光灯-关闭");
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (strAction.equals("ACTION_UPDATE_ALARM_STATUS"))
			{
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				// -1 as the default marks a missing status, so an update without AlarmStatus or
				// for another device changes nothing.
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1)
				{
					// The stored state is updated as well as the display so that the stay guard in
					// m_onClickListener sees the new mode.
					m_s32AlarmState = s32AlarmStatus;
					setAlarmState(s32AlarmStatus);
				}
			}
		}
	};
}
