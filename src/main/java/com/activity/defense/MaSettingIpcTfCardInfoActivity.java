/*
 * Shows a camera's software version and its memory card state as read-only rows, with a button
 * that formats the card. onCreate builds the row list and adapter, then reqDevInfo shows the wait
 * dialog and asks NetManage for device info, giving m_handler as the reply target. The 0x9800
 * reply rebuilds every row from StructDeviceInfo. A press on the button row reaches the adapter
 * callback with code 1 and opens a confirmation; confirming sends the format command and asks for
 * the info again. The wait dialog is opened for each request and closed by the reply or by
 * onDestroy.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDeviceInfo;
import com.tech.struct.StructEavsBlockDevInfo;
import com.tech.struct.StructEavsSoftwareVersion;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's version and memory card (NetManage.reqGetDevInfo, answer 0x9800 StructDeviceInfo);
 * the button formats the card (NetManage.fromatHdd) and reads the card again.
 */
public class MaSettingIpcTfCardInfoActivity extends MaBaseActivity {
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Row titles by index, in the order the handler adds rows: 0 to 2 for version, name and
	 * serial, and 3 to 5 repeated for each card. The resource needs at least six entries.
	 */
	private String[] m_arrayOption;
	/**
	 * Status texts indexed by a card's getExist value. A value at or past the end of the array
	 * shows an empty status.
	 */
	private String[] m_arrayStatusName;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_tf_card_info);
		setBackButton();

		m_arrayOption = getResources().getStringArray(R.array.IpcTfCardOption);
		m_arrayStatusName = getResources().getStringArray(R.array.HddStatusName);
		m_dialogWait = new LoadingDialog(this);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterXmlParam.setContentEditMode(false);
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What, int s32Position, String strValue) {
				// Only code 1 opens the format confirmation. Any other callback code is ignored.
				if (1 == s32What) {
					showFormatDialog();
				}
			}
		});
		((ListView) findViewById(R.id.lv_setting_system)).setAdapter(m_adapterXmlParam);

		// First load. The rows stay empty until the 0x9800 reply arrives.
		reqDevInfo();
	}

	private void reqDevInfo() {
		// Stays up until the 0x9800 reply or onDestroy closes it.
		m_dialogWait.show();
		NetManage.getSingleton().reqGetDevInfo(m_handler);
	}

	private void showFormatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_hdd_tips_format);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The format call passes no handler, so no format reply comes back to this screen.
				// The info request that follows reloads the rows with whatever the device reports
				// at that point.
				NetManage.getSingleton().fromatHdd();
				reqDevInfo();
			}
		});
		// A null listener makes Cancel just close the dialog, with nothing sent.
		builder.setNegativeButton(R.string.all_cancel, null);
		builder.create().show();
	}

	/**
	 * Appends one read-only text row. The caller must call notifyDataSetChanged after its last
	 * row.
	 */
	private void addRow(String strTitle, String strContent) {
		StructXmlParam structXmlParam = new StructXmlParam();
		structXmlParam.setTitle(strTitle);
		structXmlParam.setContent(strContent);
		structXmlParam.setType(StructXmlParam.TYPE_TEXT_RO);
		m_listStructXmlParam.add(structXmlParam);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0x9800) {
				m_dialogWait.dismiss();
				// The dialog is closed before this check, so a reply of the wrong type does not
				// leave it spinning. That case shows a failure toast and keeps the old rows.
				if (!(msg.obj instanceof StructDeviceInfo)) {
					ToastUtil.showTips(R.string.all_ctrl_fail);
					return false;
				}
				StructDeviceInfo stInfo = (StructDeviceInfo) msg.obj;
				StructEavsSoftwareVersion stVersion = stInfo.getEavsSoftwareVersion();
				// The list is cleared first, so the reply after a format replaces the rows instead
				// of adding a second set.
				m_listStructXmlParam.clear();
				addRow(m_arrayOption[0], stVersion.getAppVersion());
				addRow(m_arrayOption[1], stVersion.getDeviceName());
				addRow(m_arrayOption[2], stVersion.getSn());
				// Three rows per block device. With no card only the three version rows and the
				// button appear; two cards give 3 + 6 rows.
				for (StructEavsBlockDevInfo stBlock : stInfo.getListEavsBlockDevInfo()) {
					addRow(m_arrayOption[3], stBlock.getCapacity() + " MB");
					addRow(m_arrayOption[4], stBlock.getFreeSpace() + " MB");
					int s32Exist = (int) stBlock.getExist();
					addRow(m_arrayOption[5], s32Exist < m_arrayStatusName.length ? m_arrayStatusName[s32Exist] : "");
				}
				// Added last, so the format button always sits below every card.
				StructXmlParam structXmlParam = new StructXmlParam();
				structXmlParam.setType(StructXmlParam.TYPE_LAYOUT_BUTTON);
				structXmlParam.setOptionName(getString(R.string.setting_tf_card_format));
				m_listStructXmlParam.add(structXmlParam);
				m_adapterXmlParam.notifyDataSetChanged();
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Closes the dialog if no reply came, so it does not outlive the activity.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
}
