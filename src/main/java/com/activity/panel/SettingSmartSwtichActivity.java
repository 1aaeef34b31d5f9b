/*
 * Lists the panel's smart switches and turns them on or off on the device. onCreate asks
 * Host/GetSmartSwitch for the first page, and the handler appends each page's switches and asks
 * for the next until the reported total is listed. Flipping a switch in the adapter sends
 * Host/SetSmartSwitch for that row and stores the row in m_s32SetPos. When the reply arrives, the
 * handler uses that row to keep or undo the flip, then resets it to -1.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The panel's smart switches, each with its on/off state. The list comes page by page from
 * Host/GetSmartSwitch; turning a switch sends Host/SetSmartSwitch with its position and state.
 */
public class SettingSmartSwtichActivity extends MaBaseActivity {
	private String m_strDevId;
	private ListView m_lvList;
	private List<StructEditItem> m_listEditItem;
	private MaSimpleEditAdapter m_adapterSimpleEdit;
	/**
	 * -1 while no set is pending; otherwise the row whose set is waiting for a reply.
	 */
	private int m_s32SetPos = -1;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_smart_switch);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listEditItem = new ArrayList<StructEditItem>();
		m_adapterSimpleEdit = new MaSimpleEditAdapter(this, m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_adapterSimpleEdit.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String strEnable) {
				// One change at a time: a flip made while a set is pending is put back.
				if (m_s32SetPos != -1) {
					m_adapterSimpleEdit.updateCheckStatus(s32Position, !"T".equals(strEnable));
					m_adapterSimpleEdit.notifyDataSetChanged();
					return;
				}
				// The row position is sent as Pos and the new value as Status, in that field
				// order.
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				// The row index goes after the "|"; the text before it is sent as it stands.
				hmLabel.put("Pos", "S32,0,255|" + s32Position);
				hmLabel.put("Status", "BOL|" + strEnable);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSmartSwitch", hmLabel,
						new String[] { "Pos", "Status" });
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				// Recorded after sending, and read by the handler when the SetSmartSwitch reply
				// arrives.
				m_s32SetPos = s32Position;
				changeState(1);
			}
		});

		reqList(0);
	}

	private void reqList(int s32Offset) {
		byte[] bytesXml = XmlDevice.getList(m_strDevId, s32Offset, "GetSmartSwitch");
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			String[] arrayLabels = stDocument.getArrayLabels();
			String strLabel = arrayLabels[arrayLabels.length - 1];
			if ("GetSmartSwitch".equals(strLabel)) {
				changeState(0);
				StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), strLabel);
				// A failed list reply stops the paging, so no further page is requested.
				if (stMutilList == null) {
					ToastUtil.showTips(R.string.all_ctrl_fail);
					return false;
				}
				for (HashMap<String, String> hmSwitch : stMutilList.getList()) {
					StructEditItem structEditItem = new StructEditItem(XmlDevice.getStrResult(hmSwitch.get("Name")), null, 14);
					// A switch counts as on only when the reply's Status is "T"; any other value
					// counts as off.
					structEditItem.setEnable("T".equals(XmlDevice.getStrResult(hmSwitch.get("Status"))));
					// The icon shows the state: 1 on, 0 off.
					structEditItem.setStatus(structEditItem.isEnable() ? 1 : 0);
					m_listEditItem.add(structEditItem);
				}
				m_adapterSimpleEdit.notifyDataSetChanged();
				// The pages follow one another until every switch is listed.
				if (!stMutilList.getList().isEmpty() && m_listEditItem.size() < stMutilList.getTotal()) {
					// With a total of 10 and 8 listed, the next request starts at offset 8. An
					// empty page stops the loop even if fewer than the total are listed, so a
					// short reply can't keep requesting forever.
					reqList(m_listEditItem.size());
				}
			} else if ("SetSmartSwitch".equals(strLabel)) {
				changeState(0);
				if (XmlDevice.parseReqIsSuccess(stDocument.getDocument())) {
					// On success, the icon takes the enable state that the row now holds.
					m_listEditItem.get(m_s32SetPos).setStatus(m_listEditItem.get(m_s32SetPos).isEnable() ? 1 : 0);
					m_adapterSimpleEdit.notifyDataSetChanged();
					ToastUtil.showTips(R.string.all_ctrl_success);
				} else {
					// The switch keeps its former state.
					StructEditItem structEditItem = m_listEditItem.get(m_s32SetPos);
					m_adapterSimpleEdit.updateCheckStatus(m_s32SetPos, !structEditItem.isEnable());
					m_adapterSimpleEdit.notifyDataSetChanged();
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				// Cleared after either outcome, so the next flip can be sent.
				m_s32SetPos = -1;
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
