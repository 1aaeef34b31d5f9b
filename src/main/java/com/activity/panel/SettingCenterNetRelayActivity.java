/*
 * Loads, edits and saves a device's pair-server settings using the "GetPairServ" and "SetPairServ"
 * commands. onCreate sends the get request and shows loading, and m_handler builds the rows once
 * from the reply's label map. m_bIsEdit serves both as the once-only flag and as the gate for
 * editing. When the reply carries an "Id" value, a type-4 row is added after the label rows and
 * the value is stored in m_strDeviceId. Edits from the adapter and from SettingEditParaActivity
 * write into the shared m_hmLabel map, and Save sends that map.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Activity - 中心连接设置
 *
 */
public class SettingCenterNetRelayActivity extends MaBaseActivity {
	private String m_strDevId;                                  /* 设备索引 */
	private String m_strIp;                                     /* 设备 IP 地址 */
	private String m_strPwd;                                    /* 设备密码 */
	/**
	 * Filled from the reply's "Id" value through XmlDevice.getLabelResult.
	 */
	private String m_strDeviceId;                               /* 设备序列号 */
	private Button m_btnSave;                                   /* 保存配置 */
	private ImageView m_ivLoading;                              /* 载入动画 */
	private AnimationDrawable m_loadAnim;                       /* 载入动画 */
	private ListView m_lvList;                                  /* 参数列表 */
	private boolean m_bIsEdit;                                  /* 是否显示编辑项 */
	private AdapterXmlParam m_adapterXmlParam;                  /* 参数适配器 */
	private List<StructXmlParam> m_listXmlParam;                /* 开关参数列表 */
	private HashMap<String, String> m_hmLabel;                  /* 哈希表 */
	private String[] m_arrayLabel;                              /* 参数标识数组 */
	private String[] m_arrayOption;                             /* 配置项数组 */
	private AlertDialog.Builder m_dialogBuilder;                /* 对话框构建 */
	private Dialog m_dialog;                                    /* 对话框 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.center_net_relay_platform);

		/* 载入控件 */
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		/* 接收传递数据 */
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		/* 载入数据 */
		m_arrayOption = getResources().getStringArray(R.array.GetCenterNetRelayOption);
		// Parallel to m_arrayOption: the handler reads the display name for label i at index i.
		m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetRelayLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();

		/* 创建适配器 */
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		/* (可编辑参数项) 点击进入编辑对应参数 */
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				// The row index is the request code, so onActivityResult updates the same row.
				if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1) {
					Intent intent = new Intent(SettingCenterNetRelayActivity.this, SettingEditParaActivity.class);
					intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
					startActivityForResult(intent, s32Position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				switch (nWhat) {
				case 0:
				{
					// Here only the map that Save sends is updated. The row's value is not touched
					// and the adapter is not notified.
					m_hmLabel.put(m_listXmlParam.get(s32Position).getLabel(), bEnable);
				}
					break;
				}
			}
		});

		/* 保存键 */
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save does nothing until a successful reply has created the map.
				if (m_hmLabel != null) {
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					byte[] byCmdResult = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
							"SetPairServ", m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, byCmdResult, 41222);
					changeState(1);
				}
			}
		});

		/* 发起数据请求 */
		byte[] byCmdResult = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetPairServ", R.array.GetCenterNetRelayLabel);
		NetManage.getSingleton().reqTap(m_handler, byCmdResult, 41222);

		// Set false so the first successful reply builds the rows and only afterwards allows
		// editing.
		m_bIsEdit = false;
		changeState(1);
	}

	/**
	 * 接收返回的数据
	 */
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		LogUtil.d("onActivityResult = " + s32RequestCode);

		if (RESULT_OK == s32ResultCode) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			// The request code is the tapped row's index, so the returned value lands in that row
			// and under its label in the map.
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();

				String strCmd = arrayLabels[arrayLabels.length - 1];
				if (strCmd.equals("GetPairServ")) {
					// Loading stops as soon as any "GetPairServ" reply arrives, before the success
					// check, so a failed reply still shows Save.
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						// Each successful reply replaces the map, even after the rows have been
						// built.
						m_hmLabel = XmlDevice.parseThird(document);
						/* 只执行一次 */
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							/* 逐个添加 */
							for (int s32I = 0; s32I < m_arrayLabel.length; ++s32I) {
								// Labels that are missing or null produce no row, but their option
								// name still comes from the same index.
								if (m_hmLabel.containsKey(m_arrayLabel[s32I]) && m_hmLabel.get(m_arrayLabel[s32I]) != null) {
									StructXmlParam stEditItem = new StructXmlParam();
									stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[s32I]));
									stEditItem.setOptionName(m_arrayOption[s32I]);
									stEditItem.setLabel(m_arrayLabel[s32I]);
									m_listXmlParam.add(stEditItem);
								}
							}
							// The Id row carries no value or label of its own; it is appended
							// after every label row and marked only by type 4.
							if (m_hmLabel.containsKey("Id") && m_hmLabel.get("Id") != null) {
								m_strDeviceId = XmlDevice.getLabelResult(m_hmLabel.get("Id"));
								StructXmlParam stEditItem = new StructXmlParam();
								stEditItem.setType(4);
								m_listXmlParam.add(stEditItem);
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
							// If no rows were built, the screen goes back to loading, which hides
							// Save again.
							if(m_listXmlParam.size()<1){
								changeState(1);
							}
						}
					}
				}
				else if (strCmd.equals("SetPairServ")) {
					// The "SetPairServ" reply ends loading and shows the result as a toast.
					changeState(0);
					XmlDevice.showXmlResultToastTips(document);
				}
			}

			return false;
		}
	});

	/**
	 * 改变状态
	 * 
	 * @param s32State
	 *            0：改变为完成 1：改变为加载中
	 */
	private void changeState(int s32State) {
		// 0 means finished and 1 means loading; other values are ignored.
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
	}
}
