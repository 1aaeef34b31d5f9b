/*
 * Screen for reading and editing a device's GPRS parameters. On creation it sends a GetGprs
 * request, and the handler turns the reply into a label-to-value map and a list of rows. Tapping a
 * row of type 1 opens SettingEditParaActivity, and the returned value is written into both the row
 * and the map. Save sends the whole map back as SetGprs. changeState swaps the save button for a
 * loading animation while a request is pending.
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
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

//GPRS参数设置
public class SettingAlarmGprsActivity extends MaBaseActivity
{
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private ListView m_lvSettingAlarmGprs;
    /**
     * Null until the first successful GetGprs reply, so the save button does nothing before then.
     * Edits from the editor screen are written into it.
     */
    private HashMap<String, String> m_hmLabel; //存放各参数
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private String m_strDevId;
    /**
     * Stays false until the first successful reply fills the list. While false, row taps are
     * ignored; once true, later GetGprs replies replace the map but do not rebuild the list.
     */
    private boolean m_bIsEdit; // 参数加载完成后才可编辑

    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim; // 动画

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);

        setBackButton();

        setTitle(R.string.setting_dev_net_gprs);

        //加载动画
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);

        // 将原有的图像设置一个透明的图层，这里不能设置为空
        m_ivLoading.setImageResource(android.R.color.transparent);
        // 重新为其设置动画
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        // 获取设置的动画资源对象
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // 更改按钮文本
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);

        // Device id from the launching intent; every request from this screen is addressed with
        // it.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_lvSettingAlarmGprs = (ListView) findViewById(R.id.lv_setting_system);

        // m_arrayLabel and m_arrayOption are parallel arrays: index i gives the XML label and its
        // display name, so they must have the same length and order.
        m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);

        m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_bIsEdit = false;

        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSettingAlarmGprs.setAdapter(m_adapterXmlParam);

        m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 跳转到编辑界面
                if (m_bIsEdit == true)
                {
                    //判断该参数是否可编辑
                    if(m_listXmlParam.get(position).getType() == 1)
                    {
                        Intent intent = new Intent(SettingAlarmGprsActivity.this, SettingEditParaActivity.class);
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());

                        // The row position is the request code, so onActivityResult knows which
                        // row and map entry to update.
                        startActivityForResult(intent, position);
                    }

                }

            }
        });

        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 发送保存命令，将Map中的信息编译下发
                if (m_hmLabel != null)
                {
                    // "Err" is dropped from the map before encoding, so it is not part of the
                    // SetGprs payload.
                    if (m_hmLabel.containsKey("Err"))
                        m_hmLabel.remove("Err");

                    // The map is encoded using the label order from m_arrayLabel.
                    byte[] xml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                            "Host", "SetGprs", m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(m_handler, xml, 41222);
                    MaApplication.setIsSetPara(true);

                    changeState(1);
                }

            }
        });

        // 发送获取当前的值的请求
        byte[] xml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetGprs", R.array.GetGprsLabel);
        NetManage.getSingleton().reqTap(m_handler, xml, 41222);

        changeState(1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK)
        {
            String strPara = intent.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);

            // 修改MAP中的值即可，下次保存的时候重新下发命令即可
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);

            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    // 主界面处理器
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Replies are told apart by the last label of their path, GetGprs or SetGprs. Both end
            // the loading state.
            if (msg.what == MsgDefined.CMD_XML)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                if (lastLabel.equals("GetGprs"))
                {
                    changeState(0);
                    // 命令回复
                    if (XmlDevice.parseReqIsSuccess(document))
                    {
                        //获取Map
                        m_hmLabel = XmlDevice.parseThird(document);

                        // 只在第一次获取到参数时填充列表
                        if (m_bIsEdit == false)
                        {
                            m_listXmlParam.clear();
                            //获取标签值
                            for (int i = 0; i < m_arrayLabel.length; i++)
                            {
                                // Rows exist only for labels present with non-null values, so a
                                // row position may differ from the label's index. Each row
                                // therefore keeps its own label.
                                if (m_hmLabel.containsKey(m_arrayLabel[i]) && (m_hmLabel.get(m_arrayLabel[i]) != null))
                                {
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                    structEditItem.setOptionName(m_arrayOption[i]);
                                    structEditItem.setLabel(m_arrayLabel[i]);

                                    m_listXmlParam.add(structEditItem);
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }

                    }
                }
                else if (lastLabel.equals("SetGprs"))
                {
                    changeState(0);
                    XmlDevice.showXmlResultToastTips(document);
                }

            }

            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /*
    * 控制显示加载状态
    * @para type|0 :显示保存文字
    *             |1 :显示加载动画
    * */
    private void changeState(int type)
    {
        // Type 0 stops the animation and shows the save button; type 1 does the reverse. Any other
        // value changes nothing.
        switch (type)
        {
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

            default:
                break;
        }
    }

}
