/*
 * Shows the peripheral devices attached to one host device, grouped by device type, and lets the
 * user add, rename, edit, delete and control them. Each request is built by
 * XmlDevice.setSimplePara for the host id from the starting intent and sent through NetManage with
 * m_handler as the callback. m_handler routes each reply by the last label of its path. Device
 * lists arrive in pages: DevList replies build up in m_listAreaDev, classifyDeviceByTypeEx
 * regroups them into m_listData for the list adapter, and further pages are requested until Total
 * is reached. Several events reload the list from offset 0: RESULT_OK from a started screen, a
 * successful delete or rename, and an alarm broadcast for this host.
 */
package com.activity.guangdianyintong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaAddPeripheralDevEnterActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaDevColorLedActivity;
import com.activity.defense.MaDevColorTempLedActivity;
import com.activity.defense.MaEditPeripheralDevInfoFishEyeActivity;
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
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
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

/**
 * 外设列表界面
 *
 */
public class GdPeripheralDevActivity extends MaBaseActivity {

	/**
	 * Anchor for the add-device popup; onCreate makes it visible only when the user type is
	 * neither 5 nor 9.
	 */
	private ImageView m_ivMore;
	private LoadingDialog m_dialogWait;
	/**
	 * Edit/delete choice dialog from showEditDialog, kept so that the click listener can dismiss
	 * it when one of its buttons is pressed.
	 */
	private AlertDialog m_editDevDialog;
	/**
	 * Host device id from the starting intent; it addresses every request and is compared with the
	 * Id of incoming alarm broadcasts.
	 */
	private String m_strDevId;
	/**
	 * Channel count from the intent, defaulting to 1; passed on to the manual code entry screen
	 * and the edit screens.
	 */
	private int m_s32DevChs;
	/**
	 * Host device type from the intent, defaulting to 0; used only to pick the fisheye edit
	 * screen.
	 */
	private long m_s64DevType;
	/**
	 * The values 5 and 9 restrict the actions offered: no visible add button, no delete button and
	 * name-only editing.
	 */
	private int m_s32UserType;
	/**
	 * Rows shown by the adapter: group header entries (type 0) and device entries (type 1) built
	 * by classifyDeviceByTypeEx. Adapter positions index this list, not m_listAreaDev.
	 */
	private List<StructDeviceClassify> m_listData;
	private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
	/**
	 * Rename dialog; m_etEditName is its text field and is read by reqEditDevName after the sure
	 * button closes the dialog.
	 */
	private AlertDialog m_dialogEditName;
	private EditText m_etEditName;
	private List<HashMap<String, Object>> m_listAreaDev;//区域设备内容的缓冲
	/**
	 * Added to m_listAreaDev.size() to give the next page offset, and reset only when a reply with
	 * offset 0 arrives.
	 */
	private int m_s32DeviceCtrlTypeGpioNumber;//不能显示的设备个数

