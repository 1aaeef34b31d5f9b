/*
 * Lists the alarm event codes that a device reports and opens a per-event settings screen when a
 * row is tapped. A GetEvents request is sent in onCreate, and each reply comes back to m_handler.
 * m_handler appends the page to m_stAlarmEventTypes and keeps requesting the next offset
 * automatically, up to a cap. It then rebuilds the visible rows from every code held so far.
 * onLoad, which runs on the list's pull-to-load-more, starts another batch when the device has
 * more codes and no request is outstanding. m_bIsLoading and m_reqCnt are shared between the two
 * paths to keep one chain of requests running at a time.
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
import com.tech.custom.PullableLoadMoreListView.OnLoadListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingListString;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity implements OnLoadListener{
	private PullableLoadMoreListView m_lvAlarmEvents;
	private String m_strDevId;
	/**
	 * Raw event codes from every reply so far, plus the device's paging data: total, offset and
	 * continue flag. Index i here is the code shown in row i of m_listEvent.
	 */
	private StructSettingListString m_stAlarmEventTypes;
	private List<StructEditItem> m_listEvent;
	private List<String> m_listEventNames;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * True from the moment a GetEvents request is sent until a batch is turned into rows, so
	 * onLoad does not start a second chain of requests.
	 */
	private boolean m_bIsLoading;
	/**
	 * Counts the automatic follow-up requests in the current batch. It is reset to 0 whenever a
	 * new batch starts.
	 */
	private int m_reqCnt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.alarm_system);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		m_lvAlarmEvents = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvAlarmEvents.setOnLoadListener(this);
		m_listEvent = new ArrayList<StructEditItem>();
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(SettingAlarmInfoActivity.this, 
				m_listEvent);
		m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);
		m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row built in m_handler has type 9. Rows are created one per code, in
				// order, so the code at the same position in m_stAlarmEventTypes is the CID of the
				// tapped row.
				if (m_listEvent.get(position).getType() == 9){
					Intent intent = new Intent(SettingAlarmInfoActivity.this, 
							SettingSingleAlarmInfoActivity.class);
					intent.putExtra("TITLE", m_listEvent.get(position).getTitle());
					intent.putExtra("CID", m_stAlarmEventTypes.getList().get(position));
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		byte[] bReq = XmlDevice.getList(m_strDevId, 0, "GetEvents");
		NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
		
		m_stAlarmEventTypes = new StructSettingListString();
		m_listEventNames = new ArrayList<String>();
		m_bIsLoading = true;
		m_reqCnt = 0;
	}
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// A new batch starts only when no request is outstanding, fewer codes are held
				// than the device's total, and the last reply's continue flag is set.
				if (!m_bIsLoading && (m_stAlarmEventTypes.getList().size() < m_stAlarmEventTypes.getTotal()) &&
						m_stAlarmEventTypes.isM_bReqContinue()){
					byte[] bReq = XmlDevice.getList(m_strDevId, 
							m_stAlarmEventTypes.getOffset(), "GetEvents");
					NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
					m_bIsLoading = true;
					m_reqCnt = 0;
				}else if (m_bIsLoading){
					m_lvAlarmEvents.changeState(1);
				}else{
					m_lvAlarmEvents.changeState(2);
					m_bIsLoading = false;
				}
			}
		};
		// The check runs in a message delivered 1 ms later, not inside the listener call itself.
		handler.sendEmptyMessageDelayed(0, 1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDoc = (StructDocument) msg.obj;
				String[] arrayLabel = stDoc.getArrayLabels();
				// The last label of the reply document tells which request it answers.
				String label = arrayLabel[arrayLabel.length - 1];
				if (label.equals("GetEvents")){
					StructSettingListString stData = XmlDevice.parseGetListType(stDoc.getDocument(), "GetEvents");
					if (stData == null){
						// A reply that cannot be parsed sets state 3 and leaves the held codes
						// unchanged.
						m_lvAlarmEvents.changeState(3);
					}else{
						// If the device says more remains but the local list already holds more
						// codes than the reply's offset, the page is not appended. The request is
						// sent again from the reply's offset instead.
						if (stData.isM_bReqContinue() && m_stAlarmEventTypes.getList().size() > stData.getOffset()){
							byte[] bReq = XmlDevice.getList(m_strDevId, 
									stData.getOffset(), "GetEvents");
							NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
						}else{
							m_simpleTextAdapter.notifyDataSetChanged();
							m_stAlarmEventTypes.getList().addAll(stData.getList());
							m_stAlarmEventTypes.setM_bReqContinue(stData.isM_bReqContinue());
							m_stAlarmEventTypes.setOffset(stData.getOffset());
							m_stAlarmEventTypes.setTotal(stData.getTotal());
							
							// Example: the request from onCreate or onLoad goes out with m_reqCnt
							// at 0. Replies 1 to 6 each send the next request and raise the count
							// to 6. Reply 7 fails the check, so a batch covers up to seven pages
							// before the rows are rebuilt.
							if ((m_reqCnt < 6) &&stData.isM_bReqContinue()){
								byte[] bReq = XmlDevice.getList(m_strDevId, 
										stData.getOffset(), "GetEvents");
								NetManage.getSingleton().reqTap(m_handler, bReq, 41222);
								m_reqCnt ++;
								m_bIsLoading = true;
							}else{
								if (m_stAlarmEventTypes.getList().size() > 0){
									m_listEventNames.clear();
									for (int i = 0; i < m_stAlarmEventTypes.getList().size(); i++) {
										String cid = m_stAlarmEventTypes.getList().get(i);
										try{
											// A code with no known text, or one whose lookup
											// throws, is shown as the raw code.
											if (cid != null && AlarmUtil.getAlarmtString(cid) != null){
												m_listEventNames.add(AlarmUtil.getAlarmtString(cid));		
											}else{
												m_listEventNames.add(cid);
											}
										}catch(Exception e){
											e.printStackTrace();
											m_listEventNames.add(cid);
										}
									}
									
									// The rows are rebuilt from scratch so they stay one-to-one
									// with the codes, in order, which the click handler relies on.
									m_listEvent.clear();
									for (int i = 0; i < m_listEventNames.size(); i++) {
										StructEditItem stEditItem = new StructEditItem(m_listEventNames.get(i), "", 9);
										m_listEvent.add(stEditItem);
									}
									m_simpleTextAdapter.notifyDataSetChanged();
									m_lvAlarmEvents.changeState(2);
									m_bIsLoading = false;
									// State 3 is set once the number of codes held equals the
									// device's total.
									if(m_stAlarmEventTypes.getTotal() == m_stAlarmEventTypes.getList().size())
										m_lvAlarmEvents.changeState(3);
								}else{
									m_bIsLoading = false;
									m_lvAlarmEvents.changeState(3);
								}
							}
						}
					}
				}
				break;
			}
			return false;
		}
	});
	
}
