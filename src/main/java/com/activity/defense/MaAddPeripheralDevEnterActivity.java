/*
 * Form for adding one peripheral device to host IT_DEV_ID by hand. Spinners write the access type,
 * device type, alarm type, alarm tone and bound channel into fields, and the scan button opens
 * MaCaptureActivity, whose returned WlId fills the address box. Save checks the address against
 * the access type, builds an AddDev request from the fields and swaps the save button for a
 * loading animation. The reply on m_handler restores the button, then either finishes with
 * RESULT_OK or shows a failure tip.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaAddPeripheralDevEnterActivity extends MaBaseActivity {
	/**
	 * Lets onActivityResult tell the scan result apart from other results.
	 */
	private final int REQUEST_CODE = 100;

	private EditText m_etDeviceAddress;
	private Button m_btnSave;
	private EditText m_etDeviceName;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	/**
	 * Holds one of the TYPE_DEV_ACCESS constants, set by the access-type spinner and sent as
	 * WlType.
	 */
	private int m_s32DeviceAccessType;// device access type
	private int m_s32DeviceType;// device type
	private int m_s32AlarmType;// alarm type
	private int m_s32AlarmTone;// alarm tone
	/**
	 * Channel count from IT_DEV_CH (default 1); it is also the spinner position of the unbound
	 * entry.
	 */
	private int m_s32DevChs;// number of device channels
	private String m_strDevId;
	/**
	 * Bind-channel spinner position, from 0 to m_s32DevChs inclusive.
	 */
	private int m_s32RecordCh;// channel bound to the device
	/**
	 * Set only by a successful AddDev reply; finish turns it into RESULT_OK.
	 */
	private boolean m_bIsAdded;// a device has been added

	/**
	 * These values go to the host as WlType; note that spinner position 1 maps to SBUS (9) and
	 * position 2 to LINE (7).
	 */
	private final int TYPE_DEV_ACCESS_RF = 0;
	private final int TYPE_DEV_ACCESS_LINE = 7;
	private final int TYPE_DEV_ACCESS_SBUS = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev_add_enter);

		setBackButton();
		setTitle(R.string.wireless_enter_code);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right,
				new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View view) {
						HashMap<String, String> hmLabel = new HashMap<String, String>();
						int s32DeviceAddress;

						// RF addresses are sent as text without checks; wired and bus addresses
						// must parse as an integer from 0 to 32. Example: "33" gets the range tip
						// and "abc" the failure tip, and neither sends anything.
						switch (m_s32DeviceAccessType) {
						case TYPE_DEV_ACCESS_RF:
							hmLabel.put("WlId", XmlDevice.setStrValue(m_etDeviceAddress.getText().toString().trim()));
							break;
						case TYPE_DEV_ACCESS_LINE:
						case TYPE_DEV_ACCESS_SBUS:
							String strDeviceAddress = m_etDeviceAddress.getText().toString().trim();
							try {
								s32DeviceAddress = Integer.parseInt(strDeviceAddress);
							} catch (NumberFormatException e) {
								ToastUtil.showTips(R.string.all_ctrl_fail);
								e.printStackTrace();
								return;
							}
							
							if (s32DeviceAddress < 0 || s32DeviceAddress >= 33) {
								ToastUtil.showTips(getResources().getString(R.string.all_number_range_err) + "(0~32)");
								return;
							}

							hmLabel.put("WiredAddr", XmlDevice.setS32Value(s32DeviceAddress));
							
							break;
						default:
							ToastUtil.showTips(R.string.all_ctrl_fail);
							return;
						}

						// The loading state starts only after the address has passed, so every
						// early return leaves the save button usable.
						changeState(1);
						hmLabel.put("Name", XmlDevice.setStrValue(m_etDeviceName.getText().toString().trim()));
						// The area chosen by the caller (AREA_NUM), 1 when none.
						hmLabel.put("AreaNo", XmlDevice.setS32Value(getIntent().getIntExtra("AREA_NUM", 1)));
						hmLabel.put("DevType", XmlDevice.setTypValue(m_s32DeviceType));
						hmLabel.put("WlType", XmlDevice.setTypValue(m_s32DeviceAccessType));
						hmLabel.put("AlarmType", XmlDevice.setTypValue(m_s32AlarmType));
						hmLabel.put("AlarmTone", XmlDevice.setTypValue(m_s32AlarmTone));
						// The last channel entry means "unbound"
						if (m_s32RecordCh == m_s32DevChs) {
							hmLabel.put("RecordCh", XmlDevice.setS32Value(0xff));
						} else {
							// Bound channels go by spinner position, so CH1 is sent as 0; with
							// four channels CH4 is 3 and position 4 takes the unbound branch.
							hmLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
						}
						byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AddDev", hmLabel);
						// The reply is handled in m_handler, which ends the loading state.
						NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					}
				});
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);

		m_etDeviceAddress = (EditText) findViewById(R.id.et_device_address);
		m_etDeviceName = (EditText) findViewById(R.id.et_device_name);
		ViewUtil.setViewListener(this, R.id.ibtn_scan, m_onClickListener);

		Spinner spinnerDeviceAccessType = (Spinner) findViewById(R.id.spinner_device_access_type);
		spinnerDeviceAccessType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int s32Position, long id) {
				// Unknown positions fall back to RF, matching the field's initial value.
				switch (s32Position) {
				case 0:
					m_s32DeviceAccessType = TYPE_DEV_ACCESS_RF;
					break;
				case 1:
					m_s32DeviceAccessType = TYPE_DEV_ACCESS_SBUS;
					break;
				case 2:
					m_s32DeviceAccessType = TYPE_DEV_ACCESS_LINE;
					break;
				default:
					m_s32DeviceAccessType = TYPE_DEV_ACCESS_RF;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerDeviceType = (Spinner) findViewById(R.id.spinner_device_type);
		spinnerDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int s32Position, long id) {
				// m_s32DeviceType starts at 0, so an initial report of position 0 fills no name; a
				// typed name is never overwritten.
				if (m_s32DeviceType != s32Position) {
					// Fill in a default name for the chosen device type if none was entered
					String strName = m_etDeviceName.getText().toString().trim();
					if (TextUtils.isEmpty(strName))
					m_etDeviceName.setText(getResources().getStringArray(R.array.SmartDeviceText)[s32Position]);
					m_s32DeviceType = s32Position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerAlarmType = (Spinner) findViewById(R.id.spinner_alarm_type);
		// Alarm type starts at position 2; the field takes that value only when the spinner
		// reports the selection.
		spinnerAlarmType.setSelection(2);
		spinnerAlarmType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int s32Position, long id) {
				m_s32AlarmType = s32Position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerAlarmTone = (Spinner) findViewById(R.id.spinner_alarm_tone);
		spinnerAlarmTone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int s32Position, long id) {
				m_s32AlarmTone = s32Position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerBindCh = (Spinner) findViewById(R.id.spinner_bind_ch);
		// One entry per channel plus a final unbound entry; with IT_DEV_CH 2 the items are CH1,
		// CH2 and the unbound text.
		String[] arrayChs = new String[m_s32DevChs + 1];
		for (int i = 0; i < m_s32DevChs; i++) {
			arrayChs[i] = "CH" + (i + 1);
		}
		arrayChs[m_s32DevChs] = getString(R.string.setting_unbounded);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayChs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBindCh.setAdapter(adapter);
		// m_s32RecordCh is still 0 here, so CH1 is selected first.
		spinnerBindCh.setSelection(m_s32RecordCh);
		spinnerBindCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int s32Position, long id) {
				m_s32RecordCh = s32Position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ibtn_scan:
				Intent intent = new Intent(MaAddPeripheralDevEnterActivity.this, MaCaptureActivity.class);
				intent.putExtra("ACTIVITY_CLASS", 2);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if (s32ResultCode == RESULT_OK && s32RequestCode == REQUEST_CODE) {
			// Only a result for this request code with RESULT_OK fills the address, taken from the
			// WlId extra.
			m_etDeviceAddress.setText(intent.getStringExtra("WlId"));
		}
	}
	

	@Override
	public void finish() {
		if (m_bIsAdded)
			setResult(RESULT_OK, new Intent());
		
		super.finish();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// The loading state ends before the result is checked, so a failed add shows the
				// save button again for a retry.
				if ("AddDev".equals(lastLabel)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_bIsAdded = true;
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});

	/**
	 * State 0 shows the save button and stops the animation, state 1 shows the animation and hides
	 * the button, and any other value changes nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}
}
