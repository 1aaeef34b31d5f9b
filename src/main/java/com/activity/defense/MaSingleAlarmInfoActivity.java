/*
 * Shows the details of one alarm, passed in the intent as a serialized map under "IT_HMDATA", and
 * plays that alarm's recorded video in a RealView added to layout_video. The video view is built
 * in onResume and torn down in onStop. A screen on/off receiver does the same while the activity
 * is visible, and m_bIsCreateVideo stops either path from building a second view. Rotating to
 * landscape hides the alarm details, title bar and status bar so the video fills the screen. A
 * screen-bright wake lock is held between onResume and onStop.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.RealView;
import com.view.VideoBaseView;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 单个报警的录像查看
 */
public class MaSingleAlarmInfoActivity extends MaBaseFragmentActivity {

	/** 控制视频播放的按钮 */
	private ImageView m_ivVideo;
	/** 控制音频播放的按钮 */
	private ImageView m_ivAudio;

	/** 实时view */
	private RealView m_realView;

	/**
	 * Registered in onCreate and unregistered in onDestroy; its screen off and screen on events
	 * destroy and rebuild the video view.
	 */
	private ReceiveBroadCast m_receiveBroadCast;

	/**
	 * True exactly while m_realView exists; createVideoView sets it and destroyVideoView clears
	 * it, so onResume and the receiver never stack two views in layout_video.
	 */
	private boolean m_bIsCreateVideo;
	/**
	 * Passed as the last argument when the video click listener is registered on the RealView.
	 */
	private int m_s32Ch;
	/** 报警信息数据 */
	private HashMap<String, Object> m_hmData;
	/** 标题栏布局 */
	private LinearLayout m_titleBar;
	/**
	 * Receives the RealView, which fills it in both directions.
	 */
	private LinearLayout m_layoutVideo;
	/**
	 * Hidden in landscape and shown again in portrait by onConfigurationChanged.
	 */
	private LinearLayout m_layoutAlarmInfos;
	/** 回放时间线 */
	private StructReplayTimeLine m_stReplayTimeLine;
	/** 获取可回放时间线的等待框 */
	private LoadingDialog m_dialogWait;

	/**
	 * Used both as the id in the view's net info and as the argument to every startAlarmVideo
	 * call.
	 */
	private String m_strAlarmId;
	/**
	 * Acquired in onResume and released in onStop; ON_AFTER_RELEASE resets the user activity timer
	 * on release, so the screen does not go dark the moment the lock is dropped.
	 */
	private PowerManager.WakeLock m_wakeLock;
	/** Set from onResume until onStop, so screen on only rebuilds video while visible. */
	private boolean m_bIsVisible;

