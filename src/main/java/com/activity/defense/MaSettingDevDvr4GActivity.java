/*
 * Shows a one-entry settings menu for a device, whose only action is shutting it down. Tapping
 * position 0 shows the loading dialog and sends a ShutDown XML request through NetManage, with
 * m_handler as the reply target. The handler picks out the reply by its last label, dismisses the
 * loading dialog and lets XmlDevice show the result as a toast.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingDevDvr4GActivity extends MaBaseActivity {

    private ListView m_lvSetting;

    private List<StructEditItem> m_listStructEditItem;

    private MaSimpleEditAdapter m_simpleTextAdapter;

    private String m_strDevId;
    private long m_s64DevType;
    private int m_s32DevCh;
    private int m_s32SourceType;
    private String m_strDevDid;

    // Loading dialog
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
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
        m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
        m_strDevDid = intent.getStringExtra("IT_DEV_DID");

        m_listStructEditItem = new ArrayList<StructEditItem>();

        // Only one entry exists, so position 0 is the only index the click listener acts on.
        m_listStructEditItem.add(new StructEditItem(getString(R.string.all_shut_down), null, 7));

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
        m_lvSetting.setAdapter(m_simpleTextAdapter);
        m_lvSetting.setOnItemClickListener(m_onItemClickListener);

        m_loadingDialog = new LoadingDialog(this);
    }

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
            // Any position other than 0 falls through to the default case and does nothing.
            switch (s32Position) {
                case 0: {
                    // 关机
                    reqDevShutDown();
                }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, which is the main thread, so the dialog and toast calls below run there.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDoc = (StructDocument) msg.obj;
                Document doc = stDoc.getDocument();
                String[] szTableName = stDoc.getArrayLabels();
                // The label array must be non-empty; its last entry names the request the reply
                // answers.
                String strTabName = szTableName[szTableName.length - 1];

                // Only the ShutDown reply is handled. A reply with any other label is ignored and
                // leaves the loading dialog showing.
                if (strTabName.equals("ShutDown")) {
                    //result
                    if (m_loadingDialog.isShowing()) {
                        m_loadingDialog.dismiss();
                    }

                    XmlDevice.showXmlResultToastTips(doc);
                }
            }
        }
    };

    /**
     * Sends ShutDown with an empty parameter map. The loading dialog stays up until the handler
     * receives the reply or the activity is destroyed, and each tap sends another request.
     */
    private void reqDevShutDown() {
        //Loading dialog
        m_loadingDialog.show();

        HashMap<String, String> editMapLabel = new HashMap<String, String>();

        byte[] xml = XmlDevice.setSimplePara(m_strDevId, "Client", "ShutDown", editMapLabel);

        NetManage.getSingleton().reqTap(m_handler, xml, 41222);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the dialog if the shutdown request is still unanswered when the activity closes.
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.dismiss();
        }

    }
}
