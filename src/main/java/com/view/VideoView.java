/*
 * Lays an inflated overlay (wait spinner, play button, channel label, border, time bar, PTZ
 * arrows) over a RealSurface player. Play, audio, record and snapshot calls are forwarded to the
 * player, and until the player exists they return false or do nothing. Every widget change goes
 * through setView, which posts a message to m_handler. Player events come back through the
 * callback set in initSurface as the same messages, so their codes 0 to 7 share one switch with
 * the constants below, which are all 20 or higher. Net info and handles given before the surface
 * exists are stored here and applied when initSurface creates it.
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时视频控件：VideoViewEx 的同类，播放器为 RealSurface（VP）
 * The surface is created on the first play. A tap reports 1, a long press 2, and a fling moves
 * the PTZ while PTZ control is on.
 */
public class VideoView extends VideoBaseView implements GestureDetector.OnGestureListener {

	public static final int VIDEO_NO_SOURCE = 69;
	public static final int TEXT_SHOW_CLEAR = 70;
	public static final int TEXT_SHOW_CH = 71;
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
	/**
	 * These two codes make the handler create the surface and start sub-stream or main-stream
	 * playback.
	 */
	public static final int PLAY_SUB = 74;
	public static final int PLAY_MAIN = 75;
	/**
	 * The distance in pixels that a fling must cover on one axis to move the PTZ.
	 */
	public static final int PTZ_SCREEN_DISTANCE = 240;

	protected Context m_context;
	protected RealSurface m_realSurface;
	protected StructNetInfo m_stNetInfo;
	private long m_s64NetManage;
	private long m_s64NetManageAll;

	private GestureDetector m_detector;
	private LinearLayout m_layoutReal;
	protected LinearLayout m_layoutTime;
	protected Button m_btnPlay;
	private ImageView m_ivBox;
	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private ProgressBar m_progressBar;
	private TextView m_tvTimeStart, m_tvTimeEnd;
	private ImageView m_ivLeft, m_ivRight, m_ivTop, m_ivBottom;

	/**
	 * Set only by setPtzCtrl and read only by onFling.
	 */
	private boolean m_bIsCanPtz;
	/**
	 * Set true by stopPlayReal and false by each start. While it is true, a "playing" event leaves
	 * the spinner and play button alone.
	 */
	protected boolean m_bIsStopVideo;

	protected OnVideoClickListener m_onVideoClickListener;
	/**
	 * Passed back unchanged with each click code, so one listener can tell several views apart.
	 */
	protected int m_s32VideoListenerIndex;

	/**
	 * The timer and task of the latest fling; each fling replaces them and destroy cancels them.
	 */
	private Timer m_timer;
	private TimerTask m_task;

