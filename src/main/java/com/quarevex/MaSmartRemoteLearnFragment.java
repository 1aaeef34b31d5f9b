/*
 * Every request goes through reqJson, which puts a command from newCmd (addressed to the
 * sub-device) into an envelope addressed to the device, remembers its type as the pending command
 * and shows the loading dialog; one Handler then reads each reply by its type. A remote-list reply
 * rebuilds the spinner and selects its last entry, whose selection listener then asks for that
 * remote's keys; a key-list reply refills the key rows. A plain success after adding a remote or
 * learning a key reloads the remote list or key list. setDevId and setSubDevId must be called
 * before the view is created, because onCreateView sends the first request at once, and subclasses
 * set m_s32RemoteType in their constructor for the same reason.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.tech.define.MsgDefined;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习型遥控器
 * The learnt IR remotes of an IR endpoint (SUB_DEV_ID of the smart remote DevId): pick a remote,
 * add one, learn a key into it (the device waits for the key of the real remote), and tap a key to
 * send it. JSON commands: CmdIrStyLst {Id, Type} 0x02100010, CmdIrStyKeyLst {Id, Index} 0x02100013,
 * CmdIrStyAdd {Id, Type, Name[, Code]} 0x02100011, CmdIrKeyLearn {Id, Index, Name} 0x02100014,
 * CmdIrKeySend {Id, Index, Key} 0x02100016; the last three answer with the plain result
 * (0x80000000, RspDef.Status 0 = success).
 */
public class MaSmartRemoteLearnFragment extends MaBaseFragment {
	protected static final int TYPE_CMD_IR_STY_LST = 0x02100010;
	protected static final int TYPE_CMD_IR_STY_ADD = 0x02100011;
	protected static final int TYPE_CMD_IR_STY_KEY_LST = 0x02100013;
	protected static final int TYPE_CMD_IR_KEY_LEARN = 0x02100014;
	protected static final int TYPE_CMD_IR_KEY_SEND = 0x02100016;
	/**
	 * A plain result carries only a status, not the command it answers, so m_s32PendingCmd is used
	 * to tell which command succeeded.
	 */
	protected static final long TYPE_RSP_DEF = 0x80000000L;
	/**
	 * Each reply type is its command type with the top bit set, e.g. 0x02100010 | 0x80000000 =
	 * 0x82100010; the value does not fit in an int, so these constants are long.
	 */
	protected static final long TYPE_RSP_IR_STY_LST = 0x82100010L;
	protected static final long TYPE_RSP_IR_STY_KEY_LST = 0x82100013L;

	/** Remote type of this page: 0 learnt, 1 from the code library */
	protected int m_s32RemoteType = 0;
	/**
	 * Used both as the envelope Id of every request and as the filter for replies: a reply whose
	 * Id differs is dropped.
	 */
	protected String m_strDevId;
	/**
	 * Goes into the "Id" of every inner command through newCmd.
	 */
	protected String m_strSubDevId;
	/**
	 * Shown by each request; closed by the next CMD_JSON reply or when the view is destroyed.
	 */
	protected LoadingDialog m_loadingDialog;
	/** The command whose plain result is awaited, to reload what it changed */
	private int m_s32PendingCmd;

	private Spinner m_spinnerRemote;
	/**
	 * Same order as the spinner entries, so spinner position i is m_listRemote.get(i).
	 */
	private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listRemote = new ArrayList<>();
	/**
	 * Same order as the rows of m_adapterKey, so a tapped row position indexes this list.
	 */
	private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listKey = new ArrayList<>();
	private ArrayAdapter<String> m_adapterKey;
	/**
	 * The device-side Index of the chosen remote, not its spinner position; -1 means none, which
	 * blocks learning.
	 */
	private int m_s32SelectRemote = -1;

	public void setDevId(String strDevId) {
		m_strDevId = strDevId;
	}

