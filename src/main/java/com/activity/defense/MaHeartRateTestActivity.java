/*
 * Runs a one-shot heart-rate measurement over the BLE connection inherited from the base activity.
 * Start asks the connection to measure once, shows a measuring label and launches a thread that
 * spins the round progress bar. The stop button, onStop and the once-measurement result all end in
 * stopMeasureHeartRate, which clears the thread's flag, interrupts it and resets the bar. The
 * listener is set again on each resume.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crrepa.ble.conn.bean.CRPHeartRateInfo;
import com.crrepa.ble.conn.bean.CRPMovementHeartRateInfo;
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.RoundProgressBar;

import java.util.List;

public class MaHeartRateTestActivity extends MaBaseBleActivity {
	
	/**
	 * Shared by the progress thread, which advances it, and stopMeasureHeartRate, which zeroes it.
	 */
	private int m_s32Progress;
	private RoundProgressBar m_roundProgressBar;
	private ProgressRunnable m_runnable;
	private Thread m_progressThread;
	
	private TextView m_tvHeartRate;
	private TextView m_tvBeingMeasured;
	private Button m_btnStartMeasureHeartRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_heart_rate_test);
		setTitle(R.string.live_health_heart_rate_self_test);
		setBackButton();
		initView();
		
		m_runnable = new ProgressRunnable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// With no connection there is nothing to measure, so the screen closes; otherwise the
		// listener is registered each time the screen returns.
		if (null == m_bleConnection) {
			finish();
		} else{
			m_bleConnection.setHeartRateChangeListener(m_heartRateChangListener);
		}
	}

	private void initView() {
		Button btn = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btn.setVisibility(View.VISIBLE);
		btn.setText(R.string.all_setting);
		
		// The start button is kept so a running measurement can make it unclickable until the stop
		// path re-enables it.
		m_btnStartMeasureHeartRate = ButtonUtil.setButtonListener(this, R.id.btn_Start_measure_heart_rate, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop_measure_heart_rate, m_onClickListener);
		
		m_tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
		m_tvBeingMeasured = (TextView) findViewById(R.id.tv_being_measured);
		m_roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
	}
	
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_Start_measure_heart_rate:
				m_bleConnection.startMeasureOnceHeartRate();
				
				updateTextView(m_tvHeartRate, String.format("%d", 0));
				m_tvBeingMeasured.setVisibility(View.VISIBLE);
				// Each start gets its own runnable, so a previous thread keeps its own cleared flag
				// and ends.
				m_runnable = new ProgressRunnable();
				m_progressThread = new Thread(m_runnable);
				m_progressThread.start();
				m_btnStartMeasureHeartRate.setClickable(false);
				break;
			case R.id.btn_stop_measure_heart_rate:
				m_bleConnection.stopMeasureOnceHeartRate();
				// 停止测量
				stopMeasureHeartRate();
				break;
			case R.id.btn_right:
				startActivity(new Intent(MaHeartRateTestActivity.this, MaBleDeviceActivity.class));
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Works with no measurement active: before any start the thread is null, so only the label,
	 * button and bar are reset.
	 */
	private void stopMeasureHeartRate(){
		m_tvBeingMeasured.setVisibility(View.INVISIBLE);
		m_btnStartMeasureHeartRate.setClickable(true);
		if (null != m_progressThread) {
			// Clearing the flag before interrupting means that when the interrupt cuts the sleep
			// short, the loop's next check sees false and the thread ends.
			m_runnable.isProgress = false;
			m_progressThread.interrupt();
		}
		m_s32Progress = 0;
		m_roundProgressBar.setProgress(m_s32Progress);
	}
	
	/**
	 * Only onOnceMeasureComplete acts; the other callbacks are left empty.
	 */
	CRPHeartRateChangeListener m_heartRateChangListener = new CRPHeartRateChangeListener() {
		
		@Override
		public void onMeasuring(int heartRate) {
			
		}
		
		@Override
		public void onMovementMeasureResult(
				List<CRPMovementHeartRateInfo> movementHeartRates) {
			
		}
		
		@Override
		public void onMeasureComplete(CRPHeartRateInfo heartRateInfo) {
			
		}
		
		// Runs on the BLE callback thread, so the text update and UI reset are posted to the UI
		// thread. The result of the once measurement ends it.
		@Override
		public void onOnceMeasureComplete(final int heartRate) {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					m_tvHeartRate.setText(String.format("%d", heartRate));
					
					// 停止测量
					stopMeasureHeartRate();
				}
			});
			// Forwards the result as a one-element array.
			WristbandUtil.reqAddSmartBraceletData(2, new int[]{heartRate});
		}
		
		@Override
		public void on24HourMeasureResult(CRPHeartRateInfo heartRateInfo) {
			
		}
	};	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any device measurement still running once the screen is hidden, then resets the UI
		// and ends the progress thread.
		if (null != m_bleConnection) {
			m_bleConnection.stopMeasureOnceHeartRate();
		}
		
		stopMeasureHeartRate();
	}
	
	/**
	 * Ticks the shared progress every 20 ms until its own flag is cleared.
	 */
	private class ProgressRunnable implements Runnable {
		
		/**
		 * Volatile so the UI thread's write of false is seen by the looping thread.
		 */
		private volatile boolean isProgress = true;
		
		@Override
		public void run() {
			
			while (isProgress) {
				m_s32Progress += 1;
				
				// Wraps before 100 is drawn: 98, 99, then 100 becomes 0, so one sweep is 100
				// ticks, about 2 seconds at 20 ms each.
				if(m_s32Progress == 100){
					m_s32Progress = 0;
				}
				
				m_roundProgressBar.setProgress(m_s32Progress);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
