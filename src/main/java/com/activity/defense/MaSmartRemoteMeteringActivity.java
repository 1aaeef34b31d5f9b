/*
 * Metering sub screen: it sets up the layout, back button and title, keeps the gateway and
 * endpoint ids that the hub screen passes as "IT_DEV_ID" and "SUB_DEV_ID", and has a click
 * listener that handles no view ids.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priteto.R;

public class MaSmartRemoteMeteringActivity extends MaBaseFragmentActivity{

    private String m_strDevId;
    private String m_strSubDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_metering);
        setBackButton();
        setTitle("计量");

        Intent intent = getIntent();
        // Either field is null if the launching intent lacks that extra.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
        }
    };
}
