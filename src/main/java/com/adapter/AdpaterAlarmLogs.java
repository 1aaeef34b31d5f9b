/*
 * Fills one alarm-log row from the current cursor row. It uses the column names and view ids given
 * to the constructor by fixed index, not the default SimpleCursorAdapter binding. Time, title and
 * content are each read from a column, turned into display text and set on the matching TextView.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.util.AlarmUtil;
import com.util.StringUtil;

public class AdpaterAlarmLogs extends SimpleCursorAdapter {
    private LayoutInflater m_layoutInflater;
    private int m_s32LayoutId;
    /**
     * Column names read by index in bindView: [1] is the time, [2] the zone, [3] the zone name,
     * and [0] the value passed to AlarmUtil. The array needs at least four entries.
     */
    private String[] m_from;
    private int[] m_arrayToLayoutIds;

    public AdpaterAlarmLogs(Context context, int layout, Cursor c, String from[], int[] ids) {
        super(context, layout, c, from, ids);

        m_from = from;
        m_s32LayoutId = layout;

        // Target view ids by index: [0] time, [1] title, [2] content.
        m_arrayToLayoutIds = ids;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LinearLayout ll = null;
        if (view == null) {
            ll = (LinearLayout) m_layoutInflater.inflate(m_s32LayoutId, null);
        } else {
            ll = (LinearLayout) view;
        }

        String strTime = cursor.getString(cursor.getColumnIndex(m_from[1]));
        // 通知时间
        TextView tvTime = (TextView) ll.findViewById(m_arrayToLayoutIds[0]);
        strTime = StringUtil.formatDateTime(strTime);
        tvTime.setText(strTime);

        // 传感器名（遥控器名）
        TextView tvTitle = (TextView) ll.findViewById(m_arrayToLayoutIds[1]);
        String zone = cursor.getString(cursor.getColumnIndex(m_from[2]));
        String zoneName = cursor.getString(cursor.getColumnIndex(m_from[3]));
        // A non-null, non-empty zone name wins; otherwise the raw zone value is shown, so name ""
        // with zone "5" shows "5".
        if (zoneName != null && !zoneName.equals("")) {
            tvTitle.setText(zoneName);
        } else {
            tvTitle.setText(zone);
        }
        // 报警内容
        TextView tvContent = (TextView) ll.findViewById(m_arrayToLayoutIds[2]);
        String cid = cursor.getString(cursor.getColumnIndex(m_from[0]));
        tvContent.setText(AlarmUtil.getAlarmtString(cid));
    }
}
