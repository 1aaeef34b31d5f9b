/*
 * Lists the video channels of one device and opens an editor for a chosen channel. The list is
 * loaded page by page. reqGetChInfo sends a "GetChInfo" request for one offset, and the reply
 * comes back to m_handler. The handler passes it to processGetChannel, which adds the rows and
 * requests the next offset until Total is reached. Two lists stay index-aligned:
 * m_listStructXmlParam is what the adapter shows, and m_stMuxList keeps the raw label maps, so a
 * clicked position can find its channel data. Any successful return from the editor reloads the
 * whole list from offset 0.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVideoChannelActivity extends MaBaseActivity {
	private Context m_context;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	private String m_strDevId;
	/**
	 * Together with the device id, these labels name the request. Replies are routed by comparing
	 * their last label with m_strThirdLabelGet.
	 */
	private String m_strSecondLabel = "Client";
	private String m_strThirdLabelGet = "GetChInfo";

	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * Holds the raw label map of every shown row, in the same order as m_listStructXmlParam. Only
	 * its label data, Total and Offset are used.
	 */
	private StructMuxList m_stMuxList;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				// The loading spinner stops on every XML reply, before the label is checked, and
				// restarts only when a new load begins.
				changeState(0);
				if (lastLabel.equals(m_strThirdLabelGet)) {
					processGetChannel(stDocument);
				}

			}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		setTitle(R.string.setting_video_channel);
		setBackButton();

		m_context = this;

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		ListView lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_stMuxList = new StructMuxList();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		lvSettingSystem.setAdapter(m_adapterXmlParam);
		lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// This lookup is valid because processGetChannel adds each row to both lists in
				// the same step, so a position means the same channel in each.
				HashMap<String, String> hmData = (HashMap<String, String>) m_stMuxList.getLabelData().get(s32Position);
				if (hmData.containsKey("Mode") && hmData.get("Mode") != null) {
					int s32Val = XmlDevice.getS32Value(hmData.get("Mode"));
					// Only rows whose Mode is 1 open the channel editor. A click on any other row
					// does nothing.
					if (s32Val == 1) {
						Intent intent = new Intent(m_context, SettingVideoChannelIpcActivity.class);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_HMDATA", hmData);
						// The request code is the list position, but onActivityResult ignores it
						// and simply reloads everything.
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});

		// The first load always starts at offset 0, which also clears any old rows.
		reqGetChInfo(0);
		changeState(1);
	}

	/**
	 * A reply for offset 0 starts a load or reload, so the list is cleared before refilling.
	 * Later pages append instead.
	 */
	private void processGetChannel(StructDocument stDocument) {
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Client", m_strThirdLabelGet);
		if (stMutilList != null) {
			if (m_listStructXmlParam != null && stMutilList.getOffset() == 0) {
				// 列表全部清空
				m_listStructXmlParam.clear();
				m_stMuxList.getLabelData().clear();
			}

			for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
				HashMap<String, String> hmLabel = (HashMap<String, String>) stMutilList.getLabelData().get(i);
				StructXmlParam structEditItem = new StructXmlParam();

				// Rows without a Ch value are skipped in both lists, which keeps the two lists
				// aligned.
				if (hmLabel.containsKey("Ch") && hmLabel.get("Ch") != null) {
					structEditItem.setType(22);
					structEditItem.setMapLabel(hmLabel);
					m_listStructXmlParam.add(structEditItem);
					m_stMuxList.getLabelData().add(stMutilList.getLabelData().get(i));
				}
			}
			m_stMuxList.setTotal(stMutilList.getTotal());
			m_stMuxList.setOffset(stMutilList.getOffset());

			// Paging: with Total 25 and 10 rows per reply, offsets run 0, 10, 20. At 30 ≥ 25 the
			// load stops. The adapter is told to refresh after every page.
			m_adapterXmlParam.notifyDataSetChanged();
			// The next offset counts every row that was received, including rows skipped for
			// having no Ch. Paging therefore follows the device's numbering, not the number of
			// rows shown.
			int nextOffset = stMutilList.getLabelData().size()
					+ stMutilList.getOffset();
			if (nextOffset < stMutilList.getTotal()) {// 当前接收数据加偏移数小于列表总数
				reqGetChInfo(nextOffset);
			}
		}
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if (s32ResultCode == RESULT_OK) {
			// The editor only returns RESULT_OK after a successful save, so the list is fetched
			// again from the start to show the change.
			reqGetChInfo(0);
			changeState(1);
		}
	}

	private void reqGetChInfo(int offset) {
		HashMap<String, String> m_hmLabel = new HashMap<String, String>();
		// The only parameter is Offset. The ordered label array asks for Total, Offset and Ln to
		// appear in that order.
		m_hmLabel.put("Offset", XmlDevice.setS32Value(offset));

		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
				m_strThirdLabelGet, m_hmLabel, new String[] { "Total", "Offset", "Ln" });
		// The reply comes back to m_handler as a CMD_XML message that carries a StructDocument.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/**
	 * 控制控件显示的状态
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:// 停止
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		case 1:// 等待搜索
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
