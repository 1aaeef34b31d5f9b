/*
 * Shows an alarm popup whose two text lines come from the launching intent's extras, and on a
 * button press records in MaApplication whether the app should go to the alarming device before
 * finishing. The intent is kept in m_intent and re-read whenever a new intent arrives, so a
 * repeated alarm replaces the shown text. onResume and onStop toggle the shared foreground flag in
 * MaApplication and start or stop NetProcess to match it.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.util.PushUtil;

public class MaDeviceAlarmDialogActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Latest intent delivered to this activity; both the message text and the positive button read
	 * it, so it is set before either can run.
	 */
	private Intent m_intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_alarm);
		ButtonUtil.setButtonListener(MaDeviceAlarmDialogActivity.this, R.id.btn_positive, this);
		ButtonUtil.setButtonListener(MaDeviceAlarmDialogActivity.this, R.id.btn_negative, this);
		
		m_intent = getIntent();

		setMessageText();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes the positive button use the new alarm's device ID
		// rather than the first one's.
		m_intent = intent;
		setMessageText();
	}

	private void setMessageText() {
		TextView tvMessageName = (TextView) findViewById(R.id.tv_message_name);
		TextView tvMessageCode = (TextView) findViewById(R.id.tv_message_code);

		String strDevAlias = m_intent.getStringExtra("ALARM_DEV_ALIAS");
		String strAlarmCodeName = m_intent.getStringExtra("ALARM_CODE_NAME");
		String strSubDevName = m_intent.getStringExtra("ALARM_SUB_DEV_NAME");

		tvMessageName.setText(strDevAlias);
		// A missing extra is joined as the text null, so an intent without a sub-device name shows
		// "null" before the code name.
		tvMessageCode.setText(strSubDevName + "  " + strAlarmCodeName);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_positive:
			MaApplication.setAlarmDevId(m_intent.getStringExtra("IT_DEV_ID"));
			MaApplication.setIsGoToAlarmDevActivity(true);
			// The device ID and flag are stored before the splash screen starts, so they are
			// already set when it runs.
			startActivity(new Intent(MaDeviceAlarmDialogActivity.this, MaSplashActivity.class));
			finish();
			break;
		case R.id.btn_negative:
			// Clearing the ID and flag drops any earlier pending request to open an alarm device.
			MaApplication.setAlarmDevId("");
			MaApplication.setIsGoToAlarmDevActivity(false);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		super.finish();
	}

	@Override
	protected void onResume() {
		// NetProcess is set up only on the switch from background to foreground; the flag check
		// prevents a second setup while already marked foreground.
		if (!MaApplication.isAppForeground() && PushUtil.isAppMainThreanOnForeground()) {
			NetProcess.setup(this);
			
			MaApplication.setIsAppForeground(true);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (MaApplication.isAppForeground() && !PushUtil.isAppMainThreanOnForeground()) {
			MaApplication.setIsAppForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
	
	/**
	 * 截者点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When any view holds focus, a touch only hides the soft keyboard, and that result is
		// returned instead of the default handling.
		if (getCurrentFocus() != null){ 
			InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
		
		return super.onTouchEvent(event);
	}
}
