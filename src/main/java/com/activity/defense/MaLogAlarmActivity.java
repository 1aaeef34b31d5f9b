/*
 * Pages through one device's log for the current local day. onLoad, called by the pull-to-load
 * list, sends Client/GetLog with Offset set to the number of rows already held. The handler
 * appends the returned rows to m_stLogEvent, records Total, and sets the list state. m_bIsLoading
 * allows only one request at a time, and m_bIsLoaded keeps the end-of-list check off until Total
 * is known. A subclass can change the title, the log Type and the adapter kind through the three
 * protected fields.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Today's alarm log of a device (Client/GetLog, Type ALARM), one page at a time: the first page
 * when the list shows, the next one at each pull up until Total rows are there.
 */
public class MaLogAlarmActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	/**
	 * These fields are protected so a subclass can set them in an instance initializer. That
	 * initializer runs after these assignments and before onCreate reads the values.
	 */
	protected int m_s32TitleId = R.string.setting_dev_log_alarm;
	protected String m_strLogType = "TYP,ALARM|0";
	protected int m_s32AdapterType = AdapterLogXml.TYPE_ALARM;

	private String m_strDevId;
	private String m_strTimeS;
	private String m_strTimeE;
	private String[] m_arrayLabel;
	private PullableLoadMoreListView m_lvLog;
	private AdapterLogXml m_adapterLogXml;
	private StructLogEvent m_stLogEvent;
	/**
	 * True while a GetLog request is outstanding. onLoad ignores calls until the answer clears it,
	 * so the same offset is never requested twice at once.
	 */
	private boolean m_bIsLoading;
	/**
	 * Set after the first successful page. Before that Total is unknown, so onLoad skips the
	 * end-of-list check.
	 */
	private boolean m_bIsLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(m_s32TitleId);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
		m_stLogEvent = new StructLogEvent();

		Calendar calendar = Calendar.getInstance();
		// The day is written as year.month.day with zero padding. Calendar months count from 0, so
		// the +1 turns month index 2 into 03.
		String strDay = String.format("%d.%02d.%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		// Start and end cover the whole local day from 00:00:00 to 23:59:59, in the same dotted
		// format with time appended.
		m_strTimeS = strDay + ".00.00.00";
		m_strTimeE = strDay + ".23.59.59";

		m_lvLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_adapterLogXml = new AdapterLogXml(this, m_stLogEvent.getM_list(), m_s32AdapterType);
		m_lvLog.setAdapter(m_adapterLogXml);
		m_lvLog.setOnLoadListener(this);
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		if (m_bIsLoading) {
			return;
		}
		// Once every row is held, the list is set to state 3 and no request is sent.
		if (m_bIsLoaded && m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal()) {
			m_lvLog.changeState(3);
			return;
		}
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("TimeS", "DTA,19|" + m_strTimeS);
		hmLabel.put("TimeE", "DTA,19|" + m_strTimeE);
		hmLabel.put("Type", m_strLogType);
		// Offset equals the number of rows already held, so each page continues where the previous
		// one ended.
		hmLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog", hmLabel, m_arrayLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		m_bIsLoading = true;
		m_lvLog.changeState(1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				if ("GetLog".equals(arrayLabels[arrayLabels.length - 1])) {
					m_bIsLoading = false;
					StructMuxData muxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
					// A null or failed answer adds no rows. m_bIsLoading has already been cleared,
					// so a later onLoad can send the same offset again.
					if (null == muxData || !XmlDevice.parseReqIsSuccess(stDocument.getDocument())) {
						ToastUtil.showTips(R.string.all_refresh_fail);
						m_lvLog.changeState(3);
						return false;
					}
					m_bIsLoaded = true;
					if (null != muxData.getMapLabel()) {
						// Total is updated only when the answer carries a label map; otherwise the
						// earlier value stays.
						m_stLogEvent.setTotal(XmlDevice.getS32Value(muxData.getMapLabel().get("Total")));
					}
					if (null != muxData.getListData()) {
						for (HashMap<String, String> hmLabel : muxData.getListData().getLabelData()) {
							m_stLogEvent.addLog(XmlDevice.getLabelResult(hmLabel.get("Time")),
									XmlDevice.getLabelResult(hmLabel.get("Cid")),
									XmlDevice.getS32Value(hmLabel.get("Num")),
									XmlDevice.getS32Value(hmLabel.get("OptCode")),
									XmlDevice.getS32Value(hmLabel.get("OptType")),
									XmlDevice.getLabelResult(hmLabel.get("Operator")),
									XmlDevice.getS32Value(hmLabel.get("Event")), null, null);
						}
					}
					m_adapterLogXml.notifyDataSetChanged();
					// The list state is 3 once the rows reach Total, otherwise 2. For example,
					// with Total 45 the state is 2 after 20 rows and 3 after 45.
					m_lvLog.changeState(m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal() ? 3 : 2);
				}
			}
			return false;
		}
	});
}
