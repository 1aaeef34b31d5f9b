/*
 * Shows the wireless switches known to a device and lets the user start a new scan for them.
 * onCreate requests the first page of the switch list. Each page reply goes to the handler, which
 * appends rows and switches, asks for the next page while the reply says more are pending, and
 * fills every row with its switch MAC only after the last page. The add icon sends a scan request,
 * and a successful scan reply clears the list and restarts paging from offset zero. The wait
 * dialog opened by a scan closes on the final page, on an error reply or in onStop.
 */
package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWirelessSwitchScanActivity extends MaBaseActivity
{
    private ListView m_lvList;
    
    private ImageView m_ivAdd;

    private String m_strDevId;

    /**
     * Holds one row per switch, index-aligned with the switch list in m_stSettingWireless. Both
     * are appended and cleared together, so row i shows switch i.
     */
    private List<StructEditItem> m_listStructEditItem;

    private MaSimpleEditAdapter m_adapterSimpleEdit;

    /**
     * Switch entries and paging state accumulated over all pages of the current list. Each
     * single-page reply is parsed into a separate object and merged here.
     */
    private StructSettingWireless m_stSettingWireless;

    /**
     * Starts false, so taps on the add icon do nothing until the handler has processed a parsed
     * list reply.
     */
    private boolean m_bIsAdd;

    /**
     * Set once a list has been fully received. The next accepted page then clears the old rows
     * first, so a list sent again does not append to it.
     */
    private boolean m_bIsRecvFinished;

    private LoadingDialog m_dialogWait;
    
    private final static String GET_NAME = "SwList";
    
    private final static String SCAN_NAME = "SwScan";
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == MsgDefined.CMD_XML)
            {
                changeState(0);
                StructDocument stDocument = (StructDocument)msg.obj;
                Document m_xmlDocument = stDocument.getDocument();
                String m_arrayLabels[] = stDocument.getArrayLabels();
                // The reply kind comes from the last label of the document, which is matched
                // against the list and scan request names.
                String m_strName = m_arrayLabels[m_arrayLabels.length - 1];
                
                if (m_strName.equals(GET_NAME))
                {
                    StructSettingWireless stSettingWireless =
                        XmlDevice.parseWireless(m_xmlDocument, GET_NAME, true);
                    if (stSettingWireless != null)
                    {
                        if (stSettingWireless.getErrNo() == 0)
                        {
                            // A final page is always taken. A page that says more are pending is
                            // taken only when the local row count is at most its offset; otherwise
                            // it is dropped and nothing further is requested. Example: with 10
                            // rows, a pending page at offset 10 is accepted, but one at offset 5
                            // is not.
                            if (!stSettingWireless.isReqContinue() || m_listStructEditItem.size() <= stSettingWireless.getOffset())
                            {
                                // A new list after a finished one replaces the old entries
                                if (m_bIsRecvFinished)
                                {
                                    m_bIsRecvFinished = false;
                                    
                                    m_listStructEditItem.clear();
                                    m_stSettingWireless.getWifiSwitchList().clear();
                                    m_adapterSimpleEdit.notifyDataSetChanged();
                                }
                                
                                for (int i = 0; i < stSettingWireless.getWifiSwitchList().size(); i++)
                                {
                                    // Rows are numbered from the count of switches already merged.
                                    // With 3 merged and a page of 2, the new labels end in 4: and
                                    // 5:. Their content stays empty until the last page.
                                    StructEditItem structEditItem = new StructEditItem(getString(R.string.wireless_switch) + 
                                            String.valueOf((m_stSettingWireless.getWifiSwitchList().size() + 1 + i)) + ":", 
                                            "", 10);
                                    m_listStructEditItem.add(structEditItem);
                                }
                                m_stSettingWireless.getWifiSwitchList().addAll(stSettingWireless.getWifiSwitchList());

                                m_stSettingWireless.setIsReqContinue(stSettingWireless.isReqContinue());
                                m_stSettingWireless.setOffset(stSettingWireless.getOffset());
                                m_stSettingWireless.setTotal(stSettingWireless.getTotal());
                                
                                if (stSettingWireless.isReqContinue())
                                {
                                    // More entries pending, request the next page
                                    byte[] tx = XmlDevice.getList(m_strDevId, 
                                            stSettingWireless.getOffset(), GET_NAME);
                                    NetManage.getSingleton().reqTap(m_handler, tx, 41222);
                                    // Returns before m_bIsAdd is set, so the add icon stays inert
                                    // while pages are still arriving.
                                    return false;
                                }
                                else
                                {
                                    // Runs only after the last page, when the row list and the
                                    // switch list have the same length, so index i pairs each row
                                    // with its MAC.
                                    for (int i = 0; i < m_listStructEditItem.size(); i++)
                                    {
                                        m_listStructEditItem.get(i).setContent(m_stSettingWireless.getWifiSwitchList().get(i).getMac());
                                    }
                                    m_adapterSimpleEdit.notifyDataSetChanged();
                                    
                                    m_bIsAdd = true;
                                    
                                    m_bIsRecvFinished = true;
                                    if (m_dialogWait != null && m_dialogWait.isShowing())
                                    {
                                        m_dialogWait.dismiss();
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (m_dialogWait != null && m_dialogWait.isShowing())
                            {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.wireless_not_found);
                        }
                        // Reached on an error reply and on a final or dropped page, so the add
                        // icon becomes usable. A null parse leaves it unchanged.
                        m_bIsAdd = true;
                    }
                }
                else if (m_strName.equals(SCAN_NAME))
                {
                    if (XmlDevice.parseReqIsSuccess(m_xmlDocument))
                    {
                        // A successful scan restarts the list from offset 0. Local rows and
                        // switches are cleared at once, so the new pages number from 1.
                        byte[] tx = XmlDevice.getList(m_strDevId, 0, GET_NAME);
                        NetManage.getSingleton().reqTap(m_handler, tx, 41222);
                        
                        m_stSettingWireless.getWifiSwitchList().clear();
                        m_listStructEditItem.clear();
                        m_adapterSimpleEdit.notifyDataSetChanged();
                    }
                    else
                    {
                        // A failed scan closes the wait dialog opened by the add icon and shows
                        // the not-found tip.
                        if (m_dialogWait != null && m_dialogWait.isShowing())
                        {
                            m_dialogWait.dismiss();
                        }
                        ToastUtil.showTips(R.string.wireless_not_found);
                    }
                }
            }
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.wireless_scan_switch);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_ivAdd = (ImageView) findViewById(R.id.iv_more);
        m_ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.all_add));
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);        
        m_listStructEditItem = new ArrayList<StructEditItem>();
        m_adapterSimpleEdit = new MaSimpleEditAdapter(this, m_listStructEditItem);
        m_lvList.setAdapter(m_adapterSimpleEdit);
        m_ivAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The icon can only be tapped after onCreate returns, by which time m_dialogWait
                // exists.
                if (m_bIsAdd)
                {
                    byte[] tx = XmlDevice.scanWirelessSwitch(m_strDevId);
                    NetManage.getSingleton().reqTap(m_handler, tx, 41222);
                    m_dialogWait.setText(getString(R.string.all_please_wait));
                    m_dialogWait.show();
                }
            }
        });
        m_stSettingWireless = new StructSettingWireless();
        m_dialogWait = new LoadingDialog(this);

        byte[] tx = XmlDevice.getList(m_strDevId, 0, GET_NAME);
        NetManage.getSingleton().reqTap(m_handler, tx, 41222);
    }
    
    /**
     * Shows the add icon for state 0 and hides it for 1. Any other value leaves it as it is. The
     * handler passes 0 on every XML reply.
     */
    private void changeState(int s32State)
    {
        switch (s32State)
        {
            case 0:
            {
                m_ivAdd.setVisibility(View.VISIBLE);
                break;
            }
            case 1:
            {
                m_ivAdd.setVisibility(View.INVISIBLE);
                break;
            }
            default:
            {
                break;
            }
        }
    }
    
    @Override
    protected void onStop()
    {
        // Dismisses the wait dialog whenever the screen stops, so a scan still in progress does
        // not leave it on screen. Later replies dismiss it only if it is showing.
        if (m_dialogWait != null)
        {
            m_dialogWait.dismiss();
        }
        super.onStop();
    }
}
