/*
 * Shows a device-configuration button and a replay button for the video screen that hosts it.
 * Clicking either one opens a new screen for the current device. onAttach must run before
 * onCreateView, because it stores the host activity that onCreateView and the click listener read.
 * Both buttons pass the host's device id, channels and type as intent extras.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activity.defense.MaBaseVideoActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.defense.MaPeripheralDevMaxActivity;
import com.activity.defense.MaReplayActivity;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;

public class MaFunctionFragment extends MaBaseFragment{
	/**
	 * Stays null when the host is not a MaBaseVideoActivity, and then clicks do nothing.
	 */
	private MaBaseVideoActivity m_videoActivity;

	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof MaBaseVideoActivity){
			m_videoActivity = (MaBaseVideoActivity)activity;
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactsView = inflater.inflate(R.layout.fragment_ma_function, container, false);

		Button btnDevConfig = ButtonUtil.setButtonListener(contactsView, R.id.btn_devConfig, m_onClickListener);
		// Any one of these hides the config button: the device type is an IPC, the jurisdiction
		// check fails, or the device is shared.
		if(DeviceUtil.checkIsIpc(m_videoActivity.getDevType()) || !JurisdictionUtil.checkJurisdictionCode(66) || m_videoActivity.isShareDev()){
			btnDevConfig.setVisibility(View.GONE);
		};
		ButtonUtil.setButtonListener(contactsView, R.id.btn_replay, m_onClickListener);
		
		return contactsView;
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(m_videoActivity != null){
				boolean isGSM = m_videoActivity.isGSM();
				
				Intent intent = new Intent();

				// Both targets receive the same three extras from the host.
				intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
				intent.putExtra("IT_DEV_CH", m_videoActivity.getVideoChs());
				intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());
				
				switch (v.getId()) {
				case R.id.btn_devConfig:
					// The Max screen opens only for a non-GSM device whose type passes the SIA
					// check. A GSM device always opens MaPeripheralDevActivity.
					intent.setClass(getActivity(), !isGSM && DeviceUtil.checkIsSia(m_videoActivity.getDevType()) ? MaPeripheralDevMaxActivity.class : MaPeripheralDevActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_replay:
					intent.setClass(getActivity(), MaReplayActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}		
			}
		}
	};
}
