/*
 * Lists the sub-devices of one host device, whose id comes from the launching intent, and lets the
 * user add, rename, delete or switch them. Every request is built as XML and sent through
 * NetManage with the shared m_handler, and the reply is dispatched by the last label of its
 * request path: DevList, EditDev/DelDev or CtrlDev. The device list arrives in pages: each DevList
 * reply adds its entries to m_listAreaDev and m_s32Offset, and the next page is requested until
 * the count reaches Total. Only entries whose DevType parses to 0 are kept, and they are grouped
 * by type with a header row. A successful edit or delete, an OK result from the add screen, or an
 * alarm broadcast for this host each reload the list from offset 0.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

///
/// HiFi开关设备设置界面
///
public class MaHiFiSwitchSettingActivity extends MaBaseActivity
{

	private LoadingDialog m_dialogWait;				// 等待对话框
	/**
	 * Raw device maps gathered across every page of the current load; cleared only when a reply's
	 * Offset is 0.
	 */
	private List<HashMap<String, Object>> m_listAreaDev;			// 区域设备列表
	/**
	 * Flattened rows shown by the adapter, header rows and device rows together; positions from
	 * the adapter and dialog tags index this list.
	 */
	private List<StructDeviceClassify> m_listData;			// 设备列表
	private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;				// 设备适配器
	private AlertDialog m_editDevDialog;					// 编辑设备对话框
	private AlertDialog m_dialogEditName;			// 设备改名对话框
	private EditText m_etEditName;					// 编辑设备改名控件
	/**
	 * Id of the host device, sent with every request and compared against the Id in alarm
	 * broadcasts.
	 */
	private String m_strDevId;						// 设备ID
	private long m_s64DevType;					// 设备类型
	/**
	 * Count of entries received so far across pages, including entries dropped by the DevType
	 * filter; used as the next page's offset.
	 */
	private int m_s32Offset;						// 设备偏移量
	private ImageView m_ivMore;							// 添加外围设备按钮

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev);
		setBackButton();
		setTitle(R.string.setting_switch);
		// 1.获取上个界面传过来的参数
		Intent intent = this.getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		// 2.初始化控件
		m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
		m_dialogWait = new LoadingDialog(this);
		ListView lvDevice = (ListView) this.findViewById(R.id.lv_device);
	// 3.初始化设备列表和适配器
		m_listData = new ArrayList<StructDeviceClassify>();		
		m_listAreaDev = new ArrayList<HashMap<String, Object>>();
		m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this,m_listData, m_adapterCallBackListener);
		lvDevice.setAdapter(m_smartDeviceAdapter);
		// 4.注册广播并访问设备列表
		registerBoradcastReceiver();
		reqDeviceList(0);
	}

	
	// 编辑设备名称请求
	private void reqEditDevName(int s32DevNo)
	{
		// Reads m_etEditName, so this only works after showEditNameDialog has created that field;
		// the name is trimmed and the area number is always 1.
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
		hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
		hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	// 编辑设备对话框
	protected void showEditNameDialog(HashMap<String, Object> hmDev)
	{
		// The device number is stored as the confirm button's tag so the tv_sure click can pass it
		// to reqEditDevName.
		int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
		
		TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		tvSure.setTag(s32DevNo);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
		// Only a non-empty current name is prefilled; otherwise the field keeps the layout's
		// default.
		if(!TextUtils.isEmpty(strName)) m_etEditName.setText(strName);
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
		m_dialogEditName = builder.create();
		m_dialogEditName.setView(view, 0, 0, 0, 0);
		m_dialogEditName.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Any request code is accepted; the add screen is started with 100 and a successful result
		// reloads the list from offset 0.
		if (resultCode == RESULT_OK)
		{
			reqDeviceList(0);
		}
	}
	
	// 设备按类型分类
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev)
	{
		// Builds, for each type, a header row (type 0) followed by device rows (type 1), where
		// each device row stores its index in listAreaDev.
		List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
		for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++)
		{
			HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
			boolean bIsHas = false;
			int s32Index = 0;
			int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
			for (int i = 0; i < listTypeDevice.size(); i++)
			{
				StructDeviceClassify stDevCla = listTypeDevice.get(i);
				int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
				// Header rows are skipped, so the match is the first device row of the same type.
				if (stDevCla.getType() != 0 && s32DevTypeCla == s32DevType)
				{// 判断类型中是否已有此类设备
					bIsHas = true;
					s32Index = i;
					break;
				}
			}
			if (bIsHas)
			{// 若已含此类设备，则添加入已分类过的设备列表的对应位置
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setType(1);
				stDevCla.setDevMap(hmDevNo);
				stDevCla.setDeviceInfo(s32NumDev);
				// Inserting at the first matching device row places the new row just after the
				// header and before earlier devices of that type. For example, A and B both with
				// type 5 give [H5, A] and then [H5, B, A].
				listTypeDevice.add(s32Index, stDevCla);
			}
			else
			{// 若不含此类设备，则添加列表尾部，且添加类型标识项
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setType(0);
				stDevCla.setDevMap(hmDevNo);
				listTypeDevice.add(stDevCla);
				stDevCla = new StructDeviceClassify();
				stDevCla.setType(1);
				stDevCla.setDevMap(hmDevNo);
				stDevCla.setDeviceInfo(s32NumDev);
				listTypeDevice.add(stDevCla);
			}
		}
		return listTypeDevice;
	}
	
	// 编辑设备和删除设备的对话框
	private void showEditDialog(int s32Position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
		
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
		TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
		// Both options carry the row position so the click listener can look up the device in
		// m_listData.
		tvEditDev.setTag(s32Position);
		tvDeleteDev.setTag(s32Position);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_editDevDialog = builder.create();
		m_editDevDialog.setView(view, 0, 0, 0, 0);
		// Touching outside does not close this dialog; it is closed by its edit, delete or cancel
		// buttons.
		m_editDevDialog.setCanceledOnTouchOutside(false);
		m_editDevDialog.show();
	}
	
	// 删除设备的对话框
	private void showSureDialog(int s32Position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// Number and name are read before the dialog opens and captured as finals for the confirm
		// callback.
		HashMap<String, Object> hmDev = m_listData.get(s32Position).getDevMap();
		final int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
		final String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
		builder.setMessage(getString(R.string.all_del) + " " + strName);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", hmLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				// The wait dialog is dismissed by m_handler when the DelDev reply arrives.
				m_dialogWait.show();
			}
		});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	// 获取报文的Total参数
	private int getTotal(Document document)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		try
		{
			Node node = (Node) path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
			if (node != null)
			{
				// Returns 0 when the node is absent or the expression fails, and a 0 total stops
				// paging in m_handler.
				return XmlDevice.getResultValue(node);
			}
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	// 获取偏移量Offset参数
	private int getOffset(Document document)
	{
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		try
		{
			Node node = (Node) path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
			if (node != null)
			{
				// A result of 0, including the missing-node case, makes m_handler treat the reply
				// as a first page and reset the accumulated list.
				return XmlDevice.getResultValue(node);
			}
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	protected void onDestroy()
	{
		if(null!=m_broadcastReceiverNotice)
		{
			unregisterReceiver(m_broadcastReceiverNotice);
		}
		// Dismissing here keeps the wait dialog from outliving the activity's window.
		if (m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
	// 注册广播
	private void registerBoradcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
		// Only the sub-device alarm action is filtered; m_broadcastReceiverNotice reloads the list
		// when the alarm's Id matches this host.
		registerReceiver(m_broadcastReceiverNotice, intentFilter);
	}
	
	// 控制子设备请求
	private void reqCtrlDev(int s32DevNo, int s32Index, int s32Ctrl)
	{
		m_dialogWait.show();
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// Index and OnOffStatus come from the adapter callback's s32W and s32Position2 arguments
		// respectively.
		hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
		hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
		hmLabel.put("OnOffStatus", XmlDevice.setS32Value(s32Ctrl));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	// 访问设备列表请求
	private void reqDeviceList(int s32Offset)
	{
		m_dialogWait.show();
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		// Asks for Total, Ln and Offset in the reply; Total and Offset drive paging in m_handler.
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel, new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
					// Any XML reply closes the wait dialog, whichever request it answers.
					if (m_dialogWait.isShowing())
					{
						m_dialogWait.dismiss();
					}
					StructDocument stDocument = (StructDocument) msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					// The last label of the request path identifies which request this reply
					// answers.
					String strLastLabel = arrayLabels[arrayLabels.length - 1];
					if ("DevList".equals(strLastLabel))
					{// 1.读取设备列表回调
						// m_listData is rebuilt from all accumulated pages on every reply, so the
						// view grows page by page.
						m_listData.clear();
						if (getOffset(document) == 0)
						{
							m_s32Offset = 0;
							m_listAreaDev.clear();
						}
						HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
						if (null != hashMapData)
						{
							List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
							Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator();
							while (iter.hasNext())
							{
								// Every entry advances the offset, whether or not the filter below
								// keeps it, so the next page starts after all received entries.
								m_s32Offset++;
								Map.Entry<String, Object> entry = iter.next();
								HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
								// 只保留类型为0的设备
								int s32DevType =0x0;
								// If DevType cannot be parsed, s32DevType stays 0 and the entry is
								// kept.
								try
								{
									s32DevType = Integer.parseInt( XmlDevice.getStrResult((String) hmDev.get("DevType")) );
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								if( s32DevType == 0)
								{
									listAreaDev.add(hmDev);
								}
							}
							m_listAreaDev.addAll(listAreaDev);
							m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
							m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
							// Example: Total 25 with pages of 10 gives offsets 0, 10 and 20, and
							// stops when m_s32Offset reaches 25; an empty first page leaves it at
							// 0 and also stops.
							if (m_s32Offset > 0 && m_s32Offset < getTotal(document))
							{
								reqDeviceList(m_s32Offset);
							}
						}
						else
						{
							// With no parseable list, the rows are redisplayed from what was
							// already accumulated and no further page is requested.
							m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
							m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
						}
					}
					else if ("DelDev".equals(strLastLabel) || "EditDev".equals(strLastLabel))
					{// 2.1删除和修改回调
						if (XmlDevice.parseReqIsSuccess(document))
						{
							ToastUtil.showTips(R.string.all_ctrl_success);
							// A successful rename or delete reloads from offset 0, which resets
							// the accumulated list.
							reqDeviceList(0);
						}
						else
						{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
					else if ("CtrlDev".equals(strLastLabel))
					{// 2.2控制回调
						if (XmlDevice.parseReqIsSuccess(document))
						{
							ToastUtil.showTips(R.string.all_ctrl_success);
						}
						else
						{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
					else
					{
						LogUtil.d("lastLabel is " + strLastLabel);
					}
					break;
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	// 广播获取ALM报警信息
	private BroadcastReceiver m_broadcastReceiverNotice= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String strAction = intent.getAction();
			if (!TextUtils.isEmpty(strAction))
			{
				if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON"))
				{
					// The extra is parsed as JSON; a missing extra, bad JSON or missing Id lands
					// in the catch and is ignored.
					String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
					try
					{
						JSONObject jobj = new JSONObject(strAlarmInfo);
						String strDevId = jobj.getString("Id");
						if(m_strDevId.equals(strDevId))
						{
							reqDeviceList(0);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	// 控件监听器
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_edit_dev:		
					m_editDevDialog.dismiss();
					// The tag set in showEditDialog is a row position in m_listData, so the list
					// must not have been rebuilt with different rows in between.
					int s32position = (Integer) v.getTag();
					HashMap<String, Object> hmDev = m_listData.get(s32position).getDevMap();
					showEditNameDialog(hmDev); 
					break;
				case R.id.tv_cancel_edit_name:
					m_dialogEditName.dismiss();
					break;
				case R.id.tv_sure:
					m_dialogEditName.dismiss();
					// The tag here is the device number set in showEditNameDialog, not a row
					// position.
					reqEditDevName((Integer) v.getTag());
					break;
				case R.id.tv_delete_dev:
					m_editDevDialog.dismiss();
					showSureDialog((Integer) v.getTag());
					break;
				case R.id.tv_cancel:
					m_editDevDialog.dismiss();
					break;
				case R.id.iv_more:
					// 启动添加外围设备界面
					Intent intentAuto = new Intent(MaHiFiSwitchSettingActivity.this, MaAddPeripheralDevActivity.class);
					intentAuto.putExtra("IT_DEV_ID", m_strDevId);
					// Request code 100 is answered in onActivityResult, which reloads on
					// RESULT_OK.
					startActivityForResult(intentAuto, 100);
					break;
				default:
					break;
			}
		}
	};
	
	// 适配器回调监听器
	AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener()
	{
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Position1, int s32Position2, int s32W)
		{
			// The device number is read from row s32Position1 before the command is checked, so
			// every callback needs a valid row position.
			int s32DevNo = XmlDevice.getS32Value((String) m_listData.get(s32Position1).getDevMap().get("DevNo"));
			switch (s32Cmd)
			{
				case 1:				// 编辑设备名称，删除设备
					showEditDialog(s32Position1);
					break;
				case 8:		// 控制设备的回调，执行相应动作
					// 控制设备
					reqCtrlDev(s32DevNo, s32W, s32Position2);
					break;
				default:
					LogUtil.d("m_dapterCallBackListener callback cmd = " + s32Cmd);
					break;
			}
		}
	};
}
