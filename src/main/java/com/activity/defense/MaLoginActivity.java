/*
 * Runs the account login screen. After a connectivity check it asks the login address for server
 * info, logs in to the register server that reply names, and fetches P2P data. It then loads the
 * area and device lists for the main account and, when the user type calls for it, for a sub
 * account, before opening the main screen. Each request is answered through m_handler, which
 * dispatches on the last label of the reply document and sends the next request, so the steps run
 * strictly in that order on the main thread. Saved logins are kept in preferences as
 * "account/password/customId" strings and offered in a drop-down popup. A 30-second timer and the
 * loading dialog's cancel listener end a try that never completes.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.sms.MaIndexActivity;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;
import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.NetworkManager;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class MaLoginActivity extends Activity {
	private LayoutInflater m_inflater;
	private EditText m_etName;
	private EditText m_etPwd;
	private EditText m_etWeChatCode;

	private RelativeLayout m_rlName;
	/**
	 * Saved entries as read from preferences; m_listAccountInfos copies them so adapter positions
	 * can index them, and both must be changed together, as showTipDralog does.
	 */
	private Set<String> m_setAccountInfos;
	private List<String> m_listAccountInfos;
	private AccountsAdapter m_accountsAdapter;
	private PopupWindow m_popupAccount;
	private Dialog m_editIpDialog;
	private Dialog m_codeDialog;
	/**
	 * Paged reply rows build up in these four lists; each is cleared when a login try starts and
	 * counts as complete once its size equals the reply's Total.
	 */
	private List<HashMap<String, Object>> m_listMapMainArea;
	private List<HashMap<String, Object>> m_listMapMainDev;
	private List<HashMap<String, Object>> m_listMapSubArea;
	private List<HashMap<String, Object>> m_listMapSubDev;
	/**
	 * Chooses which pair of lists GetAreaList and GetDevList replies go into; m_bIsHaveSubList is
	 * set only by setUserType, for user types 2 and 8.
	 */
	private boolean m_bIsMainList;
	private boolean m_bIsHaveSubList;
	/**
	 * Set in gotoMainActivity so that cancelling the wait dialog afterwards, for example from
	 * onDestroy, does not tear down the network layer.
	 */
	private boolean m_bIsLoginSuccess;

	private LoadingDialog m_waitDialog;
	private MaDataBase m_dataBase;			//缓存数据库

	//网络参数
	private int m_s32AreaId;
	/**
	 * Reloaded from preferences in onResume; sent with ServerInfo and used as the last field of
	 * each saved account entry.
	 */
	private int m_s32CustomId;
	/**
	 * Sent as ReqMark in the list requests; both values are chosen by setUserType from the
	 * server's UserType.
	 */
	private int m_s32MarkMain;
	private int m_s32MarkSub;
	private int m_s32UserType;
	private int m_s32UserDbId;
	private String m_strUserAlias;

	/**
	 * A new timer and task are created on each login click; stopTimeTask cancels and clears both.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
		setContentView(R.layout.activity_ma_login);
		//加载xml文件控件
		m_etName = (EditText) findViewById(R.id.et_name);
		m_etPwd = (EditText) findViewById(R.id.et_pwd);
		ButtonUtil.setButtonListener(this, R.id.btn_login, m_onClickListener);//登录按钮
		ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_server, m_onClickListener);
		TextView tvAccountManager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);
		m_listAccountInfos = new ArrayList<String>();
		m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		ImageView ivSpinner = (ImageView) findViewById(R.id.iv_spinner);
		m_rlName = (RelativeLayout) findViewById(R.id.rl_name);
		tvAccountManager.setVisibility(View.INVISIBLE);
		m_etName.setFocusable(true);
		ivSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		// Every try starts in main-account mode; the device-list handler switches to sub mode only
		// after the main lists are complete.
		m_bIsMainList = true;
		// Must run after m_listAccountInfos is created above, because initAccountInfos clears and
		// refills that list.
		initData();
		ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener).setVisibility(View.VISIBLE);//短信登录按钮

	}

	private void initData(){
		m_dataBase = new MaDataBase(this);
		m_listMapMainArea = new ArrayList<HashMap<String, Object>>();
		m_listMapMainDev = new ArrayList<HashMap<String, Object>>();
		m_listMapSubArea = new ArrayList<HashMap<String, Object>>();
		m_listMapSubDev = new ArrayList<HashMap<String, Object>>();
		m_waitDialog = new LoadingDialog(this);
		m_waitDialog.setCanceledOnTouchOutside(false);
		// Dialog.cancel() runs this listener, so every failure path that cancels the wait dialog
		// also stops the timeout and, unless login already succeeded, closes the native network
		// handle in the background.
		m_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				stopTimeTask();
				if (!m_bIsLoginSuccess) {
					stopLocalNet();
				}
			}
		});
		initAccountInfos();
	}

	private void initAccountInfos(){
		// Rebuilds the list from preferences each time; a null set from preferences is treated as
		// empty.
		m_listAccountInfos.clear();
		m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if (m_setAccountInfos == null) {
			m_setAccountInfos = new TreeSet<String>();
		}
		m_listAccountInfos.addAll(m_setAccountInfos);
	}
	/**
	 * 显示设置服务器IP和编号对话框
	 */
	private void showEditAddressDialog(){
		View view = m_inflater.inflate(R.layout.dialog_edit_address, null);
		final EditText etIp = (EditText) view.findViewById(R.id.et_ip);
		final EditText etCode = (EditText) view.findViewById(R.id.et_code);
		etIp.setText(SharedPreferencesUtil.getLoginAddress());
		etCode.setText(SharedPreferencesUtil.getLoginCustomId()+"");
		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		Button btnInit = (Button) view.findViewById(R.id.btn_init);
		//保存地址和编号
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code must parse as an int; empty or non-numeric input returns here, leaving
				// the dialog open and nothing saved.
				String s32Code = etCode.getText().toString().trim();
				int s32CustomId;
				try {
					s32CustomId = Integer.parseInt(s32Code);
				} catch (NumberFormatException e) {
					return;
				}
				SharedPreferencesUtil.saveLoginAddress(etIp.getText().toString().trim());
				SharedPreferencesUtil.saveLoginCustomId(s32CustomId);//系统客户号，服务器一个对应一个，这里需同时改好
				m_editIpDialog.cancel();
				ToastUtil.showTips(R.string.all_save_success);
			}
		});
		//初始化IP地址和编号
		btnInit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only fills the fields with defaults; nothing is stored until Save is pressed.
				etIp.setText("203.0.113.10");
				etCode.setText("1");
			}
		});
		m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_editIpDialog.setContentView(view);
		m_editIpDialog.show();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sms:
				gotoClass(MaIndexActivity.class);
				break;
			case R.id.tv_account_manager:
				gotoClass(MaAccountManagerActivity.class);
				break;
			case R.id.btn_login:
				// The wait dialog is shown before the connectivity check, so the failure branch
				// must cancel it again.
				m_waitDialog.show();
				if (NetworkManager.isNetworkConnected(MaLoginActivity.this)) {
					NetManage.getSingleton().init();
				}else {
					m_waitDialog.cancel();
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				// a new try starts the lists and the account mode afresh
				m_listMapMainArea.clear();
				m_listMapMainDev.clear();
				m_listMapSubArea.clear();
				m_listMapSubDev.clear();
				m_bIsMainList = true;
				m_bIsHaveSubList = false;
				// Starts the request chain; each later step is sent from m_handler when the
				// previous reply arrives.
				regServerInfo();

				m_timer = new Timer();
				m_timeoutTask = new TimeoutTask();
				// Fires after 30 s (30*1000 ms) unless cancelled; TimeoutTask then posts message
				// 12287, which closes the wait dialog and shows a timeout tip.
				m_timer.schedule(m_timeoutTask, 30*1000);
				break;
			case R.id.tv_regist:
				gotoClass(MaRegisterEmailActivity.class);
				break;
			case R.id.tv_forget:
				gotoClass(MaForgetEmailActivity.class);
				break;
			case R.id.tv_server:
				showEditAddressDialog();
				break;
			}
		}

	};
	/**
	 * Created during construction on the main thread, so messages posted from the Timer thread or
	 * network callbacks are handled on the main thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Replies are told apart by the last label only; for example a label array ending
				// in "Login" goes to the login branch.
				String strLabel = arrayLabels[arrayLabels.length-1];
				if ("ServerInfo".equals(strLabel)) {	//服务器地址
					// Reg and push addresses are stored first for use elsewhere; an empty RegIp
					// ends the try with a code-failure tip instead of logging in.
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
						int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
						String strPushIp = XmlDevice.getStrValue(mapLabel.get("PushIp"));
						int s32PushPort = XmlDevice.getS32Value(mapLabel.get("PushPort"));
						//保存IP给其他网络用
						SharedPreferencesUtil.saveRegAddress(strRegIp);
						SharedPreferencesUtil.saveRegPort(s32RegPort);
						SharedPreferencesUtil.savePushIp(strPushIp);
						SharedPreferencesUtil.savePushPort(s32PushPort);
						//拿到注册服务器地址后注册到它上面
						if (strRegIp.length() > 0) {
							regLogin(strRegIp, s32RegPort);
						}else {
							m_waitDialog.cancel();
							ToastUtil.showTips(R.string.login_code_fail);
						}
					}else {
						m_waitDialog.cancel();
						ToastUtil.showTips(R.string.login_fail);
					}
				}else if ("Login".equals(strLabel)) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					String strError = XmlDevice.getStrValue(mapLabel.get("Err"));
					// "00" is success. setUserType runs before saveUserInfo so the chosen ReqMark
					// values are stored with the account.
					if (strError.equals("00")) {
						m_s32UserType = XmlDevice.getS32Value(mapLabel.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(mapLabel.get("UserDbId"));
						m_strUserAlias = XmlDevice.getStrValue(mapLabel.get("UserAlias"));
						m_s32AreaId = XmlDevice.getS32Value(mapLabel.get("AreaId"));
						setUserType();
						saveUserInfo();
						regP2p();
					}else if (strError.equals("98")) {
						//需要微信验证码
						m_s32UserType = XmlDevice.getS32Value(mapLabel.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(mapLabel.get("UserDbId"));
						m_s32AreaId = XmlDevice.getS32Value(mapLabel.get("AreaId"));
						setUserType();
						saveUserInfo();
						showCodeDialog();
					}else {
						// Any other code ends the try; the tip text comes from
						// DeviceUtil.getCmdResultString for that code.
						m_waitDialog.cancel();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strError));
					}
				}else if ("P2p".equals(strLabel)) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					// A non-empty Addr marks P2P as available and stores its address and flag;
					// either way the main area list is requested next.
					String strAddr = XmlDevice.getStrResult(mapLabel.get("Addr"));
					if (!TextUtils.isEmpty(strAddr)) {
						SharedPreferencesUtil.saveHaveP2p(true);
						SharedPreferencesUtil.saveP2pAddress(strAddr);
						SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrResult(mapLabel.get("Flag")));
					}else {
						SharedPreferencesUtil.saveHaveP2p(false);
					}

					regGetAreaList(m_s32MarkMain);
				}else if ("GetAreaList".equals(strLabel)) {
					// Rows arrive in pages and are appended until the count matches Total; for
					// example, with Total 25 and pages of 10, 10 and 5, only the third reply moves
					// on. Total 0 with an empty page completes at once.
					HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
					int s32Total = XmlDevice.changeStrToS32((String)hmData.get("Total"));
					List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
					if (m_bIsMainList) {//主帐号
						m_listMapMainArea.addAll(listMap);
						if (m_listMapMainArea.size() == s32Total) {
							MaApplication.setMainAreaList(m_listMapMainArea);
							m_dataBase.insertAreaInfo(m_listMapMainArea);//保存数据库，方便下次取用
							regGetDevList(m_s32MarkMain);
						}
					}else {
						m_listMapSubArea.addAll(listMap);
						if (m_listMapSubArea.size() == s32Total) {
							MaApplication.setSubAreaList(m_listMapSubArea);
							m_dataBase.insertSubAreaInfo(m_listMapSubArea);
							regGetDevList(m_s32MarkSub);
						}
					}
				}else if ("GetDevList".equals(strLabel)) {
					HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
					int s32Total = XmlDevice.changeStrToS32((String)hmData.get("Total"));
					List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
					if (m_bIsMainList) {
						m_listMapMainDev.addAll(listMap);
						if (m_listMapMainDev.size() == s32Total) {
							MaApplication.setMainDevList(m_listMapMainDev);
							m_dataBase.insertDeviceInfo(m_listMapMainDev);

							// Main devices are complete here: either switch to sub mode and
							// restart at the area list with m_s32MarkSub, or finish the login.
							if (m_bIsHaveSubList) {	//帐号有子帐号列表
								m_bIsMainList = false;
								regGetAreaList(m_s32MarkSub);//设置子帐号模式
							}else {
								// Without P2P, connection mode 5 is saved for every main device,
								// keyed by its DevId.
								if (!SharedPreferencesUtil.isHaveP2p()) {
									//没有P2P时设置所有设备的连接模式
									for (int i = 0; i < m_listMapMainDev.size(); i++) {
										HashMap<String, Object> hmSingle = m_listMapMainDev.get(i);
										String strDevid = (String) hmSingle.get("DevId");
										SharedPreferencesUtil.saveConnectionMode(strDevid, 5);
									}
								}
								gotoMainActivity();
							}
						}
					}else {
						m_listMapSubDev.addAll(listMap);
						// In sub mode the mode is written for all rows gathered so far on every
						// page, before the completion check, so rows from earlier pages are
						// written again.
						if (!SharedPreferencesUtil.isHaveP2p()) {
							for (int i = 0; i < m_listMapSubDev.size(); i++) {
								HashMap<String, Object> hmSingle = m_listMapSubDev.get(i);
								String strDevid = (String) hmSingle.get("DevId");
								SharedPreferencesUtil.saveConnectionMode(strDevid, 5);
							}
						}
						if (m_listMapSubDev.size() == s32Total) {
							MaApplication.setSubDevList(m_listMapSubDev);
							m_dataBase.insertSubDeviceInfo(m_listMapSubDev);
							gotoMainActivity();
						}
					}
				}else if ("WeChatSecurityCode".equals(strLabel)) {
					// On success the code dialog is closed and the chain resumes at the P2P
					// request. On failure the same dialog instance, already hidden by its Sure
					// button, is shown again.
					if (XmlDevice.parseReqIsSuccess(document)) {
						if (m_codeDialog != null) {
							m_codeDialog.cancel();
						}
						regP2p();
					}else {
						m_codeDialog.show();
						ToastUtil.showTips(R.string.register_security_code_error);
					}
				}
				break;
			// Posted by TimeoutTask after 30 s; cancelling the wait dialog also runs its cancel
			// listener.
			case 12287:
				m_waitDialog.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			}
			// Returning false lets the Handler call its own handleMessage too, which this plain
			// Handler does not override.
			return false;
		}
	});
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so accounts added or removed on other screens show
		// up in the popup.
		initAccountInfos();
		//更新最后套的帐号密码
		String strAccount = SharedPreferencesUtil.getAccount();
		if (TextUtils.isEmpty(strAccount)) {
			m_etName.setText("");
			m_etPwd.setText("");
			m_etPwd.setSelection(0);//将光标移至文字末尾
		}else {
			String strPassword = SharedPreferencesUtil.getPassword();
			m_etName.setText(strAccount);
			m_etPwd.setText(strPassword);
			m_etPwd.setSelection(strPassword.length());//将光标移至文字末尾
		}
		// The custom id is read here, not when the login button is clicked, so the value saved
		// when this screen last resumed is the one used.
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();//用来注册服务器
	}
	@Override
	protected void onDestroy() {
		// Open dialogs are closed before the window goes away; cancelling the wait dialog here
		// also runs its cancel listener.
		if (m_waitDialog != null && m_waitDialog.isShowing()) {
			m_waitDialog.cancel();
		}
		if (m_editIpDialog != null && m_editIpDialog.isShowing()) {
			m_editIpDialog.cancel();
		}
		if (m_codeDialog != null && m_codeDialog.isShowing()) {
			m_codeDialog.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Walks a device list on its own thread and registers a device with NetManageAll, using its
	 * P2pUserPwd, when its P2pId is non-empty, longer than 8 characters and starts with the saved
	 * P2P flag.
	 */
	class ThreadInfo extends Thread{
		private List<HashMap<String, Object>> s_listMapMainDev;
		public ThreadInfo(List<HashMap<String, Object>> listMapMainDev) {
			this.s_listMapMainDev = listMapMainDev;
		}
		@Override
		public void run() {
			for (int i = 0; i < s_listMapMainDev.size(); i++) {
				HashMap<String, Object> hmSingle = s_listMapMainDev.get(i);
				String strDid = (String) hmSingle.get("P2pId");
				if (!TextUtils.isEmpty(strDid)) {
					// For example, with flag "AB" the id "AB1234567" (9 characters) is added,
					// while "AB123" fails the length test.
					if (strDid.length() > 8 && strDid.startsWith(SharedPreferencesUtil.getP2pFlag())) {
						NetManageAll.getSingleton().addDevice(strDid, (String) hmSingle.get("P2pUserPwd"));
					}
				}
			}
		}
	}
	/**
	 * 显示用户名后面-popupwindow
	 */
	private void showPopupWindow(){
		View view = m_inflater.inflate(R.layout.layout_popup_account, null);
		m_accountsAdapter = new AccountsAdapter();
		ListView lvAccoutInfos = (ListView) view.findViewById(R.id.lv_account);
		lvAccoutInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				m_popupAccount.dismiss();
				// The account is the text before the first "/". The password runs from the first
				// "/" up to the last one, or to the end when there is only one: "user1/pw/3" gives
				// "pw", and "user1/p/w/3" gives "p/w".
				String strInfo = m_listAccountInfos.get(position);
				String strAccount = strInfo.split("/")[0];
				int s32End = strInfo.lastIndexOf("/") > strInfo.indexOf("/") ? strInfo.lastIndexOf("/") : strInfo.length();
				String strPass = strInfo.substring(strInfo.indexOf("/") + 1, s32End);
				m_etName.setText(strAccount);
				m_etPwd.setText(strPass);
				m_etPwd.setSelection(strPass.length());//将光标移至文字末尾
			}
		});
		lvAccoutInfos.setAdapter(m_accountsAdapter);
		//超过四个帐号时限制弹出框高度
		if (m_listAccountInfos.size() > 4) {
			m_popupAccount = new  PopupWindow(view, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
		}else {
			m_popupAccount = new  PopupWindow(view, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		m_popupAccount.setOutsideTouchable(true);
		// Gives the popup a transparent background, which its outside-touch dismissal relies on.
		m_popupAccount.setBackgroundDrawable(new ColorDrawable(0));
		// The width is taken from the name row at show time and the popup is placed directly below
		// that row.
		m_popupAccount.showAsDropDown( m_rlName, 0, 0 );
	}
	/**
	 * Shows only the account part of each saved entry; row positions index m_listAccountInfos
	 * directly.
	 */
	class AccountsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return m_listAccountInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return m_listAccountInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int s32Position, View convertView, ViewGroup parent){
			View view = m_inflater.inflate(R.layout.item_account, null);
			TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
			tvAccount.setText(m_listAccountInfos.get(s32Position).split("/")[0]);
			ImageButton ibtnDelete = (ImageButton) view.findViewById(R.id.ibtn_delete);
			ibtnDelete.setVisibility(View.VISIBLE);
			ibtnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deleting goes through a confirmation dialog that holds this row's position.
					showTipDralog(s32Position);
				}
			});
			return view;
		}
		
	}
	/**
	 * 显示删除提示对话框
	 * @param s32Position
	 */
	private void showTipDralog(final int s32Position){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(R.string.all_tips);
		build.setMessage(R.string.account_del_account);
		build.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry string must be read by position before the list removal shifts the
				// indexes; the set is matched by value.
				m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
				m_listAccountInfos.remove(s32Position);
				m_accountsAdapter.notifyDataSetChanged();
				
				SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
				// After a delete, the first remaining entry becomes the saved account and fills
				// the fields; if none remain, account and password are cleared.
				if (m_listAccountInfos.size() > 0) {
					String strInfo = m_listAccountInfos.get(0);
					String strAccount = strInfo.split("/")[0];
					int s32End = strInfo.lastIndexOf("/") > strInfo.indexOf("/") ? strInfo.lastIndexOf("/") : strInfo.length();
					String strPassword = strInfo.substring(strInfo.indexOf("/") + 1, s32End);
					SharedPreferencesUtil.saveAccount(strAccount);
					SharedPreferencesUtil.savePassword(strPassword);
					m_etName.setText(strAccount);
					m_etPwd.setText(strPassword);
					m_etPwd.setSelection(strPassword.length());//将光标移至文字末尾
				}else {
					SharedPreferencesUtil.saveAccount("");
					SharedPreferencesUtil.savePassword("");
					m_etName.setText("");
					m_etPwd.setText("");
					m_etPwd.setSelection(0);//将光标移至文字末尾
				}
				dialog.cancel();
			}
		});
		build.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = build.create();
		dialog.show();
	}
	/**
	 * 停止网络读取,子线程内执行，登录成功后不执行
	 */
	private void stopLocalNet(){
		 // Runs teardown off the main thread. A handle of 0 means there is nothing to close;
		 // otherwise the singleton is reset before the native handle is stopped and closed.
		 new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				long s64NetManageBase = NetManage.getSingleton().getManage();
				if (s64NetManageBase != 0) {
					NetManage.getSingleton().resetManage();
					NetCore.NMStopRun(s64NetManageBase);
					NetCore.NMCloseHandle(s64NetManageBase);
				}
				return null;
			}
		}.execute();
	}

	public void gotoClass(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
	/**
	 * 获取区域列表
	 */
	private void regGetAreaList(int s32ReqMark){
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Account is read from the name field at send time; the reply comes back to m_handler
		// under the GetAreaList label.
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString()));//手机号
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));//请求标志,做子帐号与主帐号用的，不能留空
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAreaList", editMapLabel, R.array.GetAreaList);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 7);
	}
	/**
	 * 获取设备列表
	 */
	private void regGetDevList(int s32ReqMark){
		HashMap<String, String> editMapLabel = new HashMap<String,String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString()));//手机号
		editMapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));//请求标志,做子帐号与主帐号用的，不能留空
		byte[] bs = XmlDevice.setSimplePara("Pat","GetDevList", editMapLabel, R.array.GetDevList);
		NetManage.getSingleton().reqTap(m_handler, bs, 8);
	}
	/**
	 * 获取服务器地址的挡板用的服务器地址
	 */
	private void regServerInfo(){
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
		byte[] bs = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
		// Unlike the later requests, this one names its target explicitly: the login address and
		// port kept in preferences.
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getLoginAddress(), SharedPreferencesUtil.getLoginPort(), bs, 18);
	}
	/**
	 * 注册微信验证码
	 */
	private void regWeChatSecurityCode(String strCode){
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));
		editMapLabel.put("SecurityCode", XmlDevice.setStrValue(strCode));
		// The device is identified by the id from DeviceUuidFactory, as in the login request.
		editMapLabel.put("IdentityId", XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid()));
		byte[] bs = XmlDevice.setSimplePara("Pat", "WeChatSecurityCode", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bs, 3345);
	}
	/**
	 * 获取P2P数据
	 */
	private void regP2p(){
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));
		byte[] bs = XmlDevice.setSimplePara("Pat", "P2p", editMapLabel, R.array.P2p);
		NetManage.getSingleton().reqTap(m_handler, bs, 2561);
	}
	/**
	 * 开启关闭推送
	 * @param bIsEnable
	 */
	private void reqPushEnable(boolean bIsEnable){
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("PushEn", XmlDevice.setBolValue(bIsEnable));
		String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid());
		editMapLabel.put("IdentityId", strIdentityId);
		editMapLabel.put("Uuid", SharedPreferencesUtil.getPushToken());
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString()));
		byte[] bs = XmlDevice.setSimplePara("Pat", "PushEnable", editMapLabel, R.array.P2p);
		// Sent without a handler, so no reply comes through m_handler; gotoMainActivity calls this
		// from a background thread.
		NetManage.getSingleton().reqTap(bs, 4097);
	}
	/**
	 * 向注册服务器申请登录
	 */
	private void regLogin(String strRegIp, int s32RegPort){
		String strName = m_etName.getText().toString();
		String strPwd = m_etPwd.getText().toString();
		// Account and password are saved before the reply arrives, so they are stored even when
		// the login then fails.
		SharedPreferencesUtil.saveAccount(strName);
		SharedPreferencesUtil.savePassword(strPwd);
		String strIdentityId = XmlDevice.setStrValue(new DeviceUuidFactory(this).getDeviceUuid());
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(strName));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(strPwd));
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("IdentityId", strIdentityId);
		editMapLabel.put("Pem", XmlDevice.setS32Value(15));
		editMapLabel.put("Uuid", SharedPreferencesUtil.getPushToken());
		editMapLabel.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
		editMapLabel.put("LangCode", XmlDevice.setS32Value(getLangCode()));
		byte[] bs = XmlDevice.setSimplePara("Pat", "Login", editMapLabel, R.array.Login);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(strRegIp);
		stNetInfo.setPort(s32RegPort);
		// The register server from the ServerInfo reply is handed to NetManage just before the
		// login request is sent.
		NetManage.getSingleton().setNetInfo(stNetInfo);
		NetManage.getSingleton().reqTap(m_handler, bs, 4096);
	}
	private int getLangCode(){
		// Only zh, en, tr and th are mapped; any other language, such as "de", keeps the default
		// 2057.
		int LangCode=2057; // "zh    2052(Chinese_Simplified),     en     2057(English_United_Kingdom)"
		String strLanguage=Locale.getDefault().getLanguage();	//app语言码
		if("zh".equals(strLanguage)){
			LangCode = 2052;
		}else if("en".equals(strLanguage)){
			LangCode = 2057;
		}else if("tr".equals(strLanguage)){
			LangCode = 1055;
		}else if("th".equals(strLanguage)){
			LangCode = 1054;
		}
		return LangCode;
	}
	/**
	 * 显示微信验证码弹出框
	 */
	private void showCodeDialog(){
		View view = m_inflater.inflate(R.layout.dialog_code, null);
		// A new dialog is built on each call. It cannot be cancelled by back or outside touch, so
		// only its two buttons close it.
		m_etWeChatCode = (EditText) view.findViewById(R.id.et_code);
			view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = m_etWeChatCode.getText().toString();
				regWeChatSecurityCode(code);
				// The wait dialog stays up while the code is checked; the WeChatSecurityCode reply
				// decides what happens next.
				m_codeDialog.cancel();
			}
		});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_codeDialog.cancel();
				// Cancelling the wait dialog runs its listener, which stops the timer and closes
				// the network handle because login has not succeeded.
				m_waitDialog.cancel();
			}
		});
			m_codeDialog = new Dialog(this, R.style.BaseDialogStyle);
			m_codeDialog.setContentView(view);
			m_codeDialog.setCanceledOnTouchOutside(false);
			m_codeDialog.setCancelable(false);
			m_codeDialog.show();
	}
	/**
	 * 获取登录数据成功之后进入主界面
	 */
	private void gotoMainActivity(){
		// Saves the account again, now with the final user type, marks and alias.
		saveUserInfo();
		new Thread(new Runnable() {

			@Override
			public void run() {
				//云推送
				reqPushEnable(SharedPreferencesUtil.isPushSwitch());

			}
		}).start();
		// Must be set before finish(): onDestroy cancels the wait dialog, and the cancel listener
		// checks this flag before closing the network handle.
		m_bIsLoginSuccess = true;
		SharedPreferencesUtil.saveAreaId(m_s32AreaId);
		SharedPreferencesUtil.saveAutoLogin(true);
		PushUtil.setupPushService(this);//推送服务
		MaApplication.setIsUpdateDevListLogin(false);//设备列表第一次登录模式，熟悉这个判断默认为false
		gotoClass(MaMainActivity.class);
		finish();
	}
	/**
	 * 设置帐号模式
	 */
	private void setUserType(){
		// Maps the server's UserType to the ReqMark values. Only types 2 and 8 set a sub mark and
		// turn on the sub-list pass, and any unlisted type gets main mark 1, the same as type 9.
		switch (m_s32UserType) {
		case 1:// 帐号表示-普通用户
			m_s32MarkMain = 2;
			break;
		case 2:// 帐号表示-普通用户有权限子帐号
			m_s32MarkMain = 0;
			m_s32MarkSub = 3;
			m_bIsHaveSubList = true;
			break;
		case 3:// 帐号表示-普通用户有微信帐号
			m_s32MarkMain = 2;
			break;
		case 4:// 帐号表示-普通用户有成员权限子帐号
			m_s32MarkMain = 0;
			break;
		case 5:// 帐号表示-微信公众号帐号
			m_s32MarkMain = 2;
			break;
		case 6:
			m_s32MarkMain = 0;
			break;
		case 7://子帐号
			m_s32MarkMain = 0;
			break;
		case 8:// 帐号模式表示-普通用户有成员权限itc子帐号存在(主帐号)
			m_s32MarkMain = 0;
			m_s32MarkSub = 4;
			m_bIsHaveSubList = true;
			break;
		case 9://内部帐号，无权限绑定
			m_s32MarkMain = 1;
			break;
		default:
			m_s32MarkMain = 1;
			break;
		}
	}
	/**
	 * 保存用户登录信息
	 */
	private void saveUserInfo(){
		String strAccount = m_etName.getText().toString();
		String strPass = m_etPwd.getText().toString();
		// For account "user1", password "pw" and custom id 3, the entry is "user1/pw/3".
		String strAccountInfo = new StringBuilder(strAccount).append("/")
				.append(strPass).append("/").append(m_s32CustomId).toString();//格式为帐号/密码/IP编号
		Set<String> setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if (setAccountInfos == null) {
			setAccountInfos = new TreeSet<String>();
		}
		// Drops older entries for the same account and custom id, so a new password replaces the
		// entry instead of adding one. Saving "user1/new/3" removes "user1/old/3" but keeps
		// "user1/old/4", and the trailing "/" in the prefix keeps "user10/..." from matching.
		String strPrefix = strAccount + "/";
		String strSuffix = "/" + m_s32CustomId;
		for (Iterator<String> it = setAccountInfos.iterator(); it.hasNext();) {
			String strOld = it.next();
			if (strOld.startsWith(strPrefix) && strOld.endsWith(strSuffix)) {
				it.remove();
			}
		}
		setAccountInfos.add(strAccountInfo);
		SharedPreferencesUtil.saveAccountSetInfo(setAccountInfos);
		SharedPreferencesUtil.saveAccount(strAccount);
		SharedPreferencesUtil.savePassword(strPass);
		SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);//用来注册服务器,这个下次注册的时候会拿最的登录过的
		SharedPreferencesUtil.saveUserType(m_s32UserType);
		SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
		SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
		SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
		SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
	}
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
		boolean boolResult = false;
		// Only the first, non-repeated back press tears down the network process and manager and
		// closes the screen; other keys return false without calling super.
		if(s32KeyCode==KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount()==0) {
			NetProcess.destroy(this);
			NetManage.getSingleton().finalClose();
			finish();
			boolResult = true;
		}else {
			boolResult = false;
		}
		return boolResult;
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from this screen, including those through gotoClass, uses the slide
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);//界面过渡动画
	}
	class TimeoutTask extends TimerTask{

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts to m_handler, which handles the timeout
			// on the main thread.
			m_handler.sendEmptyMessage(12287);
		}
	}
	private void stopTimeTask(){
		// Clears both references after cancelling, so a second call does nothing.
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
}
