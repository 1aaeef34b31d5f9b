/*
 * Collects a name, password and phone number from three text fields and stores them as a new
 * device record when the add button is pressed, then closes. The database helper is created in
 * onCreate and shared by the click handler. The back button closes without saving.
 */
package com.activity.sms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.database.MaMsmDataBase;
import com.priteto.R;

public class MaAddActivity extends Activity
{
	// 数据库实例
	MaMsmDataBase m_DataBase;
	EditText m_edtName, m_edtPsw, m_edtTel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_add);
		m_edtName = (EditText)findViewById(R.id.edt_name);
		m_edtPsw = (EditText)findViewById(R.id.edt_psw);
		m_edtTel = (EditText)findViewById(R.id.edt_tel);
		m_DataBase = new MaMsmDataBase(this);
		((Button) findViewById(R.id.btn_add)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String strName = m_edtName.getText().toString();
				String strPsw = m_edtPsw.getText().toString();
				String strTel = m_edtTel.getText().toString();
				// A name that already exists is skipped silently, so the existing record stays
				// unchanged and the screen still closes.
				if (!m_DataBase.isExistDeviceName(strName))
					m_DataBase.insertDeviceData(strName, strPsw, strTel);
				MaAddActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				MaAddActivity.this.finish();
				//退出效果
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
