/*
 * Lists the stored log entries, showing each row's time and content, and offers a clear button.
 * The cursor from fetchLogAllData is handed to AdapterLog together with the column names and view
 * ids. The clear handler queries the log again instead of reusing that cursor.
 */
package com.activity.sms;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterLog;
import com.database.MaMsmDataBase;
import com.priteto.R;

public class MaLogActivity extends Activity
{
	// 数据库实例
	MaMsmDataBase m_DataBase;
	ListView m_lvList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_log);
		m_lvList = (ListView)findViewById(R.id.lv_list);
		m_DataBase = new MaMsmDataBase(this);
		Cursor cur = m_DataBase.fetchLogAllData();
		if (cur != null && cur.getCount() >= 0)
		{
			int nListviewItem = R.layout.item_log;
			String[] from =
			{ MaMsmDataBase.KEY_LOG_TIME, MaMsmDataBase.KEY_LOG_CONTENT };
			int[] to =
			{ R.id.tv_time, R.id.tv_content, R.id.tv_num };
			AdapterLog dialist = new AdapterLog(this, nListviewItem, cur, from, to);
			m_lvList.setAdapter(dialist);
		}
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				MaLogActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		((Button) findViewById(R.id.btn_clear)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Cursor cursor = m_DataBase.fetchLogAllData();
				// Only the first row's KEY_LOG_NAME is read and passed to DeleteLog. If the log is
				// empty, nothing is deleted, and the screen closes in both cases.
				if (cursor.moveToNext())
				{
					String strName = cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_LOG_NAME));
					m_DataBase.DeleteLog(strName);
				}
				cursor.close();
				MaLogActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
