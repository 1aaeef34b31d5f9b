/*
 * Shows the device's channel mode as a single-choice list and changes it after the user confirms.
 * onCreate sends a GetChMode XML request for Mode through NetManage.reqTap. The reply reaches
 * m_handler, which uses the last label of the returned document to choose between processGetChMode
 * and a result toast for SetChMode. processGetChMode splits the Mode value into option labels, a
 * selected index and a prefix, and reqChangeChMode later puts that prefix back in front of the
 * chosen label. Tapping an option other than the current one shows a reboot warning, and only its
 * positive button moves the selection and sends SetChMode.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

// ----------------------------------------------------------
// 通道模式设置界面
// ----------------------------------------------------------

public class SettingChModeActivity extends MaBaseActivity
{
	/**
	 * Values sent to the device. It is empty for the GetChMode query and is cleared and refilled
	 * with Mode before each SetChMode.
	 */
	private HashMap<String, String>		m_hmEditLabel;								// 存放可修改XML标签与值
	private List<StructEditItem>		m_listStructXmlParam;						// Xml属性列表
	private MaSimpleEditAdapter			m_simpleTextAdapter;						// 简单列表适配器对象

	private ListView					m_lvSimpleList;								// 通道模式列表
	private ImageView					m_ivLoading;
	private AnimationDrawable			m_loadAnim;

	/**
	 * Option labels parsed from the Mode value; these stay null until the first reply is parsed.
	 */
	private String[]					m_arraySelectors;
	/**
	 * Index of the mode the device reports, or the one most recently confirmed.
	 */
	private int							m_s32SelectedPos;
	/**
	 * Index the user tapped, waiting for confirmation in the dialog.
	 */
	private int							m_s32ClickPos;
	/**
	 * Prefix of the received Mode value, sent back in front of the chosen label.
	 */
	private String						m_strEnumXmlPre;

	private String						m_strDevId;
	/**
	 * These names are used both to build the requests and to match the last label of each reply.
	 */
	private final String				GET_NAME						= "GetChMode";
	private final String				SET_NAME						= "SetChMode";

	// ----------------------------------------------------------------------
	// 功能描述: 生命周期-创建
	// ----------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		setTitle(R.string.setting_channel_mode);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_hmEditLabel = new HashMap<>();
		m_listStructXmlParam = new ArrayList<>();

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);

		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// item点击事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id)
			{
				// Taps on the mode that is already selected, or on rows past the end of the
				// options, are ignored.
				if (s32Position < m_arraySelectors.length
						&& s32Position != m_s32SelectedPos)
				{
					m_s32ClickPos = s32Position;
					showUserDialog();
				}
			}
		});

		// ---------------------------------
		// 发送查询通道模式请求
		// ---------------------------------

		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
				"Client", GET_NAME, m_hmEditLabel,
				new String[]
				{ "Mode" });
		// The handler checks only msg.what against MsgDefined.CMD_XML and does not check this
		// request code.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		// Unlike the video channel pages, this page does not call setDeviceInfo; the device id is
		// passed to setSimpleParaOrderly instead.
		changeState(1);
	}

	// ----------------------------------------------------------------------
	// 功能描述: 解析通道模式
	// ----------------------------------------------------------------------

	private void processGetChMode(Document document)
	{
		// If the reply has no Mode value, the list and the parsed fields keep their previous
		// contents.
		HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
		if (mapLabel.containsKey("Mode") && mapLabel.get("Mode") != null)
		{
			String strXmlVal = mapLabel.get("Mode");
			m_arraySelectors = XmlDevice.getEnumResultArray(strXmlVal);
			m_s32SelectedPos = XmlDevice.getEnumSelectPos(strXmlVal);
			m_strEnumXmlPre = XmlDevice.getXmlStrPrefix(strXmlVal);

			m_listStructXmlParam.clear();
			if (m_arraySelectors != null)
			{
				for (int i = 0; i < m_arraySelectors.length; i++)
				{
					// Each option becomes one row with an empty value and the type value 8 passed
					// to StructEditItem.
					StructEditItem structEditItem = new StructEditItem(m_arraySelectors[i], "",
							8);
					m_listStructXmlParam.add(structEditItem);
				}
			}

			// The selected index is checked only against the upper bound before it is marked.
			if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length)
			{
				m_listStructXmlParam.get(m_s32SelectedPos).setSelected(true);// 设置选中
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	// ----------------------------------------------------------------------
	// 功能描述: 提示用户设置后需重启设备
	// ----------------------------------------------------------------------

	public void showUserDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_tips_reboot_after_set));

		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener()
				{
					// 确认设置

					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton)
					{
						dialog.cancel();
						reqChangeChMode();
					}
				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener()
				{
					// 取消

					@Override
					public void onClick(DialogInterface dialog, int s32WhichButton)
					{
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	// 发送设置请求

	private void reqChangeChMode()
	{
		// The list shows the new choice before the device answers, and the SetChMode reply only
		// produces a toast.
		m_listStructXmlParam.get(m_s32SelectedPos).setSelected(false);// 取消选中
		m_s32SelectedPos = m_s32ClickPos;
		m_listStructXmlParam.get(m_s32SelectedPos).setSelected(true);// 设置选中
		m_simpleTextAdapter.notifyDataSetChanged();
		m_hmEditLabel.clear();
		// With prefix P and chosen label L, the value sent is "P|L".
		m_hmEditLabel.put("Mode", m_strEnumXmlPre + "|"
				+ m_arraySelectors[m_s32ClickPos]);

		// ---------------------------------
		// 发送设置通道模式请求
		// ---------------------------------

		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
				"Client", SET_NAME, m_hmEditLabel,
				new String[]
				{ "Mode" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	// ----------------------------------------------------------------------
	// 改变等待状态
	// ----------------------------------------------------------------------

	private void changeState(int s32state)
	{
		switch (s32state)
		{
			case 0: // 等待取消
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				break;

			case 1: // 等待启动
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
		}
	}

	// ----------------------------------------------------------------------
	// 定义处理消息类
	// ----------------------------------------------------------------------

	private Handler	m_handler	= new Handler(new Handler.Callback()
								{
									@Override
									public boolean handleMessage(Message msg)
									{
										if (msg.what == MsgDefined.CMD_XML)
										{
											// The indicator stops on every XML reply, whether it
											// belongs to the query or to the set request.
											changeState(0);
											// ---------------------------------
											// 解析XML文档对象
											// ---------------------------------
											StructDocument stDocument = (StructDocument) msg.obj;
											// 返回的XML文档对象
											Document document = stDocument.getDocument();
											// 返回的标签节点
											String[] arrayLabels = stDocument.getArrayLabels();
											// 最后一个标签节点
											String strLabel = arrayLabels[arrayLabels.length - 1];

											//------------------------------
											// 请求查询
											//------------------------------
											if (strLabel.equals(GET_NAME))
											{
												processGetChMode(document);
											}
											//------------------------------
											// 设置通道模式
											//------------------------------
											else if (strLabel.equals(SET_NAME))
											{
												// XmlDevice shows the success or failure of the set
												// request as a toast.
												XmlDevice.showXmlResultToastTips(document);
											}
										}
										// Returning false lets Handler also call its own
										// handleMessage, which is not overridden here.
										return false;
									}
								});

}
