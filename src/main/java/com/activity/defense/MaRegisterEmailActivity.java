/*
 * Registers a security account by email in two network round trips. A click on the register button
 * checks that both fields are non-empty and that the email matches a pattern. It then shows the
 * wait dialog and asks the login server for server info, sending the stored custom id. The shared
 * handler sorts replies by the last XML label. A ServerInfo reply that carries a registration
 * address stores that address and port and sends the GetSecurityCode request there. The error code
 * of that second reply decides whether the account is saved locally and the screen closes.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * 邮箱注册页面
 */
public class MaRegisterEmailActivity extends Activity {

	/**
	 * Both inputs are read again, trimmed, by regSecurityCode and registerSuccess rather than
	 * being captured once at click time.
	 */
	private EditText m_etEmail;
	private EditText m_etPassword;
	/**
	 * Shown by regServerInfo and dismissed on each ServerInfo failure branch, on any
	 * GetSecurityCode reply, and in onDestroy.
	 */
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_register_email);
		setBackButton();
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.register_register);
		initView();
		m_dialogWait = new LoadingDialog(this);
	}

	private void setBackButton() {
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initView() {
		m_etEmail = (EditText) findViewById(R.id.et_email);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		// 密码字体与登录帐号相同
		m_etPassword.setTypeface(m_etEmail.getTypeface());
		ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_register:
				String strEmail = m_etEmail.getText().toString().trim();
				String strPassword = m_etPassword.getText().toString().trim();
				// The empty check comes first, so an empty email gets the null hint rather than
				// the format error; because of trim, whitespace-only input also counts as empty.
				if (TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPassword)) {
					ToastUtil.showTips(R.string.register_null_hint);
				} else {
					if (checkIsEmail(strEmail)) {
						regServerInfo();
					} else {
						ToastUtil.showTips(R.string.register_email_format_error);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private boolean checkIsEmail(String email) {
		String str = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private void regServerInfo() {
		m_dialogWait.show();
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The custom id of the logged-in account is the only field sent; the reply must carry the
		// registration server's address before the second request can be sent.
		editMapLabel.put("CustomId", XmlDevice.setS32Value(SharedPreferencesUtil.getLoginCustomId()));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
		// Sent to the login server address; the handler recognises the reply by ServerInfo as its
		// last label.
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getLoginAddress(), SharedPreferencesUtil.getLoginPort(), bytesXml, 0x12);
	}

	// 注册安防账号
	private void regSecurityCode() {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Email and password are re-read from the fields, while Mode and AreaId are fixed values.
		editMapLabel.put("Account", XmlDevice.setStrValue(m_etEmail.getText().toString().trim()));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(m_etPassword.getText().toString().trim()));
		editMapLabel.put("Mode", XmlDevice.setS32Value(2));
		editMapLabel.put("AreaId", XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
		// Targets the registration address that the handler saves from the ServerInfo reply just
		// before calling this method, so calling it before that save would use whatever address
		// was stored earlier.
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort(), bytesXml, 0xC0);
	}

	@SuppressWarnings("unchecked")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == MsgDefined.CMD_XML) {
				StructDocument stDocument = (StructDocument) message.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// Replies are told apart only by the last element of their label path; other
				// message kinds and other labels fall through untouched.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("ServerInfo".equals(lastLabel)) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					String strErrCode = XmlDevice.getStrValue(mapLabel.get("Err"));
					if (strErrCode.equals("00")) {
						String strRegIp = XmlDevice.getStrValue(mapLabel.get("RegIp"));
						int s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
						// An Err of "00" with an empty RegIp is treated as a custom id error and
						// ends the flow.
						if (strRegIp.length() > 0) {
							// Address and port are saved before regSecurityCode runs, because that
							// method reads them back from preferences.
							SharedPreferencesUtil.saveRegAddress(strRegIp);
							SharedPreferencesUtil.saveRegPort(s32RegPort);
							regSecurityCode();
						} else {
							m_dialogWait.dismiss();
							ToastUtil.showTips(R.string.register_custom_id_error);
						}
					} else {
						m_dialogWait.dismiss();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
					}
				} else if ("GetSecurityCode".equals(lastLabel)) {
					// The dialog closes on any GetSecurityCode reply, before its error code is
					// examined.
					m_dialogWait.dismiss();
					String strErrCode = XmlDevice.getStrValue(XmlDevice.parseThird(document).get("Err"));
					// Code "00" saves the account and closes only after the user confirms the
					// verification tip, and "34" saves it and closes at once. "32" only shows a
					// tip and keeps the screen open, and any other code shows the text DeviceUtil
					// maps it to.
					if (strErrCode.equals("00")) {
						registerSuccess();
						showTipDralog();
					} else if (strErrCode.equals("32")) {
						ToastUtil.showTips(R.string.register_email_verification_finish);
					} else if (strErrCode.equals("34")) {// 注册过
						registerSuccess();
						finish();
					} else {
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run as well after this
			// callback.
			return false;
		}
	});

	private void registerSuccess() {
		ToastUtil.showTips(R.string.register_succeed);
		Set<String> accountInfos = SharedPreferencesUtil.getAccountSetInfo();
		String strEmail = m_etEmail.getText().toString().trim();
		String strPassword = m_etPassword.getText().toString().trim();
		if (accountInfos == null) {
			accountInfos = new TreeSet<String>();
		}
		String strAccountInfo = strEmail + "/" + strPassword + "/" + SharedPreferencesUtil.getLoginCustomId();
		accountInfos.add(strAccountInfo);
		SharedPreferencesUtil.saveAccountSetInfo(accountInfos);
		// The email and password also become the stored current account and password.
		SharedPreferencesUtil.saveAccount(strEmail);
		SharedPreferencesUtil.savePassword(strPassword);
	}

	private void showTipDralog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.register_email_verification);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// The activity finishes only from the OK button; cancelling the dialog any other
				// way leaves the screen open.
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the wait dialog from outliving the activity when it is destroyed
		// mid-request.
		m_dialogWait.dismiss();
		super.onDestroy();
	}

}