	/**
	 * Reads the host parameters, sets up the list and the receiver, then starts loading the first
	 * page of devices.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev);
		setBackButton();// 设置返回按钮显示
		setTitle(R.string.peripheral_dev_add_device);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Missing extras fall back to a null id, 1 channel and type 0.
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32UserType = SharedPreferencesUtil.getUserType();

		m_ivMore = (ImageView)ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
		if( m_s32UserType != 5 && m_s32UserType != 9 ){
			m_ivMore.setVisibility(View.VISIBLE);
		}

		// Every request method shows this dialog, and any XML reply cancels it in m_handler.
		m_dialogWait = new LoadingDialog(this);
		ListView lvDevice = (ListView) findViewById(R.id.lv_device);
		m_listData = new ArrayList<StructDeviceClassify>();
		m_listAreaDev = new ArrayList<HashMap<String, Object>>();
		// The adapter reports row actions through m_dapterCallBackListener using the cmd codes
		// handled there.
		m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_dapterCallBackListener);
		lvDevice.setAdapter(m_smartDeviceAdapter);
		
		// Registered here and unregistered in onDestroy.
		registerBoradcastReceiver();
		// Only the first page is requested here; m_handler requests the remaining pages.
		reqDeviceList(0);
	}
	
	/**
	 * Sends an EditDev request with the device number taken from the sure button's tag and the
	 * trimmed text of m_etEditName. showEditNameDialog must therefore have created that field
	 * first. AreaNo is always sent as 1. On success m_handler shows a toast and reloads the list.
	 */
	private void reqEditDevName(int devNo) {

		HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
		hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
		hmLabel.put("AreaNo", XmlDevice.setS32Value(1));

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
		// Every request in this activity uses command id 41222; m_handler tells replies apart by
		// their last label.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }
	
	/**
	 * 显示编辑外设名称
	 */
	protected void showEditNameDialog(HashMap<String, Object> hmDev) {

		// The device number travels as the tag of the sure button, is read back in
		// m_onClickListener and is passed to reqEditDevName.
		int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
		TextView tvSure = (TextView)ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		tvSure.setTag(Integer.valueOf(s32DevNo));
		m_etEditName  = (EditText) view.findViewById(R.id.et_edit_name);
		String strName = XmlDevice.getStrValue((String)hmDev.get("Name"));
		// An empty stored name leaves the field blank.
		if( !TextUtils.isEmpty(strName) ){
			m_etEditName.setText(strName);
		}
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
		m_dialogEditName = builder.create();
		m_dialogEditName.setView(view,0,0,0,0);
		m_dialogEditName.show();
	}
	
	/**
	 * 显示添加外设下拉框
	 */
	private void showAddDevPopupWindow() {
		//通过LayoutInflater实例化布局文件
		View view = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);
		
		// Two fixed entries: position 0 opens automatic code learning and position 1 opens manual
		// code entry. Both start with request code 100, so onActivityResult reloads the list when
		// either returns RESULT_OK.
		ListView lvList = (ListView) view.findViewById(R.id.lv_list);
		List<String> listStrings = new ArrayList<String>();
		listStrings.add(getResources().getString(R.string.wireless_auto_code));
		listStrings.add(getResources().getString(R.string.wireless_enter_code));

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_simple_list, listStrings);
		lvList.setAdapter(adapter);

