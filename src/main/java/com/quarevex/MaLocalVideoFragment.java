/*
 * Provides record and screenshot buttons and forwards each click to the host fish-eye activity.
 * The host calls startRecord and stopRecord to control a blinking record icon. The blink is a
 * self-rescheduling handler message that swaps two drawables every 500 ms, and stopRecord breaks
 * the chain and restores the normal icon.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.activity.defense.MaFishEyeExActivity;
import com.priteto.R;
import com.tech.util.ViewUtil;

public class MaLocalVideoFragment extends Fragment implements View.OnClickListener{
	private MaFishEyeExActivity m_fishEyeActivity;
	private ImageButton m_ibtnRecord;
	private ImageButton m_ibtnShotscreen;
	/**
	 * True while the red drawable is showing.
	 */
	private boolean m_bIsRed;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast is unconditional, so attaching to any other activity throws ClassCastException.
		m_fishEyeActivity = (MaFishEyeExActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_loacl_video, container, false);
		m_ibtnRecord = (ImageButton)ViewUtil.setViewListener(view, R.id.ibtn_record, this);
		m_ibtnShotscreen = (ImageButton)ViewUtil.setViewListener(view, R.id.ibtn_shotscreen, this);
		return view;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_record:
			m_fishEyeActivity.videoRecord();
			break;
		case R.id.ibtn_shotscreen:
			m_fishEyeActivity.videoShotScreen();
			break;
		default:
			break;
		}
	}
	
	public void startRecord(){
		// The first swap happens after 500 ms. Each handled message queues the next one, so
		// blinking continues until stopRecord.
		m_handler.sendEmptyMessageDelayed(0, 500);
	}
	
	public void stopRecord(){
		// Removing message 0 ends the chain. Resetting the flag makes the next recording start by
		// showing red.
		m_handler.removeMessages(0);
		m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
		m_bIsRed = false;
	}
	
	// Blinks the record button while recording
	private Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Trace: when the flag is false, the icon turns red and the flag becomes true. 500 ms
			// later the normal icon returns and the flag is false again.
			if(m_bIsRed){
				m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
			}else {
				m_ibtnRecord.setImageResource(R.drawable.video_record_red);
			}
			m_bIsRed = !m_bIsRed;
			m_handler.sendEmptyMessageDelayed(0, 500);
			super.handleMessage(msg);
		}
	};
}
