/*
 * Shows a device's overlap-zone groups as a list that fills page by page. onLoad posts a 1 ms
 * delayed message whose handler sends a GetOverlapZone request starting at the count already held.
 * m_handler parses each reply and appends one type-9 title row to m_listEditItem and the raw entry
 * maps to m_stMutilList. Both lists grow by the same count per reply, so a clicked row's position
 * also indexes its map. That map and position go to SettingSingleZoneGroupActivity, and
 * onActivityResult writes the returned map back at the same index.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * m_bIsFirstLoad lets the first onLoad request unconditionally; m_bIsLoading and m_s32ReqCnt limit
 * when later pages are fetched.
 */
public class SettingZoneGroupActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private PullableLoadMoreListView m_lvList;
	private MaSimpleEditAdapter m_adapterSimpleEdit;
	private List<StructEditItem> m_listEditItem;
	private StructMutilList m_stMutilList;
	private boolean m_bIsLoading;
	private String m_strDevId;
	private int m_s32ReqCnt;
	private boolean m_bIsFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_zone_relation_zone);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_listEditItem = new ArrayList<StructEditItem>();
		m_adapterSimpleEdit = new MaSimpleEditAdapter(this, m_listEditItem);
		m_stMutilList = new StructMutilList();
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnLoadListener(this);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type-9 rows open the editor. Every row this class adds is type 9, so in
				// practice each row is clickable.
				if (m_listEditItem.get(position).getType() == 9) {
					Intent intent = new Intent(SettingZoneGroupActivity.this, SettingSingleZoneGroupActivity.class);
					intent.putExtra("TITLE", m_listEditItem.get(position).getTitle());
					intent.putExtra("POSITION", position);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_HMDATA", (Serializable) m_stMutilList.getList().get(position));
					// The row position doubles as the request code, so onActivityResult can fall
					// back to it when the result has no POSITION extra.
					startActivityForResult(intent, position);
				}
			}
		});
	}

	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if (s32ResultCode == RESULT_OK) {
			// POSITION is echoed back by the child; if absent, the request code gives the same
			// index.
			int pos = intent.getIntExtra("POSITION", s32RequestCode);
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
			if (mapLabel != null) {
				// The returned map replaces the held entry rather than merging into it. Row titles
				// stay as they were because they hold only the index.
				m_stMutilList.getList().set(pos, mapLabel);
				m_adapterSimpleEdit.notifyDataSetChanged();
			}
		}
	}
	
	//获取数据
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only CMD_XML messages are read. The last label of the reply path identifies which
			// request it answers.
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetOverlapZone".equals(lastLabel)) {
					StructMutilList stMutilList = XmlDevice.parseMultilList(document, "GetOverlapZone");
					if (stMutilList != null) {
						for (int i = 0; i < stMutilList.getList().size(); i++) {
							// Titles continue numbering from what is already held: with 10 entries
							// held and a page of 3, rows become 11, 12 and 13. This must run
							// before the addAll below, which would shift the numbering.
							StructEditItem structEditItem = new StructEditItem(getString(R.string.setting_zone_relation_zone)+String.valueOf(m_stMutilList.getList().size()+1+i)+":", "", 9);
							m_listEditItem.add(structEditItem);
						}
						m_stMutilList.getList().addAll(stMutilList.getList());
						// Offset and total are taken from the newest page, so the total can change
						// between replies.
						m_stMutilList.setOffset(stMutilList.getOffset());
						m_stMutilList.setTotal(stMutilList.getTotal());

						// Follow-up pages are chained while held items
						// stay below the total. At most 5 follow-ups run per onLoad, which resets
						// the counter.
						if (m_s32ReqCnt < 5 && m_stMutilList.getList().size() < m_stMutilList.getTotal()) {
							byte[] byXmlData = XmlDevice.getList(m_strDevId, m_stMutilList.getList().size(), "GetOverlapZone");
							NetManage.getSingleton().reqTap(m_handler, byXmlData, 0xa106); // 自定义加载更多的请求
							m_s32ReqCnt++;
							m_bIsLoading = true;
						} else {
							// With nothing held, the list is left untouched. If held equals total,
							// state 3 follows state 2.
							if (m_stMutilList.getList().size() > 0) {
								m_adapterSimpleEdit.notifyDataSetChanged();
								m_lvList.changeState(2);
								m_bIsLoading = false;
								if(m_stMutilList.getTotal() == m_stMutilList.getList().size())
									m_lvList.changeState(3);
							}
						}
					} else {
						// A reply that fails to parse sets state 3 without changing the held data.
						m_lvList.changeState(3);
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run, which this Handler does
			// not override.
			return false;
		}
	});
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The actual request is deferred to a 1 ms message rather than sent inside the callback.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The first call always requests from offset 0. Later calls request only when no
				// request is pending and fewer entries are held than the total.
				if (!m_bIsFirstLoad || (!m_bIsLoading && m_stMutilList.getList().size() < m_stMutilList.getTotal())) {
					byte[] byXmlData = XmlDevice.getList(m_strDevId, m_stMutilList.getList().size(), "GetOverlapZone");
					NetManage.getSingleton().reqTap(m_handler, byXmlData, 0xa106); // 自定义加载更多的请求
					m_bIsLoading = true;
					m_s32ReqCnt = 0;
					m_bIsFirstLoad = true;
				} else {
					// When no request can be made, the list is set to state 1 while one is
					// pending, otherwise to state 2.
					if (m_bIsLoading) {
						m_lvList.changeState(1);
					} else {
						m_lvList.changeState(2);
						m_bIsLoading = false;
					}
				}
			}

		};
		handler.sendEmptyMessageDelayed(0, 1); // 延迟1毫秒后执行加载
	}
}
