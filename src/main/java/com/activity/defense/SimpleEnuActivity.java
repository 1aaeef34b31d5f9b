/*
 * Shows one enumerated parameter as a single-choice list and hands the user's pick back to the
 * caller. onCreate reads the PARA extra and lets XmlDevice split it into the option values, the
 * currently selected index and a prefix. It then builds one row per option and marks the current
 * one. Tapping a different row moves the mark, builds the reply from the stored prefix and the
 * tapped value, sets RESULT_OK and finishes. With an empty PARA the list gets no adapter and stays
 * blank.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SimpleEnuActivity extends MaBaseActivity {

	private MaSimpleEditAdapter m_simpleTextAdapter;

	private int m_s32Position;
	private String m_strPara;
	private String m_strEnumXmlPre;

	private ListView m_lvList;
	private List<StructEditItem> m_listEditItem;
	/**
	 * Index of the row that is marked selected; it starts as the index parsed from PARA and is the
	 * row that gets cleared when another row is tapped.
	 */
	private int m_s32SelectedPos;
	private String[] m_arrayContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		setBackButton();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		String strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_strPara = intent.getStringExtra("PARA");

		setTitle(strTitle);
		if (!TextUtils.isEmpty(m_strPara)) {
			m_listEditItem = new ArrayList<StructEditItem>();
			m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listEditItem);
			m_lvList.setAdapter(m_simpleTextAdapter);
			m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {

					// The listener is attached before m_arrayContent is filled, so this check also
					// covers a tap while no options exist; tapping the row that is already
					// selected does nothing.
					if (m_arrayContent != null && s32Position < m_arrayContent.length) {
						if (s32Position != m_s32SelectedPos) {
							m_listEditItem.get(m_s32SelectedPos).setSelected(false);
							m_s32SelectedPos = s32Position;
							m_listEditItem.get(m_s32SelectedPos).setSelected(true);
							m_simpleTextAdapter.notifyDataSetChanged();

							Intent intent = new Intent();
							if (m_strPara != null) {
								// Prefix and chosen value are joined with a bar, so prefix P and
								// value V give "P|V", sent under both PARA and PARA_SAVE.
								String strPara = m_strEnumXmlPre + "|" + m_arrayContent[s32Position];
								intent.putExtra("PARA", strPara);
								intent.putExtra("PARA_SAVE", strPara);
							} else {
								intent.putExtra("POSITION", m_s32Position);
								intent.putExtra("SEL_ITEM_POS", s32Position);
								intent.putExtra("CONTENT", m_listEditItem.get(s32Position).getTitle());
							}

							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			});

			m_arrayContent = XmlDevice.getEnumResultArray(m_strPara);
			m_s32SelectedPos = XmlDevice.getEnumSelectPos(m_strPara);
			m_strEnumXmlPre = XmlDevice.getXmlStrPrefix(m_strPara);

			m_listEditItem.clear();
			if (m_arrayContent != null) {
				for (int i = 0; i < m_arrayContent.length; i++) {
					StructEditItem structEditItem = new StructEditItem(m_arrayContent[i], "", 8);
					m_listEditItem.add(structEditItem);
				}
			}
			// The parsed index is applied only when it is below the option count, so an index at
			// or past the end leaves every row unselected.
			if (m_arrayContent != null && m_s32SelectedPos < m_arrayContent.length) {
				m_listEditItem.get(m_s32SelectedPos).setSelected(true);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
}
