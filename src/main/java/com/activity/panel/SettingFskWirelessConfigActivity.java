/*
 * Builds the zone list from paged replies, then lets the user learn and save new devices, all
 * through one handler keyed on the last label of each reply. reqZones resets the list and
 * m_stSensor and asks for the first page. Each GetSensor reply appends rows and requests the next
 * offset while the device reports more; only the last page enables adding. A learned code goes
 * into a confirm dialog, and a successful save reloads the whole list.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterDeviceConfig;
import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * The wireless zones of a Wi-Fi panel (Host/GetSensor, page by page). A tap opens the zone's status;
 * the add icon learns a new device (Host/WlsStudy) and, once confirmed, saves it (Host/WlsSave).
 */
public class SettingFskWirelessConfigActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Rows exist only for zones whose code is filled in.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
	private AdapterDeviceConfig m_adapterDeviceConfig;
	/**
	 * All codes received so far, empty slots included; its size is the zone number that the next
	 * page starts from.
	 */
	private StructSettingWireless m_stSensor;
	/**
	 * Result of the last learn request, sent as is when the user confirms.
	 */
	private StructSettingWirelessAutoCode m_stWirelessAutoCode;
	/**
	 * Device type names, indexed by the learned type number.
	 */
	private String[] m_arrayDevTypes;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private AlertDialog m_dialog;
	/**
	 * True only after the last page has arrived; reqZones clears it, so the add icon does nothing
	 * while a reload runs.
	 */
	private boolean m_bIsAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		setBackButton();
		setTitle(R.string.wireless_auto_code);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setVisibility(View.VISIBLE);
		m_ivLoading.setOnClickListener(m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_sure, m_onClickListener);

		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_adapterDeviceConfig = new AdapterDeviceConfig(this, m_listStructMainPanelParaMux);
		ListView lvList = (ListView) findViewById(R.id.lv_list);
		lvList.setAdapter(m_adapterDeviceConfig);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				StructMainPanelParaMux stZone = m_listStructMainPanelParaMux.get(s32Position);
				Intent intent = new Intent(SettingFskWirelessConfigActivity.this, SettingFskSingleStatusActivity.class);
				// The status screen counts zones from 1.
				intent.putExtra("ZONE_NUM", stZone.getZoneNum() + 1);
				intent.putExtra("ZONE_ID", stZone.getZoneName());
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});

		reqZones();
	}

	private void reqZones() {
		// The old rows vanish at once, before any reply arrives.
		m_listStructMainPanelParaMux.clear();
		m_adapterDeviceConfig.notifyDataSetChanged();
		m_stSensor = new StructSettingWireless();
		m_bIsAdd = false;
		// Paging starts at offset 0, and the header shows loading until the last page or a
		// failure.
		NetManage.getSingleton().reqTap(m_handler, XmlDevice.getList(m_strDevId, 0, "GetSensor"), 41222);
		changeState(1);
	}

	private final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				finish();
				break;
			case R.id.iv_more:
				// Learning starts only once the zone list is loaded.
				if (m_bIsAdd) {
					reqStudy();
				}
				break;
			default:
				break;
			}
		}
	};

	private void reqStudy() {
		// A plain dialog waits for the learn reply, which replaces it with the result.
		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "WlsStudy", R.array.GetWlsStudy);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		showDialog(getString(R.string.device_config_dialog_tips), false);
	}

	private void showDialog(String strMessage, boolean bIsConfirm) {
		// Only one dialog is open at a time: the waiting dialog is cancelled when a result
		// arrives.
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(strMessage);
		if (bIsConfirm) {
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// Saves the code just learned, showing loading until the WlsSave reply.
					NetManage.getSingleton().reqTap(m_handler, XmlDevice.setWirelessSave(m_strDevId, m_stWirelessAutoCode), 41222);
					changeState(1);
				}
			});
			builder.setNegativeButton(R.string.device_retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					reqStudy();
				}
			});
		} else {
			builder.setPositiveButton(R.string.all_sure, null);
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only XML replies are handled, and the handler always returns false.
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label of the reply decides which branch runs.
			String strLabel = arrayLabels[arrayLabels.length - 1];
			if ("GetSensor".equals(strLabel)) {
				StructSettingWireless stSettingWireless = XmlDevice.parseWireless(document, "GetSensor", false);
				if (stSettingWireless == null) {
					// On a parse failure loading stops, but m_bIsAdd stays false, so the add icon
					// stays inert.
					changeState(0);
					return false;
				}
				// An all-zero code is an empty slot: it keeps its zone number but gets no row.
				for (int i = 0; i < stSettingWireless.getList().size(); i++) {
					String strCode = stSettingWireless.getList().get(i);
					if (strCode != null && !strCode.equals("000000000")) {
						// Zone number = codes from earlier pages + index on this page: with 8
						// codes already held, index 0 becomes zone 8, shown as sensor 9.
						int s32ZoneNum = m_stSensor.getList().size() + i;
						StructMainPanelParaMux stZone = new StructMainPanelParaMux();
						stZone.setDevType(1);
						stZone.setZoneNum(s32ZoneNum);
						stZone.setZoneName(getString(R.string.wireless_sensor) + (s32ZoneNum + 1));
						stZone.setZoneID(strCode);
						m_listStructMainPanelParaMux.add(stZone);
					}
				}
				// Added after the loop, so during the loop the size counts only earlier pages.
				m_stSensor.getList().addAll(stSettingWireless.getList());
				// The next page starts at the offset the reply gives; the list is refreshed after
				// every page.
				if (stSettingWireless.isReqContinue()) {
					NetManage.getSingleton().reqTap(m_handler,
							XmlDevice.getList(m_strDevId, stSettingWireless.getOffset(), "GetSensor"), 41222);
				} else {
					changeState(0);
					m_bIsAdd = true;
				}
				m_adapterDeviceConfig.notifyDataSetChanged();
			} else if ("WlsStudy".equals(strLabel)) {
				m_stWirelessAutoCode = XmlDevice.parseWlsStudy(document);
				// Learning fails with no reply data, a non-zero error, or a missing or all-zero
				// code.
				if (m_stWirelessAutoCode == null || m_stWirelessAutoCode.getErrNo() != 0
						|| m_stWirelessAutoCode.getCode() == null || m_stWirelessAutoCode.getCode().equals("000000000")) {
					showDialog(getString(R.string.device_config_dialog_worng), false);
				} else {
					int s32Type = m_stWirelessAutoCode.getType();
					// A type outside the name table is shown as an unknown device.
					String strName = s32Type >= 0 && s32Type < m_arrayDevTypes.length ? m_arrayDevTypes[s32Type]
							: getString(R.string.wireless_unknown_dev);
					showDialog(getString(R.string.device_config_dialog_sure_add) + " " + strName + "\nID: "
							+ m_stWirelessAutoCode.getCode(), true);
				}
			} else if ("WlsSave".equals(strLabel)) {
				changeState(0);
				// A successful save reloads from page one so the new zone appears; a failure
				// leaves the list as it was.
				if (XmlDevice.parseReqIsSuccess(document)) {
					ToastUtil.showTips(R.string.all_ctrl_success);
					reqZones();
				} else {
					ToastUtil.showTips(R.string.device_config_dialog_worng);
				}
			}
			return false;
		}
	});

	/** 0 shows the add icon, 1 the loading animation in its place. */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			// Stops the running animation, if one was ever started.
			if (m_loadAnim != null) {
				m_loadAnim.stop();
			}
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_add_white);
			break;
		case 1:
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.anim.loading_anim);
			// The background is an AnimationDrawable from loading_anim; it is kept so that state 0
			// can stop it.
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
