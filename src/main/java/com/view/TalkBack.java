/*
 * Wraps a NetCore talkback handle held in m_s64Handle. The constructor opens the handle, turns on
 * the Nsx and Vad settings, registers this object for callbacks and attaches the shared NetManage
 * manager. setNetInfo, setSilent, play and stop pass calls to the handle while it is nonzero and
 * only log otherwise. destroy closes the handle on a background thread and zeroes the field; play,
 * stop and TBCallBack post messages to m_handler.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TalkBack
{
	/**
	 * Zero means no open handle; each forwarding method checks it before calling NetCore.
	 */
	private long m_s64Handle = 0;	

	public TalkBack(Context context)
	{
		m_s64Handle = NetCore.TBOpenHandle(5);	
		
		// These setup calls use the handle without the zero check the other methods apply.
		NetCore.TBSetNsx(m_s64Handle, true);	
		NetCore.TBSetVad(m_s64Handle, true);
		NetCore.TBSetCallBack(m_s64Handle, this);
		NetCore.TBSetNetManage(m_s64Handle, NetManage.getSingleton().getManage());			
	}
	
	/*********************************************************************************************/
	/****设置编码信息************************************************************************************/
	
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		try
		{
			// Building the stream may throw IOException, which is caught and printed; the bytes
			// and their length go to the handle.
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if(m_s64Handle != 0)
			{
				NetCore.TBSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());		
			}
			else
			{
				LogUtil.i("setNetInfo m_s64Handle == 0,  = " + this);	
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
		
	/*********************************************************************************************/
	/****设置是否静音*************************************************************************************/
	
	public void setSilent(boolean bIsSilent)
	{
		if(m_s64Handle != 0)
		{
			NetCore.TBSetSilent(m_s64Handle, bIsSilent);				
		}
		else
		{
			LogUtil.i("setSilent m_s64Handle == 0,  = " + this);	
		}
	}
	
	/*********************************************************************************************/
	/****回调*********************************************************************************************/
	
	public void TBCallBack(int s32Cmd, int s32Arg)
	{
		// Command 10 becomes arg1 3 and command 11 becomes arg1 4; other commands are ignored.
		if(s32Cmd == 10)
		{
			Message msg = new Message();
			msg.arg1 = 3;
			m_handler.sendMessage(msg);
		}
		
		if(s32Cmd == 11)
		{
			Message msg = new Message();
			msg.arg1 = 4;
			m_handler.sendMessage(msg);
		}
	}
	
	/*********************************************************************************************/
	/****播放状态*************************************************************************************/
	
	public boolean isPlay()
	{
		boolean bIsPlay = false;
		
		if(m_s64Handle != 0)
		{
			bIsPlay = NetCore.TBIsPlay(m_s64Handle);
		}
		else
		{
			bIsPlay = false;
			LogUtil.i("isPlay m_s64Handle == 0,  = " + this);	
		}
		
		return bIsPlay;
	}
	
	/*********************************************************************************************/
	/****开始播放*************************************************************************************/
	
	public boolean play()
	{
		boolean bIsSuc = true;
		
		// play starts playback only when not already playing, and returns false otherwise.
		if (!isPlay())
		{	
			if(m_s64Handle != 0)
			{
				NetCore.TBStartPlay(m_s64Handle);
			}
			else
			{
				LogUtil.i("play m_s64Handle == 0,  = " + this);		
			}
			

			// This message is posted even when the handle is zero and nothing was started.
			Message msg = new Message();
			msg.arg1 = 1;
			m_handler.sendMessage(msg);
			bIsSuc = true;	
		}
		else
		{
			LogUtil.i("play  = isplay true");	
			bIsSuc = false;
		}
		
		return bIsSuc;
	}
	
	/*********************************************************************************************/
	/****停止播放*************************************************************************************/

	public boolean stop()
	{
		boolean bIsSuc = true;
		
		// stop mirrors play: it returns false when nothing is playing, and isPlay reports false
		// for a zero handle.
		if (isPlay())
		{
			if(m_s64Handle != 0)
			{
				NetCore.TBStopPlay(m_s64Handle);
			}
			else
			{
				LogUtil.i("stop m_s64Handle == 0,  = " + this);		
			}
			
			Message msg = new Message();
			msg.arg1 = 2;
			m_handler.sendMessage(msg);

			bIsSuc = true;
		}
		else
		{
			LogUtil.i("stop  = isplay false");	
			bIsSuc = false;
		}
		
		return bIsSuc;
	}
	
	/*********************************************************************************************/
	/****销毁*************************************************************************************/
	
	public void destroy()
	{
		if(m_s64Handle != 0)
		{
			LogUtil.i("destroy m_s64Handle != 0,  = " + this);		
			
			// The thread receives its own copy of the handle, so the field can be zeroed at once
			// while closing runs off the calling thread.
			long s64NetManageBase = m_s64Handle;
			new ThreadDestroy(s64NetManageBase).start();
		}
		else
		{
			LogUtil.i("destroy m_s64Handle == 0,  = " + this);		
		}	
		
		// After this, every method only logs, and a second destroy does nothing more.
		m_s64Handle = 0;
	}
	
	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so
	 * TalkBack must be created on a thread that has one.
	 */
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			
		}
	};
	
	class ThreadDestroy extends Thread
	{
		long s_s64HandleTemp = 0;
		
		public ThreadDestroy(long s64HandleTemp)
		{
			s_s64HandleTemp = s64HandleTemp;
		}
		
		@Override
		public void run() 
		{		
			NetCore.TBCloseHandle(s_s64HandleTemp);
		}
	}
}
