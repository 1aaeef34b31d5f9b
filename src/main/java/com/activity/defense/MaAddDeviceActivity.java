/*
 * Sends an "AddNewDev" request for the device id and alias the user typed, then waits for the
 * reply. reqAddNewDev builds the XML with XmlDevice and hands it to NetManage with m_handler as
 * the reply target. It also shows a wait dialog and starts a 20 second timer. m_handler takes
 * either the matching reply, which on Err "00" returns RESULT_OK and closes the screen, or the
 * timer's message, which reports a timeout. Cancelling the wait dialog, whether from either path
 * or by the user, stops the timer through its cancel listener.
 */
package com.activity.defense;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaAddDeviceActivity extends MaBaseActivity {
	private int m_s32UserType;
	private EditText m_etDevId, m_etDevAlias;
	/** 超时任务和定时器 */
	private TimeoutTask m_timeoutTask;
	private Timer m_timer;
	/** 等待对话框 */
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_add_device);

		setTitle(R.string.title_add_device);
		setBackButton();
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_commit);

		m_etDevId = (EditText) findViewById(R.id.et_dev_id);
		m_etDevAlias = (EditText) findViewById(R.id.et_dev_alias);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		// Dialog.cancel runs this listener, so every m_dialogWait.cancel() below also tears down
		// the timer.
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopTimeTask();
			}
		});

		// Read once here. reqAddNewDev picks the request type from it.
		m_s32UserType = SharedPreferencesUtil.getUserType();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_right:// 提交
				reqAddNewDev();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 添加新的设备
	 */
	private void reqAddNewDev() {
		String strDevId = m_etDevId.getText().toString();
		String strDevAlias = m_etDevAlias.getText().toString();
		if (TextUtils.isEmpty(strDevId) || TextUtils.isEmpty(strDevAlias)) {
			ToastUtil.showTips(R.string.add_device_null_hint);
		} else {
			m_dialogWait.show();
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			// The current account fills both the requesting account and the owner of the new
			// device.
			editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
			editMapLabel.put("DevOwnerId", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));

			// 按用户类型设置请求类型
			if (m_s32UserType == 8) {
				editMapLabel.put("ReqType", XmlDevice.setS32Value(3));
			}
			if (m_s32UserType == 9) {
				editMapLabel.put("ReqType", XmlDevice.setS32Value(2));
			}
			editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
			editMapLabel.put("Psw", XmlDevice.setStrValue(strDevId));
			editMapLabel.put("Alias", XmlDevice.setStrValue(strDevAlias));
			byte[] bytesXml = XmlDevice.setSimplePara("Pat", "AddNewDev", editMapLabel, R.array.AddNewDev);
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 242);

			// 20 * 1000 ms gives 20 seconds. A new Timer is made for each request, and
			// stopTimeTask drops it when the wait dialog is cancelled.
			m_timer = new Timer();
			m_timeoutTask = new TimeoutTask();
			m_timer.schedule(m_timeoutTask, 20 * 1000);
		}
	}

	/**
	 * Built on the thread that creates the activity, so the message the timer posts from its own
	 * thread is handled there.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:// 接收到反馈数据
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Only a reply whose last label is AddNewDev is handled. Other XML replies pass
				// through untouched, and the wait goes on.
				if ("AddNewDev".equals(lastLabel)) {
					// Uses cancel rather than dismiss, so the cancel listener stops the timeout
					// timer.
					m_dialogWait.cancel();

					String strErr = XmlDevice.getStrValue((String) XmlDevice.parseThird(document).get("Err"));
					// "00" means success. Any other code is turned into a message by
					// DeviceUtil.getCmdResultString, and the screen stays open for another try.
					if (strErr.equals("00")) {// 操作成功
						ToastUtil.showTips(R.string.all_ctrl_success);

						Intent intentResult = new Intent();
						intentResult.putExtra("IT_DEV_TYPE", 0);
						intentResult.putExtra("IT_RESULT_DATA_KEY", 0);
						setResult(RESULT_OK, intentResult);
						finish();
					} else {
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					}
				}
				break;
			// The code TimeoutTask posts when 20 seconds pass with no matching reply.
			case 12287:// 超时
				m_dialogWait.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which this plain
			// Handler leaves empty.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Cancelling here fires the cancel listener, so a pending timer is not left to post after
		// the screen is gone.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.cancel();
		}
		super.onDestroy();
	}

	private void stopTimeTask() {
		// Nulling both fields lets repeat calls do nothing.
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			m_handler.sendEmptyMessage(12287);
		}
	}
}