		// The popup is created focusable. With outside touch enabled and the transparent
		// background set below, a touch outside closes it.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					{
						Intent intentAuto = new Intent(GdPeripheralDevActivity.this,MaAddPeripheralDevActivity.class);
						intentAuto.putExtra("IT_DEV_ID", m_strDevId);
						startActivityForResult(intentAuto, 100);	
					}
					break;
				case 1:
					{
						Intent intentEnter = new Intent(GdPeripheralDevActivity.this,MaAddPeripheralDevEnterActivity.class);
						// Only the manual entry screen receives the channel count.
						intentEnter.putExtra("IT_DEV_CH", m_s32DevChs);
						intentEnter.putExtra("IT_DEV_ID", m_strDevId);
						startActivityForResult(intentEnter, 100);
					}
					break;
				}
				popupWindow.dismiss();
			}
		});

		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAsDropDown(m_ivMore, 0, 0);

	}
	
	/* 
	 * activity回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, so RESULT_OK from the add screens or the edit screens
		// reloads the list from offset 0.
		if (Activity.RESULT_OK == resultCode) {
			reqDeviceList(0);
		}
	}

	/**
	 * For each device, this searches the device entries (type 1) already built for one with the
	 * same DevType. A match inserts the new device entry at that index. No match appends a header
	 * entry carrying this device's map, followed by a device entry. setDeviceInfo holds the
	 * device's index in the input list. Example: A, B, C with types 3, 5, 3 give [header 3, C, A,
	 * header 5, B]. An empty input gives an empty list.
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {

		List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();//分类后的设备列表
		int s32NumDev;
        for( s32NumDev=0;s32NumDev<listAreaDev.size();s32NumDev++ ){
            HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);//区域设备
            boolean bIsHas = false;
            int s32Index = 0;
            int s32DevType = XmlDevice.getS32Value((String)hmDevNo.get("DevType"));//新加入设备
            for(int i = 0 ; i < listTypeDevice.size() ;  i++){
                StructDeviceClassify stDevCla = listTypeDevice.get(i);
                int s32DevTypeCla = XmlDevice.getS32Value((String)stDevCla.getDevMap().get("DevType"));//现有设备
                // Header entries are skipped. The first match is the latest-inserted device of
                // that type, sitting just after its header, so each newer device lands before the
                // older ones.
                if( stDevCla.getType()!=0 && s32DevTypeCla == s32DevType ){
                    bIsHas = true;
                    s32Index = i ;
                    break;
                }
            }

            if(bIsHas)
            {
                //相同类型的增加到相同类型中
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
				stDevCla.setDeviceInfo(s32NumDev);
                listTypeDevice.add(s32Index,stDevCla);
            }else{

                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(0);
                stDevCla.setDevMap(hmDevNo);
                listTypeDevice.add(stDevCla);

                StructDeviceClassify stDevCla1 = new StructDeviceClassify();
                stDevCla1.setType(1);
                stDevCla1.setDevMap(hmDevNo);
				stDevCla1.setDeviceInfo(s32NumDev);
                listTypeDevice.add(stDevCla1);
            }
        }
        return listTypeDevice;
	}

	/**
	 * Door-lock rows ask for a password in a plain EditText. Confirming sends reqCtrlDevDoor with
	 * that row's DevNo, and cancel does nothing.
	 */
	private void showDoorLockDialog(int position) {
		final int s32DevNo = XmlDevice.getS32Value((String)m_listData.get(position).getDevMap().get("DevNo"));
		final EditText editText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否开锁").setView(editText);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty entry is still sent.
				String strPwd = editText.getText().toString().trim();
				reqCtrlDevDoor(s32DevNo, strPwd);
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The row position is set as the tag of both the edit and the delete buttons, and the click
	 * listener uses it to look up m_listData. Touching outside does not close this dialog.
	 */
	private void showEditDialog(int position){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
		TextView tvEditDev = (TextView)ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
		TextView tvDeleteDev = (TextView)ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
		if( m_s32UserType == 5 || m_s32UserType == 9 ){
			tvDeleteDev.setVisibility(View.GONE);
		}
		tvEditDev.setTag(Integer.valueOf(position));
		tvDeleteDev.setTag(Integer.valueOf(position));
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_editDevDialog = builder.create();
		m_editDevDialog.setView(view,0,0,0,0);
		m_editDevDialog.setCanceledOnTouchOutside(false);
		m_editDevDialog.show();

	}

	/**
	 * Shared listener for the add button and for the buttons inside the rename and edit dialogs.
	 * It dispatches on the view id, and each dialog button dismisses its own dialog first.
	 */
	View.OnClickListener m_onClickListener =new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_cancel_edit_name:
				m_dialogEditName.dismiss();
				break;
			case R.id.tv_sure:{
				m_dialogEditName.dismiss();
			    // Tag set in showEditNameDialog.
			    int s32DevNo = (Integer)view.getTag();
                reqEditDevName(s32DevNo);
			}break;
			case R.id.tv_cancel:
				m_editDevDialog.dismiss();
				break;
			case R.id.tv_edit_dev:{//编辑外设
				m_editDevDialog.dismiss();
				HashMap<String, Object> hmDev = m_listData.get((Integer)view.getTag()).getDevMap();
				int s32DevType = XmlDevice.getS32Value((String)hmDev.get("DevType"));
				// Types 7, 8, 19, 20 and 21 can only be renamed. Other types open the full edit
				// screen, except for user types 5 and 9, who also get only the rename dialog.
				switch (s32DevType) {
					case 7:
					case 8:
					case 19:
					case 20:
					case 21:{  //只編輯名字的
						showEditNameDialog(hmDev);
					}break;
					default:{
						if( m_s32UserType == 5 || m_s32UserType == 9 ){
							showEditNameDialog(hmDev);
						} else {
							// Each field is parsed from the device map and passed as an extra. The
							// edit screen is started with request code 100, so RESULT_OK from it
							// reloads the list.
							String strName = XmlDevice.getStrValue((String)hmDev.get("Name"));
							int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
							int s32AlarmType = XmlDevice.getS32Value((String)hmDev.get("AlarmType"));
							int s32AlarmTone = XmlDevice.getS32Value((String)hmDev.get("AlarmTone"));
							int s32UploadRd = XmlDevice.getS32Value((String)hmDev.get("UploadRd"));
							int s32RecordCh = XmlDevice.getS32Value((String)hmDev.get("RecordCh"));
							int s32LinkDevNo = XmlDevice.getS32Value((String)hmDev.get("LinkDevNo"));
							int s32LinkDevIndex = XmlDevice.getS32Value((String)hmDev.get("LinkDevIndex"));
							int s32LinkStatus = XmlDevice.getS32Value((String)hmDev.get("LinkStatus"));

							Intent intent = new Intent();
							intent.putExtra("Name", strName);
							intent.putExtra("DevNo", s32DevNo);
							intent.putExtra("AlarmType", s32AlarmType);
							intent.putExtra("AlarmTone", s32AlarmTone);
							intent.putExtra("UploadRd", s32UploadRd);
							intent.putExtra("RecordCh", s32RecordCh);
							intent.putExtra("LinkDevNo", s32LinkDevNo);
							intent.putExtra("LinkDevIndex", s32LinkDevIndex);
							intent.putExtra("LinkStatus", s32LinkStatus);
							intent.putExtra("IT_DEV_CH", m_s32DevChs);
							intent.putExtra("IT_DEV_ID", m_strDevId);

							// Fisheye hosts get their own edit screen; all others use
							// GdEditPeripheralDevInfoActivity.
							if (DeviceUtil.checkIsFishEye(m_s64DevType)){
								intent.setClass(GdPeripheralDevActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
							}
							else {
								intent.setClass(GdPeripheralDevActivity.this, GdEditPeripheralDevInfoActivity.class);
							}
							startActivityForResult(intent, 100);
						}
					}break;
				}
			}
			break;
			case R.id.tv_delete_dev:
				m_editDevDialog.dismiss();
				// The tag is the row position set in showEditDialog.
				showSureDialog((Integer)view.getTag());
				break;
			case R.id.iv_more:
				showAddDevPopupWindow();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives row actions from the adapter. cmd 0 opens the device, 1 shows the edit/delete
	 * dialog, 8 sends an on/off control, and 9 and 10 send a command value; other codes are only
	 * logged. The position indexes m_listData, so a header row yields the map of the device that
	 * created its group.
	 */
	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener(){
		public void onListenerCallBack(int cmd, int position, int arg1,
				int arg2) {
			HashMap<String, Object> hmDev = m_listData.get(position).getDevMap();
			int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
			switch (cmd) {
				case 0:{//跳转子设备界面
					// The intent is prepared for every type but started only for 19 (color LED)
					// and 21 (color temperature LED). Type 12 shows the door-lock dialog instead.
					Intent intent = new Intent();
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_DEV_NUM", s32DevNo);
					intent.putExtra("IT_TITLE", XmlDevice.getStrValue((String) hmDev.get("Name")));
					switch (XmlDevice.getS32Value((String) hmDev.get("DevType"))) {
					case 12: {
						showDoorLockDialog(position);
					}
					break;
					case 19: {
						intent.setClass(GdPeripheralDevActivity.this,MaDevColorLedActivity.class);
						startActivity(intent);
					}
						break;
					case 21: {
						intent.setClass(GdPeripheralDevActivity.this,MaDevColorTempLedActivity.class);
						startActivity(intent);
					}
						break;
					default:
						LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String) hmDev.get("DevType")));
						break;
					}
				}
				break;
				case 1:{//编辑
					showEditDialog(position);
				}break;
				case 8:{//单键
					// arg2 becomes the index and arg1 the control value, matching reqCtrlDev's
					// (devNo, index, ctrl) order.
					reqCtrlDev(s32DevNo, arg2, arg1);
				}break;
				case 9:
				case 10:{
					// Same argument mapping as cmd 8, but the value is sent as Cmd instead of
					// OnOffStatus.
					reqCtrlDevCmd(s32DevNo, arg2, arg1);
				}break;
				default:
					LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
					break;
			}
		}
	};
	
	/**
	 * 显示删除设备的确定提示框
	 */
	private void showSureDialog(int position){
		// DevNo and name are read when the dialog is built. Confirming sends DelDev and shows the
		// wait dialog, and m_handler reloads the list if the reply reports success.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		
		HashMap<String, Object> hmDev = m_listData.get(position).getDevMap();
		final int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
		String strName = XmlDevice.getStrValue((String)hmDev.get("Name"));
		
		builder.setMessage(new StringBuilder(getString(R.string.all_del)).append(" ").append(strName).toString());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", hmLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				
				m_dialogWait.show();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

  	/**
  	 * Reads /Root/Home/DevList/Total from a DevList reply. A missing node or an expression error
  	 * gives 0, and with 0 the handler requests no further page.
  	 */
  	private int getTotal(Document document) {  
        XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try {  
            Node node = (Node) path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);  
            if (node != null) {  
            	return XmlDevice.getResultValue(node);
            }  
        } catch (XPathExpressionException e) {  
            e.printStackTrace();  
        }  
        return 0;  
    }  

  	/**
  	 * Reads /Root/Home/DevList/Offset the same way. A missing node also yields 0, which m_handler
  	 * treats as a first page and so resets the devices gathered so far.
  	 */
  	private int getOffset(Document document) {  
        XPathFactory xpfactory = XPathFactory.newInstance();  
        XPath path = xpfactory.newXPath();  
        try {  
            Node node = (Node) path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);  
            if (node != null) {  
            	return XmlDevice.getResultValue(node);
            }  
        } catch (XPathExpressionException e) {  
            e.printStackTrace();  
        }  
        return 0;  
    }

	@Override
	protected void onDestroy() {
		if( m_broadcastReceiverNotice != null ){
			unregisterReceiver(m_broadcastReceiverNotice);
		}
		
		// Requests show this dialog, so it can still be open if a reply has not arrived yet.
		if( m_dialogWait.isShowing() ){
			m_dialogWait.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		// ACTION_SUB_DEV_ALARM_JSON is the only action this activity listens for.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
		registerReceiver(m_broadcastReceiverNotice, intentFilter);
	}
	
	/**
	 * Parses the IT_ALARM_INFO extra as JSON and reloads the list when its Id equals this host's
	 * id. A missing extra, a parse error or an absent Id is caught and printed, leaving the list
	 * unchanged.
	 */
	private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String strAction = intent.getAction();
			if ( !TextUtils.isEmpty(strAction) ) {
				if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON")) {
					String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
					try {
						JSONObject rootJSON = new JSONObject(strAlarmInfo);
						String strDevId = rootJSON.getString("Id");
						if( m_strDevId.equals(strDevId) ){
							reqDeviceList(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	};
	
	/**
	 * 控制设备
	 */
	private void reqCtrlDev(int devNo, int index, int ctrl) {
		// Sends CtrlDev with an on/off value. The reply only produces a success or failure toast;
		// the list is not reloaded.
		m_dialogWait.show();

		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(index));
		hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
		hmLabel.put("OnOffStatus", XmlDevice.setS32Value(ctrl));

		byte[] tap = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, tap, 41222);
	}
	
	/**
	 * 控制设备
	 */
	private void reqCtrlDevCmd(int devNo, int index, int ctrl) {
		// Same CtrlDev request as reqCtrlDev, but the value goes in Cmd rather than OnOffStatus.
		m_dialogWait.show();

		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(index));
		hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(ctrl));

		byte[] tap = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, tap, 41222);
	}

	private void reqCtrlDevDoor(int iDevNo, String Pwd) {
		// Unlock request: Index is always 0 and Cmd is always 1, with the entered password in Pwd.
		m_dialogWait.show();

		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Index", XmlDevice.setS32Value(0));
		hmLabel.put("DevNo", XmlDevice.setS32Value(iDevNo));
		hmLabel.put("Cmd", XmlDevice.setS32Value(1));
		hmLabel.put("Pwd", XmlDevice.setStrValue(Pwd));

		byte[] tap = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, tap, 41222);
	}

	/**
	 * 请求主机区域列表
	 */
	private void reqAreaList() {
		// Requests the host's area list from offset 0; m_handler answers an AreaList reply by
		// loading the device list from offset 0.
		m_dialogWait.show();

		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));

		byte[] tap = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel,
				new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(m_handler, tap, 41222);
	}

	/**
	 * offset counts every device already received, hidden ones included. Each page shows the wait
	 * dialog again.
	 */
	private void reqDeviceList(int offset){
		m_dialogWait.show();

		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(offset));

		byte[] tap = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel,
				new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(m_handler, tap, 41222);
	}

	/**
	 * 在Handler对象创建的线程中，才能更新UI
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			// Only CMD_XML messages are handled. The wait dialog is cancelled for any XML reply
			// before it is routed.
			if (msg.what == MsgDefined.CMD_XML) {
				if (m_dialogWait.isShowing()) {
					m_dialogWait.cancel();
				}
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String sArrayLabel[] = stDocument.getArrayLabels();
				// The last label is compared against the command names used by the request
				// methods: AreaList, DevList, DelDev, EditDev and CtrlDev.
				String sLastNodeLabel = sArrayLabel[sArrayLabel.length - 1];

				if( "AreaList".equals(sLastNodeLabel) ){
					reqDeviceList(0);
				} else if( "DevList".equals(sLastNodeLabel) ){
					// m_listData is rebuilt on every page from all devices gathered so far, not
					// only from the new page.
					m_listData.clear();
					// A page at offset 0 starts a fresh load, dropping earlier devices and the
					// hidden count. Later pages append to them.
					if( getOffset(document) == 0 ){
						m_listAreaDev.clear();
						m_s32DeviceCtrlTypeGpioNumber = 0;
					}
					HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, sArrayLabel, "DevNo");
					if (hashMapData != null) {
						List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
						for (@SuppressWarnings("rawtypes") Iterator it = hashMapData.entrySet().iterator(); it.hasNext();) {
							@SuppressWarnings("unchecked")
							Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
							HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
							int s32CtrlType = 0;
							try {
								// A CtlType that does not parse as an integer counts as 0, so that
								// device is shown.
								s32CtrlType = Integer.parseInt(XmlDevice.getStrResult((String)hmDev.get("CtlType")));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if(s32CtrlType!=10){	//控制类型为10的设备不显示
								listAreaDev.add(hmDev);
							} else {
								m_s32DeviceCtrlTypeGpioNumber++;
							}
						}
						m_listAreaDev.addAll(listAreaDev);
						m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
						m_smartDeviceAdapter.notifyDataSetChanged(m_listData);

						// Example: Total 25, and the first page holds 10 devices, 2 of them with
						// CtlType 10. Then 8 are kept and 2 hidden, giving offset 10, which is
						// below 25, so the page at offset 10 is requested. If the sum is 0, paging
						// stops, so an empty reply cannot loop.
						int s32Offset = m_listAreaDev.size() + m_s32DeviceCtrlTypeGpioNumber;
						if( s32Offset > 0 &&  s32Offset < getTotal(document)){
							reqDeviceList(s32Offset);
						}
					} else {
						// No device map could be parsed. m_listData, already cleared, is rebuilt
						// from the devices held and the adapter is notified of the change.
						m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
						m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
						return false;
					}
				} else if("DelDev".equals(sLastNodeLabel) || "EditDev".equals(sLastNodeLabel)) {
					// Success shows a toast and reloads from offset 0; failure only shows a toast.
					if( XmlDevice.parseReqIsSuccess(document) ){
						ToastUtil.showTips(R.string.all_ctrl_success);
						reqDeviceList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if("CtrlDev".equals(sLastNodeLabel)) {
					// Control replies only report the result; the list is not reloaded.
					if( XmlDevice.parseReqIsSuccess(document) ){
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else {
					LogUtil.d("lastLabel is " + sLastNodeLabel);
				}
			}
			return false;
		}
	});
}
