/*
 * Panel that lets the user arm, stay-arm or disarm a device and switch its privacy setting. Each
 * action is sent as an XML request through the network singleton, and the replies are handled in
 * m_handler. A click records the wished state, shows the loading animation and starts a 15-second
 * timer. Either the reply or the timer's message then hides the animation, and only a successful
 * reply commits the wished state and redraws. The privacy flag is read from the local database
 * when the view is built, and is flipped and stored only after the device confirms. A second
 * handler counts a circular bar down and sends an app alarm when it reaches zero.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseVideoActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 主机信息面板
 */
public class MaArmFragment extends MaArmBaseFragment {
	private MaBaseVideoActivity m_videoActivity;// 视频播放界面
	private TextView m_tvStatus;// 状态文本
	private ImageView m_ivArm;
	private ImageView m_ivDisarm;
	private ImageView m_ivStay;
	private ImageView m_ivWaiting;
	
	private AnimationDrawable m_animWaiting;// 等待的动画效果
	private Timer m_timer;// 定时器
	private TimeoutTask m_timeoutTask;// 定时器任务

	/**
	 * Holds the last state confirmed by a reply or set by the host. setAlarmStateView draws 3 as
	 * armed, 1 as disarmed, 2 as stay and 9 as offline.
	 */
	private int m_s32AlarmState;// 状态
	/**
	 * Holds the state asked for by the latest click. It is copied into m_s32AlarmState only when
	 * the reply reports success, and reset on failure.
	 */
	private int m_s32AlarmStateTemp;// 临时状态值

	private CircularSeekBar m_circularSeekBar;

	private LinearLayout m_llPrivacyFunction;
	private ImageView m_ivPrivacyFunction;

	private boolean m_bIsPrivacy;

	private String m_strDevId;
	private MaDataBase m_dataBase;

	/**
	 * Holds the privacy value sent in the latest request, 1 for on and 0 for off. It is written to
	 * the database only if the reply succeeds.
	 */
	private int m_s32PrivacyValue;

	private final int SEEK_BAR_START = 1;
	private final int SEEK_BAR_MORE = 2;
	private final int SEEK_BAR_STOP = 3;
	private final int SEEK_BAR_FINISH = 4;

	/**
	 * Countdown length in milliseconds. With 50 ms steps the bar goes from 4000 to 0 in 80 MORE
	 * messages; the 81st sees 0 and sends FINISH.
	 */
	private final int SEEK_BAR_TOTAL_TIME = 4000;
	private final int SEEK_BAR_DELAY_TIME = 50;
	private int m_s32SeekBarCurrentTime;

