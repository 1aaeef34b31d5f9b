/*
 * Manages rules that make the gateway send an IR key when an event occurs. Every request goes
 * through reqJson, which wraps one command (carrying the sub-device Id from newCmd) as {Id,
 * Data:[{Type, name: command}]} and shows the loading dialog. m_handler closes the dialog on any
 * JSON reply, keeps only replies for this gateway and dispatches on the first Data item's Type.
 * Loading is chained: the remote list reply triggers the rule list. The add dialog's remote
 * spinner fetches that remote's keys, and a successful add or delete reloads the rules.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.bean.RspInfo;
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
import com.priteto.R;
import com.seldeto.manage.NetManage;
import com.tech.define.MsgDefined;
import com.tech.util.ToastUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红外按键联动规则
 * The rules of an IR endpoint: when the gateway reports an event (arm, disarm, stay, alarm: index
 * into R.array.RemoteRuleEvent), it sends an IR key. A sibling of the key task screen, with the
 * same extras (IT_DEV_ID, SUB_DEV_ID, SUB_DEV_TYPE) and the same chain: the remotes
 * (CmdIrStyLst), then the rules: CmdIrRuleLst {Id, Index 255} 0x02100038 (reply 0x82100038:
 * IrRuleMax, RspIrRuleLst.Rules [{Index, Type, Number, Key, Name, Event}]), CmdIrRuleAdd {Id, Type,
 * Number, Key, Valid, Event, Name} 0x02100036 and CmdIrRuleDel {Id, Index} 0x0210003A (replies
 * 0x82100036 / 0x8210003A: Rsp….Status). The list ends with an "add" row; a long press deletes.
 */
public class MaSmartRemoteSubRemoteKeyRuleActivity extends MaBaseFragmentActivity {
	private static final int TYPE_CMD_IR_STY_LST = 0x02100010;
	private static final int TYPE_CMD_IR_STY_KEY_LST = 0x02100013;
	private static final int TYPE_CMD_IR_RULE_ADD = 0x02100036;
	private static final int TYPE_CMD_IR_RULE_LST = 0x02100038;
	private static final int TYPE_CMD_IR_RULE_DEL = 0x0210003A;
	/**
	 * Reply types are kept as long: 0x82100010 is past the largest int, and as an int literal it
	 * would be negative and never equal the long Type of a reply. Each reply type is its command
	 * type plus 0x80000000.
	 */
	private static final long TYPE_RSP_IR_STY_LST = 0x82100010L;
	private static final long TYPE_RSP_IR_STY_KEY_LST = 0x82100013L;
	private static final long TYPE_RSP_IR_RULE_ADD = 0x82100036L;
	private static final long TYPE_RSP_IR_RULE_LST = 0x82100038L;
	private static final long TYPE_RSP_IR_RULE_DEL = 0x8210003AL;

	/**
	 * Gateway id: the outer Id of every request and the filter for replies.
	 */
	private String m_strDevId;
	/**
	 * Sub-device id, placed as Id inside every command by newCmd.
	 */
	private String m_strSubDevId;
	/**
	 * Sent unchanged as Type in the add command.
	 */
	private int m_s32DevType;
	private LoadingDialog m_loadingDialog;
	/**
	 * Remotes from the last remote list reply. They give the names in the remote spinner and the
	 * remote part of each rule row.
	 */
	private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev = new ArrayList<>();
	/**
	 * Keys of the remote last chosen in the add dialog. A spinner position indexes this list.
	 */
	private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listKey = new ArrayList<>();
	/** Rules as read, then the "add" row (null) */
	private List<JSONObject> m_listRule = new ArrayList<>();
	private ArrayAdapter<String> m_adapterRule;
	/**
	 * IrRuleMax from the last rule list reply, or 0 if the reply lacks it, which makes the list
	 * count as full. The add row only exists after that reply, so the value is set before any
	 * limit check.
	 */
	private int m_s32MaxRule;
	private String[] m_arrayEvent;