	public VideoView(Context context) {
		super(context);
		m_context = context;
		// The detector is fed from onTouchEvent and calls this view's OnGestureListener methods.
		m_detector = new GestureDetector(m_context, this);

		// Inflated without a parent and added at the end of the constructor, filling this
		// FrameLayout.
		View view = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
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

		m_btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_onVideoClickListener != null) {
					m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
				}
				// The broadcast goes out on each tap of the play button, whether or not a listener
				// is set.
				Intent intent = new Intent(BROADCAST_FLAG);
				intent.putExtra("DATA_VIDEO_PLAY", true);
				m_context.sendBroadcast(intent);
			}
		});
		m_btnPlay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (m_onVideoClickListener != null) {
					m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
				}
				// Returning true consumes the long press, so a tap click does not also follow it.
				return true;
			}
		});

		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setView(int s32What) {
		setView(s32What, 0);
	}

	public void setView(int s32What, int s32Num) {
		// what carries the code and arg1 the value. sendToTarget queues the message on m_handler's
		// thread instead of running it here.
		Message message = m_handler.obtainMessage();
		message.what = s32What;
		message.arg1 = s32Num;
		message.sendToTarget();
	}

	/**
	 * Widgets change only here, so the timer, the player callback and other threads post to it.
	 */
	protected Handler m_handler = new Handler() {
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
			case TEXT_SHOW_CH:
				if (m_stNetInfo != null) {
					m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
				}
				break;
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case IMAGE_ALL_GONE:
			case IMAGE_LEFT_SHOW:
			case IMAGE_RIGHT_SHOW:
			case IMAGE_TOP_SHOW:
			case IMAGE_BOTTOM_SHOW:
				// One branch for five codes: only the arrow matching the code is shown, and
				// IMAGE_ALL_GONE matches none of them, so it hides all four.
				m_ivLeft.setVisibility(message.what == IMAGE_LEFT_SHOW ? View.VISIBLE : View.GONE);
				m_ivRight.setVisibility(message.what == IMAGE_RIGHT_SHOW ? View.VISIBLE : View.GONE);
				m_ivTop.setVisibility(message.what == IMAGE_TOP_SHOW ? View.VISIBLE : View.GONE);
				m_ivBottom.setVisibility(message.what == IMAGE_BOTTOM_SHOW ? View.VISIBLE : View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case PLAY_SUB:
			case PLAY_MAIN:
				// These codes arrive when a start call found no surface, so the surface is created
				// on the handler's thread.
				initSurface();
				if (message.what == PLAY_MAIN) {
					m_realSurface.startPlayRealMain();
				} else {
					m_realSurface.startPlayReal();
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				// Unlike TEXT_SHOW_CH, this branch needs setNetInfo to have been called first.
				m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
				break;
			// Player events, with their value in arg1
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				// After a stop, a late "playing" event is ignored so that it does not hide the
				// play button the stop just showed.
				if (!m_bIsStopVideo) {
					m_progressBar.setVisibility(View.GONE);
					m_btnPlay.setVisibility(View.GONE);
				}
				break;
			case 3:
				// arg1 is a count of seconds.
				m_tvTimeStart.setText(formatTime(message.arg1));
				break;
			case 4:
				m_tvTimeEnd.setText(formatTime(message.arg1));
				break;
			case 6:
				// arg1 is the seek progress the player reports; the bar shows it and nothing more.
				m_seekBar.setProgress(message.arg1);
				break;
			case 7:
				m_progressBar.setVisibility(View.GONE);
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Seconds as HH:MM:SS, e.g. 3725 gives 01:02:05.
	 */
	private static String formatTime(int s32Sec) {
		// %02d only pads, so 100 hours or more prints three hour digits.
		return String.format("%02d:%02d:%02d", s32Sec / 3600, s32Sec % 3600 / 60, s32Sec % 60);
	}

	/**
	 * Only the first call creates the surface; the stored net info and handles are applied to it.
	 */
	public void initSurface() {
		if (m_realSurface == null) {
			m_realSurface = new RealSurface(m_context);
			if (m_stNetInfo != null) {
				m_realSurface.setNetInfo(m_stNetInfo);
			}
			m_realSurface.setNetManage(m_s64NetManage);
			m_realSurface.setNetManageAll(m_s64NetManageAll);
			// The player fills m_layoutReal, which sits under the rest of the inflated overlay.
			m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Events from the player's thread go through onSurfaceCallBack, so a subclass override
			// sees each one before or after it is posted.
			m_realSurface.setICallBack(new ICallBack() {
				@Override
				public void onVideoCallBack(int s32Cmd, int s32Arg) {
					onSurfaceCallBack(s32Cmd, s32Arg);
				}
			});
		}
	}

	/**
	 * Player events arrive on the player's thread and are posted to the handler.
	 */
	protected void onSurfaceCallBack(int s32Cmd, int s32Arg) {
		// Posts cmd as the message code and arg as arg1, handled in m_handler's player-event
		// cases.
		setView(s32Cmd, s32Arg);
	}

	@Override
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index) {
		m_onVideoClickListener = onVideoClickListener;
		m_s32VideoListenerIndex = s32Index;
	}

	@Override
	public void setNetInfo(StructNetInfo stNetInfo) {
		// Kept for a surface created later and for the channel label in TEXT_SHOW_CH.
		m_stNetInfo = stNetInfo;
		if (m_realSurface != null) {
			m_realSurface.setNetInfo(stNetInfo);
		}
	}

	@Override
	public void setNetManage(long s64NetManage) {
		m_s64NetManage = s64NetManage;
		if (m_realSurface != null) {
			m_realSurface.setNetManage(s64NetManage);
		}
	}

	@Override
	public void setNetManageAll(long s64NetManageAll) {
		m_s64NetManageAll = s64NetManageAll;
		if (m_realSurface != null) {
			m_realSurface.setNetManageAll(s64NetManageAll);
		}
	}

	@Override
	public void startRealPlay() {
		m_bIsStopVideo = false;
		// Without a surface, the whole start is posted as PLAY_SUB. Otherwise playback starts on
		// the caller's thread while the widget changes are posted.
		if (m_realSurface == null) {
			setView(PLAY_SUB);
		} else {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.startPlayReal();
		}
	}

	@Override
	public void startRealPlayMain() {
		m_bIsStopVideo = false;
		if (m_realSurface == null) {
			setView(PLAY_MAIN);
		} else {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.startPlayRealMain();
		}
	}

	@Override
	public void stopPlayReal() {
		// Set even when nothing is playing, so a late "playing" event is still ignored.
		m_bIsStopVideo = true;
		// When the player is not playing, the widgets are left as they are.
		if (m_realSurface != null && m_realSurface.isPlay()) {
			m_realSurface.stopPlayReal();
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}

	@Override
	public boolean isPlay() {
		return m_realSurface != null && m_realSurface.isPlay();
	}

	public boolean isAudio() {
		return m_realSurface != null && m_realSurface.isAudio();
	}

	@Override
	public boolean openAudio() {
		return m_realSurface != null && m_realSurface.openAudio();
	}

	@Override
	public boolean closeAudio() {
		return m_realSurface != null && m_realSurface.closeAudio();
	}

	@Override
	public boolean isRecord() {
		return m_realSurface != null && m_realSurface.isRecord();
	}

	@Override
	public void startRecord() {
		if (m_realSurface != null) {
			m_realSurface.startRecord();
		}
	}

	@Override
	public void stopRecord() {
		if (m_realSurface != null) {
			m_realSurface.stopRecord();
		}
	}

	@Override
	public void shotScreen() {
		if (m_realSurface != null) {
			m_realSurface.shotScreen();
		}
	}

	@Override
	public void setShowBorder(boolean bIsFlag) {
		setView(bIsFlag ? IMAGE_BOX_VISIBLE : IMAGE_BOX_GONE);
	}

	public void setShowProgressBar(boolean bIsFlag) {
		setView(bIsFlag ? PROGRESS_BAR_VISIBLE : PROGRESS_BAR_GONE);
	}

	@Override
	public void setPtzCtrl(boolean bIsFlag) {
		// Only onFling reads this; setPtz sends commands whatever its value.
		m_bIsCanPtz = bIsFlag;
	}

	/**
	 * 云台控制：1 右，2 左，3 下，4 上，0 停止
	 */
	public void setPtz(int s32Command) {
		if (m_realSurface != null) {
			m_realSurface.setPtz(s32Command);
		}
	}

	// A live view plays no replay.
	@Override
	public void pausePlayback() {
	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordType, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {
	}

	@Override
	public void stopReplay() {
	}

	@Override
	public void destroy() {
		// Cancels a pending arrow hide and PTZ stop before the player is destroyed.
		if (m_task != null) {
			m_task.cancel();
		}
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_realSurface != null) {
			m_realSurface.destroy();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, and its answer decides whether the event is consumed.
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down is what makes the view receive the rest of the gesture, so taps,
		// long presses and flings can be detected.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(1, m_s32VideoListenerIndex);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(2, m_s32VideoListenerIndex);
		}
	}

	/**
	 * A fling longer than PTZ_SCREEN_DISTANCE turns the camera that way for 200 ms; the
	 * horizontal direction is tested first.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Ignored flings still return true, so the gesture counts as handled.
		if (m_realSurface == null || !m_bIsCanPtz || e1 == null) {
			return true;
		}
		int s32Cmd;
		int s32Image;
		// Start minus end: a positive x difference means the finger moved left. For example, from
		// x 500 to x 200 gives 300 > 240, which sends command 2. When both axes exceed the limit,
		// the horizontal one wins.
		if (e1.getX() - e2.getX() > PTZ_SCREEN_DISTANCE) {
			s32Cmd = 2;
			s32Image = IMAGE_LEFT_SHOW;
		} else if (e1.getX() - e2.getX() < -PTZ_SCREEN_DISTANCE) {
			s32Cmd = 1;
			s32Image = IMAGE_RIGHT_SHOW;
		} else if (e1.getY() - e2.getY() > PTZ_SCREEN_DISTANCE) {
			s32Cmd = 4;
			s32Image = IMAGE_TOP_SHOW;
		} else if (e1.getY() - e2.getY() < -PTZ_SCREEN_DISTANCE) {
			s32Cmd = 3;
			s32Image = IMAGE_BOTTOM_SHOW;
		} else {
			// A fling shorter than the limit on both axes sends nothing and is not consumed.
			return false;
		}
		setPtz(s32Cmd);
		setView(s32Image);
		setHiddenTime(200);
		return true;
	}

	/**
	 * After the delay the arrow is hidden and the PTZ stopped; a new fling restarts the delay.
	 */
	private void setHiddenTime(int s32Time) {
		// Both the old task and the old timer are cancelled, so only the latest fling's stop runs.
		if (m_task != null) {
			m_task.cancel();
		}
		if (m_timer != null) {
			m_timer.cancel();
		}
		m_task = new TimerTask() {
			@Override
			public void run() {
				setView(IMAGE_ALL_GONE);
				setPtz(0);
			}
		};
		// A daemon timer does not keep the process alive. Its task runs on the timer thread, where
		// setView posts to the handler and setPtz is called directly.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}
}
