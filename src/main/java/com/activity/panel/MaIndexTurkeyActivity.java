/*
 * Shows and changes the arm state of one alarm panel, and links to that panel's feature screens.
 * onCreate reads the device map passed in the launching Intent, draws the starting state from its
 * "AlarmState" entry and registers a receiver for status updates. The leave, stay, cancel and
 * clear-alarm controls each send a SetAlarmStatus request through NetManage and start a loading
 * animation. The reply arrives on m_handler, which stops the animation and, on success, copies the
 * pending state in m_s32AlarmStateTemp into m_s32AlarmState. setDevStateUI is the single place
 * that turns a state code into icons and status text.
 */
package com.activity.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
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
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaIndexTurkeyActivity extends MaBaseActivity {
	/**
	 * Taken from the "DevId" entry; passed to every child screen and compared with the device id
	 * carried by status broadcasts.
	 */
	private String m_strDevId;
	private long m_s64DevType;
	private HashMap<String, Object> m_hmData;
	
	private ListView m_lvIndexList;
	private HashMap<Integer, Class<?>> m_hmGoToClass;

	/**
	 * m_s32AlarmState holds the last confirmed state, while m_s32AlarmStateTemp holds the state
	 * asked for by a button press, which is applied only after a successful SetAlarmStatus reply.
	 */
	private int m_s32AlarmState;
	private int m_s32AlarmStateTemp;
	private ImageView m_ivCancelDefense;
	private ImageView m_ivLeaveDefense;
	private ImageView m_ivStayDefense;
	private TextView m_tvStatus;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	/**
	 * True when the map carries a "FromAccount" key; in that case the settings button is hidden.
	 */
	private boolean m_bIsShareDev;
	
	/**
	 * Sent as the "IT_INPUT_TYPE" extra when the gesture lock screen is opened before settings.
	 */
	private final String TYPE_INPUT = "TYPE_INPUT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);

		// Without the map there is nothing to show, so the screen closes before any view or
		// receiver is set up; onDestroy relies on m_hmData staying null in that case.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null) {
			finish();
			return;
		}

		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense);
		// The image is cleared and the animation set as background, so getBackground returns the
		// AnimationDrawable from R.anim.loading_anim that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		
		final ImageView ivMore = (ImageView) ViewUtil.setViewListener(this,
				R.id.iv_more, m_onClickListener);
		ivMore.setImageResource(R.drawable.index_setting);
		ivMore.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);
		
		setBackButton();
		
		m_strDevId = (String) m_hmData.get("DevId");
		// The type string is converted to a long once here and then passed to child screens as
		// "IT_DEV_TYPE".
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		setTitle((String) m_hmData.get("DevAlias"));
		
		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);

		m_lvIndexList = (ListView) findViewById(R.id.lv_module);

		// Keys are list row positions, so the order of entries in R.array.IndexOptionTurkey must
		// match these four screens; for example, row 2 opens SettingPanelLogActivity.
		m_hmGoToClass = new HashMap<Integer, Class<?>>();
		m_hmGoToClass.put(0, SettingBypassActivity.class);
		m_hmGoToClass.put(1, SettingSmartSwtichActivity.class);
		m_hmGoToClass.put(2, SettingPanelLogActivity.class);
		m_hmGoToClass.put(3, MaRelateVideoActivity.class);
		m_lvIndexList.setAdapter(new AdapterIndexModule(this));
		m_lvIndexList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int s32Position, long id) {
						Intent intent = new Intent(MaIndexTurkeyActivity.this,
								m_hmGoToClass.get(s32Position));
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_TYPE", m_s64DevType);
						startActivity(intent);
					}
				});

		// The first display comes from the map alone, before any network reply or broadcast.
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		setDevStateUI(m_s32AlarmState);

		// Registered only after the map check has passed, which matches the condition onDestroy
		// uses to unregister.
		registerBoradcastReceiver();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A defence or clear-alarm click sets a command string, and the defence buttons also
			// set the pending state; the settings click leaves strHmVal null, so no request is
			// sent for it.
			byte[] bytesXml = null;
			String strHmVal = null;
			switch (view.getId()) {
			case R.id.iv_more:
				// With the gesture lock on, settings open only after the lock screen returns
				// RESULT_OK for request code 100 (see onActivityResult).
				if (SharedPreferencesUtil.isGestureLockEn()) {
					Intent intent = new Intent(MaIndexTurkeyActivity.this,
							SettingGestureLockActivity.class);
					intent.putExtra("IT_INPUT_TYPE", TYPE_INPUT);
					startActivityForResult(intent, 100);
				} else {
					gotoSettingActivity();
				}
				break;
			
			case R.id.ll_leaveDefense:
				strHmVal = "TYP,ARM|0";
				m_s32AlarmStateTemp = 3;
				break;
			
			case R.id.ll_stayDefense:
				strHmVal = "TYP,STAY|2";
				m_s32AlarmStateTemp = 2;
				break;
			
			case R.id.ll_cancelDefense:
				strHmVal = "TYP,DISARM|1";
				m_s32AlarmStateTemp = 1;
				break;
			
			// The pending state stays at the value setDevStateUI last stored, which is the
			// displayed state, so a successful reply redraws the same state; for example, a screen
			// showing 3 stays at 3.
			case R.id.ll_clearAlarm:
				strHmVal = "TYP,CLEAR|3";
				break;
			}
			
			// The loading animation started here runs until the handler receives a GetAlarmStatus
			// or SetAlarmStatus reply.
			if (strHmVal != null) {
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("DevStatus", strHmVal);
				bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel, null);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
		}
	};
	
	/**
	 * The last label of the reply names the command; other labels and message kinds are ignored.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();

				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("GetAlarmStatus")) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						int s32DevState = XmlDevice.getS32Value((String) XmlDevice.parseThird(document).get("DevStatus"));
						setDevStateUI(s32DevState);
					}
				}

				else if (lastLabel.equals("SetAlarmStatus")) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// Only a confirmed success moves the pending state into m_s32AlarmState;
						// on failure the previous icons stay.
						m_s32AlarmState = m_s32AlarmStateTemp;
						setDevStateUI(m_s32AlarmState);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * An enlarged icon marks the active mode: 1 is disarm, 2 is stay and 3 is arm. Code 9
	 * (offline) and any other code show three small icons with different text. The method also
	 * resets m_s32AlarmStateTemp to s32State, so every redraw replaces any pending value.
	 */
	private void setDevStateUI(int s32State) {
		String strState;
		m_s32AlarmStateTemp = s32State;
		switch (s32State) {
		case 1:
			strState = getString(R.string.all_system_disarm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 2:
			strState = getString(R.string.all_system_stay);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 3:
			strState = getString(R.string.all_system_arm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 9:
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
		// The status label is the fixed prefix string followed by the state name.
		m_tvStatus.setText(getString(R.string.video_index_status) + strState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			gotoSettingActivity();
		}
	}

	private void gotoSettingActivity() {
		Intent intent = new Intent(MaIndexTurkeyActivity.this,
				MaB2cIndexSettingActivity.class);
		intent.putExtra("IT_DEV_ID", m_strDevId);
		intent.putExtra("IT_DEV_TYPE", m_s64DevType);
		startActivity(intent);
	}

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		// From Android 13 (TIRAMISU) the receiver is registered as not exported, so it gets only
		// broadcasts sent from inside the app; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
	}

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				// The default of -1 marks a broadcast without an "AlarmStatus" extra; such
				// broadcasts, and those for other device ids, leave the display unchanged.
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
					m_s32AlarmState = s32AlarmStatus;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The receiver is only registered once the device data was received
		if (m_broadcastReceiver != null && m_hmData != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 0 stops and hides the spinner and 1 shows and starts it; any other value does nothing.
	 */
	private void changeState(int s32State) {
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

	/**
	 * Row labels come from R.array.IndexOptionTurkey and icons from R.array.IndexIconTurkey. The
	 * count comes from the labels, so the icon array needs at least as many entries.
	 */
	public class AdapterIndexModule extends BaseAdapter {
		private LayoutInflater m_inflater;
		private String[] m_arrayMoudle;
		private int[] m_arrayIconIds;

		public AdapterIndexModule(Context context) {
			m_inflater = LayoutInflater.from(context);
			m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey);
			// Resource ids are copied into an int array before recycle, because the TypedArray
			// must not be read after it is recycled; 0 is the default for an entry that is not a
			// resource.
			TypedArray typedArray = context.getResources().obtainTypedArray(R.array.IndexIconTurkey);
			m_arrayIconIds = new int[typedArray.length()];
			for (int i = 0; i < typedArray.length(); i++) {
				m_arrayIconIds[i] = typedArray.getResourceId(i, 0);
			}
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			return m_arrayMoudle.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; the click listener maps the position to a
			// screen class.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			convertView = m_inflater.inflate(R.layout.item_index_module_turkey, null);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) convertView.findViewById(R.id.tv_name);

			ivIcon.setBackgroundResource(m_arrayIconIds[position]);
			tvText.setText(m_arrayMoudle[position]);
			return convertView;
		}
	}

}
