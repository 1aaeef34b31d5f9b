/*
 * Shows a single-row settings menu for video channels. Tapping the row passes the device id
 * received from the caller on to the video-channel settings screen.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频通道设置
 */

public class MaAndroidHostVideoSettingActivity extends MaBaseActivity {

    private ListView m_lvSetting;
    private String m_strDevId;
    private List<StructEditItem> m_listStructEditItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);
        setTitle(R.string.title_setting);
        setBackButton();

        m_lvSetting = (ListView) findViewById(R.id.lv_setting);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_listStructEditItem = new ArrayList<StructEditItem>();
        // This is the only row, so every tap opens the same screen.
        m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_channel), null, 7));

        MaSimpleEditAdapter simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
        m_lvSetting.setAdapter(simpleTextAdapter);
        m_lvSetting.setOnItemClickListener(m_onItemClickListener);
    }

    /**
     * Ignores the position, because the list holds only one row; only IT_DEV_ID is passed on.
     */
    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int s32Position, long id) {
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.setClass(MaAndroidHostVideoSettingActivity.this, SettingAndroidHostVideoChannelActivity.class);
            startActivity(intent);
        }
    };
}
