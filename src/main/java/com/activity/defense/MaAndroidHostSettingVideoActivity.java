/*
 * Shows a settings menu for one device and opens the matching settings screen when a row is
 * tapped. onCreate picks the rows from the device type: A106 cameras, other cameras and fisheye
 * units, or any other device. The click listener finds the tapped row by walking the same rows in
 * the same order, so any change to the rows must be made in both places. For non-A106 cameras, the
 * update row does not open a screen: it sends an XML check-update request through NetManage, and
 * m_handler handles the reply by offering an update dialog, whose confirm button sends the update
 * request itself. m_loadingDialog stays visible while either request is waiting for its reply.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaAndroidHostSettingVideoActivity extends MaBaseActivity {

    private ListView m_lvSetting;
    /**
     * These intent extras are copied into every screen this menu opens; m_strDevDid also decides
     * whether the connection-mode row is shown.
     */
    private String m_strDevId;
    private long m_s64DevType;
    private int m_s32DevCh;
    private String m_strDevDid;
    private int m_s32SourceType;
    /**
     * The position of each row here must match its position in the click listener's if-chain.
     */
    private List<StructEditItem> m_listStructEditItem;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    /**
     * Shared by the check-update request and the update request, and dismissed when either reply
     * arrives.
     */
    private LoadingDialog m_loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);
        setTitle(R.string.title_setting);
        setBackButton();

        m_lvSetting = (ListView) findViewById(R.id.lv_setting);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Numeric extras fall back to 0 when the caller did not supply them.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
        m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
        m_strDevDid = intent.getStringExtra("IT_DEV_DID");

        m_listStructEditItem = new ArrayList<StructEditItem>();
        // Fisheye devices take this branch even when checkIsIpc is false; they then get the A106
        // rows or the general camera rows, plus a replay row at the end.
        if(DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType)){
            if(DeviceUtil.checkIsA106(m_s64DevType)){
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_panel), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_video), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_info), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.peripheral_dev_add_device), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_bind_dev), null, 7));
                // The click listener tests this same condition again, so it must give the same
                // result when a row is tapped as it did here, or the positions after this row no
                // longer match.
                if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)){
                    m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_connection_mode), null, 7));
                }
            }else{
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_motion_detection), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_screen), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_tf_card_info), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_bind_dev), null, 7));
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_update), null, 7));
                if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)){
                    m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_connection_mode), null, 7));
                }
                // Sets the NetManage singleton's CMS user to the stored account and its device to
                // this id; only the non-A106 camera branch does this.
                StructCmsUserInfo stCmsUserInfo = new StructCmsUserInfo();
                stCmsUserInfo.setUserId(SharedPreferencesUtil.getAccount());
                NetManage.getSingleton().setCmsUserInfo(stCmsUserInfo);
                NetManage.getSingleton().setDeviceInfo(m_strDevId);
            }
            // Added after the optional connection-mode row, so the replay row sits at index 7
            // without P2P and at index 8 with it.
            if(DeviceUtil.checkIsFishEye(m_s64DevType)){
                m_listStructEditItem.add(new StructEditItem(getString(R.string.vedio_video_replay), null, 7));
            }
        }else{
            // Other devices get five fixed rows, at indexes 0 to 4, plus an optional
            // connection-mode row at index 5.
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_panel), null, 7));
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_video), null, 7));
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_log), null, 7));
            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_info), null, 7));
            if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)){
                m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_connection_mode), null, 7));
            }
        }
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
        m_lvSetting.setAdapter(m_simpleTextAdapter);
        m_lvSetting.setOnItemClickListener(m_onItemClickListener);

        // Created here so that onDestroy and both request methods can use it without a null check.
        m_loadingDialog = new LoadingDialog(this);
    }

    /**
     * Each `s32Position == s32Index++` compares against the current counter and then increments
     * it, so the checks match positions 0, 1, 2 and so on in turn. For example, with an A106
     * device, position 2 fails against 0 and 1 and matches on the third check, which opens the
     * Wi-Fi screen.
     */
    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int s32Position, long id) {
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_CH", m_s32DevCh);
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            intent.putExtra("IT_DEV_DID", m_strDevDid);
            intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
            int s32Index = 0;
            if(DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType)){
                if(DeviceUtil.checkIsA106(m_s64DevType)){
                    if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingNetActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingPanelActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingDeviceWifiActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingIpcCameraVdaXmlActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingDeviceInfoActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaPeripheralDevActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaRelateVideoActivity.class);
                    }else if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)){
                        if(s32Position == s32Index++){
                            intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingConnectionModeActivity.class);
                        }
                    }
                }else{
                    if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingIpcNetActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingIpcWifiNetActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingIpcCameraVdaActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingIpcCameraActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingIpcTfCardInfoActivity.class);
                    }else if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaRelateVideoActivity.class);
                    }else if(s32Position == s32Index++){
                        // The update row sends a request instead of opening a screen; the return
                        // skips startActivity.
                        reqDetectDevUpdate(m_strDevId);
                        return;
                    }else if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)){
                        if(s32Position == s32Index++){
                            intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingConnectionModeActivity.class);
                        }
                    }
                }
                // After an earlier match the counter is already past s32Position, so this trailing
                // check cannot match a second time.
                if(DeviceUtil.checkIsFishEye(m_s64DevType)){
                    if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaFishEyeReplayActivity.class);
                    }
                }
            }else{
                if(s32Position == s32Index++){
                    intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingNetworkActivity.class);
                }else if(s32Position == s32Index++){
                    intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingPanelActivity.class);
                }else if(s32Position == s32Index++){
                    intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingVideoActivity.class);
                }else if(s32Position == s32Index++){
                    intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingLogActivity.class);
                }else if(s32Position == s32Index++){
                    intent.setClass(MaAndroidHostSettingVideoActivity.this, SettingDeviceInfoActivity.class);
                }else if(SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)){
                    if(s32Position == s32Index++){
                        intent.setClass(MaAndroidHostSettingVideoActivity.this, MaSettingConnectionModeActivity.class);
                    }
                }
            }
            startActivity(intent);
        }
    };

    /**
     * Requests the device's "Update" field under Client/CheckUpdate; the reply comes back on
     * m_handler with "CheckUpdate" as its last label.
     */
    private void reqDetectDevUpdate(String strDevId){
        m_loadingDialog.show();
        byte[] arrXmlData = XmlDevice.setSimplePara(strDevId, "Client", "CheckUpdate", new HashMap<String, String>(),
                new String[]{"Update"});
        NetManage.getSingleton().reqTap(m_handler, arrXmlData, 41222);
    }

    /**
     * Sent only from the dialog's "update now" button. Its reply is recognized by the last label
     * "Update".
     */
    private void reqDevUpdate(String strDevId){
        m_loadingDialog.show();
        byte[] arrXmlData = XmlDevice.setSimplePara(strDevId, "Client", "Update", new HashMap<String, String>());
        NetManage.getSingleton().reqTap(m_handler, arrXmlData, 41222);
    }

    /**
     * Closes the loading dialog if the activity is destroyed while a reply is still pending.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if(m_loadingDialog.isShowing()){
            m_loadingDialog.dismiss();
        }
    }

    /**
     * Handles only CMD_XML messages. The last entry of the reply's label array tells which of the
     * two requests the reply answers, and both branches dismiss the loading dialog first.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] array = stDocument.getArrayLabels();
                    String strTag = array[array.length - 1];
                    if("CheckUpdate".equals(strTag)){
                        if(m_loadingDialog.isShowing()){
                            m_loadingDialog.dismiss();
                        }
                        if(XmlDevice.parseReqIsSuccess(document)){
                            HashMap<String, String> mapValues = XmlDevice.parseThird(document);
                            String strUpdate = XmlDevice.getStrValue(mapValues.get("Update"));
                            // "T" offers the update and "F" reports that the firmware is already
                            // current. Any other value, including a missing one, is shown as a
                            // failure.
                            if("T".equals(strUpdate)){
                                showDialog();
                            }else if("F".equals(strUpdate)){
                                ToastUtil.showTips(R.string.setting_dev_already_latest_version);
                            }else{
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }else{
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }else if("Update".equals(strTag)){
                        if(m_loadingDialog.isShowing()){
                            m_loadingDialog.dismiss();
                        }
                        if(XmlDevice.parseReqIsSuccess(document)){
                            showPromptDevUpdateDialog();
                        }else{
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Shown after the device accepts the update. The back key and touches outside the dialog
     * cannot close it; only the confirm button can.
     */
    private void showPromptDevUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_prompt_dev_update);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Offers an immediate update. "Later" or a touch outside the dialog closes it with no request
     * sent, while the back key is disabled by setCancelable(false).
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
}
