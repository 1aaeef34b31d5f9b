/*
 * Builds the settings menu for one panel and opens the chosen settings screen. onCreate reads the
 * device id and type from the launching intent, and initListView then picks two things by panel
 * type: a list of target screen classes, and matching title, description and icon resource arrays.
 * The entries are paired by index into rows that the adapter displays. Max panels also get a
 * partition row placed before all the others, which has no slot in the class list. Tapping a row
 * starts that row's screen, passing the device id, the device type and the row's index into the
 * class list.
 */
package com.activity.panel.b2c;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingWifiActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPartitionStatusActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.priteto.R;
import com.util.DeviceUtil;

import java.util.ArrayList;

public class MaB2cIndexSettingActivity extends MaBaseActivity {
    private ListView m_lvList;
    /**
     * Rows in display order; the adapter and the click listener both read this list, so a list
     * position and a row position always refer to the same entry.
     */
    private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

    private String m_strDevId;
    /**
     * Device type from the intent, 0 when the extra is absent; it alone decides which entries and
     * resource arrays the menu uses.
     */
    private long m_s64DevType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index_setting);
        m_lvList = (ListView) findViewById(R.id.lv_module);
        setBackButton();
        setTitle(R.string.all_setting);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        initListView(m_s64DevType);
    }

    /**
     * Rows come from pairing index i of listClass with index i of the chosen string and icon
     * arrays. The pairing is only by position, so the order of the add calls must match the order
     * of entries in the resource arrays.
     */
    private void initListView(long s64DevType) {
        int s32Index = 0;
        ArrayList<Class<?>> listClass = null;
        String[] arrayMoudle = null;
        String[] arrayMoudleDescription = null;
        TypedArray typedArray = null;
        m_listB2cIndexInfos = new ArrayList<B2cIndexInfo>();

        // Wi-Fi panels that checkIsOneWiFiPanel also matches fall through to the else branch and
        // get the longer menu.
        if (DeviceUtil.checkIsWiFiPanel(s64DevType)
                && !DeviceUtil.checkIsOneWiFiPanel(s64DevType)) {
            listClass = new ArrayList<Class<?>>();
            if (true) {
                // s32Index always equals the current list size, so add(s32Index++, x) appends;
                // this branch ends with 7 entries.
                listClass.add(s32Index++, SettingFskWirelessConfigActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, SettingZoneAreaActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, MaAlarmSettingActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, SettingPhoneActivity.class);
            }
            if (true) {
                listClass.add(s32Index++,
                        SettingTimeDefenseActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, SettingWifiActivity.class);
            }
            if (true) {
                listClass.add(s32Index++,
                        MaB2cSystemSettingActivity.class);
            }

            arrayMoudle = getResources().getStringArray(R.array.B2cIndexOptionWifi);
            arrayMoudleDescription = getResources().getStringArray(R.array.B2cIndexDescriptionWifi);
            typedArray = getResources().obtainTypedArray(R.array.B2cIndexIconWifi);
        } else {
            listClass = new ArrayList<Class<?>>();
            if (true) {
                listClass.add(s32Index++, SettingWirelessDeviceActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, MaB2cSensorExActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, SettingWirelessDeviceActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, SettingZoneAreaActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, MaAlarmSettingActivity.class);
            }
            // A two panel gets an extra doorbell entry, which shifts every later entry down by
            // one; that is why it needs the separate "Two" resource arrays below.
            if (DeviceUtil.checkIsTwoPanel(s64DevType)) {
                listClass.add(s32Index++,
                        MaDoorbellSettingActivity.class);
            }
            if (true) {
                listClass.add(s32Index++, SettingPhoneActivity.class);
            }
            if (true) {
                listClass.add(s32Index++,
                        SettingTimeDefenseActivity.class);
            }
            // Exactly one of the Wi-Fi or network entries is added, so this branch holds 9
            // entries, or 10 on a two panel.
            if (DeviceUtil.checkIsWiFiPanel(s64DevType)) {
                listClass.add(s32Index++, SettingWifiActivity.class);
            } else {
                listClass.add(s32Index++, SettingNetWorkActivity.class);
            }
            if (true) {
                listClass.add(s32Index++,
                        MaB2cSystemSettingActivity.class);
            }

            if (DeviceUtil.checkIsTwoPanel(s64DevType)) {
                arrayMoudle = getResources().getStringArray(R.array.B2cIndexOptionTwo);
                arrayMoudleDescription = getResources().getStringArray(
                        R.array.B2cIndexDescriptionTwo);
                typedArray = getResources().obtainTypedArray(R.array.B2cIndexIconTwo);
            } else {
                arrayMoudle = getResources().getStringArray(R.array.B2cIndexOption);
                arrayMoudleDescription = getResources().getStringArray(
                        R.array.B2cIndexDescription);
                typedArray = getResources().obtainTypedArray(R.array.B2cIndexIcon);
            }
        }
        // The partition row is added before the loop so that it lands at position 0; this is the
        // offset the click handler subtracts.
        if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
            B2cIndexInfo mb2cIndexInfo = new B2cIndexInfo();
            mb2cIndexInfo.s32IconId = R.drawable.setting_system;
            mb2cIndexInfo.strMoudle = this.getResources().getString(R.string.setting_area);
            mb2cIndexInfo.strMoudleDescription = this.getResources().getString(
                    R.string.setting_area_status_set);
            mb2cIndexInfo.clazz = SettingPartitionStatusActivity.class;
            m_listB2cIndexInfos.add(mb2cIndexInfo);
        }
        // The loop length comes from the icon array, so both string arrays and listClass must hold
        // at least that many entries or indexing throws. Example: on a non-two, non-max panel the
        // 9 icons give rows 0 to 8, and each row takes listClass entries 0 to 8.
        for (int i = 0; i < typedArray.length(); i++) {
            B2cIndexInfo mb2cIndexInfo = new B2cIndexInfo();
            mb2cIndexInfo.s32IconId = typedArray.getResourceId(i, 0);
            mb2cIndexInfo.strMoudle = arrayMoudle[i];
            mb2cIndexInfo.strMoudleDescription = arrayMoudleDescription[i];
            mb2cIndexInfo.clazz = listClass.get(i);
            m_listB2cIndexInfos.add(mb2cIndexInfo);
        }
        // The TypedArray is only read inside the loop above and is recycled once the icon ids are
        // copied out.
        typedArray.recycle();
        AdapterB2cIndex mAdapterB2cIndex = new AdapterB2cIndex(this, m_listB2cIndexInfos);
        m_lvList.setAdapter(mAdapterB2cIndex);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                // The clicked row's own class is used, so the partition row on max panels opens
                // SettingPartitionStatusActivity.
                Intent intent = new Intent(MaB2cIndexSettingActivity.this,
                        m_listB2cIndexInfos.get(s32Position).clazz);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                // The index into listClass: the partition row that max panels show first is not
                // counted.
                intent.putExtra("TYPE", s32Position - (DeviceUtil.checkIsMaxPanel(m_s64DevType) ? 1 : 0));
                startActivity(intent);
            }
        });
    }

    /**
     * Holds one menu row: icon drawable id, title, description and the screen class to start.
     */
    public class B2cIndexInfo {
        int s32IconId;
        String strMoudle;
        String strMoudleDescription;
        Class<?> clazz;
    }

    /**
     * List adapter over the rows built in initListView.
     */
    public class AdapterB2cIndex extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<B2cIndexInfo> listB2cIndexInfos;

        public AdapterB2cIndex(Context context, ArrayList<B2cIndexInfo> listB2cIndexInfos) {
            this.inflater = LayoutInflater.from(context);
            this.listB2cIndexInfos = listB2cIndexInfos;
        }

        @Override
        public int getCount() {
            return listB2cIndexInfos.size();
        }

        @Override
        public B2cIndexInfo getItem(int s32Position) {
            return m_listB2cIndexInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call and the passed-in view is not reused. The icon
            // is set as a background resource, and both texts come from the item at the position.
            view = inflater.inflate(R.layout.item_index_module, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvText = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
            ivIcon.setBackgroundResource(getItem(s32Position).s32IconId);
            tvText.setText(getItem(s32Position).strMoudle);
            tvDescription.setText(getItem(s32Position).strMoudleDescription);
            return view;
        }
    }
}
