/*
 * Loads the panel's wireless remotes, sensors and switches, page by page, into one list view, and
 * lets the user pair a new device or delete one with a long press. onCreate sends the first
 * GetRemote request. The Handler then chains the pages: GetRemote, then GetSensor, then GetSwitch.
 * Each response adds rows and asks for the next page or the next category. Only when switches
 * finish does m_bIsAdd turn on the add icon. Pairing runs WlsStudy, then a confirm dialog, then
 * WlsSave; a successful save clears all state and restarts the load. Deletes save the row and
 * setting name first, and the response whose label equals m_strSettingName removes that row.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * 有线／无线设备配置
 */
public class SettingAlarmDevConfigActivity extends MaBaseActivity {

	/**
	 * Dialog kinds that showCodeDialog switches on to choose message and buttons; this class only
	 * passes WAIT and CHECK.
	 */
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;

	private String m_strDevId; // 设备序列号
	/**
	 * Rows behind the list view, handed to the adapter in onCreate; each change here is followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
	private AdapterDeviceConfig m_adapterDeviceConfig;
	/**
	 * These three hold every raw ID returned so far for their category, including all-zero slots.
	 * Their list sizes are the running base for the display names and zone numbers of the next
	 * page's rows.
	 */
	private StructSettingWireless m_stRemote; // 无线遥控
	private StructSettingWireless m_stSensor; // 无线传感器
	private StructSettingWireless m_stSwitch; // 无线开关
	private StructSettingWirelessAutoCode m_stWirelessAutoCode; // 无线自动匹配对码
	/**
	 * Set at long press to SetRemote, SetSensor or SetSwitch. It builds the delete request and
	 * also matches that request's response label in the handler.
	 */
	private String m_strSettingName; // 设置的名称
	private ImageView m_ivLoading;
	private ListView m_lvList;
	private AnimationDrawable m_loadAnim;
	private AlertDialog.Builder m_dialogBuilder;
	private Dialog m_dialog;
	private String[] m_arrayDevTypes;
	/**
	 * Zone number sent in the delete request, as opposed to m_s32DelPos, the list row removed when
	 * the delete succeeds.
	 */
	private int m_s32DevPosition = 0; // 处理删除设备的位置
	private boolean m_bIsAdd = false; // 设备列表加载完成后才允许启动对码
	/**
	 * True while a delete request is outstanding; blocks new long-press deletes and is cleared
	 * when the matching response arrives.
	 */
	private boolean m_bIsDeleting = false;
	private int m_s32DelPos = 0;

