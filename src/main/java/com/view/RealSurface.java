/*
 * Wraps a native video player handle in an OpenGL ES 2 surface. The constructor opens the handle,
 * registers this object for the native callbacks, and sets up GL and a render-when-dirty mode.
 * Renderer callbacks pass drawing to native code, and playback, audio, recording, snapshot,
 * playback-request and PTZ methods forward to NetCore with the handle. Native events come back
 * through VPCallBack, which relays them to the ICallBack and requests a render for new frames.
 * destroy clears the handle and closes it on a separate thread.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RealSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * The native player handle; 0 means closed. Most methods skip the native call when it is 0.
	 */
	private long m_s64VideoPlayer;
	private VideoBaseView.ICallBack m_iCallBack;
	// Guards the handle between the render thread and its release
	private final Object m_objHandleLock = new Object();

	public RealSurface(Context context) {
		super(context);
		this.m_s64VideoPlayer = NetCore.VPOpenHandle(5);
		LogUtil.d("VideoSurface_m_s64VideoPlayer=" + m_s64VideoPlayer);
		NetCore.VPSetCallBack(m_s64VideoPlayer, this);
		NetCore.VPSetNsx(m_s64VideoPlayer, true);		
		NetCore.VPSetNetManage(m_s64VideoPlayer, NetManage.getSingleton().getManage());
		// Requests an RGBA 8-8-8-8 config with a 16-bit depth buffer and no stencil.
		// RENDERMODE_WHEN_DIRTY means onDrawFrame runs only after requestRender, which refresh and
		// VPCallBack type 1 trigger.
		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.setRenderer(this);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (m_objHandleLock) {
			if (m_s64VideoPlayer != 0) {
				NetCore.VPOnNdkDrawFrame(m_s64VideoPlayer);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (m_objHandleLock) {
			if (m_s64VideoPlayer != 0) {
				NetCore.VPOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		synchronized (m_objHandleLock) {
			if (m_s64VideoPlayer != 0) {
				NetCore.VPOnNdkSurfaceCreated(m_s64VideoPlayer);
			}
		}
	}

	public void setICallBack(VideoBaseView.ICallBack iCallBack) {
		m_iCallBack = iCallBack;
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		try {
			// The struct is serialised to bytes for the native call. An IOException is printed and
			// the call is skipped.
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if (m_s64VideoPlayer != 0) {
				NetCore.VPSetNetInfo(m_s64VideoPlayer, baos.toByteArray(),
						baos.size());				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setNetManage(long m_s64NetManage) {
		NetCore.VPSetNetManage(m_s64VideoPlayer, m_s64NetManage);
	}

	public void setNetManageAll(long m_s64NetManageAll) {
		NetCore.VPSetNetManageAll(m_s64VideoPlayer, m_s64NetManageAll);
	}

	public boolean isPlay() {
		return m_s64VideoPlayer == 0 ? false : NetCore
				.VPIsPlay(m_s64VideoPlayer);
	}

	public boolean isAudio() {
		return m_s64VideoPlayer == 0 ? false : NetCore
				.VPIsAudio(m_s64VideoPlayer);
	}

	public boolean isRecord() {
		return m_s64VideoPlayer == 0 ? false : NetCore
				.VPIsRecord(m_s64VideoPlayer);
	}

	public void refresh() {
		requestRender();
	}

	// called from native code with player events
	public void VPCallBack(int s32Type, int s32Arg) {
		if (m_iCallBack != null) {
			switch (s32Type) {
			case 0:
				m_iCallBack.onVideoCallBack(0, 0);
				break;
			case 1:
				m_iCallBack.onVideoCallBack(1, s32Arg);
				requestRender();
				break;
			case 3:
				m_iCallBack.onVideoCallBack(3, s32Arg);
				break;
			case 4:
				m_iCallBack.onVideoCallBack(4, s32Arg);
				break;
			case 6:
				m_iCallBack.onVideoCallBack(6, s32Arg);
				break;
			case 7:
				m_iCallBack.onVideoCallBack(7, 0);
				break;
			default:
				break;
			}
		}
	}

	public void startPlayReal() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStartPlayReal(m_s64VideoPlayer);
		}
	}

	public void startPlayRealMain() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStartPlayRealMain(m_s64VideoPlayer);
		}
	}

	public void stopPlayReal() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStopPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * Returns true only when playback is running and audio was off, that is, when a start was
	 * requested. closeAudio follows the same rule in reverse.
	 */
	public boolean openAudio() {
		boolean bRet = false;
		if (isPlay() && !isAudio()) {
			if (m_s64VideoPlayer != 0) {
				NetCore.VPStartAudio(m_s64VideoPlayer);
			}
			bRet = true;
		}
		return bRet;
	}

	public boolean closeAudio() {
		boolean bRet = false;
		if (isPlay() && isAudio()) {
			if (m_s64VideoPlayer != 0) {
				NetCore.VPStopAudio(m_s64VideoPlayer);
			}
			bRet = true;
		}
		return bRet;
	}

	public void shotScreen() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPShotScreenJpeg(m_s64VideoPlayer,
					FileUtil.getPicPath());
		}
	}

	public void startRecord() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStartRecordVideo(m_s64VideoPlayer,
					FileUtil.getLocalVideoPath());
		}
	}

	public void stopRecord() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStopRecordVideo(m_s64VideoPlayer);
		}
	}

	public void setWaitReplayTime(byte[] bytesXml) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPReqXmlStartPlayback(m_s64VideoPlayer, bytesXml,
					bytesXml.length);
		}
	}

	public void pausePlayback() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPReqXmlPausePlayback(m_s64VideoPlayer);
		}
	}

	public void stopPlayback() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
		}
	}

	public void startPlayLocalFile(String strFilePath) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStartPlayLocalFile(m_s64VideoPlayer, strFilePath);
		}
	}

	public void stopPlayLocalFile() {
		if (m_s64VideoPlayer != 0) {
			NetCore.VPStopPlayLocalFile(m_s64VideoPlayer);
		}
	}

	/**
	 * The handle field is zeroed under the lock, so renderer callbacks that come later see 0 and
	 * do nothing. The native close runs on another thread and waits for the same lock.
	 */
	public void destroy() {
		synchronized (m_objHandleLock) {
			if (m_s64VideoPlayer != 0) {
				long s64NetManageBase = m_s64VideoPlayer;
				new ThreadDestroy(s64NetManageBase).start();

			}	
			m_s64VideoPlayer = 0;
		}
	}

	class ThreadDestroy extends Thread {
		long m_s64NetManageBase = 0;

		public ThreadDestroy(long s64NetManageBase) {
			this.m_s64NetManageBase = s64NetManageBase;
		}

		@Override
		public void run() {
			synchronized (m_objHandleLock) {
				// Closes the handle value copied at destroy time, because the field itself is
				// already 0.
				NetCore.VPCloseHandle(m_s64NetManageBase);
			}
		}
	}

	public void setPtz(int command){
		if (m_s64VideoPlayer != 0) {
			NetCore.VPSetPtz(m_s64VideoPlayer, command);
		}
	}
	
	public void setPtzEx(int action,int step){
		if (m_s64VideoPlayer != 0) {
			NetCore.VPSetPtzEx(m_s64VideoPlayer, action, step);
		}
	}
}
