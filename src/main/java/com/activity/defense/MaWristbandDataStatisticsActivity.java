/*
 * Shows a phone's wristband health history as three switchable curve charts (steps, heart rate,
 * blood pressure), each plotting seven points on the x axis. Each chart is built once with a
 * zeroed data list that it keeps, and only the step chart starts visible. Data arrives
 * asynchronously: a request of type 1, 2 or 3 goes out through WristbandUtil, and the
 * "ACTION_WRISTBAND_DATA_UPDATE" broadcast carries back the type plus a list of int arrays. The
 * receiver aligns those arrays to seven points, refills the matching list in place and redraws.
 * The buttons switch charts and request a type only until its first reply arrives.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.CustomCurveChart;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/** 健康数据统计 */
public class MaWristbandDataStatisticsActivity extends MaBaseActivity {

	private LinearLayout m_llContent;
	private CustomCurveChart m_chartStep;
	private CustomCurveChart m_chartHeartRate;
	private CustomCurveChart m_chartBloodPressure;

	/**
	 * Set to true as soon as a reply of the matching type arrives, even when its payload is
	 * rejected, so a later button tap shows the chart without asking again.
	 */
	private boolean m_bIsHasStep;
	private boolean m_bIsHasHeartRate;
	private boolean m_bIsHasStepBloodPressure;
	/**
	 * Data lists handed to the chart constructors; the receiver clears and refills these same
	 * instances instead of reassigning the fields, then calls invalidate() on the chart.
	 */
	private List<int[]> m_listStepData;
	private List<int[]> m_listHeartRateData;
	private List<int[]> m_listBloodPressureData;

