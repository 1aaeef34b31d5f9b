/*
 * Loads and shows the peripheral devices that belong to one host device, named by IT_DEV_ID, and
 * lets the user add, rename, edit, delete and control them. Each request is an XML message built
 * by XmlDevice and sent through NetManage with m_handler as the reply target. The handler picks a
 * branch by the last label of the reply. Device list replies come in pages: they are added to
 * m_listAreaDev, then regrouped by classifyDeviceByTypeEx into m_listData, the list the adapter
 * shows. A successful edit or delete, an OK result from a child screen, or a matching alarm
 * broadcast each reload the list from offset 0.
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
 * 配件设备列表
 *
 */
public class MaPeripheralDevActivity extends MaBaseActivity {

    /**
     * Add button in the title bar; it also serves as the anchor for the add-device popup.
     */
    private ImageView m_ivMore;

    /**
     * Rows shown by the adapter: header rows (type 0) and device rows (type 1), both carrying a
     * device map. Adapter callback positions and the edit and delete button tags all index into
     * this list.
     */
    private List<StructDeviceClassify> m_listData;

    /**
     * 已加载的设备列表
     */
    private List<HashMap<String, Object>> m_listAreaDev;

    /**
     * Built over the same m_listData instance, which the handler clears and refills before each
     * notifyDataSetChanged.
     */
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;

    /**
     * 当前设备索引
     */
    private int m_s32Offset;

    /**
     * Host device id taken from the intent. It is the first argument of every request built here,
     * and alarm broadcasts are matched against it.
     */
    private String m_strDevId;

    /**
     * 支持通道数
     */
    private int m_s32DevChs;

    /**
     * 设备类型
     */
    private long m_s64DevType;

    /**
     * 加载对话框
     */
    private LoadingDialog m_dialogWait;

    /**
     * 编辑设备dialog
     */
    private AlertDialog m_editDevDialog;
    /**
     * 编辑名称
     */
    private EditText m_etEditName;
    /**
     * 编辑名称dialog
     */
    private AlertDialog m_dialogEditName;


