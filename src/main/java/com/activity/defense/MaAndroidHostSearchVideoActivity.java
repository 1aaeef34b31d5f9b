/*
 * Lists video sources found by a search the device runs, and returns the chosen one to the caller.
 * onCreate starts the search by sending a JSON command through NetManage, with m_handler as the
 * reply target, while a loading dialog shows. Each JSON reply closes the dialog; a Cmd 87 reply
 * carrying an Ip adds a list entry. Choosing an entry or pressing Back sends the stop command, and
 * choosing also returns that entry's Ip and Path and finishes.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostVideoInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaAndroidHostSearchVideoActivity extends MaBaseActivity {
	private ListView                       m_lvSetting;
	private AdapterSearchVideo             m_adapterSearchVideo;
	private List<AndroidHostVideoInfo>	   m_listSearchVideo;
	private LoadingDialog 				   m_loadingDialog;
	private String                         m_strDevId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();

		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system); 
		// Must be read before searchVideo, because changeState(1) passes it to NetManage before
		// each request.
		m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system); 
		m_listSearchVideo = new ArrayList<AndroidHostVideoInfo>();
		m_adapterSearchVideo = new AdapterSearchVideo(); 
		m_lvSetting.setAdapter(m_adapterSearchVideo);
		m_loadingDialog = new LoadingDialog(this);
		searchVideo(true);
	}
	
	// true starts the video search (cmd 85), false stops it (cmd 86)
	private void searchVideo(boolean s32SwitchOn) {
		changeState(1);
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("Cmd", s32SwitchOn ? 85 : 86);
			
			String strJsonReq = jsonObj.toString();
			byte[] byXmlReq = strJsonReq.getBytes();
			
			// The reply comes later through m_handler; an exception while building the request is
			// only printed.
			NetManage.getSingleton().reqDeviceJson(m_handler,  byXmlReq);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 1: request in progress, 0: request finished
	private void changeState(int s32State) {
		switch (s32State)
		{
		case 1:
			// Runs before every request so NetManage sends the command to this device.
			NetManage.getSingleton().setDeviceInfo(m_strDevId);
			m_loadingDialog.show();
			break;
			
		case 0:
			m_loadingDialog.cancel();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that created the activity; list
	 * and adapter updates therefore happen there.
	 */
	private Handler m_handler = new Handler() {
		
        public void handleMessage(Message msg) 
        {
        	// JSON reply from the device
        	if (msg.what == 41226)
            {
        		LogUtil.d("CMD_JSON=" + (String)msg.obj);
        		// The dialog closes on any JSON reply, whatever its Cmd, before the reply is
        		// parsed.
        		changeState(0);
        		
        		int u32Cmd = 0;
        		
        		try 
        		{			
        			JSONObject jsonContent = new JSONObject((String)msg.obj);
        			u32Cmd = jsonContent.getInt("Cmd");
        			switch (u32Cmd)
        			{
        			case 87:
        				// isNull skips replies where Ip is missing or JSON null. Path is still
        				// required: for {"Cmd":87,"Ip":"a"}, getString("Path") throws, the catch
        				// prints it, and nothing is added.
        				if (!jsonContent.isNull("Ip"))
        				{
        					AndroidHostVideoInfo searchVideoInfo = new AndroidHostVideoInfo();
        					searchVideoInfo.setIp(jsonContent.getString("Ip"));
        					searchVideoInfo.setPath(jsonContent.getString("Path"));
        					m_listSearchVideo.add(searchVideoInfo);
        					m_adapterSearchVideo.notifyDataSetChanged();
        				}
        				break;
        				
        			default:
        				break;
        			}
				} 
        		catch (Exception e) 
        		{
					e.printStackTrace();
				}
            }
        };
    };

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent)
    {
    	// The zero-repeat check sends the stop command once per press. super still handles Back
    	// and closes the screen.
    	if (KeyEvent.KEYCODE_BACK == s32KeyCode && keyEvent.getRepeatCount() == 0) {
			searchVideo(false);
		}
		
		return super.onKeyDown(s32KeyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
    	// Closes a dialog that may still be showing when the activity goes away.
    	changeState(0);
    	super.onDestroy();
    }
    
    public class AdapterSearchVideo extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listSearchVideo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;	
			// A new row is inflated on every call; convertView is not reused.
			view = LayoutInflater.from(MaAndroidHostSearchVideoActivity.this).inflate(R.layout.item_ma_string_with_add, null);
			
			final AndroidHostVideoInfo searchVideoInfo = m_listSearchVideo.get(position);
			TextView tvPlace = (TextView)view.findViewById(R.id.tv_ip);
			tvPlace.setText(searchVideoInfo.getIp());
			
			ButtonUtil.setButtonListener(view, R.id.btn_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search is stopped before the result is set. Ip goes under
					// IT_RESULT_DATA_KEY and Path under IT_RESULT_DATA_KEY_2, with RESULT_OK.
					searchVideo(false);
					Intent intent = new Intent();
					intent.putExtra("IT_RESULT_DATA_KEY", searchVideoInfo.getIp());
					intent.putExtra("IT_RESULT_DATA_KEY_2", searchVideoInfo.getPath());
					setResult(RESULT_OK, intent);
					MaAndroidHostSearchVideoActivity.this.finish();
				}
			});
			
			return view;
		}
    	
	}
}
