/*
 * Shows a three-row device information menu. The first two rows open other activities for the
 * device id, and the third checks the device for a firmware update. The check and the update are
 * requests sent through NetManage, and their replies come back to m_handler, where the last label
 * of each reply tells them apart. changeState(1) before each request starts the loading animation
 * and sets m_bIsLoading, which blocks another check. Each handled reply calls changeState(0). A
 * check that reports a newer version offers to start the update through a dialog.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 报警设备:(主机/模块)-基本信息-设备升级:分 未升级/有新版本
 * 
 */
public class SettingDeviceInfoActivity extends MaBaseActivity {
	// 控件
	private ImageView m_ivLoading;
	/**
	 * Frame animation taken from the background of m_ivLoading; started and stopped only by
	 * changeState.
	 */
	private AnimationDrawable m_loadAnim;
	private MaSimpleEditAdapter m_simpleTextAdapter;

	// 变量
	private Context m_context;
	private ListView m_lvSetting;
	/**
	 * Fixed menu rows; their order must match the positions handled in mItemClickListener.
	 */
	private List<StructEditItem> m_listStructXmlParam;
	/** 设备id */
	private String m_strDevId;
	/**
	 * True from the sending of a check or update request until one of the handled replies resets
	 * it through changeState(0).
	 */
	private boolean m_bIsLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		this.setTitle(R.string.setting_dev_info);
		this.setBackButton();
		this.m_context = this;
		this.m_ivLoading = (ImageView) this.findViewById(R.id.iv_more);
		// The image is cleared so only the animated background shows.
		this.m_ivLoading.setImageResource(android.R.color.transparent);
		this.m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		this.m_loadAnim = (AnimationDrawable) this.m_ivLoading.getBackground();
		this.m_strDevId = this.getIntent().getStringExtra("IT_DEV_ID");
		this.m_lvSetting = (ListView) this.findViewById(R.id.lv_setting_system);
		this.m_listStructXmlParam = new ArrayList<StructEditItem>();
		// Row 0 opens SettingHddActivity, row 1 opens MaDeviceInfoActivity, and row 2 runs the
		// update check; new rows must be added in matching order.
		this.m_listStructXmlParam.add(new StructEditItem(this.getString(R.string.setting_save_info),
				null, 7));
		this.m_listStructXmlParam.add(new StructEditItem(this.getString(R.string.setting_version_info),
				null, 7));
		this.m_listStructXmlParam.add(new StructEditItem(this.getString(R.string.setting_dev_update),
				null, 7));
		this.m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		this.m_lvSetting.setAdapter(this.m_simpleTextAdapter);
		this.m_lvSetting.setOnItemClickListener(this.mItemClickListener);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			Intent intent = new Intent();
			switch (s32Position) {
			case 0:// 本地硬盘
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The device type is passed through from this activity's own intent, with 0 when
				// it was not given.
				intent.putExtra("IT_DEV_TYPE", getIntent().getLongExtra("IT_DEV_TYPE", 0));
				intent.setClass(m_context, SettingHddActivity.class);
				startActivity(intent);
				break;
			case 1:// 版本信息
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.setClass(m_context, MaDeviceInfoActivity.class);
				startActivity(intent);
				break;
			case 2: // 设备升级
				// Only the update row checks the flag, so a second tap while a request is pending
				// shows a tip instead of sending another request.
				if (m_bIsLoading) {
					ToastUtil.showTips(R.string.all_loading);
					return;
				}
				reqDetectDevUpdate(m_strDevId);
				break;
			default:
				break;
			}
		}
	};

	/** 检测设备升级 */
	private void reqDetectDevUpdate(String strDevId) {
		// Sets the loading state before sending, so the reply handler's changeState(0) always has
		// a state to reset.
		changeState(1);
		// Requests the Update field under CheckUpdate; the reply's T or F value is read in
		// m_handler.
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Client", "CheckUpdate",
				new HashMap<String, String>(), new String[] { "Update" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/** 执行设备升级 */
	private void reqDevUpdate(String strDevId) {
		changeState(1);
		// Starts the update itself; its reply arrives with the last label Update.
		byte[] bytesXml = XmlDevice.setSimplePara(strDevId, "Client", "Update",
				new HashMap<String, String>(), null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/**
	 * Offers the update after a check reported T; confirming sends reqDevUpdate, while "later"
	 * only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_dev_detected_latest_version).setCancelable(false)
				.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						reqDevUpdate(m_strDevId);
					}
				}).setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Shown after a successful update request; it has a single confirm button and cannot be closed
	 * by touching outside.
	 */
	private void showPromptDevUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update).setCancelable(false)
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * State 0 stops the animation, hides the image and clears m_bIsLoading; state 1 does the
	 * reverse. Any other value changes nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_bIsLoading = false;
			break;
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			m_bIsLoading = true;
			break;
		default:
			break;
		}
	}

	/** 消息处理 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: // 接信正确
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Replies are routed by their last label, which names the request they answer.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("CheckUpdate".equals(lastLabel)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
						// The Update value picks the result: T opens the update offer, F shows
						// that the device is already current, and anything else shows a failure
						// tip.
						String strUpdate = XmlDevice.getStrValue(hmLabel.get("Update"));
						if (strUpdate.equals("T")) {
							showDialog();
						} else if (strUpdate.equals("F")) {
							ToastUtil.showTips(R.string.setting_dev_already_latest_version);
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("Update".equals(lastLabel)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						showPromptDevUpdateDialog();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("IpcOneKeyConfig".equals(lastLabel)) {
					// Hides the loading state and leaves the result text to
					// XmlDevice.showXmlResultToastTips.
					changeState(0);
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
}
