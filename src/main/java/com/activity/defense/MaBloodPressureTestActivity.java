/*
 * Runs a blood pressure measurement on the connected wristband: the start button clears the
 * readings, asks the connection to measure and animates two round progress bars from a background
 * thread. The stop button or leaving the screen halts both the device measurement and the
 * animation. On resume the activity registers a listener with the connection, or closes if there
 * is none. When the listener reports a usable pair of values, the UI thread shows them and stops
 * the animation, and the values are passed to WristbandUtil.reqAddSmartBraceletData.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.RoundProgressBar;

/**
 * 功　　能:血压测试界面
 */
public class MaBloodPressureTestActivity extends MaBaseBleActivity {

	private Button m_btnStartMeasurement;
	private RoundProgressBar m_roundProgressBar1;
	private RoundProgressBar m_roundProgressBar2;
	/**
	 * Written by the progress thread and reset by the UI thread; it steps 1 to 99, wraps to 0 on
	 * reaching 100, and stop sets it back to 0.
	 */
	private int m_s32Progress;

	private ProgressRunnable m_runnable;
	private Thread m_progressThread;
	private TextView m_tvSbp;
	private TextView m_tvDbp;
	
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start_measurement:	//开始测量
				m_tvSbp.setText("0");
				m_tvDbp.setText("0");
				m_bleConnection.startMeasureBloodPressure();
				// Each start gets its own runnable, so a previous thread keeps its own cleared flag
				// and ends.
				m_runnable = new ProgressRunnable();
				m_progressThread = new Thread(m_runnable);
				m_progressThread.start();
				// Start stays unclickable until stopMeasureBloodPressure re-enables it, so a
				// second press cannot start another spinning thread.
				m_btnStartMeasurement.setClickable(false);
				break;
			case R.id.btn_stop_measurement:	//停止测量
				m_bleConnection.stopMeasureBloodPressure();
				stopMeasureBloodPressure();
				break;
			case R.id.btn_right:
				startActivity(new Intent(MaBloodPressureTestActivity.this, MaBleDeviceActivity.class));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure_test);
		setTitle(R.string.live_health_blood_pressure_self_test);
		setBackButton();
		initView();
		// Gives m_runnable a value before any start; the click handler replaces it on every start.
		m_runnable = new ProgressRunnable();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (m_bleConnection == null) {
			finish();
		} else {
			// Registered on each resume so that readings from the device reach this screen.
			m_bleConnection.setBloodPressureChangeListener(m_BloodPressureChangeListener);
		}
	}
	
	private void initView() {
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_setting);
		m_tvSbp = (TextView) findViewById(R.id.tv_systolic_blood_pressure);
		m_tvDbp = (TextView) findViewById(R.id.tv_diastolic_blood_pressure);
		m_roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		m_roundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		m_btnStartMeasurement = ButtonUtil.setButtonListener(this, R.id.btn_start_measurement, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop_measurement, m_onClickListener);
	}
	
	/**
	 * Clears the current runnable's flag and interrupts its thread so a sleep in progress ends
	 * early, then resets the counter and both bars to 0 and re-enables start. With no run ever
	 * started, the thread check skips the first part.
	 */
	private void stopMeasureBloodPressure() {
		if (m_progressThread != null) {
			m_runnable.isProgress = false;
			m_progressThread.interrupt();
		}
		m_s32Progress = 0;
		m_roundProgressBar1.setProgress(m_s32Progress);
		m_roundProgressBar2.setProgress(m_s32Progress);
		m_btnStartMeasurement.setClickable(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The connection can be null here when onResume has finished the activity, so only the
		// device call is guarded.
		if (m_bleConnection != null) {
			m_bleConnection.stopMeasureBloodPressure();
		}
		stopMeasureBloodPressure();
	}
	
	private class ProgressRunnable implements Runnable {
		
		private volatile boolean isProgress = true;

		@Override
		public void run() {
			// The flag is volatile so a clear written on the UI thread is seen here. Each step
			// sleeps 20 ms, so a full cycle of 100 steps takes about 2 seconds.
			while (isProgress) {
				m_s32Progress++;
				if (m_s32Progress == 100) {
					m_s32Progress = 0;
				}
				m_roundProgressBar1.setProgress(m_s32Progress);
				m_roundProgressBar2.setProgress(m_s32Progress);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop ends on its next flag
					// check.
					e.printStackTrace();
				}
			}
		}
	}
	
	private CRPBloodPressureChangeListener m_BloodPressureChangeListener = new CRPBloodPressureChangeListener() {
		
		@Override
		public void onBloodPressureChange(final int sbp, final int dbp) {
			// A call where either value equals 0xff is ignored entirely: nothing is displayed,
			// stopped or uploaded.
			if (sbp != 0xff && dbp != 0xff) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						m_tvSbp.setText(sbp + "");
						m_tvDbp.setText(dbp + "");
						stopMeasureBloodPressure();
					}
				});
				// Sent from the listener's calling thread, outside the UI runnable, with the two
				// values in sbp, dbp order.
				WristbandUtil.reqAddSmartBraceletData(3, new int[] {sbp, dbp});
			}
		}
	};

}
