/*
 * Pushes a Wi-Fi name and password to a host while the phone is connected to the network named by
 * HOST_WIFI_SSID. Confirming the start dialog does three things: it checks the current SSID,
 * switches the layout to its configuring state, and schedules TaskChange one second later on a
 * Timer. It also starts a ThreadTime that advances the progress bar once a second. TaskChange
 * opens a NetCore handle with this activity as callback, sets fixed connection info, starts it and
 * logs in. NMCallBack then drives a chain of XML requests (GetWifiAp, SetWifiAp, Reset), and
 * results reach the UI through m_handler.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seldeto.api.NetCore;
import com.priteto.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 类名称：MaApConfigColorHostActivity
 * 类描述：AP配置彩盒
 */
public class MaApConfigColorHostActivity extends MaBaseActivity {

	private EditText          m_etSsid;
	private EditText          m_etPassword;
	/**
	 * SSID of the network the phone was on at creation, with surrounding quotes removed; it
	 * prefills m_etSsid and selects m_wifiConfiguration.
	 */
	private String            m_strSsid;
	private LinearLayout      m_llConfiguring;
	private LinearLayout      m_llStartConfig;
	private ProgressBar       m_pbTime;
	/**
	 * The timer and its task are recreated on each start, and the previous ones are cancelled
	 * first so only one TaskChange is pending.
	 */
	private Timer             m_timer;
	private TaskChange        m_taskChange;

	/**
	 * Number of one-second steps. ThreadTime and m_handler use the literal 30, which has to stay
	 * equal to this value.
	 */
	private final int         PROGRESS_BAR_MAX                  = 30;
	private final int         HANDLER_WHAT_UPDATE_PROGRESS      = 1;
	private final int         HANDLER_WHAT_CONFIG_SUCCESS       = 2;
	private final int         HANDLER_WHAT_CONFIG_FAIL          = 3;

	/**
	 * getSSID may return the name with or without surrounding double quotes, so both forms are
	 * compared.
	 */
	private final String      HOST_WIFI_SSID                    = "WIFI_PANEL";
	private final String      HOST_WIFI_SSID2                   = "\"WIFI_PANEL\"";

	private WifiManager       m_wifiManager;
	private CheckBox          m_cbShowPsw;
	private Button            m_btnConfiguring;

