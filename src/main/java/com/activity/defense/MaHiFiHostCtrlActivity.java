/*
 * Screen for one sound-system host device: it shows the device's arm state and its audio status,
 * and sends control requests for both. Each button press becomes an XML request sent through
 * NetManage with m_handler as the reply target. The Handler routes each reply by its last label: a
 * CtrlHiFi reply only shows a toast, GetHiFiStatus fills m_hiFiHostInfo and redraws the audio
 * panel, and SetAlarmStatus commits or rolls back the pending arm state. A broadcast receiver
 * applies pushed alarm-state changes directly and re-queries the full audio status when a pushed
 * JSON packet mentions Power.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.panel.b2c.MaHiFiHostSettingActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**音响主机 主界面控制
 */
public class MaHiFiHostCtrlActivity extends MaBaseActivity {
    /**
     * Device record passed in under the "IT_HMDATA" extra; the keys read here are DevAlias, DevId,
     * AlarmState and DevType.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Id of the device this screen controls; it goes into every request and filters every
     * broadcast.
     */
    private String m_strDevId;
    /**
     * Local copy of the device state; GetHiFiStatus replies and pushed alarm states overwrite it,
     * and the screen is drawn from it.
     */
    private HiFiHostInfo m_hiFiHostInfo;
    /**
     * Besides the defense clicks, setDevStateUI also writes this field, so it matches the shown
     * state unless an arm, stay or disarm request is pending.
     */
    private int m_s32AlarmStateTemp;  /**临时变量，等待服务器回应后赋值给 {@link #m_hiFiHostInfo} .alarmStatus*/
    private LinearLayout m_llStatusShow; /**上半段显示整个布防状态*/
    private TextView m_tvHostStatus;
    private ImageView m_ivConnectType; /**连接设备类型*/
    private TextView m_tvHifiSoundEffects;  /**音效*/
    private TextView m_tvHifiVolume;  /**音量*/
    private TextView m_tvHifiConnectStatus;   /**连接状态*/
    private ImageView m_ivPlay;   /**播放状态*/
    private ImageButton m_ibtnPower; /**电源 开关*/
    private ImageButton m_ibtnSilent;  /**静音 状态*/
    private ImageView m_ivSilent;   /**静音状态 显示图标*/
    

    /**
     * Key codes sent as KeyValue in CtrlHiFi requests; these are a separate numbering from the
     * HIFI_CONNECT_TYPE values below, for example Bluetooth is key 3 but connect type 0.
     */
    private final int HIFI_HOST_KEY_POWER_OPEN = 1;  /**开机  开*/
    private final int HIFI_HOST_KEY_POWER_CLOSE = 2;  /**关机  关*/
    private final int HIFI_HOST_KEY_BLUETOOTH = 3;   /**蓝牙*/
    private final int HIFI_HOST_KEY_USB = 4;  /**USB*/
    private final int HIFI_HOST_KEY_FM = 5;   /**FM*/
    private final int HIFI_HOST_KEY_VCD = 6;   /**VCD*/
    private final int HIFI_HOST_KEY_TV = 7;   /**TV*/
    private final int HIFI_HOST_KEY_AUX = 8;   /**AUX*/
    
    private final int HIFI_HOST_KEY_PSET = 9;  /**Pset*/
    private final int HIFI_HOST_KEY_3D = 10;  /**3D*/
    private final int HIFI_HOST_KEY_SUB = 11;  /**SUB*/
    private final int HIFI_HOST_KEY_SILENT = 12; /**静音*/
    private final int HIFI_HOST_KEY_ADD_VOLUME = 13;  /**大声*/
    
    private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14; /**轻声*/
    private final int HIFI_HOST_KEY_LAST = 15;  /**上一曲*/
    private final int HIFI_HOST_KEY_NEXT = 16;  /**下一曲*/
    private final int HIFI_HOST_KEY_PLAY = 17;  /**播放/暂停*/

