/*
 * A camera view tile: it holds one lazily created VideoSurfaceEx that plays live, replay or local
 * video, and draws the overlays around it (wait spinner, play button, border box, channel label,
 * time labels, seek bar and direction arrows). Every overlay change is posted through setView as a
 * message to m_handler, so callers on any thread funnel into the handler's looper thread. The
 * surface reports its own events back through the same setView path, so its command codes share
 * the handler's message space. Touch input goes to a GestureDetector: taps and long presses reach
 * the OnVideoClickListener, and flings become pan/tilt commands with a short-lived arrow.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 多窗口控件扩展，带前后左右指示
 */
public class VideoViewEx extends VideoBaseView implements GestureDetector.OnGestureListener {

	/**
	 * Message codes for setView; they stay clear of the raw codes 0, 1, 3, 4 and 6 that the
	 * surface callback sends into the same handler.
	 */
	public static final int VIDEO_NO_SOURCE = 69;
	public static final int TEXT_SHOW_CH = 71;
	public static final int TEXT_SHOW_CLEAR = 70;
	public static final int PROGRESS_BAR_VISIBLE = 65;
	public static final int PROGRESS_BAR_GONE = 66;
	public static final int BUTTON_PLAY_GONE = 67;
	public static final int BUTTON_PLAY_VISIBLE = 68;
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int IMAGE_BOX_VISIBLE = 72;
	public static final int IMAGE_BOX_GONE = 73;
	public static final int PLAY_SUB = 74;
	public static final int PLAY_MAIN = 75;
	/**
	 * Minimum fling travel in pixels, on one axis, before onFling sends a pan/tilt command.
	 */
	public static final int PTZ_SCREEN_DISTANCE = 240;
	public static final int MAX_PTZ_STEP = 5000;
	/**
	 * Duration passed with each setPtzEx call in P2P mode.
	 */
	public static final int PTZ_ROTATION_TIME = 200;

	private VideoSurfaceEx m_videoSurfaceEx;

	private GestureDetector m_detector;
	private StructNetInfo m_stNetInfo;
	private Context m_context;
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;

	private Button m_btnPlay;
	private ImageView m_ivBox;

	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private ProgressBar m_progressBar;

	private TextView m_tvTimeStart, m_tvTimeEnd;

	private ImageView m_ivLeft, m_ivRight, m_ivTop, m_ivBottom;

	private boolean m_bIsShowBorder;
	private boolean m_bIsCanPtz;
	private boolean m_bIsStopVideo; // 主动停止播放后不再自动隐藏等待框和播放按钮

	private OnVideoClickListener m_onVideoClickListener;
	/**
	 * Index handed back on every listener callback so the listener can tell which tile fired.
	 */
	private int m_s32VideoListenerIndex;

	/**
	 * Both handles are cached so initSurface can pass them to a surface created after they were
	 * set.
	 */
	private long m_s64NetManage;
	private long m_s64NetManageAll;

