/*
 * Lists the keyboards of a device page by page and lets the user edit the zone area each one
 * receives. onLoad sends a GetKeyboard request with an Offset equal to the entries already held.
 * m_handler appends one numbered type-9 row per returned entry and keeps the raw maps in
 * m_stSettingZoneKeyboard at matching indices. Clicking a row sends its "Area" value to
 * SettingEditParaActivity. The edited value is stored back in that entry and sent to the device as
 * a SetKeyboard request. While any request is in flight, an animated loading image is shown, and
 * it is stopped when a Get or Set reply arrives.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingZoneKeyboardActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private PullableLoadMoreListView m_lvKeyboard;
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	private List<StructEditItem> m_list;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private StructMutilList m_stSettingZoneKeyboard;
	private String m_strDevId;
	private long m_s64DevType;// 设备类型
	/**
	 * Mirrors which of LOAD_ANIM or STOP_ANIM was last applied, so the animation is not restarted
	 * while it is already running.
	 */
	private int m_s32State;
	private static final int LOAD_ANIM = 1;
	private static final int STOP_ANIM = 0;
	/**
	 * The Get and Set labels serve two purposes: they name the request sent and they match the
	 * last label of each reply.
	 */
	private String m_thirdLabelGet = "GetKeyboard";
	private String m_thirdLabelSet = "SetKeyboard";
	private boolean m_bIsLoading;
	private int m_s32ReqCnt;
	private boolean m_isFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_keyboard_area);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvKeyboard = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_list = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvKeyboard.setAdapter(m_simpleTextAdapter);
		m_lvKeyboard.setOnLoadListener(this);
		m_lvKeyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_list.get(position).getType() == 9) {
					Intent intent = new Intent(SettingZoneKeyboardActivity.this, SettingEditParaActivity.class);
					intent.putExtra("TITLE", m_list.get(position).getTitle());
					intent.putExtra("PARA", m_stSettingZoneKeyboard.getList().get(position).get("Area"));
					// The request code is the row index, which onActivityResult uses to find both
					// the entry and the device position.
					startActivityForResult(intent, position);

				}
			}
		});
		m_stSettingZoneKeyboard = new StructMutilList();
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			// The result must carry a PARA extra. A null value would be stored and sent as the
			// area.
			String strPara = bundle.getString("PARA");// 键盘接收的防区
			// 对m_stSettingZoneKeyboard中的数据进行赋值，然后做同步
			m_stSettingZoneKeyboard.getList().get(nRequestCode).put("Area", strPara);
			HashMap<String, String> mapLabel = new HashMap<String, String>();
			// Pos encodes the keyboard index as an S32 in 0..255 followed by the value: editing
			// row 3 gives "S32,0,255|3".
			mapLabel.put("Pos", "S32," + 0 + "," + 255 + "|" + nRequestCode);
			mapLabel.put("Area", strPara);
			// The key array fixes the element order as Pos then Area.
			byte[] byXmlData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapLabel, new String[] { "Pos", "Area" });
			NetManage.getSingleton().reqTap(m_handler, byXmlData, 0xa106);
			changeState(LOAD_ANIM);
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message is read as a StructDocument without checking msg.what, and only the
			// Get and Set labels are acted on.
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			String strlastLabel = arrayLabels[arrayLabels.length - 1];

			if (m_thirdLabelGet.equals(strlastLabel)) {
				changeState(STOP_ANIM);
				StructMutilList stMutilList = XmlDevice.parseMultilList(document, m_thirdLabelGet);
				if (stMutilList != null) {
					for (int i = 0; i < stMutilList.getList().size(); i++) {
						// Numbering continues after the entries already held: 20 held plus a page
						// of 4 gives rows 21 to 24. This relies on running before the addAll
						// below.
						StructEditItem structEditItem = new StructEditItem(getString(R.string.setting_keyboard_address) + String.valueOf(m_stSettingZoneKeyboard.getList().size() + 1 + i) + ":", "", 9);
						m_list.add(structEditItem);
					}
					m_stSettingZoneKeyboard.getList().addAll(stMutilList.getList());
					m_stSettingZoneKeyboard.setOffset(stMutilList.getOffset());
					m_stSettingZoneKeyboard.setTotal(stMutilList.getTotal());

					// A follow-up request is chained while m_s32ReqCnt is below 5 and fewer
					// entries are held than the device's total. This lets several pages arrive
					// before the list is refreshed.
					if (m_s32ReqCnt < 5 && m_stSettingZoneKeyboard.getList().size() < m_stSettingZoneKeyboard.getTotal()) {
						HashMap<String, String> mapLabel = new HashMap<String, String>();
						// The next page starts at the count held, e.g. Offset 20 after 20 entries.
						mapLabel.put("Offset", XmlDevice.setS32Value(m_stSettingZoneKeyboard.getList().size()));
						byte[] byXmlData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapLabel, R.array.DefaultListLabel);
						NetManage.getSingleton().reqTap(m_handler, byXmlData, 0xa106); // 自定义加载更多的请求
						m_lvKeyboard.changeState(1);
						changeState(LOAD_ANIM);
						m_bIsLoading = true;
						m_s32ReqCnt++;
					} else {
						// The adapter is refreshed only once chaining stops. Rows added during
						// chained pages appear together.
						if (m_stSettingZoneKeyboard.getList().size() > 0) {
							m_simpleTextAdapter.notifyDataSetChanged();
							m_lvKeyboard.changeState(2);
							m_bIsLoading = false;
							if (m_stSettingZoneKeyboard.getTotal() == m_stSettingZoneKeyboard.getList().size()) {
								m_lvKeyboard.finishAllLoading();
							}
						}
					}
				} else {
					// An unparseable reply ends loading for the list.
					m_lvKeyboard.finishAllLoading();
				}

			} else if (m_thirdLabelSet.equals(strlastLabel)) {
				changeState(STOP_ANIM);
				// Any SetKeyboard reply marks parameters as set, whatever result the toast
				// reports.
				MaApplication.setIsSetPara(true);//标记为设置过参数
				XmlDevice.showXmlResultToastTips(document);
			}
			return false;
		}
	});

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int s32Offset = m_stSettingZoneKeyboard.getList().size();
				// The first call always requests. Later calls request only when nothing is pending
				// and more entries remain, with no state change otherwise.
				if (!m_isFirstLoad || (!m_bIsLoading && s32Offset < m_stSettingZoneKeyboard.getTotal())) {
					HashMap<String, String> mapLabel = new HashMap<String, String>();
					mapLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
					byte[] byXmlData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapLabel, R.array.DefaultListLabel);
					NetManage.getSingleton().reqTap(m_handler, byXmlData, 0xa106); // 自定义加载更多的请求
					m_lvKeyboard.changeState(1);
					changeState(LOAD_ANIM);
					m_bIsLoading = true;
					// Unlike the chained path, this path does not change m_s32ReqCnt.
					m_isFirstLoad = true;
				}
			}

		};
		handler.sendEmptyMessageDelayed(0, 1); // 延迟1毫秒后执行加载
	}

	/**
	 * Values other than the two constants are ignored.
	 */
	private void changeState(int state) {
		switch (state) {
		case STOP_ANIM:
			m_s32State = STOP_ANIM;
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case LOAD_ANIM:
			// Starting is skipped when already running, while stopping is applied every time.
			if (m_s32State != LOAD_ANIM) {
				m_s32State = LOAD_ANIM;
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
			}
			break;
		default:
			break;
		}
	}

}
