/*
 * Shows the panel's event log, fetched from the device page by page. onCreate asks for the page at
 * offset 0. onLoad, called when the list reaches its end, asks for the page that starts at the
 * number of events already held. The handler appends each reply's events to m_stLogEvent, whose
 * list backs the adapter, and stores the total that the device reports. m_bIsLoading is true from
 * a request until its reply, so only one page is pending at a time.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterLogXml;
import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMutilList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * The panel's event log: each event it recorded (time, event, zone), loaded page by page with
 * Host/GetLog as the list is scrolled to its end.
 */
public class SettingPanelLogActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private String m_strDevId;
	private PullableLoadMoreListView m_lvLog;
	private AdapterLogXml m_adapterLogXml;
	/**
	 * Holds every loaded event and the device's total; its list is the adapter's data, so
	 * appending to it and notifying shows the new rows.
	 */
	private StructLogEvent m_stLogEvent;
	private boolean m_bIsLoading;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_panel_log);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_stLogEvent = new StructLogEvent();
		m_lvLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_adapterLogXml = new AdapterLogXml(this, m_stLogEvent.getM_list(), AdapterLogXml.TYPE_ALARM);
		m_lvLog.setAdapter(m_adapterLogXml);
		m_lvLog.setOnLoadListener(this);

		reqLog(0);
	}

	/**
	 * The offset is the number of events already held, so each page starts where the last one
	 * ended.
	 */
	private void reqLog(int s32Offset) {
		byte[] bytesXml = XmlDevice.getList(m_strDevId, s32Offset, "GetLog");
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		m_bIsLoading = true;
		changeState(1);
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// Asks for the next page only when none is pending and more events remain.
		int s32Offset = m_stLogEvent.getM_list().size();
		if (!m_bIsLoading && s32Offset < m_stLogEvent.getTotal()) {
			reqLog(s32Offset);
			m_lvLog.changeState(1);
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			String[] arrayLabels = stDocument.getArrayLabels();
			// Replies to other commands are left for other handlers.
			if (!"GetLog".equals(arrayLabels[arrayLabels.length - 1])) {
				return false;
			}
			changeState(0);
			// Cleared before parsing, so a reply that fails to parse still lets later loads go
			// out.
			m_bIsLoading = false;
			StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetLog");
			// A reply that can't be parsed shows a failure tip and ends loading for the list.
			if (stMutilList == null) {
				ToastUtil.showTips(R.string.all_refresh_fail);
				m_lvLog.finishAllLoading();
				return false;
			}
			for (HashMap<String, String> hmLog : stMutilList.getList()) {
				// Only Time, Cid and Num are taken from each entry; the event's other fields are
				// left at 0 or null.
				m_stLogEvent.addLog(XmlDevice.getStrResult(hmLog.get("Time")), XmlDevice.getStrResult(hmLog.get("Cid")),
						XmlDevice.getS32Value(hmLog.get("Num")), 0, 0, null, 0, null, null);
			}
			m_stLogEvent.setTotal(stMutilList.getTotal());
			m_adapterLogXml.notifyDataSetChanged();
			// With a total of 45 and 20 events held, the list goes back to state 2, and the next
			// scroll to the end asks for offset 20; at 45 of 45, loading ends.
			if (m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal()) {
				m_lvLog.finishAllLoading();
			} else {
				m_lvLog.changeState(2);
			}
			return false;
		}
	});

	/** 0 stops and hides the loading animation, 1 shows and starts it. */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
