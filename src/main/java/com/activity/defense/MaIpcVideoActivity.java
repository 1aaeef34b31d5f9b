/*
 * Shows live video from one camera, described by a map passed in the launching Intent, with
 * buttons for play/stop, snapshot, audio, recording, stream quality and full screen, plus a radio
 * group that swaps an arming panel, a function panel and a talkback panel. The video view and the
 * talkback object are built together by createVideoAndTalk and torn down together by
 * destroyVideoAndTalk. m_bIsCreateVideo records which of those states holds, and onResume/onPause
 * and the screen on/off broadcasts move between them. Button icons and the control bar change only
 * through m_handlerUI messages, and each VIDEO_CTRL_BAR_SHOW restarts a five-second timer whose
 * HiddenTask posts VIDEO_CTRL_BAR_HIDDEN. The audio flag m_bIsOpenAudio is mirrored into the
 * talkback fragment on every toggle.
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
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.database.MaDataBase;
import com.quarevex.MaArmBaseFragment;
import com.quarevex.MaArmFragment;
import com.quarevex.MaArmMaxFragment;
import com.quarevex.MaFunctionFragment;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIpcVideoActivity extends MaBaseVideoActivity{
	private LinearLayout m_titleBar;
	private LinearLayout m_layoutVideoCtrl;
	private FrameLayout m_flCtrl;
	private FrameLayout m_flTalkback;
    private Button m_btnStop, m_btnVideoAudio, m_btnVideoRecord, m_btnVideoScreen , m_btnVideoStream;
    private RadioGroup m_rgFragmentCtrl;
    
    /**
     * Starts from the map's "AlarmState", is replaced by matching alarm broadcasts, and is pushed
     * into the arm fragment on creation and on each resume.
     */
    private int m_s32AlarmStatus;
    private String m_strDevId;
    private String m_strDevAlias;
	private String m_readDir, m_writeDir;
    private long m_s64DevType;
    
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogWait;
    /**
     * Single-element array holding the one live view; the array itself is handed to the real-view
     * fragment, and its element is null after destroyVideoView.
     */
    private VideoBaseView[] m_videoView;
    
    private int m_s32Chs;
    private PowerManager.WakeLock m_wakeLock;
    /**
     * True while the stream was started with startRealPlay; changeVedioStream flips it, and
     * createVideoView resets it to true.
     */
    private boolean m_bIsSmooth;
    private boolean m_bIsLandScape;
    private boolean m_bIsOpenAudio;
    /**
     * Holds whether audio was open when talk was pressed, so that releasing reopens only audio
     * that the press closed.
     */
    private boolean m_bIsCloseAudioByTalk;
    /**
     * Set from the fragment's setPtzCtrl result on touch and reset to false by each
     * createVideoView.
     */
    public  boolean m_bIsOpenPtz;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; every create and destroy call is
     * guarded by it, so neither runs twice in a row.
     */
    private boolean m_bIsCreateVideo;
    private boolean m_bIsShareDev;
    /**
     * Cleared on each resume and set through setDevPrivacy; while true, video clicks only show a
     * tip and createVideoView uses a fixed connection type instead of the stored mode.
     */
    private boolean m_bIsPrivacy;
    /**
     * Lets the screen-on broadcast rebuild the video only while the activity is between onResume
     * and onPause.
     */
    private boolean m_bIsResumed;
    
    /**
     * Scratch state reused by getImage and saveImage; neither keeps meaning between calls.
     */
    private String[] m_arrayFileName;
	private File m_files;
    
    /**
     * Task and timer for hiding the control bar; both are read and replaced only under the
     * activity's monitor.
     */
    private HiddenTask m_task;
	private Timer m_timer;
    
	private MaFunctionFragment m_ipcFunctionFragment;
	private MaRealSingleFragment m_realSingleFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private MaArmBaseFragment m_armFragment;
	
	/**
	 * Device attributes from the Intent; keys read include Channels, DevId, DevAlias, DevType,
	 * AlarmState, P2pId and P2pUserPwd.
	 */
	private HashMap<String, Object> m_hmData;
	private ReceiveBroadCast m_receiveBroadCast;
	
	/**
	 * Message codes for m_handlerUI; each maps to one icon or visibility change.
	 */
	private final int VIDEO_PLAY_SHOW 			= 1;
	private final int VIDEO_STOP_SHOW 			= 2;
	private final int VIDEO_VOICE_OPEN_SHOW 	= 3;
	private final int VIDEO_VOICE_CLOSE_SHOW	= 4;
	private final int VIDEO_CTRL_BAR_HIDDEN 	= 5;
	private final int VIDEO_CTRL_BAR_SHOW 		= 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on through the window flag, in addition to the wake lock below.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// keep the screen bright while the video is shown
		m_wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
		
		setContentView(R.layout.activity_ma_ipc_video);
		
		// Everything below reads device fields from this map, so without it the activity closes at
		// once; the receiver stays unregistered and no video is created, which lets onDestroy skip
		// both teardowns.
		m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null) {
			finish();
			return;
		}
		
		// Only the presence of the "FromAccount" key matters, not its value; a shared device never
		// gets the settings button.
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		m_readDir = FileUtil.getPicPath();
		m_writeDir = FileUtil.getZoomPicture();
		
		m_flCtrl = (FrameLayout)findViewById(R.id.fl_ctrl);
		m_titleBar = (LinearLayout)findViewById(R.id.title_bar);
		
		Button btn_setting = ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.btn_right, m_onClickListener);
		// The settings button shows only for a non-shared device that also passes the permission
		// check; otherwise it stays INVISIBLE, so it still takes up layout space.
		if (!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66)) {
			btn_setting.setVisibility(View.VISIBLE);
		} else {
			btn_setting.setVisibility(View.INVISIBLE);
		}
		
		btn_setting.setText(R.string.all_setting);
		
		m_layoutVideoCtrl = (LinearLayout)findViewById(R.id.layout_videoCtrl);
		m_flTalkback = (FrameLayout)findViewById(R.id.fl_talkback);
		
		// The channel count is parsed here only to be passed on to the settings screen.
		m_s32Chs = XmlDevice.changeStrToS32((String)m_hmData.get("Channels"));
		m_strDevId = (String)m_hmData.get("DevId");
		m_strDevAlias = (String)m_hmData.get("DevAlias");
		m_s64DevType = XmlDevice.changeStrToS64((String)m_hmData.get("DevType"));
		
		
		setTitle((String)m_hmData.get("DevAlias"));
		setBackButton();
		
		m_btnStop = ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.btn_stop, m_onClickListener);
		ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.btn_screenshot, m_onClickListener);
		m_btnVideoAudio = ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.btn_audio, m_onClickListener);
		m_btnVideoRecord = ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.btn_record, m_onClickListener);
		m_btnVideoScreen = ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.btn_full_screen, m_onClickListener);		
		m_btnVideoStream = ButtonUtil.setButtonListener(MaIpcVideoActivity.this, R.id.tv_video_stream, m_onClickListener);
		
		ViewUtil.setViewListener(MaIpcVideoActivity.this, R.id.iv_close, m_onClickListener);
        
        // Shown for as long as the talk area is held down.
        m_dialogWait = new TalkBackDialog(MaIpcVideoActivity.this);
        m_dialogWait.setText(R.string.vedio_start_talkback);
		
        m_s32AlarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
		
        LinearLayout layoutTalkback = (LinearLayout)findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Pressing closes the playback audio if it is open, and releasing opens it again if the
				// press closed it, so the device sound is muted while the user talks. Returning false
				// lets the layout's click listener still run.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_talkBack.setSilent(true);
					m_bIsCloseAudioByTalk = m_bIsOpenAudio;
					m_dialogWait.show();
				
					if (m_bIsOpenAudio) {
						// videoCtrlAudio takes the current state and inverts it, so passing true
						// here closes the audio and clears m_bIsOpenAudio.
						videoCtrlAudio(m_bIsOpenAudio);
						if (m_talkbackFragment != null) {
							m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
						}
					}
					
					break;
				case MotionEvent.ACTION_UP:
					m_talkBack.setSilent(false);
					m_dialogWait.dismiss();
					
					// The second condition keeps release from toggling audio back off if it was
					// already reopened while the area was held.
					if (m_bIsCloseAudioByTalk && !m_bIsOpenAudio) {
						videoCtrlAudio(m_bIsOpenAudio);
						if (m_talkbackFragment != null) {
							m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
						}
					}
					
					break;
				default:
					break;
				}
				return false;
			}
		});
        
        // Checking the first child fires the listener right away, so the arm panel is loaded
        // during onCreate.
        m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        
        ((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Puts the audio icon in its closed state and shows the control bar, which also starts its
        // first hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        
        registerReceiver();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch that reaches the activity turns PTZ on in the real-view fragment, which
		// exists once createVideoView has run on resume; later touches skip this until a new view
		// resets the flag.
		if (!m_bIsOpenPtz) {
			m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);
		}
		
		return super.onTouchEvent(event);
	}
	
	private void registerReceiver() {
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// Play-state changes from the video view, alarm updates, and screen on/off events, which
		// start and stop the stream.
		filter.addAction(VideoBaseView.BROADCAST_FLAG);
		filter.addAction("ACTION_UPDATE_ALARM_STATUS");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		
		registerReceiver(m_receiveBroadCast, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new MaDataBase(this);
		m_bIsResumed = true;
		// Privacy is cleared on every resume and must be set again through setDevPrivacy before
		// the stream is rebuilt.
		m_bIsPrivacy = false;
		
		if (m_armFragment != null) {
			m_armFragment.setAlarmState(m_s32AlarmStatus);
		}
		
		// The isHeld check matters because onStop releases the lock and the activity can resume
		// again without being recreated.
		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
		
		// Builds video only if nothing exists yet, such as after onPause or a screen-off broadcast
		// tore it down.
		if (!m_bIsCreateVideo) {
			createVideoAndTalk();
		}
	}
	
	@Override
	protected void onPause() {
		// Cleared before teardown so that a screen-on broadcast arriving while paused does not
		// recreate the video.
		m_bIsResumed = false;
		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		super.onStop();
	}

	private void createVideoAndTalk() {
		// The video view is built before the talkback, and the flag is set only after both exist.
		createVideoView();
		createTalkBack();
        m_bIsCreateVideo = true;
	}

	private void destroyVideoAndTalk() {
		destroyVideoView();
		destroyTalkBack();
        m_bIsCreateVideo = false;
        // The audio flag, icon and talkback fragment are reset together so that all three agree
        // the next stream starts with audio marked closed.
        m_bIsOpenAudio = false;
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        if (m_talkbackFragment != null) {
        	m_talkbackFragment.videoCtrlAudio(false);
        }
	}

	@Override
	protected void onDestroy() {
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		
		// Covers the case where onPause did not tear the video down first.
		if (m_bIsCreateVideo) {
			destroyVideoAndTalk();
		}

		super.onDestroy();
	}
	
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Tabs are chosen by position in the group: 0 arm, 1 function, 2 talkback.
			int s32Index = group.indexOfChild(group.findViewById(checkedId));
			if (s32Index == 0) {
				if (m_armFragment == null) {
					// MaArmMaxFragment is used when the device is not GSM and the SIA check on its
					// type passes; the instance is cached, so the choice is made once per
					// activity.
					m_armFragment = !isGSM() && DeviceUtil.checkIsSia(m_s64DevType) ? new MaArmMaxFragment() : new MaArmFragment();
					m_armFragment.setAlarmState(m_s32AlarmStatus);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
			} else if (s32Index == 1) {
				if (m_ipcFunctionFragment == null) {
					m_ipcFunctionFragment = new MaFunctionFragment();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_ipcFunctionFragment).commitAllowingStateLoss();
			} else if (s32Index == 2) {
				// Without audio permission the dialog is shown, and its button checks tab 0 again,
				// which loads the arm panel.
				if (!PermissionUtil.isHasAudioPermission()) {
					showDialog();
				} else {
					if (m_talkbackFragment == null) {
						m_talkbackFragment = new MaTalkbackFragment();
					}
					// The talkback object is rebuilt on every resume, so the cached fragment gets
					// the current one and the current audio state each time it is shown.
					m_talkbackFragment.setTalkBack(m_talkBack);
					m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
				}
			}
		}
	};
    
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.iv_close:
				// Closing hides the talkback area, so createTalkBack will not autoplay it after
				// the next rebuild.
				m_flTalkback.setVisibility(View.GONE);
				m_talkBack.stop();
				break;
			case R.id.btn_right:
				
				// Passes the device id, channel count, type and P2P id to the settings screen.
				Intent intent = new Intent(MaIpcVideoActivity.this, MaSettingDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_CH", m_s32Chs);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_DEV_DID", (String)m_hmData.get("P2pId"));
				
				startActivity(intent);
				
				break;
			case R.id.btn_stop:
				// Each video-control tap shows the control bar and restarts its five-second hide
				// timer.
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_videoView[0].isPlay()) {
					m_videoView[0].stopPlayReal();
					m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
				} else {
					m_videoView[0].startRealPlay();
					m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
				}
				break;
			case R.id.btn_screenshot:
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_videoView[0].isPlay()) {
					// After the snapshot, getImage rescans the whole picture folder and writes
					// scaled copies of any files not yet copied.
					m_videoView[0].shotScreen();
					getImage();
				}
				break;
			case R.id.tv_video_stream:
				changeVedioStream();
				break;
			case R.id.btn_audio:
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_videoView[0].isPlay()) {
					// Audio can be toggled only while playing; the fragment receives the flag
					// after it has been inverted.
					videoCtrlAudio(m_bIsOpenAudio);
					if (m_talkbackFragment != null) {
						m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					}
				}
				break;
			case R.id.btn_record:
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_videoView[0].isPlay()) {
					// The record icon and tip follow the view's own recording state rather than a
					// local flag.
					if (m_videoView[0].isRecord()) {
						m_videoView[0].stopRecord();
						m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
						ToastUtil.showTips(R.string.video_take_video_finish);
					} else {
						m_videoView[0].startRecord();
						m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
						ToastUtil.showTips(R.string.vedio_start_replay_local);
					}
				}
				break;
			case R.id.btn_full_screen:
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if (m_bIsLandScape) {
					exitFullScreen();
				} else {
					enterFullScreen();
				}
				break;
			default:
				break;
			}
		}
	};
	
    public void exitFullScreen() {
    	// Forces portrait; onConfigurationChanged then sets the request back to SENSOR, so the
    	// forced orientation lasts only until the resulting change.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
    public void enterFullScreen() {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	private void showBar() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN brings back the status bar; hideBar sets the same flag to hide
		// it.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
	}
	
	private void hideBar() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attr);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the panel area and title bar for a full-screen video and swaps the
        // screen button icon; portrait restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	m_bIsLandScape = true;
        	m_flCtrl.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
			hideBar();
        } else {
        	m_bIsLandScape = false;
        	m_flCtrl.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
		
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	
    	// Drops no-limits layout and reapplies keep-screen-on after each orientation change.
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        super.onConfigurationChanged(newConfig);
    }

    private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.vedio_record_permissions_prompt);
		builder.setMessage(R.string.vedio_all_permissions_prompt_content);
		// There is no negative button, so the only button returns the group to tab 0.
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		// The argument is the current state. For example, with m_bIsOpenAudio false, a call with
		// false opens the audio, posts the open icon and sets the flag true.
		if (bIsOpenAudio) {
			m_videoView[0].closeAudio();
	        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
			m_bIsOpenAudio = false;
		} else {
			m_videoView[0].openAudio();
	        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
			m_bIsOpenAudio = true;
		}
	}
	
	private void changeVedioStream() {
    	// Smooth switches to startRealPlayMain and shows the standard label; otherwise it goes
    	// back to startRealPlay. For example, right after creation the flag is true, so the first
    	// tap calls startRealPlayMain and the flag ends false.
    	if (m_bIsSmooth) {
    		m_videoView[0].stopPlayReal();
    		m_videoView[0].startRealPlayMain();
    		m_btnVideoStream.setText(R.string.vedio_standard);
		} else {
			m_videoView[0].stopPlayReal();
			m_videoView[0].startRealPlay();
			m_btnVideoStream.setText(R.string.vedio_smooth);
		}
    	
    	m_bIsSmooth = !m_bIsSmooth;
	}
	
	private void getImage() {
		m_files = new File(m_readDir);
		// File.list returns null when the folder is missing or unreadable, in which case nothing
		// is copied.
		m_arrayFileName = m_files.list();
		if (m_arrayFileName == null) {
			return;
		}
		for (String strName : m_arrayFileName) {
			// Names are appended directly, so both folder paths must already end with a separator.
			String strReadFilePath = m_readDir + strName;
			String strOutFilePath = m_writeDir + strName;
			Bitmap bmpScale = scaleImage(strReadFilePath);
			if (bmpScale != null) {
				saveImage(bmpScale, strOutFilePath);
			}

		}
	}
	
	private Bitmap scaleImage(String strPath){
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// The first decode reads only the dimensions and allocates no pixels.
		opt.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(strPath, opt);  
		int s32ImageWidth = opt.outWidth;	
		int s32ImageHeight = opt.outHeight;

		int s32Scale = 1;
		// For a 1080x1920 image, both ratios are 4, so inSampleSize is 4 and the result is
		// 270x480. For 200x300, both are 0, so the scale stays 1. BitmapFactory rounds
		// inSampleSize down to a power of two.
		int s32ScaleWidth = s32ImageWidth / 270;
		int s32ScaleHeight = s32ImageHeight / 480;
		
		if (s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1) {
			s32Scale = s32ScaleWidth;
		} else if (s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1) {
			s32Scale = s32ScaleHeight;
		} 
		
	    opt.inSampleSize = s32Scale;
	    opt.inJustDecodeBounds = false;
	    Bitmap bm = BitmapFactory.decodeFile(strPath, opt);

	    return bm;
	}
	
	private void saveImage(Bitmap bitmap , String strPath) {
		m_files = new File(strPath);
		// Existing copies are never rewritten, so only files new since the last scan are saved.
		if (!m_files.exists()) {
			try {
				FileOutputStream out = new FileOutputStream(m_files);
				// PNG is lossless, so BitmapFactory ignores the quality value of 100.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
				}
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
    	// Back without auto-repeat leaves full screen first, and closes the activity only from
    	// portrait.
    	if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if (m_bIsLandScape) {
        		exitFullScreen();
			} else {
				finish();
			}
		}
    	return false;
    }
    
    /**
     * Runs on the daemon timer thread, so it changes the UI only by posting to m_handlerUI.
     */
    private class HiddenTask extends TimerTask {

		@Override
		public void run() {
			synchronized (MaIpcVideoActivity.this) {
			// A task replaced by a later setHiddenTime call may still run, and this check makes
			// such a stale task do nothing.
			if (m_task != this) {
				return;
			}
			m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
			
			if (m_task != null) {
				m_task.cancel();
				m_task = null;
			}
			
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
			}
		}
	}
    
    /**
     * Created during activity construction on the main thread, so messages from the timer thread
     * and listeners are handled there.
     */
    Handler m_handlerUI = new Handler() {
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
			case VIDEO_CTRL_BAR_HIDDEN:
				m_layoutVideoCtrl.setVisibility(View.GONE);
				
				break;
			case VIDEO_CTRL_BAR_SHOW:
				m_layoutVideoCtrl.setVisibility(View.VISIBLE);
				// Every show restarts the countdown, so the bar hides five seconds after the last
				// show.
				setHiddenTime(5000);
				break;
			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    };

	private void createVideoView() {
        // Each rebuild starts on the smooth stream with PTZ marked as not yet opened.
        m_bIsSmooth = true;
        m_btnVideoStream.setText(R.string.vedio_smooth);
        m_bIsOpenPtz = false;
        
        m_videoView = new VideoBaseView[1];
        
        VideoBaseView videoView;
		// The stored connection mode for this device chooses between the two view classes.
		if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
			videoView = new VideoViewEx(this);
		} else {
			videoView = new VideoView(this);
		}
        
        m_realSingleFragment = new MaRealSingleFragment();
        
		StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		
        String strP2pId = (String) m_hmData.get("P2pId");
        String strP2pPsw = (String) m_hmData.get("P2pUserPwd");
        // The device is registered with the P2P manager and given a DID only when P2P is enabled
        // and a P2P id is present; the same test decides on setNetManageAll below.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
        	NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);// 添加设备
        	stNetInfo.setDid(strP2pId);
		}

        //是私有化时
        stNetInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
        stNetInfo.setId(m_strDevId);
        // Only channel 0 is shown.
        stNetInfo.setCh(0);
        
        videoView.setNetInfo(stNetInfo);
        videoView.setNetManage(NetManage.getSingleton().getManage());
        
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
        	videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		}
        
		videoView.setPtzCtrl(true);
		videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
			@Override
			public void setOnClick(int s32Cmd, int s32Index) {
				// In privacy mode every click only shows a tip; otherwise command 1 shows the bar
				// and plays view 0.
				if (m_bIsPrivacy) {
		        	ToastUtil.showTips(R.string.setting_privacy_function_on);
				} else if (s32Cmd == 1) {
					m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					m_realSingleFragment.playRealView(0);
				}
			}
		}, 0);
		
		m_videoView[0] = videoView;
		
		m_realSingleFragment.setReal(m_videoView);
		
		// A new real-view fragment replaces the old one on each rebuild; commitAllowingStateLoss
		// lets this also run from broadcasts.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
		
		// Syncs m_bIsLandScape and the screen icon with the current orientation, since no
		// configuration change reports the starting state.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			m_bIsLandScape = false;
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
        	m_bIsLandScape = true;
        	m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
		}
	}
    
	private void destroyVideoView() {
		// Stops playback before destroy, and clears the slot so no later call reaches a destroyed
		// view.
		if (m_videoView[0] != null) {
			if (m_videoView[0].isPlay()) {
				m_videoView[0].stopPlayReal();
			}
			m_videoView[0].destroy();
			m_videoView[0] = null;
		}
	}

    private void createTalkBack() {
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
        
        // Talk restarts only if the talkback area was still visible before the teardown.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
        	m_talkBack.play();
		}
    }

    private void destroyTalkBack() {
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        
        if (m_talkbackFragment != null) {
        	m_talkbackFragment.destroyTalkBack();
		}
    }
    
	/**
	 * Synchronized on the activity, the same monitor HiddenTask locks. The old task and timer are
	 * cancelled before a new daemon timer is scheduled, so at most one countdown is pending.
	 */
	private synchronized void setHiddenTime(int s32Time) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	public class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// -1 marks a missing status, and only broadcasts for this device id are applied.
			if (strAction.equals("ACTION_UPDATE_ALARM_STATUS")) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
					m_s32AlarmStatus = s32AlarmStatus;
					// The arm fragment is created here if no tab has built it yet, so its state is
					// ready when it is shown.
					if (m_armFragment == null) {
						m_armFragment = !isGSM() && DeviceUtil.checkIsSia(m_s64DevType) ? new MaArmMaxFragment() : new MaArmFragment();
						m_armFragment.setAlarmState(m_s32AlarmStatus);
					}
					m_armFragment.setAlarmStateView(s32AlarmStatus);
				}
				
			} else if(strAction.equals(Intent.ACTION_SCREEN_ON)) {
				// The screen can come on while the activity is paused, so video is rebuilt only
				// when resumed.
				if (!m_bIsCreateVideo && m_bIsResumed) {
					createVideoAndTalk();
				}
	        } else if(strAction.equals(Intent.ACTION_SCREEN_OFF))
	        {
				if (m_bIsCreateVideo) {
					destroyVideoAndTalk();
				}
	        } else if (strAction.equals(VideoBaseView.BROADCAST_FLAG)) {
				// The play state reported by the video view drives the stop/play icon.
				boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
				if (bIsPlay) {
					m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
				} else {
					m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
				}
	        }
		}
		
	}

    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
    
    @Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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

	@Override
	public String getDevId() {
		return m_strDevId;
	}
	
	@Override
	public boolean isShareDev() {
		return m_bIsShareDev;
	}
}