	/**
	 * Handles XML replies for the playback time line: it reads year, month and day and appends one
	 * range per Ln entry.
	 */
	Handler m_handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDoc = (StructDocument) msg.obj;
				Document doc = stDoc.getDocument();
				String[] arrayLabels = stDoc.getArrayLabels();
				// The last label names the request a reply answers; only GetDevRdDateTimeInfo is
				// handled and any other XML reply is ignored.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetDevRdDateTimeInfo".equals(strLastLabel)) {
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					}
					HashMap<String, Object> hmData = XmlDevice.parseLnList(doc, arrayLabels);
					m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String) hmData.get("Year")));
					m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String) hmData.get("Month")));
					m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String) hmData.get("Day")));
					List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>) hmData
							.get("Ln");

					// Each Ln entry adds one start/end pair, so three entries add three ranges; an
					// empty list leaves only the date set.
					for (int i = 0; i < listHm.size(); i++) {
						int s32StartTime = XmlDevice.getS32Value((String) listHm.get(i).get(
								"StartTime"));
						int s32EndTime = XmlDevice.getS32Value((String) listHm.get(i).get("EndTime"));
						m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
					}
				}
			}
		}
	};

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again in onConfigurationChanged, so the screen stays on across rotations.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
		
		// Rotation follows the sensor; onConfigurationChanged, when it runs, switches between the
		// landscape full-screen layout and the portrait layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_single_alarm_info);
		setBackButton();
		setTitle(R.string.vedio_alarm_video_replay);
		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutAlarmInfos = (LinearLayout) findViewById(R.id.layout_alarm_infos);
		TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		TextView tvDevName = (TextView) findViewById(R.id.tv_dev_name);
		TextView tvSubDevName = (TextView) findViewById(R.id.tv_sub_dev_name);
		TextView tvAlarmCodeName = (TextView) findViewById(R.id.tv_alarm_dev_alias);
		TextView tvAlarmTime = (TextView) findViewById(R.id.tv_alarm_time);
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		// Without the alarm map there is nothing to show, so the activity finishes before the
		// buttons and receiver are set up; Android then goes straight to onDestroy, and that is
		// why onDestroy checks the receiver for null.
		if (m_hmData == null) {
			finish();
			return;
		}
		String strAlarmType = XmlDevice.getStrValue((String) m_hmData.get("AlarmCodeId"));

		tvDevId.setText(XmlDevice.getStrValue((String) m_hmData.get("DevId")));
		tvDevName.setText(XmlDevice.getStrValue((String) m_hmData.get("DevAlias")));
		tvSubDevName.setText(XmlDevice.getStrValue((String) m_hmData.get("ZoneName")));
		tvAlarmCodeName.setText(AlarmUtil.getAlarmtString(strAlarmType));
		tvAlarmTime.setText(XmlDevice.getStrValue((String) m_hmData.get("AlarmTime")));
		m_strAlarmId = XmlDevice.getStrResult((String) m_hmData.get("AlarmId"));
		String strIsAlarmVideo = XmlDevice.getStrResult((String) m_hmData.get("IsAlarmVideo"));
		// "F" hides the video area and shows the placeholder view; the video view is still built
		// in onResume.
		if ("F".equals(strIsAlarmVideo)) {
			findViewById(R.id.rl_video).setVisibility(View.GONE);
			findViewById(R.id.view).setVisibility(View.VISIBLE);
		}

		m_ivVideo = (ImageView) ViewUtil.setViewListener(this, R.id.iv_video, m_onClickListener);
		m_ivAudio = (ImageView) ViewUtil.setViewListener(this, R.id.iv_audio, m_onClickListener);
		
		// Called last, so a missing map never leaves a registered receiver behind.
		registerReceiver();
	}

	private void registerReceiver() {
		m_receiveBroadCast= new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(m_receiveBroadCast, filter);
	}
	
	@Override
	protected void onDestroy() {
		if(m_receiveBroadCast!=null){
			unregisterReceiver(m_receiveBroadCast);
		}
		super.onDestroy();
	}
	
	/**
	 * Toggles playback: a playing view is stopped and both icons reset, with audio shown as
	 * closed; otherwise the alarm video is started again. Reached from the video view's commands 1
	 * and 2 and from iv_video.
	 */
	private void ctrlReplay() {
		if (m_realView.isPlay()) {
			m_realView.stopPlayReal();
			m_ivVideo.setImageResource(R.drawable.replay_play);
			m_ivAudio.setImageResource(R.drawable.replay_close_audio);
		} else {
			m_realView.startAlarmVideo(m_strAlarmId);
			m_ivVideo.setImageResource(R.drawable.replay_stop);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, stops replay and finishes; held-key
		// repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (m_realView != null) {
				m_realView.stopReplay();
			}
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bIsVisible = true;
		// onStop clears the flag, so every return to the foreground builds a fresh view.
		if (!m_bIsCreateVideo) {
			createVideoView();
		}
		if (m_wakeLock != null) {
			// WakeLock counts acquisitions by default, so the isHeld checks keep one acquire
			// paired with one release; two acquires would need two releases.
			if (!m_wakeLock.isHeld()) {
				m_wakeLock.acquire();
			}
		}
	}

	/**
	 * Builds and configures the view, points its net info at the saved registration address and
	 * port with the alarm id, and attaches it to layout_video. Playback starts only after the net
	 * info is set and the view is attached.
	 */
	private void createVideoView() {
		m_realView = new RealView(this);
		m_realView.setShowProgressBar(false);
		m_realView.setShowPlaySeekBar();
		m_realView.setShowBorder(false);
		m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
			@Override
			public void setOnClick(int s32Cmd, int s32Num) {
				// Commands 1 and 2 both toggle playback; any other command is ignored.
				switch (s32Cmd) {
				case 1:
				case 2:
					ctrlReplay();
					break;

				default:
					break;
				}
			}
		}, m_s32Ch);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setId(m_strAlarmId);
		m_realView.setNetInfo(stNetInfo);
		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		m_realView.startAlarmVideo(m_strAlarmId);
		m_bIsCreateVideo = true;
	}

	private void destroyVideoView() {
		// Playback is stopped before destroy, and the reference is dropped so the next
		// createVideoView starts from a new instance.
		if (m_realView != null && m_realView.isPlay()) {
			m_realView.stopPlayReal();
		}
		if (m_realView != null) {
			m_realView.destroy();
		}
		m_realView = null;
		m_bIsCreateVideo = false;
	}

	@Override
	protected void onStop() {
		// Cleared first, so a screen on broadcast that arrives after onStop does not rebuild the
		// video.
		m_bIsVisible = false;
		if (m_bIsCreateVideo) {
			destroyVideoView();
		}
		if (m_wakeLock != null) {
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The icon changes only when closeAudio or openAudio returns true, so a failed toggle
			// leaves the icon matching the old state.
			case R.id.iv_audio:
				if (m_realView != null) {
					if (m_realView.isAudio()) {
						if (m_realView.closeAudio()) {
							m_ivAudio.setImageResource(R.drawable.replay_close_audio);
						}
					} else {
						if (m_realView.openAudio()) {
							m_ivAudio.setImageResource(R.drawable.replay_open_audio);
						}
					}
				}
				break;
			case R.id.iv_video:
				ctrlReplay();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the alarm details, title bar and status bar; any other orientation shows
		// all three again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutAlarmInfos.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);
			hideBar();
		} else {
			m_layoutAlarmInfos.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);
			showBar();
		}
		// Resets the request to follow the sensor, which ends any portrait or landscape lock set
		// by exitFullScreen or enterFullScreen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// Clearing FLAG_FORCE_NOT_FULLSCREEN lets the FLAG_FULLSCREEN bit set by hideBar take
		// effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 退出全屏
	 */
	public void exitFullScreen() {
		// The portrait lock lasts only until the resulting onConfigurationChanged sets the request
		// back to the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	/**
	 * 全屏
	 */
	public void enterFullScreen() {
		// Either landscape direction is allowed; the lock is released again by
		// onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * 显示状态栏
	 */
	private void showBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the full-screen bit by ANDing with its complement; the other window flags
		// are kept.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	/**
	 * 隐藏状态栏
	 */
	private void hideBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * Screen on rebuilds the video only when none exists and the activity is visible; screen off
	 * tears down any existing video.
	 */
	public  class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
				if (!m_bIsCreateVideo && m_bIsVisible) {
					createVideoView();
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
				if (m_bIsCreateVideo) {
					destroyVideoView();
				}
			}
		}
	};

}
