/*
 * Collects an owner's account, service period, contacts and install location on one form and
 * submits them as a "PreDistribute" request, closing the screen on success. The submit button
 * calls reqAssignDevice, which packs each field into a label map, turns it into XML bytes and
 * hands them to NetManage along with m_handler. The reply comes back to that handler as a CMD_XML
 * message, which hides the wait dialog and shows a success or failure toast. Both time fields
 * share one date-time dialog: m_tvSetTimeTemp records which field opened it, and the dialog's
 * confirm button writes the formatted time into that field. Location runs from onResume to onStop,
 * so it is active only while the screen is visible.
 */
package com.activity.defense;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaAssignDeviceActivity extends MaBaseActivity {

	private EditText m_etUserId; // 用户Id
	/**
	 * Rebuilt on every showSetTimeDialog call and null until a time field is first tapped, which
	 * is why onDestroy checks it for null.
	 */
	private Dialog m_dialogSetTime;
	/**
	 * m_tvSetTimeTemp is assigned just before the dialog opens, so the confirm button knows
	 * whether the open time or the expire time is being edited.
	 */
	private TextView m_tvSetTimeTemp, m_tvOpenTime, m_tvExpireTime; // 开户时间，过期时间
	private EditText m_etUserIndustry; // 行业
	private EditText m_etUserEmail; // 用户邮箱

    private EditText m_etDeviceContacts1; // 联系人1
    private EditText m_etDeviceContacts1Number; // 联系人1电话
    private EditText m_etDeviceContacts1PhoneNumber; // 联系人1手机号码
    private EditText m_etDeviceContacts1Address; // 联系人1地址
    private EditText m_etDeviceContacts2; // 联系人2
    private EditText m_etDeviceContacts2Number; // 联系人2电话
    private EditText m_etDeviceContacts2PhoneNumber; // 联系人2手机号码
    private EditText m_etDeviceContacts2Address; // 联系人2地址
    private EditText m_etDeviceNote; // 备注
    private EditText m_etDeviceInstallationAddress; // 设备安装地址
    private EditText m_etDeviceLatitude;
    private EditText m_etDeviceLongitude;

    private LoadingDialog m_dialogWait;
	private String m_strDevId;
    /**
     * Holds the spinner position unchanged, so the first entry sends 0 and the second sends 1; it
     * stays 0 until a selection callback fires.
     */
    private int m_s32DevOperatingLevel; // 设备操作权限
	
	/**
	 * Both point into the most recently inflated dialog view and are read only by the dialog's
	 * confirm button.
	 */
	private DatePicker m_datePicker;
	private TimePicker m_timePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Location is set up once per creation; onResume and onStop then start and stop it around
        // each visible period.
        MaApplication.initLbs();//定位组件初始化
		setContentView(R.layout.activity_ma_assign_device);
		setTitle(R.string.title_add_device);
		setBackButton();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		// The title bar's right button becomes the submit button and goes through the shared click
		// listener to reqAssignDevice.
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_commit);
		
		m_etUserId = (EditText) findViewById(R.id.et_user_id);

        // These text views act as buttons: tapping one opens the date-time dialog for that field.
        m_tvOpenTime = (TextView) ViewUtil.setViewListener(this, R.id.tv_open_time,m_onClickListener);
        m_tvExpireTime = (TextView) ViewUtil.setViewListener(this, R.id.tv_expire_time,m_onClickListener);

		m_etUserIndustry = (EditText) findViewById(R.id.et_user_industry);
		m_etUserEmail = (EditText) findViewById(R.id.et_user_email);
		m_etDeviceContacts1 = (EditText) findViewById(R.id.et_device_contacts1);
		m_etDeviceContacts1Number = (EditText) findViewById(R.id.et_device_contacts1_number);
		m_etDeviceContacts1PhoneNumber = (EditText) findViewById(R.id.et_device_contacts1_phone_number);
		m_etDeviceContacts1Address = (EditText) findViewById(R.id.et_device_contacts1_address);
		m_etDeviceContacts2 = (EditText) findViewById(R.id.et_device_contacts2);
		m_etDeviceContacts2Number = (EditText) findViewById(R.id.et_device_contacts2_number);
		m_etDeviceContacts2PhoneNumber = (EditText) findViewById(R.id.et_device_contacts2_phone_number);
		m_etDeviceContacts2Address = (EditText) findViewById(R.id.et_device_contacts2_address);
		m_etDeviceNote = (EditText) findViewById(R.id.et_device_note);
		m_etDeviceInstallationAddress = (EditText) findViewById(R.id.et_device_installation_address);
		m_etDeviceLatitude = (EditText) findViewById(R.id.et_device_latitude);
		m_etDeviceLongitude = (EditText) findViewById(R.id.et_device_longitude);
		// Fills the address, latitude and longitude fields from the application's current location
		// values; the user can still edit them before submitting.
		ButtonUtil.setButtonListener(this, R.id.btn_get_coordinates, m_onClickListener);

        Spinner spinnerOperatingLevel = (Spinner) findViewById(R.id.spinner_operating_level); // 操作权限
		spinnerOperatingLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is sent directly as DevOptType in the request.
                m_s32DevOperatingLevel = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Created once and reused for every submit; it is dismissed by the reply handler or in
		// onDestroy.
		m_dialogWait = new LoadingDialog(this);
	}
	
	@Override
	protected void onStop() {
        // Location stops before the base class runs its foreground check, which may tear down the
        // network session.
        MaApplication.stopLbs();//停止定位服务
		super.onStop();
	}
	
	@Override
	protected void onResume() {
        MaApplication.startLbs();//开启定位服务
		super.onResume();
	}

	/**
	 * One listener serves the title-bar button, both time fields, the coordinates button and the
	 * confirm button inside the time dialog, choosing the action by view id.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_open_time:	//开户时间
				m_tvSetTimeTemp = m_tvOpenTime;
				showSetTimeDialog();
				break;
			case R.id.tv_expire_time: //过期时间
				m_tvSetTimeTemp = m_tvExpireTime;
				showSetTimeDialog();
				break;
			case R.id.btn_get_coordinates:	//获取当前位置信息
                m_etDeviceInstallationAddress.setText(MaApplication.getAddress());
                m_etDeviceLatitude.setText(MaApplication.getCurrentla() + "");
                m_etDeviceLongitude.setText(MaApplication.getCurrentlon() + "");
				break;
			case R.id.btn_confirm_time:		//设置时间对话框中的确定按钮
				// The pickers can still be read after dismissal because the fields keep references
				// to the inflated view.
				m_dialogSetTime.dismiss();
				Calendar calendar = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, so they pass through
				// unchanged, and getCurrentHour gives 0 to 23, matching the HH pattern. Seconds
				// are not set here, so they keep the current clock's value: choosing 14:30 when
				// the clock's seconds read 42 gives a text ending in 14:30:42.
				calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(), m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String dateTime = sdf.format(calendar.getTime());
                m_tvSetTimeTemp.setText(dateTime);
				break;
			case R.id.btn_right:	//提交信息
                // The user id is trimmed, and an empty field is still submitted as an empty
                // string.
                reqAssignDevice(m_strDevId, m_etUserId.getText().toString().trim());
				break;
			}
		}
	};

    /**
     * Receives the reply to reqTap; returning false lets the message also reach the Handler's own
     * handleMessage.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				// The wait dialog is hidden for any XML reply, before the event name is checked.
				if (m_dialogWait.isShowing())
					m_dialogWait.dismiss();
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label names the reply's event; the array must hold at least one label
                // or this index throws.
                String strEvent = arrayLabels[arrayLabels.length - 1];
                if ("PreDistribute".equals(strEvent)) {
                    // Success closes the screen, while failure leaves the form filled so the user
                    // can submit again.
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        ToastUtil.showTips(R.string.two_area_dev_group_assign_success);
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
     * Returns as soon as the request is handed off, and the result arrives later through
     * m_handler. Each call shows the wait dialog again, so each tap of submit sends its own
     * request.
     */
    private void reqAssignDevice(String strDevId, String strUserId) {
        m_dialogWait.show();
        HashMap<String, String> editMapLabel = new HashMap<String, String>();

        //请求业务参数
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        editMapLabel.put("DevOwnerId", XmlDevice.setStrValue(strUserId));
        editMapLabel.put("Psw", XmlDevice.setStrValue(strDevId));
        // Times are sent as the text views display them, in yyyy-MM-dd HH:mm:ss form once set
        // through the dialog; a field that was never set sends whatever text the layout gives it.
        editMapLabel.put("StartTime", XmlDevice.setStrValue(m_tvOpenTime.getText().toString()));
        editMapLabel.put("EndTime", XmlDevice.setStrValue(m_tvExpireTime.getText().toString()));
        editMapLabel.put("DevOptType", XmlDevice.setS32Value(m_s32DevOperatingLevel));
        editMapLabel.put("Email", XmlDevice.setStrValue(m_etUserEmail.getText().toString().trim()));
        editMapLabel.put("LinkMan1", XmlDevice.setStrValue(m_etDeviceContacts1.getText().toString().trim()));
        editMapLabel.put("LinkMan2", XmlDevice.setStrValue(m_etDeviceContacts2.getText().toString().trim()));
        editMapLabel.put("LinkMan1Tel", XmlDevice.setStrValue(m_etDeviceContacts1Number.getText().toString().trim()));
        editMapLabel.put("LinkMan2Tel", XmlDevice.setStrValue(m_etDeviceContacts2Number.getText().toString().trim()));
        editMapLabel.put("LinkMan1Mobile", XmlDevice.setStrValue(m_etDeviceContacts1PhoneNumber.getText().toString().trim()));
        editMapLabel.put("LinkMan2Mobile", XmlDevice.setStrValue(m_etDeviceContacts2PhoneNumber.getText().toString().trim()));
        editMapLabel.put("LinkMan1Addr", XmlDevice.setStrValue(m_etDeviceContacts1Address.getText().toString().trim()));
        editMapLabel.put("LinkMan2Addr", XmlDevice.setStrValue(m_etDeviceContacts2Address.getText().toString().trim()));
        editMapLabel.put("Remarks", XmlDevice.setStrValue(m_etDeviceNote.getText().toString().trim()));
        editMapLabel.put("DevLocation", XmlDevice.setStrValue(m_etDeviceInstallationAddress.getText().toString().trim()));
        editMapLabel.put("Longitude", XmlDevice.setStrValue(m_etDeviceLongitude.getText().toString().trim()));
        editMapLabel.put("Latitude", XmlDevice.setStrValue(m_etDeviceLatitude.getText().toString().trim()));
        // Business type is fixed at 1 for every request from this screen.
        editMapLabel.put("BusinessType", XmlDevice.setS32Value(1));

        //创建xml文档
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "PreDistribute", editMapLabel);
        // Passing m_handler routes the server's reply back to this activity.
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 227);
    }

	/**
	 * 显示设置时间的对话框
	 */
	private void showSetTimeDialog() {
		// A fresh view is inflated on each call, so the pickers start at their defaults rather
		// than at the time chosen last.
		View viewSetTime = View.inflate(this, R.layout.dialog_set_time, null);
		m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);
		
		// Walks the DatePicker's internal layout: child 0 is a container whose child 0 holds the
		// day, month and year NumberPickers. The casts require that spinner-style layout; any
		// other child type throws ClassCastException here.
		LinearLayout dpContainer = (LinearLayout) m_datePicker.getChildAt(0);
		LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);
		
		for(int i=0;i<dpSpinner.getChildCount();i++) {
			if (dpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker= (NumberPicker) dpSpinner.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();
				ViewGroup.MarginLayoutParams marginParams = null;
				if(params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				}else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}				
				// Margins are in pixels: 5 on the left and right of each date column, so three
				// columns add 30 pixels of width.
				marginParams.setMargins(5, 0, 5, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}
		
		LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
		// When the AM/PM picker comes first it is a direct NumberPicker child, and its margins are
		// cleared.
		if (tpContainer.getChildAt(0) instanceof NumberPicker) {
			NumberPicker numPicker= (NumberPicker) tpContainer.getChildAt(0);
			ViewGroup.LayoutParams params = numPicker.getLayoutParams();
			ViewGroup.MarginLayoutParams marginParams = null;
			if(params instanceof ViewGroup.MarginLayoutParams) {
				marginParams = (ViewGroup.MarginLayoutParams) params;
			}else {
				marginParams = new ViewGroup.MarginLayoutParams(params);
			}
			marginParams.setMargins(0, 0, 0, 0);
			numPicker.setLayoutParams(marginParams);
		}
		
		// The AM/PM picker comes first or last by locale; the hour and minute pickers are the other child.
		LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(tpContainer.getChildAt(1) instanceof LinearLayout ? 1 : 0);
		
		// Clears the margins on the hour and minute pickers so they sit close together.
		for(int i=0;i<tpSpinner.getChildCount();i++) {
			if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker= (NumberPicker) tpSpinner.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();
				ViewGroup.MarginLayoutParams marginParams = null;
				if(params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				}else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}				
				marginParams.setMargins(0, 0, 0, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}

		// The dialog's confirm button uses the activity's listener, which reads m_datePicker and
		// m_timePicker.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);
		// Each call creates a new Dialog, and the field then refers only to the newest one.
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}
	
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before destruction so that no window stays attached to the
		// finished activity.
		if (m_dialogWait.isShowing())
			m_dialogWait.dismiss();
		if (m_dialogSetTime != null && m_dialogSetTime.isShowing())
			m_dialogSetTime.dismiss();
		super.onDestroy();
	}
	
}
