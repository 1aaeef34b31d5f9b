/*
 * Edits one binary parameter block of a camera as a list of typed rows. onCreate sets the loading
 * state and calls reqGet. The 0x9101 answer clears the rows, and showPara refills them through
 * addRow while the block is kept in m_objPara. Tapping a text row opens MaEditParaActivity, and
 * onActivityResult writes the returned value back into that row. Save calls reqSet, which reads
 * the rows with getRow and sends the block. Subclasses override reqGet, showPara and reqSet, and
 * set the title and option array in instance initializers.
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

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.struct.StructNetworkPara;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Wired network of a camera through NetManage's binary Get/Set (answer 0x9101 with
 * StructNetworkPara; the status of a Set comes as a 4-byte 0x9101 or as 0xA101). Each value is a
 * row holding a typed value, edited as the XML parameters are. The camera's Wi-Fi, image and
 * motion-detection screens are this screen with their own block.
 */
public class MaSettingIpcNetActivity extends MaBaseActivity {
	/**
	 * These fields are protected so that a subclass's instance initializer, which runs before
	 * onCreate reads them, can replace the title and the row names.
	 */
	protected int m_s32TitleId = R.string.setting_dev_network;
	protected int m_s32OptionId = R.array.IpcNetOption;

	protected List<StructXmlParam> m_listStructXmlParam;
	protected AdapterXmlParam m_adapterXmlParam;
	/**
	 * Row names in display order. The n-th addRow takes the n-th name.
	 */
	private String[] m_arrayOption;
	/**
	 * The last block received. Save does nothing until one has arrived, and reqSet writes the rows
	 * into this same object before sending it.
	 */
	private Object m_objPara;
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
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_objPara) {
					changeState(1);
					reqSet(m_objPara);
				}
			}
		});
		m_btnSave.setText(R.string.all_save);

		// The names must be loaded before reqGet, since addRow reads them as soon as an answer
		// arrives.
		m_arrayOption = getResources().getStringArray(m_s32OptionId);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		lvSetting.setAdapter(m_adapterXmlParam);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				StructXmlParam structXmlParam = m_listStructXmlParam.get(s32Position);
				// Only rows of type TYPE_TEXT open the editor.
				if (structXmlParam.getType() == StructXmlParam.TYPE_TEXT) {
					Intent intent = new Intent(MaSettingIpcNetActivity.this, MaEditParaActivity.class);
					intent.putExtra("TITLE", structXmlParam.getOptionName());
					intent.putExtra("PARA", structXmlParam.getXmlVal());
					// The row position doubles as the request code, so the result is written into
					// the row that was tapped.
					startActivityForResult(intent, s32Position);
				}
			}
		});

		// The save button is hidden until the first answer arrives.
		changeState(1);
		reqGet();
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		// A cancelled edit, or one without data, leaves the row unchanged.
		if (s32ResultCode == RESULT_OK && null != data) {
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(data.getStringExtra("PARA"));
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	protected void reqGet() {
		NetManage.getSingleton().reqGetNetworkPara(m_handler);
	}

	/** Fills the rows from the block the camera sent, or returns false for another block. */
	protected boolean showPara(Object objPara) {
		if (!(objPara instanceof StructNetworkPara)) {
			return false;
		}
		StructNetworkPara stPara = (StructNetworkPara) objPara;
		// DHCP is shown as a boolean row, true when the block's value is nonzero.
		addRow(XmlDevice.setBolValue(stPara.getDhcp() != 0));
		addRow(XmlDevice.setIpValue(stPara.getIpv4()));
		addRow(XmlDevice.setIpValue(stPara.getNetmask()));
		addRow(XmlDevice.setIpValue(stPara.getGwv4()));
		addRow(XmlDevice.setIpValue(stPara.getDns1()));
		addRow(XmlDevice.setIpValue(stPara.getDns2()));
		addRow("S32,1,65535|" + stPara.getPort());
		return true;
	}

	/** Writes the rows back into the block and sends it. */
	protected void reqSet(Object objPara) {
		StructNetworkPara stPara = (StructNetworkPara) objPara;
		stPara.setDhcp(XmlDevice.getBolValue(getRow(0)) ? 1 : 0);
		stPara.setIpv4(XmlDevice.getStrValue(getRow(1)));
		stPara.setNetmask(XmlDevice.getStrValue(getRow(2)));
		stPara.setGwv4(XmlDevice.getStrValue(getRow(3)));
		stPara.setDns1(XmlDevice.getStrValue(getRow(4)));
		stPara.setDns2(XmlDevice.getStrValue(getRow(5)));
		stPara.setPort(XmlDevice.getS32Value(getRow(6)));
		stPara.setChangeInfo(1);
		NetManage.getSingleton().reqSetNetworkPara(m_handler, stPara);
	}

	/** Adds the next row, named by the option array in order. */
	protected void addRow(String strXmlVal) {
		StructXmlParam structXmlParam = new StructXmlParam();
		// The name is picked by the current row count, so rows and names pair by order. Adding
		// more rows than there are names would index past the array.
		structXmlParam.setOptionName(m_arrayOption[m_listStructXmlParam.size()]);
		structXmlParam.setXmlVal(strXmlVal);
		m_listStructXmlParam.add(structXmlParam);
	}

	protected String getRow(int s32Index) {
		return m_listStructXmlParam.get(s32Index).getXmlVal();
	}

	protected Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A 0x9101 message with no block and arg2 equal to 4 is taken as the status of a Set,
			// where arg1 == 0 means success.
			if (msg.what == 0x9101 && null == msg.obj && 4 == msg.arg2) {
				// a 4-byte answer is the status of a Set
				changeState(0);
				ToastUtil.showTips(0 == msg.arg1 ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
			} else if (msg.what == 0x9101) {
				changeState(0);
				// Rows are cleared before refilling, so each new block replaces the list instead
				// of being appended to it.
				m_listStructXmlParam.clear();
				// m_objPara is updated only when showPara accepts the block; a block of another
				// type shows a failure toast.
				if (null != msg.obj && showPara(msg.obj)) {
					m_objPara = msg.obj;
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				m_adapterXmlParam.notifyDataSetChanged();
			} else if (msg.what == 0xA101) {
				changeState(0);
				ToastUtil.showTips(0 == msg.arg1 ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
			}
			return false;
		}
	});

	/** 0 the answer has come, 1 waiting for the camera. */
	private void changeState(int s32State) {
		// State 0 stops the animation and shows save again; any other value hides save and runs
		// the loading animation.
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
