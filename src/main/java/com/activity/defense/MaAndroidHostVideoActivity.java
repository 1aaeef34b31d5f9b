/*
 * Shows live video from the channels that one device reports, and lets the user control them. On
 * creation it sends a JSON request with Cmd 0x51 through NetManage. The reply on m_handler fills
 * m_listVideo, sets the channel count and builds one video view per channel plus a TalkBack. These
 * are torn down on pause or screen off, and rebuilt on resume or screen on once the list has
 * arrived. The views sit in a single-channel or multi-channel fragment, switched by a double tap,
 * while a shared channel fragment reports selections back through m_handlerCh. Buttons act on the
 * selected channel and post icon changes to m_handlerUI, whose show message also restarts a timer
 * that hides the control bar after five seconds.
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
import android.support.v4.app.FragmentActivity;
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

import com.bean.AndroidHostVideoInfo;
import com.database.MaDataBase;
import com.quarevex.MaChFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaAndroidHostVideoActivity extends FragmentActivity{
	private Button m_btnStop;
	private Button m_btnVideoScreen;
	private Button m_btnVideoPtz;
	private Button m_btnVideoAudio;
	private Button m_btnVideoRecord;
	private Button m_btnVideoStream;
	
	/**
	 * Screen-bright lock taken in onResume and released in onStop, so the display stays on while
	 * the activity is in the foreground.
	 */
	private PowerManager.WakeLock m_wakeLock;
	/**
	 * Extras map passed as IT_HMDATA; only its DevId entry is read.
	 */
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	
	private RadioGroup m_rgFragmentCtrl;
	private MaRealSingleFragment m_realSingleFragment;
	private MaRealMultiFragment m_realMultiFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private MaChFragment m_chFragment;
	
	/**
	 * Pending hide of the control bar; both are replaced on every show and guarded by the
	 * activity's monitor, because the task runs on the timer thread.
	 */
	private HiddenTask m_task;
	private Timer m_timer;
	private boolean m_bIsMultiMode;
	private boolean m_bIsLandScape;
	private boolean m_bIsSmooth;
	private boolean m_bIsPrivacy;
	/**
	 * Index into m_arrayVideoView that every control button acts on, so it must stay below
	 * m_s32Chs.
	 */
	private int m_s32ChSelect;
	private int m_s32TapChannel; //双击通道
	
	private TalkBack m_talkBack;
	/**
	 * One view per channel, null whenever video is not built; onClick ignores all buttons while it
	 * is null or empty.
	 */
	private VideoBaseView[] m_arrayVideoView;
	/**
	 * True between createVideoAndTalk and destroyVideoAndTalk; guards every use of m_talkBack and
	 * the video views from lifecycle, touch and broadcast paths.
	 */
	private boolean m_bIsCreateVideo;
	
	//获取图片
	private String m_readDir;
	private String m_writeDir;
	private String[] m_arrayFileName;
	private File m_files;
	
	private FrameLayout m_flCtrl;
	private FrameLayout m_flTalkback;
	private LinearLayout m_layoutVideoCtrl;
	
	//请求分控视频列表
	private final int LOADING_ANIM_DISMISS            = 0;
	private final int LOADING_ANIM_SHOW               = 1;
	private LoadingDialog m_dialogWait;
	private List<AndroidHostVideoInfo> m_listVideo;
	/**
	 * Channel count, taken from the number of entries in the reply, not from their Ch values.
	 */
	private int m_s32Chs;
	/**
	 * Set once the reply held at least one entry; before that, onResume and screen-on build no
	 * video.
	 */
	private boolean m_bIsReqVideo;
	public boolean m_bIsOpenAudio;
	/**
	 * Whether the current press-to-talk closed live audio, so that the release reopens it only in
	 * that case.
	 */
	private boolean m_bIsCloseAudioByTalk;
	public boolean m_bIsOpenPtz;
	
	/**
	 * Time of the tap that opened the current double-tap window; see onDoublePressed.
	 */
	private long m_tapPressedTime;
	private final int VIDEO_PLAY_SHOW                 = 1;
	private final int VIDEO_STOP_SHOW                 = 2;
	private final int VIDEO_VOICE_OPEN_SHOW           = 3;
	private final int VIDEO_VOICE_CLOSE_SHOW          = 4;
	private final int VIDEO_CTRL_BAR_HIDDEN           = 5;
	private final int VIDEO_CTRL_BAR_SHOW             = 6;
	private final int VIDEO_PTZ_START                 = 7;
	private final int VIDEO_PTZ_STOP                  = 8;
	private TalkBackDialog m_dialogTalkBack;
	private ReceiveBroadCast m_receiveBroadCast;
	/**
	 * Tracks foreground state so that a screen-on broadcast received while paused does not rebuild
	 * video.
	 */
	private boolean m_bIsResumed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts locked to portrait; the first configuration change switches the request to the
		// sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).
				newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
						PowerManager.ON_AFTER_RELEASE, 
						getClass().getSimpleName());
		setContentView(R.layout.activity_ma_android_host_video);
		// Without this map the activity has no device id, so it closes at once.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null)
		{
			finish();
			return;
		}
		m_strDevId = (String)m_hmData.get("DevId");
		
		// Screenshot source folder and scaled-copy target folder used by getImage.
		m_readDir = FileUtil.getPicPath();
		m_writeDir = FileUtil.getZoomPicture();
		
		m_flCtrl = (FrameLayout)findViewById(R.id.fl_ctrl);
		m_flTalkback = (FrameLayout)findViewById(R.id.fl_talkback);
		m_layoutVideoCtrl = (LinearLayout)findViewById(R.id.layout_videoCtrl);
		
		m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
		m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
		m_btnVideoPtz = ButtonUtil.setButtonListener(this,  R.id.btn_ptz, m_onClickListener);
		m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
		m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
		m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		
		m_listVideo = new ArrayList<>();
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		m_dialogTalkBack = new TalkBackDialog(MaAndroidHostVideoActivity.this);
		m_dialogTalkBack.setText(R.string.vedio_start_talkback);
		LinearLayout layoutTalkback = (LinearLayout)findViewById(R.id.layout_talkback);
		layoutTalkback.setOnClickListener(m_onClickListener);
		// Press-to-talk. m_bIsCreateVideo guards m_talkBack, which exists only between
		// createTalkBack and destroyTalkBack. While held, live audio is closed; on release it is
		// opened again if the press closed it.
		layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if (m_bIsCreateVideo){
						m_talkBack.setSilent(true);
						// videoCtrlAudio toggles from the state it is given, so passing the open
						// flag closes audio here; the fragment then receives the updated flag.
						m_bIsCloseAudioByTalk = m_bIsOpenAudio;
						m_dialogTalkBack.show();
						if(m_bIsOpenAudio){
							videoCtrlAudio(m_bIsOpenAudio);
							if (m_talkbackFragment != null){
								m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (m_dialogTalkBack.isShowing()){
						m_dialogTalkBack.dismiss();
					}
					if (m_bIsCreateVideo){
						m_talkBack.setSilent(false);
						// Passing the flag, now false, makes videoCtrlAudio open audio again,
						// restoring the state from before the press.
						if (m_bIsCloseAudioByTalk && !m_bIsOpenAudio){
							videoCtrlAudio(m_bIsOpenAudio);
							if (m_talkbackFragment != null){
								m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
							}
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the layout's own click handling
				// still runs.
				return false;
			}
		});
		
		m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
		m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
		
		// Sets the initial closed-audio icon and shows the control bar, which also starts its
		// five-second hide timer.
		m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);		
		m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
		m_receiveBroadCast = new ReceiveBroadCast();
		// One receiver handles the video views' play-state broadcast and screen on/off; it is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(VideoBaseView.BROADCAST_FLAG);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(m_receiveBroadCast, filter);
		// The list request goes last, after the handlers and dialogs it uses are ready.
		reqVideoList();
	}
	
	//请求分控设备的视频设备信息
	private void reqVideoList()
	{
		// Showing the wait dialog also points NetManage at this device, before the request is
		// sent; m_handler dismisses it when the reply arrives.
		changeState(LOADING_ANIM_SHOW);
		
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("Cmd", 0x51);//81
			byte[] s8Json = jsonObj.toString().getBytes();
			// The reply comes back on m_handler; if building the request throws, nothing is sent
			// and the wait dialog stays shown.
			NetManage.getSingleton().reqDeviceJson(m_handler, s8Json);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	//设置等待动画的显示/隐藏
	private void changeState(int s32State)
	{
		switch (s32State)
		{
		case LOADING_ANIM_DISMISS:
			m_dialogWait.dismiss();
			break;
		case LOADING_ANIM_SHOW:
			NetManage.getSingleton().setDeviceInfo(m_strDevId);
			m_dialogWait.show();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new MaDataBase(this);
		// Privacy mode is cleared on each resume, so views built afterwards use the stored
		// connection mode as their type.
		m_bIsPrivacy = false;
		m_bIsResumed = true;
		if (m_wakeLock != null && !m_wakeLock.isHeld())
		{
			m_wakeLock.acquire();
		}
		
		//如果没有创建视频，不需要创建视频了，可不做处理
		if(m_bIsReqVideo){
			if(!m_bIsCreateVideo){
				createVideoAndTalk();
			}
		}
	}

	@Override
	protected void onPause() {
		m_bIsResumed = false;
		// Views and talkback are released whenever the activity leaves the foreground, and rebuilt
		// in onResume.
		if (m_bIsReqVideo){
			if (m_bIsCreateVideo){
				destroyVideoAndTalk();
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
		super.onStop();
	}
	
	//打开视频（只在视频资源可用的情况下使用）
	private void createVideoAndTalk(){
		m_bIsCreateVideo = true;
		createVideoView();
		createTalkBack();
	}
	
	//关闭视频（只在视频资源可用的情况使用）
	private void destroyVideoAndTalk(){
		m_bIsCreateVideo = false;
		destroyVideoView();
		destroyTalkBack();
		// Audio ends with the views, so the flag, icon and talkback fragment are reset to closed
		// for the next build.
		m_bIsOpenAudio = false;
		m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		if (m_talkbackFragment != null){
			m_talkbackFragment.videoCtrlAudio(false);
		}
	}

	@Override
	protected void onDestroy() {
		if(m_dialogWait.isShowing()){
			m_dialogWait.dismiss();
		}
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		super.onDestroy();
	}
	
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any change of the radio selection checks audio permission first; without it, a
			// dialog offers to reselect the first option.
			group.indexOfChild(group.findViewById(checkedId));
			//判断权限
			if(!PermissionUtil.isHasAudioPermission()){
				showDialog();
			}else{				
				// The talkback fragment is created once and reused, and each selection hands it
				// the current TalkBack and audio state; on the first reply m_talkBack is still
				// null here, and createTalkBack supplies it afterwards.
				if (m_talkbackFragment == null){
					m_talkbackFragment = new MaTalkbackFragment();
				}
				m_talkbackFragment.setTalkBack(m_talkBack);
				m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
				
				// Allowing state loss lets the commit go through even when it runs after the
				// activity saved its state, for example from the network reply.
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
			}
		}
	};
		
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Until the video list has been built, every button does nothing, including full
			// screen and close.
			if (null == m_arrayVideoView || 0 == m_arrayVideoView.length)
			{
				return;
			}
			
			switch (v.getId())
			{
			case R.id.btn_stop://停止/开启视频
			{
				// Each control press shows the bar again and restarts its hide timer.
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if(m_arrayVideoView[m_s32ChSelect].isPlay()){
					m_arrayVideoView[m_s32ChSelect].stopPlayReal();
					m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
				}else{
					m_arrayVideoView[m_s32ChSelect].startRealPlay();
					m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
				}
				break;
			}
			case R.id.btn_audio:
			{	
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				// Audio toggles only while the selected channel is playing; videoCtrlAudio updates
				// the icon.
				if(m_arrayVideoView[m_s32ChSelect].isPlay()){
					videoCtrlAudio(m_bIsOpenAudio);
					if (m_talkbackFragment != null){
						m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					}
				}
				break;
			}
			case R.id.btn_ptz:
			{
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);	
				// PTZ is ignored in multi-channel mode, and changeFragment closes it when that
				// mode is entered.
				if (m_bIsMultiMode){
				}else{
					if(m_bIsOpenPtz){
						closePtz();
					}else{
						openPtz();
					}
					// The flag flips here at once; the PTZ message posted by openPtz or closePtz
					// sets the same value again when handled.
					m_bIsOpenPtz = m_bIsOpenPtz ? false : true;
				}
				break;
			}
			case R.id.btn_record:
			{
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				// Recording toggles only on a playing channel, and the button background shows the
				// action the next press will take.
				if(m_arrayVideoView[m_s32ChSelect].isPlay()){
					if (m_arrayVideoView[m_s32ChSelect].isRecord()){
						m_arrayVideoView[m_s32ChSelect].stopRecord();
						m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
						ToastUtil.showTips(R.string.video_take_video_finish);
					}else{
						m_arrayVideoView[m_s32ChSelect].startRecord();
						m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
						ToastUtil.showTips(R.string.vedio_start_replay_local);
					}
				}
				break;
			}
			case R.id.btn_screenshot:
			{
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				if(m_arrayVideoView[m_s32ChSelect].isPlay()){
					m_arrayVideoView[m_s32ChSelect].shotScreen();
					// After the shot, every picture in the read folder is scaled into the write
					// folder; files already present there are skipped.
					getImage();
				}
				break;
			}
			case R.id.tv_video_stream:
			{
				// Unlike the other buttons, this one does not show the control bar.
				changeVedioStream();
				break;
			}
			case R.id.btn_full_screen:
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				// Only the orientation is requested here; icons, bars and layout change in
				// onConfigurationChanged.
				if (m_bIsLandScape) {
					exitFullScreen();
				} else {
					enterFullScreen();
				}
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
	 * Runs on the main thread, so background paths such as HiddenTask post here instead of
	 * touching views.
	 */
	Handler m_handlerUI = new Handler()
	{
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
				// Every show restarts the five-second countdown, so the bar hides five seconds
				// after the last show message.
				setHiddenTime(5*1000);
				break;
			case VIDEO_PTZ_START:
				m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
				m_bIsOpenPtz = true;
				break;
			case VIDEO_PTZ_STOP:
				m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
				m_bIsOpenPtz = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Receives a channel index as msg.what, both from the channel fragment registered in
	 * initChFragment and from changeFragment.
	 */
	public Handler m_handlerCh = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_s32ChSelect = msg.what;
			// In multi mode only the highlight moves; in single mode the pager turns to that
			// channel and the bar is shown.
			if(m_bIsMultiMode){
				m_realMultiFragment.setSelect(m_s32ChSelect);
			}else{
				m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
				m_realSingleFragment.setCurrentPage(m_s32ChSelect);
			}
			// Icons are reset to closed audio and start for the new channel; m_bIsOpenAudio itself
			// is not changed here.
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
			m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
		};
	};
	
	//提示缺少录音权限，确认后选中第一项
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.vedio_record_permissions_prompt);
		builder.setMessage(R.string.vedio_all_permissions_prompt_content);
		// Checking the first option again fires the checked-change listener only if another option
		// was checked.
		builder.setPositiveButton(R.string.all_sure,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	//功能：音频打开/关闭
	//参数：[0],true 关闭音频；false 打开音频
	public void videoCtrlAudio(boolean bIsOpenAudio){
		// Works as a toggle of the given state: with audio open the caller passes true, the
		// selected view closes audio, and the flag becomes false.
		if (bIsOpenAudio){
			m_arrayVideoView[m_s32ChSelect].closeAudio();
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
			m_bIsOpenAudio = false;
		}else{
			m_arrayVideoView[m_s32ChSelect].openAudio();
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
			m_bIsOpenAudio = true;
		}
	}
	
	//进入非全屏状态
	public void exitFullScreen()
	{
		// Sensor portrait still lets the device pick between upright and upside-down portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
	//全屏模式——横向横竖屏
	public void enterFullScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	//进入非全屏状态——显示
	private void showBar() {  
        WindowManager.LayoutParams attrs = getWindow().getAttributes();  
        // Clears only the fullscreen bit, leaving the other window flags as they are.
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        getWindow().setAttributes(attrs);   
    }
    
    //全屏状态——隐藏
    private void hideBar() {  
        WindowManager.LayoutParams attrs = getWindow().getAttributes();  
        // Sets only the fullscreen bit, so the status bar is hidden while the other flags stay.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;   
       
        getWindow().setAttributes(attrs);   
    } 
    
    /**
     * After any rotation the request goes back to the sensor, so a full-screen or portrait request
     * holds only until the rotation it causes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	//检测画面是横向的还是竖向的
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			m_bIsLandScape = true;
			// Landscape hides the control frame below the video and shows the restore-size icon.
			m_flCtrl.setVisibility(View.GONE);
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
			hideBar();//全屏
		}else{
			m_bIsLandScape = false;
			m_flCtrl.setVisibility(View.VISIBLE);
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
			showBar();//推出全屏
		}
		//设置横竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		//清除布局无限制标志
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		//设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }
    
    private void changeVedioStream(){
		// m_bIsSmooth says which stream is playing: true switches the selected channel to the main
		// stream with the standard label, false returns to startRealPlay with the smooth label;
		// builds start in smooth mode, so the first press selects the main stream.
		if(m_bIsSmooth){
			// Playback stops before either start, so the channel restarts on the other stream.
			m_arrayVideoView[m_s32ChSelect].stopPlayReal();
			m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
			m_btnVideoStream.setText(R.string.vedio_standard);
		}else{
			m_arrayVideoView[m_s32ChSelect].stopPlayReal();
			m_arrayVideoView[m_s32ChSelect].startRealPlay();
			m_btnVideoStream.setText(R.string.vedio_smooth);
		}
		m_bIsSmooth = m_bIsSmooth ? false : true;
	}
    
    private void getImage(){
		//从读取指定路径下读取
		m_files = new File(m_readDir);
		m_arrayFileName = m_files.list();
		// Paths are joined by plain concatenation, so both folders must end with a separator.
		for(String strName : m_arrayFileName){
			//读取图片
			String strReadFilePath = m_readDir + strName;
			//存储图片
			String strOutFilePath =  m_writeDir + strName;
			//缩放图片
			Bitmap bmpScale = scaleImage(strReadFilePath);
			//保存图片
			if(bmpScale != null){
				saveImage(bmpScale, strOutFilePath);
			}
		}
	}
	
	//缩小图片
	//参数：[0]图片路径
	private Bitmap scaleImage(String strPath){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first decode reads only the size and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath,opt);
		int s32ImageWidth = opt.outWidth;
		int s32ImageHeight = opt.outHeight;
		int s32Scale = 1;
		// Sample size is the larger floored ratio against 270 by 480, with 1 as the minimum:
		// 1080x1920 gives 4 and 4, so 4 and a 270x480 bitmap; 640x480 gives 2 and 1, so 2; 200x300
		// gives 0 and 0, so 1.
		int s32ScaleWidth = s32ImageWidth/270;
		int s32ScaleHeight = s32ImageHeight/480;
		if(s32ScaleWidth>=s32ScaleHeight && s32ScaleWidth >= 1){
			s32Scale = s32ScaleWidth;
		}else if(s32ScaleWidth<s32ScaleHeight && s32ScaleHeight >= 1){
			s32Scale = s32ScaleHeight;
		}
		opt.inSampleSize = s32Scale;
		opt.inJustDecodeBounds = false;
		// Returns null when the file cannot be decoded, and getImage skips it.
		Bitmap bm = BitmapFactory.decodeFile(strPath,opt);	
		return bm;
	}
	
	//保存图片【保存指定路径下】
	//参数：[0]照片，【1】文件路径
	private void saveImage(Bitmap bitmap,String strPath){
		m_files = new File(strPath);
		// Existing targets are kept, so repeated screenshots only add new file names.
		if(!m_files.exists() ){
			try {
				FileOutputStream out = new FileOutputStream(m_files);
				try {
					// PNG ignores the quality value; the stream is flushed only if compression
					// succeeded, and closed either way.
					if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)){
						out.flush();
					}
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//改变视频控件形式
	private void changeFragment(){
		// The flag still holds the old mode here: true means leaving multi mode for single, false
		// means entering multi mode.
		if(m_bIsMultiMode){
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
			m_realSingleFragment.setReal(m_arrayVideoView);
		}else{
			// PTZ has no effect in multi mode, so it is turned off before single mode is left.
			if(m_bIsOpenPtz){
				closePtz();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realMultiFragment).commitAllowingStateLoss();
			m_realMultiFragment.setReal(m_arrayVideoView);
			m_realMultiFragment.setStop();
		}
		// The double-tapped channel becomes the selection; the queued message is handled after the
		// flag below is flipped, so m_handlerCh sees the new mode.
		m_s32ChSelect = m_s32TapChannel;
		m_handlerCh.sendEmptyMessage(m_s32ChSelect);
		
		m_bIsMultiMode = m_bIsMultiMode ? false : true;
	}
	
	private void closePtz(){
		// PTZ control and its enable state change together on the single fragment; the icon and
		// flag follow through m_handlerUI.
		m_realSingleFragment.setPtzCtrl(false);
		m_realSingleFragment.setPtzCtrlEn(false);
		m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
	}
	
	private void openPtz(){
		m_realSingleFragment.setPtzCtrl(true);
		m_realSingleFragment.setPtzCtrlEn(true);
		m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
	}

	@Override
	public boolean onKeyDown(int s32keyCode, KeyEvent keyEvent) {
		if (s32keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0)
		{
			
			// In landscape, back only requests portrait instead of closing.
			if(m_bIsLandScape){
				exitFullScreen();
			}else{
				finish();
			}
			
			return false;
		}
		return false;
	};
	
	private void createVideoView(){
		// Each build starts with PTZ closed and the smooth label, whatever state the previous
		// build ended in.
		m_bIsOpenPtz = false;
		m_bIsSmooth = true;//更改监控模式为流畅
		m_btnVideoStream.setText(R.string.vedio_smooth);
		
		m_arrayVideoView = new VideoBaseView[m_s32Chs];
		
		// Video fragments are made fresh for each build, while the channel and talkback fragments
		// are kept across builds.
		m_realSingleFragment = new MaRealSingleFragment();
		m_realMultiFragment = new MaRealMultiFragment();
		
		for (int i=0; i<m_s32Chs; i++)
		{
			// The view class depends on the stored connection mode for this device.
			if(SharedPreferencesUtil.getConnectionMode(m_strDevId) == 0x2D){
				m_arrayVideoView[i] = new VideoViewEx(this);
			}else{
				m_arrayVideoView[i] = new VideoView(this);
			}

			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
			stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
			stNetInfo.setName(SharedPreferencesUtil.getAccount());
			MaDataBase db = new MaDataBase(this);
			String strP2pId = db.getDevP2pId(m_strDevId);
			String strP2pPsw = db.getDevP2pPsw(m_strDevId);
				
			// The P2P id is registered and attached only when P2P is enabled and the database
			// holds an id for the device; otherwise the view has only the server address, port and
			// account.
			if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
			{
				NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
				stNetInfo.setDid(strP2pId);
			}
			stNetInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
			stNetInfo.setId(m_strDevId);
			stNetInfo.setCh(i);
			m_arrayVideoView[i].setNetInfo(stNetInfo);

			m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
			if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
			{
				m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
			}

			m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
				
				@Override
				public void setOnClick(int s32Cmd, int s32Num) {
					// Command 1 is a tap on channel s32Num: a double tap switches between single
					// and multi mode, and a single tap selects the channel in the current fragment
					// and in the channel fragment.
					switch (s32Cmd) {
					case 1:
						if(onDoublePressed(s32Num)){//双击转换方式
							changeFragment();
						}else{
							if(m_bIsMultiMode){
								m_realMultiFragment.setSelect(s32Num);
							}else{
								m_realSingleFragment.playRealView(s32Num);
								m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
							}
							initChFragment();
							m_s32ChSelect = s32Num;
							m_chFragment.setSelectChView(s32Num);
						}
						break;

					default:
						break;
					}
				}
			}, i);
		}
	
		//加载视频控件
		m_realSingleFragment.setReal(m_arrayVideoView);
		//设置选定通道
		initChFragment();
		m_realSingleFragment.setChFragment(m_chFragment);
		m_realMultiFragment.setChFragment(m_chFragment);
		m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
		m_bIsMultiMode = false;
		// Orientation is read from the current configuration, because onConfigurationChanged is
		// not called for the state the views are built in.
		int orientation=getResources().getConfiguration().orientation;			
		if(orientation!=Configuration.ORIENTATION_LANDSCAPE){
			m_bIsLandScape = false;
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
		}else{
			m_bIsLandScape = true;
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
		}
	}
	
	private void destroyVideoView(){
		if (m_s32Chs <= 0 || m_arrayVideoView == null)
		{
			
		}
		else
		{
			// Every playing channel is stopped before any view is destroyed.
			for (int i=0; i<m_s32Chs; i++)
			{
				if (m_arrayVideoView[i] != null)
				{
					if(m_arrayVideoView[i].isPlay()){
						m_arrayVideoView[i].stopPlayReal();
					}
				}
			}
			if (m_arrayVideoView != null)
			{
				for (int i=0;i<m_s32Chs;i++)
				{
					if (m_arrayVideoView[i] != null)
					{
						m_arrayVideoView[i].destroy();
					}
					m_arrayVideoView[i] = null;
				}
				// Nulling the array makes onClick ignore buttons until the next build.
				m_arrayVideoView = null;
			}
		}
	}

	private void createTalkBack(){
		m_talkBack = new TalkBack(this);
		// Unlike the video views, the talkback info carries no channel or P2P id.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		stNetInfo.setId(m_strDevId);
		m_talkBack.setNetInfo(stNetInfo);
		
		if (m_talkbackFragment != null){
			m_talkbackFragment.setTalkBack(m_talkBack);
		}
		// Talkback starts right away only if its panel is already visible from before the rebuild.
		if (m_flTalkback.getVisibility() == View.VISIBLE){
			m_talkBack.play();
		}
	}
	
	private void destroyTalkBack(){
		// The TalkBack is stopped before it is destroyed, and the fragment is told to drop its own
		// reference.
		m_talkBack.stop();
		m_talkBack.destroy();
		m_talkBack = null;
		
		if (m_talkbackFragment != null)
		{
			m_talkbackFragment.destroyTalkBack();
		}
	}
	
	//功能：检测是否双击
	//参数：【0】被点击的通道
	public boolean onDoublePressed(int s32Num){
		boolean bIsDoublePressed = false;
		// A tap more than 500 ms after the recorded one opens a new window and returns false; a
		// later tap within 500 ms returns true only on the same channel. For example, taps on
		// channel 2 at 1000 and 1300 ms give false then true; the recorded time is not reset, so a
		// tap at 1400 also returns true.
		if (System.currentTimeMillis() > (m_tapPressedTime + 500))
        {
			m_tapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = s32Num;
        }
        else if(System.currentTimeMillis() <= (m_tapPressedTime + 800))
        {
        	if(m_s32TapChannel == s32Num){				
        		bIsDoublePressed = true;
        	}else{
        		bIsDoublePressed = false;
        	}
        }else{
        	bIsDoublePressed = false;
        }
		return bIsDoublePressed;
	}
	
	//功能：启动控制条任务
    private void setHiddenTime(int s32Time) {
    	// Cancels any pending hide and its timer first, so only the newest schedule can fire; the
    	// daemon timer does not keep the process alive.
    	synchronized (MaAndroidHostVideoActivity.this) {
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
    }
    
    //功能：控制条任务
    private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			synchronized (MaAndroidHostVideoActivity.this) {
			// A task that began running just as it was replaced finds another m_task and does
			// nothing.
			if (m_task != this) {
				return;
			}
			m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
			// The task clears itself and its timer, so the next setHiddenTime starts from nothing.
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
    private Handler m_handler = new Handler(){
  		public void handleMessage(android.os.Message msg) {
  			switch (msg.what) {
  			// Only this what value is handled; obj is the reply JSON text, and the wait dialog is
  			// dismissed for any such reply.
  			case 41226://请求服务器
  				String strJson = (String)msg.obj;
  				LogUtil.d("CMD_JSON received");
  				changeState(LOADING_ANIM_DISMISS);
  				
  				try {
					JSONObject jsonObj = new JSONObject(strJson);
					int s32Cmd = jsonObj.getInt("Cmd");
					switch (s32Cmd) {
					case 0x51:
						int s32Ack = jsonObj.getInt("Ack");
						// Ack 0 is the success case; each array entry must hold all seven keys, or
						// the JSONException stops parsing, leaving earlier entries in m_listVideo
						// with no video built.
						if(s32Ack == 0){
							JSONArray jsonArray = jsonObj.getJSONArray("Array");
							for(int i=0;i<jsonArray.length();i++){
								AndroidHostVideoInfo videoInfo = new AndroidHostVideoInfo();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								
								videoInfo.setCh(jsonObject.getInt("Ch"));
								videoInfo.setIp(jsonObject.getString("Ip"));
								videoInfo.setName(jsonObject.getString("Name"));
								videoInfo.setPath(jsonObject.getString("Path"));
								videoInfo.setPwd(jsonObject.getString("Pwd"));
								videoInfo.setUrl(jsonObject.getString("Url"));
								videoInfo.setUser(jsonObject.getString("User"));
								
								m_listVideo.add(videoInfo);
							}
							if(m_listVideo.size() > 0){
								m_bIsReqVideo = true;
								
								// Checking the first option attaches the talkback fragment before
								// video is built, so createTalkBack can hand it the new TalkBack.
								m_s32Chs = m_listVideo.size();
								((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
								createVideoAndTalk();
							}
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
  				break;
  			}
  		};
  	};
  	
  	//设置当前通道
  	public void setSelectCh(int ch){
  		// Changes the selection without updating icons or fragments.
  		this.m_s32ChSelect = ch;
  	}
  	
  	private void initChFragment(){
  		// Built once, so its channel count and selection are those at the first call.
  		if(m_chFragment == null){
			m_chFragment = new MaChFragment();
			m_chFragment.setChs(m_s32Chs);
			m_chFragment.setSelectCh(m_s32ChSelect);
			m_chFragment.registerHandler(m_handlerCh);
		}
  	}
  	
  	@Override
  	public void finish() {
  		super.finish();
  		// Slide animations apply after every finish and start, including the back key path.
  		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
  	}
  	@Override
  	public void startActivity(Intent intent) {
  		super.startActivity(intent);
  		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
  	}
  	
  	//广播接收器
  	public class ReceiveBroadCast extends BroadcastReceiver
  	{
  		public ReceiveBroadCast()
  		{
  			super();
  		}

  		@Override
  		public void onReceive(Context context, Intent intent)
  		{
  			String strAction = intent.getAction();

  			// Screen-on rebuilds video only when the list has arrived, the activity is resumed and
  			// nothing is built; screen-off releases video even while resumed.
  			if (strAction.equals(Intent.ACTION_SCREEN_ON))
  			{
  				if (m_bIsReqVideo && m_bIsResumed && !m_bIsCreateVideo){
  					createVideoAndTalk();
  				}
  			}
  			else if (strAction.equals(Intent.ACTION_SCREEN_OFF))
  			{
  				if (m_bIsCreateVideo){
  					destroyVideoAndTalk();
  				}
  			}
  			else if (strAction.equals(VideoBaseView.BROADCAST_FLAG))
  			{
  				// Play-state broadcasts from the video views update only the stop button icon, and
  				// default to stopped when the extra is absent.
  				boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
  				if (bIsPlay){
  					m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
  				}else{
  					m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
  				}
  			}
  		}
  	}
}