	public void setSubDevId(String strSubDevId) {
		m_strSubDevId = strSubDevId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewContent = inflater.inflate(R.layout.fragment_ma_smart_remote_keys, container, false);
		m_loadingDialog = new LoadingDialog(getActivity());
		m_spinnerRemote = (Spinner) viewContent.findViewById(R.id.spinner_remote);
		m_spinnerRemote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Commands address remotes by their Index, so the position is turned into the
				// Index first.
				m_s32SelectRemote = m_listRemote.get(position).getIndex();
				reqKeyList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ListView lvKeys = (ListView) viewContent.findViewById(R.id.lv_keys);
		// Starts empty; filled only by a key-list reply.
		m_adapterKey = new ArrayAdapter<String>(getActivity(), R.layout.item_simple_list, new ArrayList<String>());
		lvKeys.setAdapter(m_adapterKey);
		lvKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonCmd = newCmd();
				try {
					jsonCmd.put("Index", m_s32SelectRemote);
					// The key is sent by its Key value from the matching entry of m_listKey.
					jsonCmd.put("Key", m_listKey.get(position).getKey());
				} catch (Exception e) {
					e.printStackTrace();
				}
				reqJson(TYPE_CMD_IR_KEY_SEND, "CmdIrKeySend", jsonCmd);
			}
		});
		ViewUtil.setViewListener(viewContent, R.id.btn_add_remote, m_onClickListener);
		View btnLearnKey = ViewUtil.setViewListener(viewContent, R.id.btn_learn_key, m_onClickListener);
		// Only learnt remotes (type 0) can learn keys; the library page sets type 1 before this
		// runs, so the button is hidden there.
		btnLearnKey.setVisibility(m_s32RemoteType == 0 ? View.VISIBLE : View.GONE);
		// First request: its reply fills the spinner, and the selection then loads the keys.
		reqRemoteList();
		return viewContent;
	}

	@Override
	public void onDestroyView() {
		// The handler ignores replies once the fragment is no longer added, so a dialog left open
		// by a pending request would never be closed otherwise.
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.cancel();
		}
		super.onDestroyView();
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_remote:
				showAddRemoteDialog();
				break;
			case R.id.btn_learn_key:
				// -1 when the list is empty or no remote has been picked yet.
				if (m_s32SelectRemote == -1) {
					ToastUtil.showTips(R.string.remote_select_first);
				} else {
					showNameDialog(R.string.remote_learn_key, TYPE_CMD_IR_KEY_LEARN);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Learnt remotes start empty: only a name is asked.
	 */
	protected void showAddRemoteDialog() {
		showNameDialog(R.string.remote_add, TYPE_CMD_IR_STY_ADD);
	}

	/**
	 * One dialog serves two commands: s32Cmd decides whether the name adds a remote or names a key
	 * to learn.
	 */
	private void showNameDialog(int s32Title, final int s32Cmd) {
		final EditText etName = new EditText(getActivity());
		etName.setHint(R.string.all_dev_name);
		new AlertDialog.Builder(getActivity()).setTitle(s32Title).setView(etName)
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strName = etName.getText().toString().trim();
						// A blank or whitespace-only name only shows a tip; no request is sent.
						if (TextUtils.isEmpty(strName)) {
							ToastUtil.showTips(R.string.register_null_hint);
						} else if (s32Cmd == TYPE_CMD_IR_STY_ADD) {
							// -1 means no library code, so the command gets no Code field.
							reqAddRemote(strName, -1);
						} else {
							JSONObject jsonCmd = newCmd();
							try {
								jsonCmd.put("Index", m_s32SelectRemote);
								jsonCmd.put("Name", strName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							reqJson(TYPE_CMD_IR_KEY_LEARN, "CmdIrKeyLearn", jsonCmd);
						}
					}
				}).setNegativeButton(R.string.all_cancel, null).show();
	}

	/**
	 * Adds a remote of this page's type; s32Code is the library code set, -1 for none.
	 */
	protected void reqAddRemote(String strName, int s32Code) {
		JSONObject jsonCmd = newCmd();
		try {
			jsonCmd.put("Type", m_s32RemoteType);
			jsonCmd.put("Name", strName);
			// Only library remotes carry a Code; -1 leaves it out.
			if (s32Code != -1) {
				jsonCmd.put("Code", s32Code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		reqJson(TYPE_CMD_IR_STY_ADD, "CmdIrStyAdd", jsonCmd);
	}

	private void reqRemoteList() {
		JSONObject jsonCmd = newCmd();
		try {
			// Asks only for remotes of this page's Type.
			jsonCmd.put("Type", m_s32RemoteType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reqJson(TYPE_CMD_IR_STY_LST, "CmdIrStyLst", jsonCmd);
	}

	private void reqKeyList() {
		JSONObject jsonCmd = newCmd();
		try {
			// Keys of the remote whose Index is selected; called only after m_s32SelectRemote has
			// been set.
			jsonCmd.put("Index", m_s32SelectRemote);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reqJson(TYPE_CMD_IR_STY_KEY_LST, "CmdIrStyKeyLst", jsonCmd);
	}

	/** A command object addressed to the IR endpoint */
	protected JSONObject newCmd() {
		JSONObject jsonCmd = new JSONObject();
		try {
			// The inner command names the sub-device; the outer envelope built in reqJson names
			// the device.
			jsonCmd.put("Id", m_strSubDevId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonCmd;
	}

	/**
	 * Sends {Id: DevId, Data: [{Type, strName: jsonCmd}]}; the reply comes to m_handler.
	 */
	protected void reqJson(int s32Type, String strName, JSONObject jsonCmd) {
		// Shown before sending; the handler closes it on the next CMD_JSON message, whatever
		// request that message answers.
		m_loadingDialog.show();
		// Only the latest command is remembered: if an add is sent and a key send follows before
		// the add's reply, that reply is matched to the key send and nothing is reloaded.
		m_s32PendingCmd = s32Type;
		try {
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", s32Type);
			jsonItem.put(strName, jsonCmd);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonItem);
			JSONObject obj = new JSONObject();
			obj.put("Id", m_strDevId);
			obj.put("Data", jsonArray);
			NetManage.getSingleton().reqJson(m_handler, obj.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replies of types this page does not read itself (the library list of the cloud page).
	 */
	protected void onJsonReply(long s64Type, String strJsonData) {
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Other messages, and replies arriving after the fragment is detached, are left alone.
			if (msg.what != MsgDefined.CMD_JSON || !isAdded()) {
				return false;
			}
			// Closed for every CMD_JSON reply, before the device check, so a reply for another
			// device also ends the wait.
			if (m_loadingDialog.isShowing()) {
				m_loadingDialog.cancel();
			}
			String strJsonData = (String) msg.obj;
			try {
				RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
				if (!m_strDevId.equals(rsp.getId())) {
					return false;
				}
				// Only the first Data item is read; its Type decides which bean the whole reply is
				// parsed into.
				long s64Type = rsp.getData().get(0).getType();
				if (s64Type == TYPE_RSP_DEF) {
					RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
					// Status 0 means success; any other value shows the failure tip.
					boolean bIsSuccess = rspDef.getData().get(0).getRspDef().getStatus() == 0;
					ToastUtil.showTips(bIsSuccess ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
					// After a successful add the new remote must appear, and after a successful
					// learn the new key; a key send changes nothing to reload.
					if (bIsSuccess && m_s32PendingCmd == TYPE_CMD_IR_STY_ADD) {
						reqRemoteList();
					} else if (bIsSuccess && m_s32PendingCmd == TYPE_CMD_IR_KEY_LEARN) {
						reqKeyList();
					}
				} else if (s64Type == TYPE_RSP_IR_STY_LST) {
					RspIrStyLstInfo rspRemote = JsonUtil.stringToClass(strJsonData, RspIrStyLstInfo.class);
					// The list and spinner are rebuilt from scratch, so entries removed on the
					// device disappear here too.
					m_listRemote.clear();
					m_listRemote.addAll(rspRemote.getData().get(0).getRspIrStyLst().getDevs());
					String[] arrayName = new String[m_listRemote.size()];
					for (int i = 0; i < arrayName.length; i++) {
						arrayName[i] = m_listRemote.get(i).getName();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item, arrayName);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					m_spinnerRemote.setAdapter(adapter);
					// With no remotes no selection event comes, so the old selection and keys are
					// cleared here instead.
					if (m_listRemote.isEmpty()) {
						m_s32SelectRemote = -1;
						m_listKey.clear();
						m_adapterKey.clear();
					} else {
						// The last remote is shown: after an add it is the new one.
						m_spinnerRemote.setSelection(m_listRemote.size() - 1);
					}
				} else if (s64Type == TYPE_RSP_IR_STY_KEY_LST) {
					RspIrStyKeyLstInfo rspKey = JsonUtil.stringToClass(strJsonData, RspIrStyKeyLstInfo.class);
					m_listKey.clear();
					m_listKey.addAll(rspKey.getData().get(0).getRspIrStyKeyLst().getKeys());
					m_adapterKey.clear();
					for (RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean key : m_listKey) {
						m_adapterKey.add(key.getName());
					}
				} else {
					// Any other type, such as the code-library list, goes to the subclass.
					onJsonReply(s64Type, strJsonData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
}
