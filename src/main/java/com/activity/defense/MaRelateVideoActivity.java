/*
 * Lets the user pick which of the account's cameras is bound to a device, or pick no camera.
 * onCreate builds the single-choice list from the local device database: each IPC or fisheye
 * device, then a final unbind row with an empty id. It then requests Pat/GetRelateIpc to check the
 * row currently bound. Save sends Pat/SetRelateIpc with the checked id. Both requests share the
 * labels from getRelateLabel and go through reqTap, which hides the save button until the handler
 * receives the answer.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Binds one of the account's cameras to a device (Pat/SetRelateIpc, zone 0, channel 0), or none.
 * The camera bound now is read first (Pat/GetRelateIpc) and shown checked.
 */
public class MaRelateVideoActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Camera ids in the same order as the rows. The last entry is the empty id that belongs to the
	 * unbind row.
	 */
	private List<String> m_listIpcId;
	private ListView m_lvIpc;
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_bind_dev);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is -1 when no row is checked, and then an empty IpcId is sent, the same as
				// choosing the unbind row.
				int s32Pos = m_lvIpc.getCheckedItemPosition();
				HashMap<String, String> hmLabel = getRelateLabel();
				hmLabel.put("IpcId", XmlDevice.setStrValue(s32Pos < 0 ? "" : m_listIpcId.get(s32Pos)));
				hmLabel.put("Channel", XmlDevice.setS32Value(0));
				reqTap("SetRelateIpc", hmLabel, 205);
			}
		});
		m_btnSave.setText(R.string.all_save);

		// The account's cameras, then the row that binds none.
		m_listIpcId = new ArrayList<String>();
		List<String> listName = new ArrayList<String>();
		for (HashMap<String, Object> hmDev : new MaDataBase(this).fetchDeviceAllData()) {
			long s64DevType = XmlDevice.changeStrToS64((String) hmDev.get("DevType"));
			// Only devices that DeviceUtil reports as an IPC or fisheye are offered. Each row is
			// labelled with the device alias followed by its id in parentheses.
			if (DeviceUtil.checkIsIpc(s64DevType) || DeviceUtil.checkIsFishEye(s64DevType)) {
				m_listIpcId.add((String) hmDev.get("DevId"));
				listName.add(hmDev.get("DevAlias") + " (" + hmDev.get("DevId") + ")");
			}
		}
		m_listIpcId.add("");
		listName.add(getString(R.string.setting_unbind_dev));

		m_lvIpc = (ListView) findViewById(R.id.lv_setting_system);
		m_lvIpc.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_lvIpc.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, listName));

		// The first request reads the current binding so the matching row can be checked before
		// the user chooses.
		reqTap("GetRelateIpc", getRelateLabel(), 0xA02);
	}

	private HashMap<String, String> getRelateLabel() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// Both Get and Set send these same labels: token, the stored account, the device id and
		// zone 0. Set adds IpcId and Channel.
		hmLabel.put("Token", XmlDevice.setStrValue("APP"));
		hmLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		hmLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmLabel.put("Zone", XmlDevice.setS32Value(0));
		return hmLabel;
	}

	private void reqTap(String strThirdLabel, HashMap<String, String> hmLabel, int s32Cmd) {
		// While a request is out, the save button is hidden, so a second Set cannot be sent. Any
		// CMD_XML answer shows the button again.
		m_ivLoading.setVisibility(View.VISIBLE);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_loadAnim.start();
		// The device id is not a separate argument in this call; it travels only as the DevId
		// label.
		NetManage.getSingleton().reqTap(m_handler, XmlDevice.setSimplePara("Pat", strThirdLabel, hmLabel), s32Cmd);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strLabel = arrayLabels[arrayLabels.length - 1];
				// If Get fails, no row is checked and no toast is shown.
				if ("GetRelateIpc".equals(strLabel) && XmlDevice.parseReqIsSuccess(document)) {
					String strIpcId = XmlDevice.getStrResult(XmlDevice.parseThird(document).get("IpcId"));
					// A missing or empty IpcId maps to the unbind row. An id that is not among the
					// local cameras gives -1, so no row is checked.
					int s32Pos = m_listIpcId.indexOf(TextUtils.isEmpty(strIpcId) ? "" : strIpcId);
					if (s32Pos >= 0) {
						m_lvIpc.setItemChecked(s32Pos, true);
					}
				} else if ("SetRelateIpc".equals(strLabel)) {
					// For a Set answer, the toast shows the result that the answer reports.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
			return false;
		}
	});
}
