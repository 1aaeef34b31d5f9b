/*
 * Plays back a device's recordings for one day and channel on a time bar. onCreate reads the
 * device id and channel count from the intent, asks the device for today's recording periods on
 * channel 0, and seeds the time bar with an empty timeline. The handler then fills that timeline
 * from the GetDevRdDateTimeInfo reply. The video view is built in onResume and torn down in
 * onStop, so it is recreated each time the screen returns, and the wake lock follows the same
 * pair. The calendar dialog picks a new date and channel, repeats the request and restarts
 * playback if it was running. Play and stop go through the time bar, which is handed the video
 * view.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.RealView;
import com.view.TimeBarScaleView;
import com.view.VideoBaseView;
import com.view.calendarview.CalendarDialog;
import com.view.calendarview.doim.CustomDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaReplayActivity extends MaBaseActivity {

	// 控件
	private LinearLayout m_layoutVideo;
	/**
	 * Control button row, hidden in landscape by onConfigurationChanged.
	 */
	private LinearLayout m_layoutCtrl;
	private ImageView m_ivMore;
	private Button m_btnScale;
	private Button m_btnCtrl;
	private Button m_btnAudio;
	private TextView m_tvSelectCh;
	/**
	 * Null until the first onResume and again after each onStop; createVideoView rebuilds it.
	 */
	private RealView m_realView;

	// 其他
	private String m_strDevId;
	/**
	 * Channel count from the intent, default 0; it is only passed to the calendar dialog.
	 */
	private int m_s32DevChs;
	/**
	 * Zero-based selected channel; it starts at 0 and is shown to the user plus one, so 0 appears
	 * as "CH1".
	 */
	private int m_s32ChSelect;
	/**
	 * Set and cleared by ctrlReplay together with the control button icon; destroyVideoView clears
	 * both.
	 */
	private boolean m_bIsPlay;
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	/**
	 * Record type sent with every query; it is never assigned in this class, so it stays 0.
	 */
	private int m_s32Type;
	private LoadingDialog m_dialogWait;
	/**
	 * Guards createVideoView so that repeated onResume calls without an onStop in between do not
	 * add a second video view.
	 */
	private boolean m_bIsVideoViewCreated;
	private TimeBarScaleView m_timeBarView;
	/**
	 * Reused request parameter map; the calendar callback clears it before refilling it.
	 */
	private HashMap<String, String> m_hmEditLabel;
	/**
	 * Timeline for the selected day. The handler appends reply periods to whichever instance is
	 * current, and the calendar callback replaces it with a fresh one for each new date.
	 */
	private StructReplayTimeLine m_stReplayTimeLine;
	private PowerManager.WakeLock m_wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keep-screen-on flag, together with the wake lock acquired in onResume, keeps the
		// display lit during playback.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ma_replay);
		setBackButton();
		setTitle(R.string.vedio_video_replay);

		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		m_tvSelectCh = (TextView) findViewById(R.id.tv_select_ch);

		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.select_time));
		m_ivMore.setOnClickListener(m_onClickListener);

		m_hmEditLabel = new HashMap<String, String>();

		// 获取传入的数据
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 0);

		m_btnScale = ButtonUtil.setButtonListener(this, R.id.btn_shot, m_onClickListener);
		m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
		m_timeBarView = (TimeBarScaleView) findViewById(R.id.tbv_time);

		m_dialogWait = new LoadingDialog(this);

		Calendar calendar = Calendar.getInstance();
		m_s32Year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives the 1–12 month sent to the device;
		// January is 0 and becomes 1.
		m_s32Month = calendar.get(Calendar.MONTH) + 1;
		m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);

		m_hmEditLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		// m_s32ChSelect and m_s32Type are still at their default of 0 here, so the first query is
		// for channel 0 and record type 0.
		m_hmEditLabel.put("Channel", XmlDevice.setS32Value(m_s32ChSelect));
		m_hmEditLabel.put("Year", XmlDevice.setS32Value(m_s32Year));
		m_hmEditLabel.put("Month", XmlDevice.setS32Value(m_s32Month));
		m_hmEditLabel.put("Day", XmlDevice.setS32Value(m_s32Day));
		m_hmEditLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
		byte[] bytesXmlTime = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
		// The reply returns through m_handler with GetDevRdDateTimeInfo as its last label.
		NetManage.getSingleton().reqTap(m_handler, bytesXmlTime, 0xF23);

		m_stReplayTimeLine = new StructReplayTimeLine();
		m_stReplayTimeLine.setYear(m_s32Year);
		m_stReplayTimeLine.setMon(m_s32Month);
		m_stReplayTimeLine.setDay(m_s32Day);
		
		// The timeline has no periods yet; the time bar shows the date immediately and is updated
		// when the reply arrives.
		m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
		m_timeBarView.setVideoTime(m_stReplayTimeLine);
		m_tvSelectCh.setText(":  CH" + (m_s32ChSelect + 1));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created but not acquired here. onResume acquires it and onStop releases it, each only
		// after checking isHeld.
		m_wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getSimpleName());
		
		// 视频切换时关闭声音
		m_timeBarView.setChangeVideoViewListener(new TimeBarScaleView.OnChangeVideoView() {
			@Override
			public void changeVideoView() {
				// Audio is closed whenever the time bar switches video; the button icon changes
				// only if closing reports success.
				if (m_realView.isAudio()) {
					if (m_realView.closeAudio()) {
						m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
					}
				}
			}
		});
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_shot:
				if (m_timeBarView != null) {
					// The clicked button is handed to the time bar, which changes its scale unit.
					m_timeBarView.setScaleUnit(view);
				}
				break;
			case R.id.btn_ctrl:
				ctrlReplay();
				break;
			case R.id.btn_audio:
				ctrlAudio();
				break;
			case R.id.iv_more:
				createCalendarDialog();
				break;
			default:
				break;
			}
		}
	};

	Handler m_handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == MsgDefined.CMD_XML) {
				StructDocument structDocument = (StructDocument) message.obj;
				Document document = structDocument.getDocument();
				String[] xmlLabels = structDocument.getArrayLabels();

				// Only the last label is compared, and other replies are ignored.
				if (xmlLabels[xmlLabels.length - 1].equals("GetDevRdDateTimeInfo")) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					// The reply's date overwrites the timeline's date, and each Ln entry adds one
					// StartTime–EndTime period.
					HashMap<String, Object> recordResult = XmlDevice.parseLnList(document, xmlLabels);
					m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String) recordResult.get("Year")));
					m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String) recordResult.get("Month")));
					m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String) recordResult.get("Day")));
					List<HashMap<String, Object>> arrayListFileInfo = (List<HashMap<String, Object>>) recordResult.get("Ln");
					for (int i = 0; i < arrayListFileInfo.size(); i++) {
						int s32StartTime = XmlDevice.getS32Value((String) arrayListFileInfo.get(i).get("StartTime"));
						int s32EndTime = XmlDevice.getS32Value((String) arrayListFileInfo.get(i).get("EndTime"));
						m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
					}

					// An empty period list resets the time bar instead of drawing the timeline.
					if (m_stReplayTimeLine.getListTime().size() > 0) {
						m_timeBarView.setVideoTime(m_stReplayTimeLine);
					} else {
						m_timeBarView.reset();
					}
					
					m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
				}
			}
		}
	};

	// 控制回放
	private void ctrlReplay() {
		// Stopping also closes any open audio; starting does not touch audio.
		if (m_bIsPlay) {
			if (m_realView.isAudio()) {
				if (m_realView.closeAudio()) {
					m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
				}
			}

			m_timeBarView.stop();
			m_bIsPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		} else {
			m_timeBarView.play();
			m_bIsPlay = true;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
		}
	}

	// 控制声音
	private void ctrlAudio() {
		// The icon follows the audio state only when openAudio or closeAudio reports success; a
		// failed call leaves the icon as it was.
		if (!m_realView.isAudio()) {
			if (m_realView.openAudio()) {
				m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
			}
		} else {
			if (m_realView.closeAudio()) {
				m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
			}
		}
	}

	private void createCalendarDialog() {
		CalendarDialog calendarDialog = new CalendarDialog(this, m_s32DevChs);
		calendarDialog.setCanceledOnTouchOutside(false);
		calendarDialog.setOnCallBackListener(new CalendarDialog.onCallBackListener() {
			@Override
			public void onPositiveButton(CustomDate date, int chSelect) {
				// A null date ignores the whole callback, including the channel choice.
				if (date != null) {
					m_s32ChSelect = chSelect;
					m_tvSelectCh.setText(":  CH" + (m_s32ChSelect + 1));

					// Cleared first so the map holds exactly the six keys of this query.
					m_hmEditLabel.clear();
					m_hmEditLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
					m_hmEditLabel.put("Channel", XmlDevice.setS32Value(m_s32ChSelect));
					m_hmEditLabel.put("Year", XmlDevice.setS32Value(date.getYear()));
					m_hmEditLabel.put("Month", XmlDevice.setS32Value(date.getMonth()));
					m_hmEditLabel.put("Day", XmlDevice.setS32Value(date.getDay()));
					m_hmEditLabel.put("RecordType", XmlDevice.setS32Value(m_s32Type));
					byte[] bytesXmlTime = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXmlTime, 0xF23);

					// A fresh timeline keeps periods from the previous date from mixing with the
					// new reply's.
					m_stReplayTimeLine = new StructReplayTimeLine();
					m_stReplayTimeLine.setYear(date.getYear());
					m_stReplayTimeLine.setMon(date.getMonth());
					m_stReplayTimeLine.setDay(date.getDay());
					m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
					m_timeBarView.setVideoTime(m_stReplayTimeLine);

					// When playing, playback is stopped and started again after 1000 ms on the new
					// date and channel; m_bIsPlay stays true throughout.
					if (m_bIsPlay) {
						m_timeBarView.stop();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								m_timeBarView.play();
							}
						}, 1000);
					}
				}
			}
		});
		calendarDialog.show();
	}

	/**
	 * The back key, but not its repeats, stops replay before finishing; false is returned for
	 * every key, including back.
	 */
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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

		// Runs on each resume but builds the view only when m_bIsVideoViewCreated is false, that
		// is on first start and after each onStop.
		createVideoView();
		if (m_wakeLock != null) {
			if (!m_wakeLock.isHeld()) {
				m_wakeLock.acquire();
			}
		}
	}

	private void createVideoView() {
		if (!m_bIsVideoViewCreated) {
			m_realView = new RealView(this);
			m_realView.setShowProgressBar(false);
			m_realView.setShowBorder(false);
			m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
				@Override
				public void setOnClick(int cmd, int num) {
					switch (cmd) {
					// Either of these two command values toggles playback, the same as the control
					// button.
					case 0x1:
					case 0x2:
						ctrlReplay();
						break;
					default:
						break;
					}
				}
			}, m_s32ChSelect);
			// 设置网络信息
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
			stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
			stNetInfo.setId(m_strDevId);
			m_realView.setNetInfo(stNetInfo);

			// The time bar gets the video view before the view is added to the layout, so play and
			// stop from the time bar reach this view.
			m_timeBarView.setVideoView(m_realView);
			m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			m_bIsVideoViewCreated = true;
		}
	}

	private void destroyVideoView() {
		// Replay is stopped only if the view is still playing.
		if (m_realView != null && m_realView.isPlay()) {
			m_realView.stopReplay();
		}
		if (m_layoutVideo.getChildCount() > 0) {
			m_layoutVideo.removeView(m_realView);
		}
		// Destroying the view also resets the play state and button icon, since the next view
		// created in onResume starts stopped.
		if (m_realView != null) {
			m_realView.destroy();
			m_realView = null;
			m_bIsPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		}
		m_timeBarView.reset();

		// Cleared last so that the next onResume builds a new view.
		m_bIsVideoViewCreated = false;
	}

	@Override
	protected void onStop() {
		// Tearing the view down here pairs with createVideoView in onResume.
		destroyVideoView();
		if (m_wakeLock != null) {
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
		}
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the control row, and any other orientation shows it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutCtrl.setVisibility(View.GONE);
		} else {
			m_layoutCtrl.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

}
