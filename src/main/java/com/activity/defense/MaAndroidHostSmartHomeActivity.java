/*
 * Shows an Android host's areas in a horizontal strip and the devices bound to the selected area
 * in a list below it. From here the user can arm, stay, disarm or clear alarms, add, edit or
 * delete areas, and delete devices. Every request builds a JSON object with a "Cmd" code, shows
 * the loading dialog and sends the object through the NetManage singleton with m_handler. Replies
 * reach the handler as JSON strings and are dispatched on "Cmd". An area-list reply (33) rebuilds
 * m_listArea and then requests all area devices (49); that reply groups devices by area number and
 * refreshes the selected area's list. Successful add, edit or delete acks trigger a refetch, and
 * both visible lists end with a null sentinel that is drawn as an add button.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：安卓主机-智能家居-我的防区
 */
public class MaAndroidHostSmartHomeActivity extends Activity {

    /**
     * Shown by changeState when a request goes out, and dismissed as soon as any handled reply
     * arrives.
     */
    private LoadingDialog m_dialogWait;
    /**
     * Read from the intent map. changeState hands it to NetManage before every request, and it is
     * forwarded to the add-peripheral screen.
     */
    private String        m_strDevId;
    /**
     * Map passed by the launching intent under "IT_HMDATA". When it is absent, onCreate finishes
     * the activity before any view setup.
     */
    private HashMap<String, Object> m_hmData;
    
    // 加载状态
    private final int LOADING_ANIM_DISMISS = 0;
    /**
     * changeState only acts on the two loading values; any other value does nothing.
     */
    private final int LOADING_ANIM_SHOW    = 1;
    /**
     * Status 4 is only ever sent. The area strip's status switch has no case for it, so an area
     * reporting 4 shows no status icon.
     */
    private final int ARM_STATUS_CLEAR     = 4;// 清除报警
    public static final int ARM_STATUS_DISARM	= 1;//防区状态—撤防;
    public static final int ARM_STATUS_ARM		= 2;//防区状态—布防;
    public static final int ARM_STATUS_STAY		= 3;//防区状态—在家;
    
    /**
     * Reassigned by both showAddAreaDialog and showEditAreaInfoDialog, so it holds whichever was
     * opened last.
     */
    private AlertDialog m_addAreaDialog;    //添加防区对话框
    /**
     * m_onClickListener dismisses this in every branch, so it must already be created by
     * showEditAreaDialog before those buttons can be clicked.
     */
    private AlertDialog m_editAreaDialog;   //编辑防区对话框
    
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    /**
     * Areas from the latest Cmd 33 reply plus a trailing null sentinel. The strip adapter counts
     * the sentinel, so size is area count + 1.
     */
    private ArrayList<AndroidHostAreaInfo> m_listArea;
    /**
     * Holds an area number ("Num"), not a list index, so the selection survives list reloads. It
     * starts at 0 by field default, so before any pick only an area numbered 0 counts as selected.
     */
    private int m_s32SelectArea;//当前选择的防区
    private AreaDevAdapter m_areaDevAdapter;
    /**
     * Devices from the Cmd 49 reply keyed by area number. An area with no devices has no key.
     */
    private Map<Integer, List<AndroidHostAreaDev>> m_hmListAreaDev;
    /**
     * Backing list of AreaDevAdapter, rebuilt by updateAreaDevList from the map plus a trailing
     * null sentinel for the add-device row.
     */
    private List<AndroidHostAreaDev> m_listAreaDevTemp;//回调函数里的临时存放数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host);
        
        // The cast is unchecked. A null extra ends the activity at once.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if(null == m_hmData)
        {
        	finish();
        	return;
        }
        
        //设备id
        m_strDevId = (String) m_hmData.get("DevId");
        
        // Created before reqAreaList runs, because changeState shows it on every request.
        m_dialogWait  = new LoadingDialog(this);
        
