/*
 * Lets the logged-in account change its password. On creation getUserInfo requests this account's
 * record. The reply handler stores the first record in hmUserInfo and its decoded Psw in
 * m_strReqOldPass. The commit button runs verifyInput, which checks the three fields against each
 * other and against m_strReqOldPass. It then calls regChangePass, which sends the whole stored
 * record back as ModifyAccountInfo with only Psw replaced. A successful reply makes saveAccount
 * rewrite the locally saved account entry and password before the screen closes, so a change can
 * only pass after the first reply has arrived.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seldeto.manage.NetManage;
import com.priteto.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;

public class MaChangePasswordActivity extends MaBaseActivity
{
	private EditText m_etOldPassword, m_etNewPassword, m_etAgainNewPassword;
	
	/**
	 * First record of the GetAccountInfo reply, or null until that reply arrives. Its values are
	 * kept as received and copied back unchanged into the modify request.
	 */
	private HashMap<String, Object> hmUserInfo;
	private LoadingDialog m_dialogWait;
	/**
	 * Stays null if the reply never arrives or holds no record, so the old-password check in
	 * verifyInput then always fails.
	 */
	private String m_strReqOldPass; // 请求到的原密码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_change_password);
		setBackButton();
		setTitle(R.string.forget_change_password);
		
		initView();
		m_dialogWait = new LoadingDialog(this);
		getUserInfo();
	}

	private void initView()
	{
		m_etOldPassword = (EditText) findViewById(R.id.et_old_password);
		m_etNewPassword = (EditText) findViewById(R.id.et_new_password);
		m_etAgainNewPassword = (EditText) findViewById(R.id.et_again_password);	
		ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
	}
	
	private void getUserInfo()
	{
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// The account asks for its own record: ReqAccount and AccountId are both the saved login
		// account.
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("IsOnlyTotal", XmlDevice.setS32Value(0));
		editMapLabel.put("ReqType", XmlDevice.setS32Value(5));
		editMapLabel.put("AccountId", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));

		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetAccountInfo",
				editMapLabel, R.array.GetAccountInfo);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 14);
	}
	
	private void regChangePass()
	{
		// Dismissed by the handler only on a failed reply; after a successful reply the activity
		// finishes and onDestroy dismisses it.
		m_dialogWait.show();
		// 参数获取
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Every other field is copied from the fetched record so the modify request leaves them
		// unchanged. Only Psw, on the next lines, is encoded fresh from the input.
		editMapLabel.put("AccountType", (String)hmUserInfo.get("AccountType"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("AccountId", (String)hmUserInfo.get("AccountId"));
		editMapLabel.put("Alias", (String)hmUserInfo.get("Alias"));
		editMapLabel.put("Psw", XmlDevice.setStrValue(m_etNewPassword.getText().toString()));
		editMapLabel.put("AreaId", (String)hmUserInfo.get("AreaId"));
		editMapLabel.put("Email", (String)hmUserInfo.get("Email"));
		
		editMapLabel.put("StartTime", (String)hmUserInfo.get("StartTime"));
		editMapLabel.put("EndTime", (String)hmUserInfo.get("EndTime"));
		editMapLabel.put("LinkMan1", (String)hmUserInfo.get("LinkMan1"));
		editMapLabel.put("LinkMan2", (String)hmUserInfo.get("LinkMan2"));
		editMapLabel.put("LinkMan1Tel", (String)hmUserInfo.get("LinkMan1Tel"));
		editMapLabel.put("LinkMan2Tel", (String)hmUserInfo.get("LinkMan2Tel"));
		editMapLabel.put("LinkMan1Mobile", (String)hmUserInfo.get("LinkMan1Mobile"));
		editMapLabel.put("LinkMan2Mobile", (String)hmUserInfo.get("LinkMan2Mobile"));
		
		editMapLabel.put("LinkMan1Addr", (String)hmUserInfo.get("LinkMan1Addr"));
		editMapLabel.put("LinkMan2Addr", (String)hmUserInfo.get("LinkMan2Addr"));
		editMapLabel.put("Remarks", (String)hmUserInfo.get("Remarks"));

		// 以xml的方式返回参数
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo",
				editMapLabel, R.array.ModifyAccountInfo);
		// The reply comes back to m_handler as a ModifyAccountInfo document.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 243);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_commit:
				verifyInput();
				break;

			default:
				break;
			}
		}
	};

	protected void verifyInput()
	{
		String oldPass = m_etOldPassword.getText().toString();
		String newPass = m_etNewPassword.getText().toString();
		String confirmNewPass = m_etAgainNewPassword.getText().toString();

		// Checks run in a fixed order and stop at the first failure: empty fields, old password
		// mismatch, new equal to old, confirmation mismatch, then a missing record.
		if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)
				|| TextUtils.isEmpty(confirmNewPass))
		{
			ToastUtil.showTips(R.string.register_null_hint);
		}
		else
		{
			// If m_strReqOldPass is still null, equals returns false and the user gets the
			// wrong-password tip.
			if( !oldPass.equals(m_strReqOldPass) )
			{
				ToastUtil.showTips(R.string.setting_title_gesture_err);
			}
			else if( oldPass.equals(newPass) )
			{
				ToastUtil.showTips(R.string.change_password_password_same);
			}
			else if (!newPass.equals(confirmNewPass))
			{
				ToastUtil.showTips(R.string.register_not_equal_hint);
			}
			else
			{
				// 所有条件都满足 则开始上传密码
				if( hmUserInfo != null )
				{
					// regChangePass reads hmUserInfo without a null check, so this guard must stay
					// in front of it.
					regChangePass();
				}
				else
				{
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}
		}
	}
	
	/**
	 * Saved entries have the form account/password/customId. For example, with account u1, old
	 * password a, new password b and id 3, "u1/a/3" is removed and "u1/b/3" is added. Removal
	 * needs an exact string match, so a stale entry in any other form is kept alongside the new
	 * one.
	 */
	private void saveAccount()
	{
		String strAccount = SharedPreferencesUtil.getAccount();
		String strOldPass = m_etOldPassword.getText().toString();
		String strNewPass = m_etNewPassword.getText().toString();
		int s32CustomId = SharedPreferencesUtil.getLoginCustomId();

		String strOldAccountInfo = strAccount+"/"+strOldPass+"/"+s32CustomId; // 获取旧密码 组织密码字符串
		String strNewAccountInfo = strAccount+"/"+strNewPass+"/"+s32CustomId; // 获取新密码 组织密码字符串
		// 读取帐号密码的集合
		Set<String> setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if( setAccountInfos == null )
		{
			// No saved set yet, so the new entry starts a fresh sorted set.
			setAccountInfos = new TreeSet<String>();
		}
		
		setAccountInfos.remove(strOldAccountInfo);
		setAccountInfos.add(strNewAccountInfo);
		// 保存新的账号集合
		SharedPreferencesUtil.saveAccountSetInfo(setAccountInfos);
		SharedPreferencesUtil.savePassword(strNewPass);
	}
	
	@Override
	protected void onDestroy()
	{
		// On the success path the dialog can still be showing when finish() leads here.
		if( m_dialogWait.isShowing() )
		{
			m_dialogWait.dismiss();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{	
		@Override
		public boolean handleMessage(Message msg)
		{	
			if( msg.what == MsgDefined.CMD_XML )
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply's path names the request it answers, and that
				// decides the branch.
				String lastLabel = arrayLabels[arrayLabels.length-1];
				if( "GetAccountInfo".equals(lastLabel) )
				{
					if( XmlDevice.parseReqIsSuccess(document) )
					{
						// Only the first entry of the Ln list is used as the account record.
						List<HashMap<String, Object>> listMap = (List)XmlDevice.parseLnList(document, arrayLabels).get("Ln");
						if(listMap != null && listMap.size() > 0)
						{
							hmUserInfo = listMap.get(0);
							m_strReqOldPass = XmlDevice.getStrValue((String)hmUserInfo.get("Psw"));
						}
						else
						{
							// An empty list leaves hmUserInfo and m_strReqOldPass null, so commit
							// can't get past the password check.
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
				}
				else if( "ModifyAccountInfo".equals(lastLabel) )
				{
					if( XmlDevice.parseReqIsSuccess(document) )
					{	
						// 动态保存新密码
						saveAccount();
						
						// finish() comes before the toast; the toast still shows because ToastUtil
						// shows the tip by resource id without this screen's views.
						finish();
						ToastUtil.showTips(R.string.all_ctrl_success);
					}
					else
					{
						if( m_dialogWait.isShowing() )
						{
							m_dialogWait.dismiss();
						}
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}

			return false;
		}
	});
}
