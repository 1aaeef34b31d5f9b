package com.activity.defense;

import android.widget.TextView;

import com.crrepa.ble.conn.CRPBleConnection;
import com.priteto.MaApplication;

/**
 * Base of the wristband screens: the connection that the health tab opened (null while no wristband is
 * connected), taken again on every resume, and a text setter that the BLE callbacks can call from any thread.
 */
public abstract class MaBaseBleActivity extends MaBaseActivity {
	protected CRPBleConnection m_bleConnection;

	@Override
	protected void onResume() {
		m_bleConnection = MaApplication.getBleConnection();
		super.onResume();
	}

	protected void updateTextView(final TextView textView, final String strText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textView.setText(strText);
			}
		});
	}
}
