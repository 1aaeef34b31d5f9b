/*
 * Settings menu for a host device. initListView pairs each index of the HiFiIndexIcon,
 * HiFiIndexOption and HiFiIndexDescription resource arrays with the Activity class at the same
 * position in a local list, giving one B2cIndexInfo per row. AdapterB2cIndex shows these rows, and
 * a tap starts the row's Activity, passing on the device id and type this screen received in its
 * own intent. The adapter and the click listener read the same list, so row position and launched
 * screen stay aligned.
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
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.panel.SettingWifiActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.priteto.R;

import java.util.ArrayList;

/**
 * b2c设置
 */
public class MaHiFiHostSettingActivity extends MaBaseActivity {

    private ListView m_lvList;       // 列表

    private long m_s64DevType;       // 设备类型
    private String m_strDevId;       // 设备ID

    private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index_setting);
        m_lvList = (ListView) findViewById(R.id.lv_module);
        setBackButton();
        setTitle(R.string.all_setting);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // The type defaults to 0 when the extra is missing and is forwarded unchanged to every
        // sub-screen.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        initListView(m_s64DevType);
    }

    /**
     * 初始化列表
     * @param s64DevType 主机类型
     */
    private void initListView(long s64DevType) {
        m_listB2cIndexInfos = new ArrayList<>();
        // 模块选項
        ArrayList<Class<?>> listClass = new ArrayList<>();
        // s32Index grows after each add, so the seven classes sit at positions 0 to 6 in insertion
        // order; this order must match the resource arrays, since row i launches listClass.get(i).
        int s32Index = 0;
        listClass.add(s32Index++, SettingWirelessDeviceActivity.class);
        listClass.add(s32Index++, MaB2cSensorExActivity.class);
        listClass.add(s32Index++, MaHiFiSwitchSettingActivity.class);
        listClass.add(s32Index++, SettingZoneAreaActivity.class);
        listClass.add(s32Index++, MaHiFiHostSirenSettingActivity.class);
        listClass.add(s32Index++, SettingWifiActivity.class);
        listClass.add(s32Index++, MaHiFiHostSystemSettingActivity.class);
        String[] strOptionArray = getResources().getStringArray(R.array.HiFiIndexOption);
        String[] strDescriptionArray = getResources().getStringArray(R.array.HiFiIndexDescription);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.HiFiIndexIcon);
        // The icon array's length drives the loop, so the option and description arrays and
        // listClass need at least as many entries; with eight icons, listClass.get(7) would throw.
        for (int s32Item = 0; s32Item < typedArray.length(); ++s32Item) {
            B2cIndexInfo indexInfo = new B2cIndexInfo();
            indexInfo.s32IconId = typedArray.getResourceId(s32Item, 0);
            indexInfo.strMoudle = strOptionArray[s32Item];
            indexInfo.strMoudleDescription = strDescriptionArray[s32Item];
            indexInfo.clazz = listClass.get(s32Item);
            m_listB2cIndexInfos.add(indexInfo);
        }
        // recycle releases the TypedArray once its resource IDs are copied into the rows; it must
        // not be read after this.
        typedArray.recycle();

        AdapterB2cIndex adapterAccessory = new AdapterB2cIndex(this, m_listB2cIndexInfos);
        m_lvList.setAdapter(adapterAccessory);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                // The clicked position indexes the list directly, because the adapter shows the
                // list in order and getItemId returns the position itself.
                Intent intent = new Intent(MaHiFiHostSettingActivity.this, m_listB2cIndexInfos.get(s32Position).clazz);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                startActivity(intent);
            }
        });
    }

    /**
     * One menu row: icon resource, title text, description text and the Activity class launched
     * when it is tapped.
     */
    public class B2cIndexInfo {
        int s32IconId;			// 图标ID
        String strMoudle;		// 选项
        String strMoudleDescription;		// 描述信息
        Class<?> clazz;			// 选项对应的Activity
    }

    /**
     * Adapter over the row list; it keeps a reference to the list it is given.
     */
    public class AdapterB2cIndex extends BaseAdapter {
        private LayoutInflater m_inflater;
        private ArrayList<B2cIndexInfo> m_listIndexInfos;

        public AdapterB2cIndex(Context c, ArrayList<B2cIndexInfo> listB2cIndexInfos) {
            m_inflater = LayoutInflater.from(c);
            m_listIndexInfos = listB2cIndexInfos;
        }

        @Override
        public int getCount() {
            return m_listIndexInfos.size();
        }

        @Override
        public B2cIndexInfo getItem(int s32Position) {
            // getItem reads the enclosing activity's list, which is the same object passed to the
            // constructor here, so it matches getCount.
            return m_listB2cIndexInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View v, ViewGroup parent) {
            // Each call inflates a fresh row and does not reuse the passed-in view.
            v = m_inflater.inflate(R.layout.item_index_module, null);
            ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            TextView tvText = (TextView) v.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) v.findViewById(R.id.tv_description);
            // The icon is applied as the view background, not as its image source.
            ivIcon.setBackgroundResource(getItem(s32Position).s32IconId);
            tvText.setText(getItem(s32Position).strMoudle);
            tvDescription.setText(getItem(s32Position).strMoudleDescription);
            return v;
        }
    }

}
