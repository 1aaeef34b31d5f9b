/*
 * Shows a modal date picker. The constructor inflates the layout and wires the buttons, and five
 * calendar views from CalendarViewBuilder are paged in a ViewPager. Those views report back
 * through clickDate and changeDate: clickDate keeps the last tapped date, and changeDate refreshes
 * the year and month header. The confirm button hands that date and the chosen channel index to
 * the registered listener. A channel spinner appears only when the channel count passed in exceeds
 * one, and show() resizes the window to fit.
 */
package com.view.calendarview;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.priteto.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.calendarview.doim.CalendarViewBuilder;
import com.view.calendarview.doim.CustomDate;

/**
 * Calendar弹出框
 *
 */
public class CalendarDialog extends Dialog implements CalendarView.CallBack, android.view.View.OnClickListener {

    private Context m_context;
    private View m_view;
    /**
     * Channel count from the constructor; a value above one enables the channel spinner here and
     * the taller window in show().
     */
    private int m_s32DevChs;

    private ViewPager m_viewPager;
    private TextView m_tvShowMonth;
    private TextView m_tvShowYear;

    private CalendarViewBuilder m_calendarViewBuilder;
    private CalendarView[] m_CalendarViews;
    /**
     * Last non-null date from clickDate; it stays null until a day is tapped, and while null the
     * confirm button refuses to close the dialog.
     */
    private CustomDate m_customDate;

    private LinearLayout m_llSelectCh;
    private Spinner m_spinner;
    private String[] m_arrayChs;
    /**
     * Zero-based spinner position, so the label CH1 maps to 0; it stays at the field default 0
     * when the spinner is hidden.
     */
    private int m_s32ChSelect;

    private onCallBackListener mCallBack;

    public CalendarDialog(Context context, int s32DevChs) {
        super(context, R.style.BaseDialogStyle);

        m_context = context;
        m_s32DevChs = s32DevChs;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_view = inflater.inflate(R.layout.layout_calendar, null);
        setContentView(m_view);
        findViewbyId();
    }

    /**
     * 初始化控件
     */
    private void findViewbyId() {
        m_viewPager = (ViewPager) m_view.findViewById(R.id.viewpager);
        m_tvShowMonth = (TextView) m_view.findViewById(R.id.show_month_view);
        m_tvShowYear = (TextView) m_view.findViewById(R.id.show_year_view);
        m_llSelectCh = (LinearLayout) m_view.findViewById(R.id.ll_select_ch);
        m_spinner = (Spinner) m_view.findViewById(R.id.spinner);

        ButtonUtil.setButtonListener(m_view, R.id.btn_positive, this);
        ButtonUtil.setButtonListener(m_view, R.id.btn_negative, this);

        // 生产日历滚动翻页的容器
        m_calendarViewBuilder = new CalendarViewBuilder();
        // Builds five views that the pager adapter pages through; passing this as the CallBack
        // routes date taps and page changes into clickDate and changeDate.
        m_CalendarViews = m_calendarViewBuilder.createMassCalendarViews(getContext(),
                5, this);

        // 创建使用CH编号
        if (m_s32DevChs > 1) {
            m_arrayChs = new String[m_s32DevChs];
            for (int i = 0; i < m_s32DevChs; i++) {
                // Labels are one-based: with 4 channels the array holds CH1 to CH4 at positions 0
                // to 3, matching the index sent to the listener.
                m_arrayChs[i] = "CH" + (i + 1);
            }
            ArrayAdapter<String> m_adapter = new ArrayAdapter<String>(m_context,
                    android.R.layout.simple_spinner_item, m_arrayChs);
            m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinner.setAdapter(m_adapter);
            m_s32ChSelect = 0;
            m_spinner.setSelection(m_s32ChSelect);
            m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    m_s32ChSelect = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } else {
            // Single-channel devices get no selector, and m_s32ChSelect is never assigned, so the
            // callback always receives 0.
            m_llSelectCh.setVisibility(View.GONE);
        }

        // 设置ViewPager
        setViewPager();
    }

    /**
     * 初始化ViewPager
     */
    private void setViewPager() {
        CustomViewPagerAdapter<CalendarView> adapter = new CustomViewPagerAdapter<CalendarView>(m_CalendarViews);
        m_viewPager.setAdapter(adapter);
        // The jump to item 498 happens before the page-change listener is attached, so this
        // initial move is not delivered to that listener.
        m_viewPager.setCurrentItem(498);
        m_viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(adapter));
    }

    public void setShowDateViewText(int year, int month) {
        // Year and month go into two separate views, with the month shown as the integer from
        // CustomDate.
        m_tvShowYear.setText(year + " -");
        m_tvShowMonth.setText(" " + month);
    }


    @Override
    public void clickDate(CustomDate date) {
        // A null date is ignored so an earlier selection survives.
        if (date != null) {
            m_customDate = date;
        }
    }

    @Override
    public void changeDate(CustomDate date) {
        setShowDateViewText(date.getYear(), date.getMonth());
    }


    public void setOnCallBackListener(onCallBackListener onCallBackListener) {
        mCallBack = onCallBackListener;
    }


    /**
     * 显示后再次设置窗口的LayoutParams
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is fixed at 350dp; height is 385dp when the channel row is visible and 340dp when
        // it is GONE, each converted with ViewUtil.dp2px.
        lp.width = ViewUtil.dp2px(350);
        if (m_s32DevChs > 1) {
            lp.height = ViewUtil.dp2px(385);
        } else {
            lp.height = ViewUtil.dp2px(340);
        }
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                // Without a tapped date the dialog stays open and only shows a tip; with one, the
                // listener call is optional but the dialog always closes.
                if (m_customDate != null) {
                    if (mCallBack != null) {
                        mCallBack.onPositiveButton(m_customDate, m_s32ChSelect);
                    }
                    dismiss();
                } else {
                    ToastUtil.showTips(R.string.dialog_calendar_select_query_date);
                }
                break;
            case R.id.btn_negative:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the confirmed date and the zero-based channel index.
     */
    public interface onCallBackListener {
        void onPositiveButton(CustomDate customDate, int chSelect);
    }

}
