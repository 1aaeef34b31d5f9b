/*
 * Reads one group of the panel's parameters from the device, lists them for editing and writes
 * them back. The group is set by m_strCmd and the resource ids below. onCreate sends Host/Get plus
 * m_strCmd for those labels; the handler builds one row per label present in the first successful
 * reply, and Save sends m_hmLabel as Host/Set plus m_strCmd. Edits reach m_hmLabel from the text
 * editor through onActivityResult, with the row index as request code, and from the adapter
 * callback.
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
import com.priteto.MaApplication;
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
 * The panel's system parameters (delays, siren time, tones): read with Host/GetSys, edited row by
 * row and written back with Host/SetSys.
 */
public class SettingSystemActivity extends MaBaseActivity {

	/** What this screen reads and writes: Host/Get<m_strCmd> and Host/Set<m_strCmd>, with these labels. */
	protected String		m_strCmd		= "Sys";
	/**
	 * These ids are read only in onCreate. A subclass that assigns them in its own field
	 * initializers or constructor has them in place before onCreate runs.
	 */
	protected int			m_s32TitleId	= R.string.setting_system;
	protected int			m_s32OptionId	= R.array.GetSystemOption;
	protected int			m_s32LabelId	= R.array.GetSystemLabel;

	private Button			m_btnSave;

	private ImageView		m_ivLoading;
	private AnimationDrawable				m_loadAnim;

	private List<StructXmlParam>			m_listXmlParam;

	private AdapterXmlParam	m_adapterXmlParam;

	private ListView		m_lvList;

	/**
	 * Values from the last successful Get reply plus every edit made since; while it is null, Save
	 * does nothing.
	 */
	private HashMap<String, String>			m_hmLabel;

	private String			m_strDevId;
	
	/**
	 * The two arrays are read index by index together, so the option and label resources must have
	 * the same length and order.
	 */
	private String[]			m_arrayLabel;
	private String[]			m_arrayOption;
	
	/**
	 * False until the rows are built; it stops later Get replies from rebuilding the rows and
	 * gates taps on rows.
	 */
	private boolean		m_bIsEdit;
	
	private Handler			m_handler		= new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the command, which separates Get replies from Set replies
				// for this group.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if (lastLabel.equals("Get" + m_strCmd)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						// m_hmLabel is replaced on every successful Get reply, but the rows are
						// built only from the first one.
						m_hmLabel= XmlDevice.parseThird(document);
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++) {
								// Labels that are missing from the reply, or mapped to null, get
								// no row, so row positions can differ from label indices.
								if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i])!=null){
									StructXmlParam structEditItem=new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit=true;
							
						}

					}
					// Save is shown after any Get reply, even a failed one, but it does nothing
					// while m_hmLabel is null.
					m_btnSave.setVisibility(View.VISIBLE);
				} else if (lastLabel.equals("Set" + m_strCmd)) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(m_s32TitleId);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");


		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		m_arrayOption = getResources().getStringArray(m_s32OptionId);
		m_arrayLabel = getResources().getStringArray(m_s32LabelId);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(SettingSystemActivity.this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				if (m_bIsEdit) {
					// Only rows of type 1 open the text editor; the row position is the request
					// code that onActivityResult uses to find the row again.
					if (m_listXmlParam.get(s32Position).getType() == 1) {
						Intent intent = new Intent(SettingSystemActivity.this, SettingEditParaActivity.class);
						intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
						startActivityForResult(intent, s32Position);
					} 

				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				// Case 0 carries a row's new value from the adapter; it goes into both the map and
				// the row so that Save sends it.
				case 0:
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), bEnable);
					m_listXmlParam.get(position).setXmlVal(bEnable);
					break;
				default:
					break;
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_hmLabel != null) {
					if(m_hmLabel.containsKey("Err")){
						m_hmLabel.remove("Err");
					}
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "Set" + m_strCmd, m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

					// The application-wide set-parameter flag is raised as soon as the Set request
					// is sent, before its reply arrives.
					MaApplication.setIsSetPara(true);
					changeState(1);
				}
			}

		});

		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "Get" + m_strCmd, m_s32LabelId);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		m_bIsEdit=false;
		changeState(1);
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		LogUtil.d("onActivityResult = " + s32RequestCode);
		// The intent is read only on RESULT_OK; a cancelled editor leaves the row and the map
		// unchanged.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * 0 stops and hides the animation and shows Save; 1 does the reverse, so Save can't be pressed
	 * while a request is pending.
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
