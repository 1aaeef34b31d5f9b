/*
 * Shows a live fish-eye video view for one device, described by the HashMap passed in the intent,
 * above a control panel whose radio buttons swap between arm, talkback, local capture and
 * screen-mode fragments. The video view and talkback object are built on resume and screen-on and
 * torn down on pause, screen-off and destroy; m_bIsCreateVideo keeps either from happening twice,
 * and each rebuild hands the new instances to the fragments that hold them. A touch handler mutes
 * playback audio while the talk button is held and restores it on release. A Handler scans device
 * replies for a smoke switch and records its device number, a broadcast receiver pushes
 * alarm-state changes to the arm fragment, and each screenshot writes downscaled copies of
 * pictures that have none yet.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.database.MaDataBase;
import com.quarevex.MaArmFragment;
import com.quarevex.MaLocalVideoFragment;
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
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;
import com.view.FishViewEx;
import com.view.FishViewVf;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MaFishEyeExActivity extends MaBaseVideoActivity{
	/**
	 * Device record from the "IT_HMDATA" extra; keys read here are DevId, DevAlias, DevType,
	 * Channels, P2pId, P2pUserPwd, AlarmState, SourceType and FromAccount.
	 */
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private String m_strDevAlias;
	private long m_s64DevType;
	/**
	 * True when the record has a "FromAccount" key; such devices never get the settings button.
	 */
	private boolean m_bIsShareDev;
	public boolean m_bIsOpenAudio;
	/**
	 * Whether audio was open when the talk button went down, so the release can reopen it.
	 */
	private boolean m_bIsCloseAudioByTalk;
	/**
	 * True between onResume and onPause; screen-on rebuilds the video only while this is set.
	 */
	private boolean m_bIsResumed;
	/**
	 * True from createVideoAndTalk until destroyVideoAndTalk; while set, m_fishView and m_talkBack
	 * are non-null.
	 */
	private boolean m_bIsCreateVideo;
	/**
	 * Cleared on every onResume and set through setDevPrivacy; createVideoView reads it to choose
	 * connection type and whether to start playback.
	 */
	private boolean m_bIsPrivacy; 
	private boolean m_bIsGSM;
	/**
	 * Smoke switch device number taken from a handler reply; stays 0 until one is found.
	 */
	private int m_s32DevNo;
	/**
	 * Set once a smoke switch is found and never cleared afterwards.
	 */
	private boolean m_bCtrlSmokeSwichEn;
	private LinearLayout m_layoutTitleBar;
	private FrameLayout m_flTalkback, m_flBottom, m_flVideo;
	private SquareLinearLayout m_layoutVideo;
	/**
	 * A FishViewVf or FishViewEx depending on connection mode; null after removeVideoView.
	 */
	private VideoBaseView m_fishView;
	private TalkBack m_talkBack;
	private int m_s32AlarmStatus;
	private MaArmFragment m_armFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private MaLocalVideoFragment m_localVideoFragment;
	private MaSmokeSwichFragment m_smokeSwichFragment;
	private MaScreenModeFragment m_screenModeFragment;
	private TalkBackDialog m_dialogWait; 
	private String m_readDir;
	private String m_writeDir;
	/**
	 * Scratch state shared by getImage and saveImage, overwritten on each call.
	 */
	private String m_arrayFileName[];
	private File m_files;
	private RadioGroup m_rgFragmentCtrl;
	private ReceiveBroadCast m_receiveBroadCast;
	
	/**
	 * Channel and time of the last first tap, read by checkDoubleClick.
	 */
	private int m_s32TapChannel;
	private long m_s64TapPressedTime;
	
	private View.OnClickListener m_onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_close:
				case R.id.btn_close:
					// Hiding the panel matters beyond looks: createTalkBack only auto-plays when
					// this panel is visible.
					m_flTalkback.setVisibility(View.GONE);
					m_talkBack.stop();
					break;
				case R.id.btn_right:
					Intent intent = new Intent(MaFishEyeExActivity.this, MaSettingDevActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
					intent.putExtra("IT_DEV_TYPE", m_s64DevType);	
					intent.putExtra("IT_DEV_DID", (String)m_hmData.get("P2pId"));
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * The child index of the checked button, not its id, picks the fragment, so the button order
	 * in the layout fixes the mapping; fragments are created on first use and reused afterwards.
	 */
	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			int s32Index = group.indexOfChild(group.findViewById(checkedId));
			if (0 == s32Index)
			{
				// Arm / disarm panel
				if(null == m_armFragment)
				{
					m_armFragment = new MaArmFragment();
					// Alarm state is passed only at creation; later changes arrive through
					// setAlarmStateView in the receiver.
					m_armFragment.setAlarmState(m_s32AlarmStatus);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commit();
			}
			else if (1 == s32Index)
			{
				// Talkback panel
				if(null == m_talkbackFragment)
				{
					m_talkbackFragment = new MaTalkbackFragment();
				}
				// Re-set on every selection because m_talkBack is replaced on each create cycle.
				m_talkbackFragment.setTalkBack(m_talkBack);
				m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commit();
			}
			else if (2 == s32Index)
			{
				// Local snapshot / recording panel
				if(null == m_localVideoFragment)
				{
					m_localVideoFragment = new MaLocalVideoFragment();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_localVideoFragment).commit();
			}
			else if(3 == s32Index)
			{
				// Fish-eye screen mode panel
				if(null == m_screenModeFragment)
				{
					m_screenModeFragment = new MaScreenModeFragment();
				}
				// Same reason as the talkback panel: m_fishView is a new object after each
				// rebuild.
				m_screenModeFragment.setFishView(m_fishView);
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_screenModeFragment).commit();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_ma_fish_eye);
		
		Intent intent = getIntent();
		// When the record is missing the activity finishes before any view or receiver is set up;
		// the framework then skips onResume, and onDestroy checks m_receiveBroadCast for null.
		m_hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
		if (null == m_hmData)
		{
			finish();
			return;
		}
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		
		m_readDir = FileUtil.getPicPath();
		m_writeDir = FileUtil.getZoomPicture();
		m_layoutTitleBar = (LinearLayout)findViewById(R.id.title_bar);
		m_flTalkback = (FrameLayout)findViewById(R.id.fl_talkback);
		m_flBottom = (FrameLayout)findViewById(R.id.fl_bottom);
		m_flVideo = (FrameLayout)findViewById(R.id.fl_video);
		m_layoutVideo = (SquareLinearLayout)findViewById(R.id.layout_video);
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		// Shown only for the user's own devices that pass permission code 66; INVISIBLE keeps its
		// space in the title bar.
		btnRight.setVisibility(!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);
		btnRight.setText(R.string.all_setting);
		
		m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
		m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
		
		m_dialogWait = new TalkBackDialog(this);
		m_dialogWait.setText(R.string.vedio_start_talkback);
		
		m_strDevId = (String) m_hmData.get("DevId");
		m_strDevAlias = (String) m_hmData.get("DevAlias");
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		setTitle((String) m_hmData.get("DevAlias"));
		setBackButton();
		XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
		
		// Press and hold to talk: mute playback audio while talking, restore it on release
		LinearLayout layoutTalkback = (LinearLayout)findViewById(R.id.layout_talkback);
		layoutTalkback.setOnClickListener(m_onClickListener);
		// Returning false leaves the touch unconsumed so normal click handling still runs.
		layoutTalkback.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Nothing happens before the video exists. videoCtrlAudio toggles from the
						// state passed in, so passing true closes audio: open audio becomes
						// closed, m_bIsCloseAudioByTalk holds true, and the fragment is told
						// false.
						if(m_bIsCreateVideo)
						{
							m_talkBack.setSilent(true);
							m_bIsCloseAudioByTalk = m_bIsOpenAudio;
							m_dialogWait.show();
							if(m_bIsOpenAudio)
							{
								videoCtrlAudio(m_bIsOpenAudio);
								if(null != m_talkbackFragment)
								{
									m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
								}
							}
						}
						break;
					// The dialog is dismissed even when no video exists. Audio is reopened only if
					// it was open at press and is still closed now: passing false to
					// videoCtrlAudio opens it again.
					case MotionEvent.ACTION_UP:
						if(m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						if(m_bIsCreateVideo)
						{
							m_talkBack.setSilent(false);
							if(m_bIsCloseAudioByTalk && !m_bIsOpenAudio)
							{
								videoCtrlAudio(m_bIsOpenAudio);
								if(null != m_talkbackFragment)
								{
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
		// Read before the first tab is checked so the arm fragment is created with this state.
		m_s32AlarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
		((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
		registerReceiver();
	}

	/**
	 * Returning false from the callback lets the Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message message)
		{
			switch(message.what)
			{
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument)message.obj;
				String[] strArrayLabel = stDocument.getArrayLabels();
				// Only the last label of the document path picks the branch; the label array is
				// assumed non-empty.
				String strLastLabel = strArrayLabel[strArrayLabel.length - 1];
				if(strLastLabel.equals("AreaDevList"))
				{
					HashMap<String, Object> hmAreaDevList = XmlDevice.parseLnListNoType(stDocument.getDocument(), strArrayLabel);
					// Look for the smoke switch device (CtlType 10)
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)hmAreaDevList.get("Ln");
					// The first entry with CtlType 10 wins; an unparsable CtlType stays 0 and the
					// entry is skipped.
					for(HashMap<String, Object> obj : list)
					{
						int s32CtrlType = 0;
						try
						{
							s32CtrlType = Integer.parseInt((String)obj.get("CtlType"));
						} 
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
						if(10 == s32CtrlType)
						{
							m_s32DevNo = XmlDevice.getS32Value((String)obj.get("DevNo"));
							ToastUtil.showTips(R.string.setting_smoke_switch_get);
							m_bCtrlSmokeSwichEn = true;
							break;
						}
					}
				}
				else
				{
					LogUtil.d("lastLabel=" + strLastLabel);
				}
				break;
			// Struct reply: the first entry whose area or device number is non-zero is taken as
			// the smoke switch.
			case 36912:
				StructSmokeSwith stSSmokeSwith = (StructSmokeSwith)message.obj;
				if(null != stSSmokeSwith)
				{
					StructSmokeSwith.SmokeSwith[] arrayStSmokeSwitches = stSSmokeSwith.getStSmokeSwith();
					for(int i = 0; i < arrayStSmokeSwitches.length; i++)
					{
						if(0 != arrayStSmokeSwitches[i].getAreaNo() || 0 != arrayStSmokeSwitches[i].getDevNo())
						{
							m_s32DevNo = arrayStSmokeSwitches[i].getDevNo();
							ToastUtil.showTips(R.string.setting_smoke_switch_get);
							m_bCtrlSmokeSwichEn = true;
							break;
						}
					}
				}
				break;
			default:
				LogUtil.d("message.what=" + message.what);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Asks for the area-1 device list from offset 0, naming the labels wanted back; replies go to
	 * m_handler.
	 */
	private void reqAreaDevList()
	{
		HashMap<String,String> editMapLabel = new HashMap<String,String>();
		editMapLabel.put("AreaNo", XmlDevice.setS32Value(1));
		editMapLabel.put("Offset", XmlDevice.setS32Value(0));
		byte[] arrayByteBody = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaDevList", editMapLabel, 
				new String[]{"AreaNo", "Total", "Offset", "Ln"});
		NetManage.getSingleton().reqTap(m_handler, arrayByteBody, 41222);
	}
	
	private void reqAreaDevListStruct()
	{
		// Set before the request so isGSM already answers true; setDeviceInfo selects the device
		// before the group request.
		m_bIsGSM = true;
		NetManage.getSingleton().setDeviceInfo(m_strDevId);
		NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
	}
	
	
	private void registerReceiver()
	{
		// Alarm state updates and screen on/off
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE_ALARM_STATUS");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(m_receiveBroadCast, filter);
	}
	
	@Override
	protected void onResume()
	{
		new MaDataBase(this);
		m_bIsResumed = true;
		m_bIsPrivacy = false;
		// Skipped when a screen-on broadcast has already rebuilt the video.
		if(!m_bIsCreateVideo)
		{
			createVideoAndTalk();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Cleared first so a screen-on broadcast arriving while paused does not restart video.
		m_bIsResumed = false;
		if(m_bIsCreateVideo)
		{
			destroyVideoAndTalk();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		if(null != m_receiveBroadCast)
		{
			unregisterReceiver(m_receiveBroadCast);
		}
		// Video may still exist if onPause did not tear it down, so it is checked again here.
		if(m_bIsCreateVideo)
		{
			destroyVideoAndTalk();
		}
		super.onDestroy();
	}
	
	private void createVideoAndTalk()
	{
		createVideoView();
		createTalkBack();
		// Set only after both objects exist, since the other methods use the flag as proof that
		// both are non-null.
		m_bIsCreateVideo = true;
	}
	
	private void destroyVideoAndTalk()
	{
		if(null != m_localVideoFragment)
		{
			// Recording can only be started through videoRecord, which updates this fragment, so
			// without the fragment there is nothing to stop; stopping first keeps its record state
			// in step.
			if(m_fishView.isRecord())
			{
				m_fishView.stopRecordVideo();
				m_localVideoFragment.stopRecord();
			}
		}
		removeVideoView();
		destroyTalkBack();
		m_bIsCreateVideo = false;
	}
	
	private void createVideoView()
	{
		// Connection mode 45 selects the FishViewVf view; every other mode uses FishViewEx.
		if (45 == SharedPreferencesUtil.getConnectionMode(m_strDevId))
		{
			m_fishView = new FishViewVf(this);
		}
		else
		{
			m_fishView = new FishViewEx(this);
		}
		
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());

		String strP2pId = (String) m_hmData.get("P2pId");
		String strP2pPsw = (String) m_hmData.get("P2pUserPwd");
		// P2P is used only when enabled and the record has a P2P id; the same test at the
		// NetManageAll hookup below keeps the two steps consistent.
		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
		{
			NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
			stNetInfo.setDid(strP2pId);
		}

		// Connection type 5 is used while privacy mode is on
		stNetInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
		stNetInfo.setId(m_strDevId);
		// Channel 0 is always requested.
		stNetInfo.setCh(0);
		m_fishView.setNetInfo(stNetInfo);
		
		m_fishView.setNetManage(NetManage.getSingleton().getManage());
		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
		{
			m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		}
		
		m_fishView.setShowBorder(false);
		LinearLayout.LayoutParams layoutParamsFishView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_layoutVideo.addView(m_fishView, layoutParamsFishView);
		
		// In privacy mode the view is still added but playback never starts; only a tip is shown.
		if (m_bIsPrivacy)
		{
			ToastUtil.showTips(R.string.setting_privacy_function_on);
		}
		else
		{
			m_fishView.startRealPlayMain();
		}
		
		// The screen mode panel must point at the newly created view
		if(null != m_screenModeFragment)
		{
			m_screenModeFragment.setFishView(m_fishView);
		}
	}
	
	/**
	 * True only when the same channel is tapped again within 800 ms of a recorded first tap.
	 * Example: channel 2 at t=1000 records and returns false; channel 2 at t=1500 gives true;
	 * channel 3 at t=1500 gives false and keeps channel 2 recorded. The time is not refreshed on a
	 * double tap, so a third tap at t=1700 is also true.
	 */
	public boolean checkDoubleClick(int s32Num)
	{
		boolean bIsDoubleClick = false;
		if(System.currentTimeMillis() > m_s64TapPressedTime + 800)
		{
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = s32Num;
		}
		else
		{
			if(System.currentTimeMillis() <= m_s64TapPressedTime + 800 && m_s32TapChannel == s32Num)
			{
				bIsDoubleClick = true;
			}
		}
		return bIsDoubleClick;
	}
	
	private void removeVideoView()
	{
		if(null != m_fishView )
		{
			// Playback is stopped before destroy, then the view leaves the layout and the field is
			// nulled so later checks see no view.
			if(m_fishView.isPlay())
			{
				m_fishView.stopPlayReal();
			}
			m_fishView.destroy();
			m_layoutVideo.removeView(m_fishView);
			m_fishView = null;
		}
	}
	
	private void createTalkBack()
	{
		// Built without P2P or connection type; only registration server, account and device id
		// are set.
		m_talkBack = new TalkBack(this);
		
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		stNetInfo.setId(m_strDevId);
		m_talkBack.setNetInfo(stNetInfo);
	
		// The talkback panel must use the new talkback instance
		if(null != m_talkbackFragment)
		{
			m_talkbackFragment.setTalkBack(m_talkBack);
		}
		
		// Resumes talking right away if the panel stayed open across a pause or screen-off.
		if(View.VISIBLE == m_flTalkback.getVisibility())
		{
			m_talkBack.play();
		}
	}
	
	private void destroyTalkBack()
	{
		m_talkBack.stop();
		// The fragment is told to drop its reference so it does not use the destroyed object.
		m_talkBack.destroy();
		m_talkBack = null;
		if(null != m_talkbackFragment)
		{
			m_talkbackFragment.destroyTalkBack();
		}
	}
	
	/**
	 * Toggles video audio.
	 * @param bIsOpenAudio current state: true - audio is open and gets closed, false - audio is closed and gets opened
	 */
	@Override
	public void videoCtrlAudio(boolean bIsOpenAudio)
	{
		// Needs m_fishView, so this is only valid while m_bIsCreateVideo is true.
		if(!bIsOpenAudio)
		{
			m_fishView.openAudio();
			m_bIsOpenAudio = true;
		}
		else
		{
			m_fishView.closeAudio();
			m_bIsOpenAudio = false;
		}
	}
	
	public void videoShotScreen()
	{
		if(m_fishView.isPlay())
		{
			m_fishView.shotScreen();
			// Rescans the whole picture directory after every shot, not just the new file.
			getImage();
		}
	}
	
	public void videoRecord()
	{
		if(m_fishView.isPlay())
		{
			if(m_fishView.isRecord())
			{
				m_fishView.stopRecordVideo();
				// m_localVideoFragment is used without a null check, so the local video tab must
				// have been opened first.
				m_localVideoFragment.stopRecord();
			}
			else
			{
				m_fishView.startRecordVideo();
				m_localVideoFragment.startRecord();
			}
		}
	}
	
	// Writes a scaled-down copy of every picture that has no copy yet
	private void getImage()
	{
		// File names are appended straight to the directory strings, so both directories are
		// expected to end with a separator.
		m_files = new File(m_readDir);
		m_arrayFileName = m_files.list();
		
		for(String strName : m_arrayFileName)
		{
			String strReadFilePath = m_readDir + strName;
			String strOutFilePath = m_writeDir + strName;
			Bitmap bmpScale = scaleImage(strReadFilePath);
			if(null != bmpScale)
			{
				// saveImage skips names that already exist, so only pictures without a copy are
				// written, though each one is still decoded.
				saveImage(bmpScale, strOutFilePath);
			}
		}
	}
	
	private Bitmap scaleImage(String strPath)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// First pass reads only the size, without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, opt);
		
		int s32ImageWidth = opt.outWidth;
		int s32ImageHeight = opt.outHeight;
		int s32Scale = 1;
		// Integer ratios against 270 by 480; the larger wins. Example: 1920x1080 gives 7 and 2, so
		// 7; a 200x300 image gives 0 and 0, so the factor stays 1.
		int s32ScaleWidth = s32ImageWidth / 270;
		int s32ScaleHeight = s32ImageHeight / 480;
		
		if(s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1)
		{
			s32Scale = s32ScaleWidth;
		}
		else if(s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1)
		{
			s32Scale = s32ScaleHeight;
		}
		// BitmapFactory rounds the sample size down to a power of two, so 7 decodes at one quarter
		// size.
		opt.inSampleSize = s32Scale;
		opt.inJustDecodeBounds = false;
		// Null when the file cannot be decoded; getImage then skips it.
		Bitmap bm = BitmapFactory.decodeFile(strPath, opt);
		return bm;
	}
	
	private void saveImage(Bitmap bitmap, String strPath)
	{
		m_files = new File(strPath);
		try {
			// An existing output file is left untouched.
			if(!m_files.exists())
			{
				FileOutputStream out = new FileOutputStream(m_files);
				try
				{
					// Flushed only when compression succeeds; close always runs through finally,
					// and open or write errors are only logged.
					if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					{
						out.flush();
					}
				}
				finally
				{
					out.close();
				}
			}
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape hides the title and bottom bars, lets the video fill the window and turns on
		// fullscreen; portrait restores all three.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) // Landscape: video fills the screen
		{
			m_layoutTitleBar.setVisibility(View.GONE);
			m_flBottom.setVisibility(View.GONE);
			m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			hideBar();
		}
		else
		{
			m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			m_layoutTitleBar.setVisibility(View.VISIBLE);
			m_flBottom.setVisibility(View.VISIBLE);
			showBar();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	public int getDevNo()
	{
		// Returns 0 until the handler has found a smoke switch.
		return m_s32DevNo;
	}
	
	@Override
	public String getDevId()
	{
		return m_strDevId;
	}
	
	@Override
	public boolean isGSM()
	{
		return m_bIsGSM;
	}
	
	/**
	 * Shows the status bar.
	 */
	private void showBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
		// Clears only FLAG_FULLSCREEN and keeps the other window flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setAttributes(attrs); 
	}
	

	/**
	 * Hides the status bar.
	 */
	private void hideBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
		getWindow().setAttributes(attrs);
	}
	
	/**
	 * @return true if a smoke switch device was found and can be controlled
	 */
	public boolean isCtrlSmokeSwich()
	{
		return m_bCtrlSmokeSwichEn;
	}
	
	/**
	 * @return true - video audio is open, false - video audio is closed
	 */
	@Override
	public boolean isOpenAudio()
	{
		return m_bIsOpenAudio;
	}

	@Override
	public void setDevPrivacy(boolean isPrivacy)
	{
		m_bIsPrivacy = isPrivacy;
	}

	
	/**
	 * Handles alarm updates and screen on/off events for the lifetime of the activity.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			if(strAction.equals("ACTION_UPDATE_ALARM_STATUS"))
			{
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
				// Only this device's updates are applied; -1 marks a missing AlarmStatus extra.
				if(m_strDevId.equals(strDevId) && -1 != s32AlarmStatus)
				{
					m_s32AlarmStatus = s32AlarmStatus;
					if(null == m_armFragment)
					{
						// Created here if the tab was never opened, so the state survives until it
						// is shown.
						m_armFragment = new MaArmFragment();
						m_armFragment.setAlarmState(m_s32AlarmStatus);
					}
					m_armFragment.setAlarmStateView(s32AlarmStatus);
				}
			}
			else if(strAction.equals(Intent.ACTION_SCREEN_ON))
			{	
				// Rebuilds only while resumed, so turning the screen on over a paused activity
				// starts nothing.
				if(!m_bIsCreateVideo && m_bIsResumed)
				{
					createVideoAndTalk();
				}
			}
			else if(strAction.equals(Intent.ACTION_SCREEN_OFF))
			{
				// Tears down even while resumed; m_bIsResumed stays true so the next screen-on
				// rebuilds.
				if(m_bIsCreateVideo)
				{
					destroyVideoAndTalk();
				}
			}
		}
	}

	@Override
	public long getDevType()
	{
		return m_s64DevType;
	}
	
	@Override
	public String getDevName()
	{
		return m_strDevAlias;
	}
}
