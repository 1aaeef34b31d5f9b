/*
 * Shows a live fisheye video stream for one device, described by the map passed in the launching
 * intent under "IT_HMDATA", together with a two-way audio talkback channel and a radio group that
 * swaps control fragments into one container. createVideoAndTalk and destroyVideoAndTalk build and
 * tear down the FishView and the TalkBack as a pair and record that in m_bIsCreateVideo, so
 * onResume, onPause, onDestroy and the screen on/off broadcasts can call them without creating or
 * releasing twice. The handler receives replies to device-list requests and stores the smoke
 * switch device number that other code reads through getDevNo and isCtrlSmokeSwich. Holding the
 * talkback area sets the talkback silent and changes the video audio until the press ends.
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
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.database.MaDataBase;
import com.quarevex.MaArmFragment;
import com.quarevex.MaScreenModeFragment;
import com.quarevex.MaSmokeSwichFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSmokeSwith;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;
import com.view.FishView;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.HashMap;
import java.util.List;

public class MaFishEyeActivity extends MaBaseVideoActivity {

	/**
	 * Hosted inside m_layoutVideo; null from removeVideoView until the next createVideoView.
	 */
	private FishView m_fishView;

	private String m_strDevId;
	private String m_strDevAlias;
	private long m_s64DevType;
	/**
	 * When this map is missing, onCreate finishes before using it, so later code reads it without
	 * null checks.
	 */
	private HashMap<String, Object> m_hmData;
	/**
	 * Time of the previous tap and its channel, kept between calls of checkDoubleClick.
	 */
	private long m_s64TapPressedTime;
	private int m_s32TapChannel;

	private SquareLinearLayout m_layoutVideo;
	private LinearLayout m_layoutTitleBar;
	private FrameLayout m_flTalkback;
	private FrameLayout m_flBottom;
	private TalkBackDialog m_dialogWait;

	/**
	 * Starts from the map's "AlarmState" and is replaced by matching ACTION_UPDATE_ALARM_STATUS
	 * broadcasts.
	 */
	private int m_s32AlarmStatus;
	/**
	 * Set to true in onCreate and inverted by every videoCtrlAudio call: false right after audio
	 * is opened, true right after it is closed.
	 */
	private boolean m_bIsOpenAudio;
	/**
	 * True exactly while the FishView and TalkBack exist; every create and destroy call is guarded
	 * by it.
	 */
	private boolean m_bIsCreateVideo;
	/**
	 * Cleared on each resume; while true, createVideoView forces connection type 5 on the P2P
	 * path.
	 */
	private boolean m_bIsPrivacy;
	/**
	 * True between onResume and onPause, so a screen-on broadcast only rebuilds video for a
	 * visible activity.
	 */
	private boolean m_bIsResumed;

	private RadioGroup m_rgFragmentCtrl;

	private MaArmFragment m_armFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private MaScreenModeFragment m_screenModeFragment;
	private MaSmokeSwichFragment m_smokeSwichFragment;

	private ReceiveBroadCast m_receiveBroadCast;
	private TalkBack m_talkBack;

	/**
	 * Device number of the smoke switch found by the handler; stays 0 until one is found.
	 */
	private int m_s32DevNo;
	/**
	 * Set by reqAreaDevListStruct; while true, taps on the video do not start playback.
	 */
	private boolean m_bIsGSM;
	private boolean m_bCtrlSmokeSwichEn;
	private FrameLayout m_flVideo;

	// 点击事件监听
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The settings button passes the device id, the channel count parsed from "Channels",
			// the type and the P2P id; the close icon hides the talkback panel and stops the
			// talkback.
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_right:
				Intent intent = new Intent(MaFishEyeActivity.this,
						MaSettingDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_CH",
						XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_DEV_DID",
						(String) m_hmData.get("P2pId"));
				startActivity(intent);
				break;
			case R.id.iv_close:
				m_flTalkback.setVisibility(View.GONE);
				m_talkBack.stop();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The position of the checked button picks the fragment: 0 arm, 1 talkback, 2 screen mode;
	 * each is created once and reused on later switches.
	 */
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int s32Index = group.indexOfChild(group.findViewById(checkedId));
			if (s32Index == 0) {
				if (m_armFragment == null) {
					m_armFragment = new MaArmFragment();
					// The alarm state is given only at creation; later changes reach the fragment
					// through setAlarmStateView in the receiver.
					m_armFragment.setAlarmState(m_s32AlarmStatus);
				}
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.layout_fragmentCtrl, m_armFragment)
						.commit();
			} else if (s32Index == 1) {
				if (m_talkbackFragment == null) {
					m_talkbackFragment = new MaTalkbackFragment();
				}
				// Passed on every switch because createTalkBack makes a new TalkBack after each
				// pause and resume.
				m_talkbackFragment.setTalkBack(m_talkBack);
				m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.layout_fragmentCtrl, m_talkbackFragment)
						.commit();
			} else if (s32Index == 2) {
				if (m_screenModeFragment == null) {
					m_screenModeFragment = new MaScreenModeFragment();
				}
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.layout_fragmentCtrl, m_screenModeFragment)
						.commit();
			} 
		}
	};

	/**
	 * Created with the activity, so its callback runs on the thread that built the activity.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Only documents whose last label is "AreaDevList" are parsed; the first "Ln" entry
			// with control type 10 supplies the device number and ends the scan.
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("AreaDevList".equals(lastLabel)) {
					HashMap<String, Object> hmData = XmlDevice
							.parseLnListNoType(stDocument.getDocument(),
									stDocument.getArrayLabels());
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> lns = (List<HashMap<String, Object>>) hmData
							.get("Ln");
					for (HashMap<String, Object> hmCh : lns) {
						// A non-numeric control type leaves 0 here, so that entry is skipped.
						int s32CtlType = 0;
						try {
							s32CtlType = Integer.parseInt(XmlDevice
									.getStrResult((String) hmCh.get("CtlType")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// 10: smoke switch device
						if (s32CtlType == 10) {
							m_s32DevNo = XmlDevice.getS32Value((String) hmCh
									.get("DevNo"));
							ToastUtil
									.showTips(R.string.setting_smoke_switch_get);
							m_bCtrlSmokeSwichEn = true;
							break;
						}
					}

				} else {
					LogUtil.d("lastLabel=" + lastLabel);
				}
				break;
			// Message code 36912 carries a StructSmokeSwith; the first entry with a nonzero area
			// or device number wins. Example: entries (area 0, dev 0) then (area 1, dev 5) give
			// m_s32DevNo 5.
			case 36912:
				StructSmokeSwith stSmokeSwith = (StructSmokeSwith) msg.obj;
				if (stSmokeSwith != null) {
					StructSmokeSwith.SmokeSwith[] smokeSwich = stSmokeSwith.getStSmokeSwith();
					for (int i = 0; i < smokeSwich.length; i++) {
						if (smokeSwich[i].getAreaNo() != 0
								|| smokeSwich[i].getDevNo() != 0) {
							m_s32DevNo = smokeSwich[i].getDevNo();
							ToastUtil
									.showTips(R.string.setting_smoke_switch_get);
							m_bCtrlSmokeSwichEn = true;
							break;
						}
					}
				}
				break;
			default:
				LogUtil.d("message.what=" + msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sensor orientation request further down replaces this portrait request.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Keeps the screen on while the video is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 根据传感器判断显示的屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		setContentView(R.layout.activity_ma_fish_eye);
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"IT_HMDATA");
		// Finishing here skips receiver registration and video creation, so onDestroy's null and
		// flag checks both skip their cleanup.
		if (m_hmData == null) {
			this.finish();
			return;
		}
		m_layoutTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
		m_flBottom = (FrameLayout) findViewById(R.id.fl_bottom);
		m_flVideo = (FrameLayout) findViewById(R.id.fl_video);
		m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);

		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		// Shown only when permission code 66 passes; INVISIBLE keeps the button's layout space.
		btnRight.setVisibility(JurisdictionUtil
				.checkJurisdictionCode(66) ? View.VISIBLE
				: View.INVISIBLE);
		btnRight.setText(R.string.all_setting);

		m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
		m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);

		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.vedio_start_talkback);

		m_strDevId = (String) m_hmData.get("DevId");
		m_strDevAlias = (String) m_hmData.get("DevAlias");
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		this.setTitle((String) m_hmData.get("DevAlias"));
		XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));

		// Set before the video exists so the first press on the talkback area opens the video
		// audio.
		m_bIsOpenAudio = true;

		// Building here leaves m_bIsCreateVideo true, so the onResume that follows does not build
		// a second video.
		createVideoAndTalk();

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_talkback);
		// A click listener makes the layout clickable, so its default touch handling consumes
		// ACTION_DOWN and this touch listener, which returns false, still receives ACTION_UP.
		layout.setOnClickListener(m_onClickListener);
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Each step runs only when the video exists, because m_talkBack and m_fishView are
				// null otherwise.
				case MotionEvent.ACTION_DOWN:
					if (m_bIsCreateVideo) {
						m_talkBack.setSilent(true);
						m_dialogWait.show();
						if (m_bIsOpenAudio) {
							videoCtrlAudio(m_bIsOpenAudio);
							if (m_talkbackFragment != null) {
								m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
							}
						}
					}
					break;
				// The dialog is dismissed even if the video was torn down during the press.
				case MotionEvent.ACTION_UP:
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					if (m_bIsCreateVideo) {
						m_talkBack.setSilent(false);
						if (!m_bIsOpenAudio) {
							videoCtrlAudio(m_bIsOpenAudio);
							if (m_talkbackFragment != null) {
								m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
							}
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// The alarm state is set before the first radio button is checked, because checking it
		// fires the listener that creates the arm fragment with this state.
		m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData
				.get("AlarmState"));
		((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
		
		// Registered last, after the early return, so a non-null receiver always means it was
		// registered.
		registerReceiver();
	}

	/**
	 * Builds an "AreaDevList" query for area 1 from offset 0 under "Home" and sends it with
	 * request code 41222; m_handler receives the reply.
	 */
	private void reqAreaDevList() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("AreaNo", XmlDevice.setS32Value(1));
		hashMap.put("Offset", XmlDevice.setS32Value(0));
		byte[] msg = XmlDevice.setSimplePara(m_strDevId, "Home",
				"AreaDevList", hashMap, new String[] { "AreaNo", "Total",
						"Offset", "Ln" });
		NetManage.getSingleton().reqTap(m_handler, msg,
				41222);
	}

	/**
	 * Marks the device as GSM, which stops tap-to-play, then asks for the smoke device group with
	 * m_handler as the reply target.
	 */
	private void reqAreaDevListStruct() {
		m_bIsGSM = true;
		NetManage.getSingleton().setDeviceInfo(m_strDevId);
		NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
	}

	private void registerReceiver() {
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(m_receiveBroadCast, intentFilter);
	}
	@Override
	protected void onResume() {
		new MaDataBase(this);
		// Privacy is cleared on each resume, so a rebuilt video uses the saved connection mode
		// unless setDevPrivacy sets it again.
		m_bIsPrivacy = false;
		m_bIsResumed = true;
		if (!m_bIsCreateVideo) {
			createVideoAndTalk();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		m_bIsResumed = false;
		// Video and talkback are released whenever the activity leaves the foreground and rebuilt
		// in onResume.
		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The receiver is null when onCreate returned early.
		if (m_receiveBroadCast != null) {
			this.unregisterReceiver(m_receiveBroadCast);
		}

		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}

		super.onDestroy();
	}
	
	
	/**
	 * The flag is set only after both objects exist, so the guards elsewhere see a complete pair.
	 */
	private void createVideoAndTalk() {
		createVideoView();
		createTalkBack();
		m_bIsCreateVideo = true;
	}
	
	private void destroyVideoAndTalk() {
		removeVideoView();
		destroyTalkBack();
		m_bIsCreateVideo = false;
	}
	
	/**
	 * create video
	 */
	private void createVideoView() {
		// Connection data comes from the saved registration address, port and account; the P2P
		// path is taken only when P2P is enabled and the map has a non-empty P2P id, otherwise
		// type 5 is used. Channel is always 0.
		m_fishView = new FishView(this);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		// 添加P2P视频连接
		String strP2pId = (String) m_hmData.get("P2pId");
		String strP2pPsw = (String) m_hmData.get("P2pUserPwd");
		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
			NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
			stNetInfo.setDid(strP2pId);
			stNetInfo
					.setType(m_bIsPrivacy ? 5
							: SharedPreferencesUtil
									.getConnectionMode(m_strDevId));
		} else {
			stNetInfo.setType(5);
		}
		stNetInfo.setId(m_strDevId);
		stNetInfo.setCh(0);
		m_fishView.setNetInfo(stNetInfo);
		m_fishView.setNetManage(NetManage.getSingleton().getManage());
		// Same condition as above, so NetManageAll is attached only when the device was added to
		// it.
		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
			m_fishView.setNetManageAll(NetManageAll.getSingleton()
					.getManageAll());
		}
		m_fishView.setShowBorder(false);
		// Command 3 starts real-time play when the view is not already playing; every other
		// command is ignored.
		m_fishView.setOnVideoClickListener(
				new VideoBaseView.OnVideoClickListener() {

					@Override
					public void setOnClick(int s32Cmd, int s32Num) {
						if (!m_bIsGSM) {
							if (s32Cmd == 3) {
								if (!m_fishView.isPlay()) {
									m_fishView.startRealPlay();
								}
							}
						}
					}

				}, 0);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_layoutVideo.addView(m_fishView, layoutParams);
	}

	/**
	 * Returns true only for a second tap on the same channel within 800 ms of the recorded tap.
	 * Example: channel 2 at 1000 ms records; channel 2 at 1500 ms gives true; channel 3 at 1500 ms
	 * gives false without resetting; any tap at 1900 ms starts a new record. A true result does
	 * not reset the record.
	 */
	public boolean checkDoubleClick(int s32Num) {
		boolean bRet = false;
		if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = s32Num;
		} else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800
				&& m_s32TapChannel == s32Num) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * remove video
	 */
	private void removeVideoView() {
		// Playback is stopped before destroy, and the view is removed from the layout before the
		// field is cleared.
		if (m_fishView != null) {
			if (m_fishView.isPlay()) {
				m_fishView.stopPlayReal();
			}
			m_fishView.destroy();
			m_layoutVideo.removeView(m_fishView);
			m_fishView = null;
		}
	}

	/**
	 * create audio talk back
	 */
	private void createTalkBack() {
		// Connection data carries no P2P id or type here; playback starts at once only when the
		// talkback panel is already visible.
		m_talkBack = new TalkBack(this);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		stNetInfo.setId(m_strDevId);
		m_talkBack.setNetInfo(stNetInfo);
		if (m_talkbackFragment != null) {
			m_talkbackFragment.setTalkBack(m_talkBack);
		}

		if (m_flTalkback.getVisibility() == View.VISIBLE) {
			// start play
			m_talkBack.play();
		}
	}

	/**
	 * destroy audio talk back
	 */
	private void destroyTalkBack() {
		// The fragment is told as well so it drops the released TalkBack.
		m_talkBack.stop();
		m_talkBack.destroy();
		m_talkBack = null;
		if (m_talkbackFragment != null) {
			m_talkbackFragment.destroyTalkBack();
		}
	}

	/**
	 * Opens the video audio for true and closes it for false, then stores the opposite value in
	 * m_bIsOpenAudio.
	 */
	@Override
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		if (bIsOpenAudio) {
			m_fishView.openAudio();
			m_bIsOpenAudio = false;
		} else {
			m_fishView.closeAudio();
			m_bIsOpenAudio = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title and bottom bars, lets the video fill the window and sets
		// fullscreen; portrait gives the video its content height and restores both bars and the
		// status bar.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutTitleBar.setVisibility(View.GONE);
			m_flBottom.setVisibility(View.GONE);
			m_flVideo
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			hideBar();
		} else {
			m_flVideo
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			m_layoutTitleBar.setVisibility(View.VISIBLE);
			m_flBottom.setVisibility(View.VISIBLE);
			showBar();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void showBar() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit, leaving the other window flags as they are.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	private void hideBar() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Adds the fullscreen bit to the current window flags.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	public int getDevNo() {
		return m_s32DevNo;
	}

	@Override
	public String getDevId() {
		return m_strDevId;
	}

	@Override
	public boolean isGSM() {
		return m_bIsGSM;
	}

	public boolean isCtrlSmokeSwich() {
		return m_bCtrlSmokeSwichEn;
	}

	@Override
	public boolean isOpenAudio() {
		return m_bIsOpenAudio;
	}

	@Override
	public void setDevPrivacy(boolean isPrivacy) {
		m_bIsPrivacy = isPrivacy;
	}

	@Override
	public long getDevType() {
		return m_s64DevType;
	}

	@Override
	public String getDevName() {
		return m_strDevAlias;
	}

	/**
	 * Broadcast Receiver
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Alarm updates apply only to this device and only when the extra is present, since -1 is
		 * the default for a missing one; the arm fragment is created if needed so the state is
		 * kept before its tab is shown. Screen on rebuilds video only for a resumed activity
		 * without one; screen off releases any existing video.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();
			if (strAction.equals("ACTION_UPDATE_ALARM_STATUS")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra(
						"AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
					m_s32AlarmStatus = s32AlarmStatus;
					if (m_armFragment == null) {
						m_armFragment = new MaArmFragment();
						m_armFragment.setAlarmState(m_s32AlarmStatus);
					}
					m_armFragment.setAlarmStateView(s32AlarmStatus);
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
				if (!m_bIsCreateVideo && m_bIsResumed) {
					createVideoAndTalk();
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
				if (m_bIsCreateVideo) {
					destroyVideoAndTalk();
				}
			}
		}

	}
}