        //撤防、布防、在家、清除报警
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListenerArm);
        // All four buttons share one listener, which tells them apart by view id.
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListenerArm);
    
        //防区列表
        HorizontalListView hlsArea = (HorizontalListView) findViewById(R.id.hls_area);
        m_listArea  = new ArrayList<AndroidHostAreaInfo>();
        m_horizontalListViewAdapterArea    = new HorizontalListViewAdapter();
        // The adapter reads m_listArea directly, so the list must exist before the adapter is
        // attached.
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);
        
        //防区的设备列表
        ListView lvDev = (ListView) findViewById(R.id.lv_dev);
        lvDev.setOnItemClickListener(m_onItemClickListenerAreaDev);
        lvDev.setOnItemLongClickListener(m_onItemLongClickListenerAreaDev);
        // Created before the first request so handler replies always find them non-null.
        m_hmListAreaDev = new HashMap<Integer, List<AndroidHostAreaDev>>();
        m_listAreaDevTemp = new ArrayList<AndroidHostAreaDev>();
        m_areaDevAdapter = new AreaDevAdapter();
        lvDev.setAdapter(m_areaDevAdapter);
        
        //加载防区列表
        reqAreaList();
    } 

    //防区的设备列表刷新只需要刷新临时缓存的列表数据，一个防区对应一个设备列表，通过切换防区实现设备列表切换
    private void updateAreaDevList()
    {
    	if(m_hmListAreaDev.containsKey(m_s32SelectArea))
        {
        	m_listAreaDevTemp.clear();
        	// addAll copies the references into the temp list, so later clear() calls on the temp
        	// list leave the cached per-area list intact.
        	m_listAreaDevTemp.addAll(m_hmListAreaDev.get(m_s32SelectArea));	
        }
        else
        {
        	m_listAreaDevTemp.clear();
        }
    	// Added on both branches, so the add-device row shows even for an area with no devices.
    	// For example, 2 devices give size 3, and position 2 is the add row.
    	m_listAreaDevTemp.add(null);//在listview最后加一个空值显示添加设备按钮
        m_areaDevAdapter.notifyDataSetChanged();   
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any OK result reloads the device map. The request code is not checked; 100 is the only
    	// one this activity starts.
    	if (resultCode == RESULT_OK) {
    		reqAllAreaDevList();//添加设备后，重新请求所有防区和设备
    	};
    }
    
    //布防、在家、撤防、清除报警
    private View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override 	
        public void onClick(View v) {
        	// -1 marks a view id that matched none of the four buttons.
        	int s32SendAlarmState = -1;
        	switch (v.getId()) {
        	case R.id.ll_arm:
        		s32SendAlarmState = ARM_STATUS_ARM;
        		break;
        	case R.id.ll_stay:
        		s32SendAlarmState = ARM_STATUS_STAY;
        		break;
        	case R.id.ll_disarm:
        		s32SendAlarmState = ARM_STATUS_DISARM;
        		break;
        	case R.id.ll_clear:
        		s32SendAlarmState = ARM_STATUS_CLEAR;
        		break;
        	default:
				break;
		    }
        	
        	//二次判断
        	if(s32SendAlarmState != -1)
        	{
        		// Sends only if the selected number exists in the current list; the null sentinel
        		// is skipped. With no matching area, for example before any selection, the loop
        		// falls through to the failure toast.
        		for (AndroidHostAreaInfo area : m_listArea)
                {
                   //最后一项是添加按钮的空值
                   if(area != null && area.getNum() == m_s32SelectArea)
                   {
                	   //设置防区状态（布防、在家、撤防、清除报警）
                	   reqSetAreaAlarmState(m_s32SelectArea,s32SendAlarmState);
                	   return;
                   }	
                }	
        	}
        	// Reached for an unmatched view id, or when no listed area has the selected number.
        	ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    };
    
    //编辑或删除防区
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override 	
        public void onClick(View v) {
        	switch (v.getId()) {
            //编辑防区
			case R.id.tv_edit_area:
				m_editAreaDialog.dismiss();
				// The tag holds the list position set in showEditAreaDialog, not the area number.
				showEditAreaInfoDialog((Integer)v.getTag());//编辑防区名字和类型
            	break;
            //删除防区
			case R.id.tv_delete_area:
				m_editAreaDialog.dismiss();
				showSureDeleteAreaDialog((Integer)v.getTag());
				break;
            //取消
			case R.id.tv_cancel:
				m_editAreaDialog.dismiss();
				break;
			default:
				break;		
		    }
        }
    };
    
    //选择防区
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new
    		AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position + 1 == size identifies the null sentinel. For example, 3 areas give
					// size 4, so position 3 opens the add dialog.
					if(m_listArea.size() == position + 1)
                	{
						showAddAreaDialog();//最后加了一个空值，显示添加按钮
                	}	
					else
					{
						// Stores the area's number, which the handler later uses to re-highlight
						// the same area after a reload.
						m_s32SelectArea = m_listArea.get(position).getNum();
						m_horizontalListViewAdapterArea.setSelectIndex(position);
						updateAreaDevList();//选择防区后，刷新该防区设备列表
					}
				}
    };
    
    //长按编辑防区
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new
			AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(m_listArea.size() != position + 1)
        	{
				// The sentinel position is excluded, so showEditAreaDialog always gets a real
				// area's position.
				showEditAreaDialog(position);//最后加了一个空值，不显示编辑按钮
        	}		
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
    };
    
    //当前防区的设备点击跳转
    AdapterView.OnItemClickListener m_onItemClickListenerAreaDev = new
    		AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the trailing add row reacts; taps on device rows do nothing.
					if(m_listAreaDevTemp.size() == position + 1)//最后加了一个空值，显示添加设备按钮
                	{
						Intent intentAuto = new Intent(MaAndroidHostSmartHomeActivity.this, MaAndroidHostAddPeripheralDevActivity.class);				
						intentAuto.putExtra("IT_DEV_ID", m_strDevId);//设备id
						// Passes the current area list, trailing null sentinel included.
						intentAuto.putExtra("IT_DATA_KEY", m_listArea);//传递防区列表
						// The result comes back through onActivityResult, which reloads devices on
						// RESULT_OK.
						startActivityForResult(intentAuto,100);//进入添加外设界面						
                	}	
				}
    };
    
    //长按删除设备
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerAreaDev = new
			AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(m_listAreaDevTemp.size() != position + 1)
        	{
				// The sentinel position is excluded, so get(position) returns a real device whose
				// id is shown and sent for deletion.
				showSureDeleteAreaDevDialog(m_listAreaDevTemp.get(position).id);
        	}		
			return true;
		}
    };
    
    //处理回调
    Handler m_handler = new Handler() {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
        	// Only messages with what 41226 are processed; all others are ignored.
        	switch (msg.what) {
			case 41226:
				String strJsonData = (String) msg.obj;
				LogUtil.d("CMD_JSON=" + strJsonData);
				// The loading dialog is dismissed before parsing, so even a malformed reply hides
				// it.
				changeState(LOADING_ANIM_DISMISS);
				try {
					JSONObject jsonObject = new JSONObject(strJsonData);
					// The reply's "Cmd" echoes the request code and selects the branch.
					switch (jsonObject.getInt("Cmd")) {
					case 33:
						// Ack 0 is treated as success; any other Ack leaves the cached lists as
						// they were.
						if(jsonObject.getInt("Ack") == 0 )
						{
							// The list is rebuilt from scratch on each reply, so areas removed on
							// the host disappear here.
							m_listArea.clear();
							JSONArray jsonArrayArea = jsonObject.getJSONArray("Array");
							for (int i = 0; i < jsonArrayArea.length(); i++)
							{
								AndroidHostAreaInfo areaItem = new AndroidHostAreaInfo();
								JSONObject objectArea = jsonArrayArea.getJSONObject(i);
								areaItem.setName(objectArea.getString("Name"));
								areaItem.setNum(objectArea.getInt("Num"));
								areaItem.setStatus(objectArea.getInt("Status"));
								areaItem.setType(objectArea.getInt("Type"));
								m_listArea.add(areaItem);
							}
							// The sentinel goes last so that size - 1 is always the add-button
							// position.
							m_listArea.add(null);//在数组最后加一个空值，显示为添加
							//刷新
							m_horizontalListViewAdapterArea.notifyDataSetChanged();
							//将当前选择的防区设置为选择状态
							int nSize = m_listArea.size();
							// Reset to -1 first, so if the selected area no longer exists nothing
							// is highlighted. The loop stops before the sentinel; if two areas
							// shared a number, the later one would win.
							m_horizontalListViewAdapterArea.setSelectIndex(-1);
							for (int i = 0; i < nSize - 1; i++) {
								if(m_listArea.get(i).getNum() == m_s32SelectArea)
								{
									m_horizontalListViewAdapterArea.setSelectIndex(i);
								}
							}
							//请求所有防区和绑定的设备
							reqAllAreaDevList();
						}
						break;
					case 34: //添加防区
					case 35: //删除防区
					// Code 36 is also sent by reqSetAreaAlarmState, so a successful arm, stay,
					// disarm or clear ack reloads the area list and its status icons too.
					case 36: //编辑防区
						if(jsonObject.getInt("Ack") == 0 )
						{
							reqAreaList();
						}
						break;
					case 49://请求所有防区和绑定的设备
						if(jsonObject.getInt("Ack") == 0 )
						{
							// Cleared first so devices deleted since the last reply do not linger.
							m_hmListAreaDev.clear();

							JSONArray jsonArrayAreaDev = jsonObject.getJSONArray("Array");
							for (int i = 0; i < jsonArrayAreaDev.length(); i++)
							{
								AndroidHostAreaDev areaDevItem = new AndroidHostAreaDev();
								JSONObject objectAreaDev = jsonArrayAreaDev.getJSONObject(i);
								// Devices are grouped by "Area". For example, two devices with
								// Area 2 and one with Area 5 yield keys 2 and 5 holding lists of
								// size 2 and 1.
								int s32AreaNum = objectAreaDev.getInt("Area");
								areaDevItem.area		= s32AreaNum;
								areaDevItem.id			= objectAreaDev.getString("Id");
								areaDevItem.name		= objectAreaDev.getString("Name");
								areaDevItem.en			= objectAreaDev.getBoolean("En");
								areaDevItem.type		= objectAreaDev.getInt("Type");
								
								if(m_hmListAreaDev.containsKey(s32AreaNum))//已经存在该防区缓存数据，应该直接增加
								{
									m_hmListAreaDev.get(s32AreaNum).add(areaDevItem);		
								}
								else
								{
									//不存在，应该缓存数据
									List<AndroidHostAreaDev> listAreaDev = new ArrayList<AndroidHostAreaDev>();
									listAreaDev.add(areaDevItem);
									m_hmListAreaDev.put(s32AreaNum,listAreaDev);
								}
							}
							
							//更新当前设备列表
							int nSize = m_listArea.size();
							// The loop skips the sentinel. The device list is refreshed only when
							// the selected number still exists in m_listArea; otherwise it keeps
							// its previous contents.
							for (int i = 0; i < nSize - 1; i++) {
								if(m_listArea.get(i).getNum() == m_s32SelectArea)
								{
									updateAreaDevList();
								}
							}
						}
						break;
					case 51://删除防区绑定的设备
						if(jsonObject.getInt("Ack") == 0 )
						{
							//删除设备后，应该重新请求
							reqAllAreaDevList();
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// JSON errors, such as a missing key, are only logged; the rest of that branch
					// is skipped.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
        }
    };
    
    /**
     * 设置防区状态
     * @param s32AreaNum
     * @param s32State
     */
    private void reqSetAreaAlarmState(final int s32AreaNum,final int s32State) {
    	// Uses Cmd 36 with only Num and Status, with no Name or Type.
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 36);
    		jsonObject.put("Num", s32AreaNum);
    		jsonObject.put("Status", s32State);
        	// getBytes with no argument encodes using the platform default charset.
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	// The reply is delivered to m_handler, which dismisses the loading dialog.
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 添加防区
     * @param areaName
     * @param type
     */
    private void reqAddArea(final String areaName,final int type) {
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 34);
    		jsonObject.put("Name", areaName);
    		jsonObject.put("Type", type);
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 删除防区
     * @param areaNum
     */
    private void reqRemoreArea(final int areaNum) {
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 35);
    		jsonObject.put("Num", areaNum);
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 编辑防区
     * @param areaNum
     * @param areaName
     * @param type
     */
    private void reqEditArea(final int areaNum,final String areaName,final int type) {
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 36);
    		jsonObject.put("Num", areaNum);
    		jsonObject.put("Name", areaName);
    		jsonObject.put("Type", type);
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 请求所有防区和绑定的设备
     */
    private void reqAllAreaDevList() {
    	// Takes no parameters; the reply lists every device across all areas, and the handler
    	// splits them by area.
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 49);
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 请求防区列表
     */
    private void reqAreaList() {
    	// The entry point of the reload chain: the Cmd 33 reply in turn calls reqAllAreaDevList.
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 33);
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 请求删除设备
     * @param strDevId
     */
    private void reqRemoreAreaDev(final String strDevId) {
    	changeState(LOADING_ANIM_SHOW);
    	try {
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("Cmd", 51);
    		jsonObject.put("Id", strDevId);
        	byte[] bytesXml	= jsonObject.toString().getBytes();
        	NetManage.getSingleton().reqDeviceJson(m_handler, bytesXml);
    	} catch (Exception e) {
    		e.printStackTrace();	
    	}	
    }
    
    /**
     * 显示编辑防区对话框
     * @param position
     */
    private void showEditAreaDialog(int position) 
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_android_host_area_edit, null);
        TextView tvEditArea=(TextView)ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tvDeleteArea=(TextView)ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        // Both action views carry the list position so m_onClickListener knows which area to edit
        // or delete.
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        // Kept in a field so m_onClickListener can dismiss it from any of its three buttons.
        m_editAreaDialog = builder.create();
        // 去除dialog默认的padding
        m_editAreaDialog.setView(view, 0, 0, 0, 0); 
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }
    
    /**
     * 显示添加防区对话框
     */
    private void showAddAreaDialog() 
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	View view = View.inflate(this, R.layout.dialog_android_host_area_add, null); 
    	final EditText etAreaName = (EditText)view.findViewById(R.id.et_area_name);
    	final EditText etAreaType = (EditText)view.findViewById(R.id.et_area_type);

    	// The same layout is reused by showEditAreaInfoDialog, prefilled there.
    	builder.setTitle(R.string.android_host_add_area).setView(view);

    	builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			String strName = etAreaName.getText().toString().trim();
    			String strType = etAreaType.getText().toString().trim();

    			try {
    				// Type must parse as an int. Empty or non-numeric text shows the failure toast
    				// and sends nothing, while the standard positive button still closes the
    				// dialog.
    				reqAddArea(strName,Integer.parseInt(strType));
    			} catch (NumberFormatException e) {
    				ToastUtil.showTips(R.string.all_ctrl_fail);
    			}
    		}
    	});
    	builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	m_addAreaDialog = builder.create();
    	m_addAreaDialog.setCanceledOnTouchOutside(false);
    	m_addAreaDialog.show();
    }
    
    /**
     * 显示修改防区信息对话框
     * @param position
     */
    private void showEditAreaInfoDialog(int position) 
	{
    	// The area object is captured when the dialog opens, so its number is what gets sent even
    	// if the list reloads meanwhile.
    	final AndroidHostAreaInfo area = m_listArea.get(position);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	View view = View.inflate(this, R.layout.dialog_android_host_area_add, null); 
    	final EditText etAreaName = (EditText)view.findViewById(R.id.et_area_name);
    	final EditText etAreaType = (EditText)view.findViewById(R.id.et_area_type);

    	etAreaName.setText(area.getName());
    	// The int type is turned into text so the same EditText can edit it.
    	etAreaType.setText(area.getType() + "");
    	
    	builder.setTitle(R.string.android_host_edit_area).setView(view);

    	builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			String strName = etAreaName.getText().toString().trim();
    			String strType = etAreaType.getText().toString().trim();
    			
    			try {
    				// The area number is kept; only the name and type come from the fields, with
    				// the same int-parse rule as adding.
    				reqEditArea(area.getNum(),strName,Integer.parseInt(strType));
    			} catch (NumberFormatException e) {
    				ToastUtil.showTips(R.string.all_ctrl_fail);
    			}
    		}
    	});
    	builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	m_addAreaDialog = builder.create();
    	m_addAreaDialog.setCanceledOnTouchOutside(false);
    	m_addAreaDialog.show();
    }
    
    /**
     * 显示确定删除防区对话框
     * @param position
     */
    private void showSureDeleteAreaDialog(int position) 
	{
    	// Captured now, so the confirmation deletes the area whose name is shown.
    	final AndroidHostAreaInfo area = m_listArea.get(position);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.android_host_delete) + area.getName());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//请求删除防区
				reqRemoreArea(area.getNum());
				dialog.dismiss();	
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
    }
    
    /**
     * 显示确定删除设备对话框
     * @param devId
     */
    private void showSureDeleteAreaDevDialog(final String devId) 
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// The device id, not its name, is shown in the confirmation.
		builder.setMessage(getString(R.string.android_host_delete) + devId);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//请求删除设备
				reqRemoreAreaDev(devId);
				dialog.dismiss();	
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
    }
    
    /**
     * 改变状态
     * @param s32State          动画加载状态
     */
    private void changeState(int s32State) {

        switch (s32State) {
        case LOADING_ANIM_DISMISS:
        	m_dialogWait.dismiss();
            break;

        case LOADING_ANIM_SHOW:
        	// Sets the target device on NetManage before every request, ahead of showing the
        	// dialog.
        	NetManage.getSingleton().setDeviceInfo(m_strDevId);
        	m_dialogWait.show();
            break;

        default:
            break;
        }
    }

    /**
     * Reads m_listArea directly. m_s32SelectIndex is a list position, not an area number, and -1
     * means none is highlighted.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
		private int m_s32SelectIndex;
		
		public HorizontalListViewAdapter() {
			m_s32SelectIndex = -1;
		}
		
		@Override
		public int getCount() {
			return m_listArea.size();
		}

		@Override
		public AndroidHostAreaInfo getItem(int position) {
			return m_listArea.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectIndex(int i){
			m_s32SelectIndex = i;
			// Notifies immediately so the highlight is redrawn without a data change.
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder; every branch below resets visibility so
			// recycled state does not leak.
			if (convertView == null) {
				convertView = LayoutInflater.from(MaAndroidHostSmartHomeActivity.this)
						.inflate(R.layout.item_area_android_host, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			AndroidHostAreaInfo androidHostArea = getItem(position);
			
			// The last position is the null sentinel: it shows the add icon and hides the name and
			// status icon.
			if(m_listArea.size() == position + 1)
        	{
				viewHolder.iv_icon.setImageResource(R.drawable.all_add);
				viewHolder.tv_name.setVisibility(View.GONE);
				viewHolder.iv_arm.setVisibility(View.INVISIBLE);
        	}
			else
			{
				if(m_s32SelectIndex == position){
					viewHolder.iv_icon.setImageResource(R.drawable.area_hall_sel);	
				}else{
					viewHolder.iv_icon.setImageResource(R.drawable.area_hall);
				}
				viewHolder.iv_arm.setVisibility(View.VISIBLE);
				// Status 1, 2 and 3 map to the disarm, arm and stay icons; any other value hides
				// the status icon.
				switch (androidHostArea.getStatus()) {
				case 1:
					viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);	
					break;
				case 2:
					viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
					break;
				case 3:
					viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
					break;
				default:
					viewHolder.iv_arm.setVisibility(View.INVISIBLE);
					break;
				}
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				viewHolder.tv_name.setText(androidHostArea.getName());
			}

			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_icon;
			private ImageView iv_arm;
			private TextView tv_name;
		}
	}
    
    class AreaDevAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listAreaDevTemp.size();
		}

		@Override
		public AndroidHostAreaDev getItem(int position) {
			return m_listAreaDevTemp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call instead of reusing convertView.
			View view = View.inflate(MaAndroidHostSmartHomeActivity.this, R.layout.item_android_host_area_dev, null);
			final ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			final TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
			//最后一项显示添加设备按钮
			if(m_listAreaDevTemp.size() == position + 1)
        	{
				ivIcon.setImageResource(R.drawable.all_add);
				tvCode.setVisibility(View.GONE);
        	}
			else
			{
				//普通设备
				ivIcon.setImageResource(R.drawable.device_probe_on);
				tvCode.setVisibility(View.VISIBLE);
				// Shows the device id, not its name.
				tvCode.setText(getItem(position).id);
			}
			return view;
		}
	}
    
    /**
     * Filled from the Cmd 49 reply, where only area, id, name, en and type are set; the other
     * fields keep their Java defaults.
     */
    public class AndroidHostAreaDev  
    {
    	public String id;       //设备ID
        public String	name;				//设备名称
        public int	area;				//防区
        public int	arg;
        public boolean	en;				//使能
        public int	type;				//类型
        public int	subtype;			//子类型              
        public int status;
        public int	signal;				//信号
        public int	battery;			//电量
        public int	switchtype;			//开关状态
    }
}
