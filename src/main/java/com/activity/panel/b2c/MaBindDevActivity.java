/*
 * Lets the user pick a non-panel device (cameras and the like) and a channel to link to one zone
 * of a panel, sends a SetRelateIpc request, and returns the chosen value to the caller. Rows come
 * from the device database plus a final empty row that means "unbind". The chosen device is marked
 * by appending "-CHn" to its row's DevId, and each new choice rebuilds the rows so only that row
 * carries the suffix. Save reads the checked row, splits DevId back into id and channel, and posts
 * the request. The reply handler returns to the idle state and, on success, sets the result and
 * finishes.
 */
package com.activity.panel.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaBindDevActivity extends MaBaseActivity {
	private ImageView		m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private ListView		m_lvBindDev;
	private AdapterBindDev	m_adapter;
	private Button		m_btnSave;

	/**
	 * The same list object is handed to the adapter, so clearing and refilling it followed by
	 * notifyDataSetChanged refreshes the view.
	 */
	private List<HashMap<String, Object>>	m_listMapDev;
	private String			m_strBindDevId;
	/**
	 * Zone taken from the intent; -1 when absent, which makes onCreate call finish.
	 */
	private int				m_s32BindDevZone;
	/**
	 * Channel as shown to the user (1-based); the request sends it minus one and the reply's
	 * Channel gets one added, e.g. CH3 is sent as 2.
	 */
	private int				m_s32BindDevCh;
	/**
	 * Row index of the already bound device found by initSelectData, or -1 when none matched.
	 */
	private int				m_s32BindPosition;
	private String			m_strDevId;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument st = (StructDocument) msg.obj;
				Document document = st.getDocument();
				String[] arrayLabel = st.getArrayLabels();
				String strToken = arrayLabel[arrayLabel.length - 1];

				// Every XML reply, success or not, returns to idle so the save button shows again.
				changeState(State.IDLE);
				
				if (strToken.equals("SetRelateIpc")) {
					// 是否操作成功
					// <Pat><SetRelateIpc><Result>Success</Result></SetRelateIpc></Pat>
					if (XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// 操作成功就返回联动联网摄像机页面
						// <ReqAccount>admin</ReqAccount>
						// <DevId>000000000004</DevId>
						// <Zone>1</Zone>
						// <IpcId>UE00000289383745</IpcId>
						// <Channel>1</Channel>
						HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);
						String strBindDevId 	= XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
						// The protocol channel is 0-based, so a reply Channel of 0 becomes "-CH1"
						// in the returned value.
						int s32Ch 				= XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;
						
						Intent intent = new Intent();
						
						// An empty IpcId means the zone is now unbound, so the caller receives an
						// empty value.
						if (TextUtils.isEmpty(strBindDevId)) {
							// 未绑定设备，则返回时设置为空
							intent.putExtra("PARA", XmlDevice.setStrValue(""));
						} else {
							intent.putExtra("PARA", 
								XmlDevice.setStrValue(strBindDevId + "-CH" + s32Ch));
						}
						MaBindDevActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
					else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_bind_dev);

		setBackButton();
		setTitle(R.string.setting_bind_dev);

		// 加载监听图标
		m_ivLoading 		  = (ImageView) findViewById(R.id.iv_more);
		// Clears the foreground image so the animation drawn as the background is visible.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.anim.loading_anim);
		// The background inflated from R.anim.loading_anim is used as an AnimationDrawable;
		// changeState starts and stops it.
		m_loadAnim			  = (AnimationDrawable) m_ivLoading.getBackground();

		// 初始化
		m_lvBindDev = (ListView) findViewById(R.id.lv_bind_dev);

		// 绑定的设备
		Intent intent 		= getIntent();
		m_strBindDevId 		= intent.getStringExtra("BIND_DEV_ID");
		m_s32BindDevZone 	= intent.getIntExtra("BIND_DEV_ZONE", -1);
		m_s32BindDevCh 		= intent.getIntExtra("BIND_DEV_CH", -1);
		m_strDevId			= intent.getStringExtra("IT_DEV_ID");

		// finish only schedules closing, so the rest of onCreate still runs.
		if (m_s32BindDevZone == -1) {
			finish();
		}
		
		m_s32BindPosition	= -1; // 初始化

		// 初始化数据
		m_listMapDev = new ArrayList<HashMap<String, Object>>();
		// initDevData must fill the rows before initSelectData searches them for the bound device.
		initDevData();

		initSelectData();

		m_adapter = new AdapterBindDev(this, m_listMapDev);
		m_lvBindDev.setAdapter(m_adapter);
		// Marks the already bound row as chosen when the screen opens.
		if (m_s32BindPosition != -1) {
			// 选中已绑定的设备
			m_lvBindDev.setItemChecked(m_s32BindPosition, true);
		}

		m_lvBindDev.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DevId may already carry a "-CHn" suffix from an earlier choice.
				String strDevId = (String) m_listMapDev.get(position).get("DevId");
				// 判断是否选择了设备
				if(!TextUtils.isEmpty(strDevId)){
					long s64DevType = 
						XmlDevice.changeStrToS64((String) m_listMapDev.get(position).get("DevType"));
					int s32Chs = 
						XmlDevice.changeStrToS32((String) m_listMapDev.get(position).get("Channels"));
					// 弹出对话框说明
					if (!DeviceUtil.checkIsIpc(s64DevType)) {
						showSelectChDialog(position, s32Chs);
					}
					// ipc显示最开头视频
					else {
						m_s32BindDevCh = 1;
						// 重新生成map，避免重复添加通道后缀
						m_listMapDev.clear();
						initDevData();
						strDevId = (String) m_listMapDev.get(position).get("DevId");
						strDevId = strDevId + "-CH" + m_s32BindDevCh;
						m_listMapDev.get(position).put("DevId", strDevId);
						m_adapter.notifyDataSetChanged();
					}
				}else{
					// The empty row is the unbind entry; reqSetRelateIpc recomputes id and channel
					// from the checked row in any case.
					m_s32BindDevCh = -1;
				}
				
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqSetRelateIpc();
			}
		});
		changeState(State.IDLE);
	}

	// 选择绑定通道的弹出对话框
	protected void showSelectChDialog(final int s32Position, int s32Chs) {
		// Starts at 1 to match the preselected index 0 below, so confirming without a tap binds
		// CH1.
		m_s32BindDevCh = 1; //默认
		// s32Chs comes from the Channels column; e.g. 4 gives CH1 to CH4.
		final String[] arrayChs = new String[s32Chs];
		for (int i = 0; i < s32Chs; i++) {
			arrayChs[i] = "CH" + (i + 1);
		}

		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.setting_bind_device_ch)
				// 单选列表
				.setSingleChoiceItems(arrayChs, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the 0-based item index, so the stored channel is
								// 1-based.
								m_s32BindDevCh = which + 1;
							}
						})
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 需要重新生成map
						m_listMapDev.clear();
						initDevData();
						// 修改原map
						String strDevId = (String) m_listMapDev.get(s32Position).get("DevId");
						// E.g. DevId "ABC" with CH2 chosen becomes "ABC-CH2", which
						// reqSetRelateIpc later splits back into id and channel.
						strDevId = strDevId + "-" + arrayChs[m_s32BindDevCh - 1];
						m_listMapDev.get(s32Position).put("DevId", strDevId);
						// 刷新列表
						m_adapter.notifyDataSetChanged();

						dialog.cancel();
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Appends to m_listMapDev rather than replacing it, so callers clear it first. Only database
	 * devices whose DevType is not a panel are kept, and an empty row with Channels "-1" is always
	 * added last to stand for unbind.
	 */
	private void initDevData() {
		// 获取全部设备ID和通道数
		MaDataBase dataBase = new MaDataBase(this);
		List<HashMap<String, Object>> listMapDev = dataBase.fetchDeviceAllData();
		for (HashMap<String, Object> hashMap : listMapDev) {
			long s32DevType = XmlDevice.changeStrToS64((String) hashMap.get("DevType"));
			// 只关注非面板的设备：摄像机等
			if (!DeviceUtil.checkIsPanel(s32DevType)) {
				m_listMapDev.add(hashMap);
			}
		}

		// 最后加上不绑定
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("DevState", "");
		hashMap.put("DevId", "");
		hashMap.put("DevType", "");
		hashMap.put("Channels", "-1");
		m_listMapDev.add(hashMap);
	}

	/**
	 * Appends "-CH" and the bound channel to the first row whose DevId equals the bound id from
	 * the intent; when that id is empty or matches nothing, no row is marked and m_s32BindPosition
	 * stays -1.
	 */
	private void initSelectData() {
		for (int i = 0; i < m_listMapDev.size(); i++) {
			String strDevId = (String) m_listMapDev.get(i).get("DevId");
			if (!TextUtils.isEmpty(m_strBindDevId)) { // 已经选择绑定了某通道
				if (m_strBindDevId.equals(strDevId)) {
					m_s32BindPosition = i;
					// 同时添加选择的是通道几
					strDevId = strDevId + "-CH" + m_s32BindDevCh;
					m_listMapDev.get(m_s32BindPosition).put("DevId", strDevId);
					break;
				}
			}
		}
	}
	
	/** 
	* @说明: 请求设置关联ipc
	*/
	private void reqSetRelateIpc() {
		// With no row checked, nothing is sent and the screen stays idle.
		int s32CheckedPosition = m_lvBindDev.getCheckedItemPosition();
		if (s32CheckedPosition == ListView.INVALID_POSITION) {
			return;
		}
		changeState(State.REQ);

		String strResult = (String) m_listMapDev.get(s32CheckedPosition).get("DevId");
		LogUtil.d("strResult=" + strResult);
		// "id-CHn" splits into two parts; the empty unbind row or an unsuffixed id gives one part,
		// so the request carries an empty IpcId and channel -1.
		String[] strings = strResult.split("-");
		if (strings.length == 2) {
			m_strBindDevId 	= strings[0];
			m_s32BindDevCh 	= Integer.parseInt(strings[1].replace("CH", ""));
		} else {
			m_strBindDevId 	= "";
			m_s32BindDevCh 	= -1;
		}
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// These labels become children of SetRelateIpc under Pat; the reply echoes IpcId and
		// Channel, which the handler reads back.
		editMapLabel.put("Token",		 XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", 	 XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", 		 XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", 		 XmlDevice.setS32Value(m_s32BindDevZone));
		editMapLabel.put("IpcId", 		 XmlDevice.setStrValue(m_strBindDevId));
		editMapLabel.put("Channel", 	 XmlDevice.setS32Value(m_s32BindDevCh - 1));
		byte[] bytesXml = 
				XmlDevice.setSimplePara("Pat", "SetRelateIpc", editMapLabel, null);
		// The reply arrives on m_handler as a CMD_XML message.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 205);
	}
	
	private static enum State {
		IDLE, REQ
	};

	/**
	 * REQ shows the spinning icon and hides the save button so it cannot be pressed while a
	 * request is pending; IDLE reverses both.
	 */
	private void changeState(State state) {
		switch (state) {
		case REQ: {
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
		case IDLE: {
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	/**
	 * Builds a new CheckableLinearLayout per row. The empty-DevId row shows the unbind text and
	 * icon; other rows show id and alias. IPC or fisheye types get the camera icon and all others
	 * a second icon, and the background shows whether DevState is online.
	 */
	public class AdapterBindDev extends BaseAdapter {
		private Context	m_context;
		/**
		 * DevState value treated as online; any other value gets the offline background.
		 */
		private final int DEV_STATE_ONLINE = 1;
		private List<HashMap<String, Object>> m_listMapDev;

		public AdapterBindDev(Context c, List<HashMap<String, Object>> listMapDev) {
			m_context = c;
			m_listMapDev = listMapDev;
		}

		@Override
		public int getCount() {
			return m_listMapDev.size();
		}

		@Override
		public HashMap<String, Object> getItem(int s32Position) {
			return m_listMapDev.get(s32Position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckableLinearLayout layout = new CheckableLinearLayout(m_context);
			HashMap<String, Object> hmData = getItem(position);
			String strDevId 	= (String) hmData.get("DevId");
			String strDevAlias  = (String) hmData.get("DevAlias");
			if (TextUtils.isEmpty(strDevId)) { // 添加一个不绑定
				layout.setBindDevIdGone();
				layout.setBindDevAlias(getResources().getString(R.string.setting_unbind_dev));
				layout.setImageResource(R.drawable.all_close_big);
				layout.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
			} else {
				layout.setBindDevId(strDevId);
				if (!TextUtils.isEmpty(strDevAlias)) {
					layout.setBindDevAlias(strDevAlias);
				}
				// 设置图片和背景
				int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
				long s64DevType = XmlDevice.changeStrToS64((String)hmData.get("DevType"));
				if (DeviceUtil.checkIsFishEye(s64DevType) 
						|| DeviceUtil.checkIsIpc(s64DevType)) {
					layout.setImageResource(R.drawable.ic_ipc);
				} 
				else {
					layout.setImageResource(R.drawable.ic_evas);
				}

				if (s32DevState == DEV_STATE_ONLINE) {
					layout.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
				} else {
					layout.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
				}
			}

			return layout;
		}
	}
}
