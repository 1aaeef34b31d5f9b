/*
 * Plays a recorder's channels live and drives their controls. The intent's device map gives the
 * channel count, and one video view per channel is built on resume, together with a talkback
 * object. Both are torn down on pause or when the screen turns off. The same views are shared by
 * the single-page and four-up fragments, while taps in the grid and the channel list report a
 * channel back through handlers to selectCh. Toolbar buttons and the audio toggle act on the view
 * at m_s32ChSelect, and m_handlerUI keeps the stop and audio icons in step with state from clicks
 * and broadcasts. The tab fragments below the video are each created once and then reused.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.quarevex.MaArmBaseFragment;
import com.quarevex.MaArmFragment;
import com.quarevex.MaArmMaxFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 硬盘录像机（DVR/NVR）实时视频：各通道单画面或四画面，通道列表、布撤防、功能、对讲。
 * A double tap on a channel swaps single and four-up views.
 */
public class MaVideoActivity extends MaBaseVideoActivity {
	/**
	 * Message codes for m_handlerUI: play and stop set the stop button's icon, voice open and
	 * close set the audio button's icon.
	 */
	private final int VIDEO_PLAY_SHOW = 1;
	private final int VIDEO_STOP_SHOW = 2;
	private final int VIDEO_VOICE_OPEN_SHOW = 3;
	private final int VIDEO_VOICE_CLOSE_SHOW = 4;

	private LinearLayout m_titleBar;
	private FrameLayout m_flCtrl;
	private FrameLayout m_flTalkback;
	private Button m_btnStop, m_btnVideoAudio, m_btnVideoRecord, m_btnVideoScreen, m_btnVideoStream;
	private RadioGroup m_rgFragmentCtrl;
	private TalkBackDialog m_dialogWait;

	/**
	 * Device data from the launching intent; it is read again later for the P2P id and password,
	 * so it stays non-null once onCreate has passed its check.
	 */
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private String m_strDevAlias;
	private long m_s64DevType;
	/**
	 * Channel count; it sizes m_arrayVideoView and the channel list.
	 */
	private int m_s32Chs;
	private int m_s32AlarmStatus;
	private boolean m_bIsShareDev;

	/**
	 * One view per channel, indexed by channel number; null between destroyVideoAndTalk and the
	 * next createVideoAndTalk, which the click, selection and audio paths check for.
	 */
	private VideoBaseView[] m_arrayVideoView;
	private TalkBack m_talkBack;
	private MaRealSingleFragment m_realSingleFragment;
	private MaRealMultiFragment m_realMultiFragment;
	private MaChFragment m_chFragment;
	private MaArmBaseFragment m_armFragment;
	private MaFunctionFragment m_functionFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private ReceiveBroadCast m_receiveBroadCast;

