/*
 * Shows one row per partition of a host device, each with a status spinner. It loads the statuses
 * from the device when the screen opens and sends a status change whenever a spinner selection is
 * made. onCreate reads the device id from the intent, wires the adapter to a listener that builds
 * a "SetArea" request, and sends a "GetArea" request with Offset 0. Replies come back on
 * m_handler, which tells the two apart by the reply's last label. A GetArea reply fills
 * listAreaStatus and refreshes the list; a SetArea reply shows the result. Each request shows the
 * loading animation through changeState(1), and each reply hides it through changeState(0).
 */
package com.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingPartitionStatusActivity extends MaBaseActivity {
	private String				thirdLabelGet		= "GetArea";						/** 页面进入，获取防区信息 **/
	private String				thirdLabelSet		= "SetArea";						/** 设置防区状态, 布防或撤防 **/
	private long				m_s64DevType;
	private String				m_strDevId;
	private ListView			m_lvArea;
	private ImageView			m_loadingView;										/** 标记加载动画框架 **/
	private AnimationDrawable	m_loadAnim;											/** 加载动画 **/
	
	/**
	 * Status per partition in reply order: index i is shown as partition i+1, and its value is the
	 * spinner position selected for that row.
	 */
	private ArrayList<Integer>		listAreaStatus;
	private AdapterAreaStatus		m_adapterAreaStatus;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partition_status);
		setBackButton();
		setTitle(R.string.setting_area_status_set);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_lvArea = (ListView) findViewById(R.id.lv_area);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		listAreaStatus = new ArrayList<Integer>();
		m_adapterAreaStatus = new AdapterAreaStatus(this);
		m_lvArea.setAdapter(m_adapterAreaStatus);
		// Turns a spinner pick into a SetArea request: Pos is the zero-based row index and Status
		// is the chosen spinner position, e.g. picking the second entry on the third row sends Pos
		// 2, Status 1.
		m_adapterAreaStatus.setOnAdapterListener(new MaAdapterListener() {
			@Override
			public void onAdapterCallBack(int s32Area, int s32Status) {
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Pos", XmlDevice.setS32Value(s32Area));
				hmLabel.put("Status", XmlDevice.setS32Value(s32Status));

				String[] arrayLabels = new String[]{"Pos","Status"};
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelSet, hmLabel, arrayLabels);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
		});
		
		/** 主机获取主机防区状态****/
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		
		// The array fixes the order of the labels in the request, while only Offset gets a value
		// here.
		String[] arrayLabels = new String[]{"Total","Offset","Ln"};
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelGet, hmLabel, arrayLabels);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}
	
	/**
	 * Lets the adapter hand a row index and a chosen spinner position back to the activity.
	 */
	public interface MaAdapterListener{
		void onAdapterCallBack(int position,int s32Status);
	}
	
	public class AdapterAreaStatus extends BaseAdapter {
		
		private LayoutInflater 		m_inflater;
		private MaAdapterListener	m_adapterListener;
		public void setOnAdapterListener(MaAdapterListener adapterListener){
			this.m_adapterListener = adapterListener;
		}
		
		public AdapterAreaStatus(Context context) {
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listAreaStatus.size();
		}

		@Override
		public Object getItem(int s32Position) {
			return listAreaStatus.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(final int s32Position, View view, ViewGroup parent) {
			// Each call inflates a new row, so a fresh spinner and listener are set up for every
			// row shown.
			view = m_inflater.inflate(R.layout.item_area_status, null);
			TextView tvArea = (TextView) view.findViewById(R.id.tv_area);
			Spinner spinner = (Spinner) view.findViewById(R.id.spinner_area_status);
			// Row labels are one-based, so row 0 reads as the partition text followed by "1".
			tvArea.setText(getResources().getString(R.string.setting_area) + " " +(s32Position+1));
			// Shows the stored status as the spinner position without animating the change.
			spinner.setSelection(listAreaStatus.get(s32Position), false);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					m_adapterListener.onAdapterCallBack(s32Position,position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			return view;
		}
	}
	
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label of the request names the command being answered, and it is compared
			// against thirdLabelGet and thirdLabelSet.
			String strlastLabel = arrayLabels[arrayLabels.length-1];
			
			/** 主机获取主机防区状态 **/
			if (thirdLabelGet.equals(strlastLabel)) {
				changeState(0);
				if (XmlDevice.parseReqIsSuccess(document)){
					/** 解析返回Xml结果，获取对应的key-value **/
					HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
					if (hmLabel.containsKey("Ln") && hmLabel.get("Ln") != null) {
						
						@SuppressWarnings("unchecked")
						List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
						for (HashMap<String, Object> hashMap : listData) {
							// Each Ln entry's Status string is turned into an int and appended, so
							// entry order becomes row order.
							listAreaStatus.add(XmlDevice.getS32Value((String)hashMap.get("Status")));
						}
						m_adapterAreaStatus.notifyDataSetChanged();
					} else {
						LogUtil.d("Ln is null !");	
					}
				}else {
					LogUtil.d(thirdLabelGet + " is fail !");
				}
			} else if (thirdLabelSet.equals(strlastLabel)){
				changeState(0);
				// Sets the application-wide flag that a parameter was changed.
				MaApplication.setIsSetPara(true);
				XmlDevice.showXmlResultToastTips(document);
			}
			return false;
		}
	});
	
	
	/**
	 * 0 stops and hides the loading animation, 1 shows and starts it, and any other value does
	 * nothing.
	 */
	private void changeState(int s32State) {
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
}
