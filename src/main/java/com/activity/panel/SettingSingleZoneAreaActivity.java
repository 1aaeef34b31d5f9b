/*
 * Edits the parameters of one zone of a panel device and writes them back with a SetZone request.
 * onCreate turns the incoming label-to-value map into a list of StructXmlParam rows. It then asks
 * for the zone's linked camera with GetRelateIpc and appends an "IPC" row when that reply
 * succeeds. Tapping a row opens an editor, a choice list or the bind screen, using the row's list
 * position as request code, and onActivityResult writes the result back into that row. Save
 * serialises m_hmLabel in m_arraySendLabel order; a successful reply hands the map and zone index
 * back to the caller and closes the screen.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

// 单个防区参数
public class SettingSingleZoneAreaActivity extends MaBaseActivity {

    /**
     * Rows of this list view share their index with m_listXmlParam, and that index is the request
     * code for every child screen, so rows must keep their order while a child screen is open.
     */
    private ListView m_lvList;
    /** 参数适配器 */
    private AdapterXmlParam m_simpleTextAdapter;
    /** 参数列表 */
    private List<StructXmlParam> m_listXmlParam;
    /** 区域号 */
    private int m_s32Position;
    /** 设备ID */
    private String m_strDevId;
    /** 数据 */
    private HashMap<String, String> m_hmLabel;
    /** 发送的标签 */
    private String[] m_arraySendLabel;
    /** 前端显示的标签 */
    private String[] m_arrayLabel;
    /** 前端显示的选项值 */
    private String[] m_arrayOption;
    /** 保存按钮 */
    private Button m_btnSave;
    /** 防区类型的选项 */
    private String[] m_arrayZoneTypeSelectors;
    /** 语音播报的内容 */
    private String[] m_arrayAlarmTypeSelectors;
    /** 是否正在保存 */
    private boolean m_bIsSaving;
    /** 加载动画 */
    private AnimationDrawable m_loadAnim;
    /** 加载动画view */
    private ImageView m_ivLoading;
    /** 关联的设备ID */
    private String m_strBindDevId;
    /** 关联前端ID对应的通道 */
    private int m_s32BindDevCh;
    /** 设备类型 */
    private long m_s64DevType;

    /**
     * Handles XML replies on the main thread for both requests this screen sends, telling them
     * apart by the last label of the reply's label path.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("SetZone".equals(lastLabel)) {
                        // Spinner, save button and saving flag are reset whether or not the device
                        // accepted, so the user can retry after a failure.
                        changeState(0);
                        m_bIsSaving = false;
                        if (XmlDevice.parseReqIsSuccess(document)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);

                            // Hands back the edited map and the zone index so the caller can
                            // refresh its copy of this zone.
                            Intent intent = new Intent();
                            intent.putExtra("POSITION", m_s32Position);
                            intent.putExtra("IT_HMDATA", m_hmLabel);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetRelateIpc".equals(lastLabel)) {
                        // Idle state is restored even when the query fails; in that case no IPC
                        // row is added.
                        changeState(0);
                        if (XmlDevice.parseReqIsSuccess(document)) {
                            HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);

                            m_strBindDevId = XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
                            // The reply's channel is incremented before use, so a Channel of 0 is
                            // kept and shown as 1.
                            m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;
                            StructXmlParam structEditItem = new StructXmlParam();
                            structEditItem.setOptionName(getResources().getString(
                                    R.string.setting_bind_device));
                            structEditItem.setLabel("IPC");

                            if (TextUtils.isEmpty(m_strBindDevId)) {
                                structEditItem.setXmlVal(XmlDevice.setStrValue(getResources()
                                        .getString(R.string.setting_unbounded)));
                            } else {
                                // For example, id "abc" on channel 2 shows as "abc-CH2", the same
                                // form that onActivityResult splits apart.
                                structEditItem.setXmlVal(XmlDevice.setStrValue(m_strBindDevId
                                        + "-CH" + m_s32BindDevCh));
                            }

                            // Appended after the parameter rows, so its position is the list size
                            // before this add. It is never written into m_hmLabel, so it is not
                            // part of the SetZone body.
                            m_listXmlParam.add(structEditItem);

                            m_simpleTextAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }

            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);

        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        String strTitle = intent.getStringExtra("TITLE");
        m_s32Position = intent.getIntExtra("POSITION", 0);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_arrayZoneTypeSelectors = intent.getStringArrayExtra("ZONE_TYPES");
        m_arrayAlarmTypeSelectors = intent.getStringArrayExtra("ALARM_TYPES");
        // Without this map there is nothing to show or send, so the screen closes at once.
        m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");

        if (null == m_hmLabel) {
            finish();
            return;
        }

        setTitle(strTitle);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);

        // 最大报警主机显示的不一样
        if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
            // Max panels take the Ex version of all three arrays. Label and option arrays are read
            // in parallel by index, so each option array must be at least as long as its display
            // label array.
            m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaExLabel);
            m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaExLabel);
            m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaExOption);
        } else {
            m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaLabel);
            m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaLabel);
            m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaOption);
        }

        m_listXmlParam = new ArrayList<StructXmlParam>();

        for (int i = 0; i < m_arrayLabel.length; i++) {
            // Labels missing from the map or mapped to null get no row, so row positions can
            // differ from array indices; if the second label is absent, the third label becomes
            // row 1.
            if (m_hmLabel.containsKey(m_arrayLabel[i]) && null != m_hmLabel.get(m_arrayLabel[i])) {
                StructXmlParam structEditItem = new StructXmlParam();

                structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                structEditItem.setOptionName(m_arrayOption[i]);
                structEditItem.setLabel(m_arrayLabel[i]);

                if (m_arrayLabel[i].equals("Type")) {
                    // 防区类型
                    structEditItem.setSelectorNames(m_arrayZoneTypeSelectors);
                } else if (m_arrayLabel[i].equals("Voice")) {
                    // Voice rows offer the names passed in as ALARM_TYPES, and Type rows offer
                    // those passed in as ZONE_TYPES.
                    structEditItem.setSelectorNames(m_arrayAlarmTypeSelectors);
                } else if (m_arrayLabel[i].equals("Bell")) {
                    // 开关类型
                    structEditItem.setType(2);
                }

                m_listXmlParam.add(structEditItem);
            }
        }

        m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);

        m_lvList.setAdapter(m_simpleTextAdapter);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // Types 1 and 21 open the text editor, or the bind screen for the IPC row, and
                // type 3 opens a choice list. The Bell rows set to type 2 above match no case, so
                // tapping them starts nothing.
                switch (m_listXmlParam.get(position).getType()) {
                    case 1:
                    case 21:
                        if (m_listXmlParam.get(position).getLabel().equals("IPC")) {
                            intent = new Intent(SettingSingleZoneAreaActivity.this,
                                    MaBindDevActivity.class);
                            intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                            intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                            intent.putExtra("BIND_DEV_ZONE", m_s32Position);
                            intent.putExtra("IT_DEV_ID", m_strDevId);
                            // Returns early so the plain text editor below is not also started for
                            // the IPC row.
                            startActivityForResult(intent, position);
                            return;
                        }

                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());

                        intent.setClass(SettingSingleZoneAreaActivity.this,
                                SettingEditParaActivity.class);
                        startActivityForResult(intent, position);
                        break;
                    case 3:
                        intent.putExtra("POSITION", position);
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("STRING_LIST", m_listXmlParam.get(position)
                                .getSelectorNames());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());

                        intent.setClass(SettingSingleZoneAreaActivity.this,
                                SimpleListActivity.class);
                        startActivityForResult(intent, position);
                        break;
                }
            }
        });

        m_simpleTextAdapter.setCallBackListener(new CallBackListener() {

            @Override
            public void onVideoCallBack(int nWhat, int position, String bEnable) {
                // Only what 0 is handled: a non-null value is written straight into m_hmLabel
                // under the row's label, while the row's own value is left as it was.
                switch (nWhat) {
                    case 0:
                        // 选择框
                        if (null != bEnable) {
                            m_hmLabel
                                    .put(m_listXmlParam.get(position).getLabel(),
                                            bEnable);
                        }
                        break;
                }
            }
        });

        // 保存按钮
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks a second SetZone while the first reply is pending; the handler clears the
                // flag.
                if (!m_bIsSaving) {
                    if (m_hmLabel.containsKey("Err")) {
                        // "Err" is dropped from the map before the request body is built from it.
                        m_hmLabel.remove("Err");
                    }

                    // 0-255是index
                    m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);

                    // Pos is in the map only while the body is built; for zone 5 it holds
                    // "S32,0,255|5".
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
                            "SetZone", m_hmLabel, m_arraySendLabel);
                    NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

                    // Removed again so the map returned to the caller on success does not carry
                    // Pos.
                    m_hmLabel.remove("Pos");

                    m_bIsSaving = true;

                    MaApplication.setIsSetPara(true);
                    changeState(1);
                }
            }
        });

        // Enters the loading state; the IPC row appears only once the reply is handled.
        reqGetRelateIpc();
    }

    /**
     * 获取绑定的设备
     */
    private void reqGetRelateIpc() {
        // Hides the save button until the reply arrives, so a save cannot start during the query.
        changeState(1);

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // Request fields are the fixed token, the stored account, the device id and the zone
        // index.
        editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32Position));

        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 2562);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);

        if (s32ResultCode == RESULT_OK) {
            // Precondition: a child screen that returns RESULT_OK must supply its extras, since
            // they are read without a null check.
            String strPara = intent.getExtras().getString("PARA");

            // The request code is the row position given at launch, so it selects the row that was
            // edited.
            if (m_listXmlParam.get(s32RequestCode).getLabel().equals("IPC")) {
                // 绑定的设备，要单独处理
                String strResult = XmlDevice.getStrResult(strPara);

                // An empty result means unbound: the bind id is cleared, the channel is set to -1
                // and the row shows the unbounded text.
                if (TextUtils.isEmpty(strResult)) {
                    m_strBindDevId = "";
                    m_s32BindDevCh = -1;
                    m_listXmlParam.get(s32RequestCode).setXmlVal(
                            XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                } else {
                    m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);

                    // "abc-CH2" splits into "abc" and "CH2", giving id "abc" and channel 2. Any
                    // other piece count leaves the bind fields as they were, while the row still
                    // shows the new text.
                    String[] strings = strResult.split("-");
                    if (strings.length == 2) {
                        m_strBindDevId = strings[0];
                        m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
                    }
                }
            } else {
                m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
                // Ordinary rows update both the displayed row and the map that will be sent.
                m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
            }

            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * State 0 stops and hides the spinner and shows save; state 1 shows and starts the spinner and
     * hides save; other values change nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
        }
    }
}
