/*
 * Controls the arm state of one alarm device, using the IT_HMDATA map from the launching intent.
 * onCreate reads the device fields from that map, paints the screen for the stored state and
 * registers a receiver for pushed state changes. The three defense controls and the clear button
 * each send a SetAlarmState request. Each also stages in m_s32AlarmStateTemp the state to show on
 * success, then starts a spinner with a 15 s timeout. m_handler receives the reply or the timeout
 * message and stops the spinner; on success it copies the staged state into m_s32AlarmState and
 * repaints.
 */
package com.activity.guangdianyintong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class GdMainActivity extends Activity {

	private ImageView m_ivDefense;
	private LinearLayout m_llRoot;
	private TextView m_tvDevId;
	private TextView m_tvDevAlias;
	private TextView m_tvDefense;
	private TextView m_tvDefenseInfo;

	private Button m_btnClear;
	private Button m_btnPeripheralDev;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private int m_s32Chs;
	private long m_s64DevType;
	private int m_s32SourceType;
	/**
	 * State currently shown: 1, 2 and 3 select the disarm, stay and arm looks in setDevStateUI,
	 * and any other value selects the unknown look.
	 */
	private int m_s32AlarmState;
	/**
	 * Written when a request is sent and copied into m_s32AlarmState only when the SetAlarmState
	 * reply reports success.
	 */
	private int m_s32AlarmStateTemp;

	/**
	 * The timer and its task exist only while a request is pending; stopTimeTask cancels and
	 * clears both.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;

	View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1 means nothing to send. The value sent differs from the value shown: leave sends 0
			// and stages 3, stay sends 1 and stages 2, cancel sends 2 and stages 1.
			int s32SendAlarmState = -1;
			switch (v.getId()) {
			case R.id.ll_leaveDefense:
				s32SendAlarmState = 0;
				m_s32AlarmStateTemp = 3;
				break;
			case R.id.ll_stayDefense:
				// Stay is refused while the screen shows state 3; no request goes out and only a
				// failure toast appears.
				if (m_s32AlarmState != 3) {
					s32SendAlarmState = 1;
					m_s32AlarmStateTemp = 2;
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				break;
			case R.id.ll_cancelDefense:
				s32SendAlarmState = 2;
				m_s32AlarmStateTemp = 1;
				break;
			default:
				break;
			}
			if (s32SendAlarmState != -1) {
				// 设置布撤防状态
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
				editMapLabel.put("Area", XmlDevice.setS32Value(0));
				editMapLabel.put("State", XmlDevice.setS32Value(s32SendAlarmState));
				byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel);
				// m_handler is passed so the reply reaches handleMessage as a CMD_XML message;
				// changeState(1) then starts the spinner and the timeout.
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 3850);
				changeState(1);
			}
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_setting:
				Intent intent = new Intent(GdMainActivity.this, GdSettingDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_CH", m_s32Chs);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
				intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
				startActivity(intent);
				break;
			// Clear sends State 3 and sets m_s32AlarmStateTemp to the current state, so a
			// successful reply keeps the displayed arm state.
			case R.id.btn_clear:
				// 一键消除
				m_s32AlarmStateTemp = m_s32AlarmState;
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
				editMapLabel.put("Area", XmlDevice.setS32Value(0));
				editMapLabel.put("State", XmlDevice.setS32Value(3));
				byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 3850);
				changeState(1);
				break;
			case R.id.btn_peripheral_dev:
				Intent intentPeripheralDev = new Intent(GdMainActivity.this, GdPeripheralDevActivity.class);
				intentPeripheralDev.putExtra("IT_DEV_ID", m_strDevId);
				intentPeripheralDev.putExtra("IT_DEV_CH", m_s32Chs);
				intentPeripheralDev.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intentPeripheralDev);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The callback runs on the looper of the thread that constructs the activity, so the timeout
	 * message posted from the Timer thread is handled here, where views may be touched.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Only replies whose last label is SetAlarmState are handled; any other XML reply
				// leaves the spinner and the timeout running.
				if (arrayLabels[arrayLabels.length - 1].equals("SetAlarmState")) {
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// On success the staged state becomes current and is repainted; on failure
						// the display keeps the old state.
						m_s32AlarmState = m_s32AlarmStateTemp;
						setDevStateUI(m_s32AlarmState);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			// Posted by TimeoutTask when no SetAlarmState reply arrived within 15 s.
			case 12287:
				changeState(2);
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			default:
				break;
			}
			return false;
		}
	});

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_UPDATE_ALARM_STATUS")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				// Pushed updates apply only to this device; a missing AlarmStatus extra reads as
				// -1 and is ignored.
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
					m_s32AlarmState = s32AlarmStatus;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_gd_main);

		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		// Without the device map there is nothing to show, so the activity closes before any view
		// or receiver is set up.
		if (m_hmData == null) {
			finish();
			return;
		}

		m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
		m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
		m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		m_tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
		m_tvDefense = (TextView) findViewById(R.id.tv_defense);
		m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);

		// The image is cleared and the animation set as background, so getBackground returns the
		// AnimationDrawable that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		ImageView ivSetting = (ImageView) ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);

		m_btnClear = ButtonUtil.setButtonListener(this, R.id.btn_clear, m_onClickListener);
		m_btnPeripheralDev = ButtonUtil.setButtonListener(this, R.id.btn_peripheral_dev, m_onClickListener);

		m_strDevId = (String) m_hmData.get("DevId");

		int s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
		// A parsed channel count of 0 becomes 4 and any other value is kept, e.g. "8" stays 8.
		m_s32Chs = s32Chs == 0 ? 4 : s32Chs;

		m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		m_tvDevAlias.setText((String) m_hmData.get("DevAlias"));
		m_tvDevId.setText(m_strDevId);

		// The state stored in the map sets the first paint; the receiver and successful replies
		// overwrite it later.
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		setDevStateUI(m_s32AlarmState);

		registerBoradcastReceiver();

		// 用户类型5、9隐藏设置入口
		int s32UserType = SharedPreferencesUtil.getUserType();
		if (s32UserType == 5 || s32UserType == 9) {
			ivSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * Every case sets the same six views (icon, title, background, both buttons, info text), so
	 * nothing from a previous state remains on screen.
	 */
	private void setDevStateUI(int s32State) {

		switch (s32State) {
		case 1:
			m_ivDefense.setImageResource(R.drawable.index_disarm);
			m_tvDefense.setText(R.string.all_system_disarm);
			m_llRoot.setBackgroundResource(R.color.bg_disarm);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_btnPeripheralDev.setBackgroundResource(R.drawable.selector_btn_color_disarm);
			m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
			break;
		case 2:
			m_ivDefense.setImageResource(R.drawable.index_stay);
			m_tvDefense.setText(R.string.all_system_stay);
			m_llRoot.setBackgroundResource(R.color.bg_stay);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_btnPeripheralDev.setBackgroundResource(R.drawable.selector_btn_color_stay);
			m_tvDefenseInfo.setText(R.string.alarm_info_home);
			break;
		case 3:
			m_ivDefense.setImageResource(R.drawable.index_arm);
			m_tvDefense.setText(R.string.all_system_arm);
			m_llRoot.setBackgroundResource(R.color.bg_arm);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_btnPeripheralDev.setBackgroundResource(R.drawable.selector_btn_color_arm);
			m_tvDefenseInfo.setText(R.string.alarm_info_arm);
			break;
		default:
			m_ivDefense.setImageResource(R.drawable.index_unknow);
			m_tvDefense.setText(R.string.all_state_unknow);
			m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
			m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_btnPeripheralDev.setBackgroundResource(R.drawable.selector_btn_color_unknow);
			m_tvDefenseInfo.setText(R.string.all_state_unknow);
			break;
		}
	}

	protected void onDestroy() {
		// The receiver is registered only when onCreate got IT_HMDATA.
		if (m_broadcastReceiver != null && m_hmData != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		if (m_timeoutTask != null) {
			stopTimeTask();
		}
		super.onDestroy();
	}

	private void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		// From Android 13 on, the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onResume() {
		// 判断软件是否在后台
		if (!MaApplication.isAppForeground() && PushUtil.isAppMainThreanOnForeground()) {
			NetProcess.setup(this);
			MaApplication.setIsAppForeground(true);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// 判断软件是否在后台
		if (MaApplication.isAppForeground() && !PushUtil.isAppMainThreanOnForeground()) {
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a focused view, a touch hides the soft keyboard and returns that call's result
		// instead of passing the event on.
		if (this.getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * This override and startActivity add slide animations, so closing this screen and opening the
	 * settings or peripheral screens both animate.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * State 1 shows the spinner and arms a single 15000 ms timeout; state 2 hides it and cancels
	 * the timeout. Calling stopTimeTask first keeps at most one timeout pending when requests
	 * overlap.
	 */
	private void changeState(int state) {
		switch (state) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();

			stopTimeTask();
			m_timer = new Timer();
			m_timeoutTask = new TimeoutTask();
			m_timer.schedule(m_timeoutTask, 1000 * 15);
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);

			stopTimeTask();
			break;
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts 12287 to m_handler and leaves the UI work to it.
	 */
	class TimeoutTask extends TimerTask {
		public void run() {
			m_handler.sendEmptyMessage(12287);
		}
	}

	/**
	 * Works when nothing is pending; nulling both fields lets changeState and onDestroy tell
	 * whether a timeout is still live.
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

}
