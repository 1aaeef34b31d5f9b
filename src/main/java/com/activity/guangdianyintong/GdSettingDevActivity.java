/*
 * Shows a four-entry device settings list for the device named in the launching intent, and opens
 * the matching settings screen on a tap with the same device extras passed along. It also holds an
 * XML request path for firmware updates. A request method shows the loading dialog and sends XML
 * through NetManage with m_handler as the reply target. The handler dismisses that dialog, then
 * either reports the result with a toast or shows a dialog. Confirming in the update dialog sends
 * the Update request, and its reply comes back through the same handler.
 */
package com.activity.guangdianyintong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.SettingDeviceInfoActivity;
import com.activity.defense.SettingLogActivity;
import com.activity.defense.SettingNetworkActivity;
import com.activity.defense.SettingPanelActivity;
import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class GdSettingDevActivity extends MaBaseActivity {
	private List<StructEditItem> m_listStructEditItem;
	private ListView m_lvSetting;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * Device identity read from the launching intent in onCreate. It is passed unchanged to each
	 * child screen, and the id is also passed to the update requests.
	 */
	private String m_strDevId;
	private long m_s64DevType;
	private int m_s32DevCh;
	private int m_s32SourceType;
	private String m_strDevDid;
	
    /**
     * Shown when an update request is sent, and dismissed when its reply arrives or the activity
     * is destroyed.
     */
    private LoadingDialog m_loadingDialog;

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
		{
			// Every target screen gets the same five device extras, under the same keys this
			// activity reads in onCreate.
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			intent.putExtra("IT_DEV_CH", m_s32DevCh);
			intent.putExtra("IT_DEV_TYPE", m_s64DevType);	
			intent.putExtra("IT_DEV_DID", m_strDevDid);	
			intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);	

			// The post-incremented counter compares the position with 0, 1, 2 and 3 in turn, so
			// the branch order must match the order items are added in onCreate. Position 2, for
			// example, fails the checks against 0 and 1 and opens the log screen.
			int s32Index = 0;

			if(s32Position == s32Index++){
				intent.setClass(GdSettingDevActivity.this, SettingNetworkActivity.class);
			}else if(s32Position == s32Index++){
				intent.setClass(GdSettingDevActivity.this, SettingPanelActivity.class);
			}else if(s32Position == s32Index++){
				intent.setClass(GdSettingDevActivity.this, SettingLogActivity.class);
			}else if(s32Position == s32Index++){
				intent.setClass(GdSettingDevActivity.this, SettingDeviceInfoActivity.class);
			}

			startActivity(intent);
		}		
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Only XML replies are handled here; the last entry of the label path says which
			// request a reply belongs to.
			if(message.what == MsgDefined.CMD_XML){
				StructDocument stDocument = (StructDocument)message.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strThirdLabel = arrayLabels[arrayLabels.length-1];
				
				if ("CheckUpdate".equals(strThirdLabel)){
					if(m_loadingDialog.isShowing()){
						m_loadingDialog.dismiss();
					}
			    	// For a successful CheckUpdate reply, the Update value decides the outcome: T
			    	// offers the update, F reports that the firmware is already current, and any
			    	// other value, including a missing one, is shown as a failure.
			    	if(XmlDevice.parseReqIsSuccess(document)){
						Map<String, String> map = XmlDevice.parseThird(document);
						String strUpdate = XmlDevice.getStrValue(map.get("Update"));

						if ("T".equals(strUpdate)){
							showDialog();
						}
						else if ("F".equals(strUpdate)){
							ToastUtil.showTips(R.string.setting_dev_already_latest_version);
						}else{
							ToastUtil.showTips(R.string.all_ctrl_fail); 	
						}
					}else{			
						ToastUtil.showTips(R.string.all_ctrl_fail); 	
					}							
			    }else if ("Update".equals(strThirdLabel)){
					if(m_loadingDialog.isShowing()){
						m_loadingDialog.dismiss();
					}
			    	// A successful Update reply only confirms that the device accepted the
			    	// request, and the user is told with a one-button notice.
			    	if(XmlDevice.parseReqIsSuccess(document)){
			    		showPromptDevUpdateDialog();
					}else{			
						ToastUtil.showTips(R.string.all_ctrl_fail); 	
					}							
				}
			}	
			// Returning false leaves the message unconsumed, so Handler.handleMessage still runs
			// after this callback.
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		setTitle(R.string.title_setting);
		setBackButton();

		m_lvSetting = (ListView)findViewById(R.id.lv_setting);
		Intent intent = getIntent();	
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);	
		m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);	
		m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
		m_strDevDid = intent.getStringExtra("IT_DEV_DID");

		// The order in which items are added here fixes the position-to-screen mapping in the
		// click listener.
		m_listStructEditItem = new ArrayList<StructEditItem>();

		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));	
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_panel), null, 7));	
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_log), null, 7));	
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_info), null, 7));	

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// Created last in onCreate; every later request and reply path calls it without a null
		// check.
		m_loadingDialog = new LoadingDialog(this);
	}
	
	/**
	 * Asks the device whether newer firmware exists. The expected reply carries an Update value
	 * that the handler's CheckUpdate branch reads, and the map sends no extra parameters.
	 */
	private void reqDetectDevUpdate(String strDevId)
	{
		m_loadingDialog.show();

		Map<String, String> map = new HashMap<String, String>();

		byte[] bytesXml = XmlDevice.setSimplePara(strDevId,
				"Client", "CheckUpdate", map, new String[]{"Update"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * Asks the device to start updating. The reply arrives under the Update label and shows the
	 * prompt dialog on success.
	 */
	private void reqDevUpdate(String strDevId)
	{
		m_loadingDialog.show();
		
		Map<String, String> map = new HashMap<String, String>();
		
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Client", "Update", map);	
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 * A non-cancelable notice whose single button just closes it.
	 */
	private void showPromptDevUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update);
		
		builder.setCancelable(false);
		
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();		
	}
	
	/**
	 * Offers to update now or later. Only the positive button sends a request; the negative one
	 * just closes the dialog.
	 */
	private void showDialog(){	    	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.setting_dev_detected_latest_version);

	    builder.setCancelable(false);
	    builder.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	reqDevUpdate(m_strDevId);
	        }
	    });
	    builder.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.setCanceledOnTouchOutside(true);
	    alert.show();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Dismissing here keeps a still-open loading dialog from outliving its activity's window.
		if(m_loadingDialog.isShowing()){
			m_loadingDialog.dismiss();
		}
	}
}
