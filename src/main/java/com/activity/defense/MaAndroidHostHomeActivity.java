/*
 * Offers one-click arm, stay and disarm for the device whose DevId arrives in the IT_HMDATA map.
 * Each tap shows a loading dialog, selects the device in NetManage and sends a JSON command.
 * m_handler hides the dialog when a reply arrives and shows a success or failure tip based on its
 * Ack.
 */
package com.activity.defense;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class MaAndroidHostHomeActivity extends Activity {
	
	private HashMap<String, Object> m_hmData;
	private String m_strDevId;
    private LoadingDialog m_dialogWait;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_android_host_home);	
		
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListener);
        
        // Without the map there is no device to address, so the activity closes at once.
        m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
        	finish();
        	return;
		}
        
        m_strDevId = (String) m_hmData.get("DevId");
        m_dialogWait = new LoadingDialog(this);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {			
            switch (v.getId()) {
	            case R.id.ll_arm:
	            	// Each tap sends a single Cmd (112, 113 or 114), and the handler reacts to
	            	// replies carrying these same three Cmd values.
	            	reqOneClickSetting(112); // 一键布防
	            	break;
	            case R.id.ll_stay:
	            	reqOneClickSetting(113); // 一键留守
					break;
	            case R.id.ll_disarm:
	            	reqOneClickSetting(114); // 一键撤防
					break;	            	
	            default:
	                break;
            }
        }
    };
    
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 41226: // JSON 应答
				LogUtil.d("CMD_JSON=" + (String)msg.obj);
				// The wait dialog is dismissed for every JSON reply before parsing, so it closes
				// even when the body cannot be parsed.
				changeState(2);
                try {
                    JSONObject jsobj = new JSONObject((String)msg.obj);
                    int s32Cmd = jsobj.getInt("Cmd");
                    switch ( s32Cmd ) {
	                    case 112:
	                    case 113:
	                    case 114:
		        			// Ack 0 counts as success for all three commands; any other value
		        			// shows the failure tip.
		        			if (jsobj.getInt("Ack") == 0) {
		        				ToastUtil.showTips(R.string.all_ctrl_success);
		        			}else{
		        				ToastUtil.showTips(R.string.all_ctrl_fail);
		        			}
	        				break;	                    	
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
				default:
					break;
			}
		};
	};
	
	private void reqOneClickSetting(int s32Cmd) {
		// State 1 must run before the request: it selects this device in NetManage and shows the
		// wait dialog that state 2 later dismisses.
		changeState(1);
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("Cmd", s32Cmd);
			
			byte[] bytesXml = jsobj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any value other than 1 or 2 is ignored.
	 */
	private void changeState(int s32State){
		switch (s32State) {
		case 1:
			NetManage.getSingleton().setDeviceInfo(m_strDevId);
			m_dialogWait.show();
			break;
		case 2:
			m_dialogWait.dismiss();
			break;
		default:
			break;
		}	
	}
	
}
