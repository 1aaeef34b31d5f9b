/*
 * Shows a pageable list of alarm records for a time window and lets the user change that window
 * through dialogs. initData or a confirmed window calls loadData, which resets paging and sends a
 * total-only QueryAlarmInfo request. m_handler receives each reply: a total of zero ends loading,
 * otherwise it chains page requests of ten records that are appended to m_listAlarmInfos.
 * Scrolling the list to its end calls onLoad for the next page. Each finished step is posted as a
 * CMD_* code to m_handerUi, which updates the progress bar, list visibility and list state and
 * clears m_bIsLoading, the flag that keeps requests from overlapping.
 */
package com.quarevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activity.defense.MaSingleAlarmInfoActivity;
import com.lidroid.xutils.BitmapUtils;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Implements the list's load listener so that reaching the list's end calls onLoad for the next
 * page.
 */
public class MaAlarmInfoFragment extends MaBaseFragment implements PullableLoadMoreListView.OnLoadListener{
    private PullableLoadMoreListView m_lvList;
    private ImageView m_ivRequestTimeout;
    private ProgressBar m_pbProgress;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    private AlarmInfoAdapter m_alarmInfoAdapter;
    /**
     * Record count the server reported for the current window; it stays 0 until a total-only reply
     * has been parsed.
     */
    private int m_s32Total;
    /**
     * Number of records already held, sent as Index0 of the next page request; after each page
     * reply it is set to the list size.
     */
    private int m_s32Offset;
    /**
     * Sent as IsOnlyGetTotal and remembered in m_s32IsOnlyGetTotal, so the reply handler can tell
     * which kind of request a QueryAlarmInfo reply answers.
     */
    private final int ONLY_GET_TOTAL_TRUE = 1;
    private final int ONLY_GET_TOTAL_FALSE = 2;
    /**
     * Message codes posted to m_handerUi when a step ends: a page was added, nothing more to load,
     * or the request failed.
     */
    private final int CMD_SUCCESS = 100;
    private final int CMD_SUCCESS_ALL = 101;
    private final int CMD_FAILURE = 102;
    /**
     * Page size, sent as Index1 with every page request.
     */
    private final int MAX_PER_PAGE_SIZE = 10;
    private List<HashMap<String, Object>> m_listAlarmInfos;
    /**
     * True from the moment a request is built until m_handerUi handles its result; pull-down
     * refresh and onLoad do nothing while it is set.
     */
    private boolean m_bIsLoading;
    /**
     * Set only by a pull-down refresh, so the result handler stops the swipe spinner once and then
     * clears the flag.
     */
    private boolean m_bIsPullDownRefresh;
    /**
     * Kind of the request sent last; it is 0 before any request, and onLoad ignores calls until a
     * page request has set it to ONLY_GET_TOTAL_FALSE.
     */
    private int m_s32IsOnlyGetTotal;
    /**
     * Points at m_etStartTime or m_etEndTime, whichever the time picker should fill; it must be
     * set before showSetTimeDialog is opened.
     */
    private EditText m_etSetTime;
    private EditText m_etStartTime;
    private EditText m_etEndTime;
    private Dialog m_dialogSelectTime;
    private Dialog m_dialogSetTime;
    private LayoutInflater m_inflater;
    /**
     * Window bounds in "yyyy-MM-dd HH:mm:ss", sent as StartTime and EndTime with both request
     * kinds.
     */
    private String m_strStartTime;
    private String m_strEndTime;
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;
    
    public static MaAlarmInfoFragment newInstance() {
        return new MaAlarmInfoFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Kept for the dialogs, so showSelectTimeDialog only works after this view has been
        // created.
        m_inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_adver, container, false);
        m_lvList = (PullableLoadMoreListView) view.findViewById(R.id.lv_list);
        // The adapter reads this list directly, so it is only ever cleared and appended to, never
        // replaced.
        m_listAlarmInfos = new ArrayList<HashMap<String, Object>>();
        m_alarmInfoAdapter = new AlarmInfoAdapter();
        m_lvList.setAdapter(m_alarmInfoAdapter);
        m_lvList.setOnLoadListener(this);
        
