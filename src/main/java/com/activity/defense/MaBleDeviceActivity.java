/*
 * Shows the paired wristband's settings screen: on create it wires the unbind button and several
 * setting rows to one click listener and fills in the device name and the stored MAC, and on each
 * resume it asks the connection for the battery level and writes it into the battery text. On
 * resume, the activity closes itself when the inherited connection is null. Unbinding goes through
 * a confirmation dialog whose confirm button sends the ACTION_WRISTBAND_UNBIND broadcast and opens
 * the main activity.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crrepa.ble.conn.callback.CRPDeviceBatteryCallback;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

/**
 * 功　　能:手环设备设置界面
 */
public class MaBleDeviceActivity extends MaBaseBleActivity {

	private TextView m_tvBattery;

	/**
	 * Dispatches on the clicked view's id; only the unbind button's id has a case, and it opens
	 * the confirmation dialog.
	 */
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_unbind_bracelet:	//解绑手环
				showSureDialog();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ble_device);
		setTitle(R.string.all_setting);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// m_bleConnection comes from the base activity; with no connection there is nothing to
		// query, so the screen closes rather than calling into a null reference.
		if (m_bleConnection == null) {
			finish();
		} else {
			// 获取设备电池
			m_bleConnection.queryDeviceBattery(new CRPDeviceBatteryCallback() {
				
				@Override
				public void onDeviceBattery(int battery) {
					// Runs each time the battery query answers; the localized label is prefixed to
					// the number, so a level of 80 shows as the label followed by "80%".
					updateTextView(m_tvBattery, getResources().getString(R.string.live_health_electric_quantity) + battery + "%");
				}
			});
		}
	}
	
	private void initView() {
		ButtonUtil.setButtonListener(this, R.id.btn_unbind_bracelet, m_OnClickListener);
		m_tvBattery = (TextView) findViewById(R.id.tv_battery);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvMac = (TextView) findViewById(R.id.tv_mac);
		ViewUtil.setViewListener(this, R.id.tv_firmware_update, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_other_settings, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_remote_camera, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_morning_routine, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_notification, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_dial_to_select, m_OnClickListener);
		tvName.setText("C1s");
		// The MAC is read from shared preferences, not from the live connection, so it shows the
		// stored pairing value.
		tvMac.setText(SharedPreferencesUtil.getWristbandMac());
	}
	
	/** 显示解绑确认的弹窗 */
	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaBleDeviceActivity.this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.live_health_unbind));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* 发送取消绑定广播 */
				Intent intent = new Intent();
				// This screen only announces the unbind; any work done on it is left to receivers
				// of this action, and the screen then returns to the main activity.
				intent.setAction("ACTION_WRISTBAND_UNBIND");
				sendBroadcast(intent);
				startActivity(new Intent(MaBleDeviceActivity.this, MaMainActivity.class));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// Touches outside the dialog do not dismiss it, so the user must pick one of the two
		// buttons or press Back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