	// 按钮点击事件
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				finish();
				break;
			case R.id.iv_more:
				// Pairing is ignored until the GetSwitch stage ends; changeState(1) also makes the
				// icon unclickable while loading.
				if (m_bIsAdd) {
					// Asks the panel to learn a device; the wait dialog shown below stays until
					// the WlsStudy response cancels it.
					byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId,
							"Host", "WlsStudy", R.array.GetWlsStudy);
					NetManage.getSingleton().reqTap(m_handler, bytesXml,
							41222);
					showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
				}
				break;
			default:
				break;
			}
		}
	};
	private Handler m_handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Only XML responses are handled; every path returns false, so the message is never
			// marked consumed.
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			final String[] arrayLabels = stDocument.getArrayLabels();
			// The last label names the request this response answers, such as GetRemote, and picks
			// the branch below.
			String strLabel = arrayLabels[arrayLabels.length - 1];
			// Every XML response stops the spinner and restores the add icon, even when another
			// page request follows at once.
			changeState(0); // 停止加载动画
			if (strLabel.equals("GetRemote")) {
				StructSettingWireless stSettingWireless = XmlDevice
						.parseWireless(document,
								"GetRemote",
								false);
				// A null parse sends no further request, so the load chain stops here and m_bIsAdd
				// stays false.
				if (stSettingWireless != null) {
					for (int i = 0; i < stSettingWireless.getList().size(); i++) {
						if (stSettingWireless.getList().get(i) != null) {
							// All-zero entries get no row but still count toward the offset
							// through addAll below. Example: with 8 remote IDs already held, entry
							// i=2 is named wireless_remote plus 11 and gets zone number 10.
							if (!stSettingWireless.getList().get(i)
									.equals("000000000")) {
								StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
								stMainPanelParaMux
										.setDevType(2);
								String strName = getString(R.string.wireless_remote)
										+ (m_stRemote.getList().size() + 1 + i);
								stMainPanelParaMux.setRemoteName(strName);
								stMainPanelParaMux.setRemoteID(stSettingWireless
										.getList().get(i));
								stMainPanelParaMux.setZoneNum(m_stRemote
										.getList().size() + i);
								m_listStructMainPanelParaMux
										.add(stMainPanelParaMux);
							}
						}
					}
					// Appended only after the loop, so the loop uses the earlier pages' count as
					// its base.
					m_stRemote.getList().addAll(stSettingWireless.getList());
					// More pages: ask again from the returned offset. Otherwise dedupe rows if any
					// remote ID (even all-zero) was collected, then start sensors from offset 0.
					if (stSettingWireless.isReqContinue()) {
						byte[] bytesXml = XmlDevice.getList(m_strDevId,
								stSettingWireless.getOffset(),
								"GetRemote");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					} else if (m_stRemote.getList().size() > 0) {
						filtedByRepeatCode();
						m_adapterDeviceConfig.notifyDataSetChanged();
						byte[] bytesXml = XmlDevice.getList(m_strDevId, 0,
								"GetSensor");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
						byte[] bytesXml = XmlDevice.getList(m_strDevId, 0,
								"GetSensor");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					}
				}
			} else if (strLabel
					.equals("GetSensor")) {
				StructSettingWireless stSettingWireless = XmlDevice
						.parseWireless(document,
								"GetSensor",
								false);
				if (stSettingWireless != null) {
					// 全为0的防区不添加
					for (int i = 0; i < stSettingWireless.getList().size(); i++) {
						if (stSettingWireless.getList().get(i) != null) {
							if (!stSettingWireless.getList().get(i)
									.equals("000000000")) {
								StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
								stMainPanelParaMux
										.setDevType(1);
								// Sensors are numbered the same way as remotes, counted from
								// m_stSensor alone.
								String strName = getString(R.string.wireless_sensor)
										+ (m_stSensor.getList().size() + 1 + i);
								stMainPanelParaMux.setZoneName(strName);
								stMainPanelParaMux
										.setZoneID(stSettingWireless.getList()
												.get(i));
								stMainPanelParaMux.setZoneNum(m_stSensor
										.getList().size() + i);
								m_listStructMainPanelParaMux
										.add(stMainPanelParaMux);
							}
						}
					}

					m_stSensor.getList().addAll(stSettingWireless.getList());

					// After the last sensor page the chain moves on to GetSwitch from offset 0.
					if (stSettingWireless.isReqContinue()) {
						byte[] bytesXml = XmlDevice.getList(m_strDevId,
								stSettingWireless.getOffset(),
								"GetSensor");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					} else if (m_stSensor.getList().size() > 0) {
						filtedByRepeatCode();
						m_adapterDeviceConfig.notifyDataSetChanged();
						byte[] bytesXml = XmlDevice.getList(m_strDevId, 0,
								"GetSwitch");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
						byte[] bytesXml = XmlDevice.getList(m_strDevId, 0,
								"GetSwitch");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					}
				}
			} else if (strLabel
					.equals("GetSwitch")) {
				StructSettingWireless stSettingWireless = XmlDevice
						.parseWireless(document,
								"GetSwitch",
								false);
				if (stSettingWireless != null) {
					int size = stSettingWireless.getList().size();
					for (int i = 0; i < size; i++) {
						if (stSettingWireless.getList().get(i) != null) {
							if (!stSettingWireless.getList().get(i)
									.equals("000000000")) {
								StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
								stMainPanelParaMux
										.setDevType(3);
								String strName = getString(R.string.wireless_switch)
										+ (m_stSwitch.getList().size() + 1 + i);
								stMainPanelParaMux.setSwitchName(strName);
								LogUtil.d("GetSwitch="
										+ stSettingWireless.getList().get(i));
								// The stored switch ID is the one rewritten by disposeParaGet, so
								// duplicate checks compare rewritten IDs.
								String strId = disposeParaGet(stSettingWireless
										.getList().get(i));
								LogUtil.d("GetSwitch=" + strId);
								stMainPanelParaMux.setSwitchID(strId);
								stMainPanelParaMux.setZoneNum(m_stSwitch
										.getList().size() + i);
								m_listStructMainPanelParaMux
										.add(stMainPanelParaMux);
							}
						}
					}
					m_stSwitch.getList().addAll(stSettingWireless.getList());

					// Switches are the last stage; either final branch sets m_bIsAdd, which
					// enables pairing from the add icon.
					if (stSettingWireless.isReqContinue()) {
						byte[] bytesXml = XmlDevice.getList(m_strDevId,
								stSettingWireless.getOffset(),
								"GetSwitch");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
					} else if (m_stSwitch.getList().size() > 0) {
						filtedByRepeatCode();
						m_adapterDeviceConfig.notifyDataSetChanged();
						m_bIsAdd = true;
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
						m_bIsAdd = true;
					}
				}
			} else if (strLabel
					.equals("WlsStudy")) { // 对码
				// Closes the wait dialog opened when the study request was sent.
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				m_stWirelessAutoCode = XmlDevice
						.parseWlsStudy(document);
				// checkAnswerErr rejects an error number (with a toast) or a missing or all-zero
				// code. A valid result opens a confirm dialog naming the type from the
				// WirelessType array.
				if (m_stWirelessAutoCode != null
						&& !checkAnswerErr(m_stWirelessAutoCode)) {
					// A type index not below the array length shows no dialog at all.
					if (m_stWirelessAutoCode.getType() < m_arrayDevTypes.length) {
						showCodeDialog(DIALOG_TYPE_CHECK,
								m_stWirelessAutoCode.getCode(),
								m_arrayDevTypes[m_stWirelessAutoCode.getType()],
								0);
					}
				}
			} else if (strLabel
					.equals("WlsSave")) { // 对码保存
				// A nonzero error number goes to errTips. Zero means saved, so the rows and ID
				// lists are cleared and the load restarts from GetRemote, as in onCreate.
				int s32ErrNo = XmlDevice.parseErrNo(document, "Host",
						"WlsSave");
				if (s32ErrNo != 0) {
					errTips(s32ErrNo);
				} else {
					// 刷新设备列表，重新获取状态
					m_bIsAdd = false;
					m_listStructMainPanelParaMux.clear();
					m_adapterDeviceConfig.notifyDataSetChanged();
					// The ID lists must be emptied too, because names and zone numbers come from
					// their sizes.
					m_stRemote.getList().clear();
					m_stSensor.getList().clear();
					m_stSwitch.getList().clear();
					byte[] bytesXml = XmlDevice.getList(m_strDevId, 0,
							"GetRemote");
					NetManage.getSingleton().reqTap(m_handler, bytesXml,
							41222);
					changeState(1);
				}
			} else if (strLabel.equals(m_strSettingName)) {// 删除设备
				m_bIsDeleting = false;
				// On success only the row saved at long press is removed; the three ID lists keep
				// their entries.
				if (XmlDevice.parseReqIsSuccess(document)) {
					ToastUtil.showTips(R.string.all_ctrl_success);
					m_listStructMainPanelParaMux.remove(m_s32DelPos); // 移除设备列表相应数据
					m_adapterDeviceConfig.notifyDataSetChanged();
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		setBackButton();
		setTitle(R.string.device_config_title);
		Intent intent = getIntent();
		// Device serial from the launching intent; it is put in every request this screen sends.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// The title-bar icon acts as both spinner and add button; changeState switches between the
		// two.
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);
		m_ivLoading.setOnClickListener(m_onClickListener);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_adapterDeviceConfig = new AdapterDeviceConfig(this, m_listStructMainPanelParaMux);
		m_lvList.setAdapter(m_adapterDeviceConfig);

		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// 长按弹出删除选项
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// Ignores long presses while a delete is in flight, so m_s32DelPos and
				// m_strSettingName are not overwritten before its response.
				if (!m_bIsDeleting) {
					m_s32DelPos = s32Position;
					StructMainPanelParaMux stMainPanelParaMux = m_listStructMainPanelParaMux
							.get(s32Position);
					int s32Type = stMainPanelParaMux.getDevType(); // 设备类型
					// The zone number, not the row index, names the device in the request. An
					// unknown type keeps the previous m_strSettingName.
					m_s32DevPosition = stMainPanelParaMux.getZoneNum();
					if (s32Type == 2) {
						m_strSettingName = "SetRemote";
					} else if (s32Type == 1) {
						m_strSettingName = "SetSensor";
					} else if (s32Type == 3) {
						m_strSettingName = "SetSwitch";
					}
					showDelDialog(); // 设备删除提示框
				}
				// Returns false, so the long press is not marked consumed.
				return false;
			}
		});

		ViewUtil.setViewListener(this, R.id.btn_sure, m_onClickListener);
		m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);
		m_stRemote = new StructSettingWireless();
		m_stSensor = new StructSettingWireless();
		m_stSwitch = new StructSettingWireless();
		// First request of the load chain; the handler sends each later page and category.
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0,
				"GetRemote");
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				41222);
		m_bIsDeleting = false;
		// 开始加载动画
		changeState(1);
	}

	// 9位ID中间3位加112，其余不变；长度不符返回空串
	private String disposeParaGet(String str) {
		String str_1;
		if (str.length() == 9) {
			str_1 = str.substring(0, 3);
			String str_2 = str.substring(3, 6);
			String str_3 = str.substring(6, 9);
			int str_2_int = Integer.parseInt(str_2);
			str_2_int = str_2_int + 112;
			return str_1 + String.valueOf(str_2_int) + str_3;
		}
		return "";

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pairing dialog still open when the screen stops.
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.cancel();
		}
	}

	/**
	 * 切换加载动画状态
	 */
	private void changeState(int s32State) { // 0停止动画1启动动画
		// State 0 stops the m_loadAnim set by an earlier state 1; onCreate starts state 1 before
		// any response can arrive.
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_add_white);
			break;
		case 1:
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.anim.loading_anim);
			// The animation is read back from the background just set, so it must follow
			// setBackgroundResource.
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 通用对码提示框
	 */
	public void showCodeDialog(int s32DialogType, final String strDeviceId,
			final String strDeviceName, final int zoneType) {
		// Builds a fresh dialog on each call and keeps only the newest in m_dialog, so the
		// WlsStudy handler cancels just that one.
		m_dialogBuilder = new AlertDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		if (s32DialogType == DIALOG_TYPE_WAIT) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
			m_dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (s32DialogType == DIALOG_TYPE_CHECK) {
			m_dialogBuilder
					.setMessage(getString(R.string.device_config_dialog_sure_add)
							+ " " + strDeviceName + "\nID: " + strDeviceId);
			// Confirm saves the last parsed m_stWirelessAutoCode; the WlsSave response then clears
			// and reloads the list.
			m_dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							byte[] bytesXml = XmlDevice.setWirelessSave(
									m_strDevId, m_stWirelessAutoCode);
							NetManage.getSingleton().reqTap(m_handler,
									bytesXml,
									41222);
							changeState(1);
						}
					});
			// Retry shows the wait dialog and sends another WlsStudy request, the same as the add
			// icon.
			m_dialogBuilder.setNegativeButton(R.string.device_retry,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
							byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId,
									"Host", "WlsStudy",
									R.array.GetWlsStudy);
							NetManage.getSingleton().reqTap(m_handler,
									bytesXml,
									41222);
						}
					});
		} else if (s32DialogType == DIALOG_TYPE_WRONG) {
			m_dialogBuilder
					.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (s32DialogType == DIALOG_TYPE_TIMEOUT) {
			m_dialogBuilder
					.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		}
		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/**
	 * 检查无线匹配ID号是否正确
	 */
	private boolean checkAnswerErr(StructSettingWirelessAutoCode stWirelessAutoCode) {
		// Returns true to reject the result: a nonzero error number, toasted by errTips, or a null
		// or all-zero code, rejected with no message.
		int s32ErrNo = stWirelessAutoCode.getErrNo();
		if (s32ErrNo != 0) {
			errTips(s32ErrNo);
			return true;
		} else if (stWirelessAutoCode.getCode() == null
				|| stWirelessAutoCode.getCode().equals("000000000")) {
			return true;
		} else {
			return false;
		}
	}

	private void errTips(int s32ErrNo) {
		// Codes 1 and 2 show the same wrong-code message and 3 shows unknown device; other codes
		// show nothing.
		switch (s32ErrNo) {
		case 1:
			ToastUtil.showTips(R.string.device_config_dialog_worng);
			break;
		case 2:
			ToastUtil.showTips(R.string.device_config_dialog_worng);
			break;
		case 3:
			ToastUtil.showTips(R.string.wireless_unknown_dev);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除设备
	 */
	public void showDelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_delete_device);
		builder.setMessage(getString(R.string.dialog_message_delete_dev));
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					// Sends the setting for the saved zone number, starts the spinner and sets
					// m_bIsDeleting until the response arrives.
					public void onClick(DialogInterface dialog, int whichButton) {
						byte[] bytesXml = XmlDevice.setWireless(m_strDevId,
								m_strSettingName, m_s32DevPosition, "");
						NetManage.getSingleton().reqTap(m_handler, bytesXml,
								41222);
						changeState(1); // 启动加载动画
						m_bIsDeleting = true;
						dialog.cancel();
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

	/**
	 * Keeps the first row for each device type and ID and removes later copies. The outer loop
	 * walks a snapshot while the inner loop removes from the live list. Each snapshot row counts
	 * its matches; every match after the first is removed, and j steps back so no element is
	 * skipped. Example: remotes A, B, A; for the first A the count reaches 2 at index 2, which is
	 * removed, leaving A, B.
	 */
	private void filtedByRepeatCode() {
		ArrayList<StructMainPanelParaMux> listTemp = new ArrayList<StructMainPanelParaMux>();
		listTemp.clear();
		listTemp.addAll(m_listStructMainPanelParaMux);
		for (int i = 0; i < listTemp.size(); i++) {
			int s32Cnt = 0;
			StructMainPanelParaMux stDevice = listTemp.get(i);
			for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
				StructMainPanelParaMux stMuxDevice = m_listStructMainPanelParaMux
						.get(j);
				// Null rows are skipped rather than compared.
				if (stDevice == null || stMuxDevice == null) {
					continue;
				}
				if (stMuxDevice.getDevType() == stDevice.getDevType()) {
					// Each type compares only its own ID field, and rows with a null ID are never
					// counted as duplicates.
					if (stMuxDevice.getDevType() == 2
							&& stMuxDevice.getRemoteID() != null
							&& stDevice.getRemoteID() != null) {
						if (stDevice.getRemoteID().equals(
								stMuxDevice.getRemoteID())) {
							s32Cnt++;
							if (s32Cnt > 1) {
								m_listStructMainPanelParaMux.remove(j);
								j--;
							}
						}
					} else if (stMuxDevice.getDevType() == 1
							&& stMuxDevice.getZoneID() != null
							&& stDevice.getZoneID() != null) {
						if (stDevice.getZoneID().equals(stMuxDevice.getZoneID())) {
							s32Cnt++;
							if (s32Cnt > 1) {
								m_listStructMainPanelParaMux.remove(j);
								j--;
							}
						}
					} else if (stMuxDevice.getDevType() == 3
							&& stMuxDevice.getSwitchID() != null
							&& stDevice.getSwitchID() != null) {
						if (stDevice.getSwitchID()
								.equals(stMuxDevice.getSwitchID())) {
							s32Cnt++;
							if (s32Cnt > 1) {
								m_listStructMainPanelParaMux.remove(j);
								j--;
							}
						}
					}
				}
			}

		}
	}
}
