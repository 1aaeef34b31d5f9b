/*
 * Offers a list of device types to add. Every type button except the Wi-Fi panel opens
 * MaCaptureActivity with ACTIVITY_CLASS set to 1. The Wi-Fi panel button opens a dialog that
 * chooses AP setup, smart config or no configuration. The dialog's rows share the activity's click
 * listener, and each dismisses the dialog before starting the next screen.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.activity.panel.MaWifiSmartConfigEsptouchAcitvity;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;

public class MaSelectAddDevActivity extends MaBaseActivity {

	private AlertDialog m_dialogConfigureWifi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ma_select_add_dev);
		setBackButton();
		setTitle(R.string.add_device_select_dev_type);
		
		ButtonUtil.setButtonListener(this, R.id.btn_type_panel, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_type_wifi_panel, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_type_eavs, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_type_ipc, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_type_hifi, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_add_others, m_onClickListener);
	}

	/**
	 * One listener serves both the screen buttons and the dialog rows. The tv_ap, tv_smart and
	 * tv_no_configure cases need m_dialogConfigureWifi, which is set by showConfigureWifiDialog.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_type_panel:
			{
				Intent data = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
				data.putExtra("ACTIVITY_CLASS", 1);
				startActivity(data);
			}
				
				break;
			case R.id.btn_type_wifi_panel:
				showConfigureWifiDialog();
				break;
			case R.id.btn_type_eavs:
			{
				Intent data = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
				data.putExtra("ACTIVITY_CLASS", 1);
				startActivity(data);
			}
				break;
			case R.id.btn_type_ipc:
			{
				Intent data = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
				data.putExtra("ACTIVITY_CLASS", 1);
				startActivity(data);
			}
				break;
			case R.id.btn_type_hifi:
			{
				Intent data = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
				data.putExtra("ACTIVITY_CLASS", 1);
				startActivity(data);
			}
				break;
			case R.id.btn_add_others:
			{
				Intent data = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
				data.putExtra("ACTIVITY_CLASS", 1);
				startActivity(data);
			}
				break;
				
			// Skipping Wi-Fi setup leads to the same capture screen as the other device types.
			case R.id.tv_no_configure:
			{
				m_dialogConfigureWifi.dismiss();
				
				Intent data = new Intent(MaSelectAddDevActivity.this, MaCaptureActivity.class);
				data.putExtra("ACTIVITY_CLASS", 1);
				startActivity(data);
			}
				
				break;
				
			case R.id.tv_ap:
				m_dialogConfigureWifi.dismiss();
				startActivity(new Intent(MaSelectAddDevActivity.this, MaApConfigColorHostActivity.class));
				break;
			case R.id.tv_smart:
				m_dialogConfigureWifi.dismiss();
				startActivity(new Intent(MaSelectAddDevActivity.this, MaWifiSmartConfigEsptouchAcitvity.class));
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
     * 显示选择WiFi配置方式的dialog
     */
	public void showConfigureWifiDialog() {
		
		// Each call builds a new dialog and replaces the reference that the dialog row cases
		// dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View viewConfigureWifi = View.inflate(this, R.layout.dialog_configure_wifi, null); 
		ViewUtil.setViewListener(viewConfigureWifi, R.id.tv_ap, m_onClickListener);
		ViewUtil.setViewListener(viewConfigureWifi, R.id.tv_smart, m_onClickListener);
		ViewUtil.setViewListener(viewConfigureWifi, R.id.tv_no_configure, m_onClickListener);

		m_dialogConfigureWifi  = builder.create();
		m_dialogConfigureWifi.setView(viewConfigureWifi, 0, 0, 0, 0);
		m_dialogConfigureWifi.show();
	}
}
