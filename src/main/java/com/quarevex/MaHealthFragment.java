/*
 * Binds one BLE wristband to a health screen and connects to it through the CRP client. It also
 * uploads the wristband's step counts. Tapping a feature checks three things in turn: that
 * Bluetooth is on, that a MAC is stored and that the device is connected. If any check fails, a
 * scan dialog opens. Picking a scan result saves its MAC and connects. The connection-state
 * listener then drives toasts and the progress dialog, shares the connection through
 * MaApplication, and starts step syncing. m_bIsShowConnectBleView is true for user-started
 * connects and false for connectWristband, so only user-started connects show feedback. A receiver
 * registered in onCreateView and removed in onDestroy handles unbind and data-update broadcasts.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBloodPressureTestActivity;
import com.activity.defense.MaHeartRateTestActivity;
import com.activity.defense.MaRunningActivity;
import com.activity.defense.MaWristbandDataStatisticsActivity;
import com.adapter.ScanResultsAdapter;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.util.WristbandUtil;

import java.util.List;

public class MaHealthFragment extends Fragment {

	/**
	 * Passed to scanDevice as the length of each scan.
	 */
	private static final int SCAN_PERIOD = 10000;
	/**
	 * Set when scanDevice accepts a scan. It is cleared in onScanComplete and whenever the dialog
	 * is rebuilt. The positive button reads it to choose between starting and cancelling a scan.
	 */
	private boolean m_bScanState;
	private ScanResultsAdapter m_resultsAdapter;
	private CRPBleClient m_bleClient;
	private CRPBleDevice m_bleDevice;
	private CRPBleConnection m_bleConnection;
	private ReceiveBroadCast m_receiveBroadCast;
	private ProgressDialog m_progressDialog;
	private Button m_btnScanToggle;
	private AlertDialog m_dialogScanWristband;
	/**
	 * Loaded from preferences. An empty string means no wristband is bound, and both unbind and
	 * delete write "" both here and to preferences.
	 */
	private String m_strMacAddress;
	private boolean m_bIsShowConnectBleView;	//是否显示连接手环的提示信息
	/**
	 * Date and step count from the latest onStepChange, kept so a data-update broadcast can save
	 * them.
	 */
	private String m_strDate;
	private int m_s32HasStep;
	
	public static MaHealthFragment newInstance(){
		MaHealthFragment maHealthFragment = new MaHealthFragment();
		return maHealthFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contactsView = inflater.inflate(R.layout.fragment_ma_health, container, false);
		initView(contactsView);
		
		// Everything else in this class uses m_bleClient, so connectWristband must not be called
		// before this view exists.
		m_bleClient = MaApplication.getBleClient();
		m_resultsAdapter= new ScanResultsAdapter(getActivity());
		m_strMacAddress = SharedPreferencesUtil.getWristbandMac();
		m_progressDialog = new ProgressDialog(getActivity());
		m_progressDialog.setMessage(getActivity().getString(R.string.live_health_connecting));

		// Registered here and unregistered in onDestroy.
		registerReceiver();
		return contactsView;
	}
	
	/**
	 * 供外部调用,重新尝试连接手环设备
	 */
	public void connectWristband(){
		// Does nothing when Bluetooth is off or no MAC is stored. It reuses the cached device when
		// there is one and connects only if that device is not already connected. Because the flag
		// is cleared first, no toast or progress dialog appears.
		if (m_bleClient.isBluetoothEnable() && !TextUtils.isEmpty(m_strMacAddress)) {
			if (m_bleDevice == null) {
				m_bleDevice = m_bleClient.getBleDevice(m_strMacAddress);
			}
			if (m_bleDevice != null && !m_bleDevice.isConnected()) {
				m_bIsShowConnectBleView = false;
				connect(m_strMacAddress);
			}
		}		
	}

	private void initView(View view) {
		ViewUtil.setViewListener(view, R.id.tv_statistics, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.tv_running, m_onClickListenerBle);
		ViewUtil.setViewListener(view, R.id.tv_heart_rate, m_onClickListenerBle);
		ViewUtil.setViewListener(view, R.id.tv_blood_pressure, m_onClickListenerBle);
	}
	
	private void registerReceiver(){
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match exactly what senders put in their intents.
		intentFilter.addAction("ACTION_WRISTBAND_UNBIND");
		intentFilter.addAction("ACTION_WRISTBAND_DATA_UPDATE");
		getActivity().registerReceiver(m_receiveBroadCast, intentFilter);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Forgets the bound wristband both in memory and in preferences, then closes the scan
			// dialog.
			case R.id.tv_delete:
				m_strMacAddress = "";
				SharedPreferencesUtil.saveWristbandMac("");
				if (m_dialogScanWristband != null) {
					m_dialogScanWristband.dismiss();
				}
				break;
			case R.id.tv_connect:
				// Reconnects to the last stored MAC with visible feedback.
				m_bIsShowConnectBleView = true;
				connect(m_strMacAddress);
				break;
			case R.id.tv_statistics:
				// With a MAC stored, statistics open even if the wristband is not connected.
				// Without one, the user is asked to enable Bluetooth or is shown the scan dialog.
				if (TextUtils.isEmpty(m_strMacAddress)) {
					if (!m_bleClient.isBluetoothEnable()) {
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivity(enableBtIntent);
					}else {
						showScanWristbandDialog();
					}			
				}else {
					startActivity(new Intent(getActivity(), MaWristbandDataStatisticsActivity.class));
				}
				break;
			default:
				break;
			}
		}
	};
	
	View.OnClickListener m_onClickListenerBle = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only a connected wristband lets these features open. Otherwise the user is asked to
			// enable Bluetooth or to pick a device.
			if (!m_bleClient.isBluetoothEnable()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enableBtIntent);
			}else if (TextUtils.isEmpty(m_strMacAddress)) {
				showScanWristbandDialog();
			}else if (m_bleDevice == null || !m_bleDevice.isConnected()) {
				showScanWristbandDialog();
			}else {
				switch (v.getId()) {
				case R.id.tv_heart_rate:
					startActivity(new Intent(getActivity(), MaHeartRateTestActivity.class));
					break;
				case R.id.tv_running:
					startActivity(new Intent(getActivity(), MaRunningActivity.class));
					break;
				case R.id.tv_statistics:
					startActivity(new Intent(getActivity(), MaWristbandDataStatisticsActivity.class));
					break;
				case R.id.tv_blood_pressure:
					startActivity(new Intent(getActivity(), MaBloodPressureTestActivity.class));
					break;
				default:
					break;
				}
			}		
		}
	};
	
	
	private CRPStepChangeListener m_stepChangeListener = new CRPStepChangeListener() {
		
		@Override
		public void onStepChange(CRPStepInfo stepInfo) {
			// The stored step record is split on '#' into MAC, date and steps. An upload happens
			// when the MAC or date differs, or when the new count is higher. Example: stored
			// "AA#d1#500" with 600 steps on the same MAC and date uploads, but 400 does not. If
			// nothing is stored, the count is always uploaded. If the record does not split into
			// exactly three parts, nothing is uploaded.
			m_s32HasStep = stepInfo.getSteps();
			m_strDate = DateUtil.getCurrentDate();
			
			String strStepData = SharedPreferencesUtil.getWristbandStep();
			if(!TextUtils.isEmpty(strStepData)) {
				String[] strArray = strStepData.split("#");
				if(strArray != null && strArray.length == 3) {
					String strMac = strArray[0];
					String strDate = strArray[1];
					int s32Step = XmlDevice.changeStrToS32(strArray[2]);
					
					if(!m_strMacAddress.equals(strMac)
							|| !m_strDate.equals(strDate)
							|| m_s32HasStep > s32Step) {
						WristbandUtil.reqAddSmartBraceletData(1, new int[]{m_s32HasStep});
					}
				}
			}else{
				WristbandUtil.reqAddSmartBraceletData(1, new int[]{m_s32HasStep});
			}
		}
		
		@Override
		public void onPastStepChange(int timeType, CRPStepInfo stepInfo) {
		}
	};

	private void showScanWristbandDialog() {
		// Every opening starts with no running-scan flag and an empty result list.
		m_bScanState = false;
		m_resultsAdapter.clearScanResults();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View contactsView = View.inflate(getActivity(), R.layout.dialog_scan_wristband, null);
		LinearLayout llLastDev = (LinearLayout)contactsView.findViewById(R.id.ll_last_dev);
		TextView tvLastDev = (TextView)contactsView.findViewById(R.id.tv_last_dev);
		ButtonUtil.setButtonListener(contactsView, R.id.tv_delete, m_onClickListener);
		ButtonUtil.setButtonListener(contactsView, R.id.tv_connect, m_onClickListener);
		// The last-device row is hidden when no MAC is stored. Otherwise it shows the label
		// followed by the MAC.
		if (TextUtils.isEmpty(m_strMacAddress)) {
			llLastDev.setVisibility(View.GONE);
		}else {
			tvLastDev.setText(new StringBuilder(getString(R.string.live_health_last_dev)).append(m_strMacAddress));
		}

		ListView lvScanResults = (ListView)contactsView.findViewById(R.id.lv_scan_results);
		lvScanResults.setAdapter(m_resultsAdapter);
		lvScanResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onAdapterItemClick(m_resultsAdapter.getItem(position));
            }
        });
		builder.setTitle(R.string.live_health_search).setView(contactsView);
		// The buttons get null listeners here, and real ones are set in onShow. A listener set
		// directly on the button replaces the dialog's default dismiss, so tapping search keeps
		// the dialog open.
		builder.setPositiveButton(R.string.live_health_seach, null).setNegativeButton(R.string.all_cancel, null);
		
        m_dialogScanWristband = builder.create();
        m_dialogScanWristband.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            	// The toggle button exists only after the dialog is shown, and updateButtonUIState
            	// depends on this assignment.
            	m_btnScanToggle = m_dialogScanWristband.getButton(DialogInterface.BUTTON_POSITIVE);
            	Button btnCancel = m_dialogScanWristband.getButton(DialogInterface.BUTTON_NEGATIVE);
            	
            	m_btnScanToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (m_bScanState) {
                            cancelScan();
                        } else {
                            startScan();
                        }
					}
				});
            	
            	btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						m_dialogScanWristband.dismiss();
					}
				});
            }
        });
        m_dialogScanWristband.setCanceledOnTouchOutside(false);
        // Any dismissal stops a scan, including one caused by a successful connection.
        m_dialogScanWristband.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelScan();
            }
        });
        m_dialogScanWristband.show();
	}

	/**
	 * The scan dialog is not closed here. It closes when the connection reaches the connecting or
	 * connected state.
	 */
	private void onAdapterItemClick(CRPScanDevice scanResults) {
		m_bleClient.cancelScan();
		m_strMacAddress = scanResults.getDevice().getAddress();
		SharedPreferencesUtil.saveWristbandMac(m_strMacAddress);
		m_bIsShowConnectBleView = true;
		connect(m_strMacAddress);
	}

	private void connect(String mac) {
		// Always fetches a new device object, replacing the cached one. If the client returns
		// null, a toast appears only for user-started connects.
		m_bleDevice = m_bleClient.getBleDevice(mac);
		
		if (m_bleDevice==null) {
			if (m_bIsShowConnectBleView) {
				ToastUtil.showTips(R.string.live_health_unconnect);
			}
		}else {
			m_bleConnection = m_bleDevice.connect();
			m_bleConnection.setConnectionStateListener(new CRPBleConnectionStateListener() {
				
				@Override
				public void onConnectionStateChange(int newState) {
					switch (newState) {
					case 2:			//连接成功				
						// The connection is shared application-wide before the step listener is
						// attached. syncStep then prompts the first onStepChange.
						MaApplication.setBleConnection(m_bleConnection);		
						if (m_bIsShowConnectBleView) {
							ToastUtil.showTips(R.string.live_health_connect_success);
							m_progressDialog.dismiss();
							if (m_dialogScanWristband != null) {
								m_dialogScanWristband.dismiss();
							}
						}						
						
						m_bleConnection.setStepChangeListener(m_stepChangeListener);
						m_bleConnection.syncStep();
						
						break;
					case 0:		//断开连接
						// Clearing the device makes the next connectWristband fetch it again.
						disconnectedBle();
						if (m_bIsShowConnectBleView) {
							ToastUtil.showTips(R.string.live_health_unconnect);
							m_progressDialog.dismiss();
						}						
						break;
					case 1:			//正在连接
						if (m_bIsShowConnectBleView) {
							if (m_dialogScanWristband != null) {
								m_dialogScanWristband.dismiss();
							}
							// The progress dialog stays up until the connected or disconnected
							// state dismisses it.
							m_progressDialog.show();
						}						
						break;

					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Drops the connection from both this fragment and MaApplication, so neither keeps a stale
	 * reference.
	 */
	private void disconnectedBle() {
		m_bleDevice = null;
		m_bleConnection = null;
		MaApplication.setBleConnection(null);
	}

	private void startScan() {
		// scanDevice reports whether the scan started. Only then is the flag set, the button
		// relabelled and old results cleared.
		boolean result = m_bleClient.scanDevice(new CRPScanCallback() {
            @Override
            public void onScanning(final CRPScanDevice crpScanDevice) {
                // Results are posted to the UI thread before the adapter is touched. Only devices
                // whose name equals "C1s" are listed, so unnamed devices are skipped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if ("C1s".equals(crpScanDevice.getDevice().getName())) {			
							m_resultsAdapter.addScanResult(crpScanDevice);
						}
                    }
                });
            }

            @Override
            public void onScanComplete(List<CRPScanDevice> crpScanDevices) {
                // The button is relabelled only if the scan is still marked as running.
                if (m_bScanState) {
                	m_bScanState = false;
                	updateButtonUIState();
                }
            }
        }, SCAN_PERIOD);
		
		 if (result) {
			 m_bScanState = true;
			 updateButtonUIState();
			 m_resultsAdapter.clearScanResults();
	        }
	}
	
	 /**
	  * Called by the toggle button and by every dialog dismissal.
	  */
	 private void cancelScan() {
	    	m_bleClient.cancelScan();
	 }
	 
	private void updateButtonUIState() {
        // Shows "stop" while a scan runs and "start" otherwise.
        m_btnScanToggle.setText(m_bScanState ? R.string.all_stop : R.string.all_start);
    }
	 
	 
	@Override
	public void onDestroy() {
		if(m_receiveBroadCast != null){
			getActivity().unregisterReceiver(m_receiveBroadCast);
		}
		super.onDestroy();
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{

		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			
			// After the MAC is cleared, a known device is disconnected with feedback on. The state
			// listener's disconnect case then clears the references and shows the toast.
			if(strAction.equals("ACTION_WRISTBAND_UNBIND")){			//解绑手环
				m_strMacAddress = "";
				SharedPreferencesUtil.saveWristbandMac("");
				if(m_bleDevice != null){
					m_bIsShowConnectBleView = true;
					m_bleDevice.disconnect();
				}
			}else if (strAction.equals("ACTION_WRISTBAND_DATA_UPDATE")) {		//手环数据更新
				// Saves the latest snapshot. onStepChange later reads this string back and splits
				// it on '#'.
				SharedPreferencesUtil.saveWristbandStep(WristbandUtil.getStepData(m_strMacAddress, m_strDate, m_s32HasStep));
			}
		}
	}
}
