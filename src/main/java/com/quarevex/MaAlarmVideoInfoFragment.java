/*
 * Shows the alarm records held by the hosting alarm-video activity as a list of rows. On attach
 * the fragment keeps the host activity. onCreateView copies the host's records into the fragment's
 * own list and binds an adapter over that same list object. setAlarmInfos later replaces the
 * list's contents in place and tells the adapter to redraw. Each row shows one record's device id,
 * device alias, sub-device alias, alarm code name and alarm time, using a holder that caches its
 * text views.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaAlarmVideoActivity;
import com.priteto.R;
import com.tech.struct.StructAlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警视频信息面板
 */
public class MaAlarmVideoInfoFragment extends MaBaseFragment {
    private ListView m_lvList;
    /**
     * The adapter holds this same list object, so changing it in place is how new data reaches the
     * rows.
     */
    private ArrayList<StructAlarmInfo> m_listArrayInfos;//报警信息
    private AdapterAlarmVideoInfo m_adapterAlarmVideoInfo;//适配器
    private MaAlarmVideoActivity m_alarmVideoActivity;//报警视频播放界面
    
    public static MaAlarmVideoInfoFragment newInstance() {
        return new MaAlarmVideoInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be the alarm-video activity; any other host throws
        // ClassCastException here.
        m_alarmVideoActivity = (MaAlarmVideoActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_video_info, container, false);
        m_lvList = (ListView)view.findViewById(R.id.lv_alarm_video_info);

        // The rows hold a snapshot of the host's records. Later changes to the host's list only
        // show after setAlarmInfos is called.
        m_listArrayInfos = new ArrayList<StructAlarmInfo>();
        m_listArrayInfos.addAll(m_alarmVideoActivity.getAlarmInfos());
        m_adapterAlarmVideoInfo = new AdapterAlarmVideoInfo(m_listArrayInfos);
        m_lvList.setAdapter(m_adapterAlarmVideoInfo);
        
        return view;
    }

    /**
     * Replaces every row with the given records, and an empty list clears the view. This needs
     * onCreateView to have run first, because before that the list and the adapter are still null.
     */
    public void setAlarmInfos(ArrayList<StructAlarmInfo> module){
        m_listArrayInfos.clear();
        m_listArrayInfos.addAll(module);
        m_adapterAlarmVideoInfo.notifyDataSetChanged();
    }

    /**
     * 报警信息适配器
     */
    public class AdapterAlarmVideoInfo extends BaseAdapter {
        /**
         * This is the fragment's own list, held by reference rather than copied.
         */
        private List<StructAlarmInfo> m_listArrayInfos;

        public AdapterAlarmVideoInfo(List<StructAlarmInfo> listInfos) {
            m_listArrayInfos = listInfos;
        }

        @Override
        public int getCount() {
            return m_listArrayInfos.size();
        }

        @Override
        public StructAlarmInfo getItem(int s32Position) {
            return m_listArrayInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            // The position doubles as the id, so ids belong to slots, not records, and shift when
            // the list is replaced.
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated and its five text views are looked up only when no recycled view
            // is given. A recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_alarm_video_info, null);
                viewHolder = new ViewHolder();
                viewHolder.tvDevId = (TextView)convertView.findViewById(R.id.tv_dev_id);
                viewHolder.tvAlarmDevAlias = (TextView)convertView.findViewById(R.id.tv_alarm_dev_alias);
                viewHolder.tvAlarmSubDevAlias = (TextView)convertView.findViewById(R.id.tv_alarm_sub_dev_alias);
                viewHolder.tvAlarmType = (TextView)convertView.findViewById(R.id.tv_alarm_type);
                viewHolder.tvAlarmTime = (TextView)convertView.findViewById(R.id.tv_alarm_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Each getItem call reads the same record at this position.
            viewHolder.tvDevId.setText(getItem(s32Position).getAlarmDevId());
            viewHolder.tvAlarmDevAlias.setText(getItem(s32Position).getAlarmDevAlias());
            viewHolder.tvAlarmSubDevAlias.setText(getItem(s32Position).getAlarmSubDevAlias());
            viewHolder.tvAlarmType.setText(getItem(s32Position).getAlarmCodeName());
            viewHolder.tvAlarmTime.setText(getItem(s32Position).getAlarmTime());
            return convertView;
        }
    }

    /**
     * The holder is stored in a row view's tag, so findViewById runs once per inflated row instead
     * of once per bind.
     */
    static class ViewHolder {
        public TextView tvDevId;
        public TextView tvAlarmDevAlias;
        public TextView tvAlarmSubDevAlias;
        public TextView tvAlarmType;
        public TextView tvAlarmTime;
    }
}
