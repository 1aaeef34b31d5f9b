/*
 * Shows a paged list of zone bypass states with a reason name per zone, and lets the user toggle
 * bypass on one zone at a time. onLoad asks for the next page, starting at the number of codes
 * already held. The reply reaches processXmlGetData through m_handler, which appends to the lists
 * the adapter shows. When the adapter's callback toggles a zone, a SetByWay request is sent. On a
 * successful reply, m_handler flips that zone's check state in the adapter. m_bIsLoading and
 * m_bIsSetting keep at most one page request and one set request outstanding.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.custom.PullableLoadMoreListView.OnLoadListener;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingBypassActivity extends MaBaseActivity implements OnLoadListener{
	private PullableLoadMoreListView m_lvZoneBypass;
	private MaSettingZoneBypassAdapter m_zoneBypassAdapter;
	private StructMuxList m_stMuxData;
	private String m_strDevId;
	private boolean m_bIsFirstLoad;
	private boolean m_bIsLoading;
	private boolean m_bIsSetting;
	private List<Integer> m_listByway;
	private List<String> m_listName;
	/**
	 * This label names both the page request that is sent and the reply label m_handler matches it
	 * against.
	 */
	private String GET_LABLE;
	private String[] m_arrayLabel;
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	/**
	 * Selects the reply parser that also returns names, and makes the adapter and header show the
	 * name column.
	 */
	private boolean m_bIsEx;
	private long m_s64DevType;
	private LinearLayout m_layoutPullHeadView; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setTitle(R.string.setting_bypass_ctrl_zone_bypass);
		setBackButton();
		m_stMuxData = new StructMuxList();
		m_listByway = new ArrayList<Integer>();
		m_listName = new ArrayList<String>();
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_layoutPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
		View view = LayoutInflater.from(this).inflate(R.layout.item_setting_bypass_head, null);
		m_layoutPullHeadView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(0);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		// Set to true here, so the GetByWayEx branch is the one that runs.
		m_bIsEx = true;		
		if (m_bIsEx){	//带屏蔽原因
			GET_LABLE = "GetByWayEx";
			view.findViewById(R.id.ll_log_name).setVisibility(View.VISIBLE);
		}else{
			GET_LABLE = "GetByWay";
		}
		
		m_lvZoneBypass = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		// Passed unchanged to the request builder together with the key map in onLoad.
		m_arrayLabel = getResources().getStringArray(R.array.GetByWay);
		m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(
				SettingBypassActivity.this, m_listByway, m_listName, m_bIsEx);
		m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);
		m_lvZoneBypass.setOnLoadListener(this);
		
		m_zoneBypassAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int nNum, String bEnableBypass) {
				switch (nWhat) {
				case 0:
					// While a set request is outstanding, further toggles are ignored rather than
					// queued.
					if (!m_bIsSetting){
						byte[] bReq = XmlDevice.setByway(m_strDevId, nNum, bEnableBypass);
						NetManage.getSingleton().reqTap(m_handler, bReq,
								41222);
						m_bIsSetting = true;
						changeState(1);
					}
					break;
				}
				
			}
		});
	}
	
	// 0 stops the loading animation, 1 shows and starts it
	private void changeState(int s32State){
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// The next offset is the count of raw codes received so far. For example, with 20
				// codes held the request carries Offset 20.
				int s32NextOffset = m_stMuxData.getStringData().size();
				// m_bIsFirstLoad starts false, so the first call always sends a request. After
				// that, a request is sent only when none is outstanding and fewer codes are held
				// than the total.
				if (m_bIsFirstLoad && (m_bIsLoading || (s32NextOffset >= m_stMuxData.getTotal()))){
					if (m_bIsLoading){
						m_lvZoneBypass.changeState(1);
					}else{
						m_lvZoneBypass.changeState(2);
						m_bIsLoading = false;
					}
				}else{
					HashMap<String, String> mapSTR = new HashMap<String, String>();
					// Only Offset carries a value. Total and Ln are sent as empty keys.
					mapSTR.put("Total", null);
					mapSTR.put("Offset", XmlDevice.setS32Value(s32NextOffset));
					mapSTR.put("Ln", null);
					byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, 
							"Host", GET_LABLE, mapSTR, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bReq,
							41222);
					m_bIsLoading = true;
					m_bIsFirstLoad = true;
				}						
				
			}
		};
		handler.sendEmptyMessageDelayed(0, 1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean bIsFalse = false;
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDoc = (StructDocument) msg.obj;
				Document doc = stDoc.getDocument();
				String[] arrayLabel = stDoc.getArrayLabels();
				String label = arrayLabel[arrayLabel.length - 1];
				if (label.equals(GET_LABLE)) {
					processXmlGetData(doc);
				}else if (label.equals("SetByWay") && m_bIsSetting){
					changeState(0);
					m_bIsSetting = false;
					if (XmlDevice.parseReqIsSuccess(doc)){
						HashMap<String, String> mapLabel = XmlDevice.parseThird(doc);
						// A success reply with no Pos changes nothing and shows no failure tip.
						if (mapLabel.containsKey("Pos") && (mapLabel.get("Pos") != null)){
							int s32Pos =XmlDevice.getS32Value(mapLabel.get("Pos"));
							int status = m_zoneBypassAdapter.getList().get(s32Pos);
							boolean isStatus;
							// Bit value 4 of the zone's status marks it checked. For example,
							// status 5 has that bit set, so the row is updated to unchecked.
							if ((status & 4) == 4){
								isStatus = true;
							}else{
								isStatus = false;
							}
							m_zoneBypassAdapter.updateCheckStatus(s32Pos, !isStatus);
							m_zoneBypassAdapter.notifyDataSetChanged();
						}
					}else{
						// Only a reply that reports failure shows the control-failed tip.
						bIsFalse = true;
					}
					if (bIsFalse){
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			return false;
		}

	});

	@SuppressWarnings("unchecked")
	private void processXmlGetData(Document doc){
		StructMuxList stData;
		if (m_bIsEx){
			stData = XmlDevice.parseListDataThirdLabelEx(doc, "Host", GET_LABLE);
		}else{
			stData = XmlDevice.parseListDataThirdLabel(doc, "Host", GET_LABLE);
		}
		
		if (stData == null){
			// An unparseable reply ends all loading on the list and keeps the held data.
			m_lvZoneBypass.finishAllLoading();
		}else {
			if (stData.getStringData() != null){
				List<String> listCode = stData.getStringData();
				List<String> listName = stData.getStringName();
				for (int i = 0; i < listCode.size(); i++) {
					// A code that fails to parse is left out of the adapter lists. It is still
					// appended to m_stMuxData below, so the next offset counts it.
					try{
						int status = XmlDevice.getS32Value(listCode.get(i));
						m_listByway.add(status);
						if (m_bIsEx){
							String strName = XmlDevice.getStrResult(listName.get(i));
							m_listName.add(strName);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}

			// The raw codes are counted here, not the adapter lists, which is what onLoad uses for
			// the next offset.
			m_stMuxData.getStringData().addAll(stData.getStringData());
			m_stMuxData.setTotal(stData.getTotal());
			m_stMuxData.setOffset(stData.getOffset());
			m_bIsLoading = false;
			m_lvZoneBypass.changeState(2);
			m_zoneBypassAdapter.notifyDataSetChanged();
			// State 3 is set once the held count reaches the device's total, including when the
			// device reports more codes than its total.
			if (m_stMuxData.getTotal() <= m_stMuxData.getStringData().size()){
				m_lvZoneBypass.changeState(3);
			}
		}
	}
}
