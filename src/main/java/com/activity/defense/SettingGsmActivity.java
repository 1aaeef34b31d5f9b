/*
 * Shows a device's GSM settings as a list of label/value rows and lets the user edit and save
 * them. On creation it sends a GetGsmStatus request built from the label array and starts a
 * loading animation. The handler turns the reply into rows, pairing each label from GetGsmLabel
 * with the display name at the same index in GetGsm. Tapping a row opens an editor chosen by the
 * row's type. The returned value is written both to the row and to m_hmLabel, the map the Save
 * button sends as SetGsmStatus. Both requests share one handler, which tells replies apart by the
 * last label of the returned document.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Context;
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

import com.activity.panel.SettingSimpleListActivity;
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
 * GSM 上网设置
 * 
 */
public class SettingGsmActivity extends MaBaseActivity {
	private String m_strDevId;
	private Context m_context;

	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Stays false until a Get reply succeeds, so row taps are ignored until the data has loaded.
	 */
	private boolean m_bIsEdit;
	/**
	 * Second and third XML labels of the requests; Get and Set differ only in the third label,
	 * which the handler also compares against to route replies.
	 */
	private String m_strSecondLabel = "Client";
	private String m_strThirdLabelSet = "SetGsmStatus";
	private String m_strThirdLabelGet = "GetGsmStatus";

	/** 界面控件类 **/
	private ListView m_lvSettingSystem;
	private List<StructXmlParam> m_listStructXmlParam;

	/** 界面控件类 **/
	private Button m_btnSave;

	/** 获取的结果集合 **/
	private HashMap<String, String> m_hmLabel;
	/**
	 * Created empty and only passed to the Get request in onCreate.
	 */
	private HashMap<String, String> m_hmEditLabel;

	/**
	 * Parallel arrays from resources: entry i of m_arrayLabel is an XML label and entry i of
	 * m_arrayOption is its display name, so both must list the entries in the same order.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;

	/** 加载更多的动画 **/
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	/** 设置监听函数 **/
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32ViewId = v.getId();
			switch (s32ViewId) {
			case R.id.btn_right: // 参数设置页面的保存按钮
				// m_hmLabel stays null until the first successful Get reply, so Save does nothing
				// before then; changeState(1) hides the button while the Set request is pending.
				if (null != m_hmLabel) {
					byte[] Tap = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet,
							m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, Tap, 41222);
					changeState(1); // 界面状态改变
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: { // 获取一般的xml返回
				// Any XML reply stops the loading animation and shows Save again, whether it
				// answers Get or Set.
				changeState(0); // 界面状态改变
				StructDocument stDocument = (StructDocument) msg.obj;
				Document doc = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply names the request it answers.
				String _strThirdLabel = arrayLabels[arrayLabels.length - 1];
				if (_strThirdLabel.equals(m_strThirdLabelGet)) {
					if (XmlDevice.parseReqIsSuccess(doc)) { // 获取
						m_hmLabel = XmlDevice.parseThird(doc);
						// Rows are rebuilt on each Get reply. A label that is missing from the
						// reply, or has a null value, gets no row, so a row's index can differ
						// from its label's index in the arrays. For example, if the second of
						// three labels is missing, rows 0 and 1 hold labels 0 and 2.
						m_listStructXmlParam.clear();
						for (int i = 0; i < m_arrayLabel.length; i++) {
							if (m_hmLabel.containsKey(m_arrayLabel[i]) && null != m_hmLabel.get(m_arrayLabel[i])) {
								StructXmlParam stEditItem = new StructXmlParam();
								stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
								stEditItem.setOptionName(m_arrayOption[i]);
								stEditItem.setLabel(m_arrayLabel[i]);
								// Only the LineLoss row gets a selector list, taken from
								// LineCutAlarmType.
								if (m_arrayLabel[i].equals("LineLoss")) {
									stEditItem.setSelectorNames(getResources()
											.getStringArray(R.array.LineCutAlarmType));
								}
								m_listStructXmlParam.add(stEditItem);
							}
						}
						m_adapterXmlParam.notifyDataSetChanged();
						m_bIsEdit = true;
					}
				} else if (_strThirdLabel.equals(m_strThirdLabelSet)) { // 保存
					// A Set reply only shows a toast built from the result; the rows are not
					// reloaded.
					XmlDevice.showXmlResultToastTips(doc);
				}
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
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_net_gsm);
		setBackButton();
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_context = this;
		m_hmEditLabel = new HashMap<String, String>();
		m_arrayOption = getResources().getStringArray(R.array.GetGsm);
		m_arrayLabel = getResources().getStringArray(R.array.GetGsmLabel);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterXmlParam);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// The row position doubles as the request code, which onActivityResult uses to
				// find the row to update. Types 1, 3 and 21 open a text editor, a single-choice
				// list and an 8-bit selector; a row of any other type does nothing.
				if (m_bIsEdit) {
					if (m_listStructXmlParam.get(s32Position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						intent.setClass(m_context, MaEditParaActivity.class);
						startActivityForResult(intent, s32Position);
					} else if (m_listStructXmlParam.get(s32Position).getType() == 3) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
						intent.setClass(m_context, SettingSimpleListActivity.class);
						startActivityForResult(intent, s32Position);
					} else if (m_listStructXmlParam.get(s32Position).getType() == 21) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("BIT_LENGTH", 8);
						intent.putExtra("PRE_NAME", getString(R.string.wireless_remote));
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						intent.setClass(m_context, SimpleBitSettingActivity.class);
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});

		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int s32What, int s32Position, String string) {
				switch (s32What) {
				case 0: // 储存节点
					// Case 0 stores a value edited inline in the adapter under that row's label,
					// so the next Save sends it.
					m_hmLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), string);
					break;
				}
			}

		});
		byte[] Tap = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel,
				m_arrayLabel);
		NetManage.getSingleton().reqTap(m_handler, Tap, 41222);
		changeState(1); // 界面状态改变

	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		// Only a RESULT_OK return is applied. Each editor hands back its value as PARA, which
		// updates both the displayed row and the map that Save sends.
		if (s32ResultCode == Activity.RESULT_OK) {
			String string = data.getExtras().getString("PARA");
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(string);
			m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), string);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * 改变界面加载状态
	 * 
	 * @param s32State
	 *            0 获取配置成功,1 向服务器请求配置参数
	 */
	private void changeState(int s32State) {
		// State 1 shows the spinner and hides Save while a request is pending, and state 0
		// reverses that; any other value leaves the screen unchanged.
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
