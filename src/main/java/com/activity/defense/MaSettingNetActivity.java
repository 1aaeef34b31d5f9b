/*
 * Reads and edits a device's network parameters over XML. onCreate builds a Client request for
 * every label of m_s32LabelId under m_strThirdLabelGet and sends it with reqTap. The reply is
 * recognised by its last label and fills m_hmLabel, plus one row for each label the device
 * returned. Edits from the editor screens or from the adapter callback update m_hmLabel, and Save
 * sends the whole map in label order under m_strThirdLabelSet. The protected fields (title,
 * Get/Set labels, label and option arrays) are read in onCreate, so a subclass must set them
 * before that runs.
 */
package com.activity.defense;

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

import com.activity.panel.SimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Network parameters of a device: Client/GetNetPara with the labels of GetNetLabel, one row per
 * returned label, and Save sends them back with SetNetPara. The other parameter lists of a device
 * (GPRS, Wi-Fi, motion detection, timed defense) are this screen with their own labels.
 */
public class MaSettingNetActivity extends MaBaseActivity {
	protected int m_s32TitleId = R.string.setting_dev_net_basic;
	protected String m_strThirdLabelGet = "GetNetPara";
	protected String m_strThirdLabelSet = "SetNetPara";
	protected int m_s32LabelId = R.array.GetNetLabel;
	/**
	 * Option i is the title of label i, so this array must be at least as long as the label array.
	 */
	protected int m_s32OptionId = R.array.GetNetOption;

	protected String m_strDevId;
	protected List<StructXmlParam> m_listStructXmlParam;
	/**
	 * Maps each label to its current value. It is null until the first successful Get reply, and
	 * while it is null row clicks and Save do nothing.
	 */
	protected HashMap<String, String> m_hmLabel;
	protected AdapterXmlParam m_adapterXmlParam;
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(m_s32TitleId);
		setBackButton();

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so that only the animated background shows while loading.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayLabel = getResources().getStringArray(m_s32LabelId);
		m_arrayOption = getResources().getStringArray(m_s32OptionId);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		lvSetting.setAdapter(m_adapterXmlParam);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				if (null != m_hmLabel) {
					editRow(s32Position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What, int s32Position, String strValue) {
				// Code 0 carries an inline edit of the row at s32Position. Only the map is
				// updated, and the new value goes out with the next Save.
				if (0 == s32What) {
					m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), strValue);
				}
			}
		});

		// The request asks for every label in the resource array, not only those the device
		// supports.
		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Client", m_strThirdLabelGet, m_s32LabelId);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		// Hides Save and runs the loading animation until a reply comes.
		changeState(1);
	}

	/** Opens the editor of a text row or the option list of a selector row. */
	protected void editRow(int s32Position) {
		StructXmlParam structXmlParam = m_listStructXmlParam.get(s32Position);
		Intent intent = new Intent();
		intent.putExtra("TITLE", structXmlParam.getOptionName());
		intent.putExtra("PARA", structXmlParam.getXmlVal());
		intent.putExtra("POSITION", s32Position);
		if (structXmlParam.getType() == StructXmlParam.TYPE_TEXT) {
			intent.setClass(this, MaEditParaActivity.class);
		} else if (structXmlParam.getType() == StructXmlParam.TYPE_SELECTOR
				&& null != structXmlParam.getSelectorNames()) {
			intent.putExtra("STRING_LIST", structXmlParam.getSelectorNames());
			intent.setClass(this, SimpleListActivity.class);
		} else {
			return;
		}
		// The row position is the request code, and onActivityResult uses it to find the row
		// again. Rows that are neither text nor a selector with names return before any screen
		// opens.
		startActivityForResult(intent, s32Position);
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		// A cancelled result, or one without PARA, leaves the row and the map unchanged.
		if (s32ResultCode == RESULT_OK && null != data && null != data.getStringExtra("PARA")) {
			String strPara = data.getStringExtra("PARA");
			// Both the row and the map are updated, so the screen and the next Save agree.
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_right && null != m_hmLabel) {
				// Any Err entry taken from the Get reply is dropped before the map is sent back.
				m_hmLabel.remove("Err");
				// Values are written in the order of m_arrayLabel, not in map order.
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", m_strThirdLabelSet,
						m_hmLabel, m_arrayLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_XML) {
				// Any XML reply stops the loading state and shows Save again, whichever label it
				// answers.
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply path tells a Get reply from a Set reply.
				String strLabel = arrayLabels[arrayLabels.length - 1];
				if (strLabel.equals(m_strThirdLabelGet)) {
					// A failed Get leaves m_hmLabel and the rows as they were, so m_hmLabel stays
					// null on a first failure.
					if (XmlDevice.parseReqIsSuccess(document)) {
						m_hmLabel = XmlDevice.parseThird(document);
						m_listStructXmlParam.clear();
						// Rows follow the resource order and skip labels missing from the reply,
						// so a row's position may differ from its label index. For example, if
						// label 1 is absent, label 2 becomes row 1 but keeps option 2 as its
						// title.
						for (int i = 0; i < m_arrayLabel.length; i++) {
							if (null != m_hmLabel.get(m_arrayLabel[i])) {
								StructXmlParam structXmlParam = new StructXmlParam();
								structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
								structXmlParam.setOptionName(m_arrayOption[i]);
								structXmlParam.setLabel(m_arrayLabel[i]);
								m_listStructXmlParam.add(structXmlParam);
							}
						}
						m_adapterXmlParam.notifyDataSetChanged();
					}
				} else if (strLabel.equals(m_strThirdLabelSet)) {
					// A Set reply only shows a toast. The rows are not read again.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
			return false;
		}
	});

	/** 0 the reply has come, 1 waiting for the device. */
	private void changeState(int s32State) {
		if (0 == s32State) {
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
		} else {
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
		}
	}
}
