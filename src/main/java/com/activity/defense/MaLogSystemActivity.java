/*
 * Shows a device's system log for one chosen day, fetched page by page from the device as GetLog
 * requests and appended to a pull-to-load-more list. The list's load callback, the day picker's OK
 * button and the reply handler each build the same label map with the day range and the offset of
 * entries already held, send it through NetManage, and switch the header icon to its loading
 * animation. Replies come back to m_handler, which appends the parsed page to the shared
 * m_stLogEvent and either requests one more page at once or pushes the accumulated list to the
 * adapter. The flags m_bIsLoading, m_bIsFirstLoad and m_s32ReqCnt decide whether a load request is
 * sent or ignored.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements the list's OnLoadListener, so scrolling to the end of the list calls onLoad.
 */
public class MaLogSystemActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    /**
     * Device ID read from the launching intent; it goes into every GetLog request.
     */
    private String m_strDevId;

    private Dialog m_dialogWin;
    /**
     * Accumulates every page received since the last date change; its size is the offset sent in
     * the next request.
     */
    private StructLogEvent m_stLogEvent;
    /**
     * Start and end of the selected day in year.month.day.hour.minute.second form, covering
     * 00.00.00 to 23.59.59.
     */
    private String m_strTimeS;
    private String m_strTimeE;

    private PullableLoadMoreListView m_lvSettingLog;
    /**
     * m_bIsLoading is true while a request is in flight. m_bIsFirstLoad stays false until the
     * first onLoad, so that first call always sends a request.
     */
    private boolean m_bIsLoading, m_bIsFirstLoad;
    private AdapterLogXml m_adapterLogXml;
    /**
     * Counts automatic follow-up requests in one load cycle; the limit of one means a cycle
     * fetches at most two pages before the list is redrawn.
     */
    private int m_s32ReqCnt;
    private String[] m_arrayLabel;
    /**
     * Reused for each request; it is cleared first so no entry from the previous request is
     * carried over.
     */
    private HashMap<String, String> m_hmEditLabel;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    private WheelUtil m_wheelUtil;
    /**
     * Created during activity construction with no looper given, so its callback runs on the main
     * thread and may touch views directly.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label of the reply names the command it answers; only GetLog
                    // replies are handled below.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];

                    // The loading icon is stopped for any XML reply, including one that is not
                    // GetLog.
                    changeState(0);
                    if (lastLabel.equals("GetLog")) {
                        StructLogEvent stLogEvent = processXmlForLogs(stDocument);
                        if (stLogEvent == null) {
                            ToastUtil.showTips(R.string.all_refresh_fail);
                            m_lvSettingLog.changeState(3);
                        } else {
                            // Each page is appended, while total and offset are overwritten with
                            // the values from the newest reply.
                            m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());
                            m_stLogEvent.setTotal(stLogEvent.getTotal());
                            m_stLogEvent.setOffset(stLogEvent.getOffset());

                            // Example: total 50 and 20 entries per page. The first reply leaves 20
                            // < 50 with count 0, so offset 20 is requested and the count becomes
                            // 1. The second reply brings 40, fails the count test and goes to the
                            // else branch, which shows 40 entries and leaves the list able to load
                            // more.
                            if (m_s32ReqCnt < 1
                                    && m_stLogEvent.getM_list().size() < m_stLogEvent
                                    .getTotal()) {
                                // 继续加载下一页
                                if (m_hmEditLabel != null) {
                                    m_hmEditLabel.clear();
                                    m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                                    m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                                    m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
                                    m_hmEditLabel.put("Offset", "S32,0,65535" +
                                            "|" + m_stLogEvent.getM_list().size());
                                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                                            "Client", "GetLog",
                                            m_hmEditLabel, m_arrayLabel);
                                    // 发送通信帧
                                    NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                            41222);
                                    // 设置加载的状态
                                    changeState(1);
                                }

                                // The count rises and loading stays true even if no request was
                                // sent because the map was null.
                                m_s32ReqCnt++;
                                m_bIsLoading = true;
                            } else {
                                // The adapter gets the whole accumulated list, not only the new
                                // page.
                                m_adapterLogXml.updateData(m_stLogEvent.getM_list());
                                m_adapterLogXml.notifyDataSetChanged();
                                m_lvSettingLog.changeState(1);
                                m_bIsLoading = false;
                                // Once the held entries reach the reported total, the list is put
                                // into the same state used on a failed reply.
                                if (m_stLogEvent.getTotal() <= m_stLogEvent
                                        .getM_list().size()) {
                                    m_lvSettingLog.changeState(3);
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);

        // 设置标题
        setBackButton();
        setTitle(R.string.setting_dev_log_sys);

        // The header icon opens the day picker. It starts transparent, and changeState later swaps
        // it between the picker image and the loading animation.
        m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setVisibility(View.VISIBLE);
        // 获取设备ID
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // 加载布局，初始化控件
        m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);

        // 初始化xml标签
        m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
        m_hmEditLabel = new HashMap<>();
        // 加载适配器
        m_adapterLogXml = new AdapterLogXml(this, null, 2);
        m_lvSettingLog.setAdapter(m_adapterLogXml);
        // 加载更多监听
        m_lvSettingLog.setOnLoadListener(this);

        // 设置时间选择对话框
        View view = this.getLayoutInflater().inflate(R.layout.dialog_time, null);
        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.initDateTimePicker();

        ButtonUtil.setButtonListener(view, R.id.btn_ok, m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.btn_no, m_onClickListener);
        m_dialogWin = new Dialog(this, R.style.myDialogTheme);
        m_dialogWin.setContentView(view);
        Calendar calendar = Calendar.getInstance();
        int s32Year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        int s32Month = calendar.get(Calendar.MONTH) + 1;
        int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
        // Example: month 3 and day 7 give "....03.07.00.00.00" and "....03.07.23.59.59"; the zero
        // padding keeps each field two digits wide.
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
        m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);

        // m_bIsLoading starts true, but the first onLoad ignores it because m_bIsFirstLoad is
        // false.
        m_stLogEvent = new StructLogEvent();
        m_bIsLoading = true;
        m_s32ReqCnt = 0;
        m_bIsFirstLoad = false;
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // The work is posted with a 1 ms delay to a Handler on the calling thread's looper, so it
        // runs after the list's load callback has returned.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After the first load, a new page is asked for only when nothing is in flight and
                // fewer entries are held than the reported total.
                if (m_bIsFirstLoad) {
                    if (m_bIsLoading
                            || m_stLogEvent.getM_list().size() >= m_stLogEvent
                            .getTotal()) {
                        // In either case the list is returned to the same state; no request is
                        // sent.
                        if (m_bIsLoading) {
                            m_lvSettingLog.changeState(1);
                        } else {
                            m_lvSettingLog.changeState(1);
                            m_bIsLoading = false;
                        }
                    } else {
                        // 重新加载
                        if (m_hmEditLabel != null) {
                            m_hmEditLabel.clear();
                            m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                            m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                            m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
                            // The offset is the number of entries already held, so the device
                            // returns the entries that follow them.
                            m_hmEditLabel.put("Offset", "S32,0,65535" +
                                    "|" + m_stLogEvent.getM_list().size());

                            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                                    "Client", "GetLog",
                                    m_hmEditLabel, m_arrayLabel);

                            // 发送通信帧
                            NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                    41222);
                            // 设置加载的状态
                            changeState(1);
                        }
                        m_bIsLoading = true;
                        m_s32ReqCnt = 0;
                        m_bIsFirstLoad = true;
                    }
                } else {
                    // 重新加载
                    if (m_hmEditLabel != null) {
                        m_hmEditLabel.clear();
                        m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                        m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                        m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
                        m_hmEditLabel.put("Offset", "S32,0,65535" +
                                "|" + m_stLogEvent.getM_list().size());

                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                                "Client", "GetLog",
                                m_hmEditLabel, m_arrayLabel);

                        // 发送通信帧
                        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                41222);
                        // 设置加载的状态
                        changeState(1);
                    }
                    m_bIsLoading = true;
                    m_s32ReqCnt = 0;
                    m_bIsFirstLoad = true;
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }

    /**
     * 解析GetLog返回的日志列表
     */
    private StructLogEvent processXmlForLogs(StructDocument stDocument) {
        // A null parse result makes the caller show a refresh-failure tip.
        StructMuxData mMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(),
                "Client", "GetLog");
        if (mMuxData == null) {
            return null;
        }

        StructLogEvent stLogEvent = new StructLogEvent();


        if(mMuxData.getMapLabel()!=null){
            HashMap<String, String> hmData = mMuxData.getMapLabel();
            // Each header value is set only when the key exists with a non-null value; otherwise
            // the struct keeps its own default.
            if (hmData.containsKey("Total") && hmData.get("Total") != null) {
                int total = XmlDevice.getS32Value(hmData.get("Total"));
                stLogEvent.setTotal(total);
            }
            if (hmData.containsKey("Offset") && hmData.get("Offset") != null) {
                int offset = XmlDevice.getS32Value(hmData.get("Offset"));
                stLogEvent.setOffset(offset);
            }

            if (hmData.containsKey("Type") && hmData.get("Type") != null) {
                int type = XmlDevice.getS32Value(hmData.get("Type"));
                stLogEvent.setLogType(type);
            }
        }

        if (mMuxData.getListData() != null) {
            StructMuxList stTmpList = mMuxData.getListData();
            for (int i = 0; i < stTmpList.getLabelData().size(); i++) {
                String time = null;
                String cid = null;
                // Fields absent from a row stay null for strings and 0 for numbers, so a partial
                // row is still added. Null rows are skipped.
                int num = 0, optCode = 0, optType = 0, event = 0;
                String operator = null;
                HashMap<String, String> m_hmLabel = stTmpList.getLabelData().get(i);
                if (m_hmLabel != null) {
                    if (m_hmLabel.containsKey("Time") && m_hmLabel.get("Time") != null) {
                        time = XmlDevice.getStrResult(m_hmLabel.get("Time"));
                    }
                    if (m_hmLabel.containsKey("Cid") && m_hmLabel.get("Cid") != null) {
                        cid = XmlDevice.getStrResult(m_hmLabel.get("Cid"));
                    }
                    if (m_hmLabel.containsKey("Num") && m_hmLabel.get("Num") != null) {
                        num = XmlDevice.getS32Value(m_hmLabel.get("Num"));
                    }
                    if (m_hmLabel.containsKey("OptCode") && m_hmLabel.get("OptCode") != null) {
                        optCode = XmlDevice.getS32Value(m_hmLabel.get("OptCode"));
                    }
                    if (m_hmLabel.containsKey("OptType") && m_hmLabel.get("OptType") != null) {
                        optType = XmlDevice.getS32Value(m_hmLabel.get("OptType"));
                    }
                    if (m_hmLabel.containsKey("Operator") && m_hmLabel.get("Operator") != null) {
                        operator = XmlDevice.getStrResult(m_hmLabel.get("Operator"));
                    }
                    if (m_hmLabel.containsKey("Event") && m_hmLabel.get("Event") != null) {
                        event = XmlDevice.getS32Value(m_hmLabel.get("Event"));
                    }
                    // The last two log fields are always passed as null for system logs.
                    stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, null, null);
                }
            }
        }

        return stLogEvent;
    }

    // 刷新加载数据的状态
    private void changeState(int s32State) {
        // State 0 means idle: the icon is clickable and shows the picker image. State 1 means
        // loading: the icon is not clickable and plays the animation, so the day cannot be changed
        // while a request is in flight.
        switch (s32State) {
            case 0:
                // m_loadAnim is assigned only in state 1, so state 0 relies on state 1 having run
                // first.
                m_loadAnim.stop();
                m_ivLoading.setClickable(true);
                m_ivLoading.setBackgroundResource(android.R.color.transparent);
                m_ivLoading.setImageResource(R.drawable.select_time);
                break;
            case 1:
                m_ivLoading.setClickable(false);
                m_ivLoading.setImageResource(android.R.color.transparent);
                m_ivLoading.setBackgroundResource(R.anim.loading_anim);
                // The AnimationDrawable is read back from the background just set, so the running
                // animation is the one state 0 later stops.
                m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
                m_loadAnim.start();
                break;

            default:
                break;
        }
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int s32Id = v.getId();
            switch (s32Id) {
                // Confirming a day restarts from offset 0 for the new range and discards the
                // previous day's entries.
                case R.id.btn_ok:
                    m_dialogWin.dismiss();
                    m_strTimeS = String.format("%d.%02d.%02d.00.00.00",
                            m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
                    m_strTimeE = String.format("%d.%02d.%02d.23.59.59",
                            m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());

                    // 重新加载
                    if (m_hmEditLabel != null) {
                        m_hmEditLabel.clear();
                        m_hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                        m_hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                        m_hmEditLabel.put("Type", "TYP,SYSTEM|2");
                        // The offset is 0 instead of the list size because the list is cleared
                        // just below.
                        m_hmEditLabel.put("Offset", "S32,0,65535" +
                                "|" + 0);

                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                                "Client", "GetLog",
                                m_hmEditLabel, m_arrayLabel);

                        // 发送通信帧
                        NetManage.getSingleton().reqTap(m_handler, bytesXml,
                                41222);
                        // 设置加载的状态
                        changeState(1);
                    }

                    // The list is cleared and the adapter notified before any reply is appended,
                    // so old entries never mix with the new day's results.
                    m_stLogEvent.getM_list().clear();
                    m_adapterLogXml.notifyDataSetChanged();
                    m_bIsLoading = true;
                    m_s32ReqCnt = 0;
                    break;
                case R.id.btn_no:
                    m_dialogWin.dismiss();
                    break;
                // The picker can only open while the icon is clickable, which is the idle state.
                case R.id.iv_more:
                    m_dialogWin.show();
                    break;
                default:
                    break;
            }
        }
    };
}