    /**
     * Values of the SoundEffects field in a GetHiFiStatus reply; updateStatus shows any other
     * value as "no effect".
     */
    private final int HIFI_SOUND_EFFECTS_3D = 1;   /**3D音效*/
    private final int HIFI_SOUND_EFFECTS_SUB = 2;   /**低音炮音效*/
    
    /**
     * Values of the Type field in a GetHiFiStatus reply, used by updateStatus to pick the source
     * icon; any other value shows a transparent image.
     */
    private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0;  /**蓝牙*/
    private final int HIFI_CONNECT_TYPE_USB = 1;   /**USB*/
    private final int HIFI_CONNECT_TYPE_FM = 2;    /**FM*/
    private final int HIFI_CONNECT_TYPE_DVD = 3;   /**VCD*/
    private final int HIFI_CONNECT_TYPE_TV = 4;     /**TV*/
    private final int HIFI_CONNECT_TYPE_AUX = 5;   /**AUX*/
    
    
    /**
     * Progress dialog shown while a control request is in flight; any XML reply dismisses it
     * through changeState(0).
     */
    private LoadingDialog m_dialogWait;
    
    
    /**
     * Handles two pushed actions for this device; broadcasts for other device ids are ignored.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals("ACTION_UPDATE_ALARM_STATUS")) { /**推送设备报警状态*/
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // -1 is the fallback when the extra is missing, so a push without AlarmStatus
                // changes nothing.
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_hiFiHostInfo.alarmStatus = s32AlarmStatus;
                    setDevStateUI(m_hiFiHostInfo.alarmStatus);
                }
            }
            
            
            else if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON")) {  /**子类回推JSON数据包*/
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    // A malformed packet, or one without Id or Status, throws here; the catch
                    // below logs it and drops it.
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDevId = jsonObject.getString("Id");
                    JSONObject jsonStatus = jsonObject.getJSONObject("Status");
                    if (m_strDevId.equals(strDevId)) {
                        // The packet's own fields are not read; any non-null Power entry triggers
                        // a full GetHiFiStatus query, and updateStatus redraws when that reply
                        // arrives.
                        if (!jsonStatus.isNull("Power")) {   /**电源*/
                            reqGetHiFiStatus();
                        } 
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Arm, stay and disarm each record their local state code (3, 2, 1) in m_s32AlarmStateTemp
     * before sending, so the SetAlarmStatus reply can commit it.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String strHmVal = null;
            switch (v.getId()) {
                case R.id.ll_arm: /**布防*/
                    strHmVal = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_stay: /**在家*/
                    strHmVal = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.ll_disarm:/**撤防*/
                    strHmVal = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
                // Clear leaves m_s32AlarmStateTemp unchanged, and that field already equals the
                // shown state, so on success alarmStatus is rewritten with its current value. For
                // example, if the device is in stay (2), clear succeeds and the screen still shows
                // stay.
                case R.id.ll_clear: /**清除*/
                    strHmVal = "TYP,CLEAR|3";
                    break;
                default:
                    break;
            }
            if (strHmVal != null) {
                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                editMapLabel.put("DevStatus", strHmVal);
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", editMapLabel);
                // The reply comes back to m_handler, whose SetAlarmStatus branch updates the
                // state; showing the dialog right after sending covers the wait.
                NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
                changeState(1);
            }
        }
    };
    /**
     * Audio control buttons; all except the settings icon map one-to-one to a key code sent by
     * reqCtrlHiFi.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_power:  /**电源*/
                    // The power key is chosen from the cached flag: if isOpenPower is true,
                    // POWER_CLOSE (2) is sent, otherwise POWER_OPEN (1). The flag itself changes
                    // only when a later GetHiFiStatus reply arrives.
                    reqCtrlHiFi(m_hiFiHostInfo.isOpenPower ? HIFI_HOST_KEY_POWER_CLOSE : HIFI_HOST_KEY_POWER_OPEN);
                    break;
                    
                    
                case R.id.ibtn_last:  /**上一曲*/
                    reqCtrlHiFi(HIFI_HOST_KEY_LAST);
                    break;
                case R.id.ibtn_add_volume:  /**大声*/
                    reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
                    break;
                case R.id.ibtn_pause:  /**暂停*/
                    reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
                    break;
                case R.id.ibtn_volume_reduction:  /**轻声*/
                    reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
                    break;
                case R.id.ibtn_silent: /**静音*/
                    reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
                    break;
                case R.id.ibtn_next:  /**下一曲*/
                    reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
                    break;
                
                    
                    
                case R.id.ibtn_bluetooth: /**蓝牙*/
                    reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
                    break;
                case R.id.ibtn_usb: /**USB*/
                    reqCtrlHiFi(HIFI_HOST_KEY_USB);
                    break;
                case R.id.ibtn_radio: /**FM*/
                    reqCtrlHiFi(HIFI_HOST_KEY_FM);
                    break;
                case R.id.ibtn_cd: /**VCD*/
                    reqCtrlHiFi(HIFI_HOST_KEY_VCD);
                    break;
                case R.id.ibtn_tv: /**TV*/
                    reqCtrlHiFi(HIFI_HOST_KEY_TV);
                    break;
                case R.id.ibtn_recorder: /**AUX*/
                    reqCtrlHiFi(HIFI_HOST_KEY_AUX);
                    break;
                    
                    
                case R.id.ibtn_pset:  /**Pset*/
                    reqCtrlHiFi(HIFI_HOST_KEY_PSET);
                    break;
                case R.id.ibtn_3d:   /**3d*/
                    reqCtrlHiFi(HIFI_HOST_KEY_3D);
                    break;
                case R.id.ibtn_sub: /**sub*/
                    reqCtrlHiFi(HIFI_HOST_KEY_SUB);
                    break;
                    
                    
                // Opens the settings screen for the same device, passing its id and its DevType
                // converted to a long.
                case R.id.iv_more:
                    Intent intent = new Intent(MaHiFiHostCtrlActivity.this, MaHiFiHostSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
                    startActivity(intent);
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * Runs the reply paths for every request made on this screen. Any CMD_XML reply first
     * dismisses the progress dialog, then the last label in the reply names the command it
     * answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The reply is matched by its final label only, so each request type must have a
                // unique last label.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                changeState(0);
                if ("CtrlHiFi".equals(lastLabel)) { /**控制结果*/
                    XmlDevice.showXmlResultToastTips(document);
                } 
                
                else if ("GetHiFiStatus".equals(lastLabel)) {  /**获取音响主机状态*/
                    // On success, each field is read by name from the third level of the reply;
                    // each flag is true only when its value equals 1.
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
                        m_hiFiHostInfo.isOpenPower = XmlDevice.getS32Value(hmLabel.get("Power")) == 1;
                        m_hiFiHostInfo.isPlay = XmlDevice.getS32Value(hmLabel.get("Play")) == 1;
                        m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hmLabel.get("Type"));
                        m_hiFiHostInfo.isConnectSound = XmlDevice.getS32Value(hmLabel.get("ConnectStatus")) == 1;
                        m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hmLabel.get("SoundEffects")); /**音效*/
                        m_hiFiHostInfo.isSilent = XmlDevice.getS32Value(hmLabel.get("Silent")) == 1;
                        m_hiFiHostInfo.volume = XmlDevice.getS32Value(hmLabel.get("Volume"));
                        // Redraws only the audio panel; the arm state shown above it is not
                        // touched by this reply.
                        updateStatus();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
                
                
                else if (lastLabel.equals("SetAlarmStatus")) { /**设置布防状态*/
                    // changeState(2) matches no case in changeState, so this line leaves the
                    // dialog unchanged; the changeState(0) call above has already dismissed it.
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // Commits the state chosen in the click listener. For example, after
                        // pressing arm, the temp value is 3, so alarmStatus becomes 3 and the
                        // header shows the arm text and color.
                        m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
                        setDevStateUI(m_hiFiHostInfo.alarmStatus);
                    } else {
                        // On failure the pending value is reset to the last confirmed state, so a
                        // later clear does not commit a state that was never set.
                        m_s32AlarmStateTemp = m_hiFiHostInfo.alarmStatus;
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Handler.Callback defines.
            return false;
        }
    });
    
    
    /**音响主机 状态*/
    class HiFiHostInfo {
        /**
         * Holds one of the codes handled in setDevStateUI: 3 arm, 2 stay, 1 disarm; any other
         * value is drawn as unknown.
         */
        int alarmStatus;
        boolean isOpenPower; /**电源*/
        boolean isPlay; /**播放*/
        int connectType; /**连接设备类型*/
        boolean isConnectSound;   /**是否连接上音响*/
        int soundEffects;   /**音效*/
        int volume;         /**音量*/
        boolean isSilent;  /**静音*/
    }
    
    /**
     * Without the device map the activity finishes before binding views or registering the
     * receiver, and onDestroy relies on this. Otherwise it sets the title from DevAlias, wires
     * every button to one of the two listeners, and seeds the arm state from AlarmState. It then
     * asks for the audio status, draws the arm header, and registers the receiver last. The status
     * request shows no progress dialog, but its reply still calls changeState(0).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_ctrl);
        setBackButton();
        
        
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }
        setTitle((String)m_hmData.get("DevAlias"));
        m_strDevId = (String) m_hmData.get("DevId");
        

        // setViewListener returns the view it wired, so the settings icon can be restyled and made
        // visible here.
        ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setImageResource(R.drawable.index_setting); /**更多--设置*/
        ivMore.setVisibility(View.VISIBLE);
        
        
        m_llStatusShow = (LinearLayout) findViewById(R.id.ll_status_show);
        m_ivConnectType = (ImageView) findViewById(R.id.iv_connect_type);
        m_ivPlay = (ImageView) findViewById(R.id.iv_play);
        m_ivSilent = (ImageView) findViewById(R.id.iv_silent);
        m_tvHostStatus = (TextView) findViewById(R.id.tv_host_status);
        m_tvHifiSoundEffects = (TextView) findViewById(R.id.tv_hifi_sound_effects);
        m_tvHifiVolume = (TextView) findViewById(R.id.tv_hifi_volume);
        m_tvHifiConnectStatus = (TextView) findViewById(R.id.tv_hifi_connect_status);
        
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onDefenseClickListener);
        
        // Only the power and mute buttons are kept in fields, because updateStatus changes their
        // images from the reply.
        m_ibtnPower = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_power, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
        m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_radio, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_cd, m_onClickListener); /**VCD*/
        ViewUtil.setViewListener(this, R.id.ibtn_tv, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_recorder, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_pset, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);
        
        
        m_dialogWait = new LoadingDialog(this);
        // Created before the status request and the receiver registration, because both the reply
        // path and the push path write into it.
        m_hiFiHostInfo = new HiFiHostInfo();
        m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        reqGetHiFiStatus();
        setDevStateUI(m_hiFiHostInfo.alarmStatus); /**当前布防状态*/
        registerBoradcastReceiver();
    }
    
    /**
     * The receiver listens for the two actions it handles in onReceive; onDestroy unregisters it.
     */
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**设置上半段--布防*/
    private void setDevStateUI(int s32State) {
        // Keeps the pending value equal to the shown state, so clear and failed requests fall back
        // to whatever is on screen.
        m_s32AlarmStateTemp = s32State;
        // Each known state sets the header text to the common prefix plus the state name, and
        // picks a matching background color.
        switch (s32State) {
            case 3:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status) + getString(R.string.all_system_arm));
                m_llStatusShow.setBackgroundResource(R.color.bg_arm);
                break;
            case 1:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status) + getString(R.string.all_system_disarm));
                m_llStatusShow.setBackgroundResource(R.color.bg_disarm);
                break;
                
                
            case 2:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status) + getString(R.string.all_system_stay));
                m_llStatusShow.setBackgroundResource(R.color.bg_stay);
                break;
            default:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status) + getString(R.string.all_state_unknow));
                m_llStatusShow.setBackgroundResource(R.color.dev_arm_unknown);
                break;
        }
    }
    
    /**
     * Shows the progress dialog, then sends one CtrlHiFi request carrying the key code as
     * KeyValue. The reply only produces a result toast; the screen's audio state is not refreshed
     * by it.
     */
    private void reqCtrlHiFi(int key) {
        changeState(1);  /**显示  进度条*/
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("KeyValue", XmlDevice.setS32Value(key));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hmLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }
    
    /**获取音响主机状态*/
    private void reqGetHiFiStatus() {
        // Asks for the seven fields that the GetHiFiStatus branch of m_handler reads back by the
        // same names.
        byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetHiFiStatus", 
                new String[] {"Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent", "Volume"});
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
    }

    /**
     * Draws the audio panel from m_hiFiHostInfo. Mute is shown both on the mute button and on the
     * status icon. Volume is appended as a raw number, so a volume of 12 shows the volume label
     * followed by 12.
     */
    private void updateStatus() {
        m_ibtnPower.setImageResource(m_hiFiHostInfo.isOpenPower ? R.drawable.hifi_power_open : R.drawable.hifi_power_close);
        m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.hifi_silent : R.drawable.hifi_sound);
        switch (m_hiFiHostInfo.soundEffects) {
            case HIFI_SOUND_EFFECTS_3D:
                m_tvHifiSoundEffects.setText(getString(R.string.hifi_host_sound_effects) + "3D");
                break;
            case HIFI_SOUND_EFFECTS_SUB:
                m_tvHifiSoundEffects.setText(getString(R.string.hifi_host_sound_effects) + "SUB");
                break;
            default:
                m_tvHifiSoundEffects.setText(R.string.hifi_host_sound_effects_no);
                break;
        }
        m_tvHifiVolume.setText(getString(R.string.hifi_host_volume) + m_hiFiHostInfo.volume);
        m_tvHifiConnectStatus.setText(m_hiFiHostInfo.isConnectSound ? R.string.hifi_host_connect_status_yes : R.string.hifi_host_connect_status_no);
        switch (m_hiFiHostInfo.connectType) {
            case HIFI_CONNECT_TYPE_BLUETOOTH:   /**蓝牙*/
                m_ivConnectType.setImageResource(R.drawable.hifi_bluetooth);
                break;
            case HIFI_CONNECT_TYPE_USB:
                m_ivConnectType.setImageResource(R.drawable.hifi_usb);
                break;
            case HIFI_CONNECT_TYPE_FM:
                m_ivConnectType.setImageResource(R.drawable.hifi_radio);
                break;
                
            case HIFI_CONNECT_TYPE_DVD:   /**VCD*/
                m_ivConnectType.setImageResource(R.drawable.hifi_cd);
                break;
            case HIFI_CONNECT_TYPE_TV:
                m_ivConnectType.setImageResource(R.drawable.hifi_tv);
                break;
            case HIFI_CONNECT_TYPE_AUX:
                m_ivConnectType.setImageResource(R.drawable.hifi_recorder);
                break;
            default:
                m_ivConnectType.setImageResource(R.color.transparent);  /**透明*/
                break;
        }
        m_ivPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.hifi_play : R.drawable.hifi_pause2);
        m_ivSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.hifi_silent : R.drawable.hifi_sound);
    }
    
    /**
     * 0 hides the progress dialog and 1 shows it; any other value does nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0:
                m_dialogWait.dismiss();
                break;
            case 1:
                m_dialogWait.show();
                break;
            default:
                break;
        }
    }
    
    /**
     * m_dialogWait is set only after the early-finish check in onCreate, so a non-null dialog
     * means the receiver was registered. This keeps unregisterReceiver from running for a receiver
     * that was never registered, which would throw.
     */
    @Override
    protected void onDestroy() {
        if (m_broadcastReceiver != null && m_dialogWait != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        // Dismissing a dialog that is still showing before the activity is destroyed keeps its
        // window from outliving the activity.
        if (m_dialogWait != null && m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
}
