/*
 * Shows a single-choice list of the strings passed in STRING_LIST under the TITLE header, marks
 * the entry at SEL_ITEM_POS and scrolls to it, and returns the tapped index to the caller. A tap
 * finishes with RESULT_OK, a PARA string and the caller's POSITION; the back view finishes with
 * RESULT_CANCELED.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingSimpleListActivity extends MaBaseActivity  {

	private List<StructEditItem> m_list;
	private ListView m_lvSimpleList;
	private int m_s32Position;
	private int m_selectedPos;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private String m_tile;
	private String[] m_selectors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
		
		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		// POSITION is not used here except to be returned unchanged, so the caller can tell which
		// of its entries was edited.
		m_s32Position = intent.getIntExtra("POSITION", 0);
		tvHeadTitle.setText(m_tile);
		
		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_list = new ArrayList<StructEditItem>();
		m_selectors = intent.getStringArrayExtra("STRING_LIST");
		// A missing STRING_LIST leaves the list empty and nothing selected.
		if(null != m_selectors){
			for(int i = 0; i<m_selectors.length; i++){
				StructEditItem structEditItem = new StructEditItem(m_selectors[i], "", 8);
				m_list.add(structEditItem);
			}
		}
		// SEL_ITEM_POS defaults to 0 and is only applied when it falls inside the list.
		if(null != m_selectors && m_selectedPos < m_selectors.length){
			m_list.get(m_selectedPos).setSelected(true);
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Example: tapping the third row returns "TYP,0|2".
				intent.putExtra("PARA", "TYP,0|" + position);
				intent.putExtra("POSITION", m_s32Position);
				setResult(RESULT_OK, intent);
				SettingSimpleListActivity.this.finish();
			}
		});
		
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				SettingSimpleListActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// The scroll to the marked entry is redone on every resume, with the same range check as
		// in onCreate.
		if(null != m_selectors && m_selectedPos < m_selectors.length){
			m_lvSimpleList.requestFocus();
			m_lvSimpleList.setSelection(m_selectedPos);
		}
		super.onResume();
	};
}
