/*
 * Fetches a device's information over the network and shows it as a read-only list. onCreate
 * builds a request from the device ID and the label array, starts the loading animation and sends
 * it through NetManage with m_handler as the reply target. The handler stops the animation on any
 * XML reply. Only when the reply's last label matches the requested one and its Err result is "00"
 * does it rebuild the list from the parsed labels. The adapter holds m_listStructXmlParam itself,
 * so the handler edits that list in place and then notifies the adapter.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaDeviceInfoActivity extends MaBaseActivity {
	
	/**
	 * 第三层标签
	 */
	private String m_thirdLabelGet = "P2pDevInfo";
	/**
	 * 页面更新
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MsgDefined.CMD_XML:
				
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last entry of the label path names the reply and is matched below against
				// the requested third-level label.
				String lastLabel = arrayLabels[arrayLabels.length -1];
				// The animation stops for every XML reply, even one for another label or one
				// carrying an error.
				changeState(0);
				
				if (lastLabel.equals(m_thirdLabelGet)) {
					m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
					
					// A missing Err result leaves the previously shown list untouched.
					if (null == XmlDevice.getLabelResult(m_hmLabel.get("Err"))) {
						break;
					}
					if (XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
						m_listStructXmlParam.clear();
						// Rows follow the order of m_arrayLabel rather than the map's order. Index
						// i also picks the display name from m_arrayOption, so the two arrays must
						// line up entry by entry. Labels absent from the reply or with a null
						// value get no row.
						for (int i = 0; i < m_arrayLabel.length; i++) {
							if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
								structEditItem.setOptionName(m_arrayOption[i]);
								m_listStructXmlParam.add(structEditItem);
							}
						}
						m_adapterXmlParam.notifyDataSetChanged();
					}
				}
				break;
			}
			return false;
		}
	});
	/**
	 * 第三层标签
	 */
	private String[] m_arrayLabel;
	/**
	 * 显示选项
	 */
	private String[] m_arrayOption;

	/**
	 * 标签、标签值
	 */
	private HashMap<String, String> m_hmLabel, m_hmEditLabel;
	/**
	 * 设备ID
	 */
	private String m_strDevId;
	/**
	 * 列表网络参数
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * 设备设置适配器
	 */
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * 设备信息列表
	 */
	private ListView m_lvAboutVersion;
	/**
	 * 加载动画
	 */
	private ImageView m_ivLoading;
	/**
	 * Background of m_ivLoading, fetched in onCreate after setBackgroundResource; changeState
	 * starts and stops it.
	 */
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_version_info);
		setBackButton();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetP2PDevInfoOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetP2PDevInfoLabel);

		// Left empty and passed to the request builder alongside the label list.
		m_hmEditLabel = new HashMap<String, String>();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(MaDeviceInfoActivity.this, m_listStructXmlParam);
		// Rows are display-only and show their text at full length.
		m_adapterXmlParam.setContentEditMode(false);
		m_adapterXmlParam.setTextDisplayFull(true);
		m_lvAboutVersion.setAdapter(m_adapterXmlParam);

		changeState(1);
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client",
				m_thirdLabelGet, m_hmEditLabel, m_arrayLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml,
				41222);
	}

	/**
	 * 0 stops and hides the loading animation, 1 shows and starts it; any other value does
	 * nothing.
	 */
	private void changeState(int state) {
		switch(state) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;

		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}
}