	private AlertDialog m_addRuleDialog;
	/**
	 * Key spinner of the most recent add dialog. It is null until the first dialog opens.
	 */
	private Spinner m_spinnerRemoteKey;
	/**
	 * Index of the remote chosen in the dialog, or -1 while none is chosen.
	 */
	private int m_s32AddSelectDev = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_rule);
		setBackButton();
		setTitle(R.string.remote_rule);
		m_loadingDialog = new LoadingDialog(this);
		m_arrayEvent = getResources().getStringArray(R.array.RemoteRuleEvent);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
		m_s32DevType = intent.getIntExtra("SUB_DEV_TYPE", 0);

		ListView lvRules = (ListView) findViewById(R.id.lv_rules);
		m_adapterRule = new ArrayAdapter<String>(this, R.layout.item_simple_list, new ArrayList<String>());
		lvRules.setAdapter(m_adapterRule);
		lvRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the null add row reacts to a tap. Tapping a rule does nothing.
				if (m_listRule.get(position) == null) {
					// Size minus one leaves out the add row. For example, with IrRuleMax 4 and
					// four rules the size is 5, and 5 - 1 >= 4 reports the list as full.
					if (m_listRule.size() - 1 >= m_s32MaxRule) {
						ToastUtil.showTips(R.string.remote_rule_full);
					} else {
						showAddRuleDialog();
					}
				}
			}
		});
		lvRules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on the add row does nothing, but it is still consumed by returning
				// true.
				if (m_listRule.get(position) != null) {
					showSureDeleteDialog(m_listRule.get(position));
				}
				return true;
			}
		});

		JSONObject jsonCmd = newCmd();
		put(jsonCmd, "Type", 255);
		// Starts the chain. The rule list is only requested once this reply arrives.
		reqJson(TYPE_CMD_IR_STY_LST, "CmdIrStyLst", jsonCmd);
	}

	@Override
	public void onDestroy() {
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.cancel();
		}
		super.onDestroy();
	}

	private void reqRuleList() {
		JSONObject jsonCmd = newCmd();
		put(jsonCmd, "Index", 255);
		reqJson(TYPE_CMD_IR_RULE_LST, "CmdIrRuleLst", jsonCmd);
	}

	private void showAddRuleDialog() {
		// Reset, so Sure is refused until the remote spinner reports a selection in this dialog.
		m_s32AddSelectDev = -1;
		View view = View.inflate(this, R.layout.dialog_remote_key_rule_add, null);
		Spinner spinnerRemote = (Spinner) view.findViewById(R.id.spinner_remote);
		m_spinnerRemoteKey = (Spinner) view.findViewById(R.id.spinner_remote_key);
		final Spinner spinnerEvent = (Spinner) view.findViewById(R.id.spinner_event);
		// Names are in m_listDev order, so a spinner position is also an index into m_listDev.
		String[] arrayDevs = new String[m_listDev.size()];
		for (int i = 0; i < arrayDevs.length; i++) {
			arrayDevs[i] = m_listDev.get(i).getName();
		}
		setSpinnerItems(spinnerRemote, arrayDevs);
		// The key spinner starts empty and is filled by the key list reply for the selected
		// remote.
		setSpinnerItems(m_spinnerRemoteKey, new String[0]);
		setSpinnerItems(spinnerEvent, m_arrayEvent);
		spinnerRemote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Stores the remote's own Index, not the spinner position. Every selection sends a
				// new key list request.
				m_s32AddSelectDev = m_listDev.get(position).getIndex();
				JSONObject jsonCmd = newCmd();
				put(jsonCmd, "Index", m_s32AddSelectDev);
				reqJson(TYPE_CMD_IR_STY_KEY_LST, "CmdIrStyKeyLst", jsonCmd);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		m_addRuleDialog = new AlertDialog.Builder(this).setTitle(R.string.remote_rule_add).setView(view)
				.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null).create();
		m_addRuleDialog.setCanceledOnTouchOutside(false);
		m_addRuleDialog.show();
		// Set after show(), so a refused rule leaves the dialog open; the add reply closes it.
		m_addRuleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int s32KeyPos = m_spinnerRemoteKey.getSelectedItemPosition();
				// Refused while no remote is chosen or the key position is invalid. An empty key
				// spinner reports position -1, which fails here.
				if (m_s32AddSelectDev == -1 || s32KeyPos < 0 || s32KeyPos >= m_listKey.size()) {
					ToastUtil.showTips(R.string.remote_select_first);
					return;
				}
				JSONObject jsonCmd = newCmd();
				put(jsonCmd, "Type", m_s32DevType);
				// The remote's Index goes out as Number, the field getRuleText later matches
				// against m_listDev.
				put(jsonCmd, "Number", m_s32AddSelectDev);
				put(jsonCmd, "Key", m_listKey.get(s32KeyPos).getKey());
				put(jsonCmd, "Valid", 1);
				// The event is its position in R.array.RemoteRuleEvent, the same index getRuleText
				// uses to show it.
				put(jsonCmd, "Event", spinnerEvent.getSelectedItemPosition());
				put(jsonCmd, "Name", m_listKey.get(s32KeyPos).getName());
				reqJson(TYPE_CMD_IR_RULE_ADD, "CmdIrRuleAdd", jsonCmd);
			}
		});
	}

	private void showSureDeleteDialog(final JSONObject jsonRule) {
		new AlertDialog.Builder(this).setTitle(R.string.all_tips)
				.setMessage(getString(R.string.all_del) + " " + jsonRule.optString("Name"))
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject jsonCmd = newCmd();
						// A rule is deleted by the Index it had in the last rule list reply.
						put(jsonCmd, "Index", jsonRule.optInt("Index"));
						reqJson(TYPE_CMD_IR_RULE_DEL, "CmdIrRuleDel", jsonCmd);
					}
				}).setNegativeButton(R.string.all_cancel, null).show();
	}

	private void setSpinnerItems(Spinner spinner, String[] arrayItems) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/** The row text of a rule: event -> remote / key */
	private String getRuleText(JSONObject jsonRule) {
		// An Event outside the array shows no event text. A Number matching no remote shows an
		// empty name; if several remotes match, the last one wins.
		int s32Event = jsonRule.optInt("Event");
		String strRemote = "";
		for (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev : m_listDev) {
			if (dev.getIndex() == jsonRule.optInt("Number")) {
				strRemote = dev.getName();
			}
		}
		return (s32Event >= 0 && s32Event < m_arrayEvent.length ? m_arrayEvent[s32Event] : "")
				+ " -> " + strRemote + " / " + jsonRule.optString("Name");
	}

	/**
	 * Every command carries the sub-device id as Id. Callers add their own fields with put.
	 */
	private JSONObject newCmd() {
		JSONObject jsonCmd = new JSONObject();
		put(jsonCmd, "Id", m_strSubDevId);
		return jsonCmd;
	}

	/**
	 * Catches and logs the exception, so callers can build commands without try blocks. A failed
	 * put leaves that key out of the command.
	 */
	private void put(JSONObject jsonObject, String strName, Object value) {
		try {
			jsonObject.put(strName, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog before sending, and the next JSON reply in m_handler closes it.
	 */
	private void reqJson(int s32Type, String strName, JSONObject jsonCmd) {
		m_loadingDialog.show();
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

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Other messages are ignored and leave the loading dialog open.
			if (msg.what != MsgDefined.CMD_JSON) {
				return false;
			}
			// The dialog closes on any JSON reply, including one for another gateway that is
			// filtered out just below.
			if (m_loadingDialog.isShowing()) {
				m_loadingDialog.cancel();
			}
			String strJsonData = (String) msg.obj;
			try {
				RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
				if (!m_strDevId.equals(rsp.getId())) {
					return false;
				}
				// Only the first item of Data is examined.
				long s64Type = rsp.getData().get(0).getType();
				// The rule branches read the raw JSON, while remotes and keys are parsed into bean
				// classes.
				JSONObject jsonData = new JSONObject(strJsonData).getJSONArray("Data").getJSONObject(0);
				if (s64Type == TYPE_RSP_IR_STY_LST) {
					m_listDev.clear();
					m_listDev.addAll(JsonUtil.stringToClass(strJsonData, RspIrStyLstInfo.class).getData().get(0)
							.getRspIrStyLst().getDevs());
					// Rule rows show remote names, so the rules are read after the remotes.
					reqRuleList();
				} else if (s64Type == TYPE_RSP_IR_STY_KEY_LST) {
					m_listKey.clear();
					m_listKey.addAll(JsonUtil.stringToClass(strJsonData, RspIrStyKeyLstInfo.class).getData().get(0)
							.getRspIrStyKeyLst().getKeys());
					String[] arrayKeys = new String[m_listKey.size()];
					for (int i = 0; i < arrayKeys.length; i++) {
						arrayKeys[i] = m_listKey.get(i).getName();
					}
					// The keys go into the spinner of the latest dialog. The check only matters if
					// no dialog has been built yet.
					if (m_spinnerRemoteKey != null) {
						setSpinnerItems(m_spinnerRemoteKey, arrayKeys);
					}
				} else if (s64Type == TYPE_RSP_IR_RULE_LST) {
					m_s32MaxRule = jsonData.optInt("IrRuleMax");
					JSONArray jsonRules = jsonData.getJSONObject("RspIrRuleLst").getJSONArray("Rules");
					// Both lists are rebuilt together, so a row position indexes the same rule in
					// m_listRule and in the adapter.
					m_listRule.clear();
					m_adapterRule.clear();
					for (int i = 0; i < jsonRules.length(); i++) {
						m_listRule.add(jsonRules.getJSONObject(i));
						m_adapterRule.add(getRuleText(jsonRules.getJSONObject(i)));
					}
					// The add row is kept last, marked by null, matching the check in the tap and
					// long-press listeners.
					m_listRule.add(null);
					m_adapterRule.add(getString(R.string.remote_rule_add));
				} else if (s64Type == TYPE_RSP_IR_RULE_ADD || s64Type == TYPE_RSP_IR_RULE_DEL) {
					String strRsp = s64Type == TYPE_RSP_IR_RULE_ADD ? "RspIrRuleAdd" : "RspIrRuleDel";
					// A false or missing Status shows a failure toast and leaves the add dialog
					// open for another try.
					if (jsonData.getJSONObject(strRsp).optBoolean("Status")) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						if (s64Type == TYPE_RSP_IR_RULE_ADD) {
							m_addRuleDialog.dismiss();
						}
						// Both add and delete reload the rule list, which rebuilds every row.
						reqRuleList();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
}
