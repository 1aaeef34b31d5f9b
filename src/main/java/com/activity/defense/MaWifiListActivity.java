/*
 * Lets the user pick a Wi-Fi network reported by a device and returns the chosen SSID and auth
 * mode to the caller as the activity result. reqWifiList requests the device's WiFi list through
 * NetManage starting at offset 0. m_handler passes each GetWiFiList reply to processGetWifiList,
 * which appends the page and requests the next offset until the reported total is reached.
 * m_listStructXmlParam feeds the adapter, and m_stMuxList keeps the raw label maps at the same
 * positions for the click handler.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaWifiListActivity extends MaBaseActivity {
    /**
     * Second and third labels of every list request. The third also decides which replies
     * m_handler processes.
     */
    private String m_strSecondLabel = "Client";
    private String m_strThirdLabelGet = "GetWiFiList";

    private HashMap<String, String> m_hmEditLabel;
    private ListView m_lvSimpleList;
    private List<StructXmlParam> m_listStructXmlParam;
    private StructMuxList m_stMuxList;
    private AdapterXmlParam m_adapterXmlParam;
    private LoadingDialog m_dialogWait;

    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.all_wifi_list);
        setBackButton();

        // Device id from the IT_DEV_ID extra, sent in every list request.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

        Button btnRefresh = (Button) findViewById(R.id.btn_right);
        btnRefresh.setText(getString(R.string.all_refresh));
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reqWifiList();
            }
        });

        m_hmEditLabel = new HashMap<String, String>();
        m_stMuxList = new StructMuxList();
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(MaWifiListActivity.this, m_listStructXmlParam);
        m_lvSimpleList.setAdapter(m_adapterXmlParam);

        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent();
                // The position indexes m_stMuxList because entries were added to it and to the
                // adapter list together, which keeps both in step.
                HashMap<String, String> hmData = m_stMuxList.getLabelData().get(s32Position);
                if (hmData.containsKey("Ssid")) {
                    // The SSID goes into both PARA_SAVE and PARA. AUTH_MODE is added only when the
                    // entry has one.
                    intent.putExtra("PARA_SAVE", hmData.get("Ssid"));
                    intent.putExtra("PARA", hmData.get("Ssid"));
                }

                if (hmData.containsKey("AuthMode")) {
                    intent.putExtra("AUTH_MODE", hmData.get("AuthMode"));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        m_dialogWait = new LoadingDialog(MaWifiListActivity.this);
        reqWifiList();
    }

    private void reqWifiList() {
        m_hmEditLabel.clear();
        // The number after | is the offset of the first entry requested. A refresh restarts at 0,
        // which makes processGetWifiList clear the old list.
        m_hmEditLabel.put("Offset", "S32,0,65535|0");
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet,
                m_hmEditLabel, new String[]{"Offset"});
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
        // The wait dialog stays up until a GetWiFiList reply arrives, and m_handler dismisses it
        // for each page.
        m_dialogWait.show();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();

                String strLabel = arrayLabels[arrayLabels.length - 1];
                if (strLabel.equals(m_strThirdLabelGet)) {
                    m_dialogWait.dismiss();
                    processGetWifiList(stDocument);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void processGetWifiList(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
        if (stMutilList == null) {
            return;
        }
        // Offset 0 marks the first page, so earlier entries are dropped before new ones are added.
        if (stMutilList.getOffset() == 0) {
            m_stMuxList.getLabelData().clear();
            m_listStructXmlParam.clear();
            m_adapterXmlParam.notifyDataSetChanged();
        }
        //加载该档位数据
        HashMap<String, String> m_hmLabel;
        StructXmlParam structEditItem;
        for (int i = 0; i < stMutilList.getList().size(); i++) {
            m_hmLabel = stMutilList.getList().get(i);
            // Entries without a non-null Ssid are skipped in both lists, so click positions stay
            // aligned.
            if (m_hmLabel.containsKey("Ssid") && m_hmLabel.get("Ssid") != null) {
                structEditItem = new StructXmlParam();
                structEditItem.setType(32);
                structEditItem.setMapLabel(m_hmLabel);
                m_listStructXmlParam.add(structEditItem);
                m_stMuxList.getLabelData().add(m_hmLabel);
            }
        }


        m_stMuxList.setTotal(stMutilList.getTotal());
        m_stMuxList.setOffset(stMutilList.getOffset());
        // request the next page until all entries are loaded
        int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();
        if (s32NextOffset < stMutilList.getTotal()) {
            m_hmEditLabel.clear();
            m_hmEditLabel.put("Offset", "S32,0,65535|" + s32NextOffset);
            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet,
                    m_hmEditLabel, new String[]{"Offset"});
            NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
            m_dialogWait.show();
        } else {
            // The adapter is refreshed only after the last page, so earlier pages are not shown
            // until the whole list is loaded.
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
}
