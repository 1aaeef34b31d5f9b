/*
 * Lists a host's scenes, marks the current one, and runs a scene when its row is tapped. onCreate
 * reads the device id, builds the list and asks for the first page of SceneList. The handler then
 * chains requests: it asks for the next page at the offset reached so far, and once paging ends it
 * asks GetCurrentScene which scene to tick. All requests go through reqTap and come back to the
 * same handler, which uses the last label of the answer to tell them apart. Two lists,
 * m_listSceneNo and m_listStructEditItem, hold one entry per scene at the same index.
 */
package com.activity.defense;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Tab "Scenes" of MaAndroidHostMainActivity: the host's scenes (Home/SceneList, paged), the
 * current one ticked (Home/GetCurrentScene); a tap runs the scene (Home/CtrlScene).
 */
public class MaAndroidHostScenesActivity extends Activity {
	private String m_strDevId;
	/**
	 * Scene numbers kept in the same order as the rows, so row i runs scene m_listSceneNo.get(i).
	 * Both lists only grow, by one entry per scene received.
	 */
	private List<Integer> m_listSceneNo;
	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_adapter;
	private LoadingDialog m_dialogWait;
	/**
	 * The number from the last tap is kept here because the CtrlScene answer is only checked for
	 * success; this value then decides which row gets ticked.
	 */
	private int m_s32CtrlSceneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_android_host_scenes);

		HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		// Without the map there is no device id to address, so the screen closes before any
		// request is sent.
		if (null == hmData) {
			finish();
			return;
		}
		m_strDevId = (String) hmData.get("DevId");
		m_dialogWait = new LoadingDialog(this);

		m_listSceneNo = new ArrayList<Integer>();
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_adapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		ListView lvScene = (ListView) findViewById(R.id.lv_scene);
		lvScene.setAdapter(m_adapter);
		lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_s32CtrlSceneNo = m_listSceneNo.get(position);
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("SceneNo", XmlDevice.setS32Value(m_s32CtrlSceneNo));
				reqTap("CtrlScene", hmLabel, null);
			}
		});

		// This starts the chain at offset 0: scene pages first, then the current scene.
		reqSceneList(0);
	}

	private void reqSceneList(int s32Offset) {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		reqTap("SceneList", hmLabel, new String[] { "Ln", "Total", "Offset" });
	}

	private void reqTap(String strThirdLabel, HashMap<String, String> hmLabel, String[] arrayLabel) {
		// Every request shows the wait dialog. The handler dismisses it for any CMD_XML answer,
		// whether it reports success or failure.
		m_dialogWait.show();
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", strThirdLabel, hmLabel, arrayLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/** Ticks the scene with this number and no other. */
	private void showCurrentScene(int s32SceneNo) {
		for (int i = 0; i < m_listSceneNo.size(); i++) {
			// An Integer compared with an int is unboxed, so this compares values; for scene 3,
			// only rows holding 3 are ticked and every other row is cleared.
			m_listStructEditItem.get(i).setSelected(m_listSceneNo.get(i) == s32SceneNo);
		}
		m_adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only CMD_XML messages are handled here; any other message is left unconsumed.
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			m_dialogWait.dismiss();
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label of the answer names the request it belongs to: SceneList,
			// GetCurrentScene or CtrlScene.
			String strLabel = arrayLabels[arrayLabels.length - 1];
			// A failed answer to any request only shows a toast. During paging this also ends the
			// chain, since no further request is sent.
			if (!XmlDevice.parseReqIsSuccess(document)) {
				ToastUtil.showTips(R.string.all_ctrl_fail);
			} else if ("SceneList".equals(strLabel)) {
				HashMap<String, Object> hmLabel = XmlDevice.parseLnList(document, arrayLabels);
				List<HashMap<String, Object>> listLn = (List<HashMap<String, Object>>) hmLabel.get("Ln");
				if (null != listLn) {
					for (HashMap<String, Object> hmScene : listLn) {
						m_listSceneNo.add(XmlDevice.getS32Value((String) hmScene.get("SceneNo")));
						m_listStructEditItem.add(new StructEditItem(
								XmlDevice.getStrValue((String) hmScene.get("Name")), "", 8));
					}
				}
				m_adapter.notifyDataSetChanged();
				int s32Total = XmlDevice.getS32Value((String) hmLabel.get("Total"));
				// Another page is requested only if this page had rows and fewer than Total have
				// arrived. For example, with Total 25 and pages of 10 rows, the offsets are 0, 10
				// and 20, followed by GetCurrentScene. An empty page also ends the loop, even
				// below Total.
				if (null != listLn && !listLn.isEmpty() && m_listSceneNo.size() < s32Total) {
					reqSceneList(m_listSceneNo.size());
				} else {
					reqTap("GetCurrentScene", new HashMap<String, String>(), new String[] { "SceneNo" });
				}
			} else if ("GetCurrentScene".equals(strLabel)) {
				// The current scene number is read from the SceneNo element of the answer's third
				// level.
				showCurrentScene(XmlDevice.getS32Value(XmlDevice.parseThird(document).get("SceneNo")));
			} else if ("CtrlScene".equals(strLabel)) {
				ToastUtil.showTips(R.string.all_ctrl_success);
				// After a successful run, the tapped scene is ticked directly rather than read
				// back from the host.
				showCurrentScene(m_s32CtrlSceneNo);
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (null != m_dialogWait && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
}
