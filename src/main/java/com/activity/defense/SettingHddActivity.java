/*
 * Lists a device's storage volumes and lets the user format one with a long press. The disk list
 * is fetched in pages: onCreate asks for offset 0, and processGetHdd adds a row for each volume.
 * It then asks for the next offset until the running count reaches the reported total. A confirmed
 * long press sends a FormatHardDisk request with the row's id as its position. One handler
 * receives both kinds of reply, dismisses the loading dialog and routes each reply by the last
 * label of the returned document.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingHddActivity extends MaBaseActivity {
	/*************************************
	 * 获取硬盘信息
	 **************************************/
	// 硬盘信息
	private static String m_strSecondLabel = "Client";
	/**
	 * Third label of the list request; the handler also compares reply labels against it.
	 */
	private static String m_strThirdLabelGet = "GetHardDiskList";

	private LinearLayout m_llRoot;
	private ListView m_lvSettingSystem;
	private TextView m_tvPrompt;

	private String m_strDevId;
	/**
	 * Device type from the launching intent; it decides which prompt text appears above the list.
	 */
	private long m_s64DevType;

	/**
	 * Accumulates the raw entries of every page; total and offset come from the latest page.
	 */
	private StructMuxList m_stMutlHashMapList;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Shared by the paging and format requests, and cleared before each fill so it holds only that
	 * request's field.
	 */
	private HashMap<String, String> m_hmEditLabel;

	/** 正在加载窗口 **/
	private LoadingDialog m_dialogWait;

	AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter listAdapter = parent.getAdapter();
			// Because a header view was added, ListView wraps the adapter, and the header row
			// reports a negative id and is skipped here. Other rows pass on the id supplied by
			// AdapterXmlParam.
			final long s32Position = listAdapter.getItemId(position);
			if (s32Position < 0) {
				return false;
			}
			showUserDialog(s32Position);
			return true;
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: { // 网络返回
				StructDocument stDocument = (StructDocument) msg.obj;
				Document doc = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String _strThirdLabel = arrayLabels[arrayLabels.length - 1];

				// The wait dialog closes on any XML reply, including each page of the list.
				m_dialogWait.dismiss();

				if (_strThirdLabel.equals(m_strThirdLabelGet)) { // 获取硬盘信息
					// 分页返回时提示只添加一次
					if (m_tvPrompt.getParent() == null) {
						m_llRoot.addView(m_tvPrompt, 1);
					}
					processGetHdd(doc);
				} else if (_strThirdLabel.equals("FormatHardDisk")) {
					// On a format reply, success shows a notice dialog and failure shows a toast.
					if (XmlDevice.parseReqIsSuccess(doc)) {
						showPromptDralog();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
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
		setTitle(R.string.setting_save_info);
		setBackButton();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_hmEditLabel = new HashMap<String, String>();

		m_stMutlHashMapList = new StructMuxList();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewHead = inflater.inflate(R.layout.item_head_three_column, null);
		m_lvSettingSystem.addHeaderView(viewHead);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingSystem.setAdapter(m_adapterXmlParam);
		m_lvSettingSystem.setOnItemLongClickListener(m_onItemLongClickListener);

		m_dialogWait = new LoadingDialog(this);

		m_tvPrompt = new TextView(this);
		LinearLayout.LayoutParams _param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_param.setMargins(20, 0, 20, 0);
		m_tvPrompt.setLayoutParams(_param);
		// When DeviceUtil.checkIsIpc is true the TF-card prompt is shown; otherwise the hard-disk
		// long-press prompt is shown.
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_tvPrompt.setText(R.string.setting_tf_card_info_prompt);
		} else {
			m_tvPrompt.setText(R.string.setting_hdd_long_formatint);
		}
		m_tvPrompt.setGravity(Gravity.CENTER);
		m_tvPrompt.setTextSize(14);
		m_tvPrompt.setBackgroundResource(R.color.transparent);

		HashMap<String, String> hmEditLabel2 = new HashMap<String, String>();
		// The first request starts at offset 0; Total, Offset and Ln are the labels named in it.
		hmEditLabel2.put("Offset", "S32,0,0|0");
		byte[] Tap = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, hmEditLabel2, new String[] { "Total", "Offset", "Ln" });
		NetManage.getSingleton().reqTap(m_handler, Tap, 41222);
		m_dialogWait.show();

	}

	private void showPromptDralog() {
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
		_builder.setTitle(R.string.all_tips);
		_builder.setMessage(R.string.setting_hdd_formatint);
		_builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog _dialog = _builder.create();
		_dialog.show();

	}

	/**
	 * 处理获取硬盘信息
	 * 
	 * @param document
	 */
	private void processGetHdd(Document document) {
		// Nothing happens if the reply cannot be parsed into a list.
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(document, m_strSecondLabel, m_strThirdLabelGet);
		if (stMutilList != null) {
			String[] hddStatusName = getResources().getStringArray(R.array.HddStatusName);

			for (int i = 0; i < stMutilList.getLabelData().size(); i++) { // 显示设备的每一个硬盘状态
				HashMap<String, String> hmLabel = (HashMap<String, String>) stMutilList.getLabelData().get(i);
				StructXmlParam structEditItem = new StructXmlParam();
				// A volume gets a row only when it has TotalVol. UnusedVol and a status name are
				// added when present, and a status index at or beyond the end of HddStatusName
				// leaves the status blank.
				if (hmLabel.containsKey("TotalVol") && null != hmLabel.get("TotalVol")) {
					structEditItem.setTitle(XmlDevice.getStrResult(hmLabel.get("TotalVol")));
					if (hmLabel.containsKey("UnusedVol") && null != hmLabel.get("UnusedVol")) {
						structEditItem.setContent(XmlDevice.getStrResult(hmLabel.get("UnusedVol")));
					}
					if (hmLabel.containsKey("Status") && null != hmLabel.get("Status")) {
						int s32Status = XmlDevice.getS32Value(hmLabel.get("Status"));
						if (s32Status < hddStatusName.length) {
							structEditItem.setContent2(hddStatusName[s32Status]);
						}
					}
					structEditItem.setType(24);
					m_listStructXmlParam.add(structEditItem);
				}
			}
			m_stMutlHashMapList.getLabelData().addAll(stMutilList.getLabelData());
			m_stMutlHashMapList.setTotal(stMutilList.getTotal());
			m_stMutlHashMapList.setOffset(stMutilList.getOffset());

			// 是否需要再次请求
			int s32NextOffset = stMutilList.getLabelData().size() + stMutilList.getOffset();
			if (s32NextOffset < stMutilList.getTotal()) {
				m_hmEditLabel.clear();
				m_hmEditLabel.put("Offset", "S32,0,65535|" + s32NextOffset);
				byte[] Tap = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, new String[] { "Offset" });
				NetManage.getSingleton().reqTap(m_handler, Tap, 41222);
			}
			// Rows are read-only here; the list refreshes after every page, so rows appear as
			// pages arrive.
			m_adapterXmlParam.setContentEditMode(false);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private void showUserDialog(final long s32Position) {
		AlertDialog.Builder _builderDelete = new AlertDialog.Builder(this);
		_builderDelete.setTitle(R.string.all_tips);
		// The message shows the id plus one, while the request sends the id unchanged; for
		// example, id 0 reads as disk 1 and sends Pos 0.
		_builderDelete.setMessage(getString(R.string.setting_hdd_tips_format) + " " + (s32Position + 1) + "?");
		_builderDelete.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		_builderDelete.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
				reqHddFormat(s32Position);
			}
		});
		_builderDelete.create().show();
	}

	/**
	 * 请求格式化硬盘
	 * 
	 * @param s32Position
	 */
	private void reqHddFormat(long s32Position) {
		if (null != m_hmEditLabel) {
			m_hmEditLabel.clear();
			// Pos carries the long-pressed row's id, and the wait dialog stays open until the
			// reply arrives.
			m_hmEditLabel.put("Pos", "S32,0,65535|" + s32Position);
			byte[] Tap = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, "FormatHardDisk", m_hmEditLabel, new String[] { "Pos" });
			NetManage.getSingleton().reqTap(m_handler, Tap, 41222);
			m_dialogWait.show();
		}
	}

}
