/*
 * Records a short alarm clip from the back camera and microphone, shows the user's position on a
 * Baidu map, and sends a one-key alarm that may be followed by a video upload. The user switches
 * to the record view and starts a countdown of about ten seconds. Either the countdown or a tap
 * stops it. Each preview frame is cropped, converted, rotated and stamped with the time, then goes
 * to the RecordCore handle and the on-screen YuvSurface. Meanwhile a worker thread feeds
 * microphone PCM to the same handle. The upload button sends the OneKeyAlarm request; its reply on
 * m_handler either starts UpLoadVideoFile on the recorded file or closes the screen, with
 * background events posting command codes to m_handerUi for all view work.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.seldeto.api.RecordCore;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTransAlarmVideo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;
import com.view.UpLoadVideoFile;
import com.view.YuvDraw;
import com.view.YuvSurface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaRecorderActivity extends MaBaseActivity implements
		SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback {
	/**
	 * Native RecordCore handle from RMOpenHandle; stopRecord stops and closes it and then resets
	 * it to 0.
	 */
	private long m_s64Handle;
	/**
	 * Set to true by startRecord and never cleared, so the OneKeyAlarm reply can tell whether a
	 * video file was made. m_bIsRecording, by contrast, drops back to false on stop.
	 */
	private boolean m_bIsRecord;
	/**
	 * Output file of the recording, built from m_strAlarmId, so every recording in one activity
	 * instance gets the same path.
	 */
	private String m_strPath;
	private YuvSurface m_yuvSurface;
	private SurfaceView m_surfaceView;
	private SurfaceHolder m_surfaceHolder;
	private Button m_btnRecord;
	private Button m_btnLocation;
	private ImageView m_ivStart;
	private Button m_btnUpload;
	private TextView m_tvTime;
	private double m_dCurrentlon;
	private double m_dCurrentla;

	private MapView m_mapBaidu;
	private BaiduMap m_baiduMap;
	private GeoCoder m_geoCoder;
	private String m_strAddress;
	/**
	 * Marks that the pending reverse geocode came from a POI tap, so the reply appends
	 * m_strAddress to the address it shows.
	 */
	private boolean m_bIsMapPoiClick;
	private TextView m_tvCoordinate;
	private TextView m_tvddress;
	/**
	 * Seconds left on the countdown; the countdown thread writes it and CMD_UPDATE_TIME displays
	 * it.
	 */
	private int m_s32Second;
	private LinearLayout m_llLocation;
	private TextView m_tvExplain;
	private UpLoadVideoFile m_upLoadVideoFile;
	private ProgressBar m_pbUpload;
	private TextView m_tvUpload;
	/**
	 * True between startRecord and stopRecord. The audio loop runs only while it is true, and
	 * onPreviewFrame drops frames while it is false.
	 */
	private boolean m_bIsRecording;
	private boolean m_bIsPreviewRunning;
	private Button m_btnRight;
	private TextView m_tvBack;
	 private AudioRecord m_audioRecord; 
	 private int m_s32RecordBufferSize;
	private String m_strAlarmId;
	/**
	 * Identity token of the current countdown. It is volatile so the countdown thread sees
	 * stopRecording or onDestroy clearing it. A newer startRecording replaces it, which makes an
	 * older thread end without posting CMD_STOP.
	 */
	private volatile Object m_objCountdownToken;
	private Camera m_camera;
	private final int CMD_STOP = 2;
	private final int CMD_RECORD = 3;
	private final int CMD_UPLOAD_VIDEO_START = 4;
	private final int CMD_UPLOAD_VIDEO_SUCCESS = 5;
	private final int CMD_UPLOAD_VIDEO_FAIL = 6;
	private final int CMD_UPDATE_TIME = 7;
	private final int CMD_UPDATE_RECORD = 8;
	private final int CMD_ONE_KEY_ALARM = 9;
	/**
	 * Upload progress written by processUpLoad and displayed by CMD_UPDATE_RECORD as a percentage.
	 */
	private int m_s32PerVideo;
	/**
	 * Preview size requested in surfaceChanged; onPreviewFrame assumes every NV21 frame has
	 * exactly these dimensions.
	 */
	private int VIDEO_WIDTH = 320;
	private int VIDEO_HEIGHT = 240;
	
	/**
	 * Size of the stored frame after cropping and a quarter turn: 240 wide by 240 * 3 / 4 = 180
	 * high, the same values passed to RMSetFileInfo.
	 */
	private int SAVE_WIDTH = VIDEO_HEIGHT;
	private int SAVE_HEIGHT = VIDEO_HEIGHT * 3 / 4;
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_record:
				showRecordUI();
				break;

			case R.id.iv_start:
				// A tap while recording stops early through the same CMD_STOP path the countdown
				// uses.
				if (m_bIsRecording) {
					m_handerUi.sendEmptyMessage(CMD_STOP);
				} else {
					startRecording();
				}
				break;

			case R.id.btn_location:
				locationMap(MaApplication.getCurrentla(),
						MaApplication.getCurrentlon(),
						MaApplication.getAddress());
				break;

			case R.id.btn_upload:
				sendOneKeyAlarm();
				m_btnUpload.setClickable(false);
				m_ivStart.setClickable(false);
				m_btnRecord.setClickable(false);
				m_btnLocation.setClickable(false);
				break;

			case R.id.btn_right:
				// Cancel from the record view returns to the map view. If a recording is running,
				// it stops it the same way CMD_STOP does.
				showLocationUI();
				if (m_bIsRecording) {
					stopRecord();
					m_btnRecord.setText(R.string.recorder_video_recording_success);
					ToastUtil.showTips(R.string.recorder_video_recording_success);
					stopRecording();
				}
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Replies to requests sent with this handler, such as sendOneKeyAlarm. Only a reply
			// whose last label is OneKeyAlarm is acted on.
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();

				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				if ("OneKeyAlarm".equals(strLastLabel)) {
					// A failed reply is ignored here, so the screen stays open with its controls
					// as they were.
					if (!XmlDevice.parseReqIsSuccess(document)) {
						return false;
					}

					// With a recording made, the reply's Ip and Port become the upload target.
					// DbIp, DbPort and AlarmNumber travel with the account in
					// StructTransAlarmVideo, and the file at m_strPath is uploaded. Without a
					// recording, only the alarm is reported and the screen closes.
					if (m_bIsRecord) {
						HashMap<String, String> mapLabel = XmlDevice
								.parseThird(document);
						String strIp = XmlDevice
								.getStrValue(mapLabel.get("Ip"));
						int s32Port = XmlDevice.getS32Value(mapLabel
								.get("Port"));
						String strDbIp = XmlDevice.getStrValue(mapLabel
								.get("DbIp"));
						int s32DbPort = XmlDevice.getS32Value(mapLabel
								.get("DbPort"));
						String strAlarmNumber = XmlDevice.getStrValue(mapLabel
								.get("AlarmNumber"));

						m_upLoadVideoFile = new UpLoadVideoFile();
						m_upLoadVideoFile
								.setOnUpLoadListener(m_onUpLoadListener);

						StructNetInfo stNetInfo = new StructNetInfo();
						stNetInfo.setDomain(strIp);
						stNetInfo.setPort(s32Port);
						m_upLoadVideoFile.setNetInfo(stNetInfo);

						StructTransAlarmVideo stTransAlarmVideo = new StructTransAlarmVideo();
						stTransAlarmVideo.setAccount(SharedPreferencesUtil
								.getAccount());
						stTransAlarmVideo.setAlarmNumber(strAlarmNumber);
						stTransAlarmVideo.setDbIp(strDbIp);
						stTransAlarmVideo.setDbPort(s32DbPort);
						m_upLoadVideoFile
								.SetTransAlarmVideo(stTransAlarmVideo);
						m_upLoadVideoFile.start(m_strPath);
					}else{
						m_handerUi.sendEmptyMessage(CMD_ONE_KEY_ALARM);
					}
				}
				break;
			}
			return false;
		}
	});

	/**
	 * These callbacks only store progress and post command codes, leaving every view update to
	 * m_handerUi.
	 */
	UpLoadVideoFile.OnUpLoadListener m_onUpLoadListener = new UpLoadVideoFile.OnUpLoadListener() {

		@Override
		public void startUpLoad() {
			m_handerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_START);
		}

		@Override
		public void processUpLoad(int s32Position) {
			m_s32PerVideo = s32Position;
			m_handerUi.sendEmptyMessage(CMD_UPDATE_RECORD);
		}

		@Override
		public void endUpLoad() {
			m_handerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_SUCCESS);
		}

		@Override
		public void failUpLoad() {
			m_handerUi.sendEmptyMessage(CMD_UPLOAD_VIDEO_FAIL);
		}
	};

	private Handler m_handerUi = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_STOP:
				// Both the countdown and a user tap can post CMD_STOP. This guard turns the second
				// one into a no-op once the first has stopped the recording.
				if (!m_bIsRecording) {
					break;
				}
				stopRecord();
				showLocationUI();
				m_btnRecord.setText(R.string.recorder_video_recording_success);
				ToastUtil
						.showTips(R.string.recorder_video_recording_success);
				stopRecording();
				break;

			case CMD_RECORD:
				// Recording begins here rather than in startRecording, so m_bIsRecording turns
				// true only when the main thread handles this message.
				startRecord();
				m_ivStart.setImageResource(R.drawable.replay_stop);
				break;

			case CMD_UPLOAD_VIDEO_START:
				ToastUtil.showTips(R.string.recorder_start_upload);
				m_pbUpload.setVisibility(View.VISIBLE);
				break;

			// Success and failure both turn the alarm dialog back on and close the screen; only
			// the toast differs.
			case CMD_UPLOAD_VIDEO_SUCCESS:
				ToastUtil.showTips(R.string.recorder_video_upload_video_success);
				MaApplication.setIsShowAlarmDialog(true);
				finish();
				break;

			case CMD_UPLOAD_VIDEO_FAIL:
				ToastUtil.showTips(R.string.recorder_video_upload_video_fail);
				MaApplication.setIsShowAlarmDialog(true);
				finish();
				break;

			case CMD_UPDATE_TIME:
				// Shows the remaining seconds, 9 down to 0 as the countdown runs.
				m_tvTime.setText(m_s32Second + "");
				m_tvExplain.setText(R.string.recorder_finish);
				break;

			case CMD_UPDATE_RECORD:
				m_pbUpload.setProgress(m_s32PerVideo);
				m_tvUpload.setText(m_s32PerVideo + "%");
				break;
				
			case CMD_ONE_KEY_ALARM:
				ToastUtil
				.showTips(R.string.recorder_one_key_alarm_success);
				MaApplication.setIsShowAlarmDialog(true);
				finish();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MaApplication.initLbs();
		setContentView(R.layout.activity_ma_recorder);
		initMap();
		initView();
		createAudioRecord();

		// The alarm id is the creation time in milliseconds. It names both the .264 video and the
		// .jpg picture.
		m_strAlarmId = System.currentTimeMillis() + "";

		initCamera();

		// The global alarm dialog is off while this screen is open. Every finishing path and
		// onDestroy turn it back on.
		MaApplication.setIsShowAlarmDialog(false);
		locationMap(MaApplication.getCurrentla(),
				MaApplication.getCurrentlon(), MaApplication.getAddress());
	}

	private void initView() {
		m_yuvSurface = (YuvSurface) findViewById(R.id.ys_video);
		m_pbUpload = (ProgressBar) findViewById(R.id.pb_upload);
		m_llLocation = (LinearLayout) findViewById(R.id.ll_location);
		m_tvCoordinate = (TextView) findViewById(R.id.tv_coordinate);
		m_tvddress = (TextView) findViewById(R.id.tv_address);
		m_tvUpload = (TextView) findViewById(R.id.tv_upload);
		m_tvExplain = (TextView) findViewById(R.id.tv_explain);
		m_tvTime = (TextView) findViewById(R.id.tv_time);
		m_surfaceView = (SurfaceView) findViewById(R.id.sf_camera);
		m_ivStart = (ImageView) ViewUtil.setViewListener(this, R.id.iv_start,
				m_onClickListener);
		m_btnLocation = ButtonUtil.setButtonListener(this, R.id.btn_location,
				m_onClickListener);
		m_btnRecord = ButtonUtil.setButtonListener(this, R.id.btn_record,
				m_onClickListener);
		m_btnUpload = ButtonUtil.setButtonListener(this, R.id.btn_upload,
				m_onClickListener);
		m_btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		m_btnRight.setText(R.string.all_cancel);

		m_tvExplain.setText(R.string.recorder_start_recording);
		// Start stays disabled until showRecordUI switches to the record view.
		m_ivStart.setClickable(false);

		m_tvBack = (TextView) ViewUtil.setViewListener(this, R.id.tv_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initMap() {
		m_mapBaidu = (MapView) findViewById(R.id.map_baidu);
		m_baiduMap = m_mapBaidu.getMap();
		m_mapBaidu.setZOrderMediaOverlay(true);
		MapView.setMapCustomEnable(true);
		m_geoCoder = GeoCoder.newInstance();
		m_geoCoder
				.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						// Only successful results move the marker; null or error results leave the
						// map as it was.
						if (result != null
								&& result.error == SearchResult.ERRORNO.NO_ERROR) {
							if (m_bIsMapPoiClick) {
								locationMap(
										result.getLocation().latitude,
										result.getLocation().longitude,
										result.getAddress() + m_strAddress);
								m_bIsMapPoiClick = false;
							} else {
								locationMap(result.getLocation().latitude,
										result.getLocation().longitude,
										result.getAddress());
							}
						}
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {

					}
				});
		m_baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// The POI name is wrapped in parentheses, for example a POI named Park becomes
				// (Park). It is appended after the geocoded address when the reply arrives.
				m_strAddress = "(" + poi.getName() + ")";
				m_bIsMapPoiClick = true;
				m_geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(poi.getPosition()));
				return true;
			}

			@Override
			public void onMapClick(LatLng ll) {
				m_geoCoder
						.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		});

	}

	private void initCamera() {
		m_surfaceHolder = m_surfaceView.getHolder();
		// The callbacks below open the camera when the surface appears, configure the preview when
		// it changes, and release the camera when it goes away.
		m_surfaceHolder.addCallback(this);
		m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onStop() {
		MaApplication.stopLbs();
		super.onStop();
	}

	@Override
	protected void onResume() {
		MaApplication.startLbs();
		super.onResume();
	}

	/**
	 * Adds one window width to the location panel's width and left margin. showLocationUI
	 * subtracts the same amounts, so the two calls must alternate or the panel drifts a window
	 * width each time.
	 */
	private void showRecordUI() {
		m_mapBaidu.onPause();
		m_baiduMap.clear();

		m_ivStart.setClickable(true);

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_llLocation
				.getLayoutParams();
		layoutParams.width += ViewUtil.getWindowWidth(this);
		layoutParams.leftMargin += ViewUtil.getWindowWidth(this);
		m_llLocation.setLayoutParams(layoutParams);

		m_tvBack.setVisibility(View.GONE);
		m_btnRight.setVisibility(View.VISIBLE);
	}

	private void locationMap(double dCurrentla, double dCurrentlon,
			String strAddress) {
		// Stores the coordinates that sendOneKeyAlarm later reports, redraws the marker, and shows
		// the values rounded to six decimals with the given address.
		m_dCurrentla = dCurrentla;
		m_dCurrentlon = dCurrentlon;
		showMap(dCurrentla, dCurrentlon);
		m_tvCoordinate.setText(getString(R.string.recorder_coordinates)
				+ round(dCurrentla, 6) + "," + round(dCurrentlon, 6));
		m_tvddress.setText(getString(R.string.recorder_address) + strAddress);
	}

	/**
	 * Uses DecimalFormat with the default locale's pattern, at most i fraction digits, and
	 * RoundingMode.UP, which rounds away from zero. With i = 6, 116.4039871 gives 116.403988 and
	 * -0.1234561 gives -0.123457; trailing zeros are dropped.
	 */
	private String round(double d, int i) {
		DecimalFormat formater = new DecimalFormat();
		formater.setMaximumFractionDigits(i);
		formater.setRoundingMode(RoundingMode.UP);
		return formater.format(d);
	}

	private void startRecording() {
		// Posts CMD_RECORD instead of recording directly, then starts a countdown thread bound to
		// a fresh token.
		m_handerUi.sendEmptyMessage(CMD_RECORD);
		m_s32Second = 10;
		final Object objToken = new Object();
		m_objCountdownToken = objToken;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Ten iterations of about 1 s. stopRecording clears the token, which ends the
				// loop at its next check.
				int s32Left = 10;
				// s32Left-- > 0 tests before decrementing, so the screen shows 9, 8, ..., 0 and
				// the thread sleeps ten times.
				while (objToken == m_objCountdownToken && s32Left-- > 0) {
					m_s32Second = s32Left;
					m_handerUi.sendEmptyMessage(CMD_UPDATE_TIME);
					SystemClock.sleep(1000);
				}
				// Only a countdown whose token is still current stops the recording. A cleared or
				// replaced token, or a recording already stopped, posts nothing.
				if (objToken == m_objCountdownToken && m_bIsRecording) {
					m_handerUi.sendEmptyMessage(CMD_STOP);
				}

			}
		}).start();
	}

	private void stopRecording() {
		// Clearing the token ends the countdown thread at its next check, before it can post
		// CMD_STOP.
		m_objCountdownToken = null;
		m_s32Second = 0;
		m_tvTime.setText("");
		m_tvExplain.setText(R.string.recorder_start_recording);
		m_ivStart.setImageResource(R.drawable.replay_play);
	}

	private void showMap(double dCurrentla, double dCurrentlon) {

		// Clearing all overlays keeps only the latest marker. The view is then fitted to bounds
		// built from that one point and set to zoom 18.
		m_baiduMap.clear();

		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		LatLng ll = new LatLng(dCurrentla, dCurrentlon);
		OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);
		m_baiduMap.addOverlay(oo);
		builder.include(ll);
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
		m_baiduMap.animateMapStatus(u);

		MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.zoomTo(18);
		m_baiduMap.setMapStatus(mapstatusUpdate);

	}

	private void sendOneKeyAlarm() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The coordinates are those last given to locationMap, sent unrounded as Java double
		// strings. The reply comes back to m_handler as CMD_XML.
		editMapLabel.put("Account",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel
				.put("IdentityId",
						XmlDevice.setStrValue(new DeviceUuidFactory(this)
								.getDeviceUuid()));
		editMapLabel.put("AlarmId",
				XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("UserDbId",
				XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
		editMapLabel.put("Event", XmlDevice.setStrValue("1915"));
		editMapLabel.put("Longitude",
				XmlDevice.setStrValue(m_dCurrentlon + ""));
		editMapLabel.put("Latitude", XmlDevice.setStrValue(m_dCurrentla + ""));
		editMapLabel.put("Height", XmlDevice.setS32Value(0));
		editMapLabel.put("UserData", XmlDevice.setStrValue(""));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "OneKeyAlarm",
				editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 3746);

	}

	protected void stopRecord() {
		// AudioThread holds the activity lock around RMEnqueuePcm. Clearing m_bIsRecording under
		// the same lock means no PCM is enqueued once the handle below is stopped and closed.
		m_audioRecord.stop();
		synchronized (this) {
			m_bIsRecording = false;
		}
		RecordCore.RMStopRun(m_s64Handle);
		RecordCore.RMCloseHandle(m_s64Handle);
		m_s64Handle = 0;
	}

	protected void startRecord() {
	
		m_bIsRecord = true;
		m_strPath = getLocalVideoPath();
		// The handle is opened and given the output path and the 240 x 180 frame size before
		// RMStartRun, and before any PCM or YUV reaches it.
		m_s64Handle = RecordCore.RMOpenHandle();
		RecordCore.RMSetFileInfo(m_s64Handle, m_strPath, SAVE_WIDTH,
				SAVE_HEIGHT);
		RecordCore.RMStartRun(m_s64Handle);
	

		m_audioRecord.startRecording();
		// Set after the AudioRecord starts and before the thread starts, so the audio loop does
		// not exit on its first check.
		m_bIsRecording = true;
		new Thread(new AudioThread()).start();
	}

	class AudioThread implements Runnable {

		@Override
		public void run() {
			try {
				// 320 bytes hold 160 16-bit mono samples, which is 20 ms at 8 kHz.
				byte[] arrayAudiodata = new byte[320];
				while (m_bIsRecording) {
					int s32ReadSize = m_audioRecord.read(arrayAudiodata, 0, 320);
					// ERROR_INVALID_OPERATION backs off 5 ms and retries. Zero and other negative
					// results loop again at once, and any exception ends the thread.
					if (AudioRecord.ERROR_INVALID_OPERATION != s32ReadSize) {
						if (s32ReadSize > 0) {
							synchronized (MaRecorderActivity.this) {
								// Rechecked under the lock, so a stopRecord that ran after the
								// outer loop test cannot have its closed handle used.
								if (m_bIsRecord && m_bIsRecording) {
									RecordCore.RMEnqueuePcm(m_s64Handle,
											arrayAudiodata, s32ReadSize);
								}
							}
						}
					} else {
						Thread.sleep(5);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void createAudioRecord() {
		// 采样率 8K，16BIT，单声道
		int s32SampleRateInHz = 8000;
		int s32ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int s32EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
		// The buffer is the platform minimum for 8 kHz, mono, 16-bit PCM.
		m_s32RecordBufferSize = AudioRecord.getMinBufferSize(s32SampleRateInHz,
				s32ChannelConfig, s32EncodingBitRate);
		m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				s32SampleRateInHz, s32ChannelConfig, s32EncodingBitRate,
				m_s32RecordBufferSize);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			// Scales the JPEG to 320 x 240 without keeping its aspect ratio and saves it beside
			// the video as <alarm id>.jpg at quality 100. It then restarts the preview, which the
			// camera stops after a picture is taken.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			int s32Width = bitmap.getWidth();
			int s32Height = bitmap.getHeight();
			float fScaleWidth = ((float) VIDEO_WIDTH) / s32Width;
			float fScaleHeight = ((float) VIDEO_HEIGHT) / s32Height;
			Matrix matrix = new Matrix();
			matrix.postScale(fScaleWidth, fScaleHeight);
			Bitmap bitMapNew = Bitmap.createBitmap(bitmap, 0, 0, s32Width,
					s32Height, matrix, true);
			if (bitmap != null & !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			File file = new File(getLocalPicPath());
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitMapNew.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (camera != null) {
			camera.startPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The camera was opened on the main thread, so this callback runs there too, serialised
		// with stopRecord.
		if (!m_bIsRecording){
			return;
		}
		Calendar cdar = Calendar.getInstance();
		cdar.get(Calendar.YEAR);
		int s32Month = cdar.get(Calendar.MONTH) + 1;
		int s32Day = cdar.get(Calendar.DAY_OF_MONTH);
		int s32Hour = cdar.get(Calendar.HOUR_OF_DAY);
		int s32Min = cdar.get(Calendar.MINUTE);
		int s32Sec = cdar.get(Calendar.SECOND);
		// Month-day and time, for example 03-05 09:07:03, drawn onto each frame.
		String strTime = String.format("%02d-%02d %02d:%02d:%02d", s32Month,
				s32Day, s32Hour, s32Min, s32Sec);

		int s32OldWidth = VIDEO_WIDTH;
		int s32OldHeight = VIDEO_HEIGHT;
		// Width and height swap because the crop is taken before a quarter turn. The crop is 180
		// wide by 240 high out of the 320 x 240 frame, and after rotation it is 240 x 180.
		int s32NewWidth = SAVE_HEIGHT;
		int s32NewHeight = SAVE_WIDTH;
		// 裁剪区域左上角位置
		int s32NewStartX = (s32OldWidth - s32NewWidth) / 2;
		// With 320 x 240 in and 180 x 240 out, the offsets are x = 70 and y = 0, which keeps the
		// middle columns.
		int s32NewStartY = (s32OldHeight - s32NewHeight) / 2;

		// 新数据 U、V 起始位置，旧数据大小
		int s32NewPosU = s32NewWidth * s32NewHeight;
		// For 180 x 240, U starts at 43200 and V at 54000. The source Y plane is 76800 bytes and
		// each source chroma plane 19200.
		int s32NewPosV = s32NewWidth * s32NewHeight * 5 / 4;
		int s32SizeY = s32OldWidth * s32OldHeight;
		int s32SizeUv = s32SizeY / 4;

		// NV21 转为 I420
		byte[] newYuv = new byte[data.length];
		// NV21 keeps V and U interleaved after Y. Each pair is split into a U plane at s32SizeY
		// and a V plane s32SizeUv bytes later.
		System.arraycopy(data, 0, newYuv, 0, s32SizeY);
		for (int i = 0; i < s32SizeUv; i++) {
			newYuv[s32SizeY + s32SizeUv + i] = data[i * 2 + s32SizeY];
			newYuv[s32SizeY + i] = data[i * 2 + s32SizeY + 1];
		}
		// 裁剪成新的数据
		byte[] newData = new byte[s32NewWidth * s32NewHeight * 3 / 2];
		for (int x = 0; x < s32NewWidth; x++) {
			for (int y = 0; y < s32NewHeight; y++) {
				newData[y * s32NewWidth + x] = newYuv[x + s32NewStartX + (y + s32NewStartY) * s32OldWidth];
				// Chroma is copied once per 2 x 2 block, at odd source x and y. Since the offsets
				// are even, that means odd x and y in the crop, and x / 2, y / 2 give the 90-wide
				// target position.
				if (1 == (x + s32NewStartX) % 2 && 1 == (y + s32NewStartY) % 2) {
					// pix indexes the source U plane at 160 bytes per chroma row. Adding a quarter
					// of the Y size moves it to the same sample in V.
					int pix = s32OldWidth * s32OldHeight
							+ (s32OldWidth >> 1) * (y + s32NewStartY >> 1)
							+ (x + s32NewStartX >> 1);
					newData[s32NewWidth / 2 * (y / 2) + s32NewPosU + x / 2] = newYuv[pix];
					pix += s32OldWidth * s32OldHeight / 4;
					newData[s32NewWidth / 2 * (y / 2) + s32NewPosV + x / 2] = newYuv[pix];
				}
			}
		}

		// 旋转新的数据
		byte[] rotatedData = new byte[newData.length];
		int s32Count = 0;
		// Each crop column i becomes output row i, read from the bottom row up. j starts at the U
		// offset and steps back 180 before each read, so column 0 yields rows 239 down to 0, a
		// clockwise quarter turn to 240 x 180.
		for (int i = 0; i < s32NewWidth; i++) {
			for (int j = s32NewPosU, k = i; j > 0; rotatedData[s32Count++] = newData[j
					+ k]) {
				j = j - s32NewWidth;
			}
		}
		// The same turn is applied to the 90 x 120 chroma planes. Each U column is read from row
		// 119 up, starting at the end of U, and the matching V byte lands 10800 bytes later.
		int s32DivU = s32NewWidth * s32NewHeight / 4;
		int s32WidthU = s32NewWidth / 2;
		int s32HeightU = s32NewHeight / 2;
		s32Count = s32NewPosU;
		for (int i = 0; i < s32WidthU; i++) {
			int s32TempIndex = s32NewPosU + s32DivU;
			for (int j = 0; j < s32HeightU; j++) {
				s32TempIndex = s32TempIndex - s32WidthU;
				rotatedData[s32Count] = newData[s32TempIndex + i];
				rotatedData[s32Count + s32DivU] = newData[s32TempIndex + i + s32DivU];
				s32Count++;
			}
		}

		// Passes the rotated size as 240 then 180, the same order the display refresh below uses.
		YuvDraw.yuv420DrawString(rotatedData, strTime, 2, 2, 1, s32NewHeight,
				s32NewWidth);

		if (m_bIsRecord) {
			RecordCore.RMEnqueueYuv(m_s64Handle, rotatedData,
					rotatedData.length);
		}
     
		m_yuvSurface.refresh(rotatedData, s32NewHeight, s32NewWidth);
     
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int s32Format, int s32Width,
			int s32Height) {
		// If opening the camera failed, nothing is configured. A running preview is stopped before
		// its parameters change.
		if (m_camera != null) {
			if (m_bIsPreviewRunning) {
				m_camera.stopPreview();
			}
			Camera.Parameters p = m_camera.getParameters();
			String strPreViewSizeValue = p
					.get("preview-size-values");
			if (strPreViewSizeValue == null)
				strPreViewSizeValue = p.get("preview-size-value");
			p.setPreviewFormat(ImageFormat.NV21);
			// Fixed 320 x 240 NV21, the layout onPreviewFrame depends on.
			p.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			m_camera.setParameters(p);
			m_camera.setPreviewCallback(this);
			// This rotates only the on-screen preview. Callback frames stay unrotated, which is
			// why onPreviewFrame turns them itself.
			m_camera.setDisplayOrientation(90);
			try {
				m_camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_camera.startPreview();
			m_bIsPreviewRunning = true;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// On failure m_camera stays null, so the other surface callbacks skip the camera, and
			// the record controls are disabled behind a permission prompt.
			m_camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		} catch (Exception e) {
			e.printStackTrace();
			m_btnRecord.setClickable(false);
			m_btnRecord.setBackgroundResource(R.drawable.bg_login_on);
			m_ivStart.setClickable(false);
			showDialog();
		}
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.capture_camera_permissions_prompt);
		builder.setMessage(R.string.vedio_all_permissions_prompt_content);
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (m_camera != null) {
			// The callback is removed before stopping and releasing, so no frame is delivered
			// after the camera is released.
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_bIsPreviewRunning = false;
			m_camera.release();
			m_camera = null;
		}
	}

	public String getApkDataFilePath() {
		return getFilesDir().toString();
	}

	public String getLocalVideoPath() {

		String strPicPath = FileUtil.getUpLoadPath() + "/";
		File fileDir = new File(strPicPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return strPicPath + m_strAlarmId + ".264";
	}

	public String getLocalPicPath() {
		String strPicPath = FileUtil.getUpLoadPath() + "/";
		File fileDir = new File(strPicPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return strPicPath + m_strAlarmId + ".jpg";
	}

	private void showLocationUI() {

		// Resumes the map that showRecordUI paused, then undoes that method's layout shift.
		m_mapBaidu.onResume();

		m_ivStart.setClickable(false);

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_llLocation
				.getLayoutParams();
		layoutParams.width -= ViewUtil.getWindowWidth(this);
		layoutParams.leftMargin -= ViewUtil.getWindowWidth(this);
		m_llLocation.setLayoutParams(layoutParams);
		m_tvBack.setVisibility(View.VISIBLE);
		m_btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops an active recording so the native handle is closed. Clearing the token makes a
		// live countdown thread exit without posting CMD_STOP.
		if (m_bIsRecording) {
			stopRecord();
		}
		m_objCountdownToken = null;
		m_audioRecord.release();
		m_geoCoder.destroy();
		MaApplication.setIsShowAlarmDialog(true);
		m_mapBaidu.onDestroy();
		MapView.setMapCustomEnable(false);
	}

}
