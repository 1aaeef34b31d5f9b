/*
 * Shows each bit of a packed value as an on/off row and returns the edited value. PARA is read as
 * "prefix|number". Bit i, counting from the lowest, becomes row i, named PRE_NAME plus i+1. Saving
 * rebuilds the number from the rows and returns it as "BIT,0,0|n".
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;
import com.tech.util.ButtonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按位列出简单的选项列表
 */
public class SimpleBitSettingActivity extends MaBaseActivity {
	private List<StructEditItem> m_listEditItem;

	private int m_s32BitLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setBackButton();

		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		String strTitle = intent.getStringExtra("TITLE");
		// With no BIT_LENGTH the count is 0 and the list is empty.
		m_s32BitLength = intent.getIntExtra("BIT_LENGTH", 0);
		String strXmlVal = intent.getStringExtra("PARA");

		String strPreName = intent.getStringExtra("PRE_NAME");

		setTitle(strTitle);

		// For example, "BIT,0,0|5" splits into "BIT,0,0" and "5", and 5 is binary 101, so rows 1
		// and 3 start on. Without a "|" all bits are off, and a number that cannot be parsed also
		// leaves the value at 0.
		String[] arrayTmp = strXmlVal.split("\\|");
		int s32BitValue = 0;
		if (arrayTmp.length == 1) {
			s32BitValue = 0;
		} else {
			try {
				s32BitValue = Integer.parseInt(arrayTmp[1]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		m_listEditItem = new ArrayList<StructEditItem>();
		for (int i = 0; i < m_s32BitLength; i++) {
			StructEditItem structEditItem = new StructEditItem(strPreName
					+ String.valueOf(i + 1), null,
					2);
			structEditItem.setEnable(((s32BitValue & 0x01) == 1));
			m_listEditItem.add(structEditItem);
			// Shifting right moves the next bit into the lowest position for the next row.
			s32BitValue = s32BitValue >> 1;
		}

		MaSimpleEditAdapter adapter = new MaSimpleEditAdapter(this, m_listEditItem);
		lvList.setAdapter(adapter);

		Button btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText(R.string.all_save);
	}

	/**
	 * 本类需要处理的点击事件
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right: // 保存按钮
				int s32Val = 0; // 按位要左移bit位数的值
				for (int i = 0; i < m_s32BitLength; i++) {
					if (m_listEditItem.get(i).isEnable()) {
						// Row i sets bit i: rows 1 and 3 on gives 1 | 4 = 5. The prefix is always
						// "BIT,0,0", whatever prefix came in.
						s32Val |= 0x01 << i;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("PARA", "BIT,0,0|" + s32Val);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
