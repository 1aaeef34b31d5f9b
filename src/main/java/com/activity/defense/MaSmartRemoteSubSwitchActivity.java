/*
 * Lists the switch endpoints of a smart remote, passed in SUB_DEVS, and lets each be turned on,
 * turned off or opened for its tasks. SwitchAdapter draws one row per endpoint with on, off and
 * task views. Each view is tagged with its row position and uses m_onClickListener. On and off
 * send a CmdEpCtOnf JSON command for the endpoint's Id through the gateway named by IT_DEV_ID, and
 * the default reply is shown as a toast. Task opens MaSmartRemoteSubSwitchTaskActivity with the
 * gateway and endpoint ids.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean;
import com.bean.RspInfo;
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
 * 智能遥控的开关端点
 * The switch endpoints (App 0x200) of a smart remote, from MaSmartRemoteActivity (SUB_DEVS): each
 * is switched on or off with CmdEpCtOnf, and its timed tasks open in
 * MaSmartRemoteSubSwitchTaskActivity.
 */
public class MaSmartRemoteSubSwitchActivity extends MaBaseFragmentActivity {
	private static final int TYPE_CMD_EP_CT_ONF = 0x02030002;
	/**
	 * Kept as long because 0x80000000 is past the largest int. The reply Type is compared against
	 * it as a long.
	 */
	private static final long TYPE_RSP_DEF = 0x80000000L;

	private String m_strDevId;
	private List<EpBean> m_listSwitchDevs;
	private LoadingDialog m_loadingDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_sub_switch);
		setBackButton();
		setTitle(R.string.setting_switch);
		m_loadingDialog = new LoadingDialog(this);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Without SUB_DEVS the list is empty, so the screen shows no rows rather than failing.
		m_listSwitchDevs = (ArrayList<EpBean>) intent.getSerializableExtra("SUB_DEVS");
		if (m_listSwitchDevs == null) {
			m_listSwitchDevs = new ArrayList<EpBean>();
		}
		ListView lvSwitch = (ListView) findViewById(R.id.lv_switch);
		lvSwitch.setAdapter(new SwitchAdapter());
	}

	@Override
	public void onDestroy() {
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.cancel();
		}
		super.onDestroy();
	}

	private void ctrlSwitch(String strEpId, boolean bIsOn) {
		// The dialog stays up until the next JSON reply reaches m_handler.
		m_loadingDialog.show();
		try {
			JSONObject jsonEp = new JSONObject();
			jsonEp.put("Ep", strEpId);
			// Arg goes out as a JSON boolean, true for on and false for off.
			jsonEp.put("Arg", bIsOn);
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", TYPE_CMD_EP_CT_ONF);
			jsonItem.put("CmdEpCtOnf", jsonEp);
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
			if (msg.what == MsgDefined.CMD_JSON) {
				// Any JSON reply closes the dialog, even one that shows no toast.
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.cancel();
				}
				String strJsonData = (String) msg.obj;
				try {
					RspInfo rsp = JsonUtil.stringToClass(strJsonData, RspInfo.class);
					// Only a default reply for this gateway shows a toast. Status 0 counts as
					// success and any other value as failure.
					if (m_strDevId.equals(rsp.getId()) && rsp.getData().get(0).getType() == TYPE_RSP_DEF) {
						RspDefInfo rspDef = JsonUtil.stringToClass(strJsonData, RspDefInfo.class);
						ToastUtil.showTips(rspDef.getData().get(0).getRspDef().getStatus() == 0
								? R.string.all_ctrl_success : R.string.all_ctrl_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView, so the click acts on that row's
			// endpoint.
			EpBean ep = m_listSwitchDevs.get((Integer) v.getTag());
			switch (v.getId()) {
			case R.id.tv_on:
				ctrlSwitch(ep.getId(), true);
				break;
			case R.id.tv_off:
				ctrlSwitch(ep.getId(), false);
				break;
			case R.id.tv_task:
				Intent intent = new Intent(MaSmartRemoteSubSwitchActivity.this, MaSmartRemoteSubSwitchTaskActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The endpoint id becomes SUB_DEV_ID of the task screen.
				intent.putExtra("SUB_DEV_ID", ep.getId());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	class SwitchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listSwitchDevs.size();
		}

		@Override
		public EpBean getItem(int position) {
			return m_listSwitchDevs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and their tags and listeners are set again below, so a
			// reused view points at its new position.
			if (convertView == null) {
				convertView = View.inflate(MaSmartRemoteSubSwitchActivity.this, R.layout.item_ma_remote_switch, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			// Names come from the position, counted from 1, not from the endpoint: row 0 reads as
			// the switch text followed by 1.
			tvName.setText(getString(R.string.setting_switch) + " " + (position + 1));
			int[] arrayIds = { R.id.tv_on, R.id.tv_off, R.id.tv_task };
			for (int s32Id : arrayIds) {
				View view = convertView.findViewById(s32Id);
				view.setTag(position);
				view.setOnClickListener(m_onClickListener);
			}
			return convertView;
		}
	}
}