	/**
	 * Saved configuration of the network found at creation, re-enabled after a successful Reset;
	 * it stays null if none matched.
	 */
	private WifiConfiguration m_wifiConfiguration;
	/**
	 * Set only by m_handler; read by ThreadTime to end early and by the configuring button to
	 * choose between finishing and resetting.
	 */
	private boolean           m_bIsConfigSuccess;
	/**
	 * Set before ThreadTime starts and cleared by initStatus and onDestroy, which makes a running
	 * ThreadTime return at its next step.
	 */
	private boolean           m_bIsOpenThreadTime;
	/**
	 * Every close resets it to 0, so onDestroy and TaskChange skip closing it a second time.
	 */
	private long              m_64NetManage;                                                    // 管理句柄
	/**
	 * A ThreadTime keeps running only while it is the one stored here, so starting a new one makes
	 * any older thread return.
	 */
	private volatile ThreadTime m_threadTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ap_config_dialog);
		setTitle(R.string.setting_ap_set);
		setBackButton();
		m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
		m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);
		m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
		m_pbTime.setMax(PROGRESS_BAR_MAX);
		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
		m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Splitting on the quote character handles both forms: "Home" with quotes splits into an
		// empty element and Home, while an unquoted Home yields a single element.
		String[] arraySsid = m_wifiManager.getConnectionInfo().getSSID().split("\"");
		if (arraySsid.length == 1) {
			m_strSsid = arraySsid[0];
		} else {
			m_strSsid = arraySsid[1];
		}
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPassword = (EditText) findViewById(R.id.et_psw);

		m_etPassword.setTypeface(m_etSsid.getTypeface());
		m_etSsid.setText(m_strSsid);
		// 显示密码
		m_cbShowPsw.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean bIsChecked) {
				if (bIsChecked) {
					m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		// 正在配置界面布局监听器
		m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);
		// 开始配置界面布局监听器
		ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);

		// Saved configurations may hold the SSID bare or quoted, so both are matched, and the
		// first match wins.
		String strSsid2 = "\"" + m_strSsid + "\"";
		List<WifiConfiguration> listConfig = m_wifiManager.getConfiguredNetworks();
		if (listConfig != null) {
			for (WifiConfiguration wifiConfiguration : listConfig) {
				if (m_strSsid.equals(wifiConfiguration.SSID) || strSsid2.equals(wifiConfiguration.SSID)) {
					m_wifiConfiguration = wifiConfiguration;
					break;
				}
			}
		}

		m_wifiManager.startScan();

		// 设置菜单弹出
		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		ivMore.setVisibility(View.VISIBLE);
		ivMore.setImageResource(R.drawable.all_add_white);
	}

	/** 开始配置界面监听器 */
	public View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start_config: // 开始配置
				showTaskDialog();
				break;
			case R.id.btn_configuring: // 正在配置
				// After success the button closes the screen; otherwise it returns to the start
				// layout and closes the network handle.
				if (m_bIsConfigSuccess) {
					finish();
				} else {
					initStatus();
				}
				break;
			case R.id.iv_more: // 扫一扫
				Intent intent = new Intent(MaApConfigColorHostActivity.this, MaCaptureActivity.class);
				intent.putExtra("ACTIVITY_CLASS", 1);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/** 开始配置对话框 */
	private void showTaskDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ap_config_color_host_explain);
		builder.setPositiveButton(R.string.ap_config_start, null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The positive button gets its own listener after show(), because getButton returns null
		// before it. A wrong network then only shows a tip and leaves the dialog open, whereas a
		// builder listener would dismiss it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
				String strSsid = wifiInfo.getSSID().trim();
				// 判断wifi名称是不是可配置wifi
				if (strSsid.equals(HOST_WIFI_SSID) || strSsid.equals(HOST_WIFI_SSID2)) {
					dialog.dismiss();
					configuringStatus();
					if (m_taskChange != null) {
						m_taskChange.cancel();
					}
					m_taskChange = new TaskChange();
					if (m_timer != null) {
						m_timer.cancel();
					}
					m_timer = new Timer();
					// TaskChange runs after one second on the Timer's own thread, not the main
					// thread.
					m_timer.schedule(m_taskChange, 1000);

					m_threadTime = new ThreadTime();
					m_threadTime.start();
				} else {
					ToastUtil.showTips(R.string.ap_config_not_find);
				}
			}
		});
	}

	/** 开始配置状态 */
	private void initStatus() {
		// The button text goes back to waiting for the next run, and the handle is stopped and
		// closed even when it is already 0.
		m_bIsConfigSuccess = false;
		m_bIsOpenThreadTime = false;
		m_llStartConfig.setVisibility(View.VISIBLE);
		m_llConfiguring.setVisibility(View.INVISIBLE);
		m_btnConfiguring.setText(R.string.all_please_wait);
		m_etSsid.setEnabled(true);
		m_etPassword.setEnabled(true);

		NetCore.NMStopRun(m_64NetManage);
		NetCore.NMCloseHandle(m_64NetManage);
		m_64NetManage = 0;
	}

	/** 正在配置状态 */
	private void configuringStatus() {
		// This must happen before ThreadTime starts, since the thread returns at once while the
		// flag is false.
		m_bIsOpenThreadTime = true;
		m_llStartConfig.setVisibility(View.INVISIBLE);
		m_llConfiguring.setVisibility(View.VISIBLE);
		m_etSsid.setEnabled(false);
		m_etPassword.setEnabled(false);
	}

	/** 进度条进度控制线程 */
	private class ThreadTime extends Thread {

		@Override
		public void run() {
			int s32Time = 0;
			// s32Time is incremented in the loop test, so messages carry 1 to 30. On success it is
			// set to 30, one final step is sent, and the next test (30 < 30) ends the loop.
			while (s32Time++ < 30) {
				// Stops when the flag is cleared or a newer ThreadTime has replaced this one.
				if (m_bIsOpenThreadTime && m_threadTime == this) {
					if (m_bIsConfigSuccess) {
						s32Time = 30;
					}
					Message msg = new Message();
					msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
					msg.arg1 = s32Time;
					m_handler.sendMessage(msg);
					SystemClock.sleep(1000);
				} else {
					return;
				}
			}
		}

	}

	/**
	 * Created while the activity is built, so it handles messages on the main thread; ThreadTime
	 * and NMCallBack reach the views only through it.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_WHAT_UPDATE_PROGRESS:
				int s32Step = msg.arg1;
				m_pbTime.setProgress(s32Step);
				// Reaching step 30 without success counts as failure. A successful run also sends
				// 30, but by then the flag is already set.
				if (s32Step == 30 && !m_bIsConfigSuccess) {
					m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
				}
				break;
			case HANDLER_WHAT_CONFIG_SUCCESS:
				m_bIsConfigSuccess = true;
				m_btnConfiguring.setText(R.string.all_ctrl_success);
				break;
			case HANDLER_WHAT_CONFIG_FAIL:
				m_bIsConfigSuccess = false;
				m_btnConfiguring.setText(R.string.all_ctrl_fail);
				// Stops and closes the handle and marks it closed with 0.
				NetCore.NMStopRun(m_64NetManage);
				NetCore.NMCloseHandle(m_64NetManage);
				m_64NetManage = 0;
				break;
			default:
				break;
			}
		}
	};

	class TaskChange extends TimerTask {
		@Override
		public void run() {
			StructNetInfo stNetInfo = new StructNetInfo();
			stNetInfo.setName("");
			stNetInfo.setDomain("192.168.1.1");
			stNetInfo.setPort(18034);
			stNetInfo.setCh(0);
			stNetInfo.setId("admin");
			stNetInfo.setPsw("012345");
			stNetInfo.setType(0);

			// Closes any handle left from an earlier run before opening a new one.
			if (m_64NetManage != 0) {
				NetCore.NMCloseHandle(m_64NetManage);
			}
			m_64NetManage = NetCore.NMOpenHandle(0);
			// Registers this activity as the callback target for replies on this handle.
			NetCore.NMSetCallBack(m_64NetManage, MaApConfigColorHostActivity.this);

			try {
				// If serialising fails, the stack trace is printed and the handle is still started
				// and logged in.
				ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
				NetCore.NMSetNetInfo(m_64NetManage, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}

			NetCore.NMStartRun(m_64NetManage); // 启动
			NetCore.NMLogin(m_64NetManage); // 登陆
		}
	};

	/**
	 * 库调用回调函数
	 * 
	 * @param byteData
	 *        数据地址
	 */
	public void NMCallBack(byte[] byteData) {
		// The header is read from the front of the stream through ReverseDataInput, leaving
		// inputStream positioned after it so the XML body is parsed from the same stream.
		InputStream inputStream = new ByteArrayInputStream(byteData);
		DataInput dataInput = new ReverseDataInput(new DataInputStream(inputStream));
		int s32Command;
		StructHeader stHeader = new StructHeader();
		try {
			stHeader.readObject(dataInput);
			// A length of 0xFFFF is treated as a timeout and only logged.
			if (stHeader.getLength() == 0xFFFF) {
				LogUtil.d("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + "timeout");
			} else {
				s32Command = stHeader.getCommand();
				switch (s32Command) {
				// A login reply starts the chain by requesting the host's current Wi-Fi AP
				// settings.
				case 0x9A00: { // CMD_REQ_LOGIN
					LogUtil.d("CMD_REQ_LOGIN");
					byte[] bytesXmlGet = XmlDevice.reqSimpleGet("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
					NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlGet, bytesXmlGet.length);
					break;
				}
				case 0xA106: { // CMD_CMS_SMART_CMD，发送xml指令成功
					LogUtil.d("CMD_CMS_SMART_CMD");
					Document document = XmlDevice.parseInStreamToDoc(inputStream);
					if (document != null) {
						String[] arrayLabels = XmlDevice.getXmlLabel(document);
						// Replies with fewer than three labels are ignored; the last label names
						// the request being answered.
						if (arrayLabels == null || arrayLabels.length < 3) {
							break;
						}
						String lastLabel = arrayLabels[arrayLabels.length - 1];
						if (lastLabel.equals("GetWifiAp")) {
							LogUtil.d("GetWifiAp");
							// The current settings are kept, and only Ssid, Secure (a fixed value)
							// and Pwd are replaced from the fields. They are then sent back as
							// SetWifiAp in the label order of GetWifiSettingLabel.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
							if (XmlDevice.parseReqIsSuccess(document)) {
								mapLabel.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
								mapLabel.put("Secure", "TYP,WAP/WAP2|2");
								mapLabel.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));
								byte[] bytesXmlSet = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", mapLabel, R.array.GetWifiSettingLabel);
								NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlSet, bytesXmlSet.length);
							} else {
								LogUtil.d("GetWifiAp fail");
								m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
							}
						} else if (lastLabel.equals("SetWifiAp")) {
							LogUtil.d("SetWifiAp");
							if (XmlDevice.parseReqIsSuccess(document)) {
								// A successful SetWifiAp is followed by a Reset request.
								byte[] bytesXml = XmlDevice.reqSimpleGet("Host", "Reset", R.array.ResetLabel);
								NetCore.NMReqDeviceXml(m_64NetManage, bytesXml, bytesXml.length);
							} else {
								LogUtil.d("SetWifiAp fail");
								m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
							}
						} else if (lastLabel.equals("Reset")) {
							LogUtil.d("Reset");
							// Success is reported only after Reset succeeds. A failed Reset is
							// only logged, leaving ThreadTime to reach 30 and report failure.
							if (XmlDevice.parseReqIsSuccess(document)) {
								if (m_wifiConfiguration != null) { // 让手机重新连接上原来的wifi
									m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
								}
								m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
							} else {
								LogUtil.d("Reset fail");
							}
						}
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.d("NMCallBack finish");
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends ThreadTime at its next step, and cancelling the timer drops a
		// pending TaskChange; the handle is closed only if one is open.
		m_bIsOpenThreadTime = false;
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_64NetManage != 0) {
			NetCore.NMStopRun(m_64NetManage);
			NetCore.NMCloseHandle(m_64NetManage);
			m_64NetManage = 0;
		}
		super.onDestroy();
	}

}
