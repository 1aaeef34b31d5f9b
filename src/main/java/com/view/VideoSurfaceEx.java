/*
 * Wraps a native video player handle from NetCore in an OpenGL surface, so rendering, playback,
 * recording, audio, screenshots and pan/tilt commands all run through that one handle. The handle
 * is opened when the object is created. The render-thread callbacks draw through it. Events from
 * native code come back through VPCallBack and are passed on to the registered callback. destroy
 * zeroes the handle under a lock that the renderer callbacks also take, then closes it on a
 * separate thread.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.seldeto.api.NetCore;
import com.priteto.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurfaceEx extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Opened at construction, before the constructor body runs; zero means it has been released,
	 * and most methods skip native calls then.
	 */
	private long			m_s64VideoPlayer	= NetCore.VEOpenHandle();
	private VideoBaseView.ICallBack	m_iCallBack			= null;
	// Guards the handle between the render thread and its release
	private final Object	m_objHandleLock		= new Object();
	
	public VideoSurfaceEx(Context context)
	{
		super(context);
		
		NetCore.VESetNsx(m_s64VideoPlayer, true);
		// Registers this object with native code, which then invokes VPCallBack with player
		// events.
		NetCore.VESetCallBack(m_s64VideoPlayer, this);
		
		// OpenGL ES 2 with 8-bit RGBA and a 16-bit depth buffer, no stencil; frames are drawn only
		// when requestRender is called.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);                 
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Holding the lock stops destroy's release from running while a native draw is in
		// progress; after destroy the zero check skips drawing.
		synchronized (m_objHandleLock)
		{
			if (0 != m_s64VideoPlayer)
			{
				NetCore.VEOnNdkDrawFrame(m_s64VideoPlayer);
			}
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int s32Width, int s32Height)
	{
		synchronized (m_objHandleLock)
		{
			if (0 != m_s64VideoPlayer)
			{
				NetCore.VEOnNdkSurfaceChanged(m_s64VideoPlayer, s32Width, s32Height);
			}
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		synchronized (m_objHandleLock)
		{
			if (0 != m_s64VideoPlayer)
			{
				NetCore.VEOnNdkSurfaceCreated(m_s64VideoPlayer);
			}
		}
	}
	
	public void setICallBack(VideoBaseView.ICallBack iCallBack)
	{
		m_iCallBack = iCallBack;
	}
	
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		try
		{
			// Serializes the struct; on IOException the trace is printed and nothing reaches the
			// player.
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if (0 != m_s64VideoPlayer)
			{
				NetCore.VESetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setNetManage(long m_s64NetManage)
	{
		NetCore.VESetNetManage(m_s64VideoPlayer, m_s64NetManage);
	}
	
	public void setNetManageAll(long m_s64NetManageAll)
	{
		NetCore.VESetNetManageAll(m_s64VideoPlayer, m_s64NetManageAll);
	}
	
	public boolean isPlay()
	{
		// Reports false once destroyed instead of calling native code with a zero handle.
		return (0 == m_s64VideoPlayer) ? false : NetCore.VEIsPlay(m_s64VideoPlayer);
	}
	
	public boolean isAudio()
	{
		return (0 == m_s64VideoPlayer) ? false : NetCore.VEIsAudio(m_s64VideoPlayer);
	}
	
	public boolean isRecord()
	{
		return (0 == m_s64VideoPlayer) ? false : NetCore.VEIsRecord(m_s64VideoPlayer);
	}
	
	public void refresh()
	{
		requestRender();
	}
	
	// Called from native code with the player event type and its argument
	public void VPCallBack(int s32Type, int s32Arg)
	{
		if (null != m_iCallBack)
		{
			// Types 0 and 7 always pass argument 0; unlisted types such as 2 or 5 are ignored, as
			// are all events when no callback is set.
			switch (s32Type)
			{
				case 0:
				{
					m_iCallBack.onVideoCallBack(0, 0);
				}break;
				case 1:
				{
					m_iCallBack.onVideoCallBack(1, s32Arg);
					// Needed because render mode is when-dirty, so a type-1 event otherwise would
					// not cause a redraw.
					requestRender();
				}break;
				case 3:
				{
					m_iCallBack.onVideoCallBack(3, s32Arg);
				}break;
				case 4:
				{
					m_iCallBack.onVideoCallBack(4, s32Arg);
				}break;
				case 6:
				{
					m_iCallBack.onVideoCallBack(6, s32Arg);
				}break;
				case 7:
				{
					m_iCallBack.onVideoCallBack(7, 0);
				}break;
				default:
					break;
			}
		}
	}
	
	public void startPlayReal()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStartPlayReal(m_s64VideoPlayer);
		}
	}
	
	public void startPlayRealMain()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStartPlayRealMain(m_s64VideoPlayer);
		}
	}
	
	public void stopPlayReal()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStopPlayReal(m_s64VideoPlayer);
		}
	}
	
	public boolean openAudio()
	{
		boolean bIsOpen = false;
		// Returns true only when playing with audio off; e.g. playing with audio already on
		// returns false and sends nothing.
		if (isPlay() && (! isAudio()))
		{
			bIsOpen = true;
			if (0 != m_s64VideoPlayer)
			{
				NetCore.VEStartAudio(m_s64VideoPlayer);
			}
		}
		return bIsOpen;
	}
	
	public boolean closeAudio()
	{
		boolean bIsClose = false;
		// Mirror of openAudio: acts and returns true only when playing with audio on.
		if (isPlay() && (isAudio()))
		{
			bIsClose = true;
			if (0 != m_s64VideoPlayer)
			{
				NetCore.VEStopAudio(m_s64VideoPlayer);
			}
		}
		return bIsClose;
	}
	
	public void shotScreen()
	{
		// Success is shown only for a native result of 0; a released handle also shows the failure
		// tip.
		if ((0 != m_s64VideoPlayer) && (NetCore.VEShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath()) == 0))
		{
			ToastUtil.showTips(R.string.video_shot_screen_success);
		}
		else
		{
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}
	
	public void startRecord()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
		}
	}
	
	public void stopRecord()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStopRecordVideo(m_s64VideoPlayer);
		}
	}
	
	public void setWaitReplayTime(byte[] bytesXml)
	{
		if (0 != m_s64VideoPlayer)
		{
			// bytesXml must be non-null whenever the handle is live, since its length is read
			// here.
			NetCore.VEReqXmlStartPlayback(m_s64VideoPlayer, bytesXml, bytesXml.length);
		}
	}
	
	public void pausePlayback()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEReqXmlPausePlayback(m_s64VideoPlayer);
		}
	}
	
	public void stopPlayback()
	{
		if (0 != m_s64VideoPlayer)
		{
			// Stop sends no XML body, so null with length 0.
			NetCore.VEReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
		}
	}
	
	public void startPlayLocalFile(String strFilePath)
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStartPlayLocalFile(m_s64VideoPlayer, strFilePath);
		}
	}
	
	public void stopPlayLocalFile()
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VEStopPlayLocalFile(m_s64VideoPlayer);
		}
	}
	
	public void setPtz(int s32Command)
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VESetPtz(m_s64VideoPlayer, s32Command);
		}
	}
	
	public void setPtzEx(int s32Action, int s32Step)
	{
		if (0 != m_s64VideoPlayer)
		{
			NetCore.VESetPtzEx(m_s64VideoPlayer, s32Action, s32Step);
		}
	}
	
	public boolean isP2p()
	{
		return (0 != m_s64VideoPlayer) ? NetCore.VEIsP2p(m_s64VideoPlayer) : false;
	}
	 
	public void destroy()
	{
		// Zeroing the field under the lock makes renderer callbacks and later calls skip the
		// native handle. The started thread waits on the same lock, so closing happens after this
		// block exits and after any in-progress draw, off the caller's thread.
		synchronized (m_objHandleLock)
		{
			if (0 != m_s64VideoPlayer)
			{
				new ThreadDestroy(m_s64VideoPlayer).start();
			}
			m_s64VideoPlayer = 0;
		}
	}
	
	/**
	 * Keeps its own copy of the handle because destroy clears the field before this thread runs.
	 */
	class ThreadDestroy extends Thread
	{
		long m_s64NetManageBase = 0;
		public ThreadDestroy(long s64NetManageBase)
		{
			m_s64NetManageBase = s64NetManageBase;
		}
		
		@Override
		public void run()
		{
			synchronized (m_objHandleLock)
			{
				NetCore.VECloseHandle(m_s64NetManageBase);
			}
		}
	}
}
