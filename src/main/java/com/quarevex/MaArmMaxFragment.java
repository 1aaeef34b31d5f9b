/*
 * Drives an alarm-control screen for one device. It asks the device for its list of areas and
 * shows them in a horizontal list that ends with an add tile. It sends XML commands to add, edit
 * or delete areas, and to arm, disarm, stay or clear the selected one. Every request goes through
 * NetManage with m_handler as the reply target. The area and alarm-state requests first call
 * setLoadState(1), which shows a loading dialog and schedules a 15-second TimeoutTask that posts
 * message 12287 back to that same handler. A second handler counts a circular progress bar down
 * and then sends an app alarm report.
 */
package com.quarevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.defense.MaBaseVideoActivity;
import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * The host must be a MaBaseVideoActivity, because onCreateView reads the device id and the channel
 * count from m_videoActivity without a null check.
 */
public class MaArmMaxFragment extends MaArmBaseFragment {
	private Context m_context;
	private MaBaseVideoActivity m_videoActivity;
	private String m_strDevId;
	/**
	 * State of the built-in System area, already mapped by getXmlClientStatus to the 0/1/2 codes
	 * the list icons use. It is copied into entry 0 on each list rebuild and on resume.
	 */
	private int m_s32AlarmState;
	/**
	 * Holds every discovered-IPC dialog that was shown, so onDestroy can dismiss those still on
	 * screen. Entries are never removed.
	 */
	private List<AlertDialog> m_listNewIpcDialog;
	
	// 管理区域
	private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
	/**
	 * After a successful load, index 0 is the synthetic System area, then one entry per Ln row
	 * from the device, then an empty AreaInfo that the adapter draws as the add tile. The click
	 * listeners rely on the last index being that tile.
	 */
	private List<AreaInfo> m_listArea;// 区域列表
	
	// 加载状态处理
	private LoadingDialog m_waitDialog;
    /**
     * Created by setLoadState(1) and torn down by stopTimeTask, so at most one timeout is pending
     * at a time.
     */
    private TimeoutTask m_timeoutTask;
    private Timer m_timer;
    
    // 环形进度条
    private CircularSeekBar m_circularSeekBar;
    /**
     * Area number, not list index, that SetAlarmStatus commands target. It is set from the list
     * selection.
     */
    private int m_s32SelectArea;
    /**
     * Video channel count taken from the activity. It sizes the channel spinner in the
     * discover-IPC dialog.
     */
    private int m_s32DevChs;
 
    // 设置当前IPC获取的通道
    private int m_s32SetCh;
    
    // 环形进度条
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;// 停止
    private final int SEEK_BAR_FINISH = 4;
    /**
     * Countdown length and tick in milliseconds. 4000 / 50 gives 80 ticks, about four seconds from
     * SEEK_BAR_START to SEEK_BAR_FINISH.
     */
    private final int SEEK_BAR_TOTAL_TIME = 4000;
    private final int SEEK_BAR_DELAY_TIME = 50;
	@Override
	public void onAttach(Activity activity) {
		// With any other host this stays null, and the getVideoChs and getDevId calls in
		// onCreateView dereference it.
		if (activity instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity) activity;
		}
		super.onAttach(activity);
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_context = getContext();
		View viewContent = inflater.inflate(R.layout.fragment_ma_arm_max, container, false);
		
		// 管理区域
		HorizontalListView hlsArea = (HorizontalListView) viewContent.findViewById(R.id.hls_area);
		
		// 布防/撤销布防
		ViewUtil.setViewListener(viewContent, R.id.ll_arm, m_onClickListenerArm);
		ViewUtil.setViewListener(viewContent, R.id.ll_stay, m_onClickListenerArm);
		ViewUtil.setViewListener(viewContent, R.id.ll_disarm, m_onClickListenerArm);
		// All four buttons share m_onClickListenerArm, which tells them apart by view id. The
		// clear button's view is kept so a touch listener can be attached below.
		final LinearLayout llClear = (LinearLayout) ViewUtil.setViewListener(viewContent, R.id.ll_clear, m_onClickListenerArm);
		
