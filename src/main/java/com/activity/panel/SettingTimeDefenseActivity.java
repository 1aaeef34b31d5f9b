/*
 * Shows a panel's timed arm/disarm entries in a list and lets the user edit and save one entry at
 * a time. onCreate sends the first GetDefense request, and the Handler routes each XML reply by
 * its last label. processGetDefenseTime appends rows and keeps asking for further pages until
 * offset plus row count reaches the total, then refreshes the list. Tapping a row opens an
 * hour/minute wheel; MAX panels then go through a status dialog and an area dialog before
 * setReqNewSimple, while other panels get a second wheel for the disarm time and save from there.
 * m_bIsSaving blocks a new save until the SetDefense reply arrives, and changeState shows or hides
 * the loading animation around each request.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingTimeDefenseActivity extends MaBaseActivity {
    private ListView m_lvList = null;
    private AdapterXmlParam m_adapterSimpleXml = null;
    private List<StructXmlParam> m_listXmlParam = null;
    /**
     * Collects the raw label maps from every page received, plus the total and offset of the
     * latest page; the code here only writes to it.
     */
    private StructMutilHashMapList m_stMutilHashMapList = null;
    private String m_strDevId = "";
    private long m_s64DevType = 0;
    /**
     * Index of the tapped row. Every dialog reads it later, and the save requests send it as Pos,
     * so it must be set before any dialog opens.
     */
    private int m_s32SelectPosition = 0;
    private WheelUtil m_wheelUtil = null;
    private Dialog m_winDialog;
    /**
     * Set to true when a SetDefense request is sent and cleared when its reply arrives; while it
     * is true, confirming a dialog only changes the local row and sends nothing.
     */
    private boolean m_bIsSaving = false;
    /**
     * Index picked in the status dialog. It follows the item order arm, disarm, stay, which
     * matches CMD_ARM, CMD_DISARM and CMD_STAY, and it is sent as Status.
     */
    private int m_s32SelectType = 0;
    // 其他保存全局 Label
    private static String m_strThirdLabelSet = "SetDefense";
    /**
     * The handler compares the last label of each reply with these two strings to tell list
     * replies from save replies.
     */
    private static String m_strThirdLabelGet = "GetDefense";
    /**
     * Taken from the device type in onCreate; it picks the request format and the edit flow.
     * Parsing instead checks the Mode value in each reply.
     */
    private boolean m_bIsMaxHost = false;
    /**
     * Four area flags, allocated only for MAX panels. Index 0 matches the last character of the
     * area string.
     */
    private boolean[] m_arraySelectArea = null;
    private final char CHAR_UNSELECTED_AREA = '0';
    private final char CHAR_SELECTED_AREA = '1';
    private final  String STRING_SELECTED_AREA = "1";// 系统设定时，选中防区的字符
    /**
     * These codes match the item order in showTypeDialog and the cases in getXmlType.
     */
    private final int CMD_ARM = 0;
    private final int CMD_DISARM = 1;
    private final int CMD_STAY = 2;
    // 改变状态用变量
    private ImageView m_ivLoading = null;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.time_defensing);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image source is cleared so that the animation set as background below can be seen.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        // The cast works only because loading_anim is used as an animation drawable; start and
        // stop in changeState act on this object.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_stMutilHashMapList = new StructMutilHashMapList();
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterSimpleXml);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is stored before the dialog opens because the dialog's button
                // listeners run later and read it.
                m_s32SelectPosition = position;
                // Type 1 makes the wheel fill the first time of the row (Def).
                showUserDialog(m_listXmlParam.get(position).getTitle(), 1);
            }
        });

        // MAX panels are asked with an explicit Offset and an ordered label list. Other panels use
        // the generic list request starting at offset 0. Both replies come back to m_handler.
        if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
            m_bIsMaxHost = true;
            m_arraySelectArea = new boolean[4];
            HashMap<String, String> hmLabel = new HashMap<String, String>();
            hmLabel.put("Offset", XmlDevice.setS32Value(0));
            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                    "Host", m_strThirdLabelGet, hmLabel,
                    new String[]{"Total", "Offset", "Mode", "Ln"});
            NetManage.getSingleton().reqTap(m_handler, bytesXml,
                    41222);
        } else {
            byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, m_strThirdLabelGet);
            NetManage.getSingleton().reqTap(m_handler, bytesXml,
                    41222);
        }
        // The spinner stays on until a GetDefense reply reaches the handler.
        changeState(1);

    }

    // 处理 Service 返回的消息
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // Only the last label is checked. A GetDefense reply stops the spinner and is
                    // parsed; a SetDefense reply stops the spinner, clears the saving flag and
                    // shows the result as a toast.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if (lastLabel.equals(m_strThirdLabelGet)) {
                        changeState(0);
                        processGetDefenseTime(document);
                    } else if (lastLabel.equals(m_strThirdLabelSet)) {
                        changeState(0);
                        m_bIsSaving = false;
                        XmlDevice.showXmlResultToastTips(document);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; the default Handler
            // does nothing with it.
            return false;
        }
    });

    private void processGetDefenseTime(Document document) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(document,
                m_strThirdLabelGet);
        if (stMutilList != null) {
            // The row layout depends on the Mode value in this reply. MAX rows pair the arm time
            // with a global status; other rows pair the arm time with a disarm time.
            if (isMaxHost(document)) {
                for (int i = 0; i < stMutilList.getList().size(); i++) {
                    HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(20);
                    structEditItem.setTitle(getString(R.string.time_defense));
                    // (主机时间) 布防时间
                    if (mapLabel.containsKey("Def")
                            && mapLabel.get("Def") != null) {
                        structEditItem.setContent(mapLabel.get("Def"));
                        structEditItem.setLabel("Def");
                    }
                    // (全局状态)
                    structEditItem.setTitle2(getString(R.string.all_status_tip));
                    if (mapLabel.containsKey("Status")
                            && mapLabel.get("Status") != null) {
                        // The numeric status is turned into a display string by getXmlType, so
                        // codes other than 0, 1 and 2 show as arm.
                        int s32Status = XmlDevice.getS32Value(mapLabel.get("Status"));
                        structEditItem.setContent2(getXmlType(s32Status));
                        // When both keys are present, this later call sets the label, so the row's
                        // label becomes Status rather than Def.
                        structEditItem.setLabel("Status");
                    }
                    // "Area": "防区所属防区组、0表示不属于，1表示属于，1~4"
                    if (mapLabel.containsKey("Area")
                            && mapLabel.get("Area") != null) {
                        String strArea = XmlDevice.getStrResult(mapLabel.get("Area"));
                        // The area is kept only when it has exactly four characters, one per area;
                        // otherwise the row's default area value stays.
                        if (strArea.length() == 4) {
                            structEditItem.setDevArea(strArea);
                        }
                    }
                    m_listXmlParam.add(structEditItem);
                }
            } else {
                for (int i = 0; i < stMutilList.getList().size(); i++) {
                    HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(20);
                    structEditItem.setTitle(getString(R.string.time_defense));
                    if (mapLabel.containsKey("Def")
                            && mapLabel.get("Def") != null) {
                        structEditItem.setContent(mapLabel.get("Def"));
                        structEditItem.setLabel("Def");
                    }
                    structEditItem.setTitle2(getString(R.string.time_undefense));
                    if (mapLabel.containsKey("Undef")
                            && mapLabel.get("Undef") != null) {
                        structEditItem.setContent2(mapLabel.get("Undef"));
                        structEditItem.setLabel("Undef");
                    }
                    m_listXmlParam.add(structEditItem);
                }
            }
            // 添加获取列表所必要的 Total, Offset, 后面获取列表时需要知道要跳过多少
            m_stMutilHashMapList.getList().addAll(stMutilList.getList());
            m_stMutilHashMapList.setTotal(stMutilList.getTotal());
            m_stMutilHashMapList.setOffset(stMutilList.getOffset());

            // Example: offset 0 with 10 rows and a total of 25 gives 10, so the next page is
            // requested. Offset 10 gives 20, and offset 20 with 5 rows gives 25, which is not
            // below 25, so the list is refreshed. Rows appear on screen only after the last page.
            int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            if (nextOffset < stMutilList.getTotal()) {
                // The request format for the next page follows the device type, in the same way as
                // the first request in onCreate.
                if (m_bIsMaxHost) {
                    // 请求下一个offset的数据
                    HashMap<String, String> hmLabel = new HashMap<String, String>();
                    hmLabel.put("Offset", XmlDevice.setS32Value(nextOffset));
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                            "Host", m_strThirdLabelGet, hmLabel,
                            new String[]{"Total", "Offset", "Mode", "Ln"});
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                            41222);
                } else {
                    byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, m_strThirdLabelGet);
                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                            41222);
                }
            } else {
                m_adapterSimpleXml.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断是否为MAX主机
     *
     * @return true为MAX主机
     */
    private boolean isMaxHost(Document document) {
        // Reads /Root/Host/GetDefense/Mode. It returns true only when that node exists and its
        // value is 1; a missing node or an expression error gives false.
        XPathFactory xpfactory = XPathFactory.newInstance();
        XPath path = xpfactory.newXPath();
        try {
            Node node = (Node) path.evaluate(
                    "/Root/Host/"
                            + m_strThirdLabelGet + "/Mode", document,
                    XPathConstants.NODE);
            if (node != null && XmlDevice.getResultValue(node) == 1) {
                return true;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts a status code into its localized name, with unknown codes falling back to arm. The
     * result is wrapped by setStrValue in the XML string form that the rows hold as content.
     */
    private String getXmlType(int type) {
        String strType = "";
        switch (type) {
            case CMD_ARM:
                strType = getString(R.string.all_system_arm);
                break;
            case CMD_DISARM:
                strType = getString(R.string.all_system_disarm);
                break;
            case CMD_STAY:
                strType = getString(R.string.all_system_stay);
                break;
            default:
                strType = getString(R.string.all_system_arm);
                break;
        }
        return XmlDevice.setStrValue(strType);
    }

    /**
     * Type 1 edits the first time of the row and type 2 edits the second. The wheel always starts
     * at 00:00, not at the row's current value.
     */
    private void showUserDialog(String title, final int type) {
        View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute,
                null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();
        // 确定
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, but the wheel values can still be read afterwards
                // because m_wheelUtil keeps the inflated view.
                m_winDialog.dismiss();
                int hour = m_wheelUtil.gethours();
                int minute = m_wheelUtil.getmins();
                // For example, 7 hours and 5 minutes give "HMA,5|07:05", the same tagged string
                // form the rows get from the device.
                String txtContent = String.format("HMA,5|%02d:%02d", hour,
                        minute);
                if (type == 1) {
                    // The row gets the new time at once, so it keeps that value even if a later
                    // dialog in the flow is cancelled.
                    m_listXmlParam.get(m_s32SelectPosition).setContent(
                            txtContent);
                    // MAX panels continue to the status choice. Other panels open this dialog
                    // again with type 2 to pick the disarm time.
                    if (m_bIsMaxHost) {
                        showTypeDialog();
                    } else {
                        showUserDialog(
                                m_listXmlParam.get(m_s32SelectPosition)
                                        .getTitle2(), 2);
                    }
                } else if (type == 2) {
                    m_listXmlParam.get(m_s32SelectPosition).setContent2(
                            txtContent);
                    m_adapterSimpleXml.notifyDataSetChanged();
                    // Saving happens only when no SetDefense reply is still awaited; otherwise the
                    // edit stays local.
                    if (!m_bIsSaving) {
                        HashMap<String, String> mapLabel = new HashMap<String, String>();
                        // Pos is built by hand in the typed form, so position 3 becomes
                        // "S32,0,255|3". The order of the labels comes from the SetDefenseLabel
                        // array resource.
                        mapLabel.put("Pos", "S32,0,255|"
                                + m_s32SelectPosition);
                        mapLabel.put("Def",
                                m_listXmlParam.get(m_s32SelectPosition)
                                        .getContent());
                        mapLabel.put("Undef",
                                m_listXmlParam.get(m_s32SelectPosition)
                                        .getContent2());
                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(
                                m_strDevId, "Host",
                                m_strThirdLabelSet, mapLabel,
                                R.array.SetDefenseLabel);
                        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                41222);
                        // The spinner, the saving flag and the application-wide parameter flag are
                        // set only after the request has gone out.
                        changeState(1);
                        m_bIsSaving = true;
                        MaApplication.setIsSetPara(true);
                    }
                }
            }
        });
        // 取消
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        // The field is replaced on each call. The OK and Cancel listeners close whichever dialog
        // the field holds when they run, and the second wheel is opened only after the first one
        // is dismissed.
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * 选择布防 or 撤防 or 状态的 dialog
     */
    private void showTypeDialog() {
        // 与默认选中项保持一致
        m_s32SelectType = 0;
        // Index 0 is preselected here, which matches the reset above, so confirming without a tap
        // picks arm.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_info_alarm_type)
                .setSingleChoiceItems(
                        new String[]{getString(R.string.all_system_arm),
                                getString(R.string.all_system_disarm),
                                getString(R.string.all_system_stay)}, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                m_s32SelectType = which;
                            }
                        })
                .setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                // Confirming moves on to the area choice. Cancelling ends the
                                // flow, but the new arm time already set on the row stays.
                                showAreaDialog();
                            }
                        })
                .setNegativeButton(R.string.all_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 选择防区所属分区
     */
    private void showAreaDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alarm_info_alarm_type)
                .setMultiChoiceItems(
                        new String[]{
                                getResources().getString(
                                        R.string.max_area_belong_1),
                                getResources().getString(
                                        R.string.max_area_belong_2),
                                getResources().getString(
                                        R.string.max_area_belong_3),
                                getResources().getString(
                                        R.string.max_area_belong_4),},
                        getAreaBooleanArray(m_listXmlParam.get(
                                m_s32SelectPosition).getDevArea()),
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                m_arraySelectArea[which] = isChecked;
                            }
                        })
                .setPositiveButton(R.string.all_sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The row's status text is set from the chosen type before saving.
                                // If a save is still pending, the dialog stays open and nothing is
                                // sent.
                                m_listXmlParam.get(m_s32SelectPosition)
                                        .setContent2(
                                                getXmlType(m_s32SelectType));
                                m_adapterSimpleXml.notifyDataSetChanged();
                                if (!m_bIsSaving) {
                                    dialog.cancel();
                                    setReqNewSimple();
                                }
                            }
                        })
                .setNegativeButton(R.string.all_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Reads the area string from right to left, filling both the returned array and
     * m_arraySelectArea. For example, "0101" gives index 3 false, 2 true, 1 false and 0 true, so
     * the result is [true, false, true, false].
     */
    private boolean[] getAreaBooleanArray(String strArea) {
        boolean[] arrayArea = new boolean[4];
        char[] charArray = strArea.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            m_arraySelectArea[charArray.length - i - 1] = STRING_SELECTED_AREA.equals(String.valueOf(charArray[i]));
            arrayArea[charArray.length - i - 1] = STRING_SELECTED_AREA.equals(String.valueOf(charArray[i]));
        }
        return arrayArea;
    }

    /**
     * 获得所属防区的字符串形式, 对应bool数组，如果选中为 CHAR_SELECTED_AREA，没选中为CHAR_UNSELECTED_AREA
     */
    private String getAreaString() {
        // This is the reverse of getAreaBooleanArray. The flags [true, false, true, false] give
        // '0', '1', '0', '1', that is "0101", so an unchanged selection goes back to the device as
        // it came.
        char[] charArray = new char[4];
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = m_arraySelectArea[charArray.length - i - 1] ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
        }
        return String.valueOf(charArray);
    }

    /**
     * 得到新的简单的参数发送给Net的Service
     */
    protected void setReqNewSimple() {
        // The MAX save sends Pos, Def, Area and Status in that fixed order; no Undef value is sent
        // on this path.
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
        hmLabel.put("Def", m_listXmlParam.get(m_s32SelectPosition).getContent());
        // The four area characters are sent with a BIT,4 tag, one bit per area.
        hmLabel.put("Area", "BIT,4|" + getAreaString());
        hmLabel.put("Status", XmlDevice.setS32Value(m_s32SelectType));
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                "Host", m_strThirdLabelSet, hmLabel,
                new String[]{"Pos", "Def", "Area", "Status"});
        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                41222);
        changeState(1);
        m_bIsSaving = true;
        MaApplication.setIsSetPara(true);
    }

    /**
     * 改变网络访问状态
     *
     * @param s32State 状态参数
     */
    private void changeState(int s32State) {
        // 0 stops and hides the loading animation, 1 shows and starts it, and any other value
        // leaves it as it is.
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

}
