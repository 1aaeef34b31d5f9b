/*
 * Runs a smart-config session that broadcasts the phone's Wi-Fi SSID and password so a device can
 * join the network. onResume fills the SSID field and a pick list from the last Wi-Fi scan, and a
 * broadcast receiver updates the field when the connection changes. The config button toggles
 * between sendPacketData, which builds a FirstTimeConfig from the typed SSID, password and gateway
 * address and starts transmitting, and stopPacketData. The library reports its result through
 * onFirstTimeConfigEvent, which posts a message to the handler; the handler shows a dialog and
 * then stops transmitting. The receiver is registered in onCreate and unregistered in onDestroy,
 * which also stops any transmission still running.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.activity.defense.MaBaseActivity;
import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.integrity_project.smartconfiglib.FirstTimeConfigListener;
import com.priteto.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 局域网智能安装
 *
 */
public class MaWifiSmartConfigAcitvity extends MaBaseActivity implements FirstTimeConfigListener {
	
	/**
	 * Dialog ids for showUserDialog; they differ from the CC3XConstants message codes, and the
	 * handler translates one set into the other.
	 */
	private final int DIALOG_CONNECTION_SUCCESS = 0;
	private final int DIALOG_CONNECTION_FAILURE = 1;
	private final int DIALOG_NO_NETWORK = 2;
	private final int DIALOG_CONNECTION_TIMEOUT = 3;
	
	private EditText m_etSsid;// 连接的Wifi名称
	private EditText m_etPsw;// wifi密码
	private ListView m_lvSsid; // 搜索到的wifi列表
	private LinearLayout m_layoutListSsid; // 搜索到的wifi列表布局
	private Button m_btnConfig; // 配置 (启动，暂停) 按钮
	private ProgressBar m_pbConfigProgress; // 配置进度条

	/**
	 * True while transmitting; sendPacketData reads it to decide between start and stop, and
	 * stopPacketData does nothing while it is false.
	 */
	private boolean m_bIsCalled;// 是否启用了播包模式
	/**
	 * Set when the no-network dialog is shown; the receiver reads it before reacting to a
	 * supplicant disconnect.
	 */
	private boolean m_bIsNetworkAlertVisible;// 判断是否在网络警告对话框中

