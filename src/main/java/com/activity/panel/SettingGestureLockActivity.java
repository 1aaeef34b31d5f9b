package com.activity.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.priteto.R;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;

/**
 * Sets, changes, turns off or checks the gesture lock. A gesture is the cells of a 3x3 grid joined
 * in order, saved as their numbers 1-9 (e.g. "1475369"). IT_INPUT_TYPE picks the flow:
 * LOCK_EN turns the lock on (draw a new gesture twice) or, when it is on, off (draw the current
 * one); CHANGE_PWD draws the current gesture, then a new one twice; any other value only checks the
 * current gesture and returns RESULT_OK when it matches.
 */
public class SettingGestureLockActivity extends MaBaseActivity {
	private final String TYPE_EN = "LOCK_EN";
	private final String TYPE_CHANGE = "CHANGE_PWD";
	private final int MIN_POINTS = 4;

	private final int STEP_CHECK = 0;
	private final int STEP_NEW = 1;
	private final int STEP_NEW_AGAIN = 2;

	private String m_strInputType;
	private int m_s32Step;
	private String m_strNewPwd;
	private TextView m_tvHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_gesture_lock);
		setBackButton();
		setTitle(R.string.setting_title_gesture_pwd);

		m_strInputType = getIntent().getStringExtra("IT_INPUT_TYPE");
		m_tvHint = (TextView) findViewById(R.id.tv_hint);
		GestureLockView gestureLockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
		gestureLockView.setOnGestureListener(new GestureLockView.OnGestureListener() {
			@Override
			public void onGesture(String strPwd) {
				onGestureDrawn(strPwd);
			}
		});

		// Only turning the lock on starts with a new gesture; every other flow first checks the
		// current one.
		if (TYPE_EN.equals(m_strInputType) && !SharedPreferencesUtil.isGestureLockEn()) {
			setStep(STEP_NEW);
		} else {
			setStep(STEP_CHECK);
		}
	}

	private void setStep(int s32Step) {
		m_s32Step = s32Step;
		switch (s32Step) {
		case STEP_CHECK:
			m_tvHint.setText(R.string.gesture_lock_draw_old);
			break;
		case STEP_NEW:
			m_tvHint.setText(R.string.gesture_lock_draw);
			break;
		default:
			m_tvHint.setText(R.string.gesture_lock_draw_again);
			break;
		}
	}

	private void onGestureDrawn(String strPwd) {
		switch (m_s32Step) {
		case STEP_CHECK:
			if (!strPwd.equals(SharedPreferencesUtil.getGestureLockPwd())) {
				ToastUtil.showTips(R.string.setting_title_gesture_err);
			} else if (TYPE_EN.equals(m_strInputType)) {
				SharedPreferencesUtil.saveGestureLockEn(false);
				finish();
			} else if (TYPE_CHANGE.equals(m_strInputType)) {
				setStep(STEP_NEW);
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case STEP_NEW:
			if (strPwd.length() < MIN_POINTS) {
				ToastUtil.showTips(R.string.gesture_lock_too_short);
			} else {
				m_strNewPwd = strPwd;
				setStep(STEP_NEW_AGAIN);
			}
			break;
		default:
			if (strPwd.equals(m_strNewPwd)) {
				SharedPreferencesUtil.saveGestureLockPwd(strPwd);
				SharedPreferencesUtil.saveGestureLockEn(true);
				ToastUtil.showTips(R.string.gesture_lock_saved);
				finish();
			} else {
				ToastUtil.showTips(R.string.gesture_lock_not_same);
				setStep(STEP_NEW);
			}
			break;
		}
	}

	/**
	 * A 3x3 grid of dots; a finger joins them, and on lifting the finger the listener gets the
	 * joined cells as a string of their numbers 1-9 (row by row from the top left).
	 */
	public static class GestureLockView extends View {
		public interface OnGestureListener {
			void onGesture(String strPwd);
		}

		private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private StringBuilder m_sbPwd = new StringBuilder();
		private OnGestureListener m_onGestureListener;
		private float m_fX;
		private float m_fY;

		public GestureLockView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setOnGestureListener(OnGestureListener listener) {
			m_onGestureListener = listener;
		}

		/** The cell (1-9) under the point, or 0 when the point is not on a dot. */
		private int getCell(float fX, float fY) {
			float fCellW = getWidth() / 3f;
			float fCellH = getHeight() / 3f;
			int s32Col = (int) (fX / fCellW);
			int s32Row = (int) (fY / fCellH);
			if (s32Col < 0 || s32Col > 2 || s32Row < 0 || s32Row > 2) {
				return 0;
			}
			float fDx = fX - (s32Col + 0.5f) * fCellW;
			float fDy = fY - (s32Row + 0.5f) * fCellH;
			float fRadius = Math.min(fCellW, fCellH) / 3f;
			return fDx * fDx + fDy * fDy <= fRadius * fRadius ? s32Row * 3 + s32Col + 1 : 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			m_fX = event.getX();
			m_fY = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				m_sbPwd.setLength(0);
				addCell();
				break;
			case MotionEvent.ACTION_MOVE:
				addCell();
				break;
			case MotionEvent.ACTION_UP:
				addCell();
				String strPwd = m_sbPwd.toString();
				m_sbPwd.setLength(0);
				if (strPwd.length() > 0 && m_onGestureListener != null) {
					m_onGestureListener.onGesture(strPwd);
				}
				break;
			default:
				m_sbPwd.setLength(0);
				break;
			}
			invalidate();
			return true;
		}

		private void addCell() {
			int s32Cell = getCell(m_fX, m_fY);
			if (s32Cell > 0 && m_sbPwd.indexOf(String.valueOf(s32Cell)) < 0) {
				m_sbPwd.append(s32Cell);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float fCellW = getWidth() / 3f;
			float fCellH = getHeight() / 3f;
			float fRadius = Math.min(fCellW, fCellH) / 3f;
			m_paint.setStrokeWidth(6);
			for (int i = 1; i <= 9; i++) {
				boolean bIsOn = m_sbPwd.indexOf(String.valueOf(i)) >= 0;
				m_paint.setStyle(bIsOn ? Paint.Style.FILL : Paint.Style.STROKE);
				m_paint.setColor(bIsOn ? Color.rgb(0x15, 0x65, 0xC0) : Color.GRAY);
				canvas.drawCircle(((i - 1) % 3 + 0.5f) * fCellW, ((i - 1) / 3 + 0.5f) * fCellH, fRadius, m_paint);
			}
			m_paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
			for (int i = 1; i < m_sbPwd.length(); i++) {
				int s32From = m_sbPwd.charAt(i - 1) - '1';
				int s32To = m_sbPwd.charAt(i) - '1';
				canvas.drawLine((s32From % 3 + 0.5f) * fCellW, (s32From / 3 + 0.5f) * fCellH,
						(s32To % 3 + 0.5f) * fCellW, (s32To / 3 + 0.5f) * fCellH, m_paint);
			}
		}
	}
}
