/*
 * Shows one security host's arm mode and lets the user change it. Device data arrives as a HashMap
 * extra, and the screen closes at once if it is missing. The leave, stay, disarm and clear buttons
 * each send a SetAlarmStatus request through NetManage with m_handler as the reply target. The
 * loading animation runs until that reply arrives, and on success the requested state is shown.
 * The state also changes on HOSR_ARM_STATUS_CHANGED broadcasts and GetAlarmStatus replies, while
 * the module list opens settings screens by position.
 */
package com.activity.panel;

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
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * 主机首页
 */
public class MaIndexActivity extends MaBaseActivity
{
	private AnimationDrawable m_loadAnim;			// 加载帧动画
	private ImageView m_ivLoading;					// 加载动画
	private ImageView m_ivLeaveDefense;				// 离家布防
	private ImageView m_ivStayDefense;				// 在家布防
	private ImageView m_ivCancelDefense;			// 撤防按钮
	private ImageView m_ivMore;						// 更多设置
	private TextView m_tvStatus;					// 当前状态
	private HashMap<String, Object> m_hmData;		// 设备列表数据
	private HashMap<String, Class<?>> m_hmGoToClass;// 跳转页面类
	private ListView m_lvIndexList;					// 滚动列表
	private String m_strDevId;						// 设备id
	private int m_s32AlarmState;					// 布防状态:0:未知; 1:撤防; 2:SmartHome; 3:Arm
	/**
	 * Set by the click listener before a request goes out, and copied into m_s32AlarmState only
	 * when the SetAlarmStatus reply reports success.
	 */
	private int m_s32ReqAlarmState;					// 请求的布防状态
	/**
	 * The only action the broadcast receiver is registered for and accepts.
	 */
	private final String ARM_STATUS_CHANGED = "HOSR_ARM_STATUS_CHANGED";

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		setContentView(R.layout.activity_ma_index);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense);

		// Clears the foreground image so the frames of the background animation set just below are
		// what the user sees.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		// The cast holds only while R.anim.loading_anim is a frame animation, because
		// getBackground returns the drawable set on the line above.
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		m_tvStatus = (TextView)findViewById(R.id.tv_status);
		
		m_ivMore = (ImageView)findViewById(R.id.iv_more);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setOnClickListener(m_onClickListener);
		
		setBackButton(); // 设置返回按钮
		// The cast is unchecked, and returning without this extra means no receiver is registered,
		// which onDestroy checks through m_hmData.
		m_hmData = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("IT_HMDATA");
		if(m_hmData == null){
			finish();
			return;
		}
		
		m_strDevId = (String) m_hmData.get("DevId");
		setTitle((String) m_hmData.get("DevAlias"));
		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);

		m_lvIndexList = (ListView) findViewById(R.id.lv_module);
		// Keys are list positions turned into strings, so they match the
		// String.valueOf(s32Position) lookup in onItemClick: position 2 gives "2" and opens
		// SettingPanelLogActivity.
		m_hmGoToClass = new HashMap<String, Class<?>>();
		m_hmGoToClass.put(String.valueOf(0), SettingBypassActivity.class);
		m_hmGoToClass.put(String.valueOf(1), SettingSmartSwtichActivity.class);
		m_hmGoToClass.put(String.valueOf(2), SettingPanelLogActivity.class);

		AdapterIndexModule adapter = new AdapterIndexModule(this);
		m_lvIndexList.setAdapter(adapter);
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int s32Position, long id) {
					Intent intent = new Intent(MaIndexActivity.this, m_hmGoToClass
							.get(String.valueOf(s32Position)));
					intent.putExtra("IT_DEV_ID", m_strDevId);
					// DevType is stored as a string in the map and passed on as a long, as the
					// More button does.
					intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
					startActivity(intent);
			}
		});

		int s32DevState = XmlDevice.changeStrToS32((String) m_hmData.get("DevState"));
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		// A DevState of 0 forces the offline view (code 9) whatever AlarmState holds; otherwise
		// AlarmState drives the view, for example 2 shows stay arm.
		if(s32DevState == 0){
			setDevStateUI(9);
		}else{
			setDevStateUI(m_s32AlarmState);
		}
		
		/* 获取设备的类型 */
		reqGetVersion();
		
		/* 注册广播 */
		registerBoradcastReceiver();
	}
	
	@Override
	protected void onDestroy(){
		// Both checks are needed because onCreate returns before registerBoradcastReceiver when
		// the device map is missing, and unregistering a receiver that was never registered
		// throws.
		if(m_broadcastReceiver != null && m_hmData != null){
			unregisterReceiver(m_broadcastReceiver); // 注销广播
		}
		super.onDestroy();
	}
	
	/* 切换加载动画: 0 停止, 1 开始 */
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
		default:
			break;
		}
	}
	
	/* 设置设备的布防状态界面 */
	private void setDevStateUI(int s32State) {
		String strState;
		// Each known mode shows the large icon for the active button; offline (9) and any other
		// value, such as -1 from a broadcast, leave all three icons small.
		switch (s32State) {
		case 1: // 撤防
			strState = getString(R.string.all_system_disarm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 2: // 在家布防
			strState = getString(R.string.all_system_stay);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 3: // 离家布防
			strState = getString(R.string.all_system_arm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 9: // 设备离线
			strState = getString(R.string.all_dev_offline);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
			default:
				strState = getString(R.string.all_state_unknow);
				m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
				m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
				m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
		}

		// The status line is the fixed prefix string followed by the state text.
		m_tvStatus.setText(new StringBuilder(getString(R.string.video_index_status))
			.append(strState).toString());  // 状态
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			String strHmVal = null;

			// Each arm button sets both the command string and the state to show if the host
			// accepts it; iv_more only opens settings and leaves strHmVal null, so no request
			// follows.
			switch (s32Id) {
			case R.id.ll_leaveDefense:
				strHmVal = "TYP,ARM|0";
				m_s32ReqAlarmState = 3;
				break;
			case R.id.ll_stayDefense:
				strHmVal = "TYP,STAY|2";
				m_s32ReqAlarmState = 2;
				break;
			case R.id.ll_cancelDefense:
				strHmVal = "TYP,DISARM|1";
				m_s32ReqAlarmState = 1;
				break;
			case R.id.ll_clearAlarm:
				strHmVal = "TYP,CLEAR|3";
				// Clearing alarms does not change the arm mode, so the expected state after
				// success is the current one.
				m_s32ReqAlarmState = m_s32AlarmState;
				break;
			case R.id.iv_more:
				Intent intent = new Intent(MaIndexActivity.this,MaSettingPanelActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
				startActivity(intent);
				break;
			default:
				break;
			}

			if(strHmVal == null)
				return;
			
			LogUtil.d("reqSetDevStatus");
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("DevStatus", strHmVal);
			// Builds the Host SetAlarmStatus XML with a single DevStatus label; the reply comes
			// back to m_handler and is told apart from GetVersion replies by its last label, not
			// by the shared code 41222.
			byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
					"SetAlarmStatus", editMapLabel, null);
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
			// The animation keeps running until a SetAlarmStatus reply calls changeState(0); there
			// is no timeout here.
			changeState(1);
		}
	};
	
	// 注册广播
	public void registerBoradcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ARM_STATUS_CHANGED);
		registerReceiver(m_broadcastReceiver, intentFilter);
	}
	
	//定义BroadcastReceiver对象来接收广播信息 
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equals(ARM_STATUS_CHANGED)){
    			// A broadcast without ARM_STATUS yields -1, which is stored and shown as the
    			// unknown state.
    			int s32Status = intent.getIntExtra("ARM_STATUS", -1); // 1:撤防，2:在家布防，3:离家布防
    			m_s32AlarmState = s32Status;
    			setDevStateUI(s32Status);
    		}
    	}
	};
	
	/*******************    网络请求    *****************************/
	/* 查询设备类型 */
	private void reqGetVersion(){
		// Asks the host for its version labels; the GetVersion branch of m_handler handles the
		// reply.
		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host",
				"GetVersion", R.array.GetVersionLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// Messages other than CMD_XML are ignored; XML replies are dispatched on the last
			// element of their label path.
			if(msg.what == MsgDefined.CMD_XML){
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length-1];
				if(lastLabel.equals("GetAlarmStatus")){ // 获取设备状态
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					// An Err value of "00" is treated as success; any other value leaves the
					// current state unchanged.
					if(XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")){
						int s32DevState = XmlDevice.getS32Value(mapLabel.get("DevStatus"));
						LogUtil.d("s32DevState="+s32DevState);
						m_s32AlarmState = s32DevState;
						setDevStateUI(s32DevState);
					}
				}
				else if(lastLabel.equals("SetAlarmStatus")){ // 设置设备状态
					// Stops the animation before the result is checked, so it ends whether the
					// host accepted or rejected the command.
					changeState(0);
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if(XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")){
						ToastUtil.showTips(R.string.all_ctrl_success); // 操作成功
						// Only a successful reply moves the shown state, so a failure keeps the
						// previous icons and status text.
						m_s32AlarmState = m_s32ReqAlarmState;
						setDevStateUI(m_s32AlarmState);
					}
					else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if(lastLabel.equals("GetVersion")){ // 获取设备类型
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if(XmlDevice.getStrValue(mapLabel.get("Err")).equals("00")){
						if(mapLabel.containsKey("DevType")){
							String strValue =  mapLabel.get("DevType");
							strValue = XmlDevice.getStringTypeValue(strValue);
						}
					}
				}
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	/** 首页列表适配器 */
	public class AdapterIndexModule extends BaseAdapter {

		private Context m_context;
		private LayoutInflater m_inflater;

		/**
		 * The three arrays are parallel and indexed by row position; getCount uses only
		 * IndexOption, so the description and icon arrays need at least as many entries.
		 */
		private String[] m_arrayMoudle;
		private int[] m_arrayIconIds;
		private String[] m_arrayMoudleDescription;

		public AdapterIndexModule(Context context) {
			this.m_context = context;
			this.m_inflater = LayoutInflater.from(m_context);

			// 获取描述文字
			m_arrayMoudle = m_context.getResources().getStringArray(
					R.array.IndexOption);
			m_arrayMoudleDescription = m_context.getResources().getStringArray(
					R.array.IndexDescription);

			// 注意：这是获取资源数组图片的方法 这个图标文件 在装配列表数据前就把他装配好
			TypedArray typedArray = context.getResources().obtainTypedArray(
					R.array.IndexIcon);
			// Resource ids are copied out so the TypedArray can be recycled at once; an entry that
			// is not a resource becomes 0.
			m_arrayIconIds = new int[typedArray.length()];
			for (int i = 0; i < typedArray.length(); i++) {
				m_arrayIconIds[i] = typedArray.getResourceId(i, 0);
			}
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			return null != m_arrayMoudle ? m_arrayMoudle.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// The item is its own position; row data is read from the arrays in getView instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each item is
			// built from scratch.
			View v = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) v.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) v.findViewById(R.id.tv_description);

			ivIcon.setBackgroundResource(m_arrayIconIds[position]);
			tvText.setText(m_arrayMoudle[position]);
			tvDescription.setText(m_arrayMoudleDescription[position]);
			return v;
		}
	}
	
}
