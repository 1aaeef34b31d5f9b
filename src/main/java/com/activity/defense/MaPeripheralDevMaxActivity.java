/*
 * Lists, adds, edits, deletes and controls the sub-devices of one host device, grouped by device
 * type and filtered by the area picked in a spinner. onCreate requests the area list. The area
 * reply fills the spinner, and each spinner selection requests the device list page by page from
 * offset 0. Every request goes through NetManage.reqTap with the same m_handler, which tells
 * replies apart by the last label of the returned document. Dialogs, the add popup, the adapter
 * callback, a broadcast receiver and child screens returning RESULT_OK all end in that same device
 * list reload.
 */
package com.activity.defense;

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
import android.widget.Spinner;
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
import com.util.DeviceUtil;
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
 * 外设管理
 */
public class MaPeripheralDevMaxActivity extends MaBaseActivity
{
    /**
     * Channel count from the IT_DEV_CH extra, default 1; it is only forwarded to the edit screens
     * and the manual add screen.
     */
    private int m_s32DevChs;
    /**
     * Host device type from the IT_DEV_TYPE extra, default 0; it decides which edit screen opens
     * and is forwarded to it.
     */
    private long m_s64DevType;
    /**
     * Host id from IT_DEV_ID; it goes into every request and is compared with the Id of incoming
     * alarm broadcasts.
     */
    private String m_strDevId;
    /**
     * Count of device entries received in the current paging run, including filtered ones; it
     * becomes the Offset of the next page request and is reset when a reply reports offset 0.
     */
    private int m_s32Offset;
    /** 设备列表分类 */
    private List<StructDeviceClassify> m_listData;
    /**
     * Toolbar add button, also the anchor of the add popup.
     */
    private ImageView m_ivMore;
    /**
     * Shown before most requests and dismissed by the handler on any XML reply, whatever its
     * label.
     */
    private LoadingDialog m_dialogWait;
    /**
     * Areas in reply order, so spinner position i maps to m_listArea.get(i).
     */
    private List<AreaInfo> m_listArea;
    /**
     * Flat device maps accumulated across all pages of one run; classifyDeviceByTypeEx rebuilds
     * m_listData from it after every page.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    private Spinner m_spinnerArea;
    /**
     * Kept in a field so the shared click listener can dismiss it from the edit, delete and cancel
     * buttons.
     */
    private AlertDialog m_editDevDialog;
    /**
     * Rename dialog and its input, both replaced on every showEditNameDialog call; reqEditDevName
     * reads the new name from m_etEditName, so the dialog must have been shown first.
     */
    private AlertDialog m_dialogEditName;
    private EditText m_etEditName;
    /**
     * Area number, not spinner position, of the selected area; it stays 0 until the spinner
     * reports a selection and is sent with device list requests, renames and the add screens.
     */
    private int m_s32SelectArea;
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    
    /**
     * Shared by the toolbar button and both dialogs; the tag of the edit and delete buttons is a
     * position in m_listData, while the tag of the rename confirm button is a DevNo.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener(){
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case  R.id.iv_more:
                    showAddDevPopupWindow();
                    break;
                case  R.id.tv_edit_dev:
                    m_editDevDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> hmDev = (HashMap<String, Object>)m_listData.get((Integer)v.getTag()).getDevMap();
                    int s32DevType = XmlDevice.getS32Value((String)hmDev.get("DevType"));
                    // Device types 0, 7, 8, 19, 20 and 21 only get the inline rename dialog; every
                    // other type opens a full edit screen with all its settings passed as extras.
                    switch (s32DevType) {
                        case 0:
                        case 7:
                        case 8:
                        case 19:
                        case 20:
                        case 21:
                            showEditNameDialog(hmDev);
                            break;
                        default:
                            final String strName = XmlDevice.getStrValue((String)hmDev.get("Name"));
                            final int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
                            final int s32AreaNo = XmlDevice.getS32Value((String)hmDev.get("AreaNo"));
                            final int s32AlarmType = XmlDevice.getS32Value((String)hmDev.get("AlarmType"));
                            final int s32AlarmTone = XmlDevice.getS32Value((String)hmDev.get("AlarmTone"));
                            final int s32UploadRd = XmlDevice.getS32Value((String)hmDev.get("UploadRd"));
                            final int s32RecordCh = XmlDevice.getS32Value((String)hmDev.get("RecordCh"));
                            final int s32LinkDevNo = XmlDevice.getS32Value((String)hmDev.get("LinkDevNo"));
                            final int s32LinkDevIndex = XmlDevice.getS32Value((String)hmDev.get("LinkDevIndex"));
                            final int s32LinkStatus = XmlDevice.getS32Value((String)hmDev.get("LinkStatus"));
                            final int s32LinkSceneNo = XmlDevice.getS32Value((String)hmDev.get("LinkSceneNo"));
                            Intent intent = new Intent();
                            intent.putExtra("Name", strName);
                            intent.putExtra("DevNo", s32DevNo);
                            intent.putExtra("AreaNo", s32AreaNo);
                            intent.putExtra("AlarmType", s32AlarmType);
                            intent.putExtra("AlarmTone", s32AlarmTone);
                            intent.putExtra("UploadRd", s32UploadRd);
                            intent.putExtra("RecordCh", s32RecordCh);
                            intent.putExtra("LinkDevNo", s32LinkDevNo);
                            intent.putExtra("LinkDevIndex", s32LinkDevIndex);
                            intent.putExtra("LinkStatus", s32LinkStatus);
                            intent.putExtra("LinkSceneNo", s32LinkSceneNo);
                            intent.putExtra("IT_DEV_CH", m_s32DevChs);
                            intent.putExtra("IT_DEV_ID", m_strDevId);
                            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                            // Hosts that are IPC or fisheye devices get the fisheye variant of the
                            // edit screen; all others get the plain one.
                            if(DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType))
                            {
                                intent.setClass(MaPeripheralDevMaxActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
                            }
                            else
                            {
                                intent.setClass(MaPeripheralDevMaxActivity.this, MaEditPeripheralDevInfoActivity.class);
                            }
                            // Request code 100 is shared with both add screens; onActivityResult
                            // does not check it and reloads on any RESULT_OK.
                            startActivityForResult(intent, 100);
                            break;
                    }
                    break;
                case  R.id.tv_delete_dev:
                    m_editDevDialog.dismiss();
                    // The position is passed on, and showSureDialog looks up the DevNo and name
                    // itself.
                    showSureDialog((Integer)v.getTag());
                    break;
                case  R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
                case  R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case  R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    // This tag was set to the DevNo in showEditNameDialog, so it goes straight
                    // into the EditDev request.
                    reqEditDevName((Integer)v.getTag());
                    break;
            }
        }
    };
    
    /**
     * The adapter reports actions by command code; position indexes m_listData, and the DevNo is
     * resolved before the switch, so every command works on the device of that entry.
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        public void onListenerCallBack(int cmd, int position, int arg1, int arg2)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> hmDev = (HashMap<String, Object>)m_listData.get(position).getDevMap();
            final int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
            switch (cmd)
            {
                // Command 0 opens a device: type 12 asks for an unlock password, types 19 and 21
                // open their LED screens, and any other type is only logged. The intent is built
                // first but used only by the LED cases.
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_NUM", s32DevNo);
                    intent.putExtra("IT_TITLE", XmlDevice.getStrValue((String)hmDev.get("Name")));
                    switch (XmlDevice.getS32Value((String)hmDev.get("DevType")))
                    {
                        case 12:
                            showDoorLockDialog(position);
                            break;
                        case 19:
                            intent.setClass(MaPeripheralDevMaxActivity.this, MaDevColorLedActivity.class);
                            startActivity(intent);
                            break;
                        case 21:
                            intent.setClass(MaPeripheralDevMaxActivity.this, MaDevColorTempLedActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String)hmDev.get("DevType")));
                    }
                    break;
                case 1:
                    showEditDialog(position);
                    break;
                case 8:
                    // The callback arguments are passed swapped: arg2 becomes the Index and arg1
                    // the OnOffStatus of the request.
                    reqCtrlDev(s32DevNo, arg2, arg1);
                    break;
                case 9:
                // Commands 9 and 10 share one request, with arg2 as the Index and arg1 sent as the
                // Cmd value.
                case 10:
                    reqCtrlDevCmd(s32DevNo, arg2, arg1);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev_max);
        setBackButton();
        setTitle(R.string.peripheral_dev_add_device);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // A missing channel extra counts as one channel.
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_ivMore = (ImageView)ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
        m_spinnerArea = (Spinner)findViewById(R.id.spinner_dev_area);
        m_dialogWait = new LoadingDialog(this);
        ListView lvDevice = (ListView)findViewById(R.id.lv_device);
        
        m_listData = new ArrayList<StructDeviceClassify>();
        m_listAreaDev = new ArrayList<HashMap<String,Object>>();
        // m_listData is only cleared and refilled, never reassigned, and each change is pushed
        // with notifyDataSetChanged(m_listData).
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);
        
        m_listArea = new ArrayList<AreaInfo>();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerBoradcastReceiver();
        // The device list is not requested here; it is first loaded when the spinner, filled from
        // the area reply, reports a selection.
        reqAreaList();
    }
    
    /**
     * 请求区域列表
     */
    private void reqAreaList()
    {
        // Only offset 0 is requested and no further area pages are fetched; m_listArea is appended
        // to without clearing, which works because this runs only from onCreate.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel,
                new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222); 
    }
    
    /**
     * Sends EditDev with the trimmed text of m_etEditName; no wait dialog is shown here, but a
     * successful reply shows it and reloads the list.
     */
    private void reqEditDevName(int devNo)
    {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(devNo));
        hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
        // AreaNo is sent as the currently viewed area, which the listed devices belong to.
        hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222); 
    }
    
    /**
     * Builds a fresh rename dialog on each call. The confirm button carries the DevNo as its tag,
     * and the field is prefilled only when the current name is not empty, so an empty name leaves
     * it blank.
     */
    protected void showEditNameDialog(HashMap<String, Object> hmDev)
    {
        int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView tvSure = (TextView)ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        tvSure.setTag(s32DevNo);
        m_etEditName = (EditText)view.findViewById(R.id.et_edit_name);
        final String strName = XmlDevice.getStrValue((String)hmDev.get("Name"));
        if(!TextUtils.isEmpty(strName))
        {
            m_etEditName.setText(strName);
        }
        
        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        m_dialogEditName = builder.create();
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }
    
    private void showAddDevPopupWindow()
    {
        // Two entries, automatic pairing and code entry; position 0 and 1 of the list pick the
        // screen below.
        View contentView = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);
        ListView lvList = (ListView)contentView.findViewById(R.id.lv_list);
        List<String> listStrings = new ArrayList<String>();
        listStrings.add(getResources().getString(R.string.wireless_auto_code));
        listStrings.add(getResources().getString(R.string.wireless_enter_code));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_simple_list, listStrings);
        lvList.setAdapter(adapter);
        // The popup is focusable, and together with setOutsideTouchable and a transparent
        // background drawable a touch outside dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        Intent intentAuto = new Intent(MaPeripheralDevMaxActivity.this, MaAddPeripheralDevActivity.class);
                        intentAuto.putExtra("IT_DEV_ID", m_strDevId);
                        // Both add screens get the selected area number, so a new device is added
                        // to the area now in view.
                        intentAuto.putExtra("AREA_NUM", m_s32SelectArea);
                        startActivityForResult(intentAuto, 100);
                        break;
                    case 1:
                        Intent intentEnter = new Intent(MaPeripheralDevMaxActivity.this, MaAddPeripheralDevEnterActivity.class);
                        intentEnter.putExtra("IT_DEV_CH", m_s32DevChs);
                        intentEnter.putExtra("IT_DEV_ID", m_strDevId);
                        intentEnter.putExtra("AREA_NUM", m_s32SelectArea);
                        startActivityForResult(intentEnter, 100);
                        break;
                    default:
                        break;
                }
                // The popup is dismissed after any item, including an unexpected position.
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK triggers a reload of the selected area from
        // offset 0.
        if (resultCode == RESULT_OK)
        {
            reqDeviceList(0);
        }
    }
    
    
    /**
     * 按设备类型进行分类
     * 
     * @param listAreaDev
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev)
    {
        // Output is a flat list with a header entry of type 0 for each device type, followed by
        // item entries of type 1. A device whose type already has items is inserted before the
        // first existing item of that group, so later devices appear first. Example: devices A
        // (type 7), B (type 12), C (type 7) give [H7, A], then [H7, A, H12, B], then C is inserted
        // at index 1: [H7, C, A, H12, B].
        List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
        for(int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++)
        {
            HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
            int s32Index = 0;
            boolean bIsHas = false;
            int s32DevType = XmlDevice.getS32Value((String)hmDevNo.get("DevType"));
            for(int i = 0; i < listTypeDevice.size(); i++)
            {
                StructDeviceClassify stDevCla = listTypeDevice.get(i);
                int s32DevTypeCla = XmlDevice.getS32Value((String)stDevCla.getDevMap().get("DevType"));
                // Only item entries can match, so a new item is never put before its group's
                // header.
                if(stDevCla.getType() != 0 
                        && s32DevTypeCla == s32DevType)
                {
                    bIsHas = true;
                    s32Index = i;
                    break;
                }
            }
            if(bIsHas)
            {
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
                // The item records its index in listAreaDev; headers do not set it.
                stDevCla.setDeviceInfo(s32NumDev);
                listTypeDevice.add(s32Index, stDevCla);
                
            }
            else
            {
                // The first device of a type starts a new group at the end of the list, with a
                // header sharing that device's map, followed by its own item.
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
    
    /**
     * Receives every reply sent with m_handler; the wait dialog is closed on any XML reply, even
     * when the paging below then sends another request without showing it again.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MsgDefined.CMD_XML:
                    if(m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }
                    StructDocument stDocument = (StructDocument)msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last entry of the label path names the request the reply belongs to.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if("DevList".equals(lastLabel))
                    {
                        // The shown list is cleared on every page and rebuilt from all devices
                        // gathered so far in m_listAreaDev.
                        m_listData.clear();
                        // A reply whose Offset is 0 or missing starts a new run, dropping the
                        // devices and count from any earlier run.
                        if(getOffset(document) == 0)
                        {
                            m_s32Offset = 0;
                            m_listAreaDev.clear();
                        }
                        HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                        // With no parsable entries, whatever is already gathered is shown, which
                        // is nothing on a first page, and paging stops.
                        if(hashMapData == null)
                        {
                            m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                            m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                            break;
                        }
                        List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String,Object>>();
                        Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator();
                        while(iter.hasNext())
                        {
                            // The count grows for every entry before filtering, so it tracks
                            // entries consumed from the host. Example: a page of 10 entries with
                            // two of CtlType 10 adds 10 to the offset but only 8 devices.
                            m_s32Offset++;
                            Map.Entry<String, Object> entry = iter.next();
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> hmDev = (HashMap<String, Object>)entry.getValue();
                            int s32CtrlType = 0;
                            // An unparsable CtlType leaves the value at 0, so that device is kept.
                            try
                            {
                                s32CtrlType = Integer.parseInt(XmlDevice.getStrResult((String)hmDev.get("CtlType")));
                            }
                            catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }

                            if(s32CtrlType != 10)
                            {
                                listAreaDev.add(hmDev);
                            }
                        }
                        m_listAreaDev.addAll(listAreaDev);
                        
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                        // Paging goes on while the count is below Total. Example: with Total 25
                        // and 10 entries per page, offsets 0, 10 and 20 are requested, and after
                        // the third page the count is 25, so it stops. A missing Total reads as 0
                        // and stops after one page.
                        if(m_s32Offset > 0 && m_s32Offset < getTotal(document))
                        {
                            reqDeviceList(m_s32Offset);
                        }
                    }
                    else if("DelDev".equals(lastLabel)
                            || "EditDev".equals(lastLabel))
                    {
                        // A successful delete or rename reloads the selected area from offset 0
                        // behind the wait dialog; failure only shows a toast.
                        if(XmlDevice.parseReqIsSuccess(document))
                        {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            m_dialogWait.show();
                            reqDeviceList(0);
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if("CtrlDev".equals(lastLabel))
                    {
                        // Control replies only show a toast; the list is not reloaded, so shown
                        // states update only on the next reload.
                        if(XmlDevice.parseReqIsSuccess(document))
                        {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if("AreaList".equals(lastLabel))
                    {
                        if(XmlDevice.parseReqIsSuccess(document))
                        {
                            // Every Ln entry becomes an AreaInfo in reply order, which keeps
                            // spinner positions aligned with m_listArea.
                            HashMap<String, Object> outMap = XmlDevice.parseLnList(document, arrayLabels);
                            @SuppressWarnings("unchecked")
                            List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>)outMap.get("Ln");
                            for(HashMap<String, Object> hashMap : listData)
                            {
                                AreaInfo areaInfo = new AreaInfo();
                                areaInfo.areaNo = XmlDevice.getS32Value((String)hashMap.get("AreaNo"));
                                areaInfo.type = XmlDevice.getS32Value((String)hashMap.get("Type"));
                                areaInfo.name = XmlDevice.getStrValue((String)hashMap.get("Name"));
                                areaInfo.alarmStatus = XmlDevice.getS32Value((String)hashMap.get("AlarmStatus"));
                                m_listArea.add(areaInfo);
                            }
                            String[] arrayDevName = new String[m_listArea.size()];
                            for (int i = 0; i < m_listArea.size(); i++)
                            {
                                arrayDevName[i] = m_listArea.get(i).name;
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaPeripheralDevMaxActivity.this,
                                    android.R.layout.simple_spinner_item, arrayDevName);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            m_spinnerArea.setAdapter(adapter);
                            // Selecting an area stores its area number and reloads its devices
                            // from offset 0; this is also how the first device list request is
                            // made.
                            m_spinnerArea.setSelection(0);
                            m_spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                        View view, int position, long id)
                                {
                                    m_s32SelectArea = m_listArea.get(position).areaNo;
                                    reqDeviceList(0);
                                }

                                @Override
                                public void onNothingSelected(
                                        AdapterView<?> parent)
                                {
                                }
                                
                            });
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.setting_get_area_fail);
                        }
                    }
                    else
                    {
                        LogUtil.d("lastLabel is " + lastLabel);
                    }
                    break;
                default:
                    break;
            }
            // Returning false reports the message as not handled by this callback.
            return false;
        }
    });
    
    /**
     * Holder for one area from the AreaList reply; only areaNo and name are read in this class.
     */
    public class AreaInfo
    {
        public int areaNo;
        public int type;
        public String name;
        public int alarmStatus;
    }

    /**
     * 开锁
     * @param position
     */
    private void showDoorLockDialog(int position)
    {
        // Door lock unlock: the typed password is trimmed and sent even when empty, while cancel
        // sends nothing.
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmDev = (HashMap<String, Object>)m_listData.get(position).getDevMap();
        final int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否开锁").setView(editText);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String strPwd = editText.getText().toString().trim();
                reqCtrlDevDoor(s32DevNo, strPwd);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                
            }
        });
        AlertDialog dialog = builder.create();
        // Outside touches do not close it, so the user must pick sure or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 长按弹出的编辑删除对话框
     * 
     * @param position
     */
    private void showEditDialog(int position)
    {
        // Edit and delete are both tagged with the list position so the shared click listener can
        // find the device; outside touches are disabled, so the dialog closes only through one of
        // its three buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
        TextView tvEditDev = (TextView)ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView)ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        tvEditDev.setTag(position);
        tvDeleteDev.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }
    
    private void showSureDialog(int position)
    {
        // Confirmation before deleting; the message is the delete text followed by the device
        // name.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmDev = (HashMap<String, Object>)m_listData.get(position).getDevMap();
        final int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo")); 
        final String strName = XmlDevice.getStrValue((String)hmDev.get("Name")); 
        builder.setMessage(getString(R.string.all_del) + " " + strName);
        builder.setPositiveButton(R.string.all_sure,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton)
            {
                dialog.cancel();
                // Confirming sends DelDev for the resolved DevNo and shows the wait dialog; the
                // handler's DelDev branch then toasts and reloads on success.
                HashMap<String, String> hmLabel = new HashMap<String, String>();
                hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", hmLabel); 
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                m_dialogWait.show();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton)
            {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    private int getTotal(Document document)
    {
        // Reads the Total node of the device list reply by XPath; a missing node or an XPath error
        // gives 0, which ends paging.
        Node node = null;
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath path = xpfactory.newXPath();
        try
        {
            node = (Node)path.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (node != null)
            {
                return XmlDevice.getResultValue(node);
            }
        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    private int getOffset(Document document)
    {
        // Reads the Offset node of the device list reply the same way; a missing node gives 0,
        // which the handler treats as the first page of a new run.
        Node node = null;
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath path = xpfactory.newXPath();
        try
        {
            node = (Node)path.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (node != null)
            {
                return XmlDevice.getResultValue(node);
            }
        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intents without an action are ignored.
            String strAction = intent.getAction();
            if (TextUtils.isEmpty(strAction))
            {
                return;
            }

            if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON"))
            {
                // Alarm payloads must have an Id and a Status object; a missing key or invalid
                // JSON throws and is only printed. A reload happens only for this host and only
                // when Status carries a non-null DevNo.
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try
                {
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDevId = jsonObject.getString("Id");
                    JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                    if (m_strDevId.equals(strDevId) && !jsonStatus.isNull("DevNo"))
                    {
                        // Reloads the selected area from offset 0 so the list reflects the device
                        // named in the alarm.
                        reqDeviceList(0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    
    
    @Override
    protected void onDestroy()
    {
        if (m_broadcastReceiverNotice != null)
        {
            unregisterReceiver(m_broadcastReceiverNotice);
        }
        // The wait dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
    
    private void registerBoradcastReceiver()
    {
        // Listens only for the sub-device alarm action handled in m_broadcastReceiverNotice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiverNotice, intentFilter);
    }

    /**
     * 请求控制设备
     * 
     * @param s32DevNo
     * @param index
     * @param ctrl
     */
    private void reqCtrlDev(int s32DevNo, int index, int ctrl)
    {
        // Sends CtrlDev with an OnOffStatus value; the reply only produces a success or failure
        // toast.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("OnOffStatus", XmlDevice.setS32Value(ctrl));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
    }
    
    /**
     * 请求控制设备
     * 
     * @param s32DevNo
     * @param index
     * @param ctrl
     */
    private void reqCtrlDevCmd(int s32DevNo, int index, int ctrl)
    {
        // Same CtrlDev request as reqCtrlDev, but the value goes in a Cmd field instead of
        // OnOffStatus.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(ctrl));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
    }
    
    private void reqCtrlDevDoor(int s32DevNo, String strPwd)
    {
        // Unlock request: Index is fixed at 0 and Cmd at 1, with the typed password in Pwd.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(0));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(1));
        hmLabel.put("Pwd", XmlDevice.setStrValue(strPwd));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
    }

    /**
     * 请求设备列表
     */
    private void reqDeviceList(int s32Offset)
    {
        // Requests one page of devices for m_s32SelectArea starting at s32Offset. It never shows
        // the wait dialog itself, so callers that want it show it first, as the delete and rename
        // paths do.
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel,
                new String[]{"AreaNo", "Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222); 
    }
}
