/*
 * Shows a device's position history as a track on a Baidu map for a chosen time range. onCreate
 * sets the range to the last 24 hours, prepares the map and sends a getHistoryPos JSON request.
 * The reply arrives in m_handler, which turns each returned item into a bean and a LatLng, puts a
 * marker on the first point and draws a polyline through all of them. The top-right icon opens a
 * range dialog whose set buttons open a date-time picker dialog; that picker writes into whichever
 * field m_etSetTime points to. The range dialog's confirm checks the range and requests again.
 */
package com.activity.defense;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaHistoryPosActivity extends MaBaseActivity {

    private MapView m_mapView;
    private BaiduMap m_baiduMap;

    private ImageView m_ivMore;

    private Dialog m_dialogSelectTime;
    private EditText m_etStartTime;
    private EditText m_etEndTime;
    private Dialog m_dialogSetTime;
    /**
     * Points at either the start or the end field of the range dialog, chosen by which set button
     * was tapped, so the single date-time dialog knows where to write its result on confirm.
     */
    private EditText m_etSetTime;
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;

    /**
     * Both lists are filled together in the reply handler, one entry per returned item in server
     * order; the point list feeds the polyline, and its first element places the marker.
     */
    private List<HistoryPosBean> m_listHistoryPos;
    private List<LatLng> m_lsitMapPoints;

    /**
     * Sent as beginDt and endDt by loadData in yyyy-MM-dd HH:mm:ss form; onCreate seeds them and
     * the range dialog's confirm overwrites them.
     */
    private String m_strStartTime;
    private String m_strEndTime;

    private final double MAP_OFFSET = 0.0002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MaApplication.initLbs();
        setContentView(R.layout.activity_ma_history_pos);
        setBackButton();

        m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageResource(R.drawable.select_time);

        m_listHistoryPos = new ArrayList<HistoryPosBean>();
        m_lsitMapPoints = new ArrayList<LatLng>();

        m_mapView = (MapView) findViewById(R.id.mapView);

        // Default range runs from the same clock time one day back up to now.
        m_strStartTime = getYesterdayTime();
        m_strEndTime = DateUtil.getCurrentTime();

        // initMap has to run before loadData, because the reply handler clears and draws on
        // m_baiduMap.
        initMap();
        loadData();
    }

    @Override
    protected void onStop() {
        // Location service runs from onResume to onStop; the MapView gets its own pause, resume
        // and destroy calls forwarded below.
        MaApplication.stopLbs();
        super.onStop();
    }

    @Override
    protected void onPause() {
        m_mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        m_mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        MaApplication.startLbs();
        super.onResume();
        m_mapView.onResume();
    }

    /**
     * Inflates a new dialog on each tap and rebinds m_etStartTime and m_etEndTime to its fields,
     * so the set buttons and confirm act on this instance.
     */
    private void showSelectTimeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_time, null);

        m_etStartTime = (EditText) view.findViewById(R.id.et_start_time);
        m_etEndTime = (EditText) view.findViewById(R.id.et_end_time);

        ButtonUtil.setButtonListener(view, R.id.btn_set_start_time, m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.btn_set_end_time, m_onClickListener);

        ButtonUtil.setButtonListener(view, R.id.btn_confirm, m_onClickListener);

        m_dialogSelectTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSelectTime.setContentView(view);
        m_dialogSelectTime.show();
    }

    private String getYesterdayTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 24 * 3600 * 1000 is 86,400,000 ms, well within int range; at 10:00:00 local time the
        // result is 10:00:00 on the previous day.
        Date curDate = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
        String strCurrentTime = formatter.format(curDate);

        return strCurrentTime;
    }

    private void showSetTimeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_time, null);

        m_datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        m_timePicker = (TimePicker) view.findViewById(R.id.timepicker);

        // Reaches into DatePicker's internal view tree, taking child 0 of child 0 as the spinner
        // row. Each NumberPicker there gets 5 px left and right margins, since setMargins takes
        // pixels. Params that are already margin-type are reused; otherwise they are copied into
        // new MarginLayoutParams.
        LinearLayout llFirst = (LinearLayout) m_datePicker.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            if (mSpinners.getChildAt(i) instanceof NumberPicker) {
                NumberPicker np = (NumberPicker) mSpinners.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = np.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
                }
                marginLayoutParams.setMargins(5, 0, 5, 0);
                np.setLayoutParams(marginLayoutParams);
            }
        }

        // TimePicker: child 0 of the first layout is checked alone, and the spinners are in child 1,
        // or in child 0 where the locale puts AM/PM after the time. All of them get zero margins.
        LinearLayout llFirst2 = (LinearLayout)m_timePicker.getChildAt (0);
        if(llFirst2.getChildAt(0) instanceof NumberPicker) {
            NumberPicker np = (NumberPicker) llFirst2.getChildAt(0);
            ViewGroup.LayoutParams layoutParams = np.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            marginLayoutParams.setMargins(0, 0, 0, 0);
            np.setLayoutParams(marginLayoutParams);
        }

        LinearLayout mSpinners2 = (LinearLayout) (llFirst2.getChildAt(1) instanceof LinearLayout ? llFirst2.getChildAt(1) : llFirst2.getChildAt(0));
        for (int i = 0; i < mSpinners2.getChildCount(); i++) {
            if (mSpinners2.getChildAt(i) instanceof NumberPicker) {
                NumberPicker np = (NumberPicker) mSpinners2.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = np.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
                }
                marginLayoutParams.setMargins(0, 0, 0, 0);
                np.setLayoutParams(marginLayoutParams);
            }
        }

        // Only the confirm button is wired here, and outside touches do not close this dialog.
        ButtonUtil.setButtonListener(view, R.id.btn_confirm_time, m_onClickListener);

        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(view);
        m_dialogSetTime.setCanceledOnTouchOutside(false);
        m_dialogSetTime.show();
    }

    private void loadData() {
        try {
            JSONObject obj = new JSONObject();
            // userData is the tag the reply handler checks to pick this response out of other JSON
            // messages. offset 0 and expectNum 400 are fixed values. devId comes from the
            // IT_DEV_ID intent extra.
            obj.put("action", "getHistoryPos");
            obj.put("type", 1);
            obj.put("onlyReturnSum", 0);
            obj.put("devId", getIntent().getStringExtra("IT_DEV_ID"));
            obj.put("beginDt", m_strStartTime);
            obj.put("endDt", m_strEndTime);
            obj.put("offset", 0);
            obj.put("expectNum", 400);
            obj.put("userData", "getHistoryPos");

            byte[] b = obj.toString().getBytes();
            // The JSON text is sent as bytes with m_handler as the reply target; a failure while
            // building or sending is only printed.
            NetManage.getSingleton().reqServerJson(m_handler, b, 3895);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for every message, but only a CMD_JSON reply tagged getHistoryPos with ret 0 changes
     * state. Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (MsgDefined.CMD_JSON == message.what) {
                String strJsonData = (String) message.obj;

                try {
                    JSONObject jsonData = new JSONObject(strJsonData);
                    // A reply without userData makes getString throw, and the catch below ignores
                    // that message.
                    String strUserData = jsonData.getString("userData");

                    if ("getHistoryPos".equals(strUserData)) {
                        // A nonzero ret leaves the previously drawn track on screen.
                        if (jsonData.getInt("ret") == 0) {
                            JSONArray jsonArray = jsonData.getJSONArray("items");
                            // a new time range replaces the track shown before
                            m_listHistoryPos.clear();
                            m_lsitMapPoints.clear();
                            m_baiduMap.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemHistoryPosJson = jsonArray.getJSONObject(i);
                                HistoryPosBean itemHistoryPosBean = new HistoryPosBean();

                                // Coordinates are kept as text and parsed to double below. A
                                // non-numeric value throws in mid-loop, after the clear, so
                                // earlier items stay in the lists but nothing is drawn.
                                itemHistoryPosBean.lng = itemHistoryPosJson.getString("lng");
                                itemHistoryPosBean.lat = itemHistoryPosJson.getString("lat");
                                itemHistoryPosBean.dt = itemHistoryPosJson.getString("dt");

                                m_listHistoryPos.add(itemHistoryPosBean);

                                // 地图点集合
                                LatLng latLng = new LatLng(Double.parseDouble(itemHistoryPosBean.lat), Double.parseDouble(itemHistoryPosBean.lng));
                                m_lsitMapPoints.add(latLng);
                            }
                            // With an empty items array get(0) throws IndexOutOfBoundsException,
                            // which the catch handles, so the map stays cleared with no marker or
                            // line.
                            LatLng latLngFirst = m_lsitMapPoints.get(0);
                            showMap(latLngFirst.latitude, latLngFirst.longitude);
                            showLine(m_lsitMapPoints);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    });


    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.iv_more:
                    showSelectTimeDialog();
                    break;
                case R.id.btn_confirm:
                    // The dialog closes and the field text is copied into m_strStartTime and
                    // m_strEndTime before any check. A rejected range therefore still replaces the
                    // stored strings, though loadData is not called.
                    m_dialogSelectTime.dismiss();

                    m_strStartTime = m_etStartTime.getText().toString();
                    m_strEndTime = m_etEndTime.getText().toString();

                    if (TextUtils.isEmpty(m_strStartTime) || TextUtils.isEmpty(m_strEndTime)) {
                        ToastUtil.showTips(R.string.alarm_info_time_isempty);
                        return;
                    }

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long s64StartTime = sdf.parse(m_strStartTime).getTime();
                        long s64EndTime = sdf.parse(m_strEndTime).getTime();
                        // Equal start and end are rejected too, because the test is >=.
                        if (s64StartTime >= s64EndTime) {
                            ToastUtil.showTips(R.string.alarm_info_time_error);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    loadData();
                    break;
                case R.id.btn_set_start_time:
                    m_etSetTime = m_etStartTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_set_end_time:
                    m_etSetTime = m_etEndTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_confirm_time:
                    m_dialogSetTime.dismiss();

                    // getInstance starts at the current time. The five-argument set replaces year
                    // through minute but keeps the current seconds and milliseconds, so the text
                    // ends in the current second. DatePicker's month is zero-based like
                    // Calendar's, so it passes unchanged.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(),
                            m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTime = sdf.format(calendar.getTime());
                    m_etSetTime.setText(dateTime);

                    break;
            }
        }
    };

    private void initMap() {
        m_baiduMap = m_mapView.getMap();
        MapView.setMapCustomEnable(true);
    }

    private void showMap(double lat, double lng) {
        // Adds a marker at the given point over the freshly cleared map. Bounds built from this
        // single point only centre the view; the zoomTo(18) set afterwards fixes the zoom level.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LatLng ll = new LatLng(lat, lng);

        OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);

        m_baiduMap.addOverlay(oo);

        builder.include(ll);

        LatLngBounds bounds = builder.build();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
        m_baiduMap.animateMapStatus(u);

        MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.zoomTo(18);
        m_baiduMap.setMapStatus(mapstatusUpdate);
    }

    private void showLine(List<LatLng> list) {
        // Draws a 10 px line through the points in list order; 0xAAFF0000 is an ARGB value, a
        // partly transparent red.
        OverlayOptions ooPolyline = new PolylineOptions().width(10)
                .color(0xAAFF0000).points(list);

        m_baiduMap.addOverlay(ooPolyline);
    }

    /**
     * Holds one returned item's dt, lat and lng strings copied unchanged from the JSON; dt is
     * stored but not shown on the map.
     */
    public class HistoryPosBean {
        String dt;
        String lat;
        String lng;
    }
}
