/*
 * Lists a device's RFID cards in a pull-to-load list and opens a detail screen for the tapped
 * card. onCreate asks for the card type list first. The handler pages through GetRfidType replies,
 * turns the collected types into local names, and only then starts paging GetRfid from offset 0.
 * Card pages are chained on their own until nine replies have come in for the batch or the total
 * is reached; after that onLoad fetches the next batch when the user pulls. Every received card
 * map is kept in m_stMutilHashMapList, m_list holds only the cards that have a Code, and
 * onActivityResult writes an edited card back into both.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingRfidActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener  {

	/**
	 * Rows shown by the adapter, one per received card that has a Code; each row's selPosition
	 * indexes m_stMutilHashMapList.
	 */
	private List<StructXmlParam> m_list;
	private AdapterXmlParam m_simpleTextAdapter;
	private PullableLoadMoreListView m_lvList;
	private String m_strDevId;
	/**
	 * Local type names built from the finished type list and passed to the detail screen as
	 * FNC_TYPES.
	 */
	private String[] m_arrayTypeSelectors;

	/**
	 * Set once every card up to the reported total is held; a later GetRfidType reply that
	 * completes the type list then empties the rows first.
	 */
	private boolean m_bIsRecvFinished;
	// 已经发送的请求数目
	private int m_s32ReqCnt;

	// 是否在加载
	private boolean m_bIsLoading;

	/**
	 * Every card map received, in order, including those without a Code, together with the
	 * device's reported total and last offset.
	 */
	private StructMutilHashMapList m_stMutilHashMapList;
	/**
	 * Type strings accumulated across GetRfidType pages.
	 */
	private StructSettingListString m_stSettingListString;

	/**
	 * The long and short local type names are handed together to StringUtil.matchLocalStr to turn
	 * the device's type strings into display names.
	 */
	private String[] m_arrayRfidTypeLocal;
	private String[] m_arrayRfidTypeLocalShort;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strLabelName = arrayLabels[arrayLabels.length - 1];
				if ("GetRfidType".equals(strLabelName)) {
					StructSettingListString stSettingListString = XmlDevice.parseGetListType(
							document, "GetRfidType");
					if (null != stSettingListString) {
						// A continuing reply whose offset is below the number of types already
						// held is not appended; the request is repeated from that offset instead.
						if (stSettingListString.isM_bReqContinue()
								&& m_stSettingListString.getList().size() > stSettingListString
										.getOffset()) {
							byte[] bytesXml = XmlDevice.getList(m_strDevId,
									stSettingListString.getOffset(), "GetRfidType");
							NetManage.getSingleton().reqTap(m_handler,
									bytesXml, 41222);
						} else {
							if(m_bIsRecvFinished){
								m_list.clear();
								m_bIsRecvFinished = false;
								m_simpleTextAdapter.notifyDataSetChanged();
							}
							// 获取列表类型
							m_stSettingListString.getList().addAll(
									stSettingListString.getList());
							if (stSettingListString.isM_bReqContinue()) {
								byte[] bytesXml = XmlDevice.getList(m_strDevId,
										stSettingListString.getOffset(), "GetRfidType");
								NetManage.getSingleton().reqTap(m_handler,
										bytesXml, 41222);
							} else {
								// With no types at all the card list is never requested, and
								// m_bIsLoading stays true from onCreate.
								if (m_stSettingListString.getList().size() > 0) {
									List<String> listStr = StringUtil
											.matchLocalStr(m_stSettingListString
													.getList(), m_arrayRfidTypeLocalShort, 
													m_arrayRfidTypeLocal);
									m_arrayTypeSelectors = new String[listStr.size()];
									listStr.toArray(m_arrayTypeSelectors);
									byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRfid");
									NetManage.getSingleton().reqTap(m_handler,
											bytesXml, 41222);
									// Keeps onLoad from starting a second GetRfid chain while this
									// one runs.
									m_bIsLoading = true;
								}
							}
						}
					}
				} else if ("GetRfid".equals(strLabelName)) {
					StructMutilList stMutilList = XmlDevice.parseMultilList(
							document, "GetRfid");

					if (null != stMutilList) {
						for (int i = 0; i < stMutilList.getList().size(); i++) {
							@SuppressWarnings("unchecked")
							HashMap<String, String> mapLabel = (HashMap<String, String>) stMutilList
									.getList().get(i);
							// Entries without a Code get no row but are still appended to the map
							// list below, so row index and card index can differ.
							if (!mapLabel.containsKey("Code")
									|| null == mapLabel.get("Code")) {
								continue;
							}
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem.setXmlVal(mapLabel.get("Code"));

							// Numbering continues from the cards held before this page: with 10
							// held, a page of 5 whose third entry lacks a Code gives rows 11, 12,
							// 14 and 15 with selPositions 10, 11, 13 and 14.
							structEditItem.setOptionName(getString(R.string.setting_rfid_card) + 
									String.valueOf(m_stMutilHashMapList.getList().size()+1+i) + ":");
							structEditItem.setLabel("Code");
							structEditItem.setSelPosition(m_stMutilHashMapList.getList().size() + i);
							m_list.add(structEditItem);
						}
						// 加入界面显示list
						m_stMutilHashMapList.getList().addAll(
								stMutilList.getList());
						m_stMutilHashMapList.setTotal(stMutilList.getTotal());
						m_stMutilHashMapList.setOffset(stMutilList.getOffset());
						// Example: a page of 20 entries at offset 40 gives 60 as the next offset.
						int nextOffset = stMutilList.getList().size()
								+ stMutilList.getOffset();
						// m_s32ReqCnt counts follow-up requests in this batch, so a batch stops
						// after the ninth reply (the first plus eight more) unless the total is
						// reached sooner; onLoad resets it.
						if (m_s32ReqCnt >= 8
								|| nextOffset >= stMutilList.getTotal()) {
							m_simpleTextAdapter.notifyDataSetChanged();
							m_lvList.changeState(2);
							m_bIsLoading = false;
							// Only a held count equal to the total marks the list finished; a
							// batch cut off by the counter leaves more to fetch on pull.
							if(m_stMutilHashMapList.getTotal() == m_stMutilHashMapList.getList().size()) {
								m_lvList.changeState(3);
								m_bIsRecvFinished = true;
							}
							// Leaves the switch without chaining another request.
							break;
						}
						// 继续获取数据
						byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, "GetRfid");
						NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
						m_s32ReqCnt++;
						m_bIsLoading = true;
						m_simpleTextAdapter.notifyDataSetChanged();
					} else {
						// 数据接收失败
						m_lvList.changeState(3);
					}
				}
				break;
			}
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);

		setBackButton();
		setTitle(R.string.setting_rfid);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_lvList = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvList.setOnLoadListener(this);

		m_list = new ArrayList<StructXmlParam>();

		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvList.setAdapter(m_simpleTextAdapter);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(SettingRfidActivity.this,
						SettingSingleRfidActivity.class);
				intent.putExtra("TITLE", m_list.get(position)
						.getOptionName());
				intent.putExtra("POSITION", m_list.get(position).getSelPosition());
				// The map handed over is the one at the row's selPosition, not at the row
				// position.
				intent.putExtra("IT_HMDATA", (Serializable)m_stMutilHashMapList.getList().get(m_list.get(position).getSelPosition()));
				intent.putExtra("FNC_TYPES", m_arrayTypeSelectors);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The row position is the request code; POSITION is the card's index in the map list,
				// which also holds cards that have no row.
				SettingRfidActivity.this.startActivityForResult(intent, position);
			}
		});

		// The type list comes first; card rows are only requested once it is complete.
		byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "GetRfidType");
		NetManage.getSingleton()
				.reqTap(m_handler, bytesXml, 41222);

		// The handler reads these two lists, so they must exist before any reply to the request
		// above is handled.
		m_stSettingListString = new StructSettingListString();

		m_stMutilHashMapList = new StructMutilHashMapList();

		
		/** 获取XML值带中文逻辑*/
		m_arrayRfidTypeLocal = getResources().getStringArray(R.array.RfidCarFunction);
		m_arrayRfidTypeLocalShort = getResources().getStringArray(R.array.RfidCarFunctionShort);
		
		// Loading stays true until the first card batch ends, so a pull before then only changes
		// the list state.
		m_bIsLoading = true;

		m_s32ReqCnt = 0;
		
		m_bIsRecvFinished = false;

	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if(s32ResultCode == RESULT_OK){
			// POSITION is the card's index in the map list and falls back to the row index; the
			// request code itself is always the row index.
			int pos = intent.getIntExtra("POSITION", s32RequestCode);
			@SuppressWarnings("unchecked")
			HashMap<String, String> mapLabel = (HashMap<String, String>)intent.getSerializableExtra("IT_HMDATA");
			m_stMutilHashMapList.getList().set(pos, mapLabel);
			// Only the row's shown value is refreshed from the returned Code; its name and
			// selPosition are kept.
			m_list.get(s32RequestCode).setXmlVal(mapLabel.get("Code"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(final PullableLoadMoreListView pullableListView) {

		// The work is posted 1 ms later on a Handler bound to the calling thread's looper, not run
		// inside the callback.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The number of held cards doubles as the next offset to request.
				int nextOffset = m_stMutilHashMapList.getList().size();
				// Three outcomes: start a new batch when idle and cards remain, set state 1 while
				// a chain is running, otherwise set state 2.
				if(!m_bIsLoading && nextOffset < m_stMutilHashMapList.getTotal()){
					byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, "GetRfid");
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					m_bIsLoading = true;
					// 清空已经请求到响应数目
					m_s32ReqCnt = 0;
				}else if(m_bIsLoading) {
					m_lvList.changeState(1);
				}else{
					// 数据传输完毕
					m_lvList.changeState(2);
					m_bIsLoading = false;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

}
