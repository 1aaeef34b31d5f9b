/*
 * Registers a new account in three network round trips that all answer on m_handler. First,
 * ServerInfo goes to the login server to learn the registration server address. Second, a
 * successful reply chains straight into GetSecurityCode, sent to that address. Third, Register
 * sends the account, encoded password and code once the register button's input check passes.
 * After a code is sent, a ResendHandler counts down and keeps the get-code button disabled. On
 * success the account details are saved to preferences and the screen closes.
 */
package com.activity.defense;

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

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class MaRegisterActivity extends Activity {

	private String m_strAccount;
	private String m_strCode;
	private String m_strPsw;
	private int m_s32CustomId;
	/**
	 * Countdown seconds, decremented once per tick and reset to 120 when it drops below zero.
	 */
	private int m_s32Time = 120;
	
	private Button m_btnGetCaptcha;
	private ResendHandler m_resendHandler;
	private LoadingDialog m_dialogWait;
	private EditText m_etAccount;
	private EditText m_etCustomId;
	private EditText m_etCode;
	private EditText m_etPassword;
	private TextView m_tvGetCaptcha;

	//--------------------------------
	// 接收回调结果
	//--------------------------------
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			
			if (message.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) message.obj;

				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply path tells which of the three requests this reply
				// answers. Each branch dismisses the wait dialog first.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				
				if ("ServerInfo".equals(strLastLabel)) {
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					String strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
					
					// "00" is the success code. Any other code is turned into a message by
					// DeviceUtil.getCmdResultString.
					if (strErrCode.equals("00")) {
						String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
						int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));

						// The address and port are saved before regSecurityCode runs, because that
						// method reads them back from preferences. The wait dialog is shown again
						// for the new round trip, and the GetSecurityCode branch dismisses it. An
						// empty address is reported as a bad custom id.
						if (!TextUtils.isEmpty(strRegIp)) {
							// 保存注册服务器地址，端口
							SharedPreferencesUtil.saveRegAddress(strRegIp);
							SharedPreferencesUtil.saveRegPort(s32RegPort);
							regSecurityCode();
							m_dialogWait.show();
						} else {
							ToastUtil.showTips(R.string.register_custom_id_error);
						}

					} else {
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
					}

				// 获取验证码
				} else if ("GetSecurityCode".equals(strLastLabel)) {
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					String strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
					
					if (strErrCode.equals("00")) {
						ToastUtil.showTips(R.string.register_get_security_code_success);
						m_resendHandler = new ResendHandler();
						// Message 0 starts the countdown shown on the get-code label.
						m_resendHandler.sendEmptyMessage(0);
						
					} else {
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
					}
				
				// 注册
				} else if ("Register".equals(strLastLabel)) {
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					String strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
					
					if (strErrCode.equals("00")) {
						ToastUtil.showTips(R.string.register_succeed);
						
					    // Each entry is "account/password/customId". For example, account "abc",
					    // password "123" and custom id 0 give "abc/123/0". A new TreeSet is used
					    // when nothing is stored yet, and adding an identical entry leaves the set
					    // unchanged.
					    Set<String> setAccount = SharedPreferencesUtil.getAccountSetInfo();
					    
					    if (setAccount == null) {
					        setAccount = new TreeSet<String>();
					    }
					    
					    String strAccountInfo = m_strAccount + "/"
					                          + m_strPsw + "/"
					                          + m_s32CustomId;
					    
                        setAccount.add(strAccountInfo);
                        
                        // 保存账号信息
                        SharedPreferencesUtil.saveAccountSetInfo(setAccount);
					    
						// 将用户名及密码、自定义ID保存到SharedPreferences里
						SharedPreferencesUtil.saveAccount(m_strAccount);
						SharedPreferencesUtil.savePassword(m_strPsw);
						SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);

						finish();

					} else {
						// The code field is cleared on failure, so the user has to enter the code
						// again.
						m_etCode.setText("");
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
					}
				}
			}
			return false;
		}
	});

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_get_captcha:
				// Get-code requires a connection plus a non-empty account and password. The wait
				// dialog shown here is dismissed by the ServerInfo branch.
				if (NetworkManager.isNetworkConnected(
						MaRegisterActivity.this)) {

					String strAccount = m_etAccount.getText().toString().trim();
					String strPassword = m_etPassword.getText().toString().trim();
					String strCustomId = m_etCustomId.getText().toString().trim();

					if (TextUtils.isEmpty(strAccount) ||
							TextUtils.isEmpty(strPassword)) {
						ToastUtil.showTips(R.string.register_null_hint);
						return;
					}

					m_dialogWait.show();
					regServerInfo();
				} else {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
				}
				break;
				
			case R.id.btn_register:
				if (NetworkManager.isNetworkConnected(
						MaRegisterActivity.this)) {
					// Register checks the connection first. verifyInput then checks the fields and
					// sends the request.
					verifyInput();
				} else {
					ToastUtil.showTips(R.string.alert_network_connect_fail);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Orientation and window flags are set before setContentView.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    
		setContentView(R.layout.activity_ma_register);
		setBackButton();
		((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
		initView();
		
		m_dialogWait = new LoadingDialog(this);
	}

    // 返回监听
    private void setBackButton() {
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
		
		// Gives the password field the account field's typeface, so both fields show the same
		// font.
		m_etPassword.setTypeface(m_etAccount.getTypeface());

		m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
		
		// Registered with no listener. It serves as the countdown label.
		m_tvGetCaptcha = (TextView) ViewUtil
				.setViewListener(this, R.id.tv_get_captcha, null);

		// 获取验证码字体添加下划线
		m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// 隐藏自定义ID
		findViewById(R.id.view_custom_id_line).setVisibility(View.GONE);
		// With the custom id field hidden, regServerInfo takes the custom id from the stored login
		// settings instead.
		m_etCustomId.setVisibility(View.GONE);
	}

	/**
	 * 向服务器请求地址
	 */
	private void regServerInfo() {
		// The custom id is kept in the field because the success branch writes it into the saved
		// account entry. This request goes to the login address and port, not the registration
		// server.
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat",
				"ServerInfo", editMapLabel, R.array.ServerInfo);
		NetManage.getSingleton().reqOnceTap(m_handler,
				SharedPreferencesUtil.getLoginAddress(),
				SharedPreferencesUtil.getLoginPort(), bytesXml,
				18);
	}

	/**
	 * Stores the trimmed values in fields that register() and the success branch read later. All
	 * three must be non-empty before anything is sent.
	 */
	protected void verifyInput() {
		m_strAccount = m_etAccount.getText().toString().trim();
		m_strCode = m_etCode.getText().toString().trim();
		m_strPsw = m_etPassword.getText().toString().trim();
		
		if (TextUtils.isEmpty(m_strAccount)
				|| TextUtils.isEmpty(m_strCode)
				|| TextUtils.isEmpty(m_strPsw)) {
			
			ToastUtil.showTips(R.string.register_null_hint);
			
		} else {
			m_dialogWait.show();
			register();
		}
	}
	
	/**
	 * 获取注册验证码
	 */
	private void regSecurityCode() {
		// The account is read from the field here, and verifyInput reads it again before register,
		// so an edit between the two steps is picked up.
		m_strAccount = m_etAccount.getText().toString().trim();
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		editMapLabel.put("Mode", XmlDevice.setS32Value(1));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat",
				"GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
		// Sent to the registration address and port saved from the ServerInfo reply.
		NetManage.getSingleton().reqOnceTap(m_handler,
				SharedPreferencesUtil.getRegAddress(),
				SharedPreferencesUtil.getRegPort(), bytesXml,
				192);
	}

	/**
	 * 注册
	 */
	private void register() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		// The password alone goes through setPwdValue. The other values use the plain string and
		// number setters.
		editMapLabel.put("Psw", XmlDevice.setPwdValue(m_strPsw));
		editMapLabel.put("Mode", XmlDevice.setS32Value(0));
		editMapLabel.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat",
				"Register", editMapLabel, R.array.Register);
		
		NetManage.getSingleton().reqOnceTap(m_handler,
				SharedPreferencesUtil.getRegAddress(),
				SharedPreferencesUtil.getRegPort(), bytesXml,
				193);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog and drops any pending countdown ticks, so no tick touches the views
		// after the activity is destroyed.
		m_dialogWait.dismiss();
		if (m_resendHandler != null) {
			m_resendHandler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}

	private class ResendHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Starting from 120, the label shows 120, 119 … 0, one value per second. When the
				// count reaches -1, it resets to 120, the label returns to the "get again" text
				// and the button is enabled again.
				if (m_s32Time >= 0) {
					String strTmp = getString(R.string.register_timer);
					m_tvGetCaptcha.setText(String.format(strTmp, m_s32Time));
					m_tvGetCaptcha.setTextColor(Color.LTGRAY);
					m_btnGetCaptcha.setEnabled(false);
					m_s32Time--;
					// Schedules the next tick one second later through the m_resendHandler field.
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
					
				} else {
					m_s32Time = 120;
					m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
					m_tvGetCaptcha.setTextColor(Color.BLUE);
					m_btnGetCaptcha.setEnabled(true);
				}
			}
		}
	}
}