    /**
     * Shared by the title bar button and the buttons of both dialogs. The edit and delete buttons
     * carry a position in m_listData as their tag, while the rename confirm button carries a
     * device number.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    showAddDevPopupWindow();
                    break;
                case R.id.tv_edit_dev:
                    m_editDevDialog.dismiss();
                    // The tag was set to the list position in showEditDialog, so the row's device
                    // map is read from m_listData at that index.
                    HashMap<String, Object> hmDev = m_listData.get((Integer) v.getTag()).getDevMap();
                    int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));
                    // Device types 0, 7, 8, 19, 20 and 21 can only be renamed in place. Every
                    // other type opens a full edit screen, with all of its fields passed as
                    // extras.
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
                            String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
                            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
                            int s32AreaNo = XmlDevice.getS32Value((String) hmDev.get("AreaNo"));
                            int s32AlarmType = XmlDevice.getS32Value((String) hmDev.get("AlarmType"));
                            int s32AlarmTone = XmlDevice.getS32Value((String) hmDev.get("AlarmTone"));
                            int s32UploadRd = XmlDevice.getS32Value((String) hmDev.get("UploadRd"));
                            int s32RecordCh = XmlDevice.getS32Value((String) hmDev.get("RecordCh"));
                            int s32LinkDevNo = XmlDevice.getS32Value((String) hmDev.get("LinkDevNo"));
                            int s32LinkDevIndex = XmlDevice.getS32Value((String) hmDev.get("LinkDevIndex"));
                            int s32LinkStatus = XmlDevice.getS32Value((String) hmDev.get("LinkStatus"));
                            int s32LinkSceneNo = XmlDevice.getS32Value((String) hmDev.get("LinkSceneNo"));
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
                            // Host channel count, id and type are forwarded so the edit screen can
                            // build its own requests for the same host.
                            intent.putExtra("IT_DEV_CH", m_s32DevChs);
                            intent.putExtra("IT_DEV_ID", m_strDevId);
                            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                            // IPC and fisheye hosts get a separate edit screen. All other host
                            // types use the standard one.
                            if (DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType)) {
                                intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
                            } else {
                                intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoActivity.class);
                            }
                            // onActivityResult does not check the request code; any RESULT_OK
                            // reloads the list.
                            startActivityForResult(intent, 100);
                    }

                    break;

                case R.id.tv_delete_dev:
                    m_editDevDialog.dismiss();
                    // Deletion asks for confirmation first, and the position from the tag is
                    // passed on unchanged.
                    showSureDialog((Integer) v.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    //发起编辑名称请求
                    reqEditDevName((Integer) v.getTag());
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
            }
        }
    };

    /**
     * 适配器监听
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        // cmd selects the action: 1 opens the edit/delete dialog, 0 opens a screen based on the
        // device type, 8 sends on/off, 9 and 10 send a control command. Other values are only
        // logged.
        @Override
        public void onListenerCallBack(int cmd, int position, int arg1, int arg2) {
            // The device number is read before the switch, so the position must be valid for every
            // cmd, including the ones that do not use it.
            HashMap<String, Object> hmDev = m_listData.get(position).getDevMap();
            int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
            Intent intent;
            switch (cmd) {
                case 1:
                    showEditDialog(position);
                    break;
                case 0:
                    intent = new Intent();
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_NUM", s32DevNo);
                    intent.putExtra("IT_TITLE", XmlDevice.getStrValue((String) hmDev.get("Name")));
                    int s32Type = XmlDevice.getS32Value((String) hmDev.get("DevType"));
                    switch (s32Type) {
                        // A door lock asks for a password in a dialog instead of opening a screen.
                        case 12:
                            showDoorLockDialog(position);
                            break;
                        case 19:
                            //彩灯
                            intent.setClass(MaPeripheralDevActivity.this, MaDevColorLedActivity.class);
                            startActivity(intent);
                            break;
                        case 21:
                            //彩白灯
                            intent.setClass(MaPeripheralDevActivity.this, MaDevColorTempLedActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            // Other device types have no detail screen; the tap is only logged.
                            LogUtil.d("unknow s32Type="+XmlDevice.getS32Value((String) hmDev.get("DevType")));
                            break;
                    }
                    break;
                case 8:
                    // arg2 goes out as Index and arg1 as the on/off value.
                    reqCtrlDev(s32DevNo, arg2, arg1);
                    break;
                case 9:
                case 10:
                    // Both cmd 9 and 10 send arg1 as Cmd, with arg2 as Index.
                    reqCtrlDevCmd(s32DevNo, arg2, arg1);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
                    break;
            }
        }
    };

    /**
     * Receives the replies to every reqTap call made here. Only CMD_XML messages are handled, and
     * returning false leaves the message unconsumed.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                // Any XML reply closes the loading dialog, whichever request it answers.
                if (m_dialogWait.isShowing()) {
                    m_dialogWait.dismiss();
                }
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last element of the label path names the request the reply answers: DevList,
                // DelDev, EditDev or CtrlDev.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("DevList".equals(lastLabel)) {
                    // m_listData is always rebuilt from the whole of m_listAreaDev, so it is
                    // cleared for every page.
                    m_listData.clear();
                    // A reply with Offset 0, or with no Offset node, starts a fresh load: the
                    // running count and the accumulated devices are reset. Replies for later pages
                    // append to what is already there.
                    if (getOffset(document) == 0) {
                        m_s32Offset = 0;
                        m_listAreaDev.clear();
                    }
                    // Entries are parsed into a map keyed by DevNo. Each value is one device's
                    // field map.
                    HashMap<String, Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                    if (hashMapData != null) {
                        //此处做过滤
                        List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
                        Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator();
                        while (iter.hasNext()) {
                            // Every returned entry is counted, filtered ones included, so the next
                            // page starts after all entries the host sent. For example, from
                            // offset 0 a reply of 10 entries with 2 of CtlType 10 gives
                            // m_s32Offset 10 and adds 8 devices.
                            m_s32Offset++;
                            Map.Entry<String, Object> entry = iter.next();
                            HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
                            // If CtlType does not parse, it stays 0 and the device is kept.
                            int s32CtrlType = 0;
                            try {
                                s32CtrlType = Integer.parseInt(XmlDevice.getStrResult((String) hmDev.get("CtlType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (10 == s32CtrlType) {//过滤掉 控制类型 为10 的
                                continue;
                            }
                            listAreaDev.add(hmDev);
                        }
                        m_listAreaDev.addAll(listAreaDev);
                        // Grouping runs over every page received so far, so one type header covers
                        // devices from all pages.
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);

                        // Pages are requested until the count reaches Total. If each reply holds
                        // 10 entries and Total is 25, requests go to offsets 10 and 20, and the
                        // count then reaches 25 and stops. A missing Total reads as 0, which
                        // requests no further page.
                        if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                            reqDeviceList(m_s32Offset);
                        }
                    } else {
                        // If the reply cannot be parsed, the list is redrawn from the devices
                        // already gathered.
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                    }
                } else if ("DelDev".equals(lastLabel) || "EditDev".equals(lastLabel)) {
                    // A successful delete or edit reloads from offset 0 with the loading dialog
                    // shown. A failure only shows a toast.
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        m_dialogWait.show();
                        reqDeviceList(0);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("CtrlDev".equals(lastLabel)) {
                    // Control replies only show a toast; the list is not reloaded.
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else {
                    LogUtil.d("lastLabel is " + lastLabel);
                }
            }
            return false;
        }
    });

    /**
     * Reads the host id, channel count (default 1) and type (default 0) from the intent, builds
     * the list, registers the alarm receiver and starts the first load from offset 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev);

        setBackButton();
        setTitle(R.string.peripheral_dev_add_device);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);

        m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));

        m_dialogWait = new LoadingDialog(this);

        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<StructDeviceClassify>();
        m_listAreaDev = new ArrayList<HashMap<String, Object>>();
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);


        // Registered here and unregistered in onDestroy.
        registerBoradcastReceiver();
        reqDeviceList(0);
        m_dialogWait.show();
    }

    /**
     * 发起重命名请求
     *
     * @param s32Id 设备号
     */
    private void reqEditDevName(int s32Id) {
        // Sends an EditDev request with the device number, the trimmed text of m_etEditName and
        // area 1. m_etEditName must already be set by showEditNameDialog. The reply goes to the
        // EditDev branch of the handler, which reloads on success.
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32Id));
        hmLabel.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
        // The area is always sent as 1, whatever AreaNo the device map holds.
        hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    /**
     * 重命名弹窗
     *
     * @param hmDev 设备信息
     */
    protected void showEditNameDialog(HashMap<String, Object> hmDev) {
        // The device number goes into the confirm button's tag. The name field is kept in
        // m_etEditName so reqEditDevName can read the text when confirm is pressed.
        int s32Id = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        tvSure.setTag(Integer.valueOf(s32Id));
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        // The current name is filled in only when non-empty, so an unnamed device starts with a
        // blank field.
        if (!TextUtils.isEmpty(strName)) {
            m_etEditName.setText(strName);
        }
        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        // Kept in a field so the click listener can dismiss it from either button.
        m_dialogEditName = builder.create();
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

    /**
     * Shows a drop-down with two ways to add a device, with auto code first and entered code
     * second. The order of the strings fixes which screen each position opens.
     */
    private void showAddDevPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);

        ListView lvList = (ListView) contentView.findViewById(R.id.lv_list);

        List<String> listStrings = new ArrayList<String>();
        listStrings.add(getResources().getString(R.string.wireless_auto_code));
        listStrings.add(getResources().getString(R.string.wireless_enter_code));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_simple_list, listStrings);
        lvList.setAdapter(adapter);

        // The last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intentAuto = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevActivity.class);
                        intentAuto.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(intentAuto, 100);
                        break;
                    case 1:
                        Intent intentEnter = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevEnterActivity.class);
                        // Only the enter-code screen receives the channel count. Both screens get
                        // the host id and request code 100.
                        intentEnter.putExtra("IT_DEV_CH", m_s32DevChs);
                        intentEnter.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(intentEnter, 100);
                        break;
                }
                // The popup closes after any item tap, including positions with no case.
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Opens directly below the add button, with no offset.
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The list is reloaded without showing the loading dialog.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            reqDeviceList(0);
        }
    }


    /**
     * Turns the flat device list into header and device rows grouped by DevType. For each device,
     * it searches for the first existing device row of the same type. If one is found, the new row
     * is inserted at its index, ahead of it. Otherwise a header row and then a device row are
     * appended. Example with types A, B, A: first hA, A0; then hA, A0, hB, B1; then the third
     * device matches A0 at index 1, giving hA, A2, A0, hB, B1.
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {
        List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
        for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++) {
            HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
            boolean bIsHas = false;
            int s32Index = 0;
            int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
            for (int i = 0; i < listTypeDevice.size(); i++) {
                StructDeviceClassify stDevCla = listTypeDevice.get(i);
                int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
                // Header rows (type 0) are skipped, so a match is always a device row, and its
                // index falls within that type's group.
                if (stDevCla.getType() != 0 &&
                        s32DevTypeCla == s32DevType) {
                    //说明分类表中有同类型的设备了
                    bIsHas = true;//有同类型设备
                    s32Index = i;
                    break;
                }
            }

            if (bIsHas) {
                //分类表中已有同类型设备时，插入到该类型的设备前
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(1);
                stDevCla.setDevMap(hmDevNo);
                // Records the device's index in the input list.
                stDevCla.setDeviceInfo(s32NumDev);
                listTypeDevice.add(s32Index, stDevCla);
            } else {
                //新类型：先加标题，再加设备
                StructDeviceClassify stDevCla = new StructDeviceClassify();
                stDevCla.setType(0);
                // The header row holds the map of the first device of its type; DevType is read
                // from that map when grouping.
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
     * 门锁密码弹窗
     * @param position 点击的设备
     */
    private void showDoorLockDialog(final int position) {
        // The device number is read now and captured by the button listener, so later changes to
        // m_listData do not affect which lock is opened.
        final int s32DevNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否开锁").setView(editText);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strPwd = editText.getText().toString().trim();
                // The password is trimmed and sent as entered; an empty string is not rejected.
                reqCtrlDevDoor(s32DevNo, strPwd);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() { //取消
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        // Only the buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 编辑设备信息弹窗
     * @param position 点击的设备
     */
    private void showEditDialog(final int position) {
        // Shows edit, delete and cancel options for one row. The edit and delete buttons both
        // carry the list position, and the click listener reads that position again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);

        TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        tvEditDev.setTag(position);
        tvDeleteDev.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        // Kept in a field because the click listener dismisses it before acting.
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * Asks for confirmation using the delete label followed by the device name. On confirm it
     * sends DelDev with only the device number and shows the loading dialog. The handler reloads
     * the list on success.
     */
    private void showSureDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        HashMap<String, Object> hmDev = m_listData.get(position).getDevMap();
        final int s32DevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));
        String strName = XmlDevice.getStrValue((String) hmDev.get("Name"));
        builder.setMessage(new StringBuilder(getString(R.string.all_del)).append(" ").append(strName).toString());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
                //del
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
        builder.create().show();
    }


    /**
     * Reads /Root/Home/DevList/Total. It returns 0 when the node is missing or the XPath fails,
     * and the handler then stops paging.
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
     * Reads /Root/Home/DevList/Offset. It returns 0 when the node is missing or the XPath fails,
     * and the handler treats that as the first page.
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
        if (m_broadcastReceiverNotice != null) {
            // Undoes the registration made in onCreate.
            unregisterReceiver(m_broadcastReceiverNotice);
        }
        // Dismissed so the dialog window does not outlive the activity.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reloads the list from offset 0 when an alarm broadcast carries this host's Id and a non-null
     * DevNo in its Status object. JSON errors are caught and ignored, which leaves the list
     * unchanged.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (!TextUtils.isEmpty(strAction)) {
                if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON")) {
                    String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                    try {
                        JSONObject jsonObject = new JSONObject(strAlarmInfo);
                        String strDevId = jsonObject.getString("Id");
                        JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                        if (m_strDevId.equals(strDevId)) {
                            if (!jsonStatus.isNull("DevNo")) {
                                reqDeviceList(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Listens for a single action, the sub-device alarm handled by m_broadcastReceiverNotice.
     */
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiverNotice, intentFilter);
    }

    /**
     * 控制状态请求
     *
     * @param s32DevNo 设备号
     */
    private void reqCtrlDev(int s32DevNo, int s32Index, int s32OnOffStatus) {
        // Shows the loading dialog before sending; the CtrlDev reply closes it. The request
        // carries Index, DevNo and OnOffStatus.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("OnOffStatus", XmlDevice.setS32Value(s32OnOffStatus));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    /**
     * 控制命令请求
     *
     * @param s32DevNo 设备号
     */
    private void reqCtrlDevCmd(int s32DevNo, int s32Index, int s32Cmd) {
        // Same as reqCtrlDev, except the value goes out as Cmd instead of OnOffStatus.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(s32Index));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(s32Cmd));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    /**
     * 门锁密码开锁
     * @param s32DevNo 门锁设备号
     * @param strPwd 密码
     */
    private void reqCtrlDevDoor(int s32DevNo, String strPwd) {
        // Sends a CtrlDev request with Index fixed at 0, Cmd fixed at 1 and the entered password
        // as Pwd. The reply is handled like any other control reply.
        m_dialogWait.show();
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Index", XmlDevice.setS32Value(0));
        hmLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        hmLabel.put("Cmd", XmlDevice.setS32Value(1));
        hmLabel.put("Pwd", XmlDevice.setStrValue(strPwd));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    /**
     * 请求设备列表
     *
     * @param s32Offset 起点下标
     */
    private void reqDeviceList(int s32Offset) {
        // Asks the host for the device list starting at the given offset, naming Total, Ln and
        // Offset as the extra labels to return. It does not show the loading dialog, so callers
        // that want it show it themselves.
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmLabel,
                new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

}