	public VideoViewEx(Context context) {
		super(context);

		m_context = context;
		m_detector = new GestureDetector(m_context, this);

		LayoutInflater inflater = LayoutInflater.from(m_context);
		// The layout is inflated without a parent and attached by the addView at the end of the
		// constructor.
		View view = inflater.inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (Button) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);

		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
		m_textView = (TextView) view.findViewById(R.id.tv_show);

		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);

		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);

		// A click reports code 1 to the listener, then broadcasts that playback was requested.
		m_btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_onVideoClickListener != null) {
					m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
				}
				sendBroadcast(true);
			}
		});
		// A long click reports code 2 and returns true, which consumes the event so no click
		// follows it.
		m_btnPlay.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (m_onVideoClickListener != null) {
					m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
				}
				return true;
			}
		});

		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index) {
		m_onVideoClickListener = onVideoClickListener;
		m_s32VideoListenerIndex = s32Index;
	}

	/**
	 * 设置界面显示
	 */
	public void setView(int s32What) {
		// The message is queued, not handled inline, so the view changes happen later on the
		// handler's thread.
		Message message = m_handler.obtainMessage();
		message.what = s32What;
		message.sendToTarget();
	}

	public void setView(int s32What, int s32Num) {
		Message message = m_handler.obtainMessage();
		message.what = s32What;
		message.arg1 = s32Num;
		message.sendToTarget();
	}

	public void refresh() {
		if (m_videoSurfaceEx != null)
			m_videoSurfaceEx.refresh();
	}

	/**
	 * The Handler is built with no Looper argument, so it binds to the looper of the thread that
	 * constructs the view.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case TEXT_SHOW_CH:
				if (m_stNetInfo != null) {
					m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
				}
				break;
			// Creates the surface on first use and starts playback on the handler thread. This
			// case and PLAY_MAIN read the channel from m_stNetInfo, so setNetInfo must run first.
			case PLAY_SUB:
				initSurface();
				m_videoSurfaceEx.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				// The label is one-based: channel 0 shows as "CH1".
				int s32ShowChSub = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + s32ShowChSub);
				break;
			case PLAY_MAIN:
				initSurface();
				m_videoSurfaceEx.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int s32ShowChMain = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + s32ShowChMain);
				break;
			// Codes 0 to 6 arrive from the surface callback in initSurface, with its data value in
			// arg1.
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				// After stopPlayReal the spinner and play button stay as they are, even if the
				// surface reports an event late.
				if (!m_bIsStopVideo) {
					m_progressBar.setVisibility(View.GONE);
					m_btnPlay.setVisibility(View.GONE);
				}
				break;
			case 3:
				// arg1 is taken as seconds. For example, 3725 gives hour 1, minute (3725-3600)/60
				// = 2 and second 3725 % 60 = 5, which shows as "01:02:05".
				int s32HourStart = message.arg1 / 3600;
				int s32MinStart = (message.arg1 - s32HourStart * 3600) / 60;
				int s32SecStart = (message.arg1) % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", s32HourStart, s32MinStart, s32SecStart));
				break;
			case 4:
				int s32HourEnd = message.arg1 / 3600;
				int s32MinEnd = (message.arg1 - s32HourEnd * 3600) / 60;
				int s32SecEnd = (message.arg1) % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", s32HourEnd, s32MinEnd, s32SecEnd));
				break;
			case 6:
				m_seekBar.setProgress(message.arg1);
				break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	public void setNetInfo(StructNetInfo stNetInfo) {
		// The value is kept even when no surface exists yet, so initSurface can apply it later.
		m_stNetInfo = stNetInfo;
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetInfo(m_stNetInfo);
		}
	}

	@Override
	public void setNetManage(long s64NetManage) {
		m_s64NetManage = s64NetManage;
		if (m_videoSurfaceEx != null)
			m_videoSurfaceEx.setNetManage(s64NetManage);
	}

	@Override
	public void setNetManageAll(long s64NetManageAll) {
		m_s64NetManageAll = s64NetManageAll;
		if (m_videoSurfaceEx != null)
			m_videoSurfaceEx.setNetManageAll(s64NetManageAll);
	}

	public int getCh() {
		return m_stNetInfo.getCh();
	}

	@Override
	public void startRealPlay() {
		// Clearing the flag lets surface code 1 hide the spinner and play button again.
		m_bIsStopVideo = false;
		// With no surface yet, the message sends creation and start to the handler. Otherwise the
		// overlays are posted and playback starts directly on the caller's thread.
		if (m_videoSurfaceEx == null) {
			setView(PLAY_SUB);
		} else {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurfaceEx.startPlayReal();
		}
	}

	@Override
	public void startRealPlayMain() {
		m_bIsStopVideo = false;
		if (m_videoSurfaceEx == null) {
			setView(PLAY_MAIN);
		} else {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurfaceEx.startPlayRealMain();
		}
	}

	@Override
	public boolean isPlay() {
		if (m_videoSurfaceEx == null)
			return false;
		return m_videoSurfaceEx.isPlay();
	}

	public boolean isAudio() {
		if (m_videoSurfaceEx == null)
			return false;
		return m_videoSurfaceEx.isAudio();
	}

	@Override
	public boolean openAudio() {
		if (m_videoSurfaceEx == null)
			return false;
		return m_videoSurfaceEx.openAudio();
	}

	@Override
	public boolean closeAudio() {
		if (m_videoSurfaceEx == null)
			return false;
		return m_videoSurfaceEx.closeAudio();
	}

	@Override
	public void stopPlayReal() {
		// The flag is set even when nothing is playing, so late surface events will not hide the
		// play button.
		m_bIsStopVideo = true;
		if (m_videoSurfaceEx != null) {
			// The overlays change only if the surface was actually playing; stopping an idle tile
			// leaves them as they are.
			if (m_videoSurfaceEx.isPlay()) {
				m_videoSurfaceEx.stopPlayReal();
				setView(PROGRESS_BAR_GONE);
				setView(BUTTON_PLAY_VISIBLE);
				setView(TEXT_SHOW_CH);
			}
		}
	}

	@Override
	public void setShowBorder(boolean bIsFlag) {
		m_bIsShowBorder = bIsFlag;
		if (m_bIsShowBorder) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	/**
	 * 隐藏通道文字
	 */
	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	}

	/**
	 * 设置播放按钮显示
	 */
	public void setShowPlayButton(boolean bIsFlag) {
		if (bIsFlag) {
			setView(BUTTON_PLAY_VISIBLE);
		} else {
			setView(BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	@Override
	public boolean isRecord() {
		// With no surface there is nothing to record, so the result is false.
		return m_videoSurfaceEx != null ? m_videoSurfaceEx.isRecord() : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, whose result decides whether this view consumes the
		// event.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down keeps the rest of the gesture coming, so taps, long presses and
		// flings are detected.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap reports code 1, the same as the play button's click, but sends no broadcast.
		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
		}
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 不可云台控制时也视为已处理，仅可控时未达到滑动距离才返回 false
		boolean bIsHandled = true;
		// The horizontal tests run first, so a diagonal fling past the threshold on both axes
		// counts as left or right. For example, x going from 500 to 200 is a travel of 300, more
		// than 240, so it sends setPtz(2) and shows the left arrow.
		if (m_videoSurfaceEx != null && m_bIsCanPtz) {
			if (e1.getX() - e2.getX() > PTZ_SCREEN_DISTANCE) {
				// 左
				setPtz(2);
				setView(IMAGE_LEFT_SHOW);
				// The arrow is hidden 200 ms later, and HiddenTask then sends command 0.
				setHiddenTime(200);
			} else if (e1.getX() - e2.getX() < -PTZ_SCREEN_DISTANCE) {
				// 右
				setPtz(1);
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(200);
			} else if (e1.getY() - e2.getY() > PTZ_SCREEN_DISTANCE) {
				// 上
				setPtz(4);
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(200);
			} else if (e1.getY() - e2.getY() < -PTZ_SCREEN_DISTANCE) {
				// 下
				setPtz(3);
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(200);
			} else {
				bIsHandled = false;
			}
		}
		return bIsHandled;
	}

	/**
	 * Commands 1 to 4 come from onFling and are right, left, down and up. In P2P mode they are
	 * remapped to 4, 1, 2 and 3 for setPtzEx. Any other value, including HiddenTask's 0, matches
	 * no case there and sends nothing. In the other mode the command goes through unchanged.
	 */
	public void setPtz(int s32Command) {
		if (m_videoSurfaceEx != null) {
			if (m_videoSurfaceEx.isP2p()) {
				LogUtil.e("自动-云台控制:p2p模式");
				switch (s32Command) {
				case 1:
					m_videoSurfaceEx.setPtzEx(4, PTZ_ROTATION_TIME);
					break;
				case 2:
					m_videoSurfaceEx.setPtzEx(1, PTZ_ROTATION_TIME);
					break;
				case 3:
					m_videoSurfaceEx.setPtzEx(2, PTZ_ROTATION_TIME);
					break;
				case 4:
					m_videoSurfaceEx.setPtzEx(3, PTZ_ROTATION_TIME);
					break;
				}
			} else {
				LogUtil.e("自动-云台控制:平台转发模式");
				m_videoSurfaceEx.setPtz(s32Command);
			}

		}
	}

	/** 隐藏控件 */
	private HiddenTask m_task;
	private Timer m_timer;

	/**
	 * Runs on the Timer's background thread. setView posts to the handler, so the arrows are
	 * hidden on the UI side.
	 */
	private class HiddenTask extends TimerTask {

		@Override
		public void run() {
			setView(IMAGE_ALL_GONE);
			setPtz(0);

			// setHiddenTime may already have replaced this task. The identity check keeps a stale
			// task from cancelling the newer timer.
			synchronized (VideoViewEx.this) {
				if (m_task == this) {
					m_task = null;
					if (m_timer != null) {
						m_timer.cancel();
						m_timer = null;
					}
				}
			}
		}
	}

	/**
	 * 多久隐藏控件
	 */
	private synchronized void setHiddenTime(int s32Time) {
		// Each call replaces any pending task and its timer, so only the latest fling's delay
		// counts.
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		// The timer thread is a daemon, so a pending hide does not keep the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	/**
	 * 设置云台控制
	 */
	@Override
	public void setPtzCtrl(boolean bIsFlag) {
		m_bIsCanPtz = bIsFlag;
	}

	/**
	 * The step value is accepted but ignored; only the enable flag is stored.
	 */
	public void setPtzCtrl(boolean bIsFlag, int s32CtrlStep) {
		m_bIsCanPtz = bIsFlag;
	}

	/**
	 * The broadcast carries the BROADCAST_FLAG action and a DATA_VIDEO_PLAY boolean; the only
	 * sender shown is the play-button click, which passes true.
	 */
	private void sendBroadcast(boolean bIsPlay) {
		Intent intent = new Intent();
		intent.putExtra("DATA_VIDEO_PLAY", bIsPlay);
		intent.setAction(BROADCAST_FLAG);
		m_context.sendBroadcast(intent);
	}

	@Override
	public void destroy() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.destroy();
		}
	}

	/**
	 * Creates the surface once. Later calls do nothing, so the values stored by setNetInfo and
	 * setNetManage are copied only at creation, and later changes are forwarded by those setters.
	 */
	public void initSurface() {
		if (m_videoSurfaceEx == null) {
			m_videoSurfaceEx = new VideoSurfaceEx(m_context);
			if (m_stNetInfo != null)
				m_videoSurfaceEx.setNetInfo(m_stNetInfo);
			m_videoSurfaceEx.setNetManage(m_s64NetManage);
			m_videoSurfaceEx.setNetManageAll(m_s64NetManageAll);
			m_layoutReal.addView(m_videoSurfaceEx, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Surface events come back as setView(cmd, data2), so the handler decodes cmd exactly
			// as it decodes the constants above.
			m_videoSurfaceEx.setICallBack(new VideoBaseView.ICallBack() {
				@Override
				public void onVideoCallBack(int cmd, int data2) {
					setView(cmd, data2);
				}
			});
		}
	}

	public void setShowProgressBar(boolean bIsFlag) {
		if (bIsFlag) {
			setView(PROGRESS_BAR_VISIBLE);
		} else {
			setView(PROGRESS_BAR_GONE);
		}
	}

	@Override
	public void shotScreen() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.shotScreen();
		}
	}

	@Override
	public void startRecord() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.startRecord();
		}

	}

	@Override
	public void stopRecord() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopRecord();
		}

	}

	@Override
	public void pausePlayback() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.pausePlayback();
		}
	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {
		// This ensures a surface exists, so the null check below only guards against creation
		// failing.
		initSurface();
		if (m_videoSurfaceEx != null) {
			// The start time in seconds is split into parts. For example, 3725 gives Hour 1, Min 2
			// and Sec 5, while SecLen below still carries the full 3725.
			int s32TimeHour = s32TimeSec / 3600; // 时
			int s32TimeMin = (s32TimeSec - 3600 * s32TimeHour) / 60; // 分
			int s32TimeSec2 = s32TimeSec - 3600 * s32TimeHour - 60 * s32TimeMin;// 秒

			HashMap<String, String> mapSet = new HashMap<String, String>();
			mapSet.put("DevId", XmlDevice.setStrValue(strDevId));
			mapSet.put("Channel", XmlDevice.setS32Value(s32Ch));
			mapSet.put("Year", XmlDevice.setS32Value(s16Year));
			mapSet.put("Month", XmlDevice.setS32Value(s8Mon));
			mapSet.put("Day", XmlDevice.setS32Value(s8Day));
			mapSet.put("Hour", XmlDevice.setS32Value(s32TimeHour));
			mapSet.put("Min", XmlDevice.setS32Value(s32TimeMin));
			mapSet.put("Sec", XmlDevice.setS32Value(s32TimeSec2));
			mapSet.put("SecLen", XmlDevice.setS32Value(s32TimeSec));
			mapSet.put("RecordType", XmlDevice.setS32Value(s32RecordTime));
			// The map is serialized by XmlDevice into the request bytes that the surface sends for
			// replay.
			byte[] bXmlSet = XmlDevice.setSimplePara("Pat", "StartDevReplay", mapSet);
			m_videoSurfaceEx.setWaitReplayTime(bXmlSet);
			m_btnPlay.setVisibility(View.GONE);

		}
	}

	@Override
	public void stopReplay() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopPlayback();
		}
	}

	/**
	 * 播放本地文件
	 */
	public void startPlayLocalFile(String strFile) {
		// Calling initSurface first means m_videoSurfaceEx is non-null on the last line. The label
		// and button changes are posted, while playback starts at once on the caller's thread.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_videoSurfaceEx.startPlayLocalFile(strFile);
	}

	public void stopPlayLocalFile() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopPlayLocalFile();
		}
	}

	/**
	 * 显示播放进度条
	 */
	public void setShowPlaySeekBar() {
		// This sets visibility directly rather than through the handler, so it must be called on
		// the view's own thread.
		m_layoutTime.setVisibility(View.VISIBLE);
	}

}
