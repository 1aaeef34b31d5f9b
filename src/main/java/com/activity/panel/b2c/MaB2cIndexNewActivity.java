/*
 * Shows one alarm panel's arm state and lets the user arm, stay-arm, disarm or clear it, or open
 * the log, linked-video, switch and settings screens for that device. onCreate reads the device
 * map from the intent, binds the views and paints the state through setDevStateUI. Each control
 * tap builds an XML request with XmlDevice, sends it through NetManage with m_handler as the reply
 * target, and starts the spinner and a 15-second timer with changeState(1). Replies reach
 * m_handler, which stops both with changeState(2) and copies m_s32AlarmStateTemp into
 * m_s32AlarmState only when a SetAlarmStatus reply succeeds. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, also pushes state changes for the same device id.
 */
package com.activity.panel.b2c;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwtichActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaB2cIndexNewActivity extends Activity {
	private ImageView m_ivDefense, m_ivLoading;
	private LinearLayout m_llRoot;
	private TextView m_tvDevId, m_tvDevAlias, m_tvDefense, m_tvDefenseInfo;
	private Button m_btnClear, m_btnAlarmLog, m_btnVideo, m_btnSwitch;
	private AnimationDrawable m_loadAnim;

	/**
	 * Device record passed as the "IT_HMDATA" extra; the keys read from it are DevId, DevType,
	 * AlarmState and DevAlias, and whether FromAccount is present.
	 */
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private long m_s64DevType;
	private int m_s32AlarmState;// 0未知; 1撤防; 2在家; 3离家;
	/**
	 * Pending target state. Each control tap sets it, and setDevStateUI overwrites it as well. It
	 * becomes m_s32AlarmState only on a successful SetAlarmStatus reply, so a failed or timed-out
	 * request leaves the confirmed state as it was.
	 */
	private int m_s32AlarmStateTemp;// 0未知; 1撤防; 2在家; 3离家;
	/**
	 * True when the record has a FromAccount key; a shared device gets no settings icon.
	 */
	private boolean m_bIsShareDev;
	/**
	 * Timer and task are created only in changeState(1) and cleared only in stopTimeTask, so at
	 * most one timeout is pending at a time.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;

	/**
	 * Chooses which query reqGetRelateIpcListInfo sends: true asks only for the count, false asks
	 * for the list over the range 0 to m_s32Total.
	 */
	private boolean m_bIsTotel;
	private int m_s32Total;
	/**
	 * Linked camera entries from a list reply, kept without duplicates of IpcId suffix and
	 * channel.
	 */
	private List<HashMap<String, Object>> m_hmIpcData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_index_new);

		// When the extra is missing the activity finishes before any view, listener or receiver is
		// set up.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (null == m_hmData) {
			finish();
			return;
		}

		{
			m_strDevId = (String) m_hmData.get("DevId");
			// The numeric device type later decides whether the switch button stays visible.
			m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
			m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
			m_bIsShareDev = m_hmData.containsKey("FromAccount");

			m_ivDefense = (ImageView) findViewById(R.id.iv_defense);

			m_llRoot = (LinearLayout) findViewById(R.id.ll_root);

			m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
			m_tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
			m_tvDevAlias.setText((String) m_hmData.get("DevAlias"));

			m_tvDefense = (TextView) findViewById(R.id.tv_defense);
			m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);

			m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.anim.loading_anim);
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

			// The settings icon is shown only for a device that is not shared and when
			// checkJurisdictionCode(66) passes; INVISIBLE keeps its layout space.
			ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener)
					.setVisibility((!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66)) ? View.VISIBLE : View.INVISIBLE);
			ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);

			ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
			ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
			ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);

			m_btnClear = ButtonUtil.setButtonListener(this, R.id.btn_clear, m_onClickListener);
			m_btnAlarmLog = ButtonUtil.setButtonListener(this, R.id.btn_alarm_log, m_onClickListener);
			m_btnVideo = ButtonUtil.setButtonListener(this, R.id.btn_video, m_onClickListener);
			m_btnSwitch = ButtonUtil.setButtonListener(this, R.id.btn_switch, m_onClickListener);

			m_tvDevId.setText(m_strDevId);
			// Must run after all four buttons are bound, because setDevStateUI sets each button's
			// background.
			setDevStateUI(m_s32AlarmState);
			registerBoradcastReceiver();

			// WiFi panels hide the switch button unless checkIsOneWiFiPanel also accepts the type.
			if(DeviceUtil.checkIsWiFiPanel(m_s64DevType) && !DeviceUtil.checkIsOneWiFiPanel(m_s64DevType))
				m_btnSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends GetRelateIpcList in one of two phases. In the count phase Index0 and Index1 are -1 and
	 * IsOnlyTotal is 1. In the list phase they span 0 to m_s32Total; for example, a total of 5
	 * gives Index0 0 and Index1 5. The reply returns to m_handler, where a positive count triggers
	 * the list phase.
	 */
	private void reqGetRelateIpcListInfo() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("ReqType", XmlDevice.setS32Value(0));

		if (m_bIsTotel) {
			editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(1));// 0查询列表
																			// 1只查询总数
			editMapLabel.put("Index0", XmlDevice.setS32Value(-1));
			editMapLabel.put("Index1", XmlDevice.setS32Value(-1));
		} else {
			editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(0));// 0查询列表
																			// 1只查询总数
			editMapLabel.put("Index0", XmlDevice.setS32Value(0));
			editMapLabel.put("Index1", XmlDevice.setS32Value(m_s32Total));
		}

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpcList", editMapLabel, null);

		NetManage.getSingleton().reqTap(m_handler, bytesXml, 204);
	}

	/**
	 * States 1, 2 and 3 each select an image, title, root colour, button selector and info text.
	 * Any other value, including 0 or -1, falls to the unknown set. Writing m_s32AlarmStateTemp
	 * here means that a state painted from a reply or broadcast replaces any pending target.
	 */
	private void setDevStateUI(int s32State) {
		m_s32AlarmStateTemp = s32State;
		switch (s32State) {
		case 1:
			m_ivDefense.setImageResource(R.drawable.index_disarm);
			m_tvDefense.setText(R.string.all_system_disarm);
			m_llRoot.setBackgroundResource(R.color.bg_disarm);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
			break;
		case 2:
			m_ivDefense.setImageResource(R.drawable.index_stay);
			m_tvDefense.setText(R.string.all_system_stay);
			m_llRoot.setBackgroundResource(R.color.bg_stay);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_tvDefenseInfo.setText(R.string.alarm_info_home);
			break;
		case 3:
			m_ivDefense.setImageResource(R.drawable.index_arm);
			m_tvDefense.setText(R.string.all_system_arm);
			m_llRoot.setBackgroundResource(R.color.bg_arm);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_tvDefenseInfo.setText(R.string.alarm_info_arm);
			break;
		default:
			m_ivDefense.setImageResource(R.drawable.index_unknow);
			m_tvDefense.setText(R.string.all_state_unknow);
			m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_tvDefenseInfo.setText(R.string.all_state_unknow);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		// Cancelling here stops the Timer thread, so no timeout message is posted after the screen
		// is gone.
		if (m_timeoutTask != null) {
			stopTimeTask();
		}

		super.onDestroy();
	}

	View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays null for an unknown view id, in which case nothing is sent.
			String strHmVal = null;
			switch (v.getId()) {
			case R.id.ll_leaveDefense:
				strHmVal = "TYP,ARM|0";
				m_s32AlarmStateTemp = 3;
				break;
			case R.id.ll_cancelDefense:
				strHmVal = "TYP,DISARM|1";
				m_s32AlarmStateTemp = 1;
				break;
			case R.id.ll_stayDefense:
				// Checks the confirmed state. When the panel is away-armed (3), stay is refused
				// locally with a failure tip and no request is sent.
				if(m_s32AlarmState == 3){
					ToastUtil.showTips(R.string.all_ctrl_fail);
					return;
				}

				strHmVal = "TYP,STAY|2";
				m_s32AlarmStateTemp = 2;
				break;

			default:
				break;
			}

			// Builds a SetAlarmStatus request carrying the DevStatus string and sends it. The
			// spinner and timeout then run until m_handler sees the reply or message 12287.
			if (null != strHmVal) {
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("DevStatus", strHmVal);
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_setting:
				// The settings screen receives the device id and the numeric type.
				Intent mIntent = new Intent(MaB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
				mIntent.putExtra("IT_DEV_ID", m_strDevId);
				mIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
				MaB2cIndexNewActivity.this.startActivity(mIntent);
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_clear:
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				// Clear sets the pending state to the current state, so a successful reply keeps
				// the shown arm state.
				m_s32AlarmStateTemp = m_s32AlarmState;
				// Clear uses the same SetAlarmStatus command as arming and differs only in the
				// DevStatus value.
				editMapLabel.put("DevStatus", "TYP,CLEAR|3");
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
				break;
			case R.id.btn_alarm_log:
				Intent intentLog = new Intent(MaB2cIndexNewActivity.this, SettingPanelLogActivity.class);
				intentLog.putExtra("IT_DEV_TYPE", m_s64DevType);
				intentLog.putExtra("IT_DEV_ID", m_strDevId);
				MaB2cIndexNewActivity.this.startActivity(intentLog);
				break;
			case R.id.btn_video:
				Intent intentRelateVideo = new Intent(MaB2cIndexNewActivity.this, MaRelateVideoActivity.class);
				intentRelateVideo.putExtra("IT_DEV_TYPE", m_s64DevType);
				intentRelateVideo.putExtra("IT_DEV_ID", m_strDevId);
				MaB2cIndexNewActivity.this.startActivity(intentRelateVideo);
				break;
			case R.id.btn_switch:
				Intent intentSwitch = new Intent(MaB2cIndexNewActivity.this, SettingSmartSwtichActivity.class);
				intentSwitch.putExtra("IT_DEV_TYPE", m_s64DevType);
				intentSwitch.putExtra("IT_DEV_ID", m_strDevId);
				MaB2cIndexNewActivity.this.startActivity(intentSwitch);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The Handler is created with the activity on the main thread, so this callback may touch
	 * views. Messages come both from NetManage replies and from TimeoutTask.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last element of the label path names the command that this reply answers.
				String strFunName = arrayLabels[arrayLabels.length - 1];

				if (strFunName.equals("GetAlarmStatus")) {
					// The spinner and timer stop even when the request failed; only a success
					// repaints from the reply's DevStatus value.
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						int s32DevState = XmlDevice.getS32Value(mapLabel.get("DevStatus"));
						setDevStateUI(s32DevState);
					}
				} else if (strFunName.equals("SetAlarmStatus")) {
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// Commits the target chosen by the tap, for example 3 after "Leave", and
						// repaints with it.
						m_s32AlarmState = m_s32AlarmStateTemp;
						setDevStateUI(m_s32AlarmState);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if (strFunName.equals("GetRelateIpcList")){
					if (XmlDevice.parseReqIsSuccess(document)) {
						// A count reply with Total greater than 0 switches to the list phase and
						// sends the list query at once; a total of 0 ends the exchange. No spinner
						// runs for this command.
						if (m_bIsTotel) {
							HashMap<String, String> hmData = XmlDevice.parseThird(document);
							m_s32Total = XmlDevice.getS32Value(hmData.get("Total"));
							if (m_s32Total > 0) {
								m_bIsTotel = false;
								reqGetRelateIpcListInfo();
							}

						} else {
							// The list is rebuilt from scratch on each list reply.
							m_hmIpcData.clear();

							HashMap<String, Object> parseLnList = XmlDevice.parseLnList(document, arrayLabels);
							List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) parseLnList.get("Ln");
							for (HashMap<String, Object> hashMap : listData) {
								String strIpcId = XmlDevice.getStrValue((String) hashMap.get("IpcId"));
								int s32Ch = XmlDevice.getS32Value((String) hashMap.get("Channel"));
								// Entries with an empty IpcId or a channel outside 0 to 62 are
								// dropped; for example, channel 63 is skipped.
								if(TextUtils.isEmpty(strIpcId) || s32Ch<0 || s32Ch>=63)
									continue;
								
								boolean bIsHave = false;
								for (HashMap<String, Object> hashMap2 : m_hmIpcData) {
									String strIpcId2 = XmlDevice.getStrValue((String) hashMap2.get("IpcId"));
									int s32Ch2 = XmlDevice.getS32Value((String) hashMap2.get("Channel"));
									// An entry counts as a duplicate when its IpcId ends with a
									// stored IpcId and the channels match. For example, stored
									// "123" on channel 2 blocks a new "A123" on channel 2. The
									// first entry seen wins.
									if (strIpcId.endsWith(strIpcId2) && s32Ch == s32Ch2) {
										bIsHave = true;
										break;
									}
								}

								if (!bIsHave) {
									m_hmIpcData.add(hashMap);
								}

							}
						}
					}
				}
				break;
			case 12287:// 超时
				// The pending state is not committed, so the screen keeps showing the last
				// confirmed state.
				changeState(2);
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			default:
				break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast writes the confirmed state directly. It is ignored for other device
			// ids and when the AlarmStatus extra is absent, since the default of -1 is rejected.
			if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && (s32AlarmStatus != -1)) {
					m_s32AlarmState = s32AlarmStatus;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		registerReceiver(m_broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		// Pairs with onStop: the network layer is set up when the app returns to the foreground
		// and torn down when it leaves, guarded by the shared foreground flag so that it runs only
		// once per change.
		if (!MaApplication.isAppForeground() && PushUtil.isAppMainThreanOnForeground()) {
			NetProcess.setup(this);
			MaApplication.setIsAppForeground(true);
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (MaApplication.isAppForeground() && !PushUtil.isAppMainThreanOnForeground()) {
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}

		super.onStop();
	}

	/**
	 * 点击空白位置隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, a touch hides the soft keyboard and returns that call's result
		// instead of passing the event to the superclass.
		boolean hideSoftInputFromWindow;
		if (this.getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			hideSoftInputFromWindow = mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} else {
			hideSoftInputFromWindow = super.onTouchEvent(event);
		}
		return hideSoftInputFromWindow;
	}

	@Override
	public void finish() {
		super.finish();
		// Every screen opened from here goes through the startActivity override below, so entering
		// slides right-in and leaving slides left-in.
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * State 1 shows the spinner and arms a fresh one-shot 15000 ms timeout after cancelling any
	 * old one. State 2 stops both. Any other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();

			stopTimeTask();
			m_timer = new Timer();
			m_timeoutTask = new TimeoutTask();
			m_timer.schedule(m_timeoutTask, 15000L);
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);

			stopTimeTask();
			break;
		default:
			break;
		}
	}

	/**
	 * Can be called repeatedly. A new Timer is made for each request because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private void stopTimeTask() {
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	// 超时
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts to m_handler, which shows the timeout on
			// the main thread.
			m_handler.sendEmptyMessage(12287);
		}
	}
}
