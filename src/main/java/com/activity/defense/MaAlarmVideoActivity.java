/*
 * Plays live video from the camera linked to an incoming alarm push, next to a list of that
 * camera's alarms and a two-way talkback panel. onCreate parses the launching intent into a
 * StructAlarmInfo that fixes the device id and channel. onResume builds the single video view and
 * the TalkBack object, and onStop, a screen-off broadcast or opening a different alarm tears them
 * down; m_bIsCreateVideo keeps either step from running twice. Later alarms for the same camera
 * and channel join the shared list, while others raise a dialog that can restart playback on the
 * new camera. Clicks and broadcasts change the control icons by posting codes to m_handlerUi, and
 * a timer hides the control bar five seconds after it was last shown.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.database.MaDataBase;
import com.quarevex.MaAlarmVideoInfoFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.priteto.R;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.FileUtil;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaAlarmVideoActivity extends MaBaseVideoActivity
{
    /**
     * Message codes handled by m_handlerUi. Each one switches a button icon, shows or hides the
     * control bar, or rebuilds the video after a new alarm is chosen.
     */
    private final int					VIDEO_PLAY_SHOW				= 1;
    private final int					VIDEO_STOP_SHOW				= 2;
    private final int					VIDEO_VOICE_OPEN_SHOW		= 3;
    private final int					VIDEO_VOICE_CLOSE_SHOW		= 4;
    private final int					VIDEO_CTRL_BAR_HIDDEN		= 5;
    private final int					VIDEO_CTRL_BAR_SHOW			= 6;
    private final int					VIDEO_RESET					= 7;

    private LinearLayout                m_llVideoCtrl;
    private FrameLayout					m_flTalkback;
    private LinearLayout                m_llCtrl;
    private LinearLayout                m_titleBar;
    private RadioGroup					m_rgFragmentCtrl;

    private Button						m_btnStop;
    private Button						m_btnVideoAudio;
    private Button						m_btnVideoRecord;
    private Button						m_btnVideoScreen;
    private Button						m_btnVideoStream;
  
    private MaAlarmVideoInfoFragment    m_alarmVideoInfoFragment;
    private MaRealSingleFragment		m_realSingleFragment;
    private MaTalkbackFragment          m_talkbackFragment;
    private TalkBackDialog				m_dialogWait;

    private TalkBack                    m_talkBack;
    /**
     * Holds a single view at index 0, allocated in createVideoView. destroyVideoView nulls that
     * slot but keeps the array, so index 0 is the only entry ever read.
     */
    private VideoBaseView[]				m_videoViews;
    private PowerManager.WakeLock       m_wakeLock;
    private Dialog                      m_dialogNewAlarm;

    private MaDataBase					m_dataBase;

    /**
     * Alarms shown by the info fragment. onNewIntent appends only alarms whose camera and channel
     * match m_strDevId and m_s32DevCh, and choosing a different alarm clears the list down to that
     * one entry.
     */
    private ArrayList<StructAlarmInfo>  m_listAlarmInfo;

    private ReceiveBroadCast			m_receiveBroadCast;

    /**
     * Camera id and channel being played. They come from the relate fields of the first alarm and
     * are replaced when the user opens an alarm for another camera; createVideoView and
     * createTalkBack read them.
     */
    private String 						m_strDevId;
    private int							m_s32DevCh;

    /**
     * Set once a touch turns PTZ on through the fragment, and reset to false each time a video
     * view is created.
     */
    public boolean                      m_bIsOpenPtz;
    private boolean						m_bIsOpenAudio;
    /**
     * Records whether video sound was on when push-to-talk was pressed, so that releasing the
     * button can turn it back on.
     */
    private boolean						m_bIsCloseAudioByTalk;
    private boolean						m_bIsPrivacy;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk. Lifecycle and screen callbacks
     * check it so that neither step runs twice in a row.
     */
    private boolean						m_bIsCreateVideo;
    /**
     * Set in onResume and cleared in onStop; a screen-on broadcast rebuilds the video only while
     * this is true.
     */
    private boolean						m_bIsVisible;
    private boolean						m_bIsLandScape;
    /**
     * Matches the stream-button label. It is true right after creation, and then the next tap
     * starts the main stream through startRealPlayMain.
     */
    private boolean						m_bIsSmooth;

    /**
     * Screenshots are read from m_readDir and their scaled copies are written to m_writeDir. File
     * names are appended to these strings with no separator added.
     */
    private String						m_readDir;
    private String						m_writeDir;
    private File						m_files;
    private String[]					m_arrayFileName;

    /**
     * The pending task that hides the bar, and its timer. Both are changed only under the
     * activity's monitor, and a task that no longer matches m_task does nothing.
     */
    private HiddenTask					m_task;
    private Timer						m_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on together with the wake lock, which onResume acquires and onStop
        // releases.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager localPowerManager = (PowerManager)this.getSystemService(POWER_SERVICE);
        m_wakeLock = localPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        m_readDir = FileUtil.getPicPath();
		m_writeDir = FileUtil.getZoomPicture();

        setContentView(R.layout.activity_ma_alarm_video);
        setBackButton();
        setTitle(R.string.dialog_device_alarm_please_note);

        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_llCtrl = (LinearLayout) findViewById(R.id.ll_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_llVideoCtrl = (LinearLayout) findViewById(R.id.layout_videoCtrl);

        m_listAlarmInfo = new ArrayList<StructAlarmInfo>();

        // The first alarm decides which camera and channel this session plays.
        StructAlarmInfo stAlarmInfo = this.getAlarmInfo(getIntent());
        m_listAlarmInfo.add(stAlarmInfo);

		m_strDevId = stAlarmInfo.getRelateIpcId();
		m_s32DevCh = stAlarmInfo.getRelateCh();
		
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_dialogWait = new TalkBackDialog(this);
        m_dialogWait.setText(R.string.vedio_start_talkback);

        m_talkbackFragment = new MaTalkbackFragment();
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();

        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
		// Push-to-talk: mute the video sound while the button is held
		layoutTalkback.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					// videoCtrlAudio takes the current state and flips it, so passing true turns
					// sound off. For example, with m_bIsOpenAudio true, the call closes audio and
					// sets the field false, and the fragment then receives false.
					case MotionEvent.ACTION_DOWN:
						m_talkBack.setSilent(true);
						m_bIsCloseAudioByTalk = m_bIsOpenAudio;
						m_dialogWait.show();
						if (m_bIsOpenAudio)
						{
							videoCtrlAudio(m_bIsOpenAudio);
							if (m_talkbackFragment != null)
								m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
						}
						break;

					// Releasing reopens the video audio that the press closed.
					case MotionEvent.ACTION_UP:
						m_talkBack.setSilent(false);
						m_dialogWait.dismiss();
						// Sound is reopened only if the press closed it and nothing has reopened
						// it since.
						if (m_bIsCloseAudioByTalk && !m_bIsOpenAudio)
						{
							videoCtrlAudio(m_bIsOpenAudio);
							if (m_talkbackFragment != null)
								m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
						}
						break;
				}
				// Returning false leaves the event for the view's normal handling, so the click
				// listener still runs.
				return false;
			}
		});

        m_rgFragmentCtrl = (RadioGroup)findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
		((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

		// Starting icons: audio shown as off, and the control bar visible with its 5000 ms hide
		// timer started.
		m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
		
		m_dataBase = new MaDataBase(this);

		m_bIsPrivacy = false;

		// Listens for screen on/off and playback-state broadcasts; onDestroy unregisters it.
		this.registerReceiver();
    }

    /**
     * Builds an alarm record from the "IT_ACTION" and "IT_ALARM_INFO" extras. The payload is read
     * as XML when the action is "ACTION_ALARM_XML" and as JSON otherwise. A parse failure is
     * printed and leaves the defaults: empty ids and channel -1.
     */
    private StructAlarmInfo getAlarmInfo(Intent intent)
	{
		StructAlarmInfo stAlarmInfo = new StructAlarmInfo();
		String strAction = intent.getStringExtra("IT_ACTION");
		String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");

		String strDevId = "";
		String strRelateIpcId = "";
		int s32RelateIpcCh = -1;
		int s32Channel = -1;
		
		// Only a document whose last label is InfoPush is read. Any other document leaves every
		// field at its default.
		if(strAction.equals("ACTION_ALARM_XML"))
		{
			byte[] data = strAlarmInfo.getBytes();
			InputStream inStream = new ByteArrayInputStream(data);
			
			try
			{
				Document document = XmlDevice.parseInStreamToDoc(inStream);
				String[] arrayLabels = XmlDevice.getXmlLabel(document);
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
	
				if (strLastLabel.equals("InfoPush"))
				{
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
	
					strDevId = XmlDevice.getStrResult(mapLabel.get("DevId"));
					stAlarmInfo.setAlarmDevId(strDevId);
					stAlarmInfo.setAlarmDevAlias(XmlDevice.getStrResult(mapLabel.get("Alias")));
	
					String strZoneName = XmlDevice.getStrResult(mapLabel.get("ZoneName"));
					// Uses the sub-device name when the zone name is empty.
					if (TextUtils.isEmpty(strZoneName))
						strZoneName = XmlDevice.getStrResult(mapLabel.get("SubDevName"));
					stAlarmInfo.setAlarmSubDevAlias(strZoneName);
					stAlarmInfo.setAlarmCodeName(AlarmUtil.getAlarmtString(XmlDevice.getStrResult(
							mapLabel.get("AlarmEvent"))));
					stAlarmInfo.setAlarmTime(XmlDevice.getStrResult(mapLabel.get("AlarmTime")));
	
					strRelateIpcId = XmlDevice.getStrResult(mapLabel.get("RelateIpc"));
					s32RelateIpcCh = XmlDevice.getS32Value(mapLabel.get("RelateChannel"));

					// Channel is used only when RelateIpc is empty, as chosen below.
					s32Channel = XmlDevice.getS32Value(mapLabel.get("Channel"));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
	        {
				JSONObject jsonObject = new JSONObject(strAlarmInfo);
	            // JSON keys: "id" is the alarming device, "vid" the related camera, "c" its
	            // channel and "s" the event code. The alias is looked up in the database, and the
	            // time is left empty.
	            if (!jsonObject.isNull("id"))
	            {
	                String strAlarmEvent = jsonObject.getString("s");
	
	                strDevId = jsonObject.getString("id");
	                strRelateIpcId = jsonObject.getString("vid");
					s32RelateIpcCh = jsonObject.getInt("c");

	                String strAlias = m_dataBase.getDevAlias(strDevId);
	                String strAlarmCodeName = AlarmUtil.getAlarmtString(strAlarmEvent);

					stAlarmInfo.setAlarmDevId(strDevId);
					stAlarmInfo.setAlarmDevAlias(strAlias);
					stAlarmInfo.setAlarmCodeName(strAlarmCodeName);
					stAlarmInfo.setAlarmTime("");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Without a related camera the alarming device itself is shown
		if (TextUtils.isEmpty(strRelateIpcId))
		{
			stAlarmInfo.setRelateIpcId(strDevId);
			stAlarmInfo.setRelateCh(s32Channel);
		}
		else
		{
			stAlarmInfo.setRelateIpcId(strRelateIpcId); 
			stAlarmInfo.setRelateCh(s32RelateIpcCh);
		}

		return stAlarmInfo;
	}

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        StructAlarmInfo stAlarmInfo = this.getAlarmInfo(intent);

        String strRelateIpcId = stAlarmInfo.getRelateIpcId();
		int s32DevCh = stAlarmInfo.getRelateCh();

        if (m_strDevId.equals(strRelateIpcId) && (m_s32DevCh == s32DevCh))
        {
            m_listAlarmInfo.add(stAlarmInfo);
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
        }
        else
            this.showHaveNewAlarmDialog(stAlarmInfo);
    }

    /**
     * Only one prompt exists at a time, because a prompt that is showing is cancelled before the
     * field is replaced.
     */
    private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo)
    {
        if ((m_dialogNewAlarm != null) && m_dialogNewAlarm.isShowing())
            m_dialogNewAlarm.cancel();

        String strAlarmDevAlias = alarmInfo.getAlarmDevAlias();
        String strAlarmSubDevAlias = alarmInfo.getAlarmSubDevAlias();
        String strAlarmCodeName = alarmInfo.getAlarmCodeName();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);

        Button btnPositive = (Button) view.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) view.findViewById(R.id.btn_negative);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessageName = (TextView) view.findViewById(R.id.tv_message_name);
        TextView tvMessageCode = (TextView) view.findViewById(R.id.tv_message_code);
        
        tvTitle.setText(R.string.video_alarm_new_info);
        tvMessageName.setText(strAlarmDevAlias);
        tvMessageCode.setText(strAlarmSubDevAlias + "  " + strAlarmCodeName);
        btnPositive.setText(R.string.video_alarm_at_once_view);

        btnPositive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				// Stops the current camera first. The ids are then switched before VIDEO_RESET
				// runs 1000 ms later, because createVideoAndTalk reads them.
				destroyVideoAndTalk();
	
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);
                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
			
				m_strDevId = alarmInfo.getRelateIpcId();
				m_s32DevCh = alarmInfo.getRelateCh();
			
                m_dialogNewAlarm.cancel();
			
                m_handlerUi.sendEmptyMessageDelayed(VIDEO_RESET, 1000);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_dialogNewAlarm.cancel();
            }
        });

        m_dialogNewAlarm = new Dialog(this, R.style.newAlarmDialogStyle);
        m_dialogNewAlarm.setContentView(view);
        m_dialogNewAlarm.show();

        // Size is applied after show(): 250 dp wide, with height wrapping the content.
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }  	
	
	public ArrayList<StructAlarmInfo> getAlarmInfos()
	{
		return m_listAlarmInfo;
	}

	/**
	 * The first touch that reaches the activity asks the fragment to enable PTZ. After setPtzCtrl
	 * returns true, later touches skip the call.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!m_bIsOpenPtz)
			m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);

		return super.onTouchEvent(event);
	}

    /**
     * Private overload of Context.registerReceiver; it keeps the receiver in a field for
     * onDestroy.
     */
    private void registerReceiver()
	{
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(VideoBaseView.BROADCAST_FLAG);
		this.registerReceiver(m_receiveBroadCast, filter);
	}
    /**
     * Video and talkback are created here rather than in onCreate, so returning from the
     * background rebuilds them.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (m_wakeLock != null && !m_wakeLock.isHeld())
            m_wakeLock.acquire();
        m_bIsVisible = true;
       
        if (!m_bIsCreateVideo)
			this.createVideoAndTalk();
    }

    /**
     * Resources are released before super.onStop, and the video is rebuilt on the next onResume.
     */
    @Override
    protected void onStop()
    {
		if (m_wakeLock != null && m_wakeLock.isHeld())
            m_wakeLock.release();

		m_bIsVisible = false;
		if (m_bIsCreateVideo)
			this.destroyVideoAndTalk();
		
        super.onStop();
    }

	@Override
    protected void onDestroy()
	{
		if (m_receiveBroadCast != null)
			unregisterReceiver(m_receiveBroadCast);

		super.onDestroy();
	}

    /**
     * The video view is built before the talkback object, and the flag is set only after both
     * exist.
     */
    private void createVideoAndTalk()
	{
		this.createVideoView();
		this.createTalkBack();

		m_bIsCreateVideo = true;
	}

    /**
     * Also resets the audio state, its icon and the fragment's audio state, so the next creation
     * starts with sound off.
     */
    private void destroyVideoAndTalk()
	{
		this.destroyVideoView();
		this.destroyTalkBack();
		
		m_bIsCreateVideo = false;
		m_bIsOpenAudio = false;
		m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		if (m_talkbackFragment != null)
			m_talkbackFragment.videoCtrlAudio(false);
	}
   

    /**
     * Shown when the talkback tab is chosen without audio permission. OK re-checks the first tab,
     * which brings back the info fragment.
     */
    private void showDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.vedio_record_permissions_prompt);
		builder.setMessage(R.string.vedio_all_permissions_prompt_content);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				((RadioButton)m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

    /**
     * The argument is the current state, not the wanted one: true closes audio and false opens it.
     * The method then stores the flipped state and posts the matching icon. It needs
     * m_videoViews[0] to exist.
     */
    @Override
	public void videoCtrlAudio(boolean bIsOpenAudio)
	{
		if (bIsOpenAudio)
		{
			m_videoViews[0].closeAudio();
			m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);

			m_bIsOpenAudio = false;
		}
		else
		{
			m_videoViews[0].openAudio();
			m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);

			m_bIsOpenAudio = true;
		}
	}

	/**
	 * Stops the running stream and starts the other one, and the label names the stream now
	 * playing. From smooth it starts the main stream and shows "standard"; from standard it calls
	 * startRealPlay and shows "smooth".
	 */
	private void changeVedioStream()
	{
		if (m_bIsSmooth)
		{
			m_videoViews[0].stopPlayReal();
			m_videoViews[0].startRealPlayMain();
			m_btnVideoStream.setText(R.string.vedio_standard);
		}
		else
		{
			m_videoViews[0].stopPlayReal();
			m_videoViews[0].startRealPlay();
			m_btnVideoStream.setText(R.string.vedio_smooth);
		}

		// Same as plain negation of the flag.
		m_bIsSmooth = !m_bIsSmooth ? true : false;
	}

	// Writes scaled-down copies of the captured pictures into the zoom directory
	private void getImage()
	{
		// Every file in the read directory is scaled. saveImage skips any name already present in
		// the write directory, so only new screenshots are written.
		m_files = new File(m_readDir);
		m_arrayFileName = m_files.list();
		
		for (String strName : m_arrayFileName)
		{
			String strReadFilePath = m_readDir + strName;
			String strOutFilePath = m_writeDir + strName;
			Bitmap bmpScale = scaleImage(strReadFilePath);
			if (bmpScale != null)
				saveImage(bmpScale, strOutFilePath);
		}
	}


	/**
	 * The first decode reads only the bounds. The sample size is the larger of width/270 and
	 * height/480, using integer division, and is at least 1.
	 */
	private Bitmap scaleImage(String strPath)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, opt);

		int s32ImageWidth = opt.outWidth;
		int s32ImageHeight = opt.outHeight;

		int s32Scale = 1;
		int s32ScaleWidth = s32ImageWidth / 270;
		int s32ScaleHeight = s32ImageHeight / 480;

		// Example: 1920x1080 gives 7 and 2, so 7. 1080x1920 gives 4 and 4, and the first branch
		// takes 4. 200x300 gives 0 and 0, so 1 is kept. Android may round the sample size down to
		// a power of two.
		if (s32ScaleWidth >= s32ScaleHeight && s32ScaleWidth >= 1)
		{
			s32Scale = s32ScaleWidth;
		}
		else if (s32ScaleWidth < s32ScaleHeight && s32ScaleHeight >= 1)
		{
			s32Scale = s32ScaleHeight;
		}

		opt.inSampleSize = s32Scale;
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(strPath, opt);

		return bm;
	}
	
	/**
	 * An existing file is left untouched. PNG is lossless, so the quality value 100 has no effect.
	 * The stream is closed in finally, and errors are only printed.
	 */
	private void saveImage(Bitmap bitmap, String strPath)
	{
		m_files = new File(strPath);

		if (!m_files.exists())
		{
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(m_files);

				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
				{
					out.flush();
				}
			}

			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Maps the checked button to its position: 0 is the alarm info tab and 1 is talkback.
			int s32Index = group.indexOfChild(group.findViewById(checkedId));
	
			if (s32Index == 0)
			{
				if (m_alarmVideoInfoFragment == null)
					m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
				// commitAllowingStateLoss lets the swap go through even if it runs after the state
				// has been saved.
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
						m_alarmVideoInfoFragment).commitAllowingStateLoss();
			}
			else if (s32Index == 1)
			{
				if (!PermissionUtil.isHasAudioPermission())
				{
					showDialog();
				}
				else
				{
					if (m_talkbackFragment == null)
						m_talkbackFragment = new MaTalkbackFragment();
					// The fragment receives the current TalkBack and audio state before it is
					// attached, because createTalkBack replaces m_talkBack each time video is
					// rebuilt.
					m_talkbackFragment.setTalkBack(m_talkBack);
					m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,
							m_talkbackFragment).commitAllowingStateLoss();
				}
			}
		}
	};


    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each button except the stream toggle shows the control bar again and restarts its
            // hide timer. Audio, record and screenshot act only while video is playing.
            switch (v.getId())
            {
                case R.id.btn_stop:
					m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					// Toggles playback, and the icon then shows the action the next tap will take.
					if (m_videoViews[0].isPlay())
					{
						m_videoViews[0].stopPlayReal();
						m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
					}
					else
					{
						m_videoViews[0].startRealPlay();
						m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
					}
					break;
				
				case R.id.btn_audio:
					m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					if (m_videoViews[0].isPlay())
					{
						videoCtrlAudio(m_bIsOpenAudio);
						if (m_talkbackFragment != null)
							m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					}
					break;
				
				case R.id.btn_record:
					m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					if (m_videoViews[0].isPlay())
					{
						if (m_videoViews[0].isRecord())
						{
							m_videoViews[0].stopRecord();
							m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
							ToastUtil.showTips(R.string.video_take_video_finish);
						}
						else
						{
							m_videoViews[0].startRecord();
							m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
							ToastUtil.showTips(R.string.vedio_start_replay_local);
						}
					}
					break;
				
				case R.id.btn_screenshot:
					m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					if (m_videoViews[0].isPlay())
					{
						// The screenshot is taken before scaling, so the scaled copies include the
						// new capture.
						m_videoViews[0].shotScreen();
						getImage();
					}
					break;
				
				case R.id.tv_video_stream:
					changeVedioStream();
					break;
				
				case R.id.btn_full_screen:
					m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					if (m_bIsLandScape)
						exitFullScreen();
					else
						enterFullScreen();
					break;
				
				case R.id.iv_close:
					m_flTalkback.setVisibility(View.GONE);
					// Closing the panel also stops talkback, and createTalkBack resumes play only
					// while the panel is visible.
					m_talkBack.stop();
					break;
				
				default:
					break;
            }
        }
    };
   
	/**
	 * Forces an orientation, and onConfigurationChanged then sets the request back to free sensor
	 * rotation.
	 */
	public void exitFullScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public void enterFullScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Clears FLAG_FULLSCREEN to show the status bar again; hideBar sets the same flag.
	 */
	private void showBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	private void hideBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * Landscape hides the control panel, title bar and status bar, and portrait brings them back.
	 * m_bIsLandScape drives the full-screen button and the Back key.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			m_bIsLandScape = true;
			m_llCtrl.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);

			hideBar();
		}
		else
		{
			m_bIsLandScape = false;
			m_llCtrl.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);

			showBar();
		}
		
		// Returns to free sensor rotation after a forced change, so the device can rotate the view
		// again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(configuration);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Acts only on the first Back event (repeat count 0): it leaves landscape first and
		// finishes otherwise. The method returns false for every key without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (m_bIsLandScape)
				this.exitFullScreen();
			else
				this.finish();
		}
		
		return false;
	}

    /**
     * Created during field initialisation, so messages run on the main thread. Timer and broadcast
     * code post here instead of touching views directly.
     */
    Handler m_handlerUi = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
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
					m_llVideoCtrl.setVisibility(View.GONE);
					break;

				case VIDEO_CTRL_BAR_SHOW:
					m_llVideoCtrl.setVisibility(View.VISIBLE);
					// Each show restarts the countdown, so the bar hides 5000 ms after the last
					// interaction.
					setHiddenTime(5000);
					break;

				case VIDEO_RESET:
					// Rebuilds the video for the camera chosen in the new-alarm dialog, then
					// refreshes the list.
					createVideoAndTalk();

					m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
					break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void createVideoView()
	{
		// Each creation starts on the smooth label with PTZ off and makes a new fragment, because
		// destroyVideoView leaves nothing reusable.
		m_bIsSmooth = true;
		m_btnVideoStream.setText(R.string.vedio_smooth);
		
		m_bIsOpenPtz = false;

		m_realSingleFragment = new MaRealSingleFragment();

		m_videoViews = new VideoBaseView[1];

		VideoBaseView videoView;
		// The view class depends on the connection mode stored for the device.
		if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45)
			videoView = new VideoViewEx(this);
		else
			videoView = new VideoView(this);
	
		// Connection data comes from the stored registration server, port and account. A P2P id
		// from the database is added to NetManageAll only when P2P is enabled and the id is
		// non-empty.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());

		String strP2pId = m_dataBase.getDevP2pId(m_strDevId);
		String strP2pPsw = m_dataBase.getDevP2pPsw(m_strDevId);
		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
		{
			NetManageAll.getSingleton().addDevice(strP2pId, strP2pPsw);
			stNetInfo.setDid(strP2pId);
		}
	
		// The privacy flag replaces the stored connection mode with a fixed type. It is read only
		// here, so it applies from the next creation.
		stNetInfo.setType(m_bIsPrivacy ? 5 :
			SharedPreferencesUtil.getConnectionMode(m_strDevId));
		stNetInfo.setId(m_strDevId);
		stNetInfo.setCh(m_s32DevCh);
		
		videoView.setNetInfo(stNetInfo);

		videoView.setNetManage(NetManage.getSingleton().getManage());

		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId))
		{
			videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		}
		videoView.setPtzCtrl(true);
		
		videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener()
		{
			@Override
			public void setOnClick(int s32Cmd, int s32Num)
			{
				// Command 1 from the view shows the control bar and plays the view at the given
				// index through the fragment.
				if (s32Cmd == 1)
				{
					m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					m_realSingleFragment.playRealView(s32Num);
				}
			}
		}, 0);

		m_videoViews[0] = videoView;

		m_realSingleFragment.setReal(m_videoViews);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo,
				m_realSingleFragment).commitAllowingStateLoss();
		
		// Syncs the full-screen button icon with the orientation in effect at creation time.
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			m_bIsLandScape = false;
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
		}
		else
		{
			m_bIsLandScape = true;
			m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
		}

		// Starts playback at the only index.
		m_realSingleFragment.playRealView(0);
	}

    /**
     * Stops playback if it is running, destroys the view and clears the slot. The array itself
     * stays.
     */
    private void destroyVideoView()
	{
		if (m_videoViews[0] != null && m_videoViews[0].isPlay())
			m_videoViews[0].stopPlayReal();

		if (m_videoViews[0] != null)
			m_videoViews[0].destroy();
		
		m_videoViews[0] = null;

	}

    /**
     * Talkback uses the same server and account as the video, with the device id but no channel.
     */
    private void createTalkBack()
    {
        m_talkBack = new TalkBack(this);

        StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setName(SharedPreferencesUtil.getAccount());
		stNetInfo.setId(m_strDevId);
		
        m_talkBack.setNetInfo(stNetInfo);
		
		if (m_talkbackFragment != null)
			m_talkbackFragment.setTalkBack(m_talkBack);
		
		// Playback resumes only when the talkback panel is visible, for example after a screen-off
		// and screen-on cycle.
		if (m_flTalkback.getVisibility() == View.VISIBLE)
			m_talkBack.play();

    }

	/**
	 * Also tells the fragment to drop its TalkBack, which then holds no stale object until
	 * createTalkBack passes a new one.
	 */
	private void destroyTalkBack()
    {
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
		
		if (m_talkbackFragment != null)
			m_talkbackFragment.destroyTalkBack();
    }

	// Hides the video control bar after the given delay in milliseconds
	private synchronized void setHiddenTime(int s32Time)
	{
		// Cancels any earlier task and timer, so only the latest request hides the bar.
		if (m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}

		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		// A daemon timer thread runs the task, which hides the bar through the handler.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

    private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized (MaAlarmVideoActivity.this)
			{
			// A task that a newer setHiddenTime call has replaced exits without hiding the bar.
			if (m_task != this)
				return;

			m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
			
			// Clears both fields after posting, so the next setHiddenTime call starts fresh.
			if (m_task != null)
			{
				m_task.cancel();
				m_task = null;
			}

			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}
			}
		}
	}

    @Override
    public boolean isOpenAudio()
    {
        return m_bIsOpenAudio;
    }

    /**
     * Stored only; createVideoView reads it the next time the video is built.
     */
    @Override
    public void setDevPrivacy(boolean isPrivacy)
    {
        m_bIsPrivacy = isPrivacy;
    }

    @Override
    public long getDevType()
    {
        return 0;
    }

    @Override
    public String getDevName()
    {
        return null;
    }

    @Override
    public String getDevId()
    {
        return m_strDevId;
    }

	/**
	 * Screen-on rebuilds only when nothing is created and the activity is visible, and screen-off
	 * tears down whatever exists. Any other action (only VideoBaseView.BROADCAST_FLAG is
	 * registered) sets the play icon from "DATA_VIDEO_PLAY", and a missing extra means stopped.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			
			if (strAction.equals(Intent.ACTION_SCREEN_ON))
			{
				if (!m_bIsCreateVideo && m_bIsVisible)
					createVideoAndTalk();
			}
			else if (strAction.equals(Intent.ACTION_SCREEN_OFF))
			{
				if (m_bIsCreateVideo)
					destroyVideoAndTalk();
			}
			else
			{
				if (intent.getBooleanExtra("DATA_VIDEO_PLAY", false))
					m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
				else
					m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
			}
		}
	}

}
