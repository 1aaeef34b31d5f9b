/*
 * Base for video playback screens: subclasses must supply the device id, name, type and audio and
 * privacy controls, while the GSM and sharing checks, the channel count and channel selection
 * default to false, false, zero and a no-op.
 */
package com.activity.defense;

/**
 * 视频播放类基类
 */
public abstract class MaBaseVideoActivity extends MaBaseFragmentActivity{
	
	public abstract String getDevId();	
		
	public abstract String getDevName();

	public abstract boolean isOpenAudio();

	public abstract void videoCtrlAudio(boolean audioEnable);

	public abstract void setDevPrivacy(boolean privacyEnable);
	
	public abstract long getDevType();
	
	/*
	 * GSM,FuGSM设备判断
	 */
	public  boolean isGSM(){
		return false;
	}
	
	/*
	 * 共享设备判断
	 */
	public  boolean isShareDev(){		
		return false;
	}
	
	/*
	 * 视频通道数
	 */
	public int getVideoChs(){
		return 0;
	}
	
	/*
	 * 设置选择的通道
	 */
	public void setSelectCh(int m_s32Select){

	}
}
