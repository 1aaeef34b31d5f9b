/*
 * Lets the user pair peripheral devices with a host and add them to one of its areas. Tapping the
 * config area starts or stops a search by sending JSON commands through NetManage, and a
 * RadiationView animates while m_bIsAdding is true. Replies reach m_handler in three kinds: the
 * search acknowledgement, each newly reported device (added to m_listNewDev and shown), and add
 * results that mark matching rows. Tapping a row, or the manual button, opens a dialog whose
 * confirmed fields are sent as an add request. finish stops any running search and returns
 * RESULT_OK if something was added.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceAndroid;
import com.adapter.AdapterCallBackListener;
import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaAndroidHostAddPeripheralDevActivity extends MaBaseActivity {

	private	ListView m_listView;
	private AdapterAddSmartDeviceAndroid m_adapter;
	/**
	 * Holds the devices reported during the current search. The adapter shares this list, so each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<NewDevInfo> m_listNewDev;
	/**
	 * Holds the areas offered in the dialog's spinner; list indices match spinner positions.
	 */
	private ArrayList<AndroidHostAreaInfo> m_listArea;
	
    private RadiationView m_radiationView;
    private TextView m_tvStart;
    private AlertDialog m_addAreaDevDialog;
    
    /**
     * Spinner selections are kept in fields, so reopening the dialog starts on the last chosen
     * area and type.
     */
    private int m_s32SelectAreaPosition;
    private int m_s32SelectDevtypePosition;
    
    /**
     * Holds the enable switch of the open dialog; it is reset to true each time the dialog opens
     * and is sent as En.
     */
    boolean m_bIsDevEn;
    /**
     * True from the moment a search request is sent until the search is stopped or the host
     * refuses it.
     */
    private boolean m_bIsAdding;
    /**
     * Set once any add request is acknowledged; finish turns it into RESULT_OK for the caller.
     */
    private boolean m_bIsAdded;
    /**
     * Id of the latest add request, used to find the rows to mark when its acknowledgement
     * arrives.
     */
    private String m_strAddDevId;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_android_host_peripheral_dev_add);
		setBackButton();
		setTitle(R.string.peripheral_dev_code);
		// Points the shared NetManage at the device named by IT_DEV_ID, before any request from
		// this screen.
		NetManage.getSingleton().setDeviceInfo(getIntent().getStringExtra("IT_DEV_ID"));
		Button btn = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);	
		btn.setVisibility(View.VISIBLE);
		btn.setText(R.string.all_manual);
		
		m_listView = (ListView)findViewById(R.id.lv_setting_system);
		m_listNewDev = new ArrayList<>();
		m_adapter = new AdapterAddSmartDeviceAndroid(this, m_listNewDev, m_dapterCallBackListener);
		m_listView.setAdapter(m_adapter);	
		
		ArrayList<AndroidHostAreaInfo> listArea =(ArrayList<AndroidHostAreaInfo>) getIntent().getSerializableExtra("IT_DATA_KEY");
		m_listArea = new ArrayList<>();
		// Copies every area except the last one: an extra list of 4 areas gives m_listArea entries
		// 0 to 2.
		for (int i = 0; i < listArea.size()-1; i++) {
			m_listArea.add(listArea.get(i));
		}
		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
		
		m_radiationView = (RadiationView)findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(5);
		m_tvStart = (TextView)findViewById(R.id.tv_start);
	}
	
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only JSON replies are handled; the Cmd field picks the branch, and any parse or
			// missing-field error is printed and ignored.
			case 41226: // JSON 应答
                LogUtil.d("CMD_JSON=" + (String)msg.obj);
                try {
                    JSONObject jsobj = new JSONObject((String)msg.obj);
                    int s32Cmd = jsobj.getInt("Cmd");
                    switch ( s32Cmd ) {
                    	case  50: // 添加设备
            				if (jsobj.getInt("Ack") == 0) {
            					// On Ack 0, every listed row whose id equals the id of the last
            					// add request is flagged, so the adapter can redraw it as added.
            					m_bIsAdded = true;
            					for (NewDevInfo info : m_listNewDev) {
            						if (info.getId().equals(m_strAddDevId)) {
            							info.setAdded(true);
            						}
            					}
            					m_adapter.notifyDataSetChanged();
            					ToastUtil.showTips(R.string.all_ctrl_success);
            				}else{
            					ToastUtil.showTips(R.string.all_ctrl_fail);
            				}
                    		break;
                    	case  53: // 开始对码
                			// The search flag was already set when the request was sent, so only a
                			// refusal needs handling: the animation stops, the label goes back to
                			// start, and the flag is cleared without sending command 54.
                			if (jsobj.getInt("Ack") == 0) {
                				ToastUtil.showTips(R.string.peripheral_dev_start_config);
                			}else{
            				ToastUtil.showTips(R.string.all_ctrl_fail);
                				m_radiationView.stopRadiate();
                				m_tvStart.setText(getString(R.string.all_start));
                				
                				m_bIsAdding = false;
                			}
                    		break;          				
                    	case  55: // 上报新设备
                    		// Each report appends one row; rows are cleared only when a new search
                    		// is started from the config area.
                    		NewDevInfo newDevInfo = new NewDevInfo();
                			newDevInfo.setId(jsobj.getString("Id"));
                			newDevInfo.setType(jsobj.getInt("Type"));
                			m_listNewDev.add(newDevInfo);
                			m_adapter.notifyDataSetChanged();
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
	
    private AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {
        
        @Override
        public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, int s32Arg3) {
            // Command 1 from the adapter carries the tapped row index in s32Arg1, and that row's
            // id prefills the add dialog.
            if (s32Cmd == 1) {
            	NewDevInfo newDevInfo = m_listNewDev.get(s32Arg1);
            	showAddAreaDevDialog(newDevInfo.getId(), newDevInfo.getType());
            }
        }
    };	
    
    /**
     * Row model for one reported device; isAdded starts false and is set only by a successful add
     * reply.
     */
    public class NewDevInfo {
    	private String id;
    	private int type;
    	private boolean isAdded;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public boolean isAdded() {
			return isAdded;
		}
		public void setAdded(boolean isAdded) {
			this.isAdded = isAdded;
		}

    }
    
	/**
	 * Builds the Cmd 50 add request. The id is stored first so the reply can be matched, and the
	 * other fields come straight from the dialog.
	 */
	private void reqAddDev(int s32Area, String id, String name, int type, boolean en) {
		try {
			JSONObject jsobj = new JSONObject();
			m_strAddDevId = id;
			jsobj.put("Cmd", 50);
			jsobj.put("Area", s32Area);
			jsobj.put("Id", id);
			jsobj.put("Name", name);
			jsobj.put("Type", type);
			jsobj.put("En", en);
			
			byte[] bytesXml = jsobj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
	            case R.id.layout_config:
	            	// The same area toggles the search: while adding it stops the animation and
	            	// sends the stop command; otherwise it empties the device list and starts a
	            	// new search.
	            	if (m_bIsAdding) {
	            		m_radiationView.stopRadiate();
	            		m_tvStart.setText(getString(R.string.all_start));
		            	stopDevSearch();
					}else{
						m_radiationView.startRadiate();
	                	m_tvStart.setText(getString(R.string.all_stop));
		            	m_listNewDev.clear();
						m_adapter.notifyDataSetChanged();
	                    stratDevSearch();
					}
	            	break;
	            case R.id.btn_right:
	            	// Manual entry opens the add dialog with an empty id for the user to type.
	            	showAddAreaDevDialog("", 0);
	            	break;
            default:
                break;
            }
        }
    };
    

	
	private void stratDevSearch() {
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("Cmd", 53);
			byte[] bytesXml = jsobj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}	

        // Set after the request attempt even if building or sending it threw, so the next tap
        // takes the stop branch.
        m_bIsAdding = true;
		
	}
		
	private void stopDevSearch() {
		try {
			JSONObject jsobj = new JSONObject();
			jsobj.put("Cmd", 54);
			byte[] bytesXml = jsobj.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
        m_bIsAdding = false;
	}
	
	@Override
	public void finish() {		
		// Closing during a search sends command 54 first; RESULT_OK is set only if at least one
		// add was acknowledged.
		if (m_bIsAdding) {
			stopDevSearch();
		}
		
		if(m_bIsAdded){
			setResult(RESULT_OK);
		}
		
		super.finish();
	}
	
	private void showAddAreaDevDialog(String id, int type){
		// Each opening starts with the enable switch on; clicking the image view flips the field
		// and swaps between the on and off images.
		m_bIsDevEn = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		View view = View.inflate(this, R.layout.dialog_android_host_area_dev_add, null);
		final EditText etDevId = (EditText)view.findViewById(R.id.et_dev_id);
		final EditText etDevName = (EditText)view.findViewById(R.id.et_dev_name);
		etDevId.setText(id);
		
		ViewUtil.setViewListener(view, R.id.iv_dev_en, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            switch (v.getId()) {
	            case R.id.iv_dev_en:
	            	m_bIsDevEn = !m_bIsDevEn;
	            	if (m_bIsDevEn) {
	            		((ImageView)v).setImageResource(R.drawable.switch_on);	
					}else{
						((ImageView)v).setImageResource(R.drawable.switch_off);	            		
					}
	            	break;
	            default:
	                break;
	            }				
				
			}
		});		

        
        Spinner spAreaName = (Spinner)view.findViewById(R.id.spinner_area);
        // Spinner labels are the area names, in the same order as m_listArea, so a spinner
        // position works as a list index.
        String[] areaName = new String[m_listArea.size()];
        for (int i = 0; i < m_listArea.size(); i++) {
        	areaName[i] = m_listArea.get(i).getName();
		}
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, areaName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAreaName.setAdapter(adapter);
        spAreaName.setSelection(m_s32SelectAreaPosition);
        spAreaName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_s32SelectAreaPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
		
        Spinner spDevType = (Spinner)view.findViewById(R.id.spinner_dev_type);
        // Three fixed type labels; the chosen position itself is sent as Type, so the third label
        // sends 2.
        String[] arrayDevType = new String[3];
        for (int i = 0; i < 3; i++) {
        	arrayDevType[i] = "类型" + i;
		}
        ArrayAdapter<String> adapterDevType = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, arrayDevType);
        adapterDevType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDevType.setAdapter(adapterDevType);
        spDevType.setSelection(m_s32SelectDevtypePosition);
        spDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_s32SelectDevtypePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	
	    builder.setTitle(R.string.title_add_device).setView(view);
	    builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
					String strDevId = etDevId.getText().toString().trim();
					String strDevName = etDevName.getText().toString().trim();
					// The selected position picks the area whose number is sent: position 1 sends
					// m_listArea.get(1).getNum() as Area. The outcome is shown later by m_handler.
					reqAddDev(m_listArea.get(m_s32SelectAreaPosition).getNum(), 
							strDevId, strDevName, m_s32SelectDevtypePosition, m_bIsDevEn);
		        }
	    	});
		    builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
		        }
		    });
		    
		    m_addAreaDevDialog = builder.create();	    
		    // Taps outside the dialog are ignored; the dialog closes through its buttons or the
		    // back key.
		    m_addAreaDevDialog.setCanceledOnTouchOutside(false);
		    m_addAreaDevDialog.show();
	}	
}
