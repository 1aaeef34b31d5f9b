/*
 * Offers two zone setting entries for a device and opens the screen for the tapped row, passing on
 * the device ID and type this screen was started with. The second row's label and its target both
 * depend on DeviceUtil.checkIsMaxPanel for the device type. The click handler repeats the same
 * check, so the label and the screen it opens stay matched.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingZoneActivity extends MaBaseActivity
{
    private ListView m_lvList;
    
    private List<StructEditItem> m_listEditItem;
    
    private MaSimpleEditAdapter m_adapterSimpleEdit;

    private long m_s64DevType;

    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_zone);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Defaults to 0 when the extra is missing. This value feeds checkIsMaxPanel both when the
        // rows are built and in the click handler.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_listEditItem = new ArrayList<StructEditItem>();
        m_listEditItem.add(new StructEditItem(getString(R.string.setting_zone), null, 7));
        if (DeviceUtil.checkIsMaxPanel(m_s64DevType))
        {
            m_listEditItem.add(new StructEditItem(getString(R.string.setting_keyboard_area), null, 7));
        }
        else
        {
            m_listEditItem.add(new StructEditItem(getString(R.string.setting_zone_relation_zone), null, 7));
        }
        m_adapterSimpleEdit = new MaSimpleEditAdapter(this, m_listEditItem);
        m_lvList.setAdapter(m_adapterSimpleEdit);
        
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Positions follow the order the rows were added in onCreate. Position 0 is the
                // zone row; position 1 is the keyboard area or zone relation row.
                switch (position)
                {
                    case 0:
                    {
                        startActivity(SettingZoneAreaActivity.class);
                        break;
                    }
                    case 1:
                    {
                        if (DeviceUtil.checkIsMaxPanel(m_s64DevType))
                        {
                            startActivity(SettingZoneKeyboardActivity.class);
                        }
                        else
                        {
                            startActivity(SettingZoneGroupActivity.class);
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Class-taking overload used by both rows. Every screen opened this way gets the same
     * IT_DEV_ID and IT_DEV_TYPE extras.
     */
    private void startActivity(Class<?> cls)
    {
        Intent intent = new Intent(this, cls);
        intent.putExtra("IT_DEV_ID", m_strDevId);
        intent.putExtra("IT_DEV_TYPE", m_s64DevType);
        startActivity(intent);
    }
}