	private ReceiveBroadCast m_receiveBroadCast;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wristband_data_statistics);
		setBackButton();
		setTitle(R.string.live_health_statistics);

		m_llContent = (LinearLayout) findViewById(R.id.ll_content);

		ButtonUtil.setButtonListener(this, R.id.btn_step, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_heart_rate, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_blood_pressure, m_onClickListener);
		m_dialogWait = new LoadingDialog(this);

		// The three charts are added to m_llContent in this order, and the receiver must exist
		// before the first request so the broadcast answering it can be caught.
		initStepCurveChart();
		initHeartRateCurveChart();
		initBloodPressureCurveChart();
		registerReceiver();

		WristbandUtil.reqGetSmartBraceletData(1);
		m_dialogWait.show();
	}

	private void registerReceiver() {
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_WRISTBAND_DATA_UPDATE");
		registerReceiver(m_receiveBroadCast, intentFilter);
	}

	/** 初始化步数曲线 */
	private void initStepCurveChart() {
		// 设置Label
		String[] xLabels = new String[7];
		// X labels are "1" to "7", one per data point.
		for (int i = 0; i < xLabels.length; ++i) {
			xLabels[i] = String.valueOf(i + 1);
		}

		// Index i from 1 to 9 holds i*2000 (2000 to 18000), index 0 is "0" and index 10 is
		// ">20000".
		String[] yLabels = new String[11];
		yLabels[10] = ">20000";
		int iBase = 0;
		for (int i = 1; i < 10; ++i) {
			iBase += 2000;
			yLabels[i] = String.valueOf(iBase);
		}
		yLabels[0] = "0";

		// 设置线
		m_listStepData = new ArrayList<int[]>();
		// Seven zeros act as the line until the first step reply replaces them.
		int[] data = new int[7];
		m_listStepData.add(data);

		ArrayList<Integer> colorList = new ArrayList<Integer>();
		colorList.add(R.color.wristband_data_line);

		// Equal to the step between y labels (2000); the other charts pass their own step of 10
		// and 15 the same way.
		int xRange = 2000;
		m_chartStep = new CustomCurveChart(this, xLabels, yLabels, m_listStepData,
				colorList, xRange, true);
		m_llContent.addView(m_chartStep);
	}

	/** 初始化心率曲线 */
	private void initHeartRateCurveChart() {
		// 设置Label
		String[] xLabels = new String[7];
		for (int i = 0; i < xLabels.length; ++i) {
			xLabels[i] = String.valueOf(i + 1);
		}

		// Gives 0, 10 to 110 at indices 1 to 11, and ">120" at index 12.
		String[] yLabels = new String[13];
		yLabels[12] = ">120";
		int iBase = 0;
		for (int i = 1; i < 12; ++i) {
			iBase += 10;
			yLabels[i] = String.valueOf(iBase);
		}
		yLabels[0] = "0";

		// 设置线
		m_listHeartRateData = new ArrayList<int[]>();
		int[] data = new int[7];
		m_listHeartRateData.add(data);

		ArrayList<Integer> colorList = new ArrayList<Integer>();
		colorList.add(R.color.wristband_data_line);

		int xRange = 10;
		m_chartHeartRate = new CustomCurveChart(this, xLabels, yLabels, m_listHeartRateData,
				colorList, xRange, true);
		m_llContent.addView(m_chartHeartRate);
		m_chartHeartRate.setVisibility(View.GONE);
	}

	/** 初始化血压曲线 */
	private void initBloodPressureCurveChart() {
		// 设置Label
		String[] xLabels = new String[7];
		for (int i = 0; i < xLabels.length; ++i) {
			xLabels[i] = String.valueOf(i + 1);
		}

		// Gives 0, 15 to 165 at indices 1 to 11, and ">180" at index 12.
		String[] yLabels = new String[13];
		yLabels[12] = ">180";
		int iBase = 0;
		for (int i = 1; i < 12; ++i) {
			iBase += 15;
			yLabels[i] = String.valueOf(iBase);
		}
		yLabels[0] = "0";

		// 设置线
		m_listBloodPressureData = new ArrayList<int[]>();
		// Blood pressure draws two lines, each with its own colour in colorList, and the receiver
		// expects exactly two arrays for it.
		int[] data1 = new int[7];
		int[] data2 = new int[7];
		m_listBloodPressureData.add(data1);
		m_listBloodPressureData.add(data2);

		ArrayList<Integer> colorList = new ArrayList<Integer>();
		colorList.add(R.color.wristband_data_line);
		colorList.add(R.color.wristband_data_line_2);

		int xRange = 15;
		m_chartBloodPressure = new CustomCurveChart(this, xLabels, yLabels,
				m_listBloodPressureData, colorList, xRange, true);
		m_llContent.addView(m_chartBloodPressure);
		m_chartBloodPressure.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		// Dismisses a dialog that is still showing so it does not outlive its window.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}

	/** 监听广播 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any reply closes the wait dialog, whatever its type or payload.
			if (intent.getAction().equals("ACTION_WRISTBAND_DATA_UPDATE")) {
				if (m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				// A missing type extra reads as 0 and falls through to the default branch, which
				// changes nothing.
				int type = intent.getIntExtra("IT_RESULT_DATA_KEY", 0);
				@SuppressWarnings("unchecked")
				List<int[]> listData = (List<int[]>) intent
						.getSerializableExtra("IT_RESULT_DATA_KEY_2");
				switch (type) {
				case 1:
					m_bIsHasStep = true;
					if (listData != null && listData.size() == 1) {
						m_listStepData.clear();
						int[] arrayData = listData.get(0);
						// The array is right-aligned into seven slots. With length 5, slots 2 to 6
						// take elements 0 to 4 and slots 0 to 1 stay zero. With length 10, only
						// the last seven elements (3 to 9) are kept.
						if (arrayData.length != 7) {
							int[] data = new int[7];
							for (int i = 0; i < Math.min(arrayData.length, data.length); ++i) {
								data[6 - i] = arrayData[arrayData.length - 1 - i];
							}
							m_listStepData.add(data);
						}
						else {
							m_listStepData.add(arrayData);
						}
						m_chartStep.invalidate();
					}
					break;
				case 2:
					m_bIsHasHeartRate = true;
					if (listData != null && listData.size() == 1) {
						m_listHeartRateData.clear();
						int[] arrayData = listData.get(0);
						if (arrayData.length != 7) {
							int[] data = new int[7];
							for (int i = 0; i < Math.min(arrayData.length, data.length); ++i) {
								data[6 - i] = arrayData[arrayData.length - 1 - i];
							}
							m_listHeartRateData.add(data);
						}
						else {
							m_listHeartRateData.add(arrayData);
						}
						m_chartHeartRate.invalidate();
					}
					break;
				case 3:
					m_bIsHasStepBloodPressure = true;
					// Both arrays are right-aligned on their own, as in the step case, and the
					// order of the list is kept: element 0 is drawn as the first line and element
					// 1 as the second.
					if (listData != null && listData.size() == 2) {
						m_listBloodPressureData.clear();
						int[] arrayData1 = listData.get(0);
						int[] arrayData2 = listData.get(1);
						int iSize1 = arrayData1.length;
						int iSize2 = arrayData2.length;
						if (iSize1 != 7) {
							int[] data = new int[7];
							for (int i = 0; i < Math.min(iSize1, data.length); ++i) {
								data[6 - i] = arrayData1[iSize1 - 1 - i];
							}
							m_listBloodPressureData.add(data);
						}
						else {
							m_listBloodPressureData.add(arrayData1);
						}
						if (iSize2 != 7) {
							int[] data = new int[7];
							for (int i = 0; i < Math.min(iSize2, data.length); ++i) {
								data[6 - i] = arrayData2[iSize2 - 1 - i];
							}
							m_listBloodPressureData.add(data);
						}
						else {
							m_listBloodPressureData.add(arrayData2);
						}
						m_chartBloodPressure.invalidate();
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/** 点击事件 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_step:
				// Each button always leaves exactly one chart visible.
				if(!m_bIsHasStep) {
					WristbandUtil.reqGetSmartBraceletData(1);
					m_dialogWait.show();
				}
				m_chartStep.setVisibility(View.VISIBLE);
				m_chartHeartRate.setVisibility(View.GONE);
				m_chartBloodPressure.setVisibility(View.GONE);
				break;
			case R.id.btn_heart_rate:
				if(!m_bIsHasHeartRate) {
					WristbandUtil.reqGetSmartBraceletData(2);
					m_dialogWait.show();
				}
				m_chartStep.setVisibility(View.GONE);
				m_chartHeartRate.setVisibility(View.VISIBLE);
				m_chartBloodPressure.setVisibility(View.GONE);
				break;
			case R.id.btn_blood_pressure:
				if(!m_bIsHasStepBloodPressure) {
					WristbandUtil.reqGetSmartBraceletData(3);
					m_dialogWait.show();
				}
				m_chartStep.setVisibility(View.GONE);
				m_chartHeartRate.setVisibility(View.GONE);
				m_chartBloodPressure.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