	/**
	 * Index into m_arrayVideoView of the channel that the buttons and audio act on; reset to 0 on
	 * each rebuild.
	 */
	private int m_s32ChSelect;
	/**
	 * Channel and time of the last grid tap, kept by isDoubleTap.
	 */
	private int m_s32TapChannel;
	private long m_s64TapPressedTime;
	private boolean m_bIsMultiMode;
	/**
	 * True while video views and talkback exist; the lifecycle methods and screen broadcasts test
	 * it, so create and destroy never run twice in a row.
	 */
	private boolean m_bIsCreateVideo;
	private boolean m_bIsOpenAudio;
	/**
	 * Whether the video sound was on when a talkback press began, so that release can turn it back
	 * on.
	 */
	private boolean m_bIsCloseAudioByTalk;
	/**
	 * True while views play through startRealPlay, false after the stream button switched to
	 * startRealPlayMain.
	 */
	private boolean m_bIsSmooth;
	private boolean m_bIsPrivacy;
	private boolean m_bIsLandScape;
	/**
	 * Lets a screen-on broadcast rebuild video only while the activity is in the foreground.
	 */
	private boolean m_bIsResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_ma_video);

		// Without the device map the screen closes; returning here leaves the receiver
		// unregistered and no video created, which the null and flag checks in onDestroy allow
		// for.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null) {
			finish();
			return;
		}
		m_strDevId = (String) m_hmData.get("DevId");
		m_strDevAlias = (String) m_hmData.get("DevAlias");
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		m_s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
		m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		// A device counts as shared when the map carries a FromAccount entry.
		m_bIsShareDev = m_hmData.containsKey("FromAccount");

		setTitle(m_strDevAlias);
		setBackButton();
		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
		m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);

		Button btnSetting = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSetting.setText(R.string.all_setting);
		// The settings button keeps its place but is hidden unless the device is not shared and
		// jurisdiction code 66 passes.
		btnSetting.setVisibility(!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);

		m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
		m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
		m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
		m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
		m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.vedio_start_talkback);
		// Hold to talk: the video sound is off while talking and on again after release if it was on.
		ViewUtil.setViewListener(this, R.id.layout_talkback, m_onClickListener).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Before the talkback object exists (before the first resume, after pause, or with
				// the screen off) the touch is ignored.
				if (!m_bIsCreateVideo) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_talkBack.setSilent(true);
					// The sound state is remembered, then closed through videoCtrlAudio, which
					// flips m_bIsOpenAudio to false; with sound on, the flag becomes true and the
					// check on release reopens it.
					m_bIsCloseAudioByTalk = m_bIsOpenAudio;
					m_dialogWait.show();
					if (m_bIsOpenAudio) {
						videoCtrlAudio(m_bIsOpenAudio);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					m_talkBack.setSilent(false);
					m_dialogWait.dismiss();
					// Sound is reopened only if the press closed it and nothing reopened it in the
					// meantime.
					if (m_bIsCloseAudioByTalk && !m_bIsOpenAudio) {
						videoCtrlAudio(m_bIsOpenAudio);
					}
				}
				// Returning false leaves the event to the view's click handling as well.
				return false;
			}
		});

		m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
		// The listener is attached before the first button is checked, so that check runs it and
		// shows the channel list.
		m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
		((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(VideoBaseView.BROADCAST_FLAG);
		filter.addAction("ACTION_UPDATE_ALARM_STATUS");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// The receiver lives until onDestroy and handles alarm changes, screen on and off, and
		// play state sent by the video views.
		registerReceiver(m_receiveBroadCast, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bIsResumed = true;
		// Views are built here rather than in onCreate, and they are rebuilt on each return from
		// the background because onPause drops them.
		if (!m_bIsCreateVideo) {
			createVideoAndTalk();
		}
	}

	@Override
	protected void onPause() {
		m_bIsResumed = false;
		// All streams and talkback stop when the screen leaves the foreground; onResume recreates
		// them.
		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}
		super.onDestroy();
	}

	/**
	 * Tabs by position: 0 channels, 1 arm, 2 functions, 3 talkback.
	 */
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Tabs are told apart by position, so reordering the radio buttons in the layout
			// changes which fragment each one opens.
			int s32Index = group.indexOfChild(group.findViewById(checkedId));
			if (s32Index == 0) {
				initChFragment();
				replaceCtrl(m_chFragment);
			} else if (s32Index == 1) {
				if (m_armFragment == null) {
					// Chosen once: MaArmMaxFragment when isGSM() is false and
					// DeviceUtil.checkIsSia accepts the device type, else MaArmFragment; it is
					// seeded with the alarm state known now, and later changes arrive through the
					// receiver.
					m_armFragment = !isGSM() && DeviceUtil.checkIsSia(m_s64DevType) ? new MaArmMaxFragment() : new MaArmFragment();
					m_armFragment.setAlarmState(m_s32AlarmStatus);
				}
				replaceCtrl(m_armFragment);
			} else if (s32Index == 2) {
				if (m_functionFragment == null) {
					m_functionFragment = new MaFunctionFragment();
				}
				replaceCtrl(m_functionFragment);
			} else if (s32Index == 3) {
				// Without audio permission the tab shows a dialog instead, and its OK button moves
				// back to the channel tab.
				if (!PermissionUtil.isHasAudioPermission()) {
					showPermissionDialog();
				} else {
					if (m_talkbackFragment == null) {
						m_talkbackFragment = new MaTalkbackFragment();
					}
					// The fragment is handed the current talkback each time, since a new one is
					// made on every resume.
					m_talkbackFragment.setTalkBack(m_talkBack);
					m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					replaceCtrl(m_talkbackFragment);
				}
			}
		}
	};

	private void replaceCtrl(android.support.v4.app.Fragment fragment) {
		// Allowing state loss lets tab switches commit after the activity state has been saved,
		// without an exception.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, fragment).commitAllowingStateLoss();
	}

	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.vedio_record_permissions_prompt);
		builder.setMessage(R.string.vedio_all_permissions_prompt_content);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_right) {
				// Settings do not need the video views, so this works even while they are torn
				// down.
				Intent intent = new Intent(MaVideoActivity.this, MaSettingDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_CH", m_s32Chs);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
				startActivity(intent);
				return;
			}
			// The other buttons act on the selected channel.
			if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
				return;
			}
			VideoBaseView videoView = m_arrayVideoView[m_s32ChSelect];
			switch (v.getId()) {
			case R.id.btn_stop:
				// Toggles play on the selected channel and posts the matching stop-button icon.
				if (videoView.isPlay()) {
					videoView.stopPlayReal();
					m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
				} else {
					videoView.startRealPlay();
					m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
				}
				break;
			case R.id.btn_audio:
				if (videoView.isPlay()) {
					// Passing the current flag makes videoCtrlAudio flip it: open becomes closed
					// and closed becomes open.
					videoCtrlAudio(m_bIsOpenAudio);
				}
				break;
			case R.id.btn_record:
				if (videoView.isPlay()) {
					// Recording toggles only while the channel plays, and the icon switches to the
					// other recording state.
					if (videoView.isRecord()) {
						videoView.stopRecord();
						m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
						ToastUtil.showTips(R.string.video_take_video_finish);
					} else {
						videoView.startRecord();
						m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
						ToastUtil.showTips(R.string.vedio_start_replay_local);
					}
				}
				break;
			case R.id.btn_screenshot:
				if (videoView.isPlay()) {
					videoView.shotScreen();
					// After the frame is taken, every picture without a scaled copy gets one.
					saveZoomPictures();
				}
				break;
			case R.id.tv_video_stream:
				// The stream is stopped first, then restarted on the other one: from the initial
				// smooth state, a tap plays startRealPlayMain, shows the standard label and clears
				// m_bIsSmooth.
				videoView.stopPlayReal();
				if (m_bIsSmooth) {
					videoView.startRealPlayMain();
					m_btnVideoStream.setText(R.string.vedio_standard);
				} else {
					videoView.startRealPlay();
					m_btnVideoStream.setText(R.string.vedio_smooth);
				}
				m_bIsSmooth = !m_bIsSmooth;
				break;
			case R.id.btn_full_screen:
				// Forces the opposite orientation; onConfigurationChanged then hands rotation back
				// to the sensor.
				setRequestedOrientation(m_bIsLandScape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case R.id.iv_close:
				m_flTalkback.setVisibility(View.GONE);
				// Closing the panel also stops talkback; createTalkBack restarts it only while
				// this panel is visible.
				m_talkBack.stop();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title and control area, leaving the video alone, and swaps the
		// screen button's icon.
		m_bIsLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		m_titleBar.setVisibility(m_bIsLandScape ? View.GONE : View.VISIBLE);
		m_flCtrl.setVisibility(m_bIsLandScape ? View.GONE : View.VISIBLE);
		m_btnVideoScreen.setBackgroundResource(m_bIsLandScape ? R.drawable.video_ctrl_default_srceen : R.drawable.video_ctrl_full_screen);
		// Going back to sensor orientation after the forced change lets later rotations follow the
		// device again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only button icons change here; every play and sound icon change goes through this handler,
	 * including those posted from the receiver.
	 */
	private Handler m_handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_PLAY_SHOW:
				m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
				break;
			case VIDEO_STOP_SHOW:
				m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
				break;
			case VIDEO_VOICE_OPEN_SHOW:
				m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
				break;
			case VIDEO_VOICE_CLOSE_SHOW:
				m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A tapped channel in the grid: msg.what is the channel.
	 */
	private Handler m_handlerCh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the channel number posted by the channel list.
			selectCh(msg.what);
		}
	};

	private void selectCh(int s32Ch) {
		// Channels past the last view are ignored, as are selections while the views are torn
		// down.
		if (m_arrayVideoView == null || s32Ch >= m_arrayVideoView.length) {
			return;
		}
		// Sound is closed on the old channel first: videoCtrlAudio acts on m_s32ChSelect, so this
		// must run before that index changes.
		if (m_bIsOpenAudio) {
			videoCtrlAudio(m_bIsOpenAudio);
		}
		m_s32ChSelect = s32Ch;
		// The four-up view only moves its highlight, while the single view pages to the channel
		// and starts it; the play icon is posted in both modes.
		if (m_bIsMultiMode) {
			m_realMultiFragment.setSelect(s32Ch);
		} else {
			m_realSingleFragment.setCurrentPage(s32Ch);
			m_realSingleFragment.playRealView(s32Ch);
		}
		m_chFragment.setSelectChView(s32Ch);
		m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
	}

	private void createVideoAndTalk() {
		createVideoView();
		createTalkBack();
		m_bIsCreateVideo = true;
	}

	private void destroyVideoAndTalk() {
		destroyVideoView();
		destroyTalkBack();
		m_bIsCreateVideo = false;
		// Sound state is cleared because the views that played it are gone, and the button and the
		// talkback fragment are told so.
		m_bIsOpenAudio = false;
		m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		if (m_talkbackFragment != null) {
			m_talkbackFragment.videoCtrlAudio(false);
		}
	}

	private void createVideoView() {
		// Every rebuild starts fresh: smooth stream, single view, channel 0.
		m_bIsSmooth = true;
		m_btnVideoStream.setText(R.string.vedio_smooth);
		m_bIsMultiMode = false;
		m_s32ChSelect = 0;
		// With zero channels the array is empty, and the button handler returns early.
		m_arrayVideoView = new VideoBaseView[m_s32Chs];
		String strP2pId = (String) m_hmData.get("P2pId");
		// P2P is used only when the preference allows it and the map has a non-empty P2pId; the
		// device is then registered with NetManageAll before any view is built.
		boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
		if (bIsP2p) {
			NetManageAll.getSingleton().addDevice(strP2pId, (String) m_hmData.get("P2pUserPwd"));
		}
		for (int i = 0; i < m_s32Chs; i++) {
			VideoBaseView videoView;
			if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
				videoView = new VideoViewEx(this);
			} else {
				videoView = new VideoView(this);
			}
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
			stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
			stNetInfo.setName(SharedPreferencesUtil.getAccount());
			if (bIsP2p) {
				stNetInfo.setDid(strP2pId);
			}
			// Privacy mode forces type 5 in place of the stored connection mode.
			stNetInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
			stNetInfo.setId(m_strDevId);
			// The views differ only in their channel, i.
			stNetInfo.setCh(i);
			videoView.setNetInfo(stNetInfo);
			videoView.setNetManage(NetManage.getSingleton().getManage());
			if (bIsP2p) {
				videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
			}
			videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
				@Override
				public void setOnClick(int s32Cmd, int s32Num) {
					// Only command 1 is handled, and in privacy mode it only shows a tip. A tap
					// switches channel unless isDoubleTap pairs it with the one before, in which
					// case it swaps the single and four-up views.
					if (s32Cmd != 1) {
						return;
					}
					if (m_bIsPrivacy) {
						ToastUtil.showTips(R.string.setting_privacy_function_on);
					} else if (isDoubleTap(s32Num)) {
						changeFragment(s32Num);
					} else {
						selectCh(s32Num);
					}
				}
			}, i);
			m_arrayVideoView[i] = videoView;
		}

		initChFragment();
		// Both video fragments are new on each rebuild, while the channel list fragment is kept
		// and shared by both.
		m_realSingleFragment = new MaRealSingleFragment();
		m_realMultiFragment = new MaRealMultiFragment();
		m_realSingleFragment.setReal(m_arrayVideoView);
		m_realSingleFragment.setChFragment(m_chFragment);
		m_realMultiFragment.setChFragment(m_chFragment);
		// Video opens in the single view, and the stop button is set to its start icon.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
		m_chFragment.setSelectChView(0);
		m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
	}

	private void destroyVideoView() {
		// Playing views are stopped before destroy; the array is then dropped so that the checks
		// elsewhere see no video.
		for (int i = 0; i < m_arrayVideoView.length; i++) {
			if (m_arrayVideoView[i].isPlay()) {
				m_arrayVideoView[i].stopPlayReal();
			}
			m_arrayVideoView[i].destroy();
		}
		m_arrayVideoView = null;
	}

	/**
	 * Swaps the single and the four-up view, keeping the tapped channel selected.
	 */
	private void changeFragment(int s32Ch) {
		m_s32ChSelect = s32Ch;
		if (m_bIsMultiMode) {
			m_realSingleFragment.setReal(m_arrayVideoView);
			// commitNow runs the swap at once, so the single view is attached before it pages to
			// the channel.
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitNowAllowingStateLoss();
			m_realSingleFragment.setCurrentPage(s32Ch);
		} else {
			m_realMultiFragment.setReal(m_arrayVideoView);
			m_realMultiFragment.setSelect(s32Ch);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realMultiFragment).commitNowAllowingStateLoss();
		}
		// The flag flips last, after the new fragment is in place.
		m_bIsMultiMode = !m_bIsMultiMode;
	}

	/**
	 * Two taps on one channel within 500 ms.
	 */
	private boolean isDoubleTap(int s32Ch) {
		long s64Now = System.currentTimeMillis();
		// A double tap needs the same channel within 500 ms: ch 2 at 1000 ms then ch 2 at 1400 ms
		// gives 1400 <= 1500, which is true; ch 3 at 1300 ms after ch 2 is false.
		boolean bIsDouble = s64Now <= m_s64TapPressedTime + 500 && m_s32TapChannel == s32Ch;
		// A recognized pair clears the time, so a third quick tap starts a new pair instead of
		// counting again.
		m_s64TapPressedTime = bIsDouble ? 0 : s64Now;
		m_s32TapChannel = s32Ch;
		return bIsDouble;
	}

	private void initChFragment() {
		// Created once per activity and kept across rebuilds, with the channel count and
		// m_handlerCh set at creation.
		if (m_chFragment == null) {
			m_chFragment = new MaChFragment();
			m_chFragment.setChs(m_s32Chs);
			m_chFragment.registerHandler(m_handlerCh);
		}
	}

	private void createTalkBack() {
		m_talkBack = new TalkBack(this);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		// Talkback addresses the device without a channel number.
		stNetInfo.setId(m_strDevId);
		m_talkBack.setNetInfo(stNetInfo);
		if (m_talkbackFragment != null) {
			m_talkbackFragment.setTalkBack(m_talkBack);
		}
		// Talking resumes after a rebuild only if the talkback panel was left open.
		if (m_flTalkback.getVisibility() == View.VISIBLE) {
			m_talkBack.play();
		}
	}

	private void destroyTalkBack() {
		// Talkback is stopped before it is destroyed, and the fragment drops its reference too.
		m_talkBack.stop();
		m_talkBack.destroy();
		m_talkBack = null;
		if (m_talkbackFragment != null) {
			m_talkbackFragment.destroyTalkBack();
		}
	}

	/**
	 * Scaled copies of the snapshots for the local screenshot list, as the other video screens
	 * make them.
	 */
	private void saveZoomPictures() {
		// Scans the whole picture folder rather than just the new shot; files that already have a
		// scaled copy are skipped.
		String[] arrayFileName = new File(FileUtil.getPicPath()).list();
		if (arrayFileName == null) {
			return;
		}
		for (String strName : arrayFileName) {
			File fileOut = new File(FileUtil.getZoomPicture() + strName);
			if (fileOut.exists()) {
				continue;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the size, so no pixels are loaded.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(FileUtil.getPicPath() + strName, opt);
			// Scale so the copy fits about 270 by 480: a 1920x1080 picture gives max(7, 2) = 7,
			// and a 200x300 one gives 0, which is raised to 1.
			opt.inSampleSize = Math.max(1, Math.max(opt.outWidth / 270, opt.outHeight / 480));
			opt.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getPicPath() + strName, opt);
			// Files that fail to decode are skipped.
			if (bitmap == null) {
				continue;
			}
			try {
				FileOutputStream out = new FileOutputStream(fileOut);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
				// The value -1 marks an intent without AlarmStatus; such intents, and those for
				// other devices, are ignored.
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(intent.getStringExtra("IT_DEV_ID")) && s32AlarmStatus != -1) {
					// The state is stored even without an arm fragment, so one created later
					// starts from it.
					m_s32AlarmStatus = s32AlarmStatus;
					if (m_armFragment != null) {
						m_armFragment.setAlarmStateView(s32AlarmStatus);
					}
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
				// Screen-on rebuilds only when the activity is in the foreground and nothing is
				// running; screen-off tears down whether in the foreground or not.
				if (!m_bIsCreateVideo && m_bIsResumed) {
					createVideoAndTalk();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
				if (m_bIsCreateVideo) {
					destroyVideoAndTalk();
				}
			} else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
				// Play state reported by a video view sets the stop button's icon; a missing extra
				// counts as stopped.
				m_handlerUI.sendEmptyMessage(intent.getBooleanExtra("DATA_VIDEO_PLAY", false) ? VIDEO_PLAY_SHOW : VIDEO_STOP_SHOW);
			}
		}
	}

	/**
	 * @param bIsOpenAudio the current state: true closes the sound, false opens it
	 */
	@Override
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		// With no views, the sound flag and icon stay unchanged.
		if (m_arrayVideoView == null) {
			return;
		}
		if (bIsOpenAudio) {
			m_arrayVideoView[m_s32ChSelect].closeAudio();
		} else {
			m_arrayVideoView[m_s32ChSelect].openAudio();
		}
		// Works on the selected channel only: called with false, it opens that channel, sets the
		// flag to true and shows the open icon.
		m_bIsOpenAudio = !bIsOpenAudio;
		m_handlerUI.sendEmptyMessage(m_bIsOpenAudio ? VIDEO_VOICE_OPEN_SHOW : VIDEO_VOICE_CLOSE_SHOW);
		if (m_talkbackFragment != null) {
			m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
		}
	}

	/**
	 * The channel the single view pages to.
	 */
	@Override
	public void setSelectCh(int s32Select) {
		// Only stores the index; unlike selectCh, it neither plays the channel nor closes sound on
		// the old one.
		m_s32ChSelect = s32Select;
	}

	@Override
	public int getVideoChs() {
		return m_s32Chs;
	}

	@Override
	public boolean isOpenAudio() {
		return m_bIsOpenAudio;
	}

	@Override
	public void setDevPrivacy(boolean bIsPrivacy) {
		// Read by createVideoView for the connection type and by the tap listener; views already
		// built keep their type until the next rebuild.
		m_bIsPrivacy = bIsPrivacy;
	}

	@Override
	public long getDevType() {
		return m_s64DevType;
	}

	@Override
	public String getDevName() {
		return m_strDevAlias;
	}

	@Override
	public String getDevId() {
		return m_strDevId;
	}

	@Override
	public boolean isShareDev() {
		return m_bIsShareDev;
	}
}