	private FirstTimeConfig m_firstTimeConfig; // 启动 API 播包传输
	private NetworkManager m_wifiManager;// 管理WIFI连接的类
	private List<ScanResult> m_localList; // 当前网络环境下获得的 wifi信号列表
	/**
	 * SSIDs from the last scan, in scan order; list position i shows m_ssidArray[i].
	 */
	private String[] m_ssidArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wifi_smart_config);
		
		setBackButton();
		setTitle(R.string.smartconfig_title);
		
		m_etSsid = (EditText)findViewById(R.id.et_ssid);
		m_etPsw = (EditText)findViewById(R.id.et_psw);
		m_lvSsid = (ListView) findViewById(R.id.lv_list);
		m_layoutListSsid = (LinearLayout) findViewById(R.id.layout_list_ssid);
		m_pbConfigProgress = (ProgressBar) findViewById(R.id.config_progress);
		m_btnConfig = (Button) ViewUtil.setViewListener(this, R.id.btn_config, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.et_ssid, m_onClickListener);
		
		/* 注册广播，监听网络变化 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (getWiFiManagerInstance().getWifiManager().isWifiEnabled()) {
			/* 获取feSsid当前值 */
			m_etSsid.setText(getWiFiManagerInstance().getCurrentSSID());
		}

		/* 获取本地可用wifi列表 */
		m_localList = getWiFiManagerInstance().getWifiManager().getScanResults();
		// The array is rebuilt only when the scan has results, so an empty scan keeps whatever
		// list an earlier onResume built; three results give a three-element array.
		int count = m_localList.size();
		if(count > 0){
			m_ssidArray = new String[count];
			for (int i = 0; i < count; i++) {
				ScanResult localScanResult = m_localList.get(i);
				m_ssidArray[i] = localScanResult.SSID;
			}
		}
		
		/* 绑定到ListView */
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		if (m_ssidArray != null && m_ssidArray.length > 0) {
			for (String ssid : m_ssidArray) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ssid", ssid);
				data.add(map);
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, 
					data, R.layout.item_wifi_ssid_name, new String[] { "ssid" },
					new int[] { R.id.tv_title });
			
			m_lvSsid.setAdapter(adapter);
			m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					m_layoutListSsid.setVisibility(View.GONE);
					// The guard keeps a click from indexing past the array that was current when
					// the listener was set.
					if(position < m_ssidArray.length)
						m_etSsid.setText(m_ssidArray[position]);
				}
			});
		}
	}
	
	@Override
	public void onFirstTimeConfigEvent(FtcEvent event, Exception e) {
		LogUtil.d("onFirstTimeConfigEvent_DLG_CONNECTION_SUCCESS");
		switch (event) {
		case FTC_SUCCESS:
			handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_SUCCESS);
			break;
		case FTC_ERROR:
			handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_FAILURE);
			break;
		case FTC_TIMEOUT:
			handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_TIMEOUT);
			break;
		default:
			break;
		}
	}

	// 处理点击
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			/* 点击按钮 启动，暂停 */
			case R.id.btn_config:
				InputMethodManager imm = (InputMethodManager) MaWifiSmartConfigAcitvity.this.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Nothing is sent while Wi-Fi is not connected; checkNetwork has already shown the
				// dialog in that case.
				if (checkNetwork()) {
					try {
						sendPacketData();
					} catch (Exception e) {
						// Any exception thrown while starting or stopping the transmission ends
						// here as a failure toast.
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			/* 点击输入框，弹出一个列表显示连接上的Wifi (点击) */
			case R.id.ibtn_wifi_icon:
			case R.id.et_ssid:{
				InputMethodManager imm2 = (InputMethodManager) MaWifiSmartConfigAcitvity.this.getSystemService(INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// With no scanned SSIDs there is nothing to choose from, so the list stays hidden.
				if(m_ssidArray == null || m_ssidArray.length <= 0){
					m_layoutListSsid.setVisibility(View.GONE);
					return;
				}
				if (m_layoutListSsid.isShown()) {
					m_layoutListSsid.setVisibility(View.GONE);
				} else {
					m_layoutListSsid.setVisibility(View.VISIBLE);
				}
				
				break;
			}
			default:
				break;
			}
		}
	};
	
	/* 判断当前网络是否有连接,如果没有任何网络连接,弹出提示对话框 */
	private boolean checkNetwork() {
		if (!getWiFiManagerInstance().isWifiConnected()) {
			m_bIsNetworkAlertVisible = true;
			showUserDialog(DIALOG_NO_NETWORK);
			return false;
		}
		return true;
	}
	
	/*
	 * 显示提示对话框
	 */
	public void showUserDialog(int dialogID) {
		AlertDialog.Builder m_dialogBuilder = new AlertDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);

		/* 根据不同的Index显示不同提示 */
		if (dialogID == DIALOG_NO_NETWORK) {
			m_dialogBuilder.setMessage(getString(R.string.alert_no_network_title));
		} else if (dialogID == DIALOG_CONNECTION_FAILURE) {
			m_dialogBuilder.setMessage(getString(R.string.alert_network_connect_fail));
		} else if (dialogID == DIALOG_CONNECTION_TIMEOUT) {
			m_dialogBuilder.setMessage(getString(R.string.all_network_timeout));
		}else if(dialogID == DIALOG_CONNECTION_SUCCESS){
			m_dialogBuilder.setMessage(getString(R.string.alert_network_connect_ok));
		}
		
		m_dialogBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.cancel();
					}
				});
		AlertDialog localAlertDialog = m_dialogBuilder.create();
		localAlertDialog.show();
	}
	
	/*
	 * 发送API(播包) ==> 设置wifi信息,开始配对
	 */
	private void sendPacketData() throws Exception {
		// When not transmitting, the flag and the stop label are set before the library object is
		// built, and both are rolled back if building it throws.
		if (!m_bIsCalled) {
			m_bIsCalled = true;
			m_btnConfig.setText(getResources().getString(R.string.smartconfig_stop));

			try {
				m_firstTimeConfig = getFirstTimeConfigInstance(this);
			} catch (Exception ex) {
				m_bIsCalled = false;
				m_btnConfig.setText(getResources().getString(R.string.smartconfig_start));
				ToastUtil.showTips(R.string.all_ctrl_fail);
				return;
			}

			// Reached only after m_firstTimeConfig was assigned, so stopPacketData can rely on it
			// while m_bIsCalled is true.
			m_firstTimeConfig.transmitSettings();

			/* UI显示 */
			m_btnConfig.setBackgroundResource(R.drawable.skin_common_btn_red);
			m_pbConfigProgress.setVisibility(View.VISIBLE);
		} else {
			/* 已在播包则停止 */
			if (m_firstTimeConfig != null) {
				stopPacketData();
			}
		}
	}
	
	/* 停止播包 */
	private void stopPacketData() {
		// The flag check makes repeated calls from the handler and from onDestroy harmless once
		// transmission has stopped.
		if (m_bIsCalled) {
			try {
				// The flag and the UI are reset before stopTransmitting, so they show "stopped"
				// even if that call throws.
				m_bIsCalled = false;

				m_btnConfig.setText(getResources().getString(R.string.smartconfig_start));
				m_btnConfig.setBackgroundResource(R.drawable.skin_common_btn_blue_unpressed);

				if (m_pbConfigProgress != null) {
					m_pbConfigProgress.setVisibility(View.INVISIBLE);
				}
				
				m_firstTimeConfig.stopTransmitting();

			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取API访问对象
	 */
	private FirstTimeConfig getFirstTimeConfigInstance(FirstTimeConfigListener apiListener) throws Exception {
		// SSID and password are trimmed, so leading or trailing spaces are never sent; the key
		// bytes are left null and the device name is the fixed "CC300".
		String ssidFieldTxt = m_etSsid.getText().toString().trim();
		String passwdText = m_etPsw.getText().toString().trim();
		String deviceInput = "CC300";
		byte[] totalBytes = null;
		return new FirstTimeConfig(apiListener, passwdText,
				totalBytes, 
				getWiFiManagerInstance().getGatewayIpAddress(), 
				ssidFieldTxt, deviceInput);
	}

	
	// 监听网络变化的广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context paramContext, Intent paramIntent) {
			String action = paramIntent.getAction();
			if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				// A disconnect clears the SSID field so a stale network name cannot be sent.
				if (!paramIntent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)){
					/* Do not handle multiple NETWORK_ERROR_ACTIONS */
					if (!m_bIsNetworkAlertVisible) {
						getWiFiManagerInstance().isWifiConnected();
					}
					m_etSsid.setText("");// 清空wifi显示
				}
			}
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo) paramIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				int networkType = networkInfo.getType();
				// Once connected, the field shows the current SSID without quotes and is locked
				// against editing.
				if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					WifiManager wifiService = (WifiManager) paramContext.getSystemService(WIFI_SERVICE);

					WifiInfo wifiInfo = wifiService.getConnectionInfo();

					String WiFiSSID = wifiInfo .getSSID();
					WiFiSSID = NetworkManager.removeSSIDQuotes(WiFiSSID);
					m_etSsid.setText(WiFiSSID);
					m_etSsid.setEnabled(false);
					m_etSsid.setFocusable(false);
					m_etSsid.setFocusableInTouchMode(false);
					

					DhcpInfo dhcpInfo = wifiService.getDhcpInfo();
					int gateway = dhcpInfo.gateway;
					String strHostIP = String.format("%d.%d.%d.%d",
							(gateway & 0xFF), (gateway >> 8 & 0xFF),
							(gateway >> 16 & 0xFF), (gateway >> 24 & 0xFF))
							.toString();
				}
			}
		}
	};
	
	/**
	 * 获得已初始化进来的 WiFiManager
	 * @return WiFiManager
	 */
	public NetworkManager getWiFiManagerInstance() {
		// Created on first use and reused after that.
		if (m_wifiManager == null) {
			m_wifiManager = new NetworkManager(this);
		}
		return m_wifiManager;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered first, then any transmission still running is stopped.
		unregisterReceiver(broadcastReceiver);
		stopPacketData();
	}

	/**
	 * Message codes sent to the handler; it acts only on DLG_CONNECTION_SUCCESS,
	 * DLG_CONNECTION_FAILURE and DLG_CONNECTION_TIMEOUT (6 to 8).
	 */
	public class CC3XConstants {
		/* Handler msgs */
		/* Library Integration */
		public static final int DLG_NO_WIFI_AVAILABLE = 1;
		public static final int DLG_SSID_INVALID = 2;
		public static final int DLG_PASSWORD_INVALID = 3;
		public static final int DLG_GATEWAY_IP_INVALID = 4;
		
		public static final int DLG_KEY_INVALID = 5;
		public static final int DLG_CONNECTION_SUCCESS = 6;
		public static final int DLG_CONNECTION_FAILURE = 7;
		public static final int DLG_CONNECTION_TIMEOUT = 8;
		public static final int CC3X_SPLASH_DELAY = 1500;
	}
	
	/*-----------------------------------------------监听处理 Handler 相关-------------------------------------------------------------------------*/
	private Handler handler = new Handler() {
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case CC3XConstants.DLG_CONNECTION_SUCCESS:
				LogUtil.d("DLG_CONNECTION_SUCCESS");
				showUserDialog(DIALOG_CONNECTION_SUCCESS);
				break;
			case CC3XConstants.DLG_CONNECTION_FAILURE:
				showUserDialog(DIALOG_CONNECTION_FAILURE);
				break;
			case CC3XConstants.DLG_CONNECTION_TIMEOUT:
				showUserDialog(DIALOG_CONNECTION_TIMEOUT);
				break;
			}
			// Runs for every message, including codes with no case, so any library result ends the
			// transmission and resets the button.
			stopPacketData();
		}
	};
	
}
