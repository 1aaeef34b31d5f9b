/*
 * Drives a password reset through three network requests whose XML replies all come back to one
 * Handler callback. Tapping the captcha button asks the login server for a registration address
 * and port, saves them to preferences, and then requests a security code for the entered account
 * from that address; a countdown then blocks a new request for two minutes. Tapping commit sends
 * the account, new password and code to the saved registration address. On success the saved
 * account entry is replaced with the new credentials, the login preferences are updated and the
 * screen closes.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.NetworkManager;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class MaForgetActivity extends Activity{
	private EditText m_etAccount;	// 用户名文本框
	private EditText m_etCustomId;	// 自定义Id
	private EditText m_etCode;	// 验证码文本框
	private EditText m_etPassword;	// 密码文本框
	
	private Button m_btnCommit;
	private Button m_btnGetCaptcha;	// 获取验证码按钮
	private LoadingDialog m_dialogWait;
	
	/**
	 * Indexable copy of m_accountInfos, used to find an account's entry by position; each entry
	 * has the form "account/password/customId".
	 */
	private List<String> m_listAccountInfos;
	private TextView m_tvGetCaptcha;
	/**
	 * Seconds left before another code can be requested; it is reset to 120 once it drops below
	 * zero.
	 */
	private int m_s32Time = 2 * 60;	// 计时器
	private String m_strAccount, m_strCode, m_strPsw;
	
	/**
	 * Read from preferences in regServerInfo and written into the saved account entry after a
	 * successful reset.
	 */
	private int m_s32CustomId;
	private Set<String> m_accountInfos;
	
	private ResendHandler m_resendHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.activity_ma_forget_password);
		setBackButton();
		((TextView)findViewById(R.id.tv_title)).setText(R.string.forget_change_password);
		
		initView();
		m_dialogWait = new LoadingDialog(this);
		m_listAccountInfos = new ArrayList<String>();
		// An empty TreeSet replaces a missing saved set, so the later clear and add calls have a
		// set to work on.
		m_accountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if (null == m_accountInfos)
			m_accountInfos = new TreeSet<String>();
		
		m_listAccountInfos.addAll(m_accountInfos);
	}
	
	protected void setBackButton() {
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		m_etAccount = (EditText) findViewById(R.id.et_phone);
		m_etCustomId = (EditText) findViewById(R.id.et_custom_id);
		m_etCode = (EditText) findViewById(R.id.et_captcha);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		m_etPassword.setTypeface(m_etAccount.getTypeface());
		
		m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
		m_btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
		m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
		m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		// The custom id field and its divider are hidden; regServerInfo takes the custom id from
		// preferences instead of from this field.
		m_etCustomId.setVisibility(View.GONE);
		findViewById(R.id.view_custom_id_line).setVisibility(View.GONE);
	}
	
	/**
	 * Shared by both buttons; when there is no network connection, either button shows a tip and
	 * sends nothing.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_get_captcha:
				if (!NetworkManager.isNetworkConnected(MaForgetActivity.this)) {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				String strAccount = m_etAccount.getText().toString().trim();
				String customIdStr = m_etCustomId.getText().toString().trim();
				if (TextUtils.isEmpty(strAccount)) { // 号码为空时提示
					ToastUtil.showTips(R.string.register_number_is_null);
					break;
				}
				TextUtils.isEmpty(customIdStr);
				// This dialog stays up until the ServerInfo reply dismisses it.
				m_dialogWait.show();
				regServerInfo();
				break;
				
			case R.id.btn_commit:
				if (!NetworkManager.isNetworkConnected(MaForgetActivity.this)) {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				verifyInput();
				break;
				
		}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what != MsgDefined.CMD_XML)
				return false;
			
			StructDocument stDocument = (StructDocument) message.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label names the command, for example "ServerInfo".
			String strCommand = arrayLabels[arrayLabels.length - 1];
			String strErrCode;
			if ("ServerInfo".equals(strCommand)) {
				m_dialogWait.dismiss();
				HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
				strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
				// "00" is the success code; any other code is turned into a message by DeviceUtil.
				if (strErrCode.equals("00")) {
					String strRegAdd = XmlDevice.getStrValue(mapLabel.get("RegIp"));
					int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
					// A success reply with an empty RegIp shows the custom id error, and no code
					// is requested.
					if (strRegAdd.length() > 0) {
						SharedPreferencesUtil.saveRegAddress(strRegAdd);
						SharedPreferencesUtil.saveRegPort(s32RegPort);
						// The dialog is shown again after the dismiss above, so it covers the code
						// request until the GetSecurityCode reply dismisses it.
						regSecurityCode();
						m_dialogWait.show();
					} else
						ToastUtil.showTips(R.string.register_custom_id_error);
				} else
					ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
			} else if ("GetSecurityCode".equals(strCommand)) {
				m_dialogWait.dismiss();
				HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
				strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
				if (strErrCode.equals("00")) {
					ToastUtil.showTips(R.string.register_get_security_code_success);
					// Message 0 starts the countdown at once; ResendHandler then reposts it every
					// second.
					m_resendHandler = new ResendHandler();
					m_resendHandler.sendEmptyMessage(0);
				} else
					ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
			} else if ("Register".equals(strCommand)) {
				m_dialogWait.dismiss();
				HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
				strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
				if (strErrCode.equals("00")) {
					ToastUtil.showTips(R.string.forget_relogin_tips);
					m_btnCommit.setText(R.string.register_back_login);
					// 如果之前有记录该账户，删除
					int s32Position = -1;
					// Compares the text before the first "/" with the account. A later match
					// overwrites an earlier one, so for ["a/p/0", "b/q/0"] and account "b" the
					// loop ends with s32Position 1.
					for (int i = 0; i < m_listAccountInfos.size(); i++) {
						String[] accountInfoArray =  m_listAccountInfos.get(i).split("/");
						String account = accountInfoArray[0];
						if (m_strAccount.equals(account)) {
							s32Position = i;
						}
					}
					
					// The set is rebuilt from the list so the old entry with the old password is
					// dropped before the new entry is added.
					if (s32Position != -1) {
						m_listAccountInfos.remove(s32Position);
						m_accountInfos.clear();
						m_accountInfos.addAll(m_listAccountInfos);
					}
					/* 保存用户信息 */
					String str = m_strAccount + "/" + m_strPsw + "/" + m_s32CustomId;
					m_accountInfos.add(str);
					SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);
					SharedPreferencesUtil.saveAccount(m_strAccount);
					SharedPreferencesUtil.savePassword(m_strPsw);
					SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
					finish();
				} else {
					// The entered code is cleared on failure, so the user has to type it in again.
					m_etCode.setText("");
					ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
				}
			}
			
			return false;
		}
	});
	
	// 获取服务器信息
	private void regServerInfo() {
		// The value stored here is reused when the account entry is saved after a successful
		// reset.
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
		
		byte[] cmdXML = XmlDevice.setSimplePara("Pat", "ServerInfo", mapLabel, R.array.ServerInfo);
		// The reply reaches m_handler as a CMD_XML message whose last label is "ServerInfo".
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getLoginAddress(), SharedPreferencesUtil.getLoginPort(), cmdXML, 0x12);
	}
	
	protected void verifyInput() {
		m_strAccount = m_etAccount.getText().toString().trim();
		m_strCode = m_etCode.getText().toString();
		m_strPsw = m_etPassword.getText().toString();
		// Only the account is trimmed; the code and password are checked and sent as typed.
		if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode) || TextUtils.isEmpty(m_strPsw)) {
			ToastUtil.showTips(R.string.register_null_hint);
		} else {
			m_dialogWait.show();
			register();
		}
	}
	
	// 获取验证码
	private void regSecurityCode() {
		// The account is read again when the request is sent; verifyInput later overwrites
		// m_strAccount with the value present at commit time.
		m_strAccount = m_etAccount.getText().toString().trim();
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		// This request uses Mode 0, while register() sends Mode 1 to the same registration
		// address.
		mapLabel.put("Mode", XmlDevice.setS32Value(0));	// 类型
		mapLabel.put("AreaId", XmlDevice.setS32Value(1));	// 地区号
		byte[] arrayXmlCommand = XmlDevice.setSimplePara("Pat", "GetSecurityCode", mapLabel, R.array.GetSecurityCode);
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort(), arrayXmlCommand, 0xC0);
	}
	
	// 提交新密码
	private void register() {
		// Uses the account, code and password that verifyInput just read from the fields.
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		// The new password goes through setPwdValue, whereas the other fields use setStrValue or
		// setS32Value.
		mapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
		mapLabel.put("Mode", XmlDevice.setS32Value(1));
		mapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
		byte[] arrayXmlCommand = XmlDevice.setSimplePara("Pat", "Register", mapLabel, R.array.Register);
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort(), arrayXmlCommand, 0xC1);
	}
	
	/**
	 * Runs the resend countdown on the main thread. Each message 0 with m_s32Time at or above zero
	 * shows the seconds left in grey, disables the captcha button, decrements the count and posts
	 * itself again after 1000 ms. Starting from 120, it shows 120 down to 0 over 121 ticks, then
	 * resets the count, shows the retry text in blue and enables the button again.
	 */
	private class ResendHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (m_s32Time >= 0) {
					String strTimer = getString(R.string.register_timer);
					m_tvGetCaptcha.setText(String.format(strTimer, m_s32Time));
					m_tvGetCaptcha.setTextColor(Color.LTGRAY);
					m_btnGetCaptcha.setEnabled(false);
					m_s32Time--;
					// Reposting through m_resendHandler is what keeps the countdown going, one
					// message each second.
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					m_s32Time = 2 * 60;
					m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
					m_tvGetCaptcha.setTextColor(Color.BLUE);
					m_btnGetCaptcha.setEnabled(true);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending messages stops the countdown from updating views after the activity is
		// destroyed.
		if (null != m_resendHandler)
			m_resendHandler.removeCallbacksAndMessages(null);
		m_dialogWait.dismiss();
		super.onDestroy();
	}
	
}
