/*
 * Searches a host device (IT_DEV_ID) for nearby peripherals and lets the user add each one found
 * to area AREA_NUM. Tapping the config layout toggles a DevSearch start or stop request through
 * NetManage, with the radiating view as the busy indicator. Every reply comes back on m_handler,
 * which picks its action from the last label of the reply. A NewDev reply appends a deduplicated
 * row, DevSearch reports start or failure, and AddDev marks the matching row as added. An adapter
 * callback opens a naming dialog that sends AddDev for one row, and finish stops any running
 * search and reports whether anything was added.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaAddPeripheralDevActivity extends MaBaseActivity {
	private RadiationView m_radiationView;
	private TextView m_tvStart;
	private ListView m_listView;

	private List<StructAddDevice> m_listData;
	private AdapterAddSmartDeviceEx m_adapter;

	private String m_strDevId;
	private int m_s32AreaNum;
	/**
	 * True from sending a start request until a stop or a failed DevSearch reply; decides what the
	 * toggle does and whether finish must send a stop.
	 */
	private boolean m_bIsAdding;
	/**
	 * Set once any AddDev reply succeeds; only finish reads it, to return RESULT_OK.
	 */
	private boolean m_bIsAdded;
	/**
	 * Label order passed to setSimplePara when building the AddDev request from a row's map.
	 */
	private String[] m_arrayAddDeviceLabel;
	/**
	 * Indexed by a row's DevType to prefill the name in the add dialog.
	 */
	private String[] m_arrayDeviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev_add);

		setBackButton();
		setTitle(R.string.peripheral_dev_code);

		m_listView = (ListView) findViewById(R.id.lv_setting_system);

		m_listData = new ArrayList<StructAddDevice>();
		m_adapter = new AdapterAddSmartDeviceEx(this, m_listData,
				m_dapterCallBackListener);
		m_listView.setAdapter(m_adapter);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Falls back to area 1 when the caller gives no AREA_NUM.
		m_s32AreaNum = intent.getIntExtra("AREA_NUM", 1);

		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
		m_radiationView = (RadiationView) findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(5);
		m_tvStart = (TextView) findViewById(R.id.tv_start);

		m_arrayAddDeviceLabel = getResources()
				.getStringArray(R.array.AddDevLabel);
		m_arrayDeviceName = getResources()
				.getStringArray(R.array.SmartDeviceText);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.layout_config:
				// Toggle the device search
				if (m_bIsAdding) {
					m_radiationView.stopRadiate();
					m_tvStart.setText(R.string.all_start);
					stopDevSearch();
				} else {
					m_radiationView.startRadiate();
					m_tvStart.setText(R.string.all_stop);
					// The list is emptied before each new search, so the duplicate check in
					// addListViewDev only compares against devices from this search.
					m_listData.clear();
					m_adapter.notifyDataSetChanged();
					stratDevSearch();
				}
				break;

			default:
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only XML replies are handled; the last element of the label path names the request
			// or event the reply belongs to, so the array must be non-empty.
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("NewDev".equals(lastLabel)) {
					addListViewDev(document);
				} else if ("DevSearch".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> hmLabels = XmlDevice
								.parseThird(document);
						int s32Status = XmlDevice.getS32Value(hmLabels
								.get("Status"));
						switch (s32Status) {
						// Only status 0 shows a tip; any other status in a successful reply is
						// ignored.
						case 0:
							ToastUtil.showTips(R.string.peripheral_dev_start_config);
							break;

						default:
							break;
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
						// A failed search request resets the indicator, text and flag without
						// sending a stop, so the next tap starts a fresh search.
						m_radiationView.stopRadiate();
						m_tvStart.setText(R.string.all_start);
						m_bIsAdding = false;
					}
				} else if ("AddDev".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						// Set before matching, so the caller gets RESULT_OK even when no listed
						// row has the returned address.
						m_bIsAdded = true;
						HashMap<String, String> hmLabels = XmlDevice
								.parseThird(document);
						markDeviceAdded(hmLabels);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run, which this Handler does
			// not override.
			return false;
		}
	});

	/**
	 * Sends the DevSearch start request for the current area; the reply arrives later on
	 * m_handler.
	 */
	private void stratDevSearch() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
		hmLabel.put("WlType", "TYP,ASK|0");
		hmLabel.put("Status", "TYP,START|0");
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"DevSearch", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				41222);
		// Marked as searching at once rather than on the reply; the failure branch in m_handler
		// clears it again.
		m_bIsAdding = true;
	}

	/**
	 * Same request as the start, differing only in Status, and it clears the flag without waiting
	 * for a reply.
	 */
	private void stopDevSearch() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
		hmLabel.put("WlType", "TYP,ASK|0");
		hmLabel.put("Status", "TYP,STOP|1");
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"DevSearch", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				41222);
		m_bIsAdding = false;
	}

	/**
	 * Finds the row whose address under the WlType-specific label equals the reply's, flags it as
	 * added and copies the reply's Name into it. Only the first match is changed; an empty address
	 * in the reply changes nothing.
	 */
	private void markDeviceAdded(HashMap<String, String> hmData) {
		// Pick the address label that matches the wireless type
		String strLabel;
		switch (XmlDevice.getS32Value(hmData.get("WlType"))) {
		case 0:
		case 3:
			strLabel = "WlId";
			break;
		case 1:
			strLabel = "ZgbAddr";
			break;
		case 2:
		case 8:
			strLabel = "Mac";
			break;
		case 6:
		case 7:
		case 9:
			strLabel = "WiredAddr";
			break;
		default:
			strLabel = "WlId";
			break;
		}

		String strZgbAddr = XmlDevice.getStrValue(hmData.get(strLabel));// dst
		if (!TextUtils.isEmpty(strZgbAddr)) {
			for (int i = 0; i < m_listData.size(); i++) {
				String strZgbAddrTemp = XmlDevice.getStrValue(m_listData
						.get(i).getMapData().get(strLabel));// src
				if (strZgbAddr.equals(strZgbAddrTemp)) {
					m_listData.get(i).setAdd(true);
					m_listData.get(i).getMapData()
							.put("Name", hmData.get("Name"));
					// Stops at the first match, so duplicate rows past it keep their old state.
					m_adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	// Adds a newly found device to the list, skipping ones already listed
	private void addListViewDev(Document document) {
		// The parsed reply map becomes the row's data as-is, so every field the host sent is kept
		// for a later AddDev.
		HashMap<String, String> hmData = XmlDevice.parseThird(document);
		String strLabel;
		switch (XmlDevice.getS32Value(hmData.get("WlType"))) {
		case 0:
		case 3:
			strLabel = "WlId";
			break;
		case 1:
			strLabel = "ZgbAddr";
			break;
		case 2:
		case 8:
			strLabel = "Mac";
			break;
		case 6:
		case 7:
		case 9:
			strLabel = "WiredAddr";
			break;
		default:
			strLabel = "WlId";
			break;
		}

		String strAddr = XmlDevice.getStrResult(hmData.get(strLabel));// dst
		// Rows lacking the label or holding null are skipped; the first equal address returns
		// early. Example: two NewDev replies with the same WlId leave only the first row.
		for (int i = 0; i < m_listData.size(); i++) {
			HashMap<String, String> mapData = m_listData.get(i).getMapData();
			if (mapData.containsKey(strLabel)) {
				if (mapData.get(strLabel) != null) {
					String strAddrTemp = XmlDevice.getStrResult(mapData
							.get(strLabel));// src
					if (strAddr.equals(strAddrTemp)) {
						return;
					}
				}
			}
		}
		StructAddDevice stAddDevice = new StructAddDevice();
		stAddDevice.setMapData(hmData);
		m_listData.add(stAddDevice);
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the naming dialog for the row at index, prefilled with the default name for its
	 * DevType.
	 */
	private void dialogAddDevice(final int index) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(MaAddPeripheralDevActivity.this);
		View dialogDevice = inflater.inflate(R.layout.dialog_device, null);
		final EditText etDevice = (EditText) dialogDevice
				.findViewById(R.id.edt_deviceName);
		String strName;
		int s32DevType = XmlDevice.getS32Value(m_listData.get(index)
				.getMapData().get("DevType"));
		// A DevType equal to or past the array length falls back to the generic sensor name.
		if (s32DevType < m_arrayDeviceName.length) {
			strName = m_arrayDeviceName[s32DevType];
		} else {
			strName = getString(R.string.all_sensor);
		}
		etDevice.setText(strName);

		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);

		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						String strName = etDevice.getText().toString().trim();
						// A blank name sends nothing; the dialog simply closes.
						if (!(TextUtils.isEmpty(strName))) {
							// Edits the row's own map in place, so the new Name and AreaNo stay in
							// the row even if the request fails.
							HashMap<String, String> editMapLabel = m_listData
									.get(index).getMapData();
							editMapLabel.put("Name",
									XmlDevice.setStrValue(strName));
							editMapLabel.put("AreaNo",
									XmlDevice.setS32Value(m_s32AreaNum));
							byte[] bytesXml = XmlDevice.setSimplePara(
									m_strDevId, "Home", "AddDev", editMapLabel,
									m_arrayAddDeviceLabel);
							NetManage.getSingleton().reqTap(m_handler,
									bytesXml, 41222);
						}
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2,
				int s32Arg3) {
			// Only command 1 is handled, with the row index in s32Arg1.
			switch (s32Cmd) {
			case 1:
				dialogAddDevice(s32Arg1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// A search still running is stopped before leaving so the host does not keep searching.
		if (m_bIsAdding)
			stopDevSearch();

		if (m_bIsAdded)
			setResult(RESULT_OK, new Intent());
		super.finish();
	}
}
