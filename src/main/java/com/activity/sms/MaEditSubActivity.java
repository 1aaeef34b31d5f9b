/*
 * Edits one text column of one device record. The position received as EDIT_CONTENT picks the
 * column, the current value is loaded into the text field, and the save button writes the field
 * back to the same column. The id and position read in onCreate are kept in fields because the
 * save handler runs later and must target the same row and column that were loaded.
 */
package com.activity.sms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.database.MaMsmDataBase;
import com.priteto.R;

public class MaEditSubActivity extends Activity
{
	// 数据库实例
	MaMsmDataBase m_DataBase;
	private int m_nId;
	private int m_nContent;
	private EditText m_edtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_edit_sub);
		m_edtContent = (EditText)findViewById(R.id.edt_content);
		Intent intent = getIntent();
		m_nId = intent.getIntExtra("SEND_ID", 0);
		// Both extras default to 0 when absent, and position 0 selects the first column,
		// KEY_ALARM_ARM.
		m_nContent = intent.getIntExtra("EDIT_CONTENT", 0);
		m_DataBase = new MaMsmDataBase(this);
		Cursor cursor = m_DataBase.fetchDeviceData(m_nId);
		// Positions 0 to 7 map in order to arm, disarm, stay, status, clear, custom, switch on and
		// switch off. Any other value leaves the field empty.
		if (m_nContent == 0)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM)));
		else if (m_nContent == 1)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM)));
		else if (m_nContent == 2)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY)));
		else if (m_nContent == 3)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS)));
		else if (m_nContent == 4)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR)));
		else if (m_nContent == 5)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM)));
		else if (m_nContent == 6)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON)));
		else if (m_nContent == 7)
			m_edtContent.setText(cursor.getString(cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF)));
		// The cursor is needed only for the initial value and is closed before either button
		// handler can run.
		cursor.close();
		((Button) findViewById(R.id.btn_save)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Uses the same position-to-column mapping as the load step, so the two chains
				// must be changed together. For an unmapped position nothing is written, but the
				// screen still closes.
				if (m_nContent == 0)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_ARM, m_edtContent.getText().toString());
				else if (m_nContent == 1)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_DISARM, m_edtContent.getText().toString());
				else if (m_nContent == 2)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_STAY, m_edtContent.getText().toString());
				else if (m_nContent == 3)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_STATUS, m_edtContent.getText().toString());
				else if (m_nContent == 4)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_CLEAR, m_edtContent.getText().toString());
				else if (m_nContent == 5)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_CUSTOM, m_edtContent.getText().toString());
				else if (m_nContent == 6)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_SWITCH_ON, m_edtContent.getText().toString());
				else if (m_nContent == 7)
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_SWITCH_OFF, m_edtContent.getText().toString());
				MaEditSubActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				MaEditSubActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

}
