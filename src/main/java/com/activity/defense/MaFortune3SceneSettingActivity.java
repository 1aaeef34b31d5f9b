/*
 * Manages the devices linked to one scene of a device, and the scene's timer. Each req* method
 * builds an XML request with XmlDevice, shows the loading dialog and sends it through NetManage
 * with m_handler. m_handler picks the branch by the last label of the reply, closes the loading
 * dialog and then refreshes the list or opens the next dialog. Scene devices and the selectable
 * device list both arrive in pages: the count received so far is sent as the next offset until
 * Total is reached. A successful add, edit or delete clears the list and reloads it from offset 0.
 * The timer icon runs GetSceneTimer, then the timer dialog, then EditSceneTimer.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bean.Fortune3SceneDevInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;
import com.view.SlipButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Fields are shared between the dialogs, their listeners and the reply handler, so most are
 * overwritten each time a dialog opens or a reply arrives.
 */
public class MaFortune3SceneSettingActivity extends MaBaseActivity {

	private String m_strDevId;
	/**
	 * Defaults to 0 when the extra is absent; sent as SceneNo in every scene request.
	 */
	private int m_s32SceneNo;
	
	/**
	 * Each req* method shows this, and the matching reply branch in m_handler dismisses it.
	 */
	private LoadingDialog m_loadingDialog;

	/**
	 * Holds the scene's linked devices in server order, followed by one empty entry once every
	 * page has loaded; the adapter draws that last entry as the add tile.
	 */
	private ArrayList<Fortune3SceneDevInfo> m_listSceneDev;
	private HorizontalListViewAdapter m_horizontalListViewAdapterArea;

	private AlertDialog m_addAreaDialog;
	
	private ImageView m_ivDevLinkStatus;
	private Spinner m_spinnerLinkDevNo;
	private Spinner m_spinnerLinkSubDevIndex;
	/**
	 * m_bIsDevLinkStatus is the on/off switch state used by both the add and the edit dialog, sent
	 * as OptCmd 1 when on and 2 when off. m_bIsFirstLoad is false until the device spinner first
	 * picks an entry; after that, sub-device selections start from the "none" entry.
	 */
	private boolean m_bIsDevLinkStatus, m_bIsFirstLoad;
	
	/**
	 * The long-press menu; m_onClickListener dismisses it before opening the edit or delete
	 * dialog.
	 */
	private AlertDialog m_editAreaDialog;
	private AlertDialog m_editAreaInfoDialog;
	
	/**
	 * Device number and zero-based sub-device index chosen in the add dialog; both fall back to 0
	 * when "none" is selected.
	 */
	private int m_s32LinkDevNo, m_s32LinkSubDevIndex;
	/**
	 * Number of DevList entries received so far across all pages, skipped ones included, so it
	 * matches the offset the server expects next.
	 */
	private int m_s32Offset;
	
	/**
	 * Shared by both picker dialogs; the confirm buttons dismiss it.
	 */
	private Dialog m_dialogSetTime;
	private DatePicker m_datePicker;
	private TimePicker m_timePicker;
	/**
	 * Single-mode start time as six dot-separated fields (year.month.day.hour.minute.second);
	 * empty means not chosen yet.
	 */
	private String m_strDataTime;
	/**
	 * The text view a picker's confirm button writes into; set just before a picker opens.
	 */
	private TextView m_tvSetTimeTemp;
	
	private ImageView m_ivMore;
	private TextView m_tvOpenTime;
	
	/**
	 * Devices offered in the add dialog. Index 0 is an empty map that lines up with the "none"
	 * entry at spinner position 0, so spinner position i maps to entry i.
	 */
	private List<HashMap<String, Object>> m_listMapDev;
	
