package com.view;

import android.content.Context;
import android.view.View;

import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * 回放控件：设备录像回放、报警录像、本地文件，播放器为 RealSurface（VP）
 * Player events go to the view's own widgets and to the ICallBack set by TimeBarScaleView.
 */
public class RealView extends VideoView {

	private ICallBack m_iCallBack;

	public RealView(Context context) {
		super(context);
	}

	@Override
	public void setICallBack(ICallBack iCallBack) {
		m_iCallBack = iCallBack;
	}

	@Override
	protected void onSurfaceCallBack(int s32Cmd, int s32Arg) {
		super.onSurfaceCallBack(s32Cmd, s32Arg);
		if (m_iCallBack != null) {
			m_iCallBack.onVideoCallBack(s32Cmd, s32Arg);
		}
	}

	/**
	 * 显示播放进度条
	 */
	public void setShowPlaySeekBar() {
		m_layoutTime.setVisibility(View.VISIBLE);
	}

	/**
	 * Plays a device's recording from the given second of that day. Call it on the UI thread.
	 */
	@Override
	public void setWaitReplayTime(String strDevId, int s32Ch, int s32RecordType, short s16Year, byte s8Mon, byte s8Day, int s32TimeSec) {
		initSurface();
		m_bIsStopVideo = false;
		HashMap<String, String> mapSet = new HashMap<String, String>();
		mapSet.put("DevId", XmlDevice.setStrValue(strDevId));
		mapSet.put("Channel", XmlDevice.setS32Value(s32Ch));
		mapSet.put("Year", XmlDevice.setS32Value(s16Year));
		mapSet.put("Month", XmlDevice.setS32Value(s8Mon));
		mapSet.put("Day", XmlDevice.setS32Value(s8Day));
		mapSet.put("Hour", XmlDevice.setS32Value(s32TimeSec / 3600));
		mapSet.put("Min", XmlDevice.setS32Value(s32TimeSec % 3600 / 60));
		mapSet.put("Sec", XmlDevice.setS32Value(s32TimeSec % 60));
		mapSet.put("SecLen", XmlDevice.setS32Value(s32TimeSec));
		mapSet.put("RecordType", XmlDevice.setS32Value(s32RecordType));
		m_realSurface.setWaitReplayTime(XmlDevice.setSimplePara("Pat", "StartDevReplay", mapSet));
		m_btnPlay.setVisibility(View.GONE);
	}

	/**
	 * Plays the video the server keeps for an alarm. Call it on the UI thread.
	 */
	public void startAlarmVideo(String strAlarmId) {
		initSurface();
		m_bIsStopVideo = false;
		HashMap<String, String> mapSet = new HashMap<String, String>();
		mapSet.put("AlarmId", XmlDevice.setStrValue(strAlarmId));
		m_realSurface.setWaitReplayTime(XmlDevice.setSimplePara("Pat", "StartAlarmVideo", mapSet));
		m_btnPlay.setVisibility(View.GONE);
		setView(PROGRESS_BAR_VISIBLE);
	}

	@Override
	public void pausePlayback() {
		if (m_realSurface != null) {
			m_realSurface.pausePlayback();
		}
	}

	@Override
	public void stopReplay() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayback();
		}
	}

	/**
	 * 播放本地文件。Call it on the UI thread.
	 */
	public void startPlayLocalFile(String strFile) {
		initSurface();
		m_bIsStopVideo = false;
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_realSurface.startPlayLocalFile(strFile);
	}

	public void stopPlayLocalFile() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayLocalFile();
		}
	}
}
