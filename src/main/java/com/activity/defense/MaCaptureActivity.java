/*
 * Scans a barcode with the camera and turns the decoded text into either a device ID to register
 * on the server or a peripheral ID handed back to the caller. The camera opens once the preview
 * surface exists, and a CaptureActivityHandler then drives decoding while handleDecode receives
 * each decoded result. For an add-device scan, a dialog shows the ID; one button resumes scanning
 * and the other sends an AddNewDev XML request through NetManage. The reply and a 20-second
 * timeout both arrive on m_netHandler. The ACTIVITY_CLASS extra picks the flow, and the manual
 * button opens a form whose OK result ends this screen the same way as a successful add.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaCaptureActivity extends MaBaseActivity implements SurfaceHolder.Callback
{
	/**
	 * Intent extra key whose int value, read into m_s32ActivityType in onCreate, selects how
	 * handleDecode treats a result; a missing extra reads as 0, which handleDecode rejects with an
	 * error toast and finish.
	 */
	public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";
	public static final int ACTIVITY_ADD_DEVICE = 1;
	public static final int ACTIVITY_ADD_PERIPHERAL_DEVICE = 2;
	
	// IPC声学绑定
	public static final int ADDITIONAL_FEATURES_TYPE_NULL = 0;
	/**
	 * Values for m_s32AdditionalFeaturesType, read from the "A" field of a scanned JSON code and
	 * passed to MaApplication after a successful add.
	 */
	public static final int ADDITIONAL_FEATURES_TYPE_IPC_ACOUSTIC = 1;
	public static final int ADDITIONAL_FEATURES_TYPE_ESPTOUCH = 2;
	
	/**
	 * Created by initCamera once the camera opens and reset to null in onPause, so network
	 * callbacks check for null before restarting decoding.
	 */
	private CaptureActivityHandler m_handler;
	private ViewfinderView m_viewfinderView;
	private SurfaceView m_surfaceView;
	/**
	 * True while the preview surface exists; set in surfaceCreated, cleared in surfaceDestroyed,
	 * and read by onResume to decide whether to open the camera now or wait for the callback.
	 */
	private boolean m_bIshasSurface;
	/**
	 * Never assigned in this class, so the decode handler is always built with null formats and
	 * character set.
	 */
	private Vector<BarcodeFormat> m_vecDecodeFormats;
	private String m_strCharacterSet;
	private InactivityTimer m_inactivityTimer;
	private MediaPlayer m_mediaPlayer;
	private boolean m_bIsPlayBeep;
	private boolean m_bIsVibrate;
	/**
	 * Vibration length in milliseconds used by playBeepSoundAndVibrate; the beep volume below
	 * applies to both stereo channels.
	 */
	public static final long VIBRATE_DURATION = 200L;
	private final float BEEP_VOLUME = 0.10f;
	/**
	 * Bright-screen wake lock taken in onResume and released in onPause.
	 */
	private PowerManager.WakeLock m_wakeLock;
	
	private RelativeLayout m_layoutCamera;
	
	// 扫描后确认的Dialog
	private Dialog m_sureDialog;
	// 等待Dialog
	private LoadingDialog m_dialogWait;
	/**
	 * ID from the last scan, shown in the confirm dialog and sent as DevId, Psw and Alias;
	 * reqAddNewDev may write a "THO"-prefixed value back into it.
	 */
	private String m_strDevId;
	// Port 为 18034 的设备, 添加时 DevId 加 "THO" 前缀
	private boolean m_bIsAutoStorage;
	/**
	 * Device type from the "T" field, shifted left 24 bits; it is sent only when m_bIsHaveDevType
	 * is true.
	 */
	private long m_s64DevType;
	private boolean m_bIsHaveDevType;
	// 动类型附加特性
	private int m_s32AdditionalFeaturesType;
	
	/**
	 * User type from preferences; reqAddNewDev maps 8 to ReqType 3 and 9 to ReqType 2, and any
	 * other value sends no ReqType.
	 */
	private int m_s32UserType;
	
	/**
	 * A new timer and task are made for each AddNewDev request; stopTimeTask tears both down.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;
	
	private int m_s32ActivityType;
	
	/**
	 * Set true in onResume and tested in onPause before closing the camera driver; nothing in this
	 * class sets it false.
	 */
	private boolean m_bIsOk;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 保持屏幕长亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 手机锁屏保持界面
		m_wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(
		        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
		                .getSimpleName());
		setContentView(R.layout.activity_ma_capture);
		setTitle(R.string.title_add_device);
		m_layoutCamera = (RelativeLayout)findViewById(R.id.layout_camera);
		Button tvRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.all_manual);
		ViewUtil.setViewListener(this, R.id.tv_back, m_onClickListener);
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		m_viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
		m_surfaceView = (SurfaceView)findViewById(R.id.preview_view);
		// Told of activity on each decode and shut down in onDestroy.
		m_inactivityTimer = new InactivityTimer(this);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		// Dialog.cancel() fires this listener, so the reply paths that cancel the wait dialog, and
		// the back key, all stop the timeout timer and no late timeout message is posted.
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				stopTimeTask();
			}
		});
		m_s32UserType = SharedPreferencesUtil.getUserType();
		// Read once here; handleDecode branches on it for every scan.
		m_s32ActivityType = getIntent().getIntExtra(ACTIVITY_CLASS, 0);
	}
	
	/**
	 * Shared by the title bar buttons and the two buttons inflated into the confirm dialog.
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_back:
				{
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				// The confirm dialog's positive button drops the scanned ID and resumes decoding.
				case R.id.btn_positive:
				{
					m_handler.restartPreviewAndDecode();
					m_sureDialog.cancel();
					break;
				}
				case R.id.btn_negative:
				{
					// The negative button is the one that submits: the wait dialog appears and the
					// AddNewDev request is sent.
					m_sureDialog.cancel();
					m_dialogWait.show();
					reqAddNewDev();
					break;
				}
				case R.id.btn_right:
				{
					// Manual entry; its result comes back in onActivityResult.
					Intent intent = new Intent(MaCaptureActivity.this, MaAddDeviceActivity.class);
					MaCaptureActivity.this.startActivityForResult(intent, 0);
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Created with the activity, so it runs on the main thread; it gets the NetManage reply
	 * (CMD_XML) and the TimeoutTask message 12287, and may act after onPause, hence the null
	 * checks on m_handler.
	 */
	private Handler m_netHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
				{
					StructDocument stDocument = (StructDocument)msg.obj;
					Document document = stDocument.getDocument();
					String strDocLabels[] = stDocument.getArrayLabels();
					// The last label in the document path names the command; only AddNewDev
					// replies are acted on, any other label is ignored.
					String strLabel = strDocLabels[strDocLabels.length - 1];
					if ("AddNewDev".equals(strLabel))
					{
						HashMap<String, String> parseMapLabel = XmlDevice.parseThird(document);
						String strErr = XmlDevice.getStrValue(parseMapLabel.get("Err"));
						// Error code "00" means the device was added: the type and features go to
						// MaApplication and the main screen opens; any other code resumes scanning
						// and shows that code's message.
						if (strErr.equals("00"))
						{
							m_dialogWait.cancel();
							MaApplication.setIsUpdateDevListAddDev(true);
							MaApplication.setAddDevType(m_s64DevType);
							MaApplication.setAddDevFeaturesType(m_s32AdditionalFeaturesType);
							startActivity(new Intent(MaCaptureActivity.this, MaMainActivity.class));
							finish();
						}
						else
						{
							m_dialogWait.cancel();
							if (m_handler != null)
							{
								m_handler.restartPreviewAndDecode();
							}
							ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
						}
					}
					break;
				}
				// 请求超时
				case 12287:
				{
					// Timeout path: cancelling the wait dialog also clears the timer via its
					// cancel listener, then scanning resumes.
					m_dialogWait.cancel();
					ToastUtil.showTips(R.string.all_network_timeout);
					if (m_handler != null)
					{
						m_handler.restartPreviewAndDecode();
					}
					break;
				}
			}
			return false;
		}
	});
	
	/**
	 * Builds the AddNewDev request from the account, user type and last scanned fields, sends it
	 * and starts the timeout.
	 */
	private void reqAddNewDev()
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount",
		        XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevOwnerId",
		        XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		if (m_s32UserType == 8)
		{
			editMapLabel.put("ReqType", XmlDevice.setS32Value(3));
		}
		else if (m_s32UserType == 9)
		{
			editMapLabel.put("ReqType", XmlDevice.setS32Value(2));
		}
		// The prefix is stored back into m_strDevId, so every call made while m_bIsAutoStorage is
		// true adds it again; handleDecode resets the flag to false on each add-device scan.
		m_strDevId = (m_bIsAutoStorage == true) ? "THO" + m_strDevId : m_strDevId;
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		// The device ID doubles as password and alias.
		editMapLabel.put("Psw", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Alias", XmlDevice.setStrValue(m_strDevId));
		if (m_bIsHaveDevType == true)
		{
			editMapLabel.put("DevType", XmlDevice.setS64Value(m_s64DevType));
		}
		// R.array.AddNewDev supplies the label list used to serialize the map under Pat/AddNewDev.
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AddNewDev", editMapLabel,
		        R.array.AddNewDev);
		// The reply is delivered to m_netHandler as a CMD_XML message.
		NetManage.getSingleton().reqTap(m_netHandler, bytesXml, 242);
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		// 20000 ms is 20 seconds; if no reply cancels the wait dialog first, TimeoutTask posts
		// 12287.
		m_timer.schedule(m_timeoutTask, 20000L);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_wakeLock != null && !m_wakeLock.isHeld())
		{
			m_wakeLock.acquire();
		}
		SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
		// If the surface survived the pause, surfaceCreated will not fire again, so the camera is
		// opened here.
		if (m_bIshasSurface)
		{
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		}
		else
		{
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The beep is allowed only in normal ringer mode, so silent or vibrate mode disables it;
		// vibration is always turned on.
		m_bIsPlayBeep = true;
		AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			m_bIsPlayBeep = false;
		}
		initBeepSound();
		m_bIsVibrate = true;
		m_bIsOk = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Decoding is stopped synchronously before the camera driver closes, and the handler is
		// dropped so initCamera makes a new one on resume.
		if (m_handler != null)
		{
			m_handler.quitSynchronously();
			m_handler = null;
		}
		if (m_bIsOk)
		{
			CameraManager.get().closeDriver();
		}
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The beep player and wait dialog are released here, not in onPause, so they survive pause
		// and resume.
		m_inactivityTimer.shutdown();
		if (m_mediaPlayer != null)
		{
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		if (m_dialogWait.isShowing())
		{
			m_dialogWait.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Receives each decoded result, gives feedback, then parses the text according to
	 * m_s32ActivityType.
	 */
	public void handleDecode(Result result, Bitmap barcode)
	{
		m_inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		LogUtil.d("resultString = " + resultString);
		JSONObject jsonObj;
		Intent intent;
		switch (m_s32ActivityType)
		{
			case ACTIVITY_ADD_DEVICE:
			{
				// Per-scan flags are reset; m_s32AdditionalFeaturesType is not, so a code without
				// "A" keeps the earlier value.
				m_bIsAutoStorage = false;
				m_bIsHaveDevType = false;
				m_s64DevType = 0;
				// Four formats are tried in order: JSON with "D" (optional "A" and "T"), JSON with
				// "Id" (optional "Port"), JSON with "DevID", then plain text split on "-".
				try
				{
					jsonObj = new JSONObject(resultString);
					m_strDevId = jsonObj.getString("D");
					try
					{
						// A missing or non-numeric "A" is only logged.
						m_s32AdditionalFeaturesType = Integer.parseInt(jsonObj.getString("A"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						int s32DevType = Integer.parseInt(jsonObj.getString("T"));
						// The shift is done in 64-bit long arithmetic; for
						// example T "3" gives 3 << 24 = 50331648.
						m_s64DevType = ((long)s32DevType << 24);
						m_bIsHaveDevType = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Without a usable "T" the request carries no DevType.
						m_bIsHaveDevType = false;
					}
					showSureDialog();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					try
					{
						jsonObj = new JSONObject(resultString);
						m_strDevId = jsonObj.getString("Id");
						try
						{
							// Port "18034" makes reqAddNewDev prefix the ID with "THO".
							if ("18034".equals(jsonObj.getString("Port")))
							{
								m_bIsAutoStorage = true;
							}
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
						showSureDialog();
					}
					catch (Exception e2)
					{
						try
						{
							jsonObj = new JSONObject(resultString);
							m_strDevId = jsonObj.getString("DevID");
							showSureDialog();
						}
						catch (Exception e3)
						{
							e2.printStackTrace();
							// Plain text needs exactly three dash-separated parts and the middle
							// one is the ID; for example "X-AB12-Y" gives "AB12", while "AB12" or
							// "X-AB12" fails and closes the screen.
							String[] strArray = resultString.split("-");
							if (strArray.length == 3)
							{
								m_strDevId = strArray[1];
								showSureDialog();
							}
							else
							{
								ToastUtil.showTips(R.string.add_device_code_error);
								finish();
							}
						}
					}
				}
				break;
			}
			case ACTIVITY_ADD_PERIPHERAL_DEVICE:
			{
				// A peripheral code is JSON with "WlId", or raw text of exactly nine characters;
				// either is returned to the caller as the "WlId" extra.
				try
				{
					jsonObj = new JSONObject(resultString);
					intent = new Intent();
					intent.putExtra("WlId", jsonObj.getString("WlId"));
					setResult(RESULT_OK, intent);
					finish();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// JSON without "WlId" also throws JSONException and lands here, where the
					// whole text is tested for length 9.
					if (!TextUtils.isEmpty(resultString) && resultString.length() == 9)
					{
						Intent intentResult = new Intent();
						intentResult.putExtra("WlId", resultString);
						setResult(RESULT_OK, intentResult);
						finish();
					}
					else
					{
						ToastUtil.showTips(R.string.add_device_code_error);
						finish();
					}
				}
				break;
			}
			default:
			{
				ToastUtil.showTips(R.string.add_device_code_error);
				finish();
				break;
			}
		}
	}
	
	/**
	 * An IOException returns quietly with no decode handler; a RuntimeException blacks out the
	 * preview and shows a camera permission prompt.
	 */
	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			CameraManager.get().openDriver(surfaceHolder, m_layoutCamera);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return;
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			m_surfaceView.setBackgroundResource(R.color.black);
			m_viewfinderView.setBackgroundResource(R.color.black);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.capture_camera_permissions_prompt);
			builder.setMessage(R.string.vedio_all_permissions_prompt_content);
			builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.create().show();
			return;
		}
		// The decode handler is created only once the driver opens, and only if none exists yet.
		if (m_handler == null)
		{
			m_handler = new CaptureActivityHandler(this, m_vecDecodeFormats, m_strCharacterSet);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The guard keeps a second callback from opening the camera twice.
		if (!m_bIshasSurface)
		{
			m_bIshasSurface = true;
			initCamera(holder);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_bIshasSurface = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	public ViewfinderView getViewfinderView()
	{
		return m_viewfinderView;
	}
	
	/**
	 * Returns null before the camera opens and after onPause.
	 */
	public Handler getHandler()
	{
		return m_handler;
	}
	
	public void drawViewfinder()
	{
		if (m_viewfinderView != null)
		{
			m_viewfinderView.drawViewfinder();
		}
	}
	
	private void initBeepSound()
	{
		// The player is built once and kept across resumes; it is not created if the beep was
		// disabled at this resume.
		if (m_bIsPlayBeep && m_mediaPlayer == null)
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mediaPlayer.setOnCompletionListener(m_onCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try
			{
				m_mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
				        file.getLength());
				// The descriptor is closed once the player has its source.
				file.close();
				m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				m_mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// With a null player playBeepSoundAndVibrate skips the sound but still vibrates.
				m_mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Rewinds after each play so the next start() plays the beep from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener m_onCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer m_mediaPlayer)
		{
			m_mediaPlayer.seekTo(0);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// An OK result from manual entry ends this screen like a successful scan-add; missing
		// extras default to type 0 and features 0.
		if (resultCode == RESULT_OK)
		{
			long s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
			int s32AdditionalFeaturesType = intent.getIntExtra("IT_RESULT_DATA_KEY", 0);
			MaApplication.setIsUpdateDevListAddDev(true);
			MaApplication.setAddDevType(s64DevType);
			MaApplication.setAddDevFeaturesType(s32AdditionalFeaturesType);
			startActivity(new Intent(this, MaMainActivity.class));
			finish();
		}
	}
	
	private void playBeepSoundAndVibrate()
	{
		// The beep needs both the ringer-mode flag and a prepared player.
		if (m_bIsPlayBeep && m_mediaPlayer != null)
		{
			m_mediaPlayer.start();
		}
		if (m_bIsVibrate)
		{
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/**
	 * 打开摄像头的提示框.
	 */
	public void showCameraDialog()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(R.string.capture_capture_scan_tips_dialog);
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * 扫描成功后询问是否添加的 dialog.
	 */
	public void showSureDialog()
	{
		LayoutInflater inflate = LayoutInflater.from(this);
		View dialogAdd = inflate.inflate(R.layout.dialog_scan_result_device, null);
		TextView tvDid = (TextView)dialogAdd.findViewById(R.id.tv_deviceId);
		ButtonUtil.setButtonListener(dialogAdd, R.id.btn_positive, m_onClickListener);
		ButtonUtil.setButtonListener(dialogAdd, R.id.btn_negative, m_onClickListener);
		tvDid.setText(m_strDevId);
		m_sureDialog = new Dialog(this, R.style.BaseDialogStyle);
		// Tapping outside cannot dismiss it, so one of the two buttons must be pressed to continue
		// or resume scanning.
		m_sureDialog.setCanceledOnTouchOutside(false);
		m_sureDialog.setContentView(dialogAdd);
		m_sureDialog.show();
		// The window is resized after show() to 250 dp wide, content height, centred.
		WindowManager.LayoutParams layoutParams = m_sureDialog.getWindow().getAttributes();
		layoutParams.width = ViewUtil.dp2px(250);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		m_sureDialog.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * 扫描结果不符合要求时提示的Dialog.
	 */
	public void showWrongDialog()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.capture_scan_wrong);
		dialogBuilder.setMessage(R.string.capture_scan_wrong_tips);
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Closing this dialog resumes decoding.
				m_handler.restartPreviewAndDecode();
				dialog.cancel();
			}
		});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void stopTimeTask()
	{
		// Null checks let this run more than once, for example on a reply after a timeout.
		if (m_timeoutTask != null)
		{
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * Runs on the Timer's background thread, so it only posts a message for m_netHandler to handle
	 * on the main thread.
	 */
	class TimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			m_netHandler.sendEmptyMessage(12287);
		}
	}
}
