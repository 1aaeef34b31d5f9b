/*
 * Edits one device's GetSendby parameters as a list of values and saves them back. onCreate asks
 * for the current values by device id and CID and shows the loading animation. The handler builds
 * rows from the first successful reply and keeps the whole reply map in m_hmLabel. Adapter
 * callbacks write edited values into that same map, and the save button sends it as SetSendby
 * under Host, with keys ordered by GetSendbyLabel. changeState swaps the loading animation and the
 * save button, so the button is hidden while a request is outstanding.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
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

public class SettingSingleAlarmInfoActivity extends MaBaseActivity{

	private ListView m_lvList;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;

	private String m_strTitle;
	private String m_strDevId;
	private String m_strCid;

	/**
	 * Option names, indexed in parallel with m_arrayDisplayLabel.
	 */
	private String[] m_arrayOption;
	/**
	 * Key order used when the save request is built.
	 */
	private String[] m_arrayLabel;
	/**
	 * Keys shown as rows; any key absent from the reply, or with a null value, is skipped.
	 */
	private String[] m_arrayDisplayLabel;

	/**
	 * Full reply map; it is null until a successful GetSendby reply, so save sends nothing before
	 * then.
	 */
	private HashMap<String, String> m_hmLabel;

	private static String m_strSecondLabel = "Host";

	private static String m_strThirdLabelSet = "SetSendby";

	private static String m_strThirdLabelGet = "GetSendby";

	private ImageView m_ivLoading;

	private AnimationDrawable m_loadAnim;

	private Button m_btnSave;

	/**
	 * Set after the rows are built, so a later GetSendby reply only replaces m_hmLabel and adds no
	 * rows again.
	 */
	private boolean m_bIsEdit;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strLabelName = arrayLabels[arrayLabels.length - 1];
				// Replies are told apart by the last label of the document.
				if (strLabelName.equals(m_strThirdLabelGet)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_hmLabel = XmlDevice.parseThird(document);
						if (!m_bIsEdit) {
							// Example: if the second display key is missing, rows come from the
							// first and third keys, named m_arrayOption[0] and m_arrayOption[2].
							for (int i = 0; i < m_arrayDisplayLabel.length; i++) {
								if (!m_hmLabel
										.containsKey(m_arrayDisplayLabel[i])
										|| null == m_hmLabel
												.get(m_arrayDisplayLabel[i])) {
									continue;
								}
								StructXmlParam structXmlParam = new StructXmlParam();
								structXmlParam.setXmlVal(m_hmLabel
										.get(m_arrayDisplayLabel[i]));
								structXmlParam.setOptionName(m_arrayOption[i]);
								structXmlParam
										.setLabel(m_arrayDisplayLabel[i]);
								m_listXmlParam.add(structXmlParam);
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (strLabelName.equals(m_strThirdLabelSet)) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			}
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_strCid = intent.getStringExtra("CID");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		setBackButton();
		setTitle(m_strTitle);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetSendbyOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSendbyLabel);

		m_arrayDisplayLabel = getResources().getStringArray(
				R.array.DisplayGetSendbyLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);

		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				case 0:
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(),
							bEnable);
					break;

				default:
					break;
				}

			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != m_hmLabel) {
					// The Err key from the reply is dropped so it is not sent back with the
					// values.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(
							m_strDevId, m_strSecondLabel, m_strThirdLabelSet,
							m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml,
							41222);
					MaApplication.setIsSetPara(true);
					// The save button stays hidden until the SetSendby reply arrives.
					changeState(1);
				}
			}
		});
		// 获取list
		byte[] bytesXml = XmlDevice.getSendby(m_strDevId, m_strCid);
		NetManage.getSingleton()
				.reqTap(m_handler, bytesXml, 41222);
		changeState(1);
		m_bIsEdit = false;
	}

	/**
	 * State 0 stops the animation and shows the save button, state 1 does the reverse, and other
	 * values do nothing.
	 */
	private void changeState(int s32State) {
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
		default:
			break;
		}
	}
}
