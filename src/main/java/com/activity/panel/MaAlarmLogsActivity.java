/*
 * Lists stored alarm log records from MaDataBase sorted by time, and lets the user wipe them all.
 * onCreate fills the list from a time-sorted cursor. The delete button opens a confirmation dialog
 * that clears the records and swaps a freshly fetched cursor into the same adapter. onDestroy
 * replaces the adapter's cursor with null before the activity ends.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdpaterAlarmLogs;
import com.database.MaDataBase;
import com.priteto.R;

/**
 * 报警记录
 */
public class MaAlarmLogsActivity extends MaBaseActivity {

	private ListView m_lvPushMsg ;
	private AdpaterAlarmLogs m_adapter;
	private MaDataBase m_db;
	private Button m_btnSave;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		m_lvPushMsg = (ListView)findViewById(R.id.lv_setting_system);
		// The title bar's right-hand button is reused here as the delete-all trigger.
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_del);
		setTitle(R.string.alarm_push_title);
		setBackButton();	
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				creatDialog();
			}
		});
		m_db = new MaDataBase(this);
		updateAdapter();
	}

	/**
	 * Builds the adapter from a time-sorted cursor. If the query returns null, no adapter is set
	 * and the list stays empty.
	 */
	public void updateAdapter(){
		Cursor cur = m_db.fetchAllAlarmLogsDataSortByTime();	
		if(cur == null || cur.getCount() < 0){
			return;
		}
		int layout = R.layout.item_alarm_log;
		String[] from = new String[] { MaDataBase.KEY_ALARM_CID, MaDataBase.KEY_ALARM_TIME, MaDataBase.KEY_ALARM_ZONE, MaDataBase.KEY_ALARM_ZONE_NAME };
		int[] to = new int[] { R.id.tv_log_time, R.id.tv_log_title, R.id.tv_log_content};
		m_adapter = new AdpaterAlarmLogs(this, layout, cur, from, to);

		m_lvPushMsg.setAdapter(m_adapter);
	}

	@Override
	public void onDestroy() {
		// Replacing the cursor with null detaches the database cursor from the adapter before the
		// activity ends.
		if (m_adapter != null) {
			m_adapter.changeCursor(null);
		}
		super.onDestroy();
	}
	

	public void creatDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAlarmLogsActivity.this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.alarm_push_delete_all));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					
		public void onClick(DialogInterface dialog, int s32WhichButton) {
			// After deletion the records are fetched again, so the list redraws from the now-empty
			// data. If no adapter was ever created, there is nothing to refresh and the dialog
			// just closes.
			m_db.deleteAlarmLogsData();
			Cursor cur = m_db.fetchAllAlarmLogsData();
			if (m_adapter != null) {
				m_adapter.changeCursor(cur);
				m_adapter.notifyDataSetChanged();
			}
			dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
						
			public void onClick(DialogInterface dialog, int whichButton) {		
					dialog.dismiss();
				}
		});
		builder.create().show();		
	}

}
