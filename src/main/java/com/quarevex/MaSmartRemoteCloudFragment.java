package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priteto.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云码型遥控器
 * The IR remotes taken from the device's code library: adding one lists the library's code sets
 * (CmdIrLibLst {Id} 0x02100018, reply 0x82100018 RspIrLibLst.Libs [{Code, Name}]) and adds the
 * picked one (CmdIrStyAdd with its Code). Remotes and keys work as on the learn page, without
 * learning.
 */
public class MaSmartRemoteCloudFragment extends MaSmartRemoteLearnFragment {
	private static final int TYPE_CMD_IR_LIB_LST = 0x02100018;
	private static final long TYPE_RSP_IR_LIB_LST = 0x82100018L;

	public MaSmartRemoteCloudFragment() {
		m_s32RemoteType = 1;
	}

	@Override
	protected void showAddRemoteDialog() {
		reqJson(TYPE_CMD_IR_LIB_LST, "CmdIrLibLst", newCmd());
	}

	@Override
	protected void onJsonReply(long s64Type, String strJsonData) {
		if (s64Type != TYPE_RSP_IR_LIB_LST) {
			return;
		}
		try {
			JSONArray jsonLibs = new JSONObject(strJsonData).getJSONArray("Data").getJSONObject(0)
					.getJSONObject("RspIrLibLst").getJSONArray("Libs");
			final String[] arrayName = new String[jsonLibs.length()];
			final int[] arrayCode = new int[jsonLibs.length()];
			for (int i = 0; i < arrayName.length; i++) {
				arrayName[i] = jsonLibs.getJSONObject(i).getString("Name");
				arrayCode[i] = jsonLibs.getJSONObject(i).getInt("Code");
			}
			new AlertDialog.Builder(getActivity()).setTitle(R.string.remote_library)
					.setItems(arrayName, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reqAddRemote(arrayName[which], arrayCode[which]);
						}
					}).setNegativeButton(R.string.all_cancel, null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
