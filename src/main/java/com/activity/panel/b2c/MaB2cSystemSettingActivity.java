/*
 * Shows a list of system-setting entries for one panel device and opens the matching settings
 * screen when an entry is tapped, forwarding the device id and type it was started with. The
 * entries depend on the device type: devices for which checkIsMaxPanel holds get one set of
 * screens, and others get a different set whose center-info screen depends on the WiFi-panel
 * checks. Each row pairs a target class with a label and an icon taken from parallel resource
 * arrays. A handler takes XML replies from NetManage; for a ShutDown reply it closes the loading
 * dialog and toasts the result. That loading dialog is shown by the shutdown confirmation dialog
 * when the request is sent.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingEmailActivity;
import com.activity.panel.SettingFaultDisplayActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;

public class MaB2cSystemSettingActivity extends MaBaseActivity {
	private ListView m_lvList; // 模块列表
	/**
	 * Rows in list order; the click listener uses the tapped position as an index into this list
	 * to find the class to open.
	 */
	private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;
	private String m_strDevId;
	/**
	 * Read from the intent with 0 when absent; it picks which entries initListView builds and is
	 * passed on to every child screen.
	 */
	private long m_s64DevType;
	
	/**
	 * Shared by the shutdown confirmation, the reply handler and onDestroy: shown when the request
	 * is sent, dismissed when the ShutDown reply arrives or the screen is destroyed.
	 */
	private LoadingDialog		m_loadingDialog = null;
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument st = (StructDocument) msg.obj;
				String[] arrayLabel = st.getArrayLabels();
				// The last label of the reply's label path names the command; only "ShutDown" is
				// handled and other replies fall through.
				String strToken = arrayLabel[arrayLabel.length - 1];

				// 主机关机    
				if (strToken.equals("ShutDown")) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					//  显示返回的结果
					XmlDevice.showXmlResultToastTips(st.getDocument());
				}
				
				break;
			}
			// Returning false leaves the message unconsumed, so Handler's own handleMessage also
			// runs; it is not overridden here.
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b2c_system_setting);
		setTitle(R.string.setting_system);	
		setBackButton();
		
		// Created before any request can be sent, so the handler and onDestroy can call isShowing
		// on it.
		m_loadingDialog    = new LoadingDialog(this);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		
		// 获取从面板设置传递过来的数据
		Intent intent = getIntent();
		m_strDevId 	  = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType  = intent.getLongExtra("IT_DEV_TYPE", 0L);
		
		initListView();
	}
	
	/**
	 * Builds rows by pairing index i of three sequences: the class list built here, the string
	 * array and the typed icon array. The loop runs to the icon array's length, so the labels and
	 * classes must keep the same order and have at least as many entries. For example, the non-max
	 * branch adds six classes, which pair with the first six WiFi labels and icons.
	 */
	private void initListView() {
		m_listB2nIndexInfos = new ArrayList<B2cIndexInfo>();
		ArrayList<Class<?>> listClass = new ArrayList<Class<?>>();
		String [] arrayMoudle;
		TypedArray typedArray;
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			int s32Index = 0;
			listClass.add(s32Index++, SettingTimeServerActivity.class);//网络授时
			listClass.add(s32Index++, SettingAlarmInfoActivity.class);//警情提示
			listClass.add(s32Index++, SettingSystemActivity.class);//系统设置
			listClass.add(s32Index++, SettingFaultDisplayActivity.class);//故障显示
			listClass.add(s32Index++, SettingCenterActivity.class);//中心信息
			
			arrayMoudle 	= getResources().getStringArray(R.array.B2cSystemOption7688);
			typedArray 		= getResources().obtainTypedArray(R.array.B2cSystemIcon7688);
		} else {
			int s32Index = 0;
			listClass.add(s32Index++, SettingTimeServerActivity.class);//网络授时
			listClass.add(s32Index++, SettingRfidActivity.class);//RFID标签
			listClass.add(s32Index++, SettingEmailActivity.class);//Email邮箱
			listClass.add(s32Index++, SettingAlarmInfoActivity.class);//警情提示
			listClass.add(s32Index++, SettingSystemActivity.class);//系统设置
			// WiFi panels that are not one-WiFi panels open SettingCenterNetActivity for the
			// center entry; every other panel opens SettingCenterActivity.
			if(DeviceUtil.checkIsWiFiPanel(m_s64DevType) && !DeviceUtil.checkIsOneWiFiPanel(m_s64DevType)){
				listClass.add(s32Index++, SettingCenterNetActivity.class);//中心信息
			}else{
				listClass.add(s32Index++, SettingCenterActivity.class);//中心信息
			}
			arrayMoudle 	= getResources().getStringArray(R.array.B2cSystemOptionWifi);
			typedArray 		= getResources().obtainTypedArray(R.array.B2cSystemIconWifi);
		}
		
		for (int i = 0; i < typedArray.length(); i++) {
			B2cIndexInfo info = new B2cIndexInfo();
			// An item that is not a resource yields 0 here.
			info.s32IconId = typedArray.getResourceId(i, 0);
			info.strMoudle = arrayMoudle[i];
			info.clazz     = listClass.get(i);
			m_listB2nIndexInfos.add(info);
		}
		// The TypedArray is returned to the system once all icon ids are copied, so it must not be
		// read after this line.
		typedArray.recycle();

		AdapterB2cIndex adapter = new AdapterB2cIndex(this, m_listB2nIndexInfos);
		m_lvList.setAdapter(adapter);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// The same device id and type this screen received are forwarded unchanged to the
				// chosen settings screen.
				Intent intent = new Intent(MaB2cSystemSettingActivity.this, m_listB2nIndexInfos.get(s32Position).clazz);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intent);
			}
		});
	}

	/**  
	 * @说明：确认主机关机
	 */
	@SuppressWarnings("unused")
	private void showSureShutDownDialog(){
		// On confirm, the hostShutDown XML for this device goes through NetManage with m_handler
		// as the reply target, and the loading dialog stays up until the ShutDown reply reaches
		// the handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_shut_down);
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示正在等待对话框
						m_loadingDialog.show();
						
						// 请求关机
						byte[] bytesXml = XmlDevice.hostShutDown(m_strDevId);
						NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		// Touching outside does not close the dialog; one of the two buttons must be pressed.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before super.onDestroy so no dialog window stays
		// attached to a finished activity while a reply is pending.
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Adapter over the row list passed in; getView inflates a fresh row on every call, sets the
	 * icon as background and the label, and hides the description line.
	 */
	public class AdapterB2cIndex extends BaseAdapter {
		private Context m_context;
		private LayoutInflater m_inflater;
		private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;

		public AdapterB2cIndex(Context _context,
				ArrayList<B2cIndexInfo> _listB2nIndexInfos) {
			m_context 				= _context;
			m_inflater 				= LayoutInflater.from(m_context);
			m_listB2nIndexInfos 	= _listB2nIndexInfos;
		}

		@Override
		public int getCount() {
			return m_listB2nIndexInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int s32Position) {
			return m_listB2nIndexInfos.get(s32Position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			ivIcon.setBackgroundResource(getItem(position).s32IconId);
			tvText.setText(getItem(position).strMoudle);
			tvDescription.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * One row: icon resource id, label text, and the activity class opened when the row is tapped.
	 */
	public class B2cIndexInfo {
		int s32IconId;
		String strMoudle;
		Class<?> clazz;
	}
}
