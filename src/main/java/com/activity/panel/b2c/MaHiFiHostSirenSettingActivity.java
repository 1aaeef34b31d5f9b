/*
 * Reads and writes one "Code" siren parameter on a host device, using the same screen layout as
 * the doorbell setting. onCreate sends a GetSiren XML request for the device id from the intent
 * through the NetManage singleton, with m_handler as the reply target, and shows the loading
 * spinner. Save sends SetSiren with the field text. CMD_XML replies on m_handler hide the spinner
 * and either fill the field or show the result toast.
 */
package com.activity.panel.b2c;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 设置蜂鸣器
 */
public class MaHiFiHostSirenSettingActivity extends MaBaseActivity {

    private ImageView m_ivLoading;			    // 加载提示图标
    private AnimationDrawable m_loadAnim;		// 加载动画

    private String m_strDevId;					// 设备ID

    private Button m_btnSave;					// 保存按钮
    private EditText m_etCode;					// 编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The doorbell layout is reused; only the title and the tv_tip text differ, so that layout
        // must contain tv_tip.
        setContentView(R.layout.activity_ma_doorbell_setting);
        setBackButton();
        setTitle(R.string.setting_alarm_setting);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.setting_siren_tip);
        // 绑定控件
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        // The cast works because loading_anim is set as the background just above; changeState
        // starts and stops this instance.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);
        m_etCode = (EditText) findViewById(R.id.et_code);
        // 查询蜂鸣器设置
        byte[] bXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetSiren", new HashMap<String, String>(), new String[]{"Code"});
        // The reply comes back asynchronously to m_handler; the spinner shown next stays until a
        // GetSiren reply is handled.
        NetManage.getSingleton().reqTap(m_handler, bXml, 41222);
        changeState(1);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: {	// 保存
                    // Leading and trailing spaces are removed, so " 8 " is sent as "8", then
                    // encoded by setStrValue.
                    String strCode = m_etCode.getText().toString().trim();
                    HashMap<String, String> hmLabel = new HashMap<>();
                    hmLabel.put("Code", XmlDevice.setStrValue(strCode));
                    byte[] bXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSiren", hmLabel, new String[]{"Code"});
                    NetManage.getSingleton().reqTap(m_handler, bXml, 41222);
                    // Hiding the save button while the request is pending blocks another save
                    // until the reply is handled.
                    changeState(1);
                };break;
            }
        }
    };

    /**
     * 切换状态
     * @param s32State 0-加载成功 1-加载中
     */
    private void changeState(int s32State) {
        // Only 0 and 1 are handled; any other value changes nothing.
        switch (s32State) {
            case 0: {	// 加载成功
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
            };break;

            case 1: {	// 加载中
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
            };break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] strArray = stDocument.getArrayLabels();
                // The last label names the command, e.g. a reply whose labels end in "GetSiren"
                // fills the field.
                String strCmd = strArray[strArray.length - 1];

                if (strCmd.equals("GetSiren")) {        // 蜂鸣器设置查询
                    changeState(0);

                    // The Code entry from parseThird's map is decoded with getStrValue before it
                    // is shown.
                    HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
                    String strCode = XmlDevice.getStrValue(hmLabel.get("Code"));
                    m_etCode.setText(strCode);
                } else if (strCmd.equals("SetSiren")) { // 蜂鸣器设置设置
                    changeState(0);
                    XmlDevice.showXmlResultToastTips(document);
                }
            }

            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    });
}
