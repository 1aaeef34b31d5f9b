/*
 * Shows a live stream from one native player handle on one to four ScreenShow surfaces, with the
 * layout picked by a mode number. The constructor opens the handle, registers this view for
 * callbacks and builds the mode 0 layout. changeMode then uses clearSubView to unregister and
 * close the current screens, and builds a new set that it registers with the same handle.
 * Playback, audio, recording and status calls go to NetCore only while the handle is non-zero.
 * destroy zeroes the handle after passing the close to a background thread.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.api.NetCore;
import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FishViewVf extends VideoBaseView {
	/**
	 * Bound to the looper of the thread that builds the view, so setLabel can post from any thread
	 * while the views change on that one. A what of 0 shows the wait spinner; a what of 1 hides it
	 * and prints arg1 as hh:mm:ss.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case 1: {
				// arg1 carries the elapsed play time in seconds
				m_progressBar.setVisibility(View.GONE);
				// Example: arg1 3725 gives iHour 1, iMin (3725 - 3600) / 60 = 2 and iSec 3725 % 60
				// = 5, so the label shows 01:02:05.
				int iHour = msg.arg1 / 3600;
				int iMin = (msg.arg1 - (iHour * 3600)) / 60;
				int iSec = (msg.arg1 % 60);
				m_tvTime.setText(String.format("%02d:%02d:%02d", iHour, iMin,
						iSec));
			}
				break;
			}
		}
	};
	/**
	 * Native player handle, where 0 means none or already destroyed. The playback, audio,
	 * recording and status methods test it before calling NetCore.
	 */
	private long m_s64Handle;
	private ProgressBar m_progressBar;
	private ScreenShow m_screenShowOne;
	private ScreenShow m_screenShowTwo;
	private ScreenShow m_screenShowThree;
	private ScreenShow m_screenShowFour;
	private LinearLayout m_layoutOne;
	private LinearLayout m_layoutTwo;
	private LinearLayout m_layoutThree;
	private LinearLayout m_layoutFour;
	private LinearLayout m_layoutTop;
	private LinearLayout m_layoutBottom;
	private TextView m_tvTime;
	/**
	 * Last mode applied. changeMode compares against it, so asking for the current mode again does
	 * nothing.
	 */
	private int m_s32Mode;
	private Context m_context;

	public FishViewVf(Context context) {
		super(context);
		m_context = context;
		View v = LayoutInflater.from(m_context).inflate(R.layout.view_fish_eye,
				null);
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		m_progressBar = (ProgressBar) v.findViewById(R.id.pb_wait);
		m_layoutOne = (LinearLayout) findViewById(R.id.layout_one);
		m_layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
		m_layoutThree = (LinearLayout) findViewById(R.id.layout_three);
		m_layoutFour = (LinearLayout) findViewById(R.id.layout_four);
		m_layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);

		// Added after the inflated layout, so it sits on top of the video with its text at the
		// bottom-left corner.
		m_tvTime = new TextView(m_context);
		m_tvTime.setTextColor(0xffffffff);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		m_tvTime.setLayoutParams(lp3);
		m_tvTime.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		m_tvTime.setPadding(ViewUtil.dp2px(3), 0, 0, 0);
		addView(m_tvTime);

		// The handle must exist before any screen is built, because each changeModeN passes this
		// handle to VFAddScreen.
		m_s64Handle = NetCore.VFOpenHandle();
		NetCore.VFSetNsx(m_s64Handle, true);
		NetCore.VFSetCallBack(m_s64Handle, this);
		// m_s32Mode still holds its default of 0 here, so this always builds the mode 0 layout.
		switch (m_s32Mode) {
		case 0:
			changeMode0();
			break;
		case 1:
			changeMode1();
			break;
		case 2:
			changeMode2();
			break;
		case 3:
			changeMode3();
			break;
		default:
			changeMode0();
			break;
		}
	}

	@Override
	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			// The net info is sent as serialized bytes plus their length. An IOException from
			// serializing is only printed.
			if (m_s64Handle != 0) {
				NetCore.VFSetNetInfo(m_s64Handle, baos.toByteArray(),
						baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setNetManage(long s64Manage) {
		if (m_s64Handle != 0) {
			NetCore.VFSetNetManage(m_s64Handle, s64Manage);
		}
	}

	@Override
	public void setNetManageAll(long s64ManageAll) {
		if (m_s64Handle != 0) {
			NetCore.VFSetNetManageAll(m_s64Handle, s64ManageAll);
		}
	}

	@Override
	public void setShowBorder(boolean bIsFlag) {

	}

	@Override
	public void changeMode(int s32Mode) {
		// Values outside 0 to 4 change no layout but are still stored below.
		if (m_s32Mode != s32Mode) {
			if (s32Mode == 0) {
				changeMode0();
			} else if (s32Mode == 1) {
				changeMode1();
			} else if (s32Mode == 2) {
				changeMode2();
			} else if (s32Mode == 3) {
				changeMode3();
			} else if (s32Mode == 4) {
				changeMode4();
			}
			m_s32Mode = s32Mode;
			// Moves the time label back above the screens that were just added to the inflated
			// layouts.
			m_tvTime.bringToFront();
		}
	}

	/**
	 * Mode 0 is one full screen in layoutOne, set up with initMode 0, with every other row hidden.
	 */
	public void changeMode0() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}

	/**
	 * Mode 1 uses two screens, in layoutOne and layoutThree, both with initMode 1, and shows the
	 * bottom row.
	 */
	public void changeMode1() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.VISIBLE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(1);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());

		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initMode(1);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowThree.getHandle());
	}

	/**
	 * Mode 2 is a four-way split. All four screens use initMode 0 and differ only in the last
	 * argument of initPositionAndRotate: 0, 90, 180 and 270.
	 */
	public void changeMode2() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.VISIBLE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.VISIBLE);
		m_layoutBottom.setVisibility(View.VISIBLE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initPositionAndRotate(0, 360, 0);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());

		m_screenShowTwo = new ScreenShow(m_context);
		m_screenShowTwo.initPositionAndRotate(0, 360, 90);
		m_screenShowTwo.initMode(0);
		m_layoutTwo.addView(m_screenShowTwo, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowTwo.getHandle());

		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initPositionAndRotate(0, 360, 180);
		m_screenShowThree.initMode(0);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowThree.getHandle());

		m_screenShowFour = new ScreenShow(m_context);
		m_screenShowFour.initPositionAndRotate(0, 360, 270);
		m_screenShowFour.initMode(0);
		m_layoutFour.addView(m_screenShowFour, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowFour.getHandle());
	}

	/**
	 * Mode 3 is one full screen like mode 0, but set up with initMode 2.
	 */
	public void changeMode3() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);

		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(2);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}

	/**
	 * Builds nothing new and only switches the existing first screen to initMode 3. It therefore
	 * needs m_screenShowOne to exist; each of modes 0 to 3 creates it.
	 */
	public void changeMode4() {
		m_screenShowOne.initMode(3);
	}

	@Override
	public boolean openAudio() {
		if (m_s64Handle != 0) {
			NetCore.VFStartAudio(m_s64Handle);
			return true;
		}
		return false;
	}

	@Override
	public boolean closeAudio() {
		if (m_s64Handle != 0) {
			NetCore.VFStopAudio(m_s64Handle);
			return true;
		}
		return false;
	}

	@Override
	public void stopPlayReal() {
		if (m_s64Handle != 0) {
			NetCore.VFStopPlayReal(m_s64Handle);
		}
	}

	@Override
	public boolean isPlay() {
		return (m_s64Handle != 0) ? NetCore.VFIsPlay(m_s64Handle) : false;
	}

	/**
	 * Each screen is removed from the native handle before finalClose and before its view is
	 * detached. The fields are then nulled, so a second call skips the native calls.
	 */
	public void clearSubView() {
		if (m_screenShowOne != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowOne.getHandle());
			m_screenShowOne.finalClose();
		}
		if (m_screenShowTwo != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowTwo.getHandle());
			m_screenShowTwo.finalClose();
		}
		if (m_screenShowThree != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowThree.getHandle());
			m_screenShowThree.finalClose();
		}
		if (m_screenShowFour != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowFour.getHandle());
			m_screenShowFour.finalClose();
		}
		m_layoutOne.removeAllViews();
		m_layoutTwo.removeAllViews();
		m_layoutThree.removeAllViews();
		m_layoutFour.removeAllViews();

		m_screenShowOne = null;
		m_screenShowTwo = null;
		m_screenShowThree = null;
		m_screenShowFour = null;
	}

	/**
	 * Takes its own copy of the handle, because destroy zeroes the field right after start. The
	 * close then runs off the caller's thread.
	 */
	class ThreadDestroy extends Thread {
		long s_s64Handle = 0;

		public ThreadDestroy(long s64Handle) {
			super();
			s_s64Handle = s64Handle;
		}

		@Override
		public void run() {
			if (s_s64Handle != 0) {
				NetCore.VFCloseHandle(s_s64Handle);
			}
		}
	}

	@Override
	public void setPtzCtrl(boolean bIsFlag) {

	}

	@Override
	public void startRealPlay() {
		if (m_s64Handle != 0) {
			NetCore.VFStartPlayReal(m_s64Handle);
		}
	}

	@Override
	public void startRealPlayMain() {
		if (m_s64Handle != 0) {
			NetCore.VFStartPlayRealMain(m_s64Handle);
		}
	}

	@Override
	public void stopReplay() {

	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordTime, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {

	}

	@Override
	public void pausePlayback() {

	}

	@Override
	public int startRecordVideo() {
		// Returns -1 when there is no handle; otherwise it returns the native result, where 0 also
		// shows the success toast.
		int s32Ret = -1;
		if (m_s64Handle != 0) {
			s32Ret = NetCore.VFStartRecordVideo(m_s64Handle,
					FileUtil.getLocalVideoPath());
			if (s32Ret == 0) {
				ToastUtil.showTips(R.string.video_take_video_success);
			}
		}
		return s32Ret;
	}

	@Override
	public void stopRecordVideo() {
		if (m_s64Handle != 0) {
			NetCore.VFStopRecordVideo(m_s64Handle);
			ToastUtil.showTips(R.string.video_take_video_finish);
		}
	}

	@Override
	public void shotScreen() {
		// Shows the failure toast when there is no handle as well as when the native snapshot
		// returns non-zero.
		if (m_s64Handle != 0
				&& NetCore.VFShotScreenJpeg(m_s64Handle,
						FileUtil.getPicPath()) == 0) {
			ToastUtil.showTips(R.string.video_shot_screen_success);
		} else {
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}

	@Override
	public boolean isRecord() {
		return (m_s64Handle == 0) ? false : NetCore.VFIsRecord(m_s64Handle);
	}

	public boolean isP2p() {
		return (m_s64Handle != 0) ? NetCore.VFIsP2p(m_s64Handle) : false;
	}

	/**
	 * Only type 1 is forwarded, so the handler's case 0 is never reached through this path.
	 */
	public void VDCallBack(int s32Type, int s32Arg) {
		if (s32Type == 1) {
			setLabel(s32Type, s32Arg);
		}
	}

	public void setLabel(int s32What, int s32Num) {
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.arg1 = s32Num;
		msg.sendToTarget();
	}

	/**
	 * clearSubView must run while the handle is still set, since VFDelScreen uses it. Zeroing the
	 * handle afterwards turns the guarded methods into no-ops.
	 */
	@Override
	public void destroy() {
		clearSubView();
		if (m_s64Handle != 0) {
			(new ThreadDestroy(m_s64Handle)).start();
		}
		m_s64Handle = 0;
	}

}
