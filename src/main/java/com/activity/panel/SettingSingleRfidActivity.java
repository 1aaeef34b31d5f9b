/*
 * Shows one RFID entry's parameters as an editable list and sends the edited set to the device.
 * onCreate builds the rows from the label map passed by the caller, and tapping a row opens an
 * editor or a picker. onActivityResult writes the returned value into both the row and that shared
 * map. Save adds the entry position, sends the map as a "SetRfid" request with m_handler as the
 * reply target, and shows a loading animation in place of the button. A successful "SetRfid" reply
 * hands the position and the updated map back to the caller and closes the screen.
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
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleRfidActivity extends MaBaseActivity {

	private ListView m_lvSetSingleRfid;// 界面上的控件ListView
	private Button m_btnSave = null;// 界面上的控件Button

	private List<StructXmlParam> m_listXmlParam;// 存放参数的列表
	/**
	 * Display labels, read in step with m_arrayOption by the same index.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	/**
	 * Label order used when the outgoing request is built.
	 */
	private String[] m_arraySendLabel;
	/**
	 * Choices for the "Type" row, supplied by the caller.
	 */
	private String[] m_arrayFncTypes;
	
	/**
	 * Label-to-value map that edits update, that save sends, and that goes back to the caller on
	 * success.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * Index of this entry in the caller's list, sent as "Pos" and returned with the result.
	 */
	private int m_s32Position;
	private AdapterXmlParam m_simpleTextAdapter;// 获取适配器

	private String m_strDevId;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * True from sending the request until a "SetRfid" reply arrives, so a second tap cannot send
	 * twice.
	 */
	private boolean m_bIsSaving;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		// 获取Intent中的参数
		Intent intent = getIntent();

		String strTitle = intent.getStringExtra("TITLE");

		m_s32Position = intent.getIntExtra("POSITION", 0);
	
		m_arrayFncTypes = intent.getStringArrayExtra("FNC_TYPES");
		
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_hmLabel = (HashMap<String, String>) intent
				.getSerializableExtra("IT_HMDATA");
		// Without the map there is nothing to list or send, so the screen closes at once.
		if (m_hmLabel == null) {
			finish();
			return;
		}

		setBackButton();

		setTitle(strTitle);
		// 获取动画，并将动画设置为ImageView的背景图片
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);// 加载布局文件后首先将imageview背景图片设置为透明的
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		// The cast holds only while loading_anim is an animation-list drawable.
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvSetSingleRfid = (ListView) findViewById(R.id.lv_setting_system);

		// The option array must have an entry at every index the label array has.
		m_arraySendLabel = getResources().getStringArray(R.array.SingleRfidLabel);
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleRfidLabel);
		m_arrayOption = getResources().getStringArray(
				R.array.SingleRfidOption);

		m_listXmlParam = new ArrayList<StructXmlParam>();

		int s32LabelLen = m_arrayLabel.length;
		// A row is added only when the map holds a non-null value for the label, so list positions
		// can differ from array indexes. For example, if the second label is missing, the third
		// label becomes row 1.
		for (int i = 0; i < s32LabelLen; i++) {
			if (m_hmLabel.containsKey(m_arrayLabel[i])) {
				if (m_hmLabel.get(m_arrayLabel[i]) != null) {
					StructXmlParam structEditItem = new StructXmlParam();
					structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
					structEditItem.setOptionName(m_arrayOption[i]);
					structEditItem.setLabel(m_arrayLabel[i]);
					if (m_arrayLabel[i].equals("Type")) {
						structEditItem.setSelectorNames(m_arrayFncTypes);
					}
					m_listXmlParam.add(structEditItem);
				}
			}
		}

		m_simpleTextAdapter = new AdapterXmlParam(SettingSingleRfidActivity.this, m_listXmlParam);
		m_lvSetSingleRfid.setAdapter(m_simpleTextAdapter);
		m_lvSetSingleRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows of any type other than 1 or 3 do nothing when tapped.
				if (m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position)
							.getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position)
							.getXmlVal());
					intent.setClass(SettingSingleRfidActivity.this,
							SettingEditParaActivity.class);
					// The row position doubles as the request code, so onActivityResult can find
					// the row to update.
					startActivityForResult(intent, position);
				} else if (m_listXmlParam.get(position).getType() == 3) {
					Intent intent = new Intent();
					intent.putExtra("POSITION", position);
					intent.putExtra("TITLE", m_listXmlParam.get(position)
							.getOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position)
							.getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position)
							.getXmlVal());
					intent.setClass(SettingSingleRfidActivity.this,
							SimpleListActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_bIsSaving) {
					if (m_hmLabel != null) {
						// "Err" is taken out of the request and stays out of the map that is
						// returned.
						if (m_hmLabel.containsKey("Err")) {
							m_hmLabel.remove("Err");
						}
						// The position is appended to a fixed prefix; position 3 gives
						// "S32,0,255|3".
						m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
						byte[] cmd = XmlDevice.setSimpleParaOrderly(
								m_strDevId, "Host", "SetRfid",
								m_hmLabel, m_arraySendLabel);// 组成xml数据
						NetManage.getSingleton().reqTap(m_handler, cmd,
								41222);
						// The built bytes already contain "Pos", so it is removed again to keep it
						// out of later edits and out of the returned map.
						m_hmLabel.remove("Pos");
						m_bIsSaving = true;
						MaApplication.setIsSetPara(true);
						changeState(1);
					}
				}
			}
		});
		// Start idle, with the animation stopped and the save button visible.
		changeState(0);
	}

	// 处理整个Activity中接收到的一些命令码事件
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Only the last label of the reply decides whether it is handled, and replies for
				// other requests are ignored.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("SetRfid".equals(lastLabel)) {
					changeState(0);
					// The flag is cleared on failure too, so the user can retry.
					m_bIsSaving = false;
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						intent.putExtra("IT_HMDATA", m_hmLabel);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}

				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler run its own handleMessage as well.
			return false;
		}

	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			// requestCode is the row index, and the row and the map are updated together so the
			// display matches what is sent.
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 is idle and 1 is waiting for a reply; any other value changes nothing.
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
