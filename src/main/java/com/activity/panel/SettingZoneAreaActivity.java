/*
 * Lists a device's zones by name in a pull-to-load list and opens a per-zone editor for the tapped
 * row. onCreate requests the zone type list; that reply builds the localized zone type choices and
 * requests the voice type list. The voice type reply builds the alarm type choices and requests
 * the first page of zones. Each zone page is kept whole in m_stMutilHashMapList, while only zones
 * with a Name get a row in m_listXmlParam, and onLoad fetches further pages using the count of
 * kept zones as the offset. The editor's result replaces the stored zone map and the row's
 * displayed name.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
    private PullableLoadMoreListView m_lvList;

    private AdapterXmlParam m_simpleTextAdapter;

    /**
     * This and the next three arrays hold localized full and short names. They are passed to
     * StringUtil.matchLocalStr to turn the device's type names into selector labels.
     */
    private String[] m_arrayZoneTypeLocal;

    private String[] m_arrayAlarmTypeLocal;

    private String[] m_arrayZoneTypeLocalShort;

    private String[] m_arrayAlarmTypeLocalShort;

    /**
     * Selector labels passed to the zone editor. They stay null if the matching type list reply
     * was empty.
     */
    private String[] m_arrayZoneTypeSelectors;

    private String[] m_arrayAlarmTypeSelectors;

    private List<StructXmlParam> m_listXmlParam;

    /**
     * Every zone map received so far, including those without a Name. Its size is the paging
     * offset, and each row's SelPosition indexes into it.
     */
    private StructMutilHashMapList m_stMutilHashMapList;

    private StructSettingListString m_stZoneTypes;

    private StructSettingListString m_stVoiceTypes;

    /**
     * Stops onLoad from sending a page request. It is true from onCreate until a zone page leaves
     * more to fetch, and each onLoad request sets it again.
     */
    private boolean m_bIsLoading;

    private String m_strDevId;

    private long m_s64DevType;

    private final String GET_NAME = "GetZone";
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == MsgDefined.CMD_XML)
            {
                StructDocument stDocument = (StructDocument)msg.obj;
                Document m_xmlDocument = stDocument.getDocument();
                String m_arrayLabels[] = stDocument.getArrayLabels();
                String m_strName = m_arrayLabels[m_arrayLabels.length - 1];
                
                // Requests are chained: zone types, then voice types, then zones
                if ("GetZoneType".equals(m_strName))
                {
                    processZoneType(m_xmlDocument);
                }
                else if ("GetVoiceType".equals(m_strName))
                {
                    processVoiceType(m_xmlDocument);
                }
                else if (GET_NAME.equals(m_strName))
                {
                    processZone(m_xmlDocument);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.setting_zone);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);

        m_arrayZoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
        m_arrayAlarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
        m_arrayZoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
        m_arrayAlarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);
        m_stMutilHashMapList = new StructMutilHashMapList();
        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_simpleTextAdapter);

        m_lvList.setOnLoadListener(this);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaActivity.class);
                // A row keeps the index of its zone in the raw map list, which also holds zones
                // that have no row.
                intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                intent.putExtra("POSITION", m_listXmlParam.get(position).getSelPosition());
                HashMap<String, String> mapLabel = 
                        m_stMutilHashMapList.getList().get(m_listXmlParam.get(position).getSelPosition());
                intent.putExtra("IT_HMDATA", (Serializable) mapLabel);
                intent.putExtra("ZONE_TYPES", m_arrayZoneTypeSelectors);
                intent.putExtra("ALARM_TYPES", m_arrayAlarmTypeSelectors);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                // The request code is the row position, which onActivityResult uses to find the
                // row to refresh.
                startActivityForResult(intent, position);
            }
        });
        
        m_stZoneTypes = new StructSettingListString();
        m_stVoiceTypes = new StructSettingListString();

        byte[] tx = XmlDevice.getList(m_strDevId, 0, "GetZoneType");
        NetManage.getSingleton().reqTap(m_handler, tx, 41222);
        m_lvList.changeState(2);
        m_bIsLoading = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // POSITION is the index into the raw zone maps and falls back to the request code when
            // the result lacks it. The row to refresh is always found through the request code.
            int pos = data.getIntExtra("POSITION", requestCode);
            HashMap<String, String> mapLabel = (HashMap<String, String>) data.getSerializableExtra("IT_HMDATA");
            if (mapLabel != null)
            {
                m_stMutilHashMapList.getList().set(pos, mapLabel);
                m_listXmlParam.get(requestCode).setXmlVal(mapLabel.get("Name"));
                m_simpleTextAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Merges one zone page. Rows are created only for maps with a non-null Name, but every map is
     * appended to the raw list, so row and map indexes can differ.
     */
    private void processZone(Document document)
    {
        StructMutilList stMutilList = XmlDevice.parseMultilList(document, GET_NAME);
        if (stMutilList != null)
        {
            for (int i = 0; i < stMutilList.getList().size(); i++)
            {
                HashMap<String, String> m_mapLabel = 
                        stMutilList.getList().get(i);

                if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null)
                {
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setXmlVal(m_mapLabel.get("Name"));
                    // Numbering uses the raw index. With 20 maps stored, the map at page index 2
                    // is labelled zone 23 and gets SelPosition 22; unnamed maps leave gaps in the
                    // numbers.
                    structEditItem.setOptionName(getString(R.string.all_zone) + 
                            String.valueOf((m_stMutilHashMapList.getList().size() + 1 + i)) + ":");
                    structEditItem.setLabel("Name");
                    structEditItem.setSelPosition(m_stMutilHashMapList.getList().size() + i);
                    m_listXmlParam.add(structEditItem);
                }
            }
            m_stMutilHashMapList.getList().addAll(stMutilList.getList());
            m_stMutilHashMapList.setTotal(stMutilList.getTotal());
            m_stMutilHashMapList.setOffset(stMutilList.getOffset());
            m_simpleTextAdapter.notifyDataSetChanged();
            
            // More pages remain while fewer maps are stored than the reported total, and clearing
            // m_bIsLoading is what lets the next onLoad request them. Example: a total of 50 with
            // 20 stored allows a request at offset 20.
            if (m_stMutilHashMapList.getList().size() < m_stMutilHashMapList.getTotal())
            {
                m_lvList.changeState(2);
                m_bIsLoading = false;
            }
            else
            {
                m_lvList.finishAllLoading();
            }
        }
        else
        {
            // A page that fails to parse ends loading for the list.
            m_lvList.finishAllLoading();
        }
    }
    
    private void processZoneType(Document document)
    {
        StructSettingListString stSettingListString = 
                XmlDevice.parseGetListType(document, "GetZoneType");
        // A failed parse stops the chain, so neither voice types nor zones are requested.
        if (stSettingListString == null)
        {
            m_lvList.finishAllLoading();
        }
        else
        {
            m_stZoneTypes.getList().addAll(stSettingListString.getList());

            if (m_stZoneTypes.getList().size() > 0)
            {
                List<String> list = StringUtil.matchLocalStr(m_stZoneTypes.getList(), 
                        m_arrayZoneTypeLocalShort, m_arrayZoneTypeLocal);
                m_arrayZoneTypeSelectors = new String[list.size()];
                list.toArray(m_arrayZoneTypeSelectors);
            }
            // Sent whether or not any zone types came back, which continues the chain.
            byte[] tx = XmlDevice.getList(m_strDevId, 0, "GetVoiceType");
            NetManage.getSingleton().reqTap(m_handler, tx, 41222);
        }
    }
    
    private void processVoiceType(Document document)
    {
        StructSettingListString stSettingListString = 
                XmlDevice.parseGetListType(document, "GetVoiceType");
        if (stSettingListString == null)
        {
            // As with zone types, a failed parse ends loading without requesting zones.
            m_lvList.finishAllLoading();
        }
        else
        {
            m_stVoiceTypes.getList().addAll(stSettingListString.getList());

            if (m_stVoiceTypes.getList().size() > 0)
            {
                List<String> list = StringUtil.matchLocalStr(m_stVoiceTypes.getList(), 
                        m_arrayAlarmTypeLocalShort, m_arrayAlarmTypeLocal);
                m_arrayAlarmTypeSelectors = new String[list.size()];
                list.toArray(m_arrayAlarmTypeSelectors);
            }

            byte[] tx = XmlDevice.getList(m_strDevId, 0, GET_NAME);
            NetManage.getSingleton().reqTap(m_handler, tx, 41222);
        }
    }

    /**
     * The check and the request run from a message posted 1 ms later rather than inside the
     * callback. The offset is the raw map count, so unnamed zones still advance paging. Nothing is
     * sent while a request is pending or once all zones are stored.
     */
    @Override
    public void onLoad(PullableLoadMoreListView pullableListView)
    {
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                int nextOffset = m_stMutilHashMapList.getList().size();
                if (!m_bIsLoading && nextOffset < m_stMutilHashMapList.getTotal())
                {
                    byte[] tx = XmlDevice.getList(m_strDevId, nextOffset, GET_NAME);
                    NetManage.getSingleton().reqTap(m_handler, tx, 41222);
                    m_lvList.changeState(1);
                    m_bIsLoading = true;
                }
            };
        }.sendEmptyMessageDelayed(0, 1);
    }

}