	/**
	 * START fills the bar and queues MORE. Each MORE subtracts 50 ms and queues itself again while
	 * the value is above 0, otherwise it sends FINISH. FINISH hides the bar and sends the app
	 * alarm. STOP hides the bar and drops the queued step so the countdown cannot reach FINISH.
	 */
	private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SEEK_BAR_START: {
				m_circularSeekBar.setVisibility(View.VISIBLE);
				m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
				m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
				m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
			}
				break;
			case SEEK_BAR_MORE:
				if (m_s32SeekBarCurrentTime > 0) {
					m_s32SeekBarCurrentTime = m_s32SeekBarCurrentTime - SEEK_BAR_DELAY_TIME;
					m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
					m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
				} else {
					m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
				}
				break;
			case SEEK_BAR_STOP:
				m_circularSeekBar.setVisibility(View.INVISIBLE);
				m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
				break;
			case SEEK_BAR_FINISH:
				m_circularSeekBar.setVisibility(View.INVISIBLE);
				sendAppAlarm();
				break;
			default:
				break;
			}
			return false;
		}
	});

	View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1 means nothing is sent; only a handled view id replaces it.
			int s32SendAlarmState = -1;

			// Request codes differ from the displayed state codes: arm sends 0 and expects state
			// 3, stay sends 1 and expects 2, and disarm sends 2 and expects 1.
			switch (v.getId()) {
			case R.id.ll_arm: //布防
				s32SendAlarmState = 0;
				m_s32AlarmStateTemp = 3;
				break;
			case R.id.ll_stay: //留守
				// Stay is refused locally while the device is armed (state 3), and no request is
				// sent.
				if (m_s32AlarmState == 3) {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				} else {
					s32SendAlarmState = 1;
					m_s32AlarmStateTemp = 2;
				}
				break;
			case R.id.ll_disarm: //撤防
				s32SendAlarmState = 2;
				m_s32AlarmStateTemp = 1;
				break;
			case R.id.ll_clear: //求助
				// This sends 3 without changing the wished state, so a successful reply redraws
				// the current state.
				s32SendAlarmState = 3;
			default:
				break;
			}

			if (s32SendAlarmState != -1) {
				// Showing the animation also starts the 15-second timeout.
				setAnimState(LOADING_ANIM_SHOW);

				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
				editMapLabel.put("Area", XmlDevice.setS32Value(0));
				editMapLabel.put("State", XmlDevice.setS32Value(s32SendAlarmState));
				byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel);
				// The reply comes back to m_handler as a CMD_XML message whose last label is
				// SetAlarmState.
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 3850);
			}
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_privacy_function:
				reqSetPrivacy();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// onCreateView needs this host, because it reads the device type and device id from it.
		if (activity instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		// 判断是否为鱼眼
		if (DeviceUtil.checkIsFishEye(m_videoActivity.getDevType())) {
			// The id lookups below run on whichever of the two layouts is inflated.
			view = inflater.inflate(R.layout.fragment_ma_fish_eye_arm, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_ma_arm, container, false);
		}

		m_tvStatus = (TextView) view.findViewById(R.id.tv_status);
		m_ivArm = (ImageView) view.findViewById(R.id.iv_arm);
		m_ivDisarm = (ImageView) view.findViewById(R.id.iv_disarm);
		m_ivStay = (ImageView) view.findViewById(R.id.iv_stay);
		
		m_ivWaiting = (ImageView) view.findViewById(R.id.iv_waiting);
		m_ivWaiting.setBackgroundResource(R.anim.loading_anim);
		// This cast only holds because the background was set to the animation resource just
		// above.
		m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();
		
		m_llPrivacyFunction = (LinearLayout) view.findViewById(R.id.ll_privacy_function);
		m_ivPrivacyFunction = (ImageView) ViewUtil.setViewListener(view, R.id.iv_privacy_function, m_onClickListener);

		ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
		ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
		ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
		LinearLayout llClear = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);

		m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
		// The maximum progress matches the countdown length, so setProgress takes the remaining
		// milliseconds directly.
		m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

		m_dataBase = new MaDataBase(getContext());

		llClear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				default:
					break;
				}
				return false;
			}

		});

		m_strDevId = m_videoActivity.getDevId();
		// The privacy switch starts from the device's stored value, so a tap turns it the other way.
		m_bIsPrivacy = m_dataBase.isDevPrivacy(m_strDevId);
		m_ivPrivacyFunction.setImageResource(m_bIsPrivacy ? R.drawable.switch_on : R.drawable.switch_off);

		return view;
	}

	/**
	 * Builds an AppAlarm request from the account fields in shared preferences, the device id and
	 * the current time, and sends it with m_handler as the reply target.
	 */
	private void sendAppAlarm() {
		HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("Token", XmlDevice.setStrValue("APP"));
		hmData.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
		hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
		hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
		hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmData.put("AlarmTime", XmlDevice.setStrValue(DateUtil.getCurrentTime()));
		hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 517);
	}

	@Override
	public void onResume() {
		// Redraws the stored state on each resume, because setAlarmState only stores values and
		// may be called before the views exist.
		setAlarmStateView(m_s32AlarmState);
		super.onResume();
	}

	/**
	 * Sends the opposite of the current flag, while the flag itself changes only on success. For
	 * example, if the flag is true, 0 is sent; on success the database stores "0" and the flag
	 * becomes false.
	 */
	private void reqSetPrivacy() {
		setAnimState(LOADING_ANIM_SHOW);
		// 调转隐私值
		m_s32PrivacyValue = m_bIsPrivacy ? 0 : 1;

		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue(new DeviceUuidFactory(getActivity()).getDeviceUuid()));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Privacy", XmlDevice.setS32Value(m_s32PrivacyValue));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "SetPrivacy", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 32);
	}

	@Override
	public void setAlarmState(int s32AlarmState) {
		// 状态
		m_s32AlarmState = s32AlarmState;
		// The wished state is reset as well, so a reply arriving after this call commits the value
		// set here.
		m_s32AlarmStateTemp = m_s32AlarmState;
	}

	@Override
	public void setAlarmStateView(int s32AlarmState) {
		// The wished state follows whatever is drawn.
		m_s32AlarmStateTemp = s32AlarmState;

		// The views are null before onCreateView, so only the field is updated here and onResume
		// draws it later.
		if (m_tvStatus != null) {
			switch (s32AlarmState) {
			// Each known state enlarges the icon of the active mode; offline and unknown states
			// show all icons small.
			case 3: // 布防
				m_tvStatus.setText(R.string.all_system_arm);
				m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
				m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
				m_ivStay.setImageResource(R.drawable.index_safety_stay);
				break;
			case 1: // 撤防
				m_tvStatus.setText(R.string.all_system_disarm);
				m_ivArm.setImageResource(R.drawable.index_safety_defense);
				m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
				m_ivStay.setImageResource(R.drawable.index_safety_stay);
				break;
			case 2: // 留守
				m_tvStatus.setText(R.string.all_system_stay);
				m_ivArm.setImageResource(R.drawable.index_safety_defense);
				m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
				m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
				break;
			case 9://设备离线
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
	}

	/**
	 * DISMISS stops the animation and cancels the timeout. SHOW cancels any earlier timeout before
	 * scheduling a new one, so only the latest request's 15-second deadline can fire.
	 */
	private void setAnimState(int s32State) {
		switch (s32State) {
			case LOADING_ANIM_DISMISS://隐藏
				m_animWaiting.stop();
				m_ivWaiting.setVisibility(View.INVISIBLE);
				stopTimeTask();
				break;
			case LOADING_ANIM_SHOW://显示
				m_ivWaiting.setVisibility(View.VISIBLE);
				m_animWaiting.start();
				stopTimeTask();
				m_timer = new Timer();
				m_timeoutTask = new TimeoutTask();
				m_timer.schedule(m_timeoutTask, 1000 * 15);
				break;
			default:
				break;
		}
	}

	/**
	 * 销毁定时器
	 */
	private void stopTimeTask() {
		// The null checks let this run when no timer exists, as on the first SHOW or a repeated
		// DISMISS.
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			// A cancelled Timer cannot schedule tasks again, which is why SHOW creates a new Timer
			// each time.
			m_timer.cancel();
			m_timer = null;
		}
	}

	/**
	 * 定时任务
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the timer's thread; posting to the handler moves the timeout handling
			// onto the handler's thread.
			m_handler.sendEmptyMessage(12287);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels any pending timeout so it cannot touch views after they are destroyed.
		setAnimState(LOADING_ANIM_DISMISS);
		super.onDestroyView();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:// 网络消息
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The kind of reply is identified by the last label of its path.
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				if ("SetAlarmState".equals(lastLabel)) {//设置警告状态
					setAnimState(LOADING_ANIM_DISMISS);
					// 判断是否请求成功
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);

						// 请求成功，改变布防值
						m_s32AlarmState = m_s32AlarmStateTemp;
						setAlarmStateView(m_s32AlarmState);
					} else {
						// On failure the wished state is dropped, so a later reply cannot commit
						// it.
						m_s32AlarmStateTemp = m_s32AlarmState;
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("SetPrivacy".equals(lastLabel)) {
					// 关闭等待
					setAnimState(LOADING_ANIM_DISMISS);
					// 判断是否请求成功
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);

						// 请求成功，改变隐私值
						m_dataBase.updateDevPrivacy(m_strDevId, m_s32PrivacyValue + "");

						// 隐私值取反
						m_bIsPrivacy = !m_bIsPrivacy;
						// 根据状态值设置资源
						m_ivPrivacyFunction.setImageResource(m_bIsPrivacy ? R.drawable.switch_on : R.drawable.switch_off);

						// 设置播放页隐私值
						m_videoActivity.setDevPrivacy(m_bIsPrivacy);
						
						// Every user type reloads the main device list from the database, and
						// types 2 and 8 also reload the sub-device list. This way the cached lists
						// carry the new privacy value.
						switch (SharedPreferencesUtil.getUserType()) {
							case 1:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 9:
								MaApplication.setMainDevList(m_dataBase.fetchDeviceAllData());
								break;
							case 2:
							case 8:
								MaApplication.setMainDevList(m_dataBase.fetchDeviceAllData());
								MaApplication.setSubDevList(m_dataBase.fetchSubDeviceAllData());
								break;
							default:
								MaApplication.setMainDevList(m_dataBase.fetchDeviceAllData());
								break;
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			// TimeoutTask posts this 15 seconds after the latest SHOW, unless a reply dismissed
			// the animation first.
			case 12287:// 请求超时
				setAnimState(LOADING_ANIM_DISMISS);
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
