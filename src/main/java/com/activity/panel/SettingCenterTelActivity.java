/*
 * Shows an alarm center's phone settings from one device and writes them back to it. onCreate
 * sends a GetTel request and starts the spinner, and the handler's GetTel branch then fills
 * m_listXmlParam for the adapter: first rows for labels in the format array, then one row per
 * listed number. Edits reach both the row and m_hmLabel, through onActivityResult or the adapter
 * callback. Save sends m_hmLabel as one SetTel request, and each SetTel reply sends the next
 * non-empty number, until m_s32ReqListPos passes the list's end.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/********************************************************************************
 *							电话报警中心
 ********************************************************************************/
public class SettingCenterTelActivity extends MaBaseActivity {
	/**
	 * Set only once a GetTel reply has been handled; until then row clicks open nothing.
	 */
	private boolean m_bIsRecvFinshed = false;
	private Button m_btnSave;
	/**
	 * True from Save until the SetTel chain runs off the list's end; while true, Save sends
	 * nothing.
	 */
	private boolean m_bIsSaving;
	/**
	 * List index of the next number to send in the SetTel chain; Save resets it to 0.
	 */
	private int m_s32ReqListPos;
	
	// 逻辑数据
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	
	/**
	 * Comes from the GetTel reply's MuxData labels and collects edits; Save sends it whole.
	 */
	private HashMap<String, String> m_hmLabel;					// Key:标签, Value:回应的值
	
	private ListView m_lvList;
	private String m_strDevId;
	/**
	 * The SetTel branch reads this reply's list and total to find the number rows, so onCreate
	 * gives it an empty instance first.
	 */
	private StructMuxData m_stMuxData;
	
	/**
	 * Paired by index with m_arrayFormatOption: a row for label i is named by option i.
	 */
	private String[] m_arrayFormatLabel;	// 列表格式标签(对应list数组)
	private String[] m_arrayFormatOption;	// 列表格式选项(对应list数组)
	private String[] m_arrayGetTel;			// 查询电话
	private String[] m_arraySetTel;			// 设置电话
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case MsgDefined.CMD_XML:	// 收到设备XML数据
			{
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label tells which request this reply answers.
				String lastLabel = arrayLabels[arrayLabels.length-1];
				
				if(lastLabel.equals("GetTel"))
				{
					// The spinner stops whether or not the device reports success.
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) 
					{
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						m_stMuxData = XmlDevice.parseMuxData(document, "Host", "GetTel");
						m_hmLabel = m_stMuxData.getMapLabel();
						
						if (m_listXmlParam.size() > 0) 
						{
							m_listXmlParam.clear();
						}
						
						// Only format labels present in the reply with a non-null value get a row,
						// in the format array's order, and each row keeps its label so edits go
						// into m_hmLabel.
						for (int i=0; i<m_arrayFormatLabel.length; i++)
						{
							if (mapLabel.containsKey(m_arrayFormatLabel[i])) 
							{
								if (mapLabel.get(m_arrayFormatLabel[i]) != null) 
								{
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(mapLabel.get(m_arrayFormatLabel[i]));
									structEditItem.setOptionName(m_arrayFormatOption[i]);
									structEditItem.setLabel(m_arrayFormatLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
						}
						
						// Number rows follow the label rows, named by the phone-number string plus
						// a 1-based index, with no label, so onActivityResult leaves m_hmLabel
						// alone for them.
						StructMuxList stTmpList = m_stMuxData.getListData();
						for (int i=0; i<stTmpList.getStringData().size(); i++)
						{
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem.setXmlVal((String)stTmpList.getStringData().get(i));
							structEditItem.setOptionName(getString(R.string.setting_phone_telnum) + (i+1) + ":");
							structEditItem.setSelPosition(i);
							m_listXmlParam.add(structEditItem);
						}
					}
					
					// Called on failure too; the list is only cleared on success, so old rows stay
					// shown.
					m_adapterXmlParam.notifyDataSetChanged();
					m_bIsRecvFinshed = true;
				}
				else if(lastLabel.equals("SetTel"))
				{
					// Each SetTel reply, mid-chain too, stops the spinner and shows Save again.
					changeState(0);
					MaApplication.setIsSetPara(true);
					XmlDevice.showXmlResultToastTips(document);
					
					List<String> listData = m_stMuxData.getListData().getStringData();
					// An empty number sends no request, and so gets no reply to go on from: the
					// chain skips it at once.
					while (m_s32ReqListPos < listData.size() && TextUtils.isEmpty(m_listXmlParam.get(m_listXmlParam.size()
							- m_stMuxData.getListData().getTotal() + m_s32ReqListPos).getXmlVal()))
					{
						m_s32ReqListPos++;
					}
					if (m_s32ReqListPos < listData.size()) 
					{
						// Number rows are the last getTotal() rows, so the row is size - total +
						// pos: with seven rows, total 4 and pos 2, row 7 - 4 + 2 = 5.
						int size = m_listXmlParam.size()-m_stMuxData.getListData().getTotal()+m_s32ReqListPos;
						String strNum = (m_listXmlParam.get(size)).getXmlVal();
						LogUtil.e("strNum=" + strNum);
						if (!TextUtils.isEmpty(strNum)) 
						{
							HashMap<String, String> editMapLabel = new HashMap<String, String>();
							editMapLabel.put("Type", "TYP,L|1");
							// Pos carries the number's list index so the device knows which entry
							// to replace.
							editMapLabel.put("Pos", "S32,0,255|" + m_s32ReqListPos);
							editMapLabel.put("Num", strNum);
							
							byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetTel", 
									editMapLabel, m_arraySetTel);
							
							NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
						}
						// Move past the number just sent; its reply sends the next one.
						m_s32ReqListPos++;
					}
					else
					{
						// The chain is done, so a new Save may start one.
						m_bIsSaving = false;
					}
				}
				break;
			}
			}
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		setBackButton();
		setTitle(R.string.center_tel_platform);
		
