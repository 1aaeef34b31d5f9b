package com.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * The scanner's camera (one for the app, made by init): opens it onto the preview surface, runs the
 * preview, and hands single preview frames to a decoder on request.
 */
public final class CameraManager {
	private static CameraManager s_cameraManager;

	private Camera m_camera;
	private boolean m_bIsPreviewing;
	private RelativeLayout m_layoutPreview;
	private Handler m_previewHandler;
	private int m_s32PreviewMessage;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (s_cameraManager == null) {
			s_cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return s_cameraManager;
	}

	/** Opens the back camera onto the surface; the layout that holds the preview sets the scan frame. */
	public void openDriver(SurfaceHolder holder, RelativeLayout layoutPreview) throws IOException {
		if (m_camera == null) {
			m_camera = Camera.open();
			if (m_camera == null) {
				throw new IOException("no camera");
			}
			m_camera.setPreviewDisplay(holder);
		}
		m_layoutPreview = layoutPreview;
	}

	public void closeDriver() {
		if (m_camera != null) {
			m_camera.release();
			m_camera = null;
			m_bIsPreviewing = false;
		}
	}

	public void startPreview() {
		if (m_camera != null && !m_bIsPreviewing) {
			m_camera.startPreview();
			m_bIsPreviewing = true;
		}
	}

	public void stopPreview() {
		if (m_camera != null && m_bIsPreviewing) {
			m_camera.setOneShotPreviewCallback(null);
			m_camera.stopPreview();
			m_previewHandler = null;
			m_bIsPreviewing = false;
		}
	}

	/** The next preview frame goes to the handler as message what (obj = NV21 bytes, arg1 x arg2 = size). */
	public void requestPreviewFrame(Handler handler, int what) {
		if (m_camera != null && m_bIsPreviewing) {
			m_previewHandler = handler;
			m_s32PreviewMessage = what;
			m_camera.setOneShotPreviewCallback(m_previewCallback);
		}
	}

	/** The square in the middle of the preview where the code is to be held; null before the driver opens. */
	public Rect getFramingRect() {
		if (m_layoutPreview == null || m_layoutPreview.getWidth() == 0) {
			return null;
		}
		int s32Width = m_layoutPreview.getWidth(), s32Height = m_layoutPreview.getHeight();
		int s32Side = Math.min(s32Width, s32Height) * 5 / 8;
		int s32Left = (s32Width - s32Side) / 2, s32Top = (s32Height - s32Side) / 2;
		return new Rect(s32Left, s32Top, s32Left + s32Side, s32Top + s32Side);
	}

	private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = m_previewHandler;
			if (handler != null) {
				m_previewHandler = null;
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(m_s32PreviewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};
}