        m_ivRequestTimeout = (ImageView) view.findViewById(R.id.iv_request_timeout);
        m_pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        m_swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);

        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, 
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long s64Id) {
                Intent intent = new Intent(getActivity(), MaSingleAlarmInfoActivity.class);
                // The row position indexes the same list the adapter shows, and the row's whole
                // map is handed to the detail screen.
                intent.putExtra("IT_HMDATA", (Serializable)m_listAlarmInfos.get(s32Position));
                startActivity(intent);
            }
        });
        
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a load is cancelled at once, so the spinner does not hang and no
                // second request starts.
                if (m_bIsLoading) {
                    m_swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the load as user-started so m_handerUi stops the spinner when the result
                // arrives.
                m_bIsPullDownRefresh = true;
                initData();
            }
        });

        return view;
    }
    
    /**
     * Sets the window to the last 24 hours ending now and reloads; in the shown code only
     * pull-down refresh calls it, so a host must call it to start the first load.
     */
    public void initData() {
        m_strEndTime = DateUtil.getCurrentTime();
        m_strStartTime = getYesterdayTime();
        loadData();
    }

    /**
     * Reloads from the first page with the window in m_strStartTime and m_strEndTime.
     */
    private void loadData() {
        // The reset and the total request run 50 ms later on the calling thread's looper, so the
        // paging fields change only when the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Zeroing total and offset and clearing the list makes the new window start at its
                // first record with no rows left from the old one.
                m_s32Total = 0;
                m_s32Offset = 0;
                m_pbProgress.setVisibility(View.VISIBLE);
                m_lvList.setVisibility(View.INVISIBLE);
                m_listAlarmInfos.clear();
                m_alarmInfoAdapter.notifyDataSetChanged();
                m_lvList.changeState(0);
                regGetTotalAlarmInfo();
            }
         }, 50);
    }
    
    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        if (m_bIsLoading) {
            return;
        }
        
        if (m_s32IsOnlyGetTotal != ONLY_GET_TOTAL_FALSE) {
            return;
        }
        
        // The total must be positive here; a total of zero never leads to a page request, so the
        // second guard already returns in that case.
        if (m_s32Total > 0 && m_s32Offset >= m_s32Total) {
            m_handerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
            return;
        }
        
        regGetAlarmInfo();
    }
    
    /**
     * Every UI change caused by a network result happens here, and every handled code clears
     * m_bIsLoading so the next request may start.
     */
    private Handler m_handerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // A page was appended: the adapter is refreshed and the list replaces the progress
                // bar.
                case CMD_SUCCESS:
                    m_alarmInfoAdapter.notifyDataSetChanged();
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_lvList.changeState(2);
                    m_bIsLoading = false;
                    break;
                // Nothing more to add, either because the total is zero or because the offset
                // reached it, so the adapter is not refreshed.
                case CMD_SUCCESS_ALL:
                    m_lvList.changeState(3);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_bIsLoading = false;
                    break;
                // If a first load fails, the list stays invisible as loadData left it, and the
                // timeout image is shown.
                case CMD_FAILURE:
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_ivRequestTimeout.setVisibility(View.VISIBLE);
                    m_lvList.changeState(0);
                    m_bIsLoading = false;
                    break;
            }
            
            // Runs after any code, so a user-started refresh always ends its spinner.
            if (m_bIsPullDownRefresh) {
                m_swipeRefreshLayout.setRefreshing(false);
                m_bIsPullDownRefresh = false;
            }
            
            return false;
        }
    });
    
    /**
     * Inner adapter over m_listAlarmInfos; its BitmapUtils is built from getActivity(), so it must
     * be created while the fragment is attached, as onCreateView does.
     */
    class AlarmInfoAdapter extends BaseAdapter {
        private BitmapUtils s_utils = new BitmapUtils(getActivity());
        
        public AlarmInfoAdapter() {
            s_utils.configDefaultLoadingImage(R.drawable.image_default);
        }
        
        public int getCount() {
            return m_listAlarmInfos.size();
        }

        public Object getItem(int position) {
            return m_listAlarmInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row builds and tags its holder; a reused row takes the holder back and resets
            // the picture to the default, so a row without a picture shows no old image.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_alarm_info, null);
                holder = new ViewHolder();
                holder.ivAlarmPic = (ImageView)convertView.findViewById(R.id.iv_alarm_pic);
                holder.tvDevId = (TextView)convertView.findViewById(R.id.tv_dev_id);
                holder.tvDevName = (TextView)convertView.findViewById(R.id.tv_dev_name);
                holder.tvSubDevName = (TextView)convertView.findViewById(R.id.tv_sub_dev_name);
                holder.tvAlarmCodeName = (TextView)convertView.findViewById(R.id.tv_alarm_dev_alias);
                holder.tvAlarmTime = (TextView)convertView.findViewById(R.id.tv_alarm_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.ivAlarmPic.setImageResource(R.drawable.image_default);
            }
                 
            // Stored values pass through XmlDevice.getStrValue before they are shown; the alarm
            // code id becomes text through AlarmUtil below.
            String strAlarmType = XmlDevice.getStrValue(
                    (String)m_listAlarmInfos.get(position).get("AlarmCodeId"));
            
            String strAlarmPic = XmlDevice.getStrValue(
                    (String)m_listAlarmInfos.get(position).get("AlarmPic"));
            
            // Rows without a picture path keep the default image. The thumbnail path replaces
            // every ".jpg" with "_s.jpg", so "a/b.jpg" becomes "a/b_s.jpg", and the image view is
            // tagged with that path.
            if (!TextUtils.isEmpty(strAlarmPic)) {
                strAlarmPic = (strAlarmPic.replace(".jpg", "_s.jpg"));
                s_utils.display(holder.ivAlarmPic, strAlarmPic);
                holder.ivAlarmPic.setTag(strAlarmPic);
            }
            holder.tvDevId.setText(XmlDevice.getStrValue(
                    (String)m_listAlarmInfos.get(position).get("DevId")));
            
            holder.tvDevName.setText(XmlDevice.getStrValue(
                    (String)m_listAlarmInfos.get(position).get("DevAlias")));
            
            holder.tvSubDevName.setText(XmlDevice.getStrValue(
                    (String)m_listAlarmInfos.get(position).get("ZoneName")));
            
            holder.tvAlarmCodeName.setText(AlarmUtil.getAlarmtString(strAlarmType));
            
            holder.tvAlarmTime.setText(XmlDevice.getStrValue(
                    (String)m_listAlarmInfos.get(position).get("AlarmTime")));
            return convertView;
        }
    }
    
    static class ViewHolder {
        public ImageView ivAlarmPic;
        public TextView tvDevId;
        public TextView tvDevName;
        public TextView tvSubDevName;
        public TextView tvAlarmCodeName;
        public TextView tvAlarmTime;
    }
    
    /**
     * Now minus 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int, formatted like the other
     * window strings.
     */
    private String getYesterdayTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
        String strCurrentTime = simpleDateFormat.format(date);  
        return strCurrentTime;
    }
    
    /**
     * Page request: m_s32IsOnlyGetTotal is set before the request is sent so its reply is parsed
     * as a page, and Index0/Index1 ask for ten records starting at the current offset.
     */
    private void regGetAlarmInfo() {
        m_bIsLoading = true;
        m_lvList.changeState(1);
        m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_FALSE;
        HashMap<String, String> hmData = new HashMap<String, String>();
        hmData.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmData.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
        hmData.put("AlarmState", XmlDevice.setS32Value(-1));
        hmData.put("AlarmType", XmlDevice.setS32Value(0));
        hmData.put("StartTime", XmlDevice.setStrValue(m_strStartTime));
        hmData.put("EndTime", XmlDevice.setStrValue(m_strEndTime));
        hmData.put("Index0", XmlDevice.setS32Value(m_s32Offset));
        hmData.put("Index1", XmlDevice.setS32Value(MAX_PER_PAGE_SIZE));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hmData);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 9);
    }
    
    /**
     * Total-only request with the same account and window filter but no Index fields; its reply
     * decides whether page requests follow.
     */
    private void regGetTotalAlarmInfo() {
        m_bIsLoading = true;
        m_lvList.changeState(1);
        m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_TRUE;
        HashMap<String, String> hmData = new HashMap<String, String>();
        hmData.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmData.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
        hmData.put("AlarmState", XmlDevice.setS32Value(-1));
        hmData.put("AlarmType", XmlDevice.setS32Value(0));
        hmData.put("StartTime", XmlDevice.setStrValue(m_strStartTime));
        hmData.put("EndTime", XmlDevice.setStrValue(m_strEndTime));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hmData);
        NetManage.getSingleton().reqTap(m_handler, bytesXml, 9);
    }
    
    /**
     * Receives NetManage replies and handles only XML messages whose last label is QueryAlarmInfo;
     * m_s32IsOnlyGetTotal decides how the reply is read.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MsgDefined.CMD_XML) {
                StructDocument stDocument= (StructDocument)message.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabel = stDocument.getArrayLabels();
                // The last label of the reply names the command, so replies to other commands are
                // ignored.
                String strLastLabel = arrayLabel[arrayLabel.length - 1];
                if ("QueryAlarmInfo".equals(strLastLabel)) {
                    if (XmlDevice.parseReqIsSuccess(document)) {
                        HashMap<String, Object> hmData = XmlDevice.parseLnList(document, arrayLabel);
                        // Page reply: rows under "Ln" are appended and the offset becomes the list
                        // size, for example 10 after the first page, so the next request starts at
                        // Index0 10.
                        if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {
                            m_listAlarmInfos.addAll((List<HashMap<String, Object>>) 
                                    hmData.get("Ln"));
                            m_s32Offset = m_listAlarmInfos.size();
                            m_handerUi.sendEmptyMessage(CMD_SUCCESS);
                        } else if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_TRUE) {
                            // Total reply: zero ends at once; otherwise the first page is
                            // requested right here, so m_bIsLoading stays true across both
                            // requests.
                            m_s32Total = XmlDevice.getS32Value((String) hmData.get("Total"));
                            if (m_s32Total == 0) {
                                m_handerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
                            } else {
                                regGetAlarmInfo();
                            }
                        }
                    } else {
                        // Any unsuccessful QueryAlarmInfo reply, of either kind, is shown as a
                        // failure.
                        m_handerUi.sendEmptyMessage(CMD_FAILURE);
                    }
                }
            }
            return false;
        }
    });
    
    /**
     * Builds a new window dialog on each call and replaces m_etStartTime and m_etEndTime, which
     * the click listener reads on confirm.
     */
    public void showSelectTimeDialog() {
        View viewSelectTime = m_inflater.inflate(R.layout.dialog_select_time, null);
        m_etStartTime = (EditText)viewSelectTime.findViewById(R.id.et_start_time);
        m_etEndTime = (EditText)viewSelectTime.findViewById(R.id.et_end_time);
        
        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_set_start_time, m_onClickListener);
        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_set_end_time, m_onClickListener);
        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_confirm, m_onClickListener);

        m_dialogSelectTime = new Dialog(getActivity(), R.style.BaseDialogStyle);
        m_dialogSelectTime.setContentView(viewSelectTime);
        m_dialogSelectTime.show();
    }
    
    /**
     * Builds the date and time picker dialog and changes the margins of the NumberPicker columns
     * inside both pickers; the casts assume the pickers' spinner layout of nested LinearLayouts.
     */
    private void showSetTimeDialog() {
        View viewSetTime = m_inflater.inflate(R.layout.dialog_set_time, null);
        
        m_datePicker = (DatePicker)viewSetTime.findViewById(R.id.datepicker);
        m_timePicker = (TimePicker)viewSetTime.findViewById(R.id.timepicker);

        // Adjust the margins of the inner NumberPicker columns of both pickers
        LinearLayout dpContainer = (LinearLayout)m_datePicker.getChildAt(0);
        LinearLayout dpSpinner = (LinearLayout)dpContainer.getChildAt(0);
        for (int i = 0; i < dpSpinner.getChildCount(); i++) {
            if (dpSpinner.getChildAt(i) instanceof NumberPicker) {
                NumberPicker numPicker = (NumberPicker)dpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params = numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams)params;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                // setMargins takes pixels: 5 px left and right of each date column, none above or
                // below.
                marginParams.setMargins(5, 0, 5, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }
        
        LinearLayout tpContainer = (LinearLayout)m_timePicker.getChildAt(0);
        // The time picker container's first child gets zero margins only if it is itself a
        // NumberPicker.
        if (tpContainer.getChildAt(0) instanceof NumberPicker) {
            NumberPicker numPicker = (NumberPicker)tpContainer.getChildAt(0);
            ViewGroup.LayoutParams params = numPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams)params;
            } else {
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            numPicker.setLayoutParams(marginParams);
        }
        
        // The AM/PM picker comes first or last by locale; the hour and minute pickers are the other child.
        LinearLayout tpSpinner = (LinearLayout)tpContainer.getChildAt(tpContainer.getChildAt(1) instanceof LinearLayout ? 1 : 0);
        for (int i = 0; i < tpSpinner.getChildCount(); i++) {
            if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
                NumberPicker numPicker = (NumberPicker)tpSpinner.getChildAt(i);
                ViewGroup.LayoutParams tpParams = numPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams;
                if (tpParams instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams)tpParams;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(tpParams);
                }
                marginParams.setMargins(0, 0, 0, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }
        
        // The confirm button shares m_onClickListener with the window dialog's buttons.
        ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);
        m_dialogSetTime = new Dialog(getActivity(), R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(viewSetTime);
        m_dialogSetTime.show();
    }
    
    /**
     * One listener for the buttons of both dialogs, told apart by view id.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.btn_set_start_time:
                    // The target field is chosen before the picker opens, so btn_confirm_time
                    // writes to the right field.
                    m_etSetTime = m_etStartTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_set_end_time:
                    m_etSetTime = m_etEndTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_confirm:
                    // The dialog closes before validation, so after an error the user opens a new
                    // dialog with new fields.
                    m_dialogSelectTime.dismiss();
                    if (TextUtils.isEmpty(m_etStartTime.getText().toString()) || 
                            TextUtils.isEmpty(m_etEndTime.getText().toString())) {
                        ToastUtil.showTips(R.string.alarm_info_time_isempty);
                    } else {
                        try {
                            String strStartTime = m_etStartTime.getText().toString();
                            String strEndTime = m_etEndTime.getText().toString();
                            // Both strings must parse in the same format the picker writes. A
                            // parse error is only printed and leaves the window unchanged.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long s64StartTime = sdf.parse(strStartTime).getTime();
                            long s64EndTime = sdf.parse(strEndTime).getTime();
                            
                            // The start must be strictly earlier than the end; equal times are
                            // rejected with the same tip as a reversed window.
                            if (s64StartTime < s64EndTime) {
                                m_strStartTime = strStartTime;
                                m_strEndTime = strEndTime;
                                // loadData keeps the chosen window; initData would replace it with
                                // the last 24 hours.
                                loadData();
                            } else {
                                ToastUtil.showTips(R.string.alarm_info_time_error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    break;
                case R.id.btn_confirm_time:
                    m_dialogSetTime.dismiss();
                    // Calendar.set with year, month, day, hour and minute leaves the seconds from
                    // the current time, so the formatted text carries the current seconds;
                    // DatePicker months are 0-based like Calendar's.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(m_datePicker.getYear(), 
                            m_datePicker.getMonth(), m_datePicker.getDayOfMonth(), 
                            m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
                    
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Written in the format btn_confirm parses, so a picked value always parses.
                    String dateTime = sdf.format(calendar.getTime());
                    m_etSetTime.setText(dateTime);
                    break;
            }
        }
    };
}
