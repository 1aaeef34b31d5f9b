/*
 * Shows the panel's sensors as a paged list. onCreate requests the first page of GetSensorEx. The
 * handler forwards matching replies to processSensorType, which adds one row for each entry that
 * has a Name and keeps every raw label map. Scrolling to the end calls onLoad, which asks for the
 * next offset until the loaded count reaches the total; m_bIsLoading keeps this to one request at
 * a time. Tapping a row opens SettingSingleB2cSensorExActivity with that sensor's map. A RESULT_OK
 * reply writes the edited map back and refreshes the row's name.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaB2cSensorExActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private String m_strDevId;
    private long m_s64DevType;

    private PullableLoadMoreListView m_lvList;
    /**
     * Display rows. Each row's selPosition points into m_stMutlHashMapList's list, which can be
     * longer because entries without a Name get no row.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    /**
     * Raw label maps of every loaded entry in reply order, plus the total and offset from the
     * latest reply.
     */
    private StructMutilHashMapList m_stMutlHashMapList;

    /**
     * True while a list request is outstanding; it is set at each send and cleared only after a
     * reply parses successfully.
     */
    private boolean m_bIsLoading;
    /**
     * Set in onCreate for max panels; only then is the Area label read and forwarded.
     */
    private boolean m_bIsMaxHost;

    private final String m_thirdLabelGet = "GetSensorEx";

    /**
     * Only CMD_XML messages whose last label is GetSensorEx are processed. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) message.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strlastLabel = arrayLabels[arrayLabels.length - 1];
                    if (m_thirdLabelGet.equals(strlastLabel)) {
                        processSensorType(document);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.wireless_title_sensor);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_stMutlHashMapList = new StructMutilHashMapList();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterSimpleXml);
        m_lvList.setOnLoadListener(this);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MaB2cSensorExActivity.this,
                        SettingSingleB2cSensorExActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                // The row keeps the index of its raw label map, which also counts entries that
                // have no row.
                intent.putExtra("IT_HMDATA",
                        (Serializable) (m_stMutlHashMapList.getList().get(m_listXmlParam.get(position).getSelPosition())));
                intent.putExtra("TITLE", (m_listXmlParam.get(position)).getOptionName());
                intent.putExtra("POSITION", m_listXmlParam.get(position).getSelPosition());
                String strArea = m_listXmlParam.get(position).getDevArea();
                // The area is forwarded only for max hosts, and only for rows where
                // processSensorType accepted a 4-character area.
                if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
                    intent.putExtra("AREA", strArea);
                }
                // The request code is the row position; onActivityResult updates that row and the
                // map at "POSITION".
                startActivityForResult(intent, position);
            }

        });

        if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
            m_bIsMaxHost = true;
        }

        // The first page starts at offset 0; onLoad requests the later pages.
        byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, m_thirdLabelGet);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
        m_bIsLoading = true;
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if (s32ResultCode == RESULT_OK) {
            // The request code is the row index, while "POSITION" is the index into the raw map
            // list; the row index is used if the extra is missing.
            int s32Pos = intent.getIntExtra("POSITION", s32RequestCode);
            @SuppressWarnings("unchecked")
            HashMap<String, String> mapLabel = (HashMap<String, String>) intent
            .getSerializableExtra("IT_HMDATA");
            // The stored map and the row's displayed name change only when a map comes back.
            if (mapLabel != null) {
                m_stMutlHashMapList.getList().set(s32Pos, mapLabel);
                m_listXmlParam.get(s32RequestCode).setXmlVal(mapLabel.get("Name"));
                m_adapterSimpleXml.notifyDataSetChanged();
            }
        }
    }

    /**
     * 分析传感器列表信息
     */
    private void processSensorType(Document document) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(document, m_thirdLabelGet);
        // On a null parse result the list gets state 3 and m_bIsLoading stays true, so onLoad
        // sends no further request.
        if (stMutilList == null) {
            m_lvList.changeState(3);
            return;
        }
        for (int i = 0; i < stMutilList.getList().size(); i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> mapLabel = (HashMap<String, String>) stMutilList.getList().get(
                    i);
            // Entries without a Name are skipped here but are still appended to the raw list
            // below, so i keeps counting them.
            if (!mapLabel.containsKey("Name") || mapLabel.get("Name") == null) {
                continue;
            }
            StructXmlParam structEditItem = new StructXmlParam();
            structEditItem.setXmlVal(mapLabel.get("Name"));
            // Both the number and selPosition use the map count from before this page's addAll.
            // Example: with 10 maps loaded, entry i=2 is shown as number 13 and points to map 12.
            structEditItem.setOptionName(getString(R.string.wireless_sensor)
                    + String.valueOf(m_stMutlHashMapList.getList().size() + 1 + i) + ":");
            structEditItem.setLabel("Name");
            structEditItem.setSelPosition(m_stMutlHashMapList.getList().size() + i);
            if (m_bIsMaxHost) {
                String strArea = XmlDevice.getStrResult(mapLabel.get("Area"));
                // Only an area string of exactly 4 characters is kept for the row.
                if (strArea.length() == 4) {
                    structEditItem.setDevArea(strArea);
                }
            }
            m_listXmlParam.add(structEditItem);
        }
        // The append comes after the loop because the loop relies on the size from before this
        // page.
        m_stMutlHashMapList.getList().addAll(stMutilList.getList());
        m_stMutlHashMapList.setTotal(stMutilList.getTotal());
        m_stMutlHashMapList.setOffset(stMutilList.getOffset());
        m_adapterSimpleXml.notifyDataSetChanged();
        m_lvList.changeState(2);
        m_bIsLoading = false;
        // Example: with a total of 25 and pages of 10, 10 and 5, the size reaches 25 and state 3
        // replaces state 2.
        if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()) {
            m_lvList.changeState(3);
        }
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // The next offset counts raw maps rather than rows, so skipped entries are never requested
        // again.
        int nextOffset = m_stMutlHashMapList.getList().size();
        // No request is sent while one is pending or once every entry has loaded.
        if (!m_bIsLoading && nextOffset < m_stMutlHashMapList.getTotal()) {
            byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, m_thirdLabelGet);
            NetManage.getSingleton().reqTap(m_handler, bytesXml,
                    41222);
            m_bIsLoading = true;
            m_lvList.changeState(1);
        }
    }
}
