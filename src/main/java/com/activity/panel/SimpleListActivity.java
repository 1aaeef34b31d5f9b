/*
 * Shows a list of selector strings as single-choice rows, marks one as selected, and returns the
 * user's pick to the caller. The selected index comes from SEL_ITEM_POS, or from a PARA string of
 * the form "TYP,...|index". The reply is built either as a new PARA or as POSITION, SEL_ITEM_POS,
 * EDIT_TYPE and CONTENT extras.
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

import java.util.ArrayList;
import java.util.List;

public class SimpleListActivity extends MaBaseActivity {
	private String m_strPara;
	private ListView m_lvList;
	private List<StructEditItem> m_listEditItem;
	private int m_s32Position;
	private String[] m_arraySelectors;
	private String[] m_arrayPara;
	private int m_s32SelectedPos;
	private MaSimpleEditAdapter m_adapterSimpleEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		String strTitle = (String) intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_s32SelectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_arraySelectors = intent.getStringArrayExtra("STRING_LIST");
		m_strPara = intent.getStringExtra("PARA");
		setBackButton();
		setTitle(strTitle);
		if (m_strPara != null && m_arraySelectors != null) {
			// PARA "TYP,0|2" splits into "TYP,0" and "2" and preselects row 2. Unless the split
			// yields exactly two parts, SEL_ITEM_POS is kept as the preselection.
			m_arrayPara = m_strPara.split("\\|");
			if (m_arrayPara.length == 2) {
				String[] arrayType = m_arrayPara[0].split(",");
				if (arrayType != null && arrayType.length > 0) {
					// A PARA whose type tag is not TYP closes the screen without a result.
					if (!(arrayType[0].equals("TYP"))) {
						finish();
						return;
					}

					// A non-numeric index after the bar also closes the screen without a result.
					try {
						m_s32SelectedPos = Integer.parseInt(m_arrayPara[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						finish();
						return;
					}
				}
			}
		}

		m_listEditItem = new ArrayList<StructEditItem>();
		if (m_arraySelectors != null) {
			for (int i = 0; i < m_arraySelectors.length; i++) {
				StructEditItem structEditItem = new StructEditItem(m_arraySelectors[i], "", 8);
				m_listEditItem.add(structEditItem);
			}
		}
		// An index at or past the array length leaves no row selected.
		if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length)
			m_listEditItem.get(m_s32SelectedPos).setSelected(true);
		m_adapterSimpleEdit = new MaSimpleEditAdapter(this, m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (null != m_strPara) {
					// The type part is kept and only the index is replaced: clicking row 4 of
					// "TYP,0|2" returns "TYP,0|4".
					String strPara = m_arrayPara[0] + "|" + position;
					intent.putExtra("PARA", strPara);
				} else {
					// Without PARA, the caller's POSITION is echoed so it can tell which of its
					// rows this choice belongs to.
					intent.putExtra("POSITION", m_s32Position);
					intent.putExtra("SEL_ITEM_POS", position);
					intent.putExtra("EDIT_TYPE", 3);
					intent.putExtra("CONTENT", m_listEditItem.get(position).getTitle());
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Scrolls the preselected row into view on each resume, under the same bound check as its
		// marking.
		if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length) {
			m_lvList.requestFocus();
			m_lvList.setSelection(m_s32SelectedPos);
		}
		super.onResume();
	}
}
