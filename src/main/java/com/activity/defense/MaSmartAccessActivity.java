/*
 * Lets the user open either of two doors on the device whose id comes from the intent map. A login
 * dialog is shown first; login sends a binary request with cid2 0x48 and the password bytes. Each
 * door button sends a cid2 0x49 request with a fixed info string, shows the door as open, and
 * switches both doors back to closed one second later. Replies arrive at m_handler, and
 * m_s32CurrentCid2 records which kind of request was sent last, so each reply's return code is
 * read according to that kind.
 */
package com.activity.defense;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.struct.StructAccessControl;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.StringUtil;
import com.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MaSmartAccessActivity extends MaBaseActivity {
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
	private LoadingDialog m_loadingDialog;
	private final int CONTROL_TIMEOUT_TIME = 60000;
	/**
	 * Written by the click handler and read by m_handler; a reply is read against whichever
	 * request was sent most recently.
	 */
	private int m_s32CurrentCid2;
	private LayoutInflater m_inflater;
	private Dialog m_loginDialog;
	private ImageButton m_ivbtnOpenDoor1;
	private ImageButton m_ivbtnOpenDoor2;
	private EditText m_etPassword;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_access);
		setBackButton();
		setTitle(R.string.all_access_control);
		m_loadingDialog = new LoadingDialog(this);
		m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null) {
			finish();
			return;
		}
		// Passed to setDeviceInfo before each request is built.
		m_strDevId = (String) m_hmData.get("DevId");
		m_ivbtnOpenDoor1 = (ImageButton) ViewUtil.setViewListener(this, R.id.btn_open_door_1, m_onClickListener);
		m_ivbtnOpenDoor2 = (ImageButton) ViewUtil.setViewListener(this, R.id.btn_open_door_2, m_onClickListener);
		// The login dialog opens at once, over the door buttons.
		showLoginDialog();
	}

	private void showLoginDialog() {
		View view = m_inflater.inflate(R.layout.dialog_access_control_login, null);
		m_etPassword = (EditText) view.findViewById(R.id.et_password);
		ViewUtil.setViewListener(view, R.id.btn_login, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.btn_cancel, m_onClickListener);
		m_loginDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_loginDialog.setContentView(view);
		m_loginDialog.show();
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_open_door_1: {
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				StructAccessControl structAccessControl = new StructAccessControl();
				m_s32CurrentCid2 = 0x49;
				structAccessControl.setCid2(m_s32CurrentCid2);
				String strInfo = "F101EE";
				// The info bytes are the fixed string encoded with the platform default charset.
				structAccessControl.setInfo(strInfo.getBytes());
				try {
					ByteArrayOutputStream byteArrayOutputStream = structAccessControl
							.getByteArrayOutputStream();
					// Logs the whole packet as hex before it is sent.
					LogUtil.d("ByteArray="+StringUtil.bytesToHexString(byteArrayOutputStream.toByteArray()));
					NetManage.getSingleton().reqBin(m_handler, byteArrayOutputStream.toByteArray());
					m_ivbtnOpenDoor1.setImageResource(R.drawable.door_control_open);
					// After 1000 ms m_closeDoorHandler resets both door icons, whatever the reply
					// turns out to be.
					m_closeDoorHandler.sendEmptyMessageDelayed(0, 1000);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				break;
			// Same steps as door 1, with a different info string and its own icon.
			case R.id.btn_open_door_2: {
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				StructAccessControl structAccessControl = new StructAccessControl();
				m_s32CurrentCid2 = 0x49;
				structAccessControl.setCid2(m_s32CurrentCid2);
				String strInfo = "F102EE";
				structAccessControl.setInfo(strInfo.getBytes());
				try {
					ByteArrayOutputStream byteArrayOutputStream = structAccessControl
							.getByteArrayOutputStream();
					LogUtil.d("ByteArray="+StringUtil.bytesToHexString(byteArrayOutputStream.toByteArray()));
					NetManage.getSingleton().reqBin(m_handler, byteArrayOutputStream.toByteArray());
					m_ivbtnOpenDoor2.setImageResource(R.drawable.door_control_open);
					m_closeDoorHandler.sendEmptyMessageDelayed(0, 1000);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				break;
			case R.id.btn_login: {
				// Reads the user's authority (0x48) with the password as info.
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
				StructAccessControl structAccessControl = new StructAccessControl();
				m_s32CurrentCid2 = 0x48;
				structAccessControl.setCid2(m_s32CurrentCid2);
				// The password is sent as raw bytes; an empty field sends empty info.
				structAccessControl.setInfo(m_etPassword.getText().toString().getBytes());
				try {
					NetManage.getSingleton().reqBin(m_handler, structAccessControl.getByteArrayOutputStream().toByteArray());
					// Shown only if building the packet raised no IOException; the reply handler
					// closes it.
					m_loadingDialog.show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
				break;
			// Cancel closes only the dialog; the activity and its door buttons stay open.
			case R.id.btn_cancel:
				m_loginDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Resets both icons at once, because door 1 and door 2 share one delayed message.
	 */
	private Handler m_closeDoorHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			m_ivbtnOpenDoor1.setImageResource(R.drawable.door_control_close);
			m_ivbtnOpenDoor2.setImageResource(R.drawable.door_control_close);
			return false;
		}
	});
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Only this message code carries a StructAccessControl; any other code is logged
				// and dropped.
				case 41223:
					StructAccessControl stAccessControl = (StructAccessControl) msg.obj;
					if (stAccessControl != null) {
						switch (m_s32CurrentCid2) {
							case 0x48:
								switch (stAccessControl.getRtn()) {
									// A login return of 0 closes the loading and login dialogs,
									// leaving the door buttons usable.
									case 0:
										m_loadingDialog.cancel();
										m_loginDialog.dismiss();
										ToastUtil.showTips(R.string.all_ctrl_success);
										break;
									// The loading dialog is closed for this code, as on success.
									case 0xE1:
										m_loadingDialog.cancel();
										ToastUtil.showTips(R.string.setting_title_gesture_err);
										break;
									default:
										LogUtil.d("Unknow RTN=" + stAccessControl.getRtn());
										break;
								}
								break;
							case 0x49:
								switch (stAccessControl.getRtn()) {
									// For a door request, 0 reports success and any other return
									// code reports failure.
									case 0:
										m_loadingDialog.cancel();
										ToastUtil.showTips(R.string.all_ctrl_success);
										break;
									default:
										ToastUtil.showTips(R.string.all_ctrl_fail);
										LogUtil.d("Unknow RTN=" + stAccessControl.getRtn());
										break;
								}
								break;
							default:
								break;
						}
					}
					break;
				default:
					LogUtil.d("CMD=" + msg.what);
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// The loading dialog is created before the early finish in onCreate, so it is never null
		// here; the login dialog is null on that path, hence its check.
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.cancel();
		}
		if (m_loginDialog != null && m_loginDialog.isShowing()) {
			m_loginDialog.dismiss();
		}
		super.onDestroy();
	}
}
