/*
 * Shows a device's SIA parameters as an editable list and writes them back to the device. onCreate
 * wires the list, the adapter callback and the save button, then sends a GetSiaPara request
 * through NetManage. The handler receives the XML reply, fills m_hmLabel and the list (rows are
 * built once, on the first successful reply), and sets m_bIsEdit so rows become editable. Edits
 * from the adapter callback or from SettingEditParaActivity update both the row and m_hmLabel. The
 * save button serializes that map as SetSiaPara, and changeState swaps the loading animation and
 * the save button around each request.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.panel.SettingEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * sia设置界面.
 */
public class SettingSiaActivity extends MaBaseActivity {

    /**
     * 设备id.
     */
    private String m_strDevId;

    /**
     * xml参数列表.
     */
    private List<StructXmlParam> m_listXmlParam;

    /**
     * 数据列表适配器.
     */
    private AdapterXmlParam m_adapterXmlParam;

    /**
     * 是否已编辑.
     */
    private boolean m_bIsEdit;

    /**
     * 保存配置按钮.
     */
    private Button m_btnSave;

    /**
     * 存储label和对应参数值的列表.
     */
    private HashMap<String, String> m_hmLabel;

    /**
     * 存储label资源数组.
     */
    private String[] m_arrayLabel;

    /**
     * 存储Option资源数组.
     */
    private String[] m_arrayOption;

    /**
     * 网络组加载动画控件.
     */
    private ImageView m_ivLoading;

    /**
     * 网络组加载动画.
     */
    private AnimationDrawable m_loadAnim;

    /**
     * 获取SIA.
     */
    private final String GET_LABEL = "GetSiaPara";

    /**
     * 设置SIA.
     */
    private final String SET_LABEL = "SetSiaPara";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_dev_sia);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        // The drawable set as background on the line above is kept so changeState can start and
        // stop it.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // Both arrays are index-aligned: m_arrayOption[i] is the display name shown for the row of
        // m_arrayLabel[i].
        m_arrayOption = getResources().getStringArray(R.array.GetSiaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSiaLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        lvList.setAdapter(m_adapterXmlParam);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing opens until a reply has filled the list (m_bIsEdit), and then only for
                // rows of type 1.
                if (m_bIsEdit
                    && m_listXmlParam.get(position).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE",
                                    m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA",
                                    m_listXmlParam.get(position).getXmlVal());
                    intent.setClass(SettingSiaActivity.this, SettingEditParaActivity.class);
                    // The row position is passed as the request code so onActivityResult can find
                    // the row it edited.
                    startActivityForResult(intent, position);
                }
            }
        });
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int position, String value) {
                // Only code 0 stores the value; any other code just refreshes the list.
                switch (what) {
                    case 0: {
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), value);
                        m_listXmlParam.get(position).setXmlVal(value);
                        break;
                    }
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_hmLabel stays null until the first successful GetSiaPara reply, so saving
                // before then does nothing.
                if (m_hmLabel != null) {
                    // The "Err" entry is dropped from the map so it is not written into the
                    // SetSiaPara request.
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }
                    // Values are written in m_arrayLabel order, not in the map's hash order.
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client",
                                                                     SET_LABEL, m_hmLabel,
                                                                     m_arrayLabel);
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                                    41222);
                    changeState(1);
                }
            }
        });

        // Initial fetch; changeState(1) hides the save button until a reply arrives.
        byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Client", GET_LABEL,
                                                 R.array.GetSiaLabel);
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                        41222);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            // requestCode is the list position that was passed in onItemClick.
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * 消息处理机制.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 4660: 设备返回的xml应答
            if(msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label tells which request this reply answers, GetSiaPara or SetSiaPara.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                // Any XML reply ends the loading state and makes the save button visible again.
                changeState(0);
                if (lastLabel.equals(GET_LABEL)) {
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        // The map is replaced on every successful get, even when the rows below
                        // are not rebuilt.
                        m_hmLabel = XmlDevice.parseThird(document);
                        if (!m_bIsEdit) {
                            m_listXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                String strLabel = m_arrayLabel[i];
                                // Labels that are missing from the reply or have null values get
                                // no row. For example, with labels {A, B, C} and a reply holding
                                // only A and C, two rows are built, named m_arrayOption[0] and
                                // m_arrayOption[2].
                                if (m_hmLabel.containsKey(strLabel)
                                    && m_hmLabel.get(strLabel) != null) {
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(m_hmLabel.get(strLabel));
                                    structEditItem.setOptionName(m_arrayOption[i]);
                                    structEditItem.setLabel(strLabel);
                                    m_listXmlParam.add(structEditItem);
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                            // With no matching labels there is nothing to save, so the button
                            // shown by changeState(0) is hidden again.
                            if (m_listXmlParam.size() < 1) {
                                m_btnSave.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else if (lastLabel.equals(SET_LABEL)) {
                    // Marks at application level that a parameter set request was answered.
                    MaApplication.setIsSetPara(true);
                    XmlDevice.showXmlResultToastTips(document);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 改变网络组状态.
     * 
     * @param status 0为取消加载, 1为开启加载.
     */
    private void changeState(int status) {
        // Values other than 0 and 1 change nothing.
        switch (status) {
            case 0: {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            }

            case 1: {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            }
        }
    }
}