	/**
	 * Timer values edited by the dialog and sent by reqEditSceneTimer. m_s32TotalMinute counts
	 * minutes since midnight for cycle mode, with -1 meaning unset. m_s32WorkDay is a weekday
	 * bitmask. m_s32WorkMode is 0 for a single date-time and 1 for a weekly cycle.
	 */
	private boolean m_bEnTimer;
	private int m_s32TotalMinute;
	private int m_s32WorkDay;
	private int m_s32WorkMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_fortune3_scene_setting);
		setBackButton();
		setTitle(R.string.setting_dev_scene);

		// Both extras are read once here, and every request sent from this screen reuses them.
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32SceneNo = intent.getIntExtra("IT_DATA_KEY", 0);
		
		m_loadingDialog = new LoadingDialog(this);
		ListView lvSceneDev = (ListView) findViewById(R.id.lv_scene_dev);
		
		// The list starts empty. The first GetSceneDev reply fills it, so the add tile only
		// appears after every page has loaded.
		m_listSceneDev = new ArrayList<Fortune3SceneDevInfo>();
		m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
		lvSceneDev.setAdapter(m_horizontalListViewAdapterArea);
		lvSceneDev.setOnItemClickListener(m_onItemClickListenerArea);
		lvSceneDev.setOnItemLongClickListener(m_onItemLongClickListenerArea);
		
		// The timer icon does not open the dialog directly; it first fetches the current timer,
		// and the GetSceneTimer reply opens the dialog.
		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageResource(R.drawable.ic_timer);
		m_ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqGetSceneTimer();
			}
		});
		
		// Marks the cycle time as unset until the timer reply or the time picker supplies one.
		m_s32TotalMinute = -1;
		
		m_listMapDev = new ArrayList<HashMap<String, Object>>();
		
		// Loads the first page; later pages are requested from the reply handler.
		reqGetSceneDevList(0);
	}

	/**
	 * Copies the fetched timer into the fields so the switch, the radio group, the picker
	 * callbacks and reqEditSceneTimer all work on the same values. Cancelling leaves these fields
	 * changed, but sends nothing.
	 */
	private void showEditTimerSettingDialog(SceneTimerInfo info) {
		m_bEnTimer = info.EnTimer;
		m_s32WorkMode = info.WorkMode;
		m_strDataTime = info.DateTime;
		m_s32TotalMinute = info.Time;
		m_s32WorkDay = info.WorkDay;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this,
				R.layout.dialog_fortune3_scene_dev_timer, null);
		
		final SlipButton sbtnEn = (SlipButton) view.findViewById(R.id.sbtn_en);
		final LinearLayout llAll = (LinearLayout) view.findViewById(R.id.ll_all);
		final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		final LinearLayout llDate = (LinearLayout) view.findViewById(R.id.ll_date);
		
		// The time text opens the date-time picker in single mode and the hour-minute picker in
		// cycle mode; the choice is made when the text is clicked.
		m_tvOpenTime = (TextView) ViewUtil.setViewListener(view, R.id.tv_single_time, m_onClickListener);
		
		final CheckBox cbSun = (CheckBox) view.findViewById(R.id.cb_sun);
		final CheckBox cbMon = (CheckBox) view.findViewById(R.id.cb_mon);
		final CheckBox cbTues = (CheckBox) view.findViewById(R.id.cb_tues);
		final CheckBox cbWed = (CheckBox) view.findViewById(R.id.cb_wed);
		final CheckBox cbThur = (CheckBox) view.findViewById(R.id.cb_thur);
		final CheckBox cbFri = (CheckBox) view.findViewById(R.id.cb_fri);
		final CheckBox cbSat = (CheckBox) view.findViewById(R.id.cb_sat);
		
		// Array order sets the bit order: Sunday is bit 0, Monday bit 1, and so on up to Saturday
		// at bit 6.
		final CheckBox[] arrayCheckBox = { cbSun, cbMon, cbTues, cbWed, cbThur, cbFri, cbSat };
		
		sbtnEn.setCheck(m_bEnTimer);
		// When the timer is enabled in single mode, the weekday row is hidden; when the timer is
		// disabled, the whole settings block is hidden.
		if (m_bEnTimer) {
			if (m_s32WorkMode == 0) {
				tvDate.setVisibility(View.INVISIBLE);
				llDate.setVisibility(View.INVISIBLE);
			}
		} else {
			llAll.setVisibility(View.INVISIBLE);
		}
		
		sbtnEn.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(View view, boolean isChecked) {
				// Turning the switch on again re-derives the weekday row's visibility from the
				// current work mode.
				m_bEnTimer = isChecked;
				llAll.setVisibility(m_bEnTimer ? View.VISIBLE : View.INVISIBLE);
				tvDate.setVisibility(m_s32WorkMode == 0 ? View.INVISIBLE : View.VISIBLE);
				llDate.setVisibility(m_s32WorkMode != 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		
		RadioGroup rgWorkMode = (RadioGroup) view.findViewById(R.id.rg_work_mode);
		if (m_s32WorkMode == 0) {
			rgWorkMode.check(R.id.rb_single);
			
			// The timer reply stores the date as six dot-separated fields. They are joined back as
			// "y-m-d h:m:s" for display. Any other field count leaves the default text in place.
			if (!TextUtils.isEmpty(m_strDataTime)) {
				String[] strArrayTemp = m_strDataTime.split("\\.");
				if (strArrayTemp.length == 6) {
					StringBuilder sb = new StringBuilder();
					sb.append(strArrayTemp[0]);
					sb.append("-");
					sb.append(strArrayTemp[1]);
					sb.append("-");
					sb.append(strArrayTemp[2]);
					sb.append(" ");
					sb.append(strArrayTemp[3]);
					sb.append(":");
					sb.append(strArrayTemp[4]);
					sb.append(":");
					sb.append(strArrayTemp[5]);
					
					m_tvOpenTime.setText(sb.toString());
				}
			}
		} else {
			rgWorkMode.check(R.id.rb_cycle);
			
			// Converts minutes since midnight into hour and minute; for example 510 gives 8 hours
			// and 30 minutes, shown as "8:30".
			if (m_s32TotalMinute > -1) {
				int hour = m_s32TotalMinute / 60;
				int minute = m_s32TotalMinute % 60;
				m_tvOpenTime.setText(new StringBuilder(String.valueOf(hour)).append(":").append(minute).toString());
			}
			
			// Checks each weekday whose bit is set; for example WorkDay 34 (binary 100010) sets
			// bits 1 and 5, so Monday and Friday are checked.
			if (m_s32WorkDay > -1) {
				int temp = 0;
				for (int i = 0; i < 7; i++) {
					temp = (m_s32WorkDay >> i) & 1;
					arrayCheckBox[i].setChecked(temp == 1);
				}
			}
		}
		
		// Switching mode discards the chosen time and weekdays, because single mode stores a
		// dotted date-time while cycle mode stores minutes. The user must pick again before the
		// dialog will accept.
		rgWorkMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_single:
					m_s32WorkMode = 0;
					tvDate.setVisibility(View.INVISIBLE);
					llDate.setVisibility(View.INVISIBLE);
					break;

				case R.id.rb_cycle:
					m_s32WorkMode = 1;
					tvDate.setVisibility(View.VISIBLE);
					llDate.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				
				// Clearing both values makes the positive button's check fail until a new time is
				// picked in the new mode.
				m_strDataTime = "";
				m_s32TotalMinute = -1;
				m_tvOpenTime.setText(R.string.scene_timer_click_select);
				for (int i = 0; i < arrayCheckBox.length; i++) {
					arrayCheckBox[i].setChecked(false);
				}
			}
		});
		
		builder.setTitle(R.string.scene_timer_ctrl)
				.setView(view);

		// The buttons get null listeners here and real ones in onShow. A listener set on the
		// Button view does not dismiss the dialog automatically, so a failed check can keep the
		// dialog open.
		builder.setPositiveButton(R.string.all_sure, null)
		.setNegativeButton(R.string.all_cancel, null);
		
		final AlertDialog create = builder.create();

		create.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button positionButton = create.getButton(DialogInterface.BUTTON_POSITIVE);
				Button negativeButton = create.getButton(DialogInterface.BUTTON_NEGATIVE);

				positionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check runs even when the timer switch is off. Single mode needs a
						// picked date-time; cycle mode needs a minute value of 0 or more.
						if (m_s32WorkMode == 0) {
							if (TextUtils.isEmpty(m_strDataTime)) {
								ToastUtil.showTips(R.string.scene_timer_select);
								return;
							}
						} else {
							if (m_s32TotalMinute < 0) {
								ToastUtil.showTips(R.string.scene_timer_select);
								return;
							}
						}
						
						create.dismiss();
						
						// Rebuilds the mask from the checkboxes; for example, Sunday and Saturday
						// checked gives 1 + 64 = 65.
						m_s32WorkDay = 0;
						for (int i = 0; i < arrayCheckBox.length; i++) {
							if (arrayCheckBox[i].isChecked()) {
								m_s32WorkDay += 1 << i;
							}
						}
						
						// Sends the timer using the fields that the listeners above have updated.
						reqEditSceneTimer();
					}
				});

				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						create.dismiss();
					}
				});
			}
		});

		create.setCanceledOnTouchOutside(false);
		create.show();
	}

	/**
	 * The reply is handled in the GetSceneTimer branch of m_handler, which opens the timer dialog.
	 */
	private void reqGetSceneTimer() {
		m_loadingDialog.show();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetSceneTimer", hashMap);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * The GetSceneDev branch appends each page to m_listSceneDev and calls this again with the new
	 * list size until Total is reached; callers start at 0 with an empty list.
	 */
	private void reqGetSceneDevList(int offset) {
		m_loadingDialog.show();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
		hashMap.put("Offset", XmlDevice.setS32Value(offset));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetSceneDev", hashMap);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * The reply's Offset and Total are read back by getOffset and getTotal. The DevList branch
	 * uses them to reset its state on the first page and to decide whether to fetch another page.
	 */
	private void reqDeviceList(int offset) {
		m_loadingDialog.show();
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(offset));
		
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"DevList", hmLabel,
				new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				41222);
	}
	
	/**
	 * OptCmd is 1 for on and 2 for off; the three Para values are always sent as 0.
	 */
	private void reqAddSceneDev(int devNo, int subDevSel, int optCmd) {
		m_loadingDialog.show();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
		hashMap.put("DevNo", XmlDevice.setS32Value(devNo));
		hashMap.put("SubDevSel", XmlDevice.setS32Value(subDevSel));
		hashMap.put("OptCmd", XmlDevice.setTypValue(optCmd));
		hashMap.put("Para1", XmlDevice.setS32Value(0));
		hashMap.put("Para2", XmlDevice.setS32Value(0));
		hashMap.put("Para3", XmlDevice.setS32Value(0));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AddSceneDev", hashMap);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * Carries the same fields as reqAddSceneDev; DevNo and SubDevSel pick which linked entry is
	 * replaced.
	 */
	private void reqEditSceneDev(int devNo, int subDevSel, int optCmd) {
		m_loadingDialog.show();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
		hashMap.put("DevNo", XmlDevice.setS32Value(devNo));
		hashMap.put("SubDevSel", XmlDevice.setS32Value(subDevSel));
		hashMap.put("OptCmd", XmlDevice.setTypValue(optCmd));
		hashMap.put("Para1", XmlDevice.setS32Value(0));
		hashMap.put("Para2", XmlDevice.setS32Value(0));
		hashMap.put("Para3", XmlDevice.setS32Value(0));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditSceneDev", hashMap);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * DevNo together with SubDevSel identifies the entry to remove from the scene.
	 */
	private void reqRemoveSceneDev(int devNo, int subDevSel) {
		m_loadingDialog.show();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
		hashMap.put("DevNo", XmlDevice.setS32Value(devNo));
		hashMap.put("SubDevSel", XmlDevice.setS32Value(subDevSel));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelSceneDev", hashMap);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * Sends both Time and DateTime whatever the mode. The mode that is not in use carries whatever
	 * its field holds: -1 or an empty string after a mode switch.
	 */
	private void reqEditSceneTimer() {
		m_loadingDialog.show();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
		hashMap.put("EnTimer", XmlDevice.setBolValue(m_bEnTimer));
		hashMap.put("Time", XmlDevice.setS32Value(m_s32TotalMinute));
		hashMap.put("WorkDay", XmlDevice.setU32Value(m_s32WorkDay));
		hashMap.put("WorkMode", XmlDevice.setS32Value(m_s32WorkMode));
		hashMap.put("DateTime", XmlDevice.setDtaValue(m_strDataTime));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditSceneTimer", hashMap);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/**
	 * Builds the single-mode picker. The margin loops rely on the spinner-style DatePicker and
	 * TimePicker layouts: child 0 is a LinearLayout whose children include the NumberPickers.
	 */
	private void showSetTimeDialog() {
		View viewSetTime = View.inflate(this, R.layout.dialog_set_time, null);
		m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);

		// The date row sits two levels down: DatePicker, then container, then the row of year,
		// month and day pickers.
		LinearLayout dpContainer = (LinearLayout) m_datePicker.getChildAt(0);
		LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);
		for (int i = 0; i < dpSpinner.getChildCount(); i++) {
			if (dpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker = (NumberPicker) dpSpinner.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();
				
				ViewGroup.MarginLayoutParams marginParams = null;
				// Existing layout params are reused when they already carry margins; otherwise
				// they are wrapped, so width and height are kept.
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				
				// Values are in pixels and give each date column 5 px of space on both sides.
				marginParams.setMargins(5, 0, 5, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}

		// A NumberPicker at position 0 of the time container is the AM/PM picker in locales that
		// place it first.
		LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
		if (tpContainer.getChildAt(0) instanceof NumberPicker) {
			NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
			ViewGroup.LayoutParams params = numPicker.getLayoutParams();
			
			ViewGroup.MarginLayoutParams marginParams = null;
			if (params instanceof ViewGroup.MarginLayoutParams) {
				marginParams = (ViewGroup.MarginLayoutParams) params;
			} else {
				marginParams = new ViewGroup.MarginLayoutParams(params);
			}
			
			marginParams.setMargins(0, 0, 0, 0);
			numPicker.setLayoutParams(marginParams);
		}
		
		// The AM/PM picker comes first or last by locale; the hour and minute pickers are the other child.
		LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(tpContainer.getChildAt(1) instanceof LinearLayout ? 1 : 0);
		for (int i = 0; i < tpSpinner.getChildCount(); i++) {
			
			if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();
				
				ViewGroup.MarginLayoutParams marginParams = null;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				
				marginParams.setMargins(0, 0, 0, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}
		
		// Its click in m_onClickListener reads both pickers into m_strDataTime and the text view.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);

		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}

	/**
	 * Cycle-mode picker: only hour and minute. It applies the same margin handling as the time
	 * part of showSetTimeDialog.
	 */
	private void showSetSimpleTimeDialog() {
		View viewSetTime = View.inflate(this, R.layout.dialog_set_simple_time, null);
		m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);

		LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
		if (tpContainer.getChildAt(0) instanceof NumberPicker) {
			NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
			ViewGroup.LayoutParams params = numPicker.getLayoutParams();
			
			ViewGroup.MarginLayoutParams marginParams = null;
			if (params instanceof ViewGroup.MarginLayoutParams) {
				marginParams = (ViewGroup.MarginLayoutParams) params;
			} else {
				marginParams = new ViewGroup.MarginLayoutParams(params);
			}
			
			marginParams.setMargins(0, 0, 0, 0);
			numPicker.setLayoutParams(marginParams);
		}
		
		// The AM/PM picker comes first or last by locale; the hour and minute pickers are the other child.
		LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(tpContainer.getChildAt(1) instanceof LinearLayout ? 1 : 0);
		for (int i = 0; i < tpSpinner.getChildCount(); i++) {
			
			if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();
				
				ViewGroup.MarginLayoutParams marginParams = null;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				
				marginParams.setMargins(0, 0, 0, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}
		
		// Its click in m_onClickListener turns the picked hour and minute into m_s32TotalMinute.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_simple_time, m_onClickListener);

		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}
	
	/**
	 * Asks for the device list first. The DevList reply fills m_spinnerLinkDevNo and
	 * m_spinnerLinkSubDevIndex, which are assigned just below.
	 */
	private void showAddSceneDevDialog() {
		reqDeviceList(0);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this,
				R.layout.dialog_fortune3_scene_dev_add, null);

		m_spinnerLinkDevNo = (Spinner) view.findViewById(R.id.spinner_link_dev_no);
		m_spinnerLinkSubDevIndex = (Spinner) view.findViewById(R.id.spinner_link_sub_dev_index);
		m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(view, R.id.iv_dev_link_status, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_bIsDevLinkStatus) {// 关 --> 开
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
					m_bIsDevLinkStatus = true;
				} else {// 开 --> 关
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
					m_bIsDevLinkStatus = false;
				}
			}
		});
		
		// Each new add dialog starts with the switch off, so OptCmd defaults to 2.
		m_bIsDevLinkStatus = false;
		m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
		
		// Both spinners hold only "none" until the device list has loaded.
		initLinkDevNoSpinner();
		initLinkSubDevIndexSpinner();
		
		builder.setTitle(R.string.scene_dev_add)
				.setView(view);

		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends whatever the spinners last stored. With "none" selected, both
						// values are 0.
						reqAddSceneDev(m_s32LinkDevNo, m_s32LinkSubDevIndex, m_bIsDevLinkStatus ? 1 : 2);
					}
				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		m_addAreaDialog = builder.create();
		m_addAreaDialog.setCanceledOnTouchOutside(false);
		m_addAreaDialog.show();
	}
	
	/**
	 * Long-press menu for one entry. The list position is stored as a tag on the two action views,
	 * so m_onClickListener knows which entry to act on.
	 */
	protected void editSceneDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_fortune3_scene_dev_edit, null);
		TextView tvDeleteTask = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit, m_onClickListener);
		tvDeleteTask.setTag(position);
		TextView tvEditTask = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener);
		tvEditTask.setTag(position);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

		m_editAreaDialog = builder.create();
		m_editAreaDialog.setView(view, 0, 0, 0, 0);
		m_editAreaDialog.setCanceledOnTouchOutside(false);
		m_editAreaDialog.show();
	}
	
	/**
	 * Edits only the on/off command of an existing entry; its device and sub-device stay as they
	 * are.
	 */
	private void showEditSceneInfoDialog(final int position) {
		final Fortune3SceneDevInfo area = m_listSceneDev.get(position);
		
		// The switch starts from the entry's current command: 1 shows on, any other value shows
		// off.
		m_bIsDevLinkStatus = area.getOptCmd() == 1;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this,
				R.layout.dialog_fortune3_scene_dev_info_edit, null);

		m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(view, R.id.iv_dev_link_status, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_bIsDevLinkStatus) {// 关 --> 开
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
					m_bIsDevLinkStatus = true;
				} else {// 开 --> 关
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
					m_bIsDevLinkStatus = false;
				}
			}
		});
		
		m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);
		
		builder.setTitle(R.string.scene_dev_edit_info)
				.setView(view);

		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reuses the entry's DevNo and SubDevSel so the server changes that entry
						// in place.
						reqEditSceneDev(area.getDevNo(), area.getSubDevSel(), m_bIsDevLinkStatus ? 1 : 2);
					}
				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		m_editAreaInfoDialog = builder.create();
		m_editAreaInfoDialog.setCanceledOnTouchOutside(false);
		m_editAreaInfoDialog.show();
	}
	
	/**
	 * Asks for confirmation, naming the entry, before sending DelSceneDev; the reply reloads the
	 * list.
	 */
	private void showSureDeleteAreaDialog(final int position) {
		final Fortune3SceneDevInfo area = m_listSceneDev.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.all_tips);
		builder.setMessage(new StringBuilder(getString(R.string.android_host_delete)).append(area.getName()).toString());
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reqRemoveSceneDev(area.getDevNo(), area.getSubDevSel());
						
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog create = builder.create();
		create.setCanceledOnTouchOutside(false);
		create.show();
	}
	
	/**
	 * Holds the fields parsed from a GetSceneTimer reply until showEditTimerSettingDialog copies
	 * them into the activity's fields.
	 */
	private class SceneTimerInfo {
		public boolean EnTimer;
		public int Time;
		public int WorkDay;
		public int WorkMode;
		public String DateTime;
	}
	
	/**
	 * Shows m_listSceneDev directly. The last entry, the empty placeholder once loading is
	 * complete, is drawn as the add tile.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listSceneDev.size();
		}

		@Override
		public Fortune3SceneDevInfo getItem(int position) {
			return m_listSceneDev.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MaFortune3SceneSettingActivity.this).inflate(R.layout.item_ma_fortune3_scene, null);
				viewHolder = new ViewHolder();

				viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Fortune3SceneDevInfo devInfo = getItem(position);
			
			// The last position always draws the add icon and hides the text, whatever the entry
			// holds.
			if (m_listSceneDev.size() == position + 1) {
				viewHolder.iv_icon.setImageResource(R.drawable.all_add);
				viewHolder.tv_name.setVisibility(View.GONE);
			} else {
				viewHolder.iv_icon.setImageResource(R.drawable.remote_learn);
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.all_dev_name));
				sb.append(": ");
				sb.append(devInfo.getName());
				sb.append("\n");
				sb.append(getString(R.string.scene_sub_dev_no));
				sb.append(": ");
				// SubDevSel is zero-based, so the display adds 1; for example SubDevSel 0 shows as
				// 1.
				sb.append(devInfo.getSubDevSel() + 1);
				sb.append("\n");
				sb.append(getString(R.string.scene_dev_ctrl_type));
				sb.append(": ");
				// Only OptCmd 1 reads as "open"; any other value reads as "close".
				sb.append(getString(devInfo.getOptCmd() == 1 ? R.string.scene_dev_ctrl_type_open : R.string.scene_dev_ctrl_type_close));
				
				viewHolder.tv_name.setText(sb.toString());
			}
			
			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_icon;
			private TextView tv_name;
		}
	}

	/**
	 * Handles the long-press menu, the time text and both picker confirm buttons.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:// 取消
				m_editAreaDialog.dismiss();
				break;
			case R.id.tv_edit:// 修改
				m_editAreaDialog.dismiss();
				// The tag set in editSceneDialog holds the position of the pressed entry.
				showEditSceneInfoDialog((Integer)v.getTag());
				break;
			case R.id.tv_delete://删除
				m_editAreaDialog.dismiss();
				showSureDeleteAreaDialog((Integer)v.getTag());
				break;
			case R.id.tv_single_time:
				// Records the target text view so either confirm button can write the result into
				// it.
				m_tvSetTimeTemp = m_tvOpenTime;
				if (m_s32WorkMode == 0) {
					showSetTimeDialog();
				} else {
					showSetSimpleTimeDialog();
				}
				break;
			case R.id.btn_confirm_simple_time:
				m_dialogSetTime.dismiss();
				// Shown as hour and minute without padding, so 8 and 30 appear as "8:30".
				m_tvSetTimeTemp.setText(new StringBuilder(String.valueOf(m_timePicker.getCurrentHour())).append(":").append(m_timePicker.getCurrentMinute()).toString());
				
				// Example: hour 8 and minute 30 give 8 * 60 + 30 = 510.
				m_s32TotalMinute = m_timePicker.getCurrentHour().intValue() * 60 + m_timePicker.getCurrentMinute().intValue();
				break;
			case R.id.btn_confirm_time:
				m_dialogSetTime.dismiss();

				// Calendar.set with five fields leaves the seconds at the current clock's value,
				// so the stored seconds vary from pick to pick.
				Calendar calendar = Calendar.getInstance();
				calendar.set(m_datePicker.getYear(),
						m_datePicker.getMonth(),
						m_datePicker.getDayOfMonth(),
						m_timePicker.getCurrentHour().intValue(),
						m_timePicker.getCurrentMinute().intValue());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				m_tvSetTimeTemp.setText(sdf.format(calendar.getTime()));

				// The dotted form matches what showEditTimerSettingDialog splits into six fields
				// when the timer is loaded again.
				SimpleDateFormat sdfData = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

				m_strDataTime = sdfData.format(calendar.getTime());
				
				break;
			}
		}
	};

	AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the last tile reacts to a tap; other entries respond to a long press.
			if (m_listSceneDev.size() == position + 1) {// 添加设备联动
				showAddSceneDevDialog();
			}
		}
	};
	
	AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The add tile ignores long presses. Returning true consumes the event, so a long
			// press never also triggers the tap handler.
			if (m_listSceneDev.size() != position + 1) {
				editSceneDialog(position);
			}
			
			return true;
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only XML replies are handled; any other message is ignored.
			if (message.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument)message.obj;
				
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the request that produced this reply, which selects the
				// branch below.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetSceneDev".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						// A reply counts as valid only if it has both an Ln list and a Total;
						// otherwise a failure tip is shown and nothing is added.
						HashMap<String, Object> hmLabel = XmlDevice.parseLnList(document, arrayLabels);
						if (hmLabel.containsKey("Ln") && hmLabel.get("Ln") != null) {
							List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
							int s32Ln = listData.size();
							
							if (hmLabel.containsKey("Total") && hmLabel.get("Total") != null) {
								int s32Total = XmlDevice.getS32Value((String) hmLabel.get("Total"));
								
								for (int i = 0; i < s32Ln; i++) {
									HashMap<String, Object> hashMap = listData.get(i);
									
									Fortune3SceneDevInfo devInfo = new Fortune3SceneDevInfo();
									devInfo.setDevNo(XmlDevice.getS32Value((String) hashMap.get("DevNo")));
									devInfo.setOptCmd(XmlDevice.getS32Value((String) hashMap.get("OptCmd")));
									devInfo.setPara1(XmlDevice.getS32Value((String) hashMap.get("Para1")));
									devInfo.setPara2(XmlDevice.getS32Value((String) hashMap.get("Para2")));
									devInfo.setPara3(XmlDevice.getS32Value((String) hashMap.get("Para3")));
									devInfo.setSubDevSel(XmlDevice.getS32Value((String) hashMap.get("SubDevSel")));
									devInfo.setName(XmlDevice.getStrValue((String) hashMap.get("Name")));
									
									m_listSceneDev.add(devInfo);
								}
								
								// Offset is the number of entries held so far. For example, with
								// Total 25 and 10 entries per page, offsets 10 and 20 are
								// requested; after 25 entries the placeholder is appended.
								int s32Offset = m_listSceneDev.size();
								if (s32Offset < s32Total) {
									reqGetSceneDevList(s32Offset);
								} else {
									// The placeholder is added only after the last page, so the
									// add tile appears once loading is complete.
									m_listSceneDev.add(new Fortune3SceneDevInfo());
								}
								m_horizontalListViewAdapterArea.notifyDataSetChanged();
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("AddSceneDev".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						
						// The list is cleared before reloading, because the GetSceneDev branch
						// appends and takes its next offset from the list size.
						m_listSceneDev.clear();
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
						reqGetSceneDevList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("EditSceneDev".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						
						m_listSceneDev.clear();
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
						reqGetSceneDevList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("DelSceneDev".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						
						m_listSceneDev.clear();
						m_horizontalListViewAdapterArea.notifyDataSetChanged();
						reqGetSceneDevList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("GetSceneTimer".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> parseThird = XmlDevice.parseThird(document);
						
						SceneTimerInfo info = new SceneTimerInfo();
						// Values are read from the reply's third-level elements, keyed by element
						// name.
						info.EnTimer = XmlDevice.getBolValue(parseThird.get("EnTimer")); 
						info.Time = XmlDevice.getS32Value(parseThird.get("Time"));
						info.WorkDay = XmlDevice.getS32Value(parseThird.get("WorkDay"));
						info.WorkMode = XmlDevice.getS32Value(parseThird.get("WorkMode"));
						info.DateTime = XmlDevice.getStrValue(parseThird.get("DateTime"));
						
						showEditTimerSettingDialog(info);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("EditSceneTimer".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("DevList".equals(lastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document)) {
						// The device entries are keyed by DevNo; each entry's Sn list holds its
						// sub-devices.
						HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
						if (hashMapData != null) {	
							// On the first page, the counter and the list are reset and the empty
							// entry for "none" is put back at index 0.
							if (getOffset(document) == 0) {
								m_s32Offset = 0;
								m_listMapDev.clear();
								m_listMapDev.add(new HashMap<String, Object>());
							}
							
							Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator();
							int s32CtrlType, s32DevType;
							while (iter.hasNext()) {
								// The counter rises before the filters below, so skipped devices
								// still count toward the server offset.
								m_s32Offset += 1;
								
								Map.Entry<String, Object> entry = iter.next();
								HashMap<String, Object> hmDev = (HashMap<String, Object>)entry.getValue();
								
								s32CtrlType = 0;
								// A control type that does not parse stays 0, and that device is
								// not skipped by the next check.
								try {
									s32CtrlType = Integer.parseInt(XmlDevice.getStrResult((String)hmDev.get("CtlType")));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								// Entries with control type 10 are left out of the list.
								if (s32CtrlType == 10) {
									continue;
								}
								
								// Only devices of types 0, 7, 8, 19, 20 and 21 are added to the
								// selectable list.
								s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
								
								// 可联动的设备类型
								switch (s32DevType) {
									case 7:
									case 8:
									case 0:
									case 19:
									case 20:
									case 21:
										m_listMapDev.add(hmDev);
										break;
		
									default:
										break;
								}
							}
							
							// More pages remain, so the next page is requested and the spinner is
							// built only after the last page. If Total is missing, getTotal
							// returns 0 and no further page is requested.
							if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
								reqDeviceList(m_s32Offset);
								return false;
							}
							
							// Position 0 shows "none" and position i shows the name of
							// m_listMapDev entry i, so spinner positions and list indexes line up.
							String[] arrayDevName = new String[m_listMapDev.size()];
							arrayDevName[0] = getString(R.string.all_no_select);
							for (int i = 1; i < m_listMapDev.size(); i++) {
								arrayDevName[i] = XmlDevice.getStrValue((String) m_listMapDev.get(i).get("Name"));
							}
							
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									MaFortune3SceneSettingActivity.this, android.R.layout.simple_spinner_item,
									arrayDevName);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							m_spinnerLinkDevNo.setAdapter(adapter);
							
							// Preselects the device whose number matches m_s32LinkDevNo. Index 0
							// is skipped because it is the placeholder.
							boolean bIsHadLinkDevNo = false;
							for (int i = 1; i < m_listMapDev.size(); i++) {
								int s32DevNo = XmlDevice.getS32Value((String) m_listMapDev.get(i).get("DevNo"));
								if (s32DevNo == m_s32LinkDevNo) {
									bIsHadLinkDevNo = true;
									m_spinnerLinkDevNo.setSelection(i);
									break;
								}
							}
							// Without a match, the spinner shows "none", the sub-device spinner is
							// reset, and later sub-device choices start from "none".
							if (!bIsHadLinkDevNo) {
								m_spinnerLinkDevNo.setSelection(0, false);
								initLinkSubDevIndexSpinner();
								
								m_bIsFirstLoad = true;
							}
							
							m_spinnerLinkDevNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// Position 0 is "none" and resets both link values.
									if (position > 0) {
										HashMap<String, Object> hmDev = m_listMapDev.get(position);
										m_s32LinkDevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
										
										// 子设备列表
										List<HashMap<String, String>> listHmSnSwith = (List<HashMap<String, String>>)hmDev.get("Sn");
										
										// A device with no Sn list still offers one sub-device.
										int s32SwithSize = 1;
										if (listHmSnSwith != null && listHmSnSwith.size() != 0) {
											s32SwithSize = listHmSnSwith.size();
										}
										
										// Example: three Sn entries give "none", "1", "2" and "3";
										// picking "2" later stores index 1.
										String[] arraySubDevIndex = new String[s32SwithSize + 1];
										arraySubDevIndex[0] = getString(R.string.all_no_select);
										for (int i = 1; i < arraySubDevIndex.length; i++) {
											arraySubDevIndex[i] = new StringBuilder(String.valueOf(i)).toString();
										}
										
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												MaFortune3SceneSettingActivity.this, android.R.layout.simple_spinner_item,
												arraySubDevIndex);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										m_spinnerLinkSubDevIndex.setAdapter(adapter);
										
										// Only the first device selection tries to reselect the
										// stored sub-device index; that index is zero-based, so it
										// sits at spinner position index + 1.
										if (!m_bIsFirstLoad) {
											boolean bIsHadLinkSubDevIndex = false;
											for (int i = 1; i < arraySubDevIndex.length; i++) {
												if (i == m_s32LinkSubDevIndex + 1) {
													bIsHadLinkSubDevIndex = true;
													m_spinnerLinkSubDevIndex.setSelection(i, false);
													break;
												}
											}
											
											if (!bIsHadLinkSubDevIndex) {
												m_spinnerLinkSubDevIndex.setSelection(0);
											}
										} else {
											m_spinnerLinkSubDevIndex.setSelection(0);
										}
										
										// From here on, changing the device starts the sub-device
										// spinner at "none".
										m_bIsFirstLoad = true;
										
										m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												if (position > 0) {
													// Converts the one-based spinner position back to
													// the zero-based SubDevSel; "none" also stores 0.
													m_s32LinkSubDevIndex = position - 1;
												} else {
													m_s32LinkSubDevIndex = 0;
												}
											}
											@Override
											public void onNothingSelected(AdapterView<?> parent) { }
										});
									} else {
										// Clearing the device also empties the sub-device spinner
										// down to its "none" entry.
										m_s32LinkDevNo = 0;
										m_s32LinkSubDevIndex = 0;
										initLinkSubDevIndexSpinner();
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) { }
							});
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * One-entry adapter that shows "none" until the device list arrives.
	 */
	private void initLinkDevNoSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { getString(R.string.all_no_select) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		m_spinnerLinkDevNo.setAdapter(adapter);
	}
	
	private void initLinkSubDevIndexSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { getString(R.string.all_no_select) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		m_spinnerLinkSubDevIndex.setAdapter(adapter);
	}
	
	/**
	 * Reads the Offset element of a DevList reply. It returns 0 when the element is missing or the
	 * XPath cannot be evaluated, and the handler treats 0 as the first page.
	 */
	private int getOffset(Document document) {
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		Node node;
		try {
			node = (Node) path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
			if (node != null) {
				return XmlDevice.getResultValue(node);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Reads the Total element of a DevList reply, or returns 0. A 0 stops the paging, so the
	 * spinner is built from the entries received so far.
	 */
	private int getTotal(Document document) {
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		Node node;
		try {
			node = (Node) path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
			if (node != null) {
				return XmlDevice.getResultValue(node);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