		// The spinner borrows the header image view; its image is cleared so only the animation
		// background shows.
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		m_arrayFormatLabel = getResources().getStringArray(R.array.GetCenterTelFormatLabel);
		m_arrayFormatOption = getResources().getStringArray(R.array.GetCenterTelFormatOption);
		m_arrayGetTel = getResources().getStringArray(R.array.GetTel);
		m_arraySetTel = getResources().getStringArray(R.array.SetTel);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_hmLabel = new HashMap<String,String>();
		
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only rows of type 1 open the editor; the request code is the row position, which
				// onActivityResult uses to find the row again.
				if (m_bIsRecvFinshed) 
				{
					if (m_listXmlParam.get(position).getType() == 1) 
					{
						Intent intent = new Intent(SettingCenterTelActivity.this, SettingEditParaActivity.class);
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						startActivityForResult(intent, position);
					}
				}
			}
		});
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat,int nPosition,String bEnable)
			{
				switch (nWhat) 
				{
				case 0:
					// Case 0 stores the value under the row's label and in the row, so the next
					// Save sends it.
					m_hmLabel.put(m_listXmlParam.get(nPosition).getLabel(), bEnable);
					m_listXmlParam.get(nPosition).setXmlVal(bEnable);
					break;
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (!m_bIsSaving) 
				{
					// Type is set before every save, and any Err key kept from the reply is
					// dropped so it is not sent back.
					m_hmLabel.put("Type", "TYP,F|0");	// 设置电话号码: Type表示发送号码还是列表格式. ,L|1表示列表格式
					if (m_hmLabel.containsKey("Err")) 
					{
						m_hmLabel.remove("Err");
					}
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetTel", m_hmLabel, m_arraySetTel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					// The chain starts at list index 0 when the reply to this label request
					// arrives.
					m_s32ReqListPos = 0;
					m_bIsSaving = true;
					changeState(1);
				}
			}
		});
		
		m_stMuxData = new StructMuxData();
		
		reqGetTel();
		changeState(1);
	}
	
	private void reqGetTel()
	{
		// These keys, with Offset 0 and the rest null, are written in the order of m_arrayGetTel.
		HashMap<String,String> editMapLabel = new HashMap<String,String>();
		editMapLabel.put("En", null);
		editMapLabel.put("Code", null);
		editMapLabel.put("Cnt", null);
		editMapLabel.put("Total", null);
		editMapLabel.put("Offset", XmlDevice.setS32Value(0));
		editMapLabel.put("Ln", null);
		
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetTel", editMapLabel, m_arrayGetTel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtil.d("onActivityResult = " + requestCode);
		// Only OK results apply; a number row has no label, so only its row changes, and the
		// SetTel chain reads the number from there.
		if (resultCode == RESULT_OK) 
		{
			String strPara = (String) data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			if (m_listXmlParam.get(requestCode).getLabel() != null) 
			{
				m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			}
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	private void changeState(int s32State)
	{
		// State 0 stops and hides the spinner and shows Save; state 1 does the reverse; other
		// values do nothing.
		switch (s32State) 
		{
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
		}
	}
}
