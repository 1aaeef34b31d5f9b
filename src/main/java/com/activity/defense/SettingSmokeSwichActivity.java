/*
 * Shows up to eight smoke-switch devices belonging to one host device, and lets the user
 * long-press a slot to either switch that device on or rename it. The device list comes from one
 * of two request paths, chosen in onCreate from IT_DEV_SOURCE: XML requests through reqTap, or a
 * struct request for the smoke device group. Every reply arrives on m_handler, which rebuilds
 * m_listData and calls showName. Slot numbers stay consistent because showName and getSlotData
 * both count CtlType-10 entries in the same list order. Each request calls changeState(1), and
 * each of the three handled reply kinds calls changeState(0), so the loading animation runs only
 * while a reply is pending.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmokeSwith;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSmokeSwichActivity extends MaBaseActivity{
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private AlertDialog m_dialog;
	/**
	 * Host device id taken from the IT_DEV_ID extra; it is passed into every XML request and into
	 * setDeviceInfo.
	 */
	private String m_strDevId;
	private EditText m_etEditName;
	/**
	 * Set to true only in reqAreaDevListStruct. Once set, switching goes through reqCtrlSmoke
	 * instead of the XML CtrlDev request, and the rename button is hidden.
	 */
	private boolean m_bIsGSM;
	/**
	 * Each entry maps keys such as CtlType, Name, AreaNo and DevNo to String values. The handler
	 * replaces or refills this list on every device-list reply.
	 */
	private List<HashMap<String,Object>> m_listData;
	/**
	 * Slot rows 0 to 7, matched by index to the text views below. showName sets a row visible when
	 * it writes a name into it.
	 */
	private LinearLayout m_llSwich0,m_llSwich1,m_llSwich2,m_llSwich3,
					m_llSwich4,m_llSwich5,m_llSwich6,m_llSwich7;
	private TextView m_tvSwich0,m_tvSwich1,m_tvSwich2,m_tvSwich3,
					m_tvSwich4,m_tvSwich5,m_tvSwich6,m_tvSwich7;
	
	
	/** 弹框控件监听 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		// Both custom dialogs share this listener. m_dialog is dismissed first, so any button
		// closes the current dialog, even on the branch that returns early after a failed length
		// check.
		@Override
		public void onClick(View v) {
			m_dialog.dismiss();
			switch (v.getId()) {
			
			
			// 编辑名字弹框的取消
			case R.id.tv_cancel_edit_name:
				
				break;

			case R.id.tv_cancel:

				break;

			// 编辑名字弹框的确定
			case R.id.tv_sure:
				String strEditName = m_etEditName.getText().toString();
				int s32Length = 0;
				try {
					s32Length = strEditName.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				// The limit counts UTF-8 bytes, not characters. For example, five 3-byte
				// characters make 15 bytes and pass, while six make 18 bytes and are rejected. If
				// the encoding lookup throws, the length stays 0 and the name is sent.
				if (s32Length > 16) {
					String strTips = getString(R.string.setting_edit_input_length_tips);
					ToastUtil.showTips(String.format(strTips, 16));
					return;
				}
				
				// The tag is the entry map that editDeviceDialog passed on through editNameDialog.
				// Its values are Strings, so DevNo is parsed with changeStrToS32 before the
				// EditDev request.
				HashMap<String,String> hmData = (HashMap<String, String>) v.getTag();
				reqEditDevName(XmlDevice.changeStrToS32(hmData.get("DevNo")),strEditName);
				break;

			// 常态化控制
			case R.id.tv_ctrl_dev:
				
				
				// The switch command is not sent directly; ctrlDialog asks the user to confirm
				// first.
				HashMap<String,String> hmCtrlDev = (HashMap<String, String>) v.getTag();
				ctrlDialog(XmlDevice.changeStrToS32(hmCtrlDev.get("DevNo")));
				break;
				
			// 编辑名字
			case R.id.tv_edit_dev:
				HashMap<String,String> hmEditDev = (HashMap<String, String>) v.getTag();
				editNameDialog(hmEditDev);
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Maps each of the eight slot rows to a slot index from 0 to 7. Returning false leaves the
	 * long-press unconsumed.
	 */
	View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int s32SelNum = -1;
			
			switch (v.getId()) {
			case R.id.ll_swich_0:
				s32SelNum = 0;
				break;
				
			case R.id.ll_swich_1:
				s32SelNum = 1;
				break;
				
			case R.id.ll_swich_2:
				s32SelNum = 2;
				break;
				
			case R.id.ll_swich_3:
				s32SelNum = 3;
				break;
				
			case R.id.ll_swich_4:
				s32SelNum = 4;
				break;
				
			case R.id.ll_swich_5:
				s32SelNum = 5;
				break;
				
			case R.id.ll_swich_6:
				s32SelNum = 6;
				break;
				
			case R.id.ll_swich_7:
				s32SelNum = 7;
				break;
				
			default:
				break;
			}
			
			// Slot numbers count CtlType-10 entries in list order, as showName fills them.
			if(s32SelNum != -1){
				// While no list has arrived yet, long-pressing a slot opens nothing.
				if(m_listData.size() == 0){
					return false;
				}
				
				HashMap<String,Object> hm = getSlotData(s32SelNum);
				if(hm != null){
					editDeviceDialog(hm);
				}
			}
			

			return false;
		}
	};
	
	/**
	 * Receives replies to every request made here, on the thread that owns the handler, so it can
	 * touch views directly.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// XML请求应答
			case MsgDefined.CMD_XML:{
				StructDocument stDocument = (StructDocument) msg.obj;
				Document doc = stDocument.getDocument();
				String [] arrLabel = stDocument.getArrayLabels();
				// The last label in the reply path names the request that produced it, for example
				// AreaDevList or EditDev.
				String strReqType = arrLabel[arrLabel.length - 1];
				
				changeState(0);
				
				if("CtrlDev".equals(strReqType)){
					XmlDevice.showXmlResultToastTips(doc);
				}
				
				// 设备列表获取
				else if("DevList".equals(strReqType) || "AreaDevList".equals(strReqType)){
					m_listData.clear();
					// The parsed "Ln" list replaces m_listData outright, so the clear on the line
					// above only empties the previous list object.
					HashMap<String, Object> dusPara = XmlDevice.parseLnListNoType(doc,arrLabel);
					m_listData = (List<HashMap<String, Object>>) dusPara.get("Ln");
					
					showName();
				}
				
				// 编辑设备回复
				else if("EditDev".equals(strReqType)){
					XmlDevice.showXmlResultToastTips(doc);
					// A rename reply, whether it succeeded or failed, triggers a reload of the
					// area list so the slot names are refreshed.
					reqAreaDevListXml();
				}
				
				else{
					LogUtil.d("lastLabel=" + strReqType);
				}
				
				break;
			}
			
			// 烟感开关设备组获取
			case 36912: {
				changeState(0);
				StructSmokeSwith stSmokeSwith = (StructSmokeSwith) msg.obj;
				if (stSmokeSwith == null)
					break;
				m_listData.clear();

				StructSmokeSwith.SmokeSwith[] arrStSData = stSmokeSwith.getStSmokeSwith();
				for (int i = 0; i < arrStSData.length; i++) {
					if (arrStSData[i].getAreaNo() == 0 || arrStSData[i].getDevNo() == 0)
						continue;

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("CtlType", "10");
					hm.put("Name", arrStSData[i].getDevName());
					hm.put("AreaNo", arrStSData[i].getAreaNo() + "");
					hm.put("DevNo", arrStSData[i].getDevNo() + "");

					m_listData.add(hm);
				}

				showName();
				break;
			}

			// 下发信息返回
			case 36913:{
				changeState(0);
				// arg1 of 0 means the struct control request succeeded; any other value shows the
				// failure tip.
				if(msg.arg1 == 0){
					ToastUtil.showTips(R.string.all_ctrl_success);
				}else{
					ToastUtil.showTips(R.string.all_ctrl_fail);
					return false;
				}
				break;
			}
				
				
			default:
				LogUtil.d("message.what="+msg.what);
				break;
			}
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_smoke_swich);
		
		setBackButton();
		setTitle(R.string.setting_smoke_switch);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared and the AnimationDrawable is set as the background, so what shows
		// is the background frames that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		int s32DevSource = intent.getIntExtra("IT_DEV_SOURCE", 0);
		
		
		m_listData = new ArrayList<HashMap<String,Object>>();
		
		//绑定视图
		m_llSwich0 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_0, m_onLongClickListener);
		m_llSwich1 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_1, m_onLongClickListener);
		m_llSwich2 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_2, m_onLongClickListener);
		m_llSwich3 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_3, m_onLongClickListener);
		m_llSwich4 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_4, m_onLongClickListener);
		m_llSwich5 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_5, m_onLongClickListener);
		m_llSwich6 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_6, m_onLongClickListener);
		m_llSwich7 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_7, m_onLongClickListener);
		
		m_tvSwich0 = (TextView) findViewById(R.id.tv_swich_0);
		m_tvSwich1 = (TextView) findViewById(R.id.tv_swich_1);
		m_tvSwich2 = (TextView) findViewById(R.id.tv_swich_2);
		m_tvSwich3 = (TextView) findViewById(R.id.tv_swich_3);
		m_tvSwich4 = (TextView) findViewById(R.id.tv_swich_4);
		m_tvSwich5 = (TextView) findViewById(R.id.tv_swich_5);
		m_tvSwich6 = (TextView) findViewById(R.id.tv_swich_6);
		m_tvSwich7 = (TextView) findViewById(R.id.tv_swich_7);
		
		// A missing IT_DEV_SOURCE defaults to 0 and takes the XML path; any value other than 0 or
		// 1 takes the struct path.
		if(s32DevSource == 0 || s32DevSource == 1){
			reqAreaDevListXml();
		}else{
			reqAreaDevListStruct();
		}
		
		
	}
	
	/**
	 * Requests the device list of area 1. The label array names the reply fields to read, and the
	 * reply comes back through the AreaDevList branch of m_handler.
	 */
	private void reqAreaDevListXml() {
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("AreaNo", XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"AreaDevList", editMapLabel, new String[] { "AreaNo", "Total", "Offset", "Ln" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * Requests the paged DevList starting at s32Offset. Its reply goes through the same handler
	 * branch, which replaces m_listData with that one page.
	 */
	private void reqDeviceList(int s32Offset) {
		changeState(1);
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel, new String[]{"Total", "Ln", "Offset"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/**
	 * m_bIsGSM is set before the request, so every later control and edit in this activity uses
	 * the struct path. The device id is given to the singleton before the group request.
	 */
	private void reqAreaDevListStruct() {
		m_bIsGSM = true;
		changeState(1);
		NetManage.getSingleton().setDeviceInfo(m_strDevId);
		NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
	}
	
	/** 常态化操作 */
	private void ctrlDialog(final int s32Index){
		// The confirm button sends the switch-on command for the given device number. This dialog
		// is not stored in m_dialog, so the shared listener never dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingSmokeSwichActivity.this);
		builder.setMessage(R.string.setting_smoke_switch_open_sure);
		builder.setTitle(R.string.all_tips);
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int s32Which) {
						reqCtrlSmokeSwich(s32Index);
						dialog.cancel();
					}
				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int s32Which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	/** 编辑名称弹框 */
	protected void editNameDialog(HashMap<String, String> hmData) {

		// m_etEditName is rebound on every call, so the sure button reads the field of the dialog
		// currently shown. The entry map rides on that button as its tag.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingSmokeSwichActivity.this);
		View view = View.inflate(SettingSmokeSwichActivity.this,
				R.layout.dialog_device_edit_name, null);

		TextView tvSureEditName = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_sure, m_onClickListener);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		tvSureEditName.setTag(hmData);
		
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name,
				m_onClickListener);

		m_dialog = builder.create();

		// Setting the view on the created dialog with zero spacing removes the default padding
		// around the custom layout.
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();

	}
	
	
	/** 编辑设备弹框 */
	protected void editDeviceDialog(HashMap<String, Object> hmData) {

		// Both buttons carry the entry map as their tag. The rename button is hidden in struct
		// mode because renaming sends an XML EditDev request.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingSmokeSwichActivity.this);
		View view = View.inflate(SettingSmokeSwichActivity.this,
				R.layout.dialog_sw_device_edit, null);

		TextView tvCtrlDev = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_ctrl_dev, m_onClickListener);
		
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_edit_dev, m_onClickListener);
		if(m_bIsGSM)
			tvEditDev.setVisibility(View.GONE);
		
		tvCtrlDev.setTag(hmData);
		tvEditDev.setTag(hmData);
		
		ViewUtil.setViewListener(view, R.id.tv_cancel,
				m_onClickListener);

		m_dialog = builder.create();

		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();

	}
	
	
	/** 下发常态 */
	private void reqCtrlSmokeSwich(int s32Index){
		// Both branches send a switch-on value of 1. The struct reply comes back as message 36913,
		// and the XML reply returns through the CtrlDev branch of m_handler.
		changeState(1);
		if (m_bIsGSM) {
			NetManage.getSingleton().reqCtrlSmoke(m_handler, s32Index, 1);

		} else {
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("DevNo", XmlDevice.setS32Value(s32Index));
			editMapLabel.put("OnOffStatus", XmlDevice.setS32Value(1));
			byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
					"Home", "CtrlDev", editMapLabel, null);
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		}
	}
	
	/**
	 * The name is sent with XML EditDev whatever the mode; the reply triggers the EditDev branch,
	 * which then reloads the list.
	 */
	private void reqEditDevName(int s32Index,String strDevName){
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("DevNo", XmlDevice.setS32Value(s32Index));
		editMapLabel.put("Name", XmlDevice.setStrValue(strDevName));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
				"Home", "EditDev", editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	
	/**
	 * State 0 stops the animation and hides the view; state 1 shows the view, then starts the
	 * animation. Any other value does nothing.
	 */
	private void changeState(int s32State) {
		
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}
	
	
	/** A missing or non-numeric CtlType parses as 0, so the entry is not a smoke switch. */
	private static int getCtrlType(HashMap<String, Object> hm) {
		try {
			return Integer.parseInt((String) hm.get("CtlType"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/** Returns the CtlType-10 entry shown in the given slot, or null if there is none. */
	private HashMap<String, Object> getSlotData(int s32Slot) {
		// Counts only CtlType-10 entries. For example, with entries [10:A, 3:B, 10:C], slot 0
		// gives A, slot 1 gives C, and slot 2 gives null.
		int s32Index = 0;
		for (HashMap<String, Object> hm : m_listData) {
			if (getCtrlType(hm) != 10)
				continue;
			if (s32Index == s32Slot)
				return hm;
			s32Index++;
		}
		return null;
	}
	
	protected void showName() {
		// Fills slots in list order, skipping entries whose CtlType is not 10. Entries past the
		// eighth match still increment the index but hit the default branch and are not shown.
		int s32Index = 0;
		
		for (HashMap<String, Object> hm : m_listData) {
			
						
			int s32CtrlType = getCtrlType(hm);
			
			if(s32CtrlType != 10)
				continue;
			
			
			String strName = (String) hm.get("Name");
			
			
			switch (s32Index) {
			case 0:
				m_llSwich0.setVisibility(View.VISIBLE);
				m_tvSwich0.setText(strName);
					break;

			case 1:
				m_llSwich1.setVisibility(View.VISIBLE);
				m_tvSwich1.setText(strName);
				break;
				
			case 2:
				m_llSwich2.setVisibility(View.VISIBLE);
				m_tvSwich2.setText(strName);
				break;
				
			case 3:
				m_llSwich3.setVisibility(View.VISIBLE);
				m_tvSwich3.setText(strName);
				break;
				
			case 4:
				m_llSwich4.setVisibility(View.VISIBLE);
				m_tvSwich4.setText(strName);
				break;
				
			case 5:
				m_llSwich5.setVisibility(View.VISIBLE);
				m_tvSwich5.setText(strName);
				break;
				
			case 6:
				m_llSwich6.setVisibility(View.VISIBLE);
				m_tvSwich6.setText(strName);
				break;
				
			case 7:
				m_llSwich7.setVisibility(View.VISIBLE);
				m_tvSwich7.setText(strName);
				
				break;

			default:
				break;
			}
			
			s32Index++;	
		}
		
	}
	
}
