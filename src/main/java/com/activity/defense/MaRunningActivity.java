/*
 * Shows the paired wristband's step count, distance and calories, tracks progress toward a step
 * goal, and reports new step totals onward. onResume attaches m_stepChangeListener, asks the band
 * for its goal and calls syncStep. Each step change refreshes the views, turns steps and goal into
 * a percent with div, and reports the total unless a stored record for the same mac and date
 * already holds as many steps. A broadcast receiver saves that record when the update succeeds.
 * The goal dialog writes m_s32GoalStep, and its confirm button sends the goal to the band and
 * recomputes progress.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.util.WristbandUtil;
import com.view.PickerView;
import com.view.RoundProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MaRunningActivity extends MaBaseBleActivity {

	private TextView m_tvStepNumber;
	private TextView m_tvDistance;
	private TextView m_tvCalorie;
	private TextView m_tvTargetTheyCount;
	private RoundProgressBar m_roundProgressBar;
	private LinearLayout m_llTarget;
	
	
	/**
	 * Goal in steps. It is written by the goal query callback and by the picker, and read by div
	 * whenever progress is recomputed.
	 */
	private int m_s32GoalStep;
	/**
	 * Latest total from the band. The receiver saves it, and the duplicate check compares it with
	 * the stored record.
	 */
	private int m_s32HasStep;
	private AlertDialog m_dialogSetTarget;
	private String m_strMac;
	/**
	 * The mac and the date are fixed in onCreate and name the record that onStepChange compares
	 * against and the receiver saves.
	 */
	private String m_strDate;
	private ReceiveBroadCast m_receiveBroadCast;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_running);
        setTitle(R.string.live_health_running);
        setBackButton();
        
        initView();
        
        m_strMac = SharedPreferencesUtil.getWristbandMac();
		m_strDate = DateUtil.getCurrentDate();
		
		registerReceiver();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Every call below needs the connection, so without one the screen closes instead.
    	if(m_bleConnection == null)
    	{
    		finish();
    	}
    	else
    	{
	        // The listener is attached before syncStep is called, so step updates reach
	        // m_stepChangeListener.
	        m_bleConnection.setStepChangeListener(m_stepChangeListener);
	        m_bleConnection.queryGoalStep(new CRPDeviceGoalStepCallback() {
				
				@Override
				public void onGoalStep(int goalStep) {
					m_s32GoalStep = goalStep;
					
					updateTextView(m_tvTargetTheyCount, String.format(getString(R.string.live_health_aims)
							, goalStep));
					
				}
			});
	        
	        m_bleConnection.syncStep();
    	}
    }
    
    private void initView()
    {
    	// The right title button opens MaBleDeviceActivity through the btn_right case of the
    	// shared listener.
    	Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
    	btnRight.setVisibility(View.VISIBLE);
    	btnRight.setText(R.string.all_setting);
    	
    	m_tvStepNumber = (TextView)findViewById(R.id.tv_step_number);
    	m_tvDistance = (TextView)findViewById(R.id.tv_distance);
    	m_tvCalorie = (TextView)findViewById(R.id.tv_calorie);
    	m_tvTargetTheyCount = (TextView)findViewById(R.id.tv_target_they_count);
    	m_roundProgressBar = (RoundProgressBar)findViewById(R.id.roundProgressBar);
    	
    	ViewUtil.setViewListener(this, R.id.tv_set_target, m_onClickListener);
    	
    	// ll_target is shown only when progress passes 99 percent.
    	m_llTarget = (LinearLayout)findViewById(R.id.ll_target);
    }

    private CRPStepChangeListener m_stepChangeListener = new CRPStepChangeListener() {
		
		@Override
		public void onStepChange(final CRPStepInfo info) {
			m_s32HasStep = info.getSteps();
			// m_s32GoalStep holds 0 until onGoalStep or the picker sets it; div gives 0 for it.
			final int s32GoalPercent = div(m_s32HasStep, m_s32GoalStep);
			
			// The percent is computed first and captured as final, and only the view updates are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					m_tvStepNumber.setText(String.format(getString(R.string.live_health_step_s), m_s32HasStep));
					m_tvDistance.setText(String.format("%d", info.getDistance()));
					m_tvCalorie.setText(String.format("%d", info.getCalories()));
					
					// Rounding can reach 100 early: 1990 of 2000 gives 0.995, which rounds to
					// 1.00, so the result is 100 and the target view appears.
					if(s32GoalPercent > 99)
					{
						m_llTarget.setVisibility(View.VISIBLE);
					}
					else
					{
						m_llTarget.setVisibility(View.INVISIBLE);
					}
					
					m_roundProgressBar.setProgress(s32GoalPercent);
					
				};
			});
			
			
			// The stored record is read as three '#'-separated fields (mac, date, steps) so that a
			// total already saved is not reported again.
			String strInfo = SharedPreferencesUtil.getWristbandStep();
			
			String strMac = null;
			String strDate = null;
			int s32WristbandStep = 0;
			
			// With no record the fields stay null and 0, so the match below fails and the total is
			// reported.
			if(TextUtils.isEmpty(strInfo))
			{
				
			}
			else
			{
				String arrayStep[] = strInfo.split("#");
				// A record without exactly three fields ends the method here, and nothing is
				// reported.
				if(arrayStep == null || arrayStep.length != 3)
				{
					return;
				}
				else
				{
					strMac = arrayStep[0];
					strDate = arrayStep[1];
					s32WristbandStep = XmlDevice.changeStrToS32(arrayStep[2]);
				}
			}
			
			// The report is skipped only for the same mac and date with no gain. For example, a
			// stored 5000 and a new 5000 are skipped, while a new 5200 is reported.
			boolean bIsUpdate = true;
			if(m_strMac.equals(strMac)
					&& m_strDate.equals(strDate))
			{
				if(m_s32HasStep <= s32WristbandStep)
				{
					bIsUpdate = false;
				}
			}
			if(bIsUpdate)
			{
				// The current total is sent as a one-element array.
				WristbandUtil.reqAddSmartBraceletData(1, new int[]{m_s32HasStep});
			}
		}
		
		// Past step data is ignored.
		@Override
		public void onPastStepChange(int timeType, CRPStepInfo steps) {
		}
	};
	
    /**
     * 两数相除（保留两位小数，四舍五入）后换算成百分数
     * @param  s32HasStep 已走步数
     * @param  s32GoalStep 目标步数
     * @return  百分比的整数部分
     */
    public int div(int s32HasStep,int s32GoalStep){
    	
    	// Double.toString gives values such as "1234.0". The divide below sets the scale to two
    	// places anyway.
    	BigDecimal b1 = new BigDecimal(Double.toString(s32HasStep));
    	BigDecimal b2 = new BigDecimal(Double.toString(s32GoalStep));
    	BigDecimal iToRatio = new BigDecimal(100); 
    	// A zero goal returns 0 here, because the divide would otherwise throw
    	// ArithmeticException.
    	if (s32GoalStep == 0) {
    		return 0;
    	}
  	
    	// The quotient is rounded to two places before scaling: 1234 / 2000 = 0.617 becomes 0.62,
    	// then 62.
    	BigDecimal divideValue = b1.divide(b2,2,BigDecimal.ROUND_HALF_UP);
    	BigDecimal d = divideValue.multiply(iToRatio);
    
    	// The scaled value is whole, for example 0.62 × 100 = 62.00. Totals above the goal exceed
    	// 100: 3000 of 2000 gives 150.
    	return d.intValue();
    }

	/**
	 * A new dialog is built on each call. It offers 19 goals from 2000 to 20000 in steps of 1000
	 * and cannot be dismissed by a touch outside.
	 */
	private void setTargetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewSetTarget = View.inflate(this, R.layout.dialog_select_target, null);
		
		PickerView pvSecond =  (PickerView)viewSetTarget.findViewById(R.id.second_pv);
		List<String> second = new ArrayList<String>();
		for(int i=2;i<=20;i++){
			second.add(""+(i*1000));
		}
		pvSecond.setData(second);
		pvSecond.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// Selecting a value changes the goal at once, before confirm. Without a selection
				// the previous goal stays.
				m_s32GoalStep = Integer.parseInt(text);
			}
		});
		// Confirm goes through the shared listener, whose btn_confirm case dismisses
		// m_dialogSetTarget, which is why that field is set below.
		ButtonUtil.setButtonListener(viewSetTarget, R.id.btn_confirm, m_onClickListener);
		
		m_dialogSetTarget = builder.create();
		m_dialogSetTarget.setCanceledOnTouchOutside(false);
		m_dialogSetTarget.setView(viewSetTarget, 0, 0, 0, 0);
		m_dialogSetTarget.show();
	}
    
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_set_target:
				setTargetDialog();
				break;
			case R.id.btn_confirm:
				m_dialogSetTarget.dismiss();
				// The goal is sent to the band, then progress is recomputed with the same 99
				// percent threshold used in onStepChange.
				m_bleConnection.sendGoalSteps(m_s32GoalStep);
		        updateTextView(m_tvTargetTheyCount, String.format(getString(R.string.live_health_aims)
		    			, m_s32GoalStep));
		        
		        int s32GoalPercent = div(m_s32HasStep, m_s32GoalStep);
		        if(s32GoalPercent > 99)
		        {
		        	m_llTarget.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	m_llTarget.setVisibility(View.INVISIBLE);
		        }
		        
		        m_roundProgressBar.setProgress(s32GoalPercent);
				break;
			case R.id.btn_right:
				startActivity(new Intent(MaRunningActivity.this, MaBleDeviceActivity.class));
				
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	private void registerReceiver() 
	{
		m_receiveBroadCast = new ReceiveBroadCast();
		// Registered in onCreate and unregistered in onDestroy.
		registerReceiver(m_receiveBroadCast, new IntentFilter("ACTION_WRISTBAND_DATA_UPDATE"));

	}
	
	@Override
	public void onDestroy()
	{
		if(m_receiveBroadCast != null)
		{
			unregisterReceiver(m_receiveBroadCast);
		}
		
		super.onDestroy();
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			if(strAction.equals("ACTION_WRISTBAND_DATA_UPDATE"))
			{
				ToastUtil.showTips(R.string.live_health_data_sync_success);
				
				// Saves the current mac, date and total as the record that later step changes
				// compare against.
				SharedPreferencesUtil.saveWristbandStep(WristbandUtil.getStepData(m_strMac, m_strDate, m_s32HasStep));
			}
		}
	}

}
