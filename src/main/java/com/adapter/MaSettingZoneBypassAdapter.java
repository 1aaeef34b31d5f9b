/*
 * Shows one row per zone, where each Integer in the list is a bit field that drives the row. Bit
 * 0x01 chooses between a toggle and a plain status text, and bit 0x04 is the toggle's check state.
 * Both low bits set raise an alarm icon, and a low byte above 8 with bit 0x01 raises a fault icon.
 * Toggling a row only reports the position and "T" or "F" to the CallBackListener; the list itself
 * changes through updateCheckStatus or updateData. ViewCache rides in each row's tag so child
 * views are looked up once.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.view.SlipButton;

import java.util.List;

public class MaSettingZoneBypassAdapter extends BaseAdapter {
    private LayoutInflater m_inflater;
    /**
     * Per-zone status words, indexed by row position; their count is the row count.
     */
    private List<Integer> m_listByway;
    private List<String> m_listName;
    /**
     * When true and m_listName is non-empty, each row shows the name at the same position, so that
     * list must be at least as long as m_listByway.
     */
    private boolean m_bIsEx;
    private CallBackListener m_callBackListener;

    public MaSettingZoneBypassAdapter(Context context, List<Integer> listData, List<String> listName,
                                      boolean isEx) {
        m_bIsEx = isEx;
        m_inflater = LayoutInflater.from(context);
        m_listByway = listData;
        m_listName = listName;
    }

    @Override
    public int getCount() {
        return (m_listByway != null) ? m_listByway.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the zone's status word; getList gives the data.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    public List<Integer> getList() {
        return m_listByway;
    }

    /**
     * Swaps the list reference without notifying the view; the caller chooses when to refresh.
     */
    public void updateData(List<Integer> listByway) {
        this.m_listByway = listByway;
    }

    public void updateCheckStatus(int position, boolean isCheck) {
        if (isCheck) {
            // Sets bit 0x04, e.g. 0x01 becomes 0x05.
            m_listByway.set(position, (m_listByway.get(position) | 0x04));
        } else {
            // Masking with 0xfb drops bit 0x04 and every bit above the low byte, e.g. 0x105
            // becomes 0x01.
            m_listByway.set(position, (m_listByway.get(position) & 0xfb));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewCache viewCache;

        if (rowView == null) {
            rowView = m_inflater.inflate(R.layout.item_ma_simple_bypass, null);
            viewCache = new ViewCache(rowView);
            rowView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) rowView.getTag();
        }

        TextView tvId = viewCache.getIdView();
        // Right-aligned two-character number starting at 1, e.g. position 0 shows " 1".
        tvId.setText(String.format("%2d", position + 1));

        View llLogName = rowView.findViewById(R.id.ll_log_name);
        if (m_bIsEx && m_listName.size() > 0) {
            llLogName.setVisibility(View.VISIBLE);
            TextView tvName = viewCache.getNameView();
            tvName.setText(m_listName.get(position));
        } else {
            llLogName.setVisibility(View.GONE);
        }

        ImageView ivAlarm = viewCache.getAlarmView();
        // Needs both low bits set: 0x07 & 3 is 3 and shows the icon, 0x05 & 3 is 1 and hides it.
        // INVISIBLE keeps the icon's space in the row.
        if ((m_listByway.get(position) & 0x3) == 3) {
            ivAlarm.setVisibility(View.VISIBLE);
        } else {
            ivAlarm.setVisibility(View.INVISIBLE);
        }

        ImageView ivFault = viewCache.getFaultView();
        // Needs the low byte above 8 and bit 0x01, e.g. 0x09 shows the icon while 0x05 (only 5)
        // and 0x0a (bit 0 clear) do not.
        if (((m_listByway.get(position) & 0xff) > 8) && ((m_listByway.get(position) & 1) == 1)) {
            ivFault.setVisibility(View.VISIBLE);
        } else {
            ivFault.setVisibility(View.INVISIBLE);
        }

        TextView tvStatus = viewCache.getStatusView();
        SlipButton slipBtn = viewCache.getButtonView();
        // Rows with bit 0x01 get the toggle, checked from bit 0x04; the others show the status
        // text instead.
        if ((m_listByway.get(position) & 1) == 1) {
            slipBtn.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            slipBtn.setCheck(((m_listByway.get(position) & 0x04) == 0x04));
            // The position is stored in the tag and read back when the toggle fires. A new
            // listener is set on every bind, so a recycled button reports the row it now shows.
            slipBtn.setTag(position);
            slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int position = (int) v.getTag();
                    if (checkState) {
                        m_callBackListener.onVideoCallBack(0, position, "T");
                    } else {
                        m_callBackListener.onVideoCallBack(0, position, "F");
                    }
                }
            });
        } else {
            slipBtn.setVisibility(View.GONE);
            tvStatus.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Holds one row's child views, each found by id on first request and kept for later binds of
     * the same recycled row.
     */
    public class ViewCache {
        private View baseView;
        private SlipButton slipBtn;
        private ImageView alarmView;
        private ImageView faultView;
        private TextView idView;
        private TextView nameView;
        private TextView statusView;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getIdView() {
            if (idView == null) {
                idView = (TextView) baseView.findViewById(R.id.tv_log_id);
            }
            return idView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_log_name);
            }
            return nameView;
        }

        public ImageView getAlarmView() {
            if (alarmView == null) {
                alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
            }
            return alarmView;
        }

        public ImageView getFaultView() {
            if (faultView == null) {
                faultView = (ImageView) baseView.findViewById(R.id.iv_fault);
            }
            return faultView;
        }

        public TextView getStatusView() {
            if (statusView == null) {
                statusView = (TextView) baseView.findViewById(R.id.tv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (slipBtn == null) {
                slipBtn = (SlipButton) baseView.findViewById(R.id.sbtn_zone_bypass);
            }
            return slipBtn;
        }
    }

}
