/*
 * Lets the user edit a peripheral device's name, alarm type, alarm tone, record upload, link
 * status, linked record channel and linked device/sub-device node, then submits the result.
 * Starting values come from the launching intent and are loaded into the widgets in initView.
 * Three requests run through NetManage with the same m_handler and code 41222: GetDevAttr on
 * create, DevList after its reply, and EditDev on submit. The handler tells replies apart by the
 * last label of the returned document. m_listMapDev and m_bIsFirstLoad carry state between the
 * DevList reply and the spinner listeners it installs.
 */
package com.activity.guangdianyintong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class GdEditPeripheralDevInfoActivity extends MaBaseActivity {

	private LoadingDialog m_dialogWait;
	private EditText m_etDevName;
	private ImageView m_ivAlarmTone;
	private ImageView m_ivUploadRd;
	private ImageView m_ivDevLinkStatus;
	private LinearLayout m_llSwitchModeSelect;
	
	private String[] m_arraySendAlarmType;
	/**
	 * Link device number, sub-device index and record channel start from the intent and are
	 * updated by the spinner listeners. Their current values are what reqEditDevInfo sends.
	 */
	private int m_s32DevNo, m_s32DevChs, m_s32AlarmType, m_s32AlarmTone, m_s32UploadRd, m_s32LinkDevNo,
			m_s32LinkSubDevIndex, m_s32LinkStatus, m_s32RecordCh;
	private boolean m_bIsAlarmToneIsOn, m_bIsUploadRdIsOn, m_bIsDevLinkStatus;
	private String m_strDevId, m_strDevName, m_strAlarmType;
	
	private LinearLayout m_llSensorAttributes;
	private Spinner m_spinnerLinkDevNo, m_spinnerLinkSubDevIndex;
	private RadioGroup m_rgSwitchModeSelect;
	private EditText m_etSwitchDelay;
	//是否有延时时间设置项
	private boolean m_bIsHasSelectSwitchMode;
	/**
	 * True means automatic mode. It is only sent when m_bIsHasSelectSwitchMode was set by the
	 * GetDevAttr reply.
	 */
	private boolean m_bIsAutoSwitchMode;
	
	/**
	 * False until the first restore of the saved sub-device index, so the saved index is applied
	 * once. After that, every link device change resets the sub-device spinner to its placeholder.
	 */
	private boolean m_bIsFirstLoad = false;
	/**
	 * Index 0 holds an empty placeholder map so that spinner positions equal list indexes. Real
	 * devices start at index 1.
	 */
	private List<HashMap<String, Object>> m_listMapDev;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_activity_edit_add_peripheral_dev_info);
		setTitle(R.string.edit_dev_info);
		setBackButton();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_strDevName = intent.getStringExtra("Name");
		m_s32DevNo = intent.getIntExtra("DevNo", 0);
		m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
		m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
		m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
		m_s32LinkDevNo = intent.getIntExtra("LinkDevNo", 0);
		m_s32LinkSubDevIndex = intent.getIntExtra("LinkDevIndex", 0);
		m_s32LinkStatus = intent.getIntExtra("LinkStatus", 0);
		
		m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
		// Any out-of-range channel falls back to m_s32DevChs, the index of the trailing "unbound"
		// spinner item. With 4 channels, valid indexes are 0..3; a value of 4 or 7 becomes 4.
		if ((m_s32RecordCh > 63) || (m_s32RecordCh < 0) || (m_s32RecordCh > m_s32DevChs - 1)) {
			m_s32RecordCh = m_s32DevChs;
		}
		m_listMapDev = new ArrayList<HashMap<String,Object>>();
		initView();
		
		reqDevAttr(m_s32DevNo);
	}

	private void initView() {
		m_dialogWait = new LoadingDialog(this);
	
		RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
		rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);
		m_etDevName = (EditText) findViewById(R.id.et_dev_name);
		m_ivAlarmTone = (ImageView) ViewUtil.setViewListener(this, R.id.iv_alarmtone, m_onClickListener);
		m_ivUploadRd = (ImageView) ViewUtil.setViewListener(this, R.id.iv_upload_rd, m_onClickListener);
		m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dev_link_status, m_onClickListener);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);
		
		Button btnSubmit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText(R.string.all_commit);
		
		m_etDevName.setText(m_strDevName);
		// An index past the SendAlarmType array falls back to entry 2, so the array lookup below
		// stays in range.
		if (m_s32AlarmType > (m_arraySendAlarmType.length - 1)) {
			m_s32AlarmType = 2;
		}
		// Checks the radio child whose position equals the alarm type index. This relies on child
		// order matching SendAlarmType order.
		for (int i=0; i<rgAlarmType.getChildCount(); i++) {
			if (m_s32AlarmType == i) {
				RadioButton childAt = (RadioButton) rgAlarmType.getChildAt(i);
				childAt.setChecked(true);
			}
		}
		m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];
		m_bIsAlarmToneIsOn = (m_s32AlarmTone == 1) ? true : false;
		m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on : R.drawable.switch_off);
		m_bIsUploadRdIsOn = (m_s32UploadRd == 1) ? true : false;
		m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);
		m_bIsDevLinkStatus = (m_s32LinkStatus == 1) ? true : false;
		m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);
		//报警视频选择下拉选项
		String[] arrayChs = new String[m_s32DevChs + 1];
		// Builds one "CHn" label per channel plus a final "unbound" entry. With 2 channels the
		// result is CH1, CH2, unbound, and "unbound" sits at index 2.
		for (int j = 0; j < m_s32DevChs; j++) {
			arrayChs[j] = "CH" + (j + 1);
		}
		arrayChs[m_s32DevChs] = getString(R.string.setting_unbounded);
		ArrayAdapter<String> adapterLinkVideo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayChs);
		adapterLinkVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterLinkVideo);
		// Spinner position equals the channel index, because the labels are built in the same
		// order.
		spinner.setSelection(m_s32RecordCh);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_s32RecordCh = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//子设备联动
		m_spinnerLinkDevNo = (Spinner) findViewById(R.id.spinner_link_dev_no);
		m_spinnerLinkSubDevIndex = (Spinner) findViewById(R.id.spinner_link_sub_dev_index);

		initLinkDevNoSpinner();
		initLinkSubDevIndexSpinner();
		
		m_llSensorAttributes = (LinearLayout) findViewById(R.id.ll_sensor_attributes);
		m_llSwitchModeSelect = (LinearLayout) findViewById(R.id.ll_switch_mode_select);
		m_rgSwitchModeSelect = (RadioGroup) findViewById(R.id.rg_switch_mode_select);
		m_rgSwitchModeSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Any checked button other than rb_auto_mode means manual mode.
				m_bIsAutoSwitchMode = (arg1 == R.id.rb_auto_mode) ? true : false;
			}
		});
		m_etSwitchDelay = (EditText) findViewById(R.id.et_switch_delay);
		// Defaults to automatic. The GetDevAttr reply may check the second button, and the
		// listener above then turns this to false.
		m_bIsAutoSwitchMode = true;
	}
	
	/**
	 * Shows a single "no select" entry until the DevList reply supplies real devices.
	 */
	private void initLinkDevNoSpinner() {
		String[] arrayPlaceholder = new String[1];
		arrayPlaceholder[0] = getString(R.string.all_no_select);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayPlaceholder);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLinkDevNo.setAdapter(adapter);
	}
	
	/**
	 * Also reused whenever the link device is cleared or not found, so no stale node numbers
	 * remain.
	 */
	private void initLinkSubDevIndexSpinner() {
		String[] arrayPlaceholder = new String[1];
		arrayPlaceholder[0] = getString(R.string.all_no_select);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayPlaceholder);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLinkSubDevIndex.setAdapter(adapter);
	}
	
	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.rg_alarm_type:
				// The checked button's child position indexes SendAlarmType. The array string
				// itself is later sent unconverted as AlarmType.
				int indexOfChild = group.indexOfChild(group.findViewById(checkedId));
				m_strAlarmType = m_arraySendAlarmType[indexOfChild];
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_alarmtone:
				if (!m_bIsAlarmToneIsOn) {
					m_ivAlarmTone.setImageResource(R.drawable.switch_on);
					m_bIsAlarmToneIsOn = true;
				} else {
					m_ivAlarmTone.setImageResource(R.drawable.switch_off);
					m_bIsAlarmToneIsOn = false;
				}
				break;
			case R.id.iv_upload_rd:
				if (!m_bIsUploadRdIsOn) {
					m_ivUploadRd.setImageResource(R.drawable.switch_on);
					m_bIsUploadRdIsOn = true;
				} else {
					m_ivUploadRd.setImageResource(R.drawable.switch_off);
					m_bIsUploadRdIsOn = false;
				}
				break;
			case R.id.iv_dev_link_status:
				if (!m_bIsDevLinkStatus) {
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
					m_bIsDevLinkStatus = true;
				} else {
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
					m_bIsDevLinkStatus = false;
				}
				break;
			case R.id.btn_right:
				reqEditDevInfo();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取子设备列表
	 */
	private void reqSubDeviceList() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// Requests the list from offset 0, with Total, Ln and Offset as the listed fields. The
		// reply arrives labelled DevList.
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel, new String[]{"Total", "Ln", "Offset"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	/**
	 * 读取设备参数
	 */
	private void reqDevAttr(int devNo) {
		// The wait dialog is not cancelled in the GetDevAttr branch. It stays up until the
		// following DevList reply closes it.
		m_dialogWait.show();
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevAttr", hmLabel);
		
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private void reqEditDevInfo() {
		m_dialogWait.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
		// Area number is always sent as 1.
		hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
		hmLabel.put("AlarmType", m_strAlarmType);
		hmLabel.put("LinkDevNo", XmlDevice.setS32Value(m_s32LinkDevNo));
		hmLabel.put("LinkDevIndex", XmlDevice.setS32Value(m_s32LinkSubDevIndex));
		// The "unbound" spinner item, whose index equals the channel count, is sent as 255. With 4
		// channels, position 4 sends 255 and position 2 sends 2.
		if (m_s32RecordCh == m_s32DevChs) {
			hmLabel.put("RecordCh", XmlDevice.setS32Value(255));
		} else {
			hmLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
		}
		if (m_bIsAlarmToneIsOn) {
			// Tone and upload flags are sent as fixed typed strings rather than through
			// setS32Value.
			hmLabel.put("AlarmTone", "TYP,TONE|1");
		} else {
			hmLabel.put("AlarmTone", "TYP,MUTE|0");
		}
		if (m_bIsUploadRdIsOn) {
			hmLabel.put("UploadRd", "TYP,ON|1");
		} else {
			hmLabel.put("UploadRd", "TYP,OFF|0");
		}
		if (m_bIsDevLinkStatus) {
			// Link status is encoded as 1 for on and 2 for off, unlike the intent value where only
			// 1 counts as on.
			hmLabel.put("LinkStatus", XmlDevice.setS32Value(1));
		} else {
			hmLabel.put("LinkStatus", XmlDevice.setS32Value(2));
		}
		// Switch fields are sent only for devices whose attributes included AutoCloseEnable. The
		// delay text is converted with changeStrToS32.
		if (m_bIsHasSelectSwitchMode) {
			hmLabel.put("AutoCloseEnable", XmlDevice.setBolValue(m_bIsAutoSwitchMode));
			hmLabel.put("OpenDelay", XmlDevice.setS32Value(XmlDevice.changeStrToS32(m_etSwitchDelay.getText().toString())));
		}
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
		// Same handler and code as the other requests. The reply is recognised by its EditDev
		// label.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// All three requests share this handler, so the branch is chosen by the reply's
				// last label.
				String lastLabel = arrayLabels[arrayLabels.length -1];
				if ("EditDev".equals(lastLabel)) {
					// On success the edit screen closes with RESULT_OK so the caller can refresh.
					// On failure the screen stays open for another try.
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_dialogWait.cancel();
						setResult(RESULT_OK, new Intent());
						finish();
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						m_dialogWait.cancel();
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("DevList".equals(lastLabel)) {
					m_dialogWait.cancel();
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, Object> parseIpcSnList = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
						if (parseIpcSnList != null) {
							//添加设备列表第一项“不选择”
							m_listMapDev.add(new HashMap<String, Object>());
							// Each value in the parsed map is one device's field map, keyed by
							// DevNo.
							Iterator<Map.Entry<String, Object>> iter = parseIpcSnList.entrySet().iterator();
							while (iter.hasNext()) {
								HashMap<String, Object> hmDev = (HashMap<String, Object>) iter.next().getValue();
								
								int s32CtrlType = 0;
								try {
									// A missing or non-numeric CtlType leaves 0. A device whose
									// control type is 10 is left out.
									s32CtrlType = Integer.parseInt(XmlDevice.getStrResult((String) hmDev.get("CtlType")));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								if (s32CtrlType == 10) {
									continue;
								}
								
								//只有以下设备类型可作为联动设备
								switch (XmlDevice.getS32Value((String) hmDev.get("DevType"))) {
								// Only device types 0, 7, 8, 19, 20 and 21 are added as link
								// candidates.
								case 0:
								case 7:
								case 8:
								case 19:
								case 20:
								case 21:
									m_listMapDev.add(hmDev);
									break;
								default:
									break;
								}
							}
							String[] arrayDevName = new String[m_listMapDev.size()];
							//添加设备列表第一项“不选择”
							arrayDevName[0] = getString(R.string.all_no_select);
							// Names fill positions 1 and up from list entries 1 and up. With a
							// list size of 3, entries 1 and 2 give names at positions 1 and 2.
							for (int i=0; i<m_listMapDev.size() - 1; i++) {
								arrayDevName[i + 1] = XmlDevice.getStrValue((String) m_listMapDev.get(i + 1).get("Name"));
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayDevName);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							m_spinnerLinkDevNo.setAdapter(adapter);
							
							boolean bIsHadLinkDevNo = false;
							//按联动设备选中Item;
							for (int j=1; j<m_listMapDev.size(); j++) {
								// Searches the real devices from index 1 for the saved link device
								// number, so position j lines up with entry j.
								int s32DevNo = XmlDevice.getS32Value((String) m_listMapDev.get(j).get("DevNo"));
								if (s32DevNo == m_s32LinkDevNo) {
									bIsHadLinkDevNo = true;
									m_spinnerLinkDevNo.setSelection(j);
									break;
								}
							}
							
							//没有联动设备时，初始化联动子设备节点
							if (!bIsHadLinkDevNo) {
								// With no saved match, the placeholder is selected and the
								// sub-device spinner is reset. Setting the flag keeps the saved
								// sub-device index from being restored later.
								m_spinnerLinkDevNo.setSelection(0, false);
								initLinkSubDevIndexSpinner();
								
								m_bIsFirstLoad = true;
							}
							
							//设置联动设备改变监听
							m_spinnerLinkDevNo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// Position 0 is the placeholder entry. Only higher positions
									// map to a device.
									if (position > 0) {
										HashMap<String, Object> hmDev = m_listMapDev.get(position);
										m_s32LinkDevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
										// A null or empty Sn list is replaced by a list holding
										// one null, so one node number is still offered.
										List<HashMap<String, String>> listHmSnSwith = (List<HashMap<String, String>>) hmDev.get("Sn");
										if (listHmSnSwith == null || listHmSnSwith.size() == 0) {
											listHmSnSwith = new ArrayList<HashMap<String,String>>();
											listHmSnSwith.add(null);
										}
										
										// Offers "no select" plus one numbered node per Sn entry.
										// With 3 entries the options are no select, 1, 2 and 3.
										String[] arraySubDevIndex = new String[listHmSnSwith.size() + 1];
										arraySubDevIndex[0] = getString(R.string.all_no_select);
										//已有联动子设备节点
										for (int i = 1; i < arraySubDevIndex.length; i++) {
											arraySubDevIndex[i] = String.valueOf(i);
										}
										
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arraySubDevIndex);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										m_spinnerLinkSubDevIndex.setAdapter(adapter);
										
										// On the first pass, the saved sub-device index is shown
										// at position index + 1. A saved index of 1 selects
										// position 2, and an index beyond the list leaves the
										// placeholder selected.
										if (!m_bIsFirstLoad) {
											boolean bIsHadLinkSubDevIndex = false;
											//按联动子设备节点选中Item
											for (int k=1; k<arraySubDevIndex.length; k++) {
												if (k == (m_s32LinkSubDevIndex + 1)) {
													bIsHadLinkSubDevIndex = true;
													m_spinnerLinkSubDevIndex.setSelection(k, false);
													break;
												}
											}
											//没有联动子设备节点时，初始化联动子设备节点
											if (!bIsHadLinkSubDevIndex) {
												m_spinnerLinkSubDevIndex.setSelection(0);
											}
										} else {
											m_spinnerLinkSubDevIndex.setSelection(0);
										}
										// From now on, changing the link device always resets the
										// node choice to the placeholder.
										m_bIsFirstLoad = true;
										
										m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												if (position > 0) {
													// Spinner position maps back to a zero-based node
													// index: position 2 stores 1, and the placeholder
													// stores 0.
													m_s32LinkSubDevIndex = position - 1;
												} else {
													m_s32LinkSubDevIndex = 0;
												}
											}
											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
										});
									} else {
										// Choosing the placeholder clears both link values to 0
										// and restores the single-entry sub-device spinner.
										m_s32LinkDevNo = 0;
										m_s32LinkSubDevIndex = 0;
										initLinkSubDevIndexSpinner();
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("GetDevAttr".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						// An AutoCloseEnable key in the reply marks a switch-type device. Its mode
						// and delay section is shown instead of the sensor section.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						if (mapLabel.containsKey("AutoCloseEnable")) {
							m_llSwitchModeSelect.setVisibility(View.VISIBLE);
							m_bIsHasSelectSwitchMode = true;
							
							// A disabled value checks the second radio button, which puts the mode
							// into manual through the group listener.
							if (!XmlDevice.getBolValue(mapLabel.get("AutoCloseEnable"))) {
								((RadioButton) m_rgSwitchModeSelect.getChildAt(1)).setChecked(true);
							}
							if (mapLabel.containsKey("OpenDelay")) {
								// The delay is shown as a plain number taken from the typed value.
								m_etSwitchDelay.setText(String.valueOf(XmlDevice.getS32Value(mapLabel.get("OpenDelay"))));
							}
						} else {
							m_llSensorAttributes.setVisibility(View.VISIBLE);
						}
					} else {
						// A failed attribute read falls back to the sensor section, the same as a
						// device without switch fields.
						m_llSensorAttributes.setVisibility(View.VISIBLE);
					}
					
					// The device list is requested only after the attribute reply, whether or not
					// it succeeded. This fixes the order of GetDevAttr followed by DevList.
					reqSubDeviceList();
				}
				break;
			default:
				break;
			}
			// Returns false, so the message is not marked as handled by this callback.
			return false;
		}
	});
}
