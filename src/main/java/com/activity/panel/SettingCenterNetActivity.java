/*
 * Loads a device's center-network settings into a list, lets the user change them, and sends them
 * back. onCreate pairs two string arrays (display names and XML labels), sends a "GetServ" request
 * through NetManage and shows the loading animation. m_handler turns the first successful reply's
 * label map into list rows. Switch changes from the adapter callback and text edits returned by
 * SettingEditParaActivity both write into the shared m_hmLabel map and the matching row. Save
 * sends that map as "SetServ". changeState swaps between the running animation and a visible Save
 * button.
 */
package com.activity.panel;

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
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Activity - 中心连接设置
 *
 */
public class SettingCenterNetActivity extends MaBaseActivity {
	private String m_strDevId;                                  /* 设备索引 */
	private Button m_btnSave;                                   /* 保存配置 */
	private ImageView m_ivLoading;                              /* 载入动画 */
	private AnimationDrawable m_loadAnim;                       /* 载入动画 */
	private ListView m_lvList;                                  /* 参数列表 */
	private boolean m_bIsRecvFinshed;                           /* 是否接收完成 */
	private boolean m_bIsEdit;                                  /* 是否显示编辑项 */
	private AdapterXmlParam m_adapterXmlParam;                  /* 参数适配器 */
	private List<StructXmlParam> m_listXmlParam;                /* 开关参数列表 */
	private HashMap<String, String> m_hmLabel;                  /* 哈希表 */
	private String[] m_arrayLabel;                              /* 参数标识数组 */
	private String[] m_arrayOption;                             /* 配置项数组 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.center_net_platform);

		/* 载入控件 */
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so only the animated background shows; the AnimationDrawable is
		// read back from the background just set.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		/* 接收传递数据 */
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		/* 载入数据 */
		m_arrayOption = getResources().getStringArray(R.array.GetCenterNetOption);
		// The handler indexes both arrays with the same index, so entry i of m_arrayOption is the
		// display name for label i, and the option array must be at least as long as the label
		// array.
		m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();

		/* 创建适配器 */
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		// The adapter shares this list instance, so the list must be changed in place and then
		// followed by notifyDataSetChanged, never replaced.
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		/* (可编辑参数项) 点击进入编辑对应参数 */
		m_lvList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				// Only type-1 rows open the editor, and only after the first reply set m_bIsEdit.
				// The row position becomes the request code: tapping the third row starts the
				// editor with code 2, which onActivityResult uses to find the row again.
				if (m_bIsEdit && m_listXmlParam.get(s32Position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
					intent.setClass(SettingCenterNetActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, s32Position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int s32What, int s32Position, String strEnable) {
				switch (s32What) {
				case 0:
				{
					// The new value goes into the map that Save sends and into the row that the
					// adapter displays, so both stay in step.
					m_hmLabel.put(m_listXmlParam.get(s32Position).getLabel(), strEnable);
					m_listXmlParam.get(s32Position).setXmlVal(strEnable);
				}
					break;
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});

		/* 保存键 */
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_hmLabel != null) {
					// The "Err" key is dropped from the reply map before the map is handed to the
					// request builder.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// The same label array that built the rows is passed along with the map.
					byte[] byCmdResult = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetServ", m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, byCmdResult, 41222);
					// The loading state hides Save until the "SetServ" reply arrives.
					changeState(1);
				}
			}
		});

		/* 发起数据请求 */
		byte[] byCmdResult = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetServ", R.array.GetCenterNetLabel);
		// The reply comes back to m_handler, which routes it by the "GetServ" command name.
		NetManage.getSingleton().reqTap(m_handler, byCmdResult, 41222);

		// Cleared here so that the first successful reply builds the list.
		m_bIsRecvFinshed = false;
		changeState(1);
	}

	/**
	 * 接收返回的数据
	 */
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);

		// Rows change only when the editor returns RESULT_OK; the request code is the row index
		// from onItemClick.
		if (RESULT_OK == s32ResultCode) {
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * Built without an explicit Looper, so it runs on the thread that creates the activity.
	 * Replies are routed by the last entry of the document's label array, which holds the command
	 * name.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();

				String strCmd = arrayLabels[arrayLabels.length - 1];
				if (strCmd.equals("GetServ")) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						// The map is replaced with the parsed reply every time, so later edits and
						// saves use the newest values.
						m_hmLabel = XmlDevice.parseThird(document);
						/* 只执行一次 */
						if (!m_bIsRecvFinshed) {
							m_listXmlParam.clear();
							/* 逐个添加 */
							for (int s32Index = 0; s32Index < m_arrayLabel.length; ++s32Index) {
								// A row is added only for labels that are present with a non-null
								// value, so there may be fewer rows than labels. The option name
								// still comes from the label's own index, so the pairs stay
								// aligned.
								if (m_hmLabel.containsKey(m_arrayLabel[s32Index]) && m_hmLabel.get(m_arrayLabel[s32Index]) != null) {
									StructXmlParam stEditItem = new StructXmlParam();
									stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[s32Index]));
									stEditItem.setOptionName(m_arrayOption[s32Index]);
									stEditItem.setLabel(m_arrayLabel[s32Index]);
									m_listXmlParam.add(stEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
							// Later "GetServ" replies still refresh m_hmLabel, but they leave the
							// rows alone.
							m_bIsRecvFinshed = true;
						}
						changeState(0);
					}
				}
				else if (strCmd.equals("SetServ")) {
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
		// 0 shows the finished state and 1 shows the loading state; any other value changes
		// nothing.
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			// The animation is started after the view is made visible.
			m_loadAnim.start();
			break;
		}
	}
}
