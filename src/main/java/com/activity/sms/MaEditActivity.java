/*
 * Shows a list of editable entries for one device and sends each tap to another screen. The device
 * id arrives as the SEND_ID extra and is passed on unchanged. The tapped row position selects
 * which field the next screen edits.
 */
package com.activity.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterEdit;
import com.priteto.R;

public class MaEditActivity extends Activity
{

	ListView m_lvEdit;
	AdapterEdit m_adapterEdit;
	private int m_nId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_edit);
		// Falls back to 0 when the starting intent carries no SEND_ID.
		m_nId = getIntent().getIntExtra("SEND_ID", 0);
		m_lvEdit = (ListView)findViewById(R.id.lv_edit);

		m_lvEdit.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row 8 opens the log screen instead. Rows 0 to 7 pass their position as
				// EDIT_CONTENT, which the sub editor maps to one message column; for example, row
				// 3 edits the status text.
				if (position != 8)
				{
					Intent intent = new Intent(MaEditActivity.this, MaEditSubActivity.class);
					//利用Intent在Activity之间传递数据
					intent.putExtra("SEND_ID", m_nId);
					intent.putExtra("EDIT_CONTENT", position);
					startActivity(intent);
					//启动效果
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else
				{
					Intent intent = new Intent(MaEditActivity.this, MaLogActivity.class);
					startActivity(intent);
					//启动效果
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		m_adapterEdit = new AdapterEdit(this);
		m_lvEdit.setAdapter(m_adapterEdit);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				MaEditActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

}
