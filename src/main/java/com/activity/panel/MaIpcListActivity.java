/*
 * Lists the IP cameras attached to a panel device and lets a long press open an action popup. Each
 * onResume sends an IpcList request through NetManage. The reply on m_handler replaces m_listIpc,
 * which AdapterIpc reads directly, and then refreshes the list. A delete confirmed in
 * showUserDialog sends IpcDel and shows a wait dialog, which the IpcDel reply dismisses. The popup
 * is a PopupView placed inside layout_popup; a mask view becomes visible while the popup is shown,
 * and tapping the mask closes it.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.PopupView;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaIpcListActivity extends MaBaseActivity {
	private ListView m_lvIpc;
	private AdapterIpc m_adpaterIpc;
	private String m_strDevId;
	private LoadingDialog m_dialogWait;
	
	private ImageView m_ivMore;
	
	private LinearLayout m_layoutPopup;
	private PopupView m_popupView;
	private ListView m_popupListView;
	private View m_viewMask;
	
	/**
	 * Row position of the last long press, recorded for the popup actions.
	 */
	private int m_s32OperateIndex;
	/**
	 * Shared by the handler and the adapter; it starts empty, so getCount returns 0 until the
	 * first reply arrives.
	 */
	private List<HashMap<String, Object>> m_listIpc = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		setBackButton();
		setTitle(R.string.all_ipc);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
		m_ivMore.setOnClickListener(m_onClickListener);
		
		m_lvIpc = (ListView) findViewById(R.id.lv_setting_system);
		// The popup is built before the list listeners are attached, so m_popupView exists by the
		// time a long press arrives.
		initPopupView();
		m_adpaterIpc = new AdapterIpc(this);
		m_lvIpc.setAdapter(m_adpaterIpc);
		m_lvIpc.setOnItemClickListener(m_onItenClickListener);
		m_lvIpc.setOnItemLongClickListener(m_onItemLongClickListener);
		
		m_dialogWait = new LoadingDialog(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		m_adpaterIpc.notifyDataSetChanged();
		// The camera list is requested again each time the screen comes back to the foreground.
		NetManage.getSingleton().reqTap(m_handler, XmlDevice.getList(m_strDevId, 0, "IpcList"), 41222);
	}

	/**
	 * Closes the wait dialog and redraws the list; the rows themselves change only when an IpcList
	 * reply replaces m_listIpc.
	 */
	private void processIpcDel(StructDocument stDocument) {
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		m_adpaterIpc.notifyDataSetChanged();
	}
	
	/**
	 * A null or empty id sends nothing. Otherwise it queues IpcDel and then IpcList, and m_handler
	 * matches each reply by its last label.
	 */
	private void deleteItem(String strDid) {
		if (strDid == null || strDid.equals("")) {
			return;
		}
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The value is "STR," then the byte length, then "|" then the id; for example, "AB12"
		// gives "STR,4|AB12". The length counts bytes from getBytes, so a multibyte character adds
		// more than one.
		editMapLabel.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "IpcDel", editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		
		bytesXml = XmlDevice.getList(m_strDevId, 0, "IpcList");
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
	}

	/**
	 * AdapterIpc reads the outer m_listIpc on every call, so replacing that list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	public class AdapterIpc extends BaseAdapter {
		private LayoutInflater m_inflater;
		private String[] m_arrayMoudle;
		private String[] m_arrayMoudleDescription;
		private int[] m_arrayIconIds;
		private Context m_context;

		public AdapterIpc(Context context) {
			m_context = context;
			m_inflater = LayoutInflater.from(m_context);
		}

		@Override
		public int getCount() {
			return m_listIpc.size();
		}

		@Override
		public Object getItem(int s32Position) {
			return s32Position;
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View convertView, ViewGroup parent) {
			convertView = m_inflater.inflate(R.layout.item_common_h, null);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			
			ivIcon.setBackgroundResource(R.drawable.index_module_ipc);				
			// Each row shows the "Did" entry of one camera map.
			tvName.setText((String) m_listIpc.get(s32Position).get("Did"));
			
			return convertView;
		}
	}

	/**
	 * The positive button sends IpcDel and shows the wait dialog; that dialog closes when the
	 * IpcDel reply reaches m_handler.
	 */
	public void showUserDialog(final String strDid) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(getString(R.string.dialog_message_delete_dev));
		
		dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				
				HashMap<String, String> editMapLabel = new HashMap<String, String>();
				editMapLabel.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "IpcDel", editMapLabel, null);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				
				m_dialogWait.show();
			}
		});
		
		dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		dialogBuilder.create().show();
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			// Message code 12287 is shown to the user as a network timeout.
			case 12287:
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				if (stDocument != null && arrayLabels != null) {
					if (lastLabel.equals("IpcDel")) {
						dismissDialogWait();
						processIpcDel(stDocument);
					} else if (lastLabel.equals("IpcList")) {
						// Reads the "Ln" entry of the parsed reply; a missing list becomes an
						// empty one, so the adapter never sees null.
						List<HashMap<String, Object>> listIpc = (List<HashMap<String, Object>>) XmlDevice
								.parseLnListNoType(stDocument.getDocument(), arrayLabels).get("Ln");
						m_listIpc = listIpc == null ? new ArrayList<HashMap<String, Object>>() : listIpc;
						m_adpaterIpc.notifyDataSetChanged();
					}
				}
				break;
			
			default:
				LogUtil.d("CMD = " + msg.what);
				break;
			}
			
			return false;
		}
	});
	
	/**
	 * Checks isShowing first, so it can be called whether or not the dialog was opened.
	 */
	private void dismissDialogWait() {
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}
	
	private AdapterView.OnItemClickListener m_onItenClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
		}
	};
	

	/**
	 * A long press toggles the popup, so a second long press on any row closes it. Returning true
	 * consumes the event.
	 */
	private AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
			if (m_popupView.isShow()) {
				m_popupView.dismiss();
			} else {
				m_popupView.show();
			}
			m_s32OperateIndex = s32Position;
			return true;
		}
	};
	
	/**
	 * Tapping the mask outside the popup closes the popup if it is open.
	 */
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32ViewId = v.getId();
			switch (s32ViewId) {
			case R.id.view_mask:
				if (m_popupView.isShow()) {
					m_popupView.dismiss();
				}
				break;
			}
		}
	};
	
	private void initPopupView() {
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		
		m_popupView = new PopupView(this, R.layout.layout_popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(m_popupView);
		
		ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);
		m_popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);
		
		// The three rows are edit, delete and cancel, in that order, so popup click positions 0, 1
		// and 2 match them.
		List<Map<String, Object>> itemList = new ArrayList<Map<String,Object>>();
		Map<String, Object> item;
		
		item = new HashMap<String, Object>();
		item.put("name", getString(R.string.all_edit));
		itemList.add(item);
		
		item = new HashMap<String, Object>();
		item.put("name", getString(R.string.all_del));
		itemList.add(item);
		
		item = new HashMap<String, Object>();
		item.put("name", getString(R.string.all_cancel));
		itemList.add(item);
		
		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_simple_text,
				new String[] { "name" },
				new int[] {R.id.tv_name});
		m_popupListView.setAdapter(adapter);
		
		m_popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Every popup row closes the popup before its position is checked.
				m_popupView.dismiss();
				
				switch (s32Position) {
				}
			}
		});
		
		// These callbacks keep the mask's visibility in step with the popup: visible while it is
		// shown, gone once it is dismissed.
		m_popupView.setOnStatusListener(new PopupView.onStatusListener() {
			@Override
			public void onShow() {
				m_viewMask.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}	
	
}
