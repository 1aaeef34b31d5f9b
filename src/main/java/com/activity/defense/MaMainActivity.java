/*
 * Runs the main tabbed screen. A radio group picks which of five fragments is shown in one
 * container, and each tab resets the title text, the top-right icon and its click action, and the
 * floating frame. All fragments are added once at creation and afterwards only hidden or shown, so
 * each keeps its state while another tab is active. Unless the stored user type is 9, a
 * GetJurisdiction request is sent, and its reply on m_handler is written to shared preferences. On
 * each resume notifications are cleared, and after a device was just added the list is refreshed
 * and a follow-up dialog or screen may open.
 */
package com.activity.defense;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarevex.MaAdverFragment;
import com.quarevex.MaAlarmInfoFragment;
import com.quarevex.MaAreaDevFragment;
import com.quarevex.MaHealthFragment;
import com.quarevex.MaSettingFragment;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.RadiationView;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaMainActivity extends MaBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Index into m_arrayFragments of the fragment now shown. It starts at 0, which matches the
	 * area-device fragment that initFragment shows, so the first setTabSelected hides the right
	 * fragment.
	 */
	private int m_s32CurrentTabIndex;
	private RadioGroup m_radioGroup;
	/**
	 * The order must match the order of the radio buttons in the group, because the checked-change
	 * listener turns a button's child index into an index here.
	 */
	private Fragment[] m_arrayFragments;
	private MaAreaDevFragment m_areaDevFragment;
	private MaAlarmInfoFragment m_alarmInfoFragment;
	private MaHealthFragment m_healthFragment;
	private MaAdverFragment m_adverFragment;
	private MaSettingFragment m_settingFragment;

	private TextView m_tvTitle;
	private ImageView m_ivMore;
	private RadioButton m_rbAreaDev;
	private RadioButton m_rbAlarmInfo;
	private RadioButton m_rbHealth;
	private RadioButton m_rbAdver;
	private RadioButton m_rbSetting;
	private RadiationView m_radiationView;
	private FrameLayout m_flOneKeyAlarm;
	
	/**
	 * Read once in onCreate. It controls the radiation animation, the floating frame and the add
	 * button, so a later change in preferences only takes effect after the activity is created
	 * again.
	 */
	private int m_s32UserType;
	
	//--------------------------------
	// 接收回调结果
	//--------------------------------
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only XML replies are handled, and the last label of the reply path names the request
			// being answered. The permission string is saved only when the reply reports success
			// and the string is longer than 66 characters. Otherwise the empty value stored by
			// reqGetJurisdiction stays.
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				
				if (strLastLabel.equals("GetJurisdiction")) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						String strJurisdiction = XmlDevice.getStrValue(mapLabel.get("Jurisdiction"));
						if (strJurisdiction.length() > 66) {
							SharedPreferencesUtil.saveJurisdictionData(strJurisdiction);
						}
					}
				}
			}
			// Returning false lets Handler also run its own handleMessage, which adds nothing for
			// a plain Handler.
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_main);

		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		m_radiationView = (RadiationView) findViewById(R.id.radiationView);
		
		m_rbAreaDev = (RadioButton) findViewById(R.id.rb_area_dev);
		m_rbAlarmInfo = (RadioButton) findViewById(R.id.rb_alarm_info);
		m_rbHealth = (RadioButton) findViewById(R.id.rb_health);
		m_rbAdver = (RadioButton) findViewById(R.id.rb_adver);
		m_rbSetting = (RadioButton) findViewById(R.id.rb_setting);
		m_flOneKeyAlarm = (FrameLayout) findViewById(R.id.fl_one_key_alarm);
		
		findViewById(R.id.tv_back).setVisibility(View.INVISIBLE);
		ButtonUtil.setButtonListener(this, R.id.bt_video_positioning_mode, this);

		m_radioGroup = (RadioGroup) findViewById(R.id.rg);
		m_radioGroup.setOnCheckedChangeListener(m_onCheckedChangeListener);
		
		m_s32UserType = SharedPreferencesUtil.getUserType();
		
		// This must run before onResume, which calls into m_areaDevFragment.
		initFragment();
		
		// Type 9 users skip the request, so their stored permission data is not cleared here.
		if (SharedPreferencesUtil.getUserType() != 9) {
			// 向服务器获取当前用户权限
			reqGetJurisdiction();
		}
	}
	
	/**
	 * 向服务器获取当前用户权限
	 */
	private void reqGetJurisdiction() {
		// 先把权限数据清空
		SharedPreferencesUtil.saveJurisdictionData("");
		
		// The device UUID goes in as the token, and the stored account fills both ReqAccount and
		// UserId. The reply comes back through m_handler.
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid()));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("UserId", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetJurisdiction", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The animation runs only for user type 5, and onPause stops it under the same test, so
		// each start is paired with a stop.
		if (m_s32UserType == 5) {
			m_radiationView.startRadiate();
		}
		
		// 清除通知栏所有通知消息
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancelAll();

		// Called on every resume, before the added-device check.
		m_areaDevFragment.gotoAlarmDevActivity();

		// 添加设备成功后需要更新设备列表
		if (MaApplication.isUpdateDevListAddDev()) {
			// The flag is cleared first, so the follow-up below runs once per added device even if
			// the activity resumes again.
			MaApplication.setIsUpdateDevListAddDev(false);
			
			m_areaDevFragment.reqUpdateDeviceList();
			
			long s64DevType = MaApplication.getAddDevType();
			int s32AdditionalFeaturesType = MaApplication.getAddDevFeaturesType();

			// The Wi-Fi panel check comes first. A Wi-Fi panel always gets the configure dialog,
			// whatever its features type. Any other device opens the acoustic communication screen
			// only when its features type is 1.
			if (DeviceUtil.checkIsWiFiPanel(s64DevType)) {
				m_areaDevFragment.showConfigureWifiDialog(s32AdditionalFeaturesType);

			} else if (s32AdditionalFeaturesType == 1) {
				Intent intent = new Intent(MaMainActivity.this, MaIpcAcousticCommunicationActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onPause() {
		if (m_s32UserType == 5) {
			m_radiationView.stopRadiate();
		}
		
		super.onPause();
	}

	/**
	 * The health and adver buttons are hidden, but their fragments are still created and added, so
	 * the five fragment indexes stay aligned with the group's children. Checking the first child
	 * at the end fires the listener, which calls setTabSelected(0) and fills in the title bar for
	 * the area tab.
	 */
	private void initFragment() {
		
		// 隐藏功能介绍、健康管家
		m_rbAdver.setVisibility(View.GONE);
		m_rbHealth.setVisibility(View.GONE);
		
		m_areaDevFragment = MaAreaDevFragment.newInstance();
		m_alarmInfoFragment = MaAlarmInfoFragment.newInstance();
		m_healthFragment = MaHealthFragment.newInstance();
		m_adverFragment = MaAdverFragment.newInstance();
		m_settingFragment = MaSettingFragment.newInstance();

		m_arrayFragments = new Fragment[] {
				m_areaDevFragment,
				m_alarmInfoFragment,
				m_healthFragment,
				m_adverFragment,
				m_settingFragment
		};

		// 添加所有Fragment
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < m_arrayFragments.length; i ++) {
			// When the activity is recreated from saved state, the fragment manager brings back
			// fragments tagged "tab0" to "tab4". They are removed in the same transaction that
			// adds the new instances, so old and new copies don't stack in the container, and the
			// fields point at the fragments actually shown.
			Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restoredFragment != null) {
				fragmentTransaction.remove(restoredFragment);
			}
			fragmentTransaction.add(R.id.fl, m_arrayFragments[i], "tab" + i);
		}

		// 隐藏其余Fragment
		fragmentTransaction.hide(m_alarmInfoFragment)
				.hide(m_healthFragment).hide(m_adverFragment)
				.hide(m_settingFragment)
				.show(m_areaDevFragment)	// 默认显示防区设备Fragment
				.commit();

		// 默认选中防区列表RB
		((RadioButton)m_radioGroup.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * 切换Tab
	 *
	 * @param s32Index 位置从0开始
	 */
	public void setTabSelected(int s32Index) {
		
		// 先隐藏当前View，然后显示点击的
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Hide and show happen in one transaction. commitAllowingStateLoss avoids an exception
		// when switching after onSaveInstanceState. Example: from index 0 to 4, fragment 0 is
		// hidden, the settings fragment is shown, and the index becomes 4.
		fragmentTransaction.hide(m_arrayFragments[m_s32CurrentTabIndex]);

		fragmentTransaction.show(m_arrayFragments[s32Index]).commitAllowingStateLoss();
		m_s32CurrentTabIndex = s32Index;
	}

	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
		// A first back press moves the whole task to the background instead of finishing, so the
		// activity and its fragments stay alive.
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			moveTaskToBack(false);
			return true;
		}
		return false;
	}
	
	// 设置activity跳转动画
	public void finish() {
		super.finish();
		// Called after super.finish so the zoom animations replace the default closing transition.
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}

	//--------------------------------
	// 事件监听
	//--------------------------------

	/**
	 * TAB切换监听
	 */
	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		// The tab index comes from the button's position in the group. Hidden buttons still count,
		// so the setting button, as the fifth child, maps to index 4. The switch below then
		// rewrites the header for that tab.
		public void onCheckedChanged(RadioGroup radioGroup, int s32CheckedId) {
			// 切换TAB
			setTabSelected(radioGroup.indexOfChild(
					radioGroup.findViewById(s32CheckedId)));
			
			switch (s32CheckedId) {
			case R.id.rb_area_dev:
				m_flOneKeyAlarm.setVisibility(
						(m_s32UserType == 5) ? View.VISIBLE : View.INVISIBLE);
				m_tvTitle.setText(SharedPreferencesUtil.getAccount());

				// 只有部分用户类型显示添加设备按钮
				if (m_s32UserType != 9
						&& m_s32UserType != 8) {
					// The add-device icon is shown only for user types 9 and 8. Its click listener
					// is set again each time, because the same icon serves other tabs with other
					// actions.
					m_ivMore.setVisibility(View.INVISIBLE);
				} else {
					m_ivMore.setVisibility(View.VISIBLE);
					m_ivMore.setImageResource(R.drawable.all_add_white);
					m_ivMore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MaMainActivity.this, MaSelectAddDevActivity.class);
							startActivity(intent);
						}
					});
				}
				break;
			case R.id.rb_alarm_info:
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(R.string.title_alarm_info);
				m_ivMore.setVisibility(View.VISIBLE);
				m_ivMore.setImageResource(R.drawable.select_time);

				m_ivMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the time filter for the alarm list. initData below runs every time
						// this tab is checked, not only the first time.
						m_alarmInfoFragment.showSelectTimeDialog();
					}
				});
				m_alarmInfoFragment.initData();
				break;
			case R.id.rb_health:
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(R.string.live_health);
				m_ivMore.setVisibility(View.INVISIBLE);
				// Starts the wristband connection every time this tab is checked.
				m_healthFragment.connectWristband();
				break;
			case R.id.rb_adver:
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText(R.string.title_function_introduction);
				m_ivMore.setVisibility(View.INVISIBLE);
				break;
			case R.id.rb_setting:
				m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
				m_tvTitle.setText("");
				m_ivMore.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	// 按钮监听
	@Override
	public void onClick(View v) {
		// Only the video positioning button is registered with this listener, in onCreate.
		switch (v.getId()) {
		
		case R.id.bt_video_positioning_mode:
			Intent intent = new Intent(this, MaRecorderActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
