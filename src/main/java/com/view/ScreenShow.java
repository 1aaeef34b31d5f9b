package com.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 鱼眼画面窗格：FishViewVf 以 getHandle() 把它登记到 VF 播放器（NetCore.VFAddScreen），播放器按
 * initMode / initPositionAndRotate 的参数向它展开画面。
 * The de-warping renderer is native and not part of this tree: the pane keeps its parameters
 * and clears its surface; its handle is the id the VF player knows it by.
 */
public class ScreenShow extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final AtomicLong s_s64NextHandle = new AtomicLong(1);

	private long m_s64Handle;
	private int m_s32Mode;
	private int m_s32Position;
	private int m_s32Range;
	private int m_s32Rotate;

	public ScreenShow(Context context) {
		super(context);
		m_s64Handle = s_s64NextHandle.getAndIncrement();
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * 0 whole circle, 1 half (two panes), 2 flat, 3 cylinder
	 */
	public void initMode(int s32Mode) {
		m_s32Mode = s32Mode;
		requestRender();
	}

	/**
	 * Start position and range of the shown part in degrees, and the pane's rotation (0, 90, 180
	 * or 270).
	 */
	public void initPositionAndRotate(int s32Position, int s32Range, int s32Rotate) {
		m_s32Position = s32Position;
		m_s32Range = s32Range;
		m_s32Rotate = s32Rotate;
		requestRender();
	}

	public long getHandle() {
		return m_s64Handle;
	}

	/**
	 * After this the pane is no longer registered anywhere and its handle is 0.
	 */
	public void finalClose() {
		m_s64Handle = 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int s32Width, int s32Height) {
		GLES20.glViewport(0, 0, s32Width, s32Height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
