package com.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.tech.struct.StructNetInfo;

/**
 * 视频控件基类：实时视频、回放、鱼眼视频共用的接口
 * A FrameLayout, so an overlay (time label, borders) can lie on top of the video surface.
 */
public abstract class VideoBaseView extends FrameLayout {

	/**
	 * Action of the broadcast a view sends when its play button is tapped, with the boolean extra
	 * "DATA_VIDEO_PLAY".
	 */
	public static final String BROADCAST_FLAG = "com.view.VideoBaseView.BROADCAST_FLAG";

	/**
	 * Player events: 0 connecting, 1 playing (arg = position in seconds for a replay), 3 start
	 * time, 4 end time, 6 seek progress, 7 stopped.
	 */
	public interface ICallBack {
		void onVideoCallBack(int s32Cmd, int s32Arg);
	}

	/**
	 * Click codes: 1 tap, 2 long press, 3 tap on a fisheye view. s32Index is the index given to
	 * setOnVideoClickListener.
	 */
	public interface OnVideoClickListener {
		void setOnClick(int s32Cmd, int s32Index);
	}

	public VideoBaseView(Context context) {
		super(context);
	}

	public abstract void setNetInfo(StructNetInfo stNetInfo);

	public abstract void setNetManage(long s64NetManage);

	public abstract void setNetManageAll(long s64NetManageAll);

	public abstract void setShowBorder(boolean bIsFlag);

	public abstract boolean isPlay();

	public abstract boolean openAudio();

	public abstract boolean closeAudio();

	public abstract void startRealPlay();

	public abstract void startRealPlayMain();

	public abstract void stopPlayReal();

	public abstract void setPtzCtrl(boolean bIsFlag);

	public abstract void destroy();

	public abstract void shotScreen();

	public abstract boolean isRecord();

	public abstract void pausePlayback();

	public abstract void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordType, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec);

	public abstract void stopReplay();

	/**
	 * Views that report no clicks keep this empty default.
	 */
	public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index) {
	}

	/**
	 * Only a view that plays a replay passes its player events on.
	 */
	public void setICallBack(ICallBack iCallBack) {
	}

	/**
	 * Display mode of a fisheye view (0 to 4); plain views have one mode.
	 */
	public void changeMode(int s32Mode) {
	}

	/**
	 * Local recording under the fisheye views' names. Returns 0 when recording started.
	 */
	public int startRecordVideo() {
		return -1;
	}

	public void stopRecordVideo() {
	}

	/**
	 * Local recording under the live views' names.
	 */
	public void startRecord() {
	}

	public void stopRecord() {
	}
}
