/*
 * Shows the host system options for one device and either opens another settings screen or sends a
 * command to the device. onCreate reads the device id and type from the launching intent and
 * builds the rows by pairing two resource arrays with a list of activity classes. Tapping rows 0
 * to 2 starts an activity with the same extras, rows 3 and 4 ask for confirmation before sending a
 * reset or factory reset, and row 5 sends an update check. Each request shows the loading dialog
 * and names m_handler as the reply target. The handler picks a branch by the reply's last label
 * and dismisses that dialog, so an update needs a CheckUpdate reply of "T" before the Update
 * request can be sent from the prompt.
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
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingSystemActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaHiFiHostSystemSettingActivity extends MaBaseActivity {

	/** 数据源相关**/
	private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;
	/**设备相关**/
	private String m_strDevId;
	/**
	 * Falls back to 0 when the intent has no type extra, and is passed unchanged to the child
	 * screens.
	 */
	private long m_s64DevType;
	/**等待框**/
	private LoadingDialog m_loadingDialog;
	/**视图相关**/
	private ListView m_lvList;
	
	/**
	 * 消息处理器相关
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages other than CMD_XML are ignored, and returning false below lets the
			// Handler's own handleMessage see every message too.
			if (msg.what == MsgDefined.CMD_XML)
			{
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				
				// The command name is the last label, so a reply whose labels end in "CheckUpdate"
				// takes the first branch; an empty label array would throw here.
				String key = arrayLabels[arrayLabels.length - 1];
				
				// 检测版本升级结果
				if ("CheckUpdate".equals(key))
				{
					if (m_loadingDialog.isShowing())
					{
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document))
					{
						// "Update" is the field named in the label array sent by
						// reqDetectDevUpdate, and getStrValue turns its raw value into the plain
						// "T" or "F" tested below.
						String value = (String) XmlDevice.parseThird(document).get("Update");
						
						String strUpdate = XmlDevice.getStrValue(value);
						// T 检测到新版本
						if ("T".equals(strUpdate))
						{
							showDialog();
						}
						// F 已是最新版本
						else if ("F".equals(strUpdate))
						{
							ToastUtil.showTips(R.string.setting_dev_already_latest_version);
						}
						else
						{
							// Any value other than T or F is reported as a failed operation.
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
						
					}
					else
					{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
					
				}
				// 设备开始升级
				else if ("Update".equals(key))
				{
					if (m_loadingDialog.isShowing())
					{
						m_loadingDialog.dismiss();
					}
					
					if (XmlDevice.parseReqIsSuccess(document))
					{
						// 提示设备正在升级
						showPromptDevUpdateDialog();
					}
					else
					{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				// 重启设备
				else if ("Reset".equals(key))
				{
					if (m_loadingDialog.isShowing())
					{
						m_loadingDialog.dismiss();
					}
					
					// For Reset and FactoryReset, XmlDevice chooses the toast from the reply's
					// result.
					XmlDevice.showXmlResultToastTips(document);
				}
				// 恢复出厂设置
				else if ("FactoryReset".equals(key))
				{
					if (m_loadingDialog.isShowing())
					{
						m_loadingDialog.dismiss();
					}
					
					XmlDevice.showXmlResultToastTips(document);
				}
			}
			
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b2c_system_setting);
		setTitle(R.string.setting_system);
		setBackButton();
		
		m_lvList = (ListView) findViewById(R.id.lv_list);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_loadingDialog = new LoadingDialog(this);
		
		initListView();
	}
	
	/**
	 * 初始化所有模块构成的列表
	 */
	private void initListView()
	{
		m_listB2nIndexInfos = new ArrayList<B2cIndexInfo>();
		
		ArrayList<Class<?>> listClass = new ArrayList<Class<?>>();
		
		int s32Index = 0;
		// The post-increment index appends the classes in order, so class i must match row i of
		// the option and icon arrays; only entries 0 to 2 are ever started, because the click
		// handler deals with rows 3 to 5 itself.
		listClass.add(s32Index++, SettingAlarmInfoActivity.class);
		listClass.add(s32Index++, SettingSystemActivity.class);
		listClass.add(s32Index++, SettingCenterNetActivity.class);
		listClass.add(s32Index++, SettingAlarmInfoActivity.class);
		listClass.add(s32Index++, SettingCenterNetActivity.class);
		listClass.add(s32Index++, SettingCenterNetActivity.class);
		
		String[] arrayMoudle = getResources().getStringArray(R.array.HiFiHostSystemOptionWifi);
		
		TypedArray typedArray = getResources().obtainTypedArray(R.array.HiFiHostSystemIconWifi);
		// The loop is bounded by the icon array, so the option string array and listClass, which
		// holds six entries, need at least that many items or the lookups throw.
		for (int i = 0; i < typedArray.length(); i++)
		{
			// 数据
			B2cIndexInfo info = new B2cIndexInfo();
			info.s32IconId = typedArray.getResourceId(i, 0);
			info.strMoudle = arrayMoudle[i];
			info.clazz = listClass.get(i);
			m_listB2nIndexInfos.add(info);
		}
		// Released once every resource id has been read, as TypedArray requires.
		typedArray.recycle();
		
		AdapterB2cIndex adapter = new AdapterB2cIndex(this, m_listB2nIndexInfos);
		m_lvList.setAdapter(adapter);
		
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
			{
				// Positions match the resource order, so reordering the arrays changes which
				// action a row triggers.
				switch (s32Position)
				{
					case 0:
					case 1:
					case 2:
						Intent intent = new Intent(MaHiFiHostSystemSettingActivity.this, m_listB2nIndexInfos.get(s32Position).clazz);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_TYPE", m_s64DevType);
						startActivity(intent);
						break;
					case 3:
						showResetDevDialog();
						break;
					case 4:
						showFactoryResetDialog();
						break;
					case 5:
						reqDetectDevUpdate(m_strDevId);
						break;
					default:
						break;
				}
			}
			
		});
	}
	
	/**
	 * 显示是否重启设备对话框
	 */
	private void showResetDevDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_reboot_check);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The confirmation closes first, so the loading dialog stays in view until the
				// Reset reply dismisses it.
				dialog.cancel();
				// 请求重启设备
				reqResetDev(m_strDevId);
				m_loadingDialog.show();
			}
		});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 显示是否恢复出厂设置对话框
	 */
	private void showFactoryResetDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_factory_reset);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
				// 请求恢复出厂设置
				reqFactoryReset(m_strDevId);
				m_loadingDialog.show();
			}
		});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 请求重启设备
	 * @param strDevId 设备ID
	 */
	private void reqResetDev(String strDevId)
	{
		m_loadingDialog.show();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Reset sends a single "Ret" parameter set to true, while the other three requests send an
		// empty map.
		hashMap.put("Ret", XmlDevice.setBolValue(true));
		
		byte[] buffer = XmlDevice.setSimplePara(strDevId, "Host", "Reset", hashMap);
		// The reply comes back on m_handler and is matched by its "Reset" label; all four requests
		// pass the same number.
		NetManage.getSingleton().reqTap(m_handler, buffer, 41222);
	}
	
	/**
	 * 请求恢复出厂设置
	 * @param strDevId 设备ID
	 */
	private void reqFactoryReset(String strDevId)
	{
		m_loadingDialog.show();
		byte[] buffer = XmlDevice.setSimplePara(strDevId, "Host", "FactoryReset", new HashMap<String, String>());
		NetManage.getSingleton().reqTap(m_handler, buffer, 41222);
	}
	
	/**
	 * 请求检测设备升级状况
	 */
	private void reqDetectDevUpdate(String strDevId)
	{
		m_loadingDialog.show();
		// The extra label array asks for the "Update" field that the handler reads back from the
		// CheckUpdate reply.
		byte[] buffer = XmlDevice.setSimplePara(strDevId, "Client", "CheckUpdate", new HashMap<String, String>(), new String[] { "Update" });
		NetManage.getSingleton().reqTap(m_handler, buffer, 41222);
	}
	
	/**
	 * 请求设备开始升级
	 */
	private void reqDevUpdate(String strDevId)
	{
		m_loadingDialog.show();
		byte[] buffer = XmlDevice.setSimplePara(strDevId, "Client", "Update", new HashMap<String, String>());
		NetManage.getSingleton().reqTap(m_handler, buffer, 41222);
	}
	
	/**
	 * 显示正在升级提示对话框
	 */
	private void showPromptDevUpdateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update);
		
		// Together with the outside-touch setting below, this means only the confirm button closes
		// the prompt.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	
	/**
	 * 提示升级对话框
	 */
	private void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_dev_detected_latest_version);
		
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				// The click also closes the dialog, and a successful "Update" reply then leads to
				// showPromptDevUpdateDialog.
				reqDevUpdate(m_strDevId);
			}
		});
		builder.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		// Tapping outside closes the prompt without sending anything, which has the same effect as
		// choosing later.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissed here because the loading dialog may still be showing if a reply never arrived
		// before the activity was destroyed.
		if (m_loadingDialog.isShowing())
		{
			m_loadingDialog.dismiss();
		}
	}
	
	/**数据实体**/
	public class B2cIndexInfo
	{
		/**
		 * Icon resource id read from the icon array, or 0 when the entry is not a resource.
		 */
		int s32IconId;
		String strMoudle;
		/**
		 * Activity class started when this row is one of the first three.
		 */
		Class<?> clazz;
	}
	
	/**
	 * 主界面图标列表适配器
	 */
	public class AdapterB2cIndex extends BaseAdapter
	{
		private LayoutInflater m_inflater;
		private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;
		private Context m_context;
		
		/**
		 * Keeps a reference to the activity's own list rather than a copy, so both always see the
		 * same rows.
		 */
		public AdapterB2cIndex(Context context, ArrayList<B2cIndexInfo> listB2nIndexInfos)
		{
			this.m_context = context;
			this.m_inflater = LayoutInflater.from(m_context);
			this.m_listB2nIndexInfos = listB2nIndexInfos;
		}
		
		@Override
		public int getCount()
		{
			return m_listB2nIndexInfos.size();
		}
		
		@Override
		public B2cIndexInfo getItem(int s32Position)
		{
			return m_listB2nIndexInfos.get(s32Position);
		}
		
		@Override
		public long getItemId(int position)
		{
			// A row's id is simply its position.
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Inflates a new row on every call and does not reuse the view passed in.
			view = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) view.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
			ivIcon.setBackgroundResource(getItem(position).s32IconId);
			tvText.setText(getItem(position).strMoudle);
			// The description line is hidden on every row, so only the icon and the module name
			// appear.
			tvDescription.setVisibility(View.GONE);
			return view;
		}
	}
	
}
