/*
 * Edits one overlapping zone group and writes it back with a SetOverlapZone request under the Host
 * label. onCreate builds a list row for each display label that has a non-null value in the
 * incoming map. Tapping a type 1 row opens a text editor, and its result is written into both the
 * row and the map. Save serialises the map in m_arraySendLabel order, and a successful reply
 * returns the map and position to the caller and closes the screen. No query is sent on entry, so
 * the screen starts idle.
 */
package com.activity.panel;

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

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

// 单个关联防区组参数
public class SettingSingleZoneGroupActivity extends MaBaseActivity {

    /**
     * Row positions in this list are the request codes used for the editor screen, so
     * onActivityResult depends on rows keeping their order.
     */
    private ListView m_lvList;
    /** 参数适配器 */
    private AdapterXmlParam m_adapterXmlParam;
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
    /** 第二个标签 */
    private String m_strSecondLabel = "Host";
    /** 第三个标签（设置） */
    private String m_strThirdLabelSet = "SetOverlapZone";
    /** 保存按钮 */
    private Button m_btnSave;
    /** 是否正在保存 */
    private boolean m_bIsSaving;
    /** 加载动画 */
    private AnimationDrawable m_loadAnim;
    /** 加载动画view */
    private ImageView m_ivLoading;

    /**
     * Handles only the save reply; any other XML reply passes through without effect.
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
                    // Matched against a literal rather than m_strThirdLabelSet, so the two must
                    // stay equal for the reply to be recognised.
                    if ("SetOverlapZone".equals(lastLabel)) {
                        changeState(0);
                        // Cleared on every save reply, success or not, so another save can be
                        // tried.
                        m_bIsSaving = false;
                        if (XmlDevice.parseReqIsSuccess(document)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            Intent intent = new Intent();
                            intent.putExtra("POSITION", m_s32Position);
                            intent.putExtra("IT_HMDATA", m_hmLabel);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
            }
            // Returning false leaves the message unconsumed.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);

        Intent intent = getIntent();

        String strTitle = intent.getStringExtra("TITLE");
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");

        // Without the map there is nothing to edit, so the screen closes before any view is set
        // up.
        if (null == m_hmLabel) {
            finish();
            return;
        }

        setBackButton();
        setTitle(strTitle);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
        m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
        m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);

        m_listXmlParam = new ArrayList<StructXmlParam>();

        for (int i = 0; i < m_arrayLabel.length; i++) {
            // Labels absent from the map or mapped to null get no row, so row positions can differ
            // from indices into the label and option arrays, which are read in parallel.
            if (m_hmLabel.containsKey(m_arrayLabel[i]) && null != m_hmLabel.get(m_arrayLabel[i])) {
                StructXmlParam structEditItem = new StructXmlParam();

                structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                structEditItem.setOptionName(m_arrayOption[i]);
                structEditItem.setLabel(m_arrayLabel[i]);

                m_listXmlParam.add(structEditItem);
            }
        }

        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        m_lvList.setAdapter(m_adapterXmlParam);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type 1 rows open the editor; rows of other types do nothing when tapped.
                if (m_listXmlParam.get(position).getType() == 1) {
                    Intent intent = new Intent(SettingSingleZoneGroupActivity.this,
                            SettingEditParaActivity.class);
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    startActivityForResult(intent, position);
                }
            }
        });

        m_adapterXmlParam.notifyDataSetChanged();

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saving flag blocks a second request until the reply arrives and the handler
                // clears it.
                if (!m_bIsSaving && null != m_hmLabel) {
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }

                    // 0-255是index
                    m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);

                    // Pos is in the map only while this body is built; for position 2 it holds
                    // "S32,0,255|2".
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
                            m_strThirdLabelSet, m_hmLabel, m_arraySendLabel);
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                            41222);

                    // Removed so the map returned to the caller on success does not carry Pos.
                    m_hmLabel.remove("Pos");

                    m_bIsSaving = true;

                    MaApplication.setIsSetPara(true);
                    changeState(1);
                }
            }
        });

        // Starts idle, with the spinner stopped and hidden and the save button shown.
        changeState(0);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);

        if (s32ResultCode == RESULT_OK) {
            // Precondition: the editor must supply its extras with RESULT_OK, since they are read
            // without a null check.
            String strPara = intent.getExtras().getString("PARA");

            // The request code is the row position given at launch, so it selects the edited row,
            // whose label keys the map entry.
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);

            m_adapterXmlParam.notifyDataSetChanged();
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