		// 环形进度条
		m_circularSeekBar = (CircularSeekBar) viewContent.findViewById(R.id.circularSeekBar);
		// Progress is counted in milliseconds remaining, so the maximum equals the countdown
		// length.
		m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);
		
		// 管理区域
		m_listArea = new ArrayList<>();
		m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
		hlsArea.setAdapter(m_horizontalListViewAdapterArea);
		hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
		hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);
		
		m_waitDialog = new LoadingDialog(m_context);
        m_waitDialog.setCanceledOnTouchOutside(false);
		m_s32DevChs = m_videoActivity.getVideoChs();
		m_listNewIpcDialog = new ArrayList<>();
		
		llClear.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    default:{
                        break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener on ll_clear
                // still fires.
                return false;
            }
        });
		m_strDevId = m_videoActivity.getDevId();
		// Initial load. The reply arrives on m_handler under AreaList and rebuilds the list.
		reqAreaList();
		return viewContent;
	}
	
	/** 点击事件回应 */
	// 列表(选择/添加)
	AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last position is the add tile. For example, with System, two device areas and
			// the tile (size 4), position 3 opens the add dialog and position 1 selects the first
			// device area.
			if (m_listArea.size() == position + 1) {
				// 添加
				showAddAreaDialog();
			} else {
				// 选择
				m_s32SelectArea = m_listArea.get(position).areaNo;
				// The adapter keeps the list index for highlighting while m_s32SelectArea keeps
				// the device area number, so both change together.
				m_horizontalListViewAdapterArea.setSelectIndex(position);
			}
		}
	};
	// 列表(编辑/删除)
	AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The add tile has nothing to edit. Returning true consumes the long press in every
			// case, so no item click follows it.
			if (m_listArea.size() != position + 1) {
				showEditAreaDialog(position);
			}
			return true;
		}
	};
	
	/**
	 * Only the most recent edit/delete chooser is held here. m_onClickListener dismisses it, and
	 * onDestroy closes it if it is still showing.
	 */
	private AlertDialog m_editAreaDialog;
	private void showEditAreaDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		
		View viewContent = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
		TextView tvEditArea = (TextView) ViewUtil.setViewListener(viewContent, R.id.tv_edit_area, m_onClickListener);
		TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(viewContent, R.id.tv_delete_area, m_onClickListener);
		// The list position travels on the view tags so the shared m_onClickListener knows which
		// area the chosen action applies to.
		tvEditArea.setTag(position);
		tvDeleteArea.setTag(position);
		ViewUtil.setViewListener(viewContent, R.id.tv_cancel, m_onClickListener);
		
		m_editAreaDialog = builder.create();
		m_editAreaDialog.setView(viewContent, 0, 0, 0, 0);
		m_editAreaDialog.setCanceledOnTouchOutside(false);
		m_editAreaDialog.show();
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 编辑安防信息
			case R.id.tv_edit_area:{
				m_editAreaDialog.dismiss();
				// The tag holds the boxed position set in showEditAreaDialog. The chooser is
				// dismissed before the next dialog opens.
				showEditAreaInfoDialog((int)v.getTag());
				break;
			}
			// 删除安防信息
			case R.id.tv_delete_area:{
				m_editAreaDialog.dismiss();
				showSureDeleteAreaDialog((int)v.getTag());
				break;
			}
			// 取消
			case R.id.tv_cancel:{
				m_editAreaDialog.dismiss();
				break;
			}
			}
		};
	};
	
	// 向服务器请求区域信息
	private void reqAreaList() {
		setLoadState(1);
		HashMap<String, String> hmLabel = new HashMap<>();
		// The list is requested from offset 0, and the Total, Ln and Offset label names are passed
		// along with the command.
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		byte[] aucCmd = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hmLabel, 
				new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
	}
	
	private void showAddAreaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		
		View viewContent = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
		
		final EditText etAreaName = (EditText) viewContent.findViewById(R.id.et_area_name);
		final Spinner spinner = (Spinner) viewContent.findViewById(R.id.spinner);
		
		builder.setTitle(R.string.android_host_add_area).setView(viewContent);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The name is trimmed and sent as it is, even when empty. The spinner position is
            	// used directly as the area Type.
            	String strName = etAreaName.getText().toString().trim();
            	reqAddArea(strName, spinner.getSelectedItemPosition());
            }
        });
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
		
		Dialog addAreaDialog = builder.create();
		addAreaDialog.setCanceledOnTouchOutside(false);
		addAreaDialog.show();
	}
	
	private void reqAddArea(String strName, int s32Type) {
		setLoadState(1);
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("Name", XmlDevice.setStrValue(strName));
		hmLabel.put("Type", XmlDevice.setS32Value(s32Type));
		// This dialog always sends VideoCh as 0.
		hmLabel.put("VideoCh", XmlDevice.setS32Value(0));
		byte[] aucCmd = XmlDevice.setSimplePara(m_strDevId, "Home", "AddArea", hmLabel, R.array.AddArea);
		NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
	}
	
	private void showSureDeleteAreaDialog(int position) {
		// The entry is captured now, so the confirm callback deletes this area even if the list is
		// reloaded while the dialog is open.
		AreaInfo area = m_listArea.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.android_host_delete) + area.name);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is by device area number, not by list position.
				reqDeleteArea(area.areaNo);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog create = builder.create();
		create.setCanceledOnTouchOutside(false);
		create.show();
	}
	
	private void reqDeleteArea(int s32AreaNo) {
		setLoadState(1);
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("AreaNo", XmlDevice.setS32Value(s32AreaNo));
		byte[] aucCmd = XmlDevice.setSimplePara(m_strDevId, "Home", "DelArea", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
	}
	
	private void showEditAreaInfoDialog(int position) {
		final AreaInfo area = m_listArea.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		
		View viewContent = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
		final EditText etAreaName = (EditText) viewContent.findViewById(R.id.et_area_name);
		final Spinner spinner = (Spinner) viewContent.findViewById(R.id.spinner);
		
		// Prefills the current name and type. The boolean false sets the spinner selection without
		// animation.
		if (!TextUtils.isEmpty(area.name)) {
			etAreaName.setText(area.name);
		}
		spinner.setSelection(area.type, false);
		
		builder.setTitle(R.string.android_host_edit_area).setView(viewContent);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strName = etAreaName.getText().toString().trim();
				// area.areaNo picks the area to change, while the name and type come from the
				// edited fields.
				reqEditArea(area.areaNo, strName, spinner.getSelectedItemPosition());
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog editAreaDialog = builder.create();
		editAreaDialog.setCanceledOnTouchOutside(false);
		editAreaDialog.show();
	}
	
	private void reqEditArea(int s32AreaNo, String strName, int s32Type) {
		setLoadState(1);
		HashMap<String, String> hmLabel = new HashMap<>();
		hmLabel.put("AreaNo", XmlDevice.setS32Value(s32AreaNo));
		hmLabel.put("Name", XmlDevice.setStrValue(strName));
		hmLabel.put("Type", XmlDevice.setS32Value(s32Type));
		hmLabel.put("VideoCh", XmlDevice.setS32Value(0));
		byte[] aucCmd = XmlDevice.setSimplePara(m_strDevId, "Home", "EditArea", hmLabel, R.array.AddArea);
		NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
	}
	
	View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1 means no command. The codes sent as DevStatus are arm 0, disarm 1, stay 2 and
			// clear 3.
			int s32SendAlarmState = -1;
			switch (v.getId()) {
			case R.id.ll_arm:
				s32SendAlarmState = 0;
				break;
			case R.id.ll_stay:
				// Stay is refused when the highlighted entry's alarmStatus is 3. This check reads
				// the adapter's selected index, not m_s32SelectArea.
				if (m_listArea.get(m_horizontalListViewAdapterArea.s_s32SelectIndex).alarmStatus != 3) {
					s32SendAlarmState = 2;
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				break;
			case R.id.ll_disarm:
				s32SendAlarmState = 1;
				break;
			case R.id.ll_clear:
				s32SendAlarmState = 3;
				break;
			}
			if (s32SendAlarmState != -1) {
				setLoadState(1);
				HashMap<String, String> editMapLabel = new HashMap<>();
				// AreaNo is the selected device area number, and 0 is the System entry.
				editMapLabel.put("AreaNo", XmlDevice.setU32Value(m_s32SelectArea));
				editMapLabel.put("DevStatus", XmlDevice.setTypValue(s32SendAlarmState));
				// The reply only closes the loading state and shows the device's result toast. The
				// list is not reloaded for it.
				byte[] aucCmd = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmStatus", editMapLabel);
				NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
			}
		};
	};
	
	/**
	 * Built on the thread that creates the fragment, so TimeoutTask reaches UI code from the timer
	 * thread only by posting messages here. XML replies are routed by the last entry of the
	 * reply's label array, which names the command.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String strMethod[] = stDocument.getArrayLabels();
				// For example, a reply whose labels end in AreaList goes to the list rebuild
				// below.
				String strXmlMethod = strMethod[strMethod.length - 1];
				if ("SetAlarmStatus".equals(strXmlMethod)) {
					setLoadState(0);
					XmlDevice.showXmlResultToastTips(document);
				} else if ("AreaList".equals(strXmlMethod)) {
					setLoadState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						// Rebuild order matters. System goes first, device rows next and the add
						// tile last, which matches the position checks in the listeners and the
						// adapter.
						m_listArea.clear();
						
						// 默认会有一个系统区域
						AreaInfo areaInfoSystem = new AreaInfo();
						areaInfoSystem.areaNo = 0;
						areaInfoSystem.type = 1;
						areaInfoSystem.name = "System";
						// The System area has number 0 and type 1. Its state comes from
						// setAlarmState/setAlarmStateView rather than from the reply.
						areaInfoSystem.alarmStatus = m_s32AlarmState;
						m_listArea.add(areaInfoSystem);
						
						HashMap<String, List<HashMap<String, Object>>> hmLnList = XmlDevice.parseLnList(document, strMethod);
						List<HashMap<String, Object>> listLn = hmLnList.get("Ln");
						for (HashMap<String, Object> hmAreaLabel : listLn) {
							AreaInfo areaInfo = new AreaInfo();
							areaInfo.areaNo = XmlDevice.getS32Value((String) hmAreaLabel.get("AreaNo"));
							areaInfo.type = XmlDevice.getS32Value((String) hmAreaLabel.get("Type"));
							areaInfo.name = XmlDevice.getStrValue((String) hmAreaLabel.get("Name"));
							areaInfo.alarmStatus = XmlDevice.getS32Value((String) hmAreaLabel.get("AlarmStatus"));
							m_listArea.add(areaInfo);
						}
						// A fresh AreaInfo (areaNo 0, null name) at the end stands for the add
						// tile.
						AreaInfo areaInfo = new AreaInfo();
						m_listArea.add(areaInfo);
						
						// Index 1 is selected by default. It is the first device area, or the add
						// tile when the device reports none, in which case m_s32SelectArea takes
						// the tile's 0.
						m_s32SelectArea = m_listArea.get(1).areaNo;
						m_horizontalListViewAdapterArea.setSelectIndex(1);
						break;
					} else {
						ToastUtil.showTips(R.string.setting_get_area_fail);
					}
				} else if ("AddArea".equals(strXmlMethod)) {
					// Add, delete and edit share ctrlResult: success reloads the list and failure
					// shows a toast.
					ctrlResult(document);
				} else if ("DelArea".equals(strXmlMethod)) {
					ctrlResult(document);
				} else if ("EditArea".equals(strXmlMethod)) {
					ctrlResult(document);
				} else if ("MaPrivateNewDevice".equals(strXmlMethod)) {
					// Only a successful reply opens the dialog, using its Ip field.
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> hmThird = XmlDevice.parseThird(document);
						showDiscoverNewIpcDialog(XmlDevice.getStrValue(hmThird.get("Ip")));
					}
				}  else if ("WifiSuitEdit".equals(strXmlMethod)) {
					HashMap<String, String> hmThird = XmlDevice.parseThird(document);
					String strErrCode = XmlDevice.getStrValue(hmThird.get("Err"));
					// Err 00 shows success and 02 shows that the channel already has an IPC. Any
					// other code shows a failure toast.
					if (strErrCode.equals("00")) {
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else if (strErrCode.equals("02")) {
						ToastUtil.showTips(R.string.setting_ch_have_ipc);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			// Posted by TimeoutTask when no reply cleared the loading state within 15 seconds.
			case 12287: {
				setLoadState(0);
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	private void ctrlResult(Document document) {
		// The loading state is closed first, and reqAreaList reopens it on success.
		setLoadState(0);
		if (XmlDevice.parseReqIsSuccess(document)) {
			reqAreaList();
		} else {
			ToastUtil.showTips(R.string.all_ctrl_fail);
		}
	}
	
	/**
	 * Builds a WifiSuitSearch command for this device in Mode 0, where Status 0 starts a search
	 * and 1 stops it.
	 */
	private void checkNewIpc(boolean bStartFind) {
		HashMap<String, String> editMapLabel = new HashMap<>();
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Mode", XmlDevice.setTypValue(0));
		editMapLabel.put("Status", XmlDevice.setTypValue(bStartFind ? 0 : 1));
		byte[] aucCmd = XmlDevice.setSimplePara("Client", "WifiSuitSearch", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
	}
	
	// 获取数据可以显示的数据
	private int getXmlClientStatus(int s32IntAlarmStatus) {
		// Maps incoming states to the list codes: 1 stays 1, 2 stays 2, 3 becomes 0, and anything
		// else, 0 included, becomes 1.
		int s32AlarmState;
		switch (s32IntAlarmStatus) {
		case 1: {
			s32AlarmState = 1;
			break;
		}
		case 2: {
			s32AlarmState = 2;
			break;
		}
		case 3: {
			s32AlarmState = 0;
			break;
		}
		default:{
			s32AlarmState = 1;
		}
		}
		return s32AlarmState;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A size above 1 means a list has loaded. Entry 0 is refreshed with the latest state
		// without another request.
		if (m_listArea.size() > 1) {
			m_listArea.get(0).alarmStatus = m_s32AlarmState;
			m_horizontalListViewAdapterArea.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setAlarmState(int s32AlarmState) {
		// Stores the mapped state only. It appears at the next list rebuild or onResume.
		m_s32AlarmState = getXmlClientStatus(s32AlarmState);
	}
	
	@Override
	public void setAlarmStateView(int s32AlarmState) {
		m_s32AlarmState = getXmlClientStatus(s32AlarmState);
		// Stores the state and reloads the list so the System entry is redrawn.
		reqAreaList();
	}
	
	@Override
	public void updateArea() {
		reqAreaList();
	}
	
	/**
	 * 0 hides the loading dialog and cancels any timeout. 1 shows the dialog and replaces any
	 * pending timeout with a new 15-second one. Other values do nothing.
	 */
	private void setLoadState(int s32State) {
		switch (s32State) {
		case 0:
			m_waitDialog.cancel();
			stopTimeTask();
			break;
		case 1:
			m_waitDialog.show();
			// Stopping first leaves a single live timer when requests overlap, so the timeout
			// counts from the latest request.
			stopTimeTask();
			m_timer = new Timer();
			m_timeoutTask = new TimeoutTask();
			m_timer.schedule(m_timeoutTask, 15 * 1000);
			break;
		}
	}
	
	/**
	 * Cancels both the task and the Timer along with its background thread. It does nothing when
	 * neither is set.
	 */
	private void stopTimeTask() {
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Closing the loading state stops the timer, so no new timeout message is posted once the
		// view is gone.
		setLoadState(0);
		super.onDestroyView();
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message that m_handler then processes.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			m_handler.sendEmptyMessage(12287);
		}
	}
	
	// 打开接入IPC
	private void showDiscoverNewIpcDialog(String strIp) {
		// -1 means no channel is picked. The spinner's first entry, the unbound label, also maps
		// to -1, so a real channel must be chosen before Sure is accepted.
		m_s32SetCh = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		
		View viewContent = View.inflate(m_context, R.layout.dialog_fortune3_ipc_add, null);
		TextView tvIp = (TextView) viewContent.findViewById(R.id.tv_ip);
		tvIp.setText(strIp);
		Spinner spinner = (Spinner) viewContent.findViewById(R.id.spinner_ch);
		// One slot more than the channel count: index 0 is the unbound label, then CH1 to CHn.
		// With 4 channels the entries are unbound, CH1, CH2, CH3, CH4.
		String[] strChs = new String[m_s32DevChs + 1];
		strChs[0] = getString(R.string.setting_unbounded);
		for (int i = 1; i < strChs.length; i++) {
			strChs[i] = "CH" + i;
		}
		
		ArrayAdapter<String> adapterLinkVideo = new ArrayAdapter<>(m_context, android.R.layout.simple_spinner_item, strChs);
		adapterLinkVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterLinkVideo);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 (CH1) yields channel 0, and position 0 yields -1.
				m_s32SetCh = position - 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		builder.setTitle(R.string.setting_discover_new_ipc).setView(viewContent);
		// The listeners are null here and replaced in onShow, so tapping Sure without a channel
		// keeps the dialog open instead of dismissing it by default.
		builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// The buttons exist only once the dialog is shown, hence the lookup inside onShow.
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				positiveButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (m_s32SetCh == -1) {
							ToastUtil.showTips(R.string.all_no_select_ch);
						} else {
							alertDialog.dismiss();
							HashMap<String, String> editMapLabel = new HashMap<>();
							editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
							editMapLabel.put("Ch", XmlDevice.setS32Value(m_s32SetCh));
							editMapLabel.put("En", XmlDevice.setBolValue(true));
							editMapLabel.put("Ip", XmlDevice.setIpValue(strIp));
							byte[] aucCmd = XmlDevice.setSimplePara("Client", "WifiSuitEdit", editMapLabel);
							// The reply arrives as WifiSuitEdit, and no loading state is opened
							// for it.
							NetManage.getSingleton().reqTap(m_handler, aucCmd, 41222);
						}
					}
				});
				negativeButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				
			}
		});
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// Kept for onDestroy. The list grows by one for each discovery shown.
		m_listNewIpcDialog.add(alertDialog);
	}
	
	@Override
	public void onDestroy() {
		// A dialog still showing holds a window of the activity, so those still visible are
		// dismissed before the fragment goes away.
		if (m_editAreaDialog != null && m_editAreaDialog.isShowing()) {
			m_editAreaDialog.dismiss();
		}
		
		if (m_listNewIpcDialog.size() > 0) {
			for (AlertDialog alertDialog : m_listNewIpcDialog) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Plain holder for one list entry. A freshly created instance (zero numbers, null name) serves
	 * as the add tile.
	 */
	public class AreaInfo {
		public int areaNo;// 区域号
		public int type;// 区域类型
		public String name;// 区域名字
		public int alarmStatus;// 报警状态：0布防，1撤防，2留守
	}
	
	/**
	 * Reads m_listArea directly, so any change to that list must be followed by
	 * notifyDataSetChanged, either directly or through setSelectIndex. s_s32SelectIndex is a list
	 * position and stays -1 until a load selects one.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {
		private int s_s32SelectIndex = -1;

		@Override
		public int getCount() {
			return m_listArea.size();
		}

		@Override
		public AreaInfo getItem(int position) {
			return m_listArea.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectIndex(int i) {
			s_s32SelectIndex = i;
			notifyDataSetChanged();
		}

		public class ViewHolder {
			private ImageView iv_icon;
			private ImageView iv_arm;
			private TextView tv_name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				// Row views are inflated once and then reused, with their ViewHolder stored in the
				// tag.
				convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dvr, null);
				mHolder = new ViewHolder();
				mHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				mHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
				mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			AreaInfo areaInfo = getItem(position);
			// The last row is always drawn as the add tile, whatever its fields hold.
			if (position + 1 == getCount()) {
				// 添加
				mHolder.iv_icon.setImageResource(R.drawable.all_add);
				mHolder.tv_name.setVisibility(View.GONE);
				mHolder.iv_arm.setVisibility(View.INVISIBLE);
			} else {
				// Position 0 (System) uses the garage icon and the other areas use the hall icon,
				// each with a selected variant for the highlighted row.
				if (position == 0) {
					mHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_garage_sel : R.drawable.area_garage);
				} else {
					mHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_hall_sel : R.drawable.area_hall);
				}
				mHolder.iv_arm.setVisibility(View.VISIBLE);
				
				// States outside 0 to 2, such as 3, hide the state icon.
				switch (areaInfo.alarmStatus) {
				case 0:
					mHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
					break;
				case 1:
					mHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
					break;
				case 2:
					mHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
					break;
				default:
					mHolder.iv_arm.setVisibility(View.INVISIBLE);
					break;
				}
				
				// Visibility is set again explicitly because a recycled row may last have been the
				// add tile.
				mHolder.tv_name.setVisibility(View.VISIBLE);
				mHolder.tv_name.setText(areaInfo.name);
			}
			return convertView;
		}
	}
	
	// 环形进度条
	private int m_s32SeekBarCurrentTime;
	/**
	 * Countdown state machine. START shows the bar at 4000 and schedules MORE. Each MORE subtracts
	 * 50 and reschedules itself until the value reaches zero, then FINISH hides the bar and sends
	 * the app alarm. STOP hides the bar and drops the pending MORE, so FINISH never runs.
	 */
	private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SEEK_BAR_START: {
				m_circularSeekBar.setVisibility(View.VISIBLE);
                m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);

                m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
				break;
			}
			case SEEK_BAR_MORE: {
				if (m_s32SeekBarCurrentTime > 0) {
                    m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                } else {
                    // After 80 ticks of 50 the value reaches 0 and FINISH is posted.
                    m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                }
				break;
			}
			case SEEK_BAR_FINISH: {
				m_circularSeekBar.setVisibility(View.INVISIBLE);
                sendAppAlarm();
				break;
			}
			case SEEK_BAR_STOP: {
				m_circularSeekBar.setVisibility(View.INVISIBLE);
                // Removing the queued MORE breaks the chain of delayed messages.
                m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
				break;
			}
			}
			return false;
		}
	});
    
    /**
     * Builds an AppAlarm command from the stored account, user id, type and alias, plus this
     * device id and the current time. The reply is delivered to m_handler.
     */
    private void sendAppAlarm() {
    	HashMap<String, String> hmData = new HashMap<>();
    	hmData.put("Token", XmlDevice.setStrValue("APP"));
    	hmData.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
    	hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
    	hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
    	hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
    	hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
    	hmData.put("AlarmTime", XmlDevice.setStrValue(DateUtil.getCurrentTime()));
    	hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));
    	byte[] aucCmd = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);
		NetManage.getSingleton().reqTap(m_handler, aucCmd, 517);
    }

}
