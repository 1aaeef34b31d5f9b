/*
 * Runs a start/stop toggle that asks the device named by the "IT_DEV_ID" extra to run its
 * "ConfigWlWaring" command while a radiating animation plays. A tap while idle starts the
 * animation and sends the request through NetManage, and a second tap only stops the animation and
 * resets the label. m_bIsAdding is shared by the click listener and m_handler. Any reply whose
 * last label is "ConfigWlWaring" clears the flag, stops the animation and shows a success or
 * failure tip.
 */
package com.activity.panel.b2c;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaAlarmSettingActivity extends MaBaseActivity {
	
	/**
	 * True from a starting tap until either the next tap or the matching reply; the tap flips it
	 * and the reply forces it back to false.
	 */
	private boolean m_bIsAdding = false;
	private String m_strDevId;
	
	// UI
	private RadiationView m_radiationView;
	private TextView m_tvStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_setting);
		
		setBackButton();
		setTitle(R.string.setting_alarm_setting);
		
		// The device id arrives as the same "IT_DEV_ID" extra that MaB2cIndexActivity puts on
		// every screen it opens.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
		// Assigns m_radiationView, which both the click listener and m_handler use without a null
		// check.
		loadAnim();
		m_tvStart = (TextView) findViewById(R.id.tv_start);
		
		m_bIsAdding = false;
		
	}
	
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
		super.onKeyDown(s32KeyCode, keyEvent);
		// Only the first key-down of a back press finishes the screen; held-key repeats are
		// ignored, and false is returned in every case.
		if (s32KeyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_config:
				if (m_bIsAdding) {
					m_radiationView.stopRadiate();
					m_tvStart.setText(getString(R.string.all_start));
				} else {
					m_radiationView.startRadiate();
					HashMap<String, String> hmEditMapLabel = new HashMap<String, String>();
					// The parameter map is empty, so the request carries only the device id,
					// "Host" and the command label.
					byte[] arrXmlBytes = XmlDevice.setSimplePara(m_strDevId, "Host", "ConfigWlWaring", hmEditMapLabel, null);

					// The reply is delivered to m_handler, even if the user has already tapped
					// stop.
					NetManage.getSingleton().reqTap(m_handler, arrXmlBytes, 41222);
					m_tvStart.setText(getString(R.string.all_stop));
				}
				// Flipped after either branch, so taps alternate between start and stop.
				m_bIsAdding = !m_bIsAdding;
				break;
			default:
				break;
			}
		};
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document doc = stDocument.getDocument();
				String[] labels = stDocument.getArrayLabels();
				// The last label of the reply names the command it answers; replies to other
				// commands are ignored.
				String strPreLabel = labels[labels.length - 1];
				if (strPreLabel.equals("ConfigWlWaring")) {
					// Cleared whether the device reports success or failure, so the next tap
					// starts again.
					m_bIsAdding = false;
					if (XmlDevice.parseReqIsSuccess(doc)) {
						m_radiationView.stopRadiate();
						m_tvStart.setText(getString(R.string.all_start));
						ToastUtil.showTips(R.string.setting_add_alarm);
					} else {
						m_radiationView.stopRadiate();
						m_tvStart.setText(getString(R.string.all_start));
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * 加载动画.
	 */
	private void loadAnim() {
		m_radiationView = (RadiationView) findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(15);
	}
	
}
