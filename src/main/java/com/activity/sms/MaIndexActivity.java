/*
 * Lists the stored panels from MaMsmDataBase in a cursor-backed list and sends every action to
 * another screen through gotoActivity, which puts the row id into the "SEND_ID" extra, or 0 for
 * add and log, which concern no row. The adapter starts without a cursor. onResume hands it a
 * fresh one each time the screen comes back, and a delete swaps one in at once. onDestroy detaches
 * the cursor before closing the database, so the adapter never holds a cursor over a closed
 * database.
 */
package com.activity.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.database.MaMsmDataBase;
import com.priteto.R;
import com.service.SmsService;

/**
 * Entry of the SMS mode: the stored panels. A tap opens the send screen of the panel ("SEND_ID" =
 * its row id), a long press offers edit and delete. SmsService is started here so that the
 * replies of the panels are logged.
 */
public class MaIndexActivity extends Activity
{
	// 数据库实例
	MaMsmDataBase m_DataBase;
	ListView m_lvList;
	SimpleCursorAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_index);
		m_DataBase = new MaMsmDataBase(this);
		startService(new Intent(this, SmsService.class));
		m_lvList = (ListView)findViewById(R.id.lv_list);
		// The adapter starts with a null cursor, so the list stays empty until onResume. Flags 0
		// registers no content observer, so rows only change when a new cursor is handed in.
		m_adapter = new SimpleCursorAdapter(this, R.layout.item_msm_device, null,
				new String[]{ MaMsmDataBase.KEY_ALARM_NAME, MaMsmDataBase.KEY_ALARM_TEL },
				new int[]{ R.id.tv_name, R.id.tv_tel }, 0);
		m_lvList.setAdapter(m_adapter);
		m_lvList.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// For a cursor adapter, id is the row's _id value, not the list position, so the
				// send screen gets the database row id narrowed to int.
				gotoActivity(MaSendActivity.class, (int) id);
			}
		});
		m_lvList.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id)
			{
				new AlertDialog.Builder(MaIndexActivity.this)
						.setItems(new String[]{ getString(R.string.all_edit), getString(R.string.all_del) },
								new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Item 0 is edit, the first entry of the dialog. Any other index
								// deletes.
								if (which == 0)
								{
									gotoActivity(MaEditActivity.class, (int) id);
								} else
								{
									m_DataBase.deleteDeviceData((int) id);
									// changeCursor closes the old cursor, so the deleted row
									// disappears at once and no stale cursor stays open.
									m_adapter.changeCursor(m_DataBase.fetchDeviceAllData());
								}
							}
						}).show();
				// Returning true consumes the long press, so the tap listener does not also open
				// the send screen.
				return true;
			}
		});
		((Button) findViewById(R.id.btn_add)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				gotoActivity(MaAddActivity.class, 0);
			}
		});
		((Button) findViewById(R.id.btn_log)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				gotoActivity(MaLogActivity.class, 0);
			}
		});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				MaIndexActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read each time, so that a panel added or edited on another screen shows up.
		m_adapter.changeCursor(m_DataBase.fetchDeviceAllData());
	}

	@Override
	protected void onDestroy()
	{
		// Detaching closes the current cursor before the database it reads from is closed.
		m_adapter.changeCursor(null);
		m_DataBase.close();
		super.onDestroy();
	}

	private void gotoActivity(Class<?> cls, int nId)
	{
		Intent intent = new Intent(this, cls);
		intent.putExtra("SEND_ID", nId);
		startActivity(intent);
		//启动效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
