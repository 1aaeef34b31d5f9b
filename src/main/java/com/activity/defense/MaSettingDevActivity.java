/*
 * Builds the settings menu for one device and routes each tap to the matching settings screen, or
 * runs a firmware update exchange for the update entry. onCreate picks a fixed list of entries by
 * device type: IPC or fish-eye devices (with an A106 variant) versus all others. It then adds
 * optional entries for P2P connection mode, fish-eye replay or SIA, and the click listener must
 * recount those same conditions to turn a position into a screen. The update flow sends
 * CheckUpdate, and the handler reacts to the reply by its label. A confirm dialog then sends
 * Update, whose reply shows a final notice.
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
import java.util.Map;

import org.w3c.dom.Document;

public class MaSettingDevActivity extends MaBaseActivity {

    private List<StructEditItem> m_listStructEditItem;

    /**
     * The five values from the launching intent are forwarded unchanged to whichever screen a tap
     * opens.
     */
    private String m_strDevId;
    private long m_s64DevType;
    private int m_s32DevCh;
    private int m_s32SourceType;
    private String m_strDevDid;
    private int m_s32UserType;

    // Loading dialog
    private LoadingDialog m_loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_dev);
        setTitle(R.string.title_setting);
        setBackButton();

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
        m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
        m_strDevDid = intent.getStringExtra("IT_DEV_DID");

        m_s32UserType = SharedPreferencesUtil.getUserType();

        m_listStructEditItem = new ArrayList<StructEditItem>();
        // The order of entries here defines the positions the click listener decodes, so any entry
        // added, removed or reordered must be mirrored there. IPC and fish-eye devices take this
        // branch, and A106 models inside it get their own list of seven fixed entries at positions
        // 0 to 6.
        if (DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType)) {
            if (DeviceUtil.checkIsA106(m_s64DevType)) {
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_network), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_panel), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_net_wifi), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_video), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_info), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.peripheral_dev), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_bind_dev), null, 7));
                // The connection-mode entry appears only when P2P is enabled and the DID is
                // non-null and non-empty. On A106 it takes position 7, and any replay entry added
                // below moves back by one.
                if(SharedPreferencesUtil.isHaveP2p())
                {
                    if(m_strDevDid != null && !TextUtils.isEmpty(m_strDevDid))
                    {
                        m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_video_connection_mode), null, 7));
                    }
                }
            } else {
                // Six fixed entries at positions 0 to 5. The fifth one, at position 5, triggers
                // the update check instead of opening a screen.
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_network), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_net_wifi), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_motion_detection), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_video_screen), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_tf_card_info), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_update), null, 7));
                // When present, the connection-mode entry sits at position 6 in this branch.
                if(SharedPreferencesUtil.isHaveP2p())
                {
                    if(m_strDevDid != null && !TextUtils.isEmpty(m_strDevDid))
                    {
                        m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_video_connection_mode), null, 7));
                    }
                }
                // 获取用户信息
                StructCmsUserInfo structCmsUserInfo = new StructCmsUserInfo();
                // Only this non-A106 IPC branch registers the current account and the device ID
                // with the NetManage singleton; the A106 and non-IPC paths skip this step.
                structCmsUserInfo.setUserId(SharedPreferencesUtil.getAccount());

                NetManage.getSingleton().setCmsUserInfo(structCmsUserInfo);
                NetManage.getSingleton().setDeviceInfo(m_strDevId);
            }

            // Replay is appended after any connection-mode entry, so its position is 7 or 8 on
            // A106 and 6 or 7 otherwise.
            if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
                m_listStructEditItem.add(new StructEditItem (getString(R.string.vedio_video_replay), null, 7));
            }
        } else {
            // Other devices get five fixed entries at positions 0 to 4, then the optional
            // connection mode at 5. SIA devices then add settings and scene entries after it, at 5
            // and 6 or at 6 and 7.
            m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_network), null, 7));
            m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_panel), null, 7));
            m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_video), null, 7));
            m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_log), null, 7));
            m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_info), null, 7));
            if(SharedPreferencesUtil.isHaveP2p())
            {
                if(m_strDevDid != null && !TextUtils.isEmpty(m_strDevDid))
                {
                    m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_video_connection_mode), null, 7));
                }
            }

            if (DeviceUtil.checkIsSia(m_s64DevType)) {
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_sia), null, 7));
                m_listStructEditItem.add(new StructEditItem (getString(R.string.setting_dev_scene), null, 7));
            }
        }

        // The adapter gets this same list instance, and nothing in this class changes the list
        // afterwards, so positions stay fixed while the activity lives.
        lvSetting.setAdapter(new MaSimpleEditAdapter(this, m_listStructEditItem));
        lvSetting.setOnItemClickListener(m_onItemClickListener);

        // Created in onCreate before any tap can happen, so the request methods, the handler and
        // onDestroy can use it without a null check.
        m_loadingDialog = new LoadingDialog(this);
    }

    /**
     * Decodes a tapped position by walking s32Index through the same conditions onCreate used. In
     * each else-if chain, ++s32Index runs only when the previous comparison failed, so the counter
     * always equals the position of the entry being compared.
     */
    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {

            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_CH", m_s32DevCh);
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            intent.putExtra("IT_DEV_DID", m_strDevDid);
            intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);

            // s32Index 跟随 onCreate 中的添加顺序，可选项存在时才占用位置
            if (DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType)) {
                int s32Index = 0;
                if (DeviceUtil.checkIsA106(m_s64DevType)) {
                    if (s32Position == s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaSettingNetActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, SettingPanelActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, SettingDeviceWifiActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaSettingIpcCameraVdaXmlActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, SettingDeviceInfoActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaPeripheralDevActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaRelateVideoActivity.class);
                    } else if (SharedPreferencesUtil.isHaveP2p()) {
                        if (m_strDevDid != null && !TextUtils.isEmpty(m_strDevDid)) {
                            if (s32Position == ++s32Index) {
                                intent.setClass(MaSettingDevActivity.this, MaSettingConnectionModeActivity.class);
                            }
                        }
                    }
                } else {
                    if (s32Position == s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaSettingIpcNetActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaSettingIpcWifiNetActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaSettingIpcCameraVdaActivity.class);
                    } else if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaSettingIpcCameraActivity.class);
                    } else if (s32Position == ++s32Index) {
                        // 存储卡
                        intent.setClass(MaSettingDevActivity.this, MaSettingIpcTfCardInfoActivity.class);
                    } else if (s32Position == ++s32Index) {
                        // 设备升级
                        reqDetectDevUpdate(m_strDevId);
                        // The update entry opens no screen: it starts the CheckUpdate request and
                        // returns before startActivity.
                        return;
                    } else if (SharedPreferencesUtil.isHaveP2p()) {
                        if (m_strDevDid != null && !TextUtils.isEmpty(m_strDevDid)) {
                            if (s32Position == ++s32Index) {
                                intent.setClass(MaSettingDevActivity.this, MaSettingConnectionModeActivity.class);
                            }
                        }
                    }
                }

                // Example: an A106 fish-eye device with P2P and a DID, tapping position 8. The
                // chain reaches index 6 without a match, the P2P branch advances to 7 and does not
                // match, and this check advances to 8 and selects replay. Without the P2P entry
                // the chain stops at 6, this check advances to 7, and replay sits at 7.
                if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
                    if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaFishEyeReplayActivity.class);
                    }
                }
            } else {
                // Positions 0 to 4 are fixed here. The connection-mode and SIA branches start the
                // activity and return on their own, so no later check in this branch runs after
                // they match.
                int s32Index = 0;

                if (s32Position == s32Index) {
                    // 网络配置
                    intent.setClass(MaSettingDevActivity.this, SettingNetworkActivity.class);
                } else if(s32Position == ++s32Index) {
                    intent.setClass(MaSettingDevActivity.this, SettingPanelActivity.class);
                } else if(s32Position == ++s32Index) {
                    intent.setClass(MaSettingDevActivity.this, SettingVideoActivity.class);
                } else if(s32Position == ++s32Index) {
                    intent.setClass(MaSettingDevActivity.this, SettingLogActivity.class);
                } else if(s32Position == ++s32Index) {
                    intent.setClass(MaSettingDevActivity.this, SettingDeviceInfoActivity.class);
                } else if (SharedPreferencesUtil.isHaveP2p()) {
                    if (m_strDevDid != null && !TextUtils.isEmpty(m_strDevDid)) {
                        if (s32Position == ++s32Index) {
                            intent.setClass(MaSettingDevActivity.this, MaSettingConnectionModeActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                }

                // The SIA settings and scene entries occupy the two positions after the optional
                // connection-mode entry, and each check advances s32Index once. Example with
                // connection mode at 5 and a tap on 7: the P2P branch reaches 5, this check
                // reaches 6, and the next one reaches 7 and opens the scene screen.
                if (DeviceUtil.checkIsSia(m_s64DevType)) {
                    if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, SettingSiaActivity.class);
                        startActivity(intent);
                        return;
                    }
                }

                if (DeviceUtil.checkIsSia(m_s64DevType)) {
                    if (s32Position == ++s32Index) {
                        intent.setClass(MaSettingDevActivity.this, MaFortune3SceneActivity.class);
                    }
                }
            }

            // Reached for the fixed entries and for branches that only set the target class
            // without starting the activity themselves.
            startActivity(intent);
        }
    };

    /**
     * Receives the XML replies to both update requests. Both requests are sent with the same 41222
     * value, so the kind of reply is told apart only by the last label of the document.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        /**
         * Callback interface for you to handle messages posted to this Handler.
         * <p>
         * Implementers should return true to prevent further processing.
         *
         * @param msg A {@link Message Message} object
         * @return True if no further handling is desired
         */
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MsgDefined.CMD_XML) {
                StructDocument stDoc = (StructDocument) msg.obj;
                Document doc = stDoc.getDocument();
                String[] szTableName = stDoc.getArrayLabels();
                // The label array must be non-empty; its last entry names the request that this
                // reply answers.
                final String strTabName = szTableName[szTableName.length-1];
                if ("CheckUpdate".equals(strTabName)) {
                    //result
                    if(m_loadingDialog.isShowing()) {
                        m_loadingDialog.dismiss();
                    }

                    // A successful reply is read with parseThird. An Update value of T opens the
                    // update prompt, F means the firmware is already current, and any other value
                    // shows the generic failure toast, the same as a failed reply.
                    if(XmlDevice.parseReqIsSuccess(doc)) {
                        Map<String, String> mapUpdate = XmlDevice.parseThird(doc);
                        String strUpdate = XmlDevice.getStrValue((String) mapUpdate.get("Update"));
                        if("T".equals(strUpdate)) {
                            showDialog();
                        } else if("F".equals(strUpdate)) {
                            ToastUtil.showTips(R.string.setting_dev_already_latest_version);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if("Update".equals(strTabName)) {
                    if(m_loadingDialog.isShowing()) {
                        m_loadingDialog.dismiss();
                    }

                    if(XmlDevice.parseReqIsSuccess(doc)) {
                        // A successful Update reply only shows an acknowledgement dialog; nothing
                        // here follows the progress of the update.
                        showPromptDevUpdateDialog();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which this
            // anonymous Handler does not override, so nothing more happens.
            return false;
        }
    });

    /**
     * Shows the loading dialog and asks the device whether an update exists. Update is passed as
     * an extra label, the same key the handler later reads from the reply map.
     */
    private void reqDetectDevUpdate(String strDevId) {
        // Loading dialog
        m_loadingDialog.show();

        HashMap<String, String> editMapLabel = new HashMap<>();

        byte[] xml = XmlDevice.setSimplePara(strDevId, "Client", "CheckUpdate", editMapLabel, new String[]{"Update"});
        NetManage.getSingleton().reqTap(m_handler, xml, 41222);
    }

    /**
     * Called only from the confirm button in showDialog. It sends the Update command with an empty
     * parameter map, and the handler dismisses the loading dialog when the reply arrives.
     */
    private void reqDevUpdate(String strDevId) {
        // Loading dialog
        m_loadingDialog.show();

        HashMap<String, String> editMapLabel = new HashMap<>();

        byte[] xml = XmlDevice.setSimplePara(strDevId, "Client", "Update", editMapLabel);
        NetManage.getSingleton().reqTap(m_handler, xml, 41222);
    }

    /**
     * Shown after a successful Update reply. Back presses and outside touches are disabled, so
     * only the OK button closes it.
     */
    private void showPromptDevUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //set message
        builder.setMessage(R.string.setting_prompt_dev_update);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        //create alert and show
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Asks whether to update now. Update now sends the Update request (an AlertDialog closes
     * itself when one of its buttons is clicked), and later just cancels. Touching outside
     * dismisses the dialog without sending anything.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //set message
        builder.setMessage(R.string.setting_dev_detected_latest_version);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                reqDevUpdate(m_strDevId);
            }
        });
        builder.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        //create alert and show
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the loading dialog if a request is still unanswered when the activity closes,
        // so the dialog is not left attached to a destroyed activity.
        if(m_loadingDialog.isShowing()) {
            m_loadingDialog.dismiss();
        }
    }
}
