package com.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.activity.defense.MaCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Drives scanning for MaCaptureActivity: starts the preview, has each preview frame decoded on a decode
 * thread, asks for the next frame while nothing is found, and hands a found code to the activity
 * (handleDecode). After a find it waits until restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MaCaptureActivity m_activity;
	private final HandlerThread m_decodeThread;
	private final Handler m_decodeHandler;
	private final MultiFormatReader m_reader = new MultiFormatReader();
	private State m_state;

	/** formats null: every format zxing reads; charset null: the code's own. */
	public CaptureActivityHandler(MaCaptureActivity activity, Vector<BarcodeFormat> vecFormats, String strCharset) {
		super(Looper.getMainLooper());
		m_activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (vecFormats != null && !vecFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, vecFormats);
		}
		if (strCharset != null) {
			hints.put(DecodeHintType.CHARACTER_SET, strCharset);
		}
		m_reader.setHints(hints);
		m_decodeThread = new HandlerThread("decode");
		m_decodeThread.start();
		m_decodeHandler = new Handler(m_decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		m_state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	/** Runs on the decode thread: looks for a code in the frame's luminance (the Y plane of NV21). */
	private void decode(byte[] data, int s32Width, int s32Height) {
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, s32Width, s32Height, 0, 0,
					s32Width, s32Height, false);
			result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			// a frame smaller than its stated size
		} finally {
			m_reader.reset();
		}
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DECODE_SUCCEEDED:
			if (m_state == State.PREVIEW) {
				m_state = State.SUCCESS;
				m_activity.handleDecode((Result) msg.obj, null);
			}
			break;
		case DECODE_FAILED:
			if (m_state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(m_decodeHandler, DECODE);
			}
			break;
		default:
			break;
		}
	}

	public void restartPreviewAndDecode() {
		if (m_state == State.SUCCESS) {
			m_state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(m_decodeHandler, DECODE);
			m_activity.drawViewfinder();
		}
	}

	public void quitSynchronously() {
		m_state = State.DONE;
		CameraManager.get().stopPreview();
		m_decodeThread.quit();
		try {
			m_decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
