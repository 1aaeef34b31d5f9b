/*
 * Runs a password reset by email in three server steps, each answered on m_handler and picked by
 * the last label of the response. Tapping the get-code button checks the email and sends
 * ServerInfo to the stored login address, a successful reply saves the register address and port,
 * and GetSecurityCode then goes to that address and starts a 120 second resend countdown. Tapping
 * commit checks all three fields and sends Register, and on success the account entry is replaced
 * in the saved account set before the screen closes. The loading dialog is shown before each
 * request and dismissed when its reply arrives.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**************************************************
 * 类说明：		邮箱找回密码引用类
 **************************************************/
public class MaForgetEmailActivity extends Activity
{
    private EditText	m_etAccount = null;			//账号输入框
    private EditText	m_etCode = null;			//验证码输入框
    private EditText	m_etPassword = null;		//输入密码输入框
    
    private Button	m_btnGetCaptcha = null;			//获取验证码按钮
    private Button	m_btnCommit     = null;			//确定按钮
    private TextView m_tvGetCaptcha = null;			//获取验证码倒计时文本
    
    private String	m_strAccount	= null;			//账号
    private String	m_strCode		= null;			//验证码
    private String	m_strPsw		= null;			//密码
    
    /**
     * Read from preferences in onCreate, sent in the ServerInfo request and written into the saved
     * account entry and login custom id after a successful Register.
     */
    private int 	m_s32CustomId	= 0;			//客户标识Id
    
    /**
     * Counts down once per second in ResendHandler and is set back to 120 once it has gone below
     * zero.
     */
    private int		m_s32Time		= 120;			//重发倒计时(秒)
    private LoadingDialog m_dialogWait = null;		//加载对话框
    
    private ResendHandler m_resendHandler   = null;	//重发Handler
    
    /**
     * Holds the same entries as m_accountInfos, in the set's iteration order, so an entry can be
     * found and removed by index.
     */
    private List<String> m_listAccountInfos = null;	//用户账号信息列表
    private Set<String>	m_accountInfos      = null;
    
    /*** 点击监听器 */
	View.OnClickListener m_onClickListener  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both buttons check the network first and return without sending anything when it is
			// down.
			switch ( v.getId() )
			{
			case R.id.btn_commit:
				if (!NetworkManager.isNetworkConnected(MaForgetEmailActivity.this))
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				verifyInput();
				break;

			case R.id.btn_get_captcha:
				if (!NetworkManager.isNetworkConnected(MaForgetEmailActivity.this))
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				String strAccount = m_etAccount.getText().toString().trim();
				if (TextUtils.isEmpty(strAccount))
				{
					ToastUtil.showTips(R.string.register_number_is_null);
					return;
				}
				
				// Only a matching email sends ServerInfo, and the dialog shown here is dismissed
				// by the ServerInfo reply.
				if (checkIsEmail(strAccount))
				{
					m_dialogWait.show();
					regServerInfo();
				}
				else
				{
					ToastUtil.showTips(R.string.register_email_format_error);
				}
				
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Responses are told apart only by the last label of the response path, so each of the
			// three requests reaches one branch below.
			if(msg.what == MsgDefined.CMD_XML)		//服务器响应数据
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				
				String[] arrayLabels = stDocument.getArrayLabels();
				String	 lastLabel   = arrayLabels[arrayLabels.length - 1];
				if ("ServerInfo".equals(lastLabel))							//获取服务器响应数据
				{
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					String strErrCode  = XmlDevice.getStrValue(mapLabel.get("Err"));
					
					if (strErrCode.equals("00"))
					{
						String strRegIp   = XmlDevice.getStrValue(mapLabel.get("RegIp"));
						int    s32RegPort = XmlDevice.getS32Value(mapLabel.get("RegPort"));
						// An empty RegIp saves nothing and shows the custom id error, so no code
						// request is sent.
						if (strRegIp.length() > 0)
						{
							SharedPreferencesUtil.saveRegAddress(strRegIp);		//保存注册地址
							SharedPreferencesUtil.saveRegPort(s32RegPort);		//保存注册端口
							
							// The address and port must be saved first, because regSecurityCode
							// reads them back from preferences.
							regSecurityCode();
							m_dialogWait.show();
						}
						else
						{
							ToastUtil.showTips(R.string.register_custom_id_error);
						}
					}
					else
					{
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));	//显示错误信息
					}
					
				}
				else if ("GetSecurityCode".equals(lastLabel))
				{
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					
					String strErrCode  = XmlDevice.getStrValue(mapLabel.get("Err"));
					if (strErrCode.equals("00"))
					{
						ToastUtil.showTips(R.string.forget_email_get_code);
						
						// Message 0 starts the countdown, and each tick schedules the next through
						// this field.
						m_resendHandler = new ResendHandler();
						m_resendHandler.sendEmptyMessage(0);
					}
					else
					{
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));	//显示错误信息
					}
				}
				else if ("Register".equals(lastLabel))
				{
					m_dialogWait.dismiss();
					HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
					
					String strErrCode  = XmlDevice.getStrValue(mapLabel.get("Err"));
					if (strErrCode.equals("00"))					//修改成功,保存账号信息
					{
						ToastUtil.showTips(R.string.forget_relogin_tips);
						m_btnCommit.setText(R.string.register_back_login);
						
						// Entries have the form account/password/customId. The loop has no break,
						// so index ends at the last entry whose part before the first "/" equals
						// the account.
						int index = -1;
						for (int i = 0; i < m_listAccountInfos.size(); i++)
						{
							String str = m_listAccountInfos.get(i);
							String strName = str.split("/")[0];
							if(m_strAccount.equals(strName))
							{
								index = i;
							}
						}
						if(index != -1)
						{
							m_listAccountInfos.remove(index);
							m_accountInfos.clear();
							m_accountInfos.addAll(m_listAccountInfos);
						}
						String strAccountInfo = m_strAccount+"/"+
					            m_strPsw+"/"+m_s32CustomId;
						m_accountInfos.add(strAccountInfo);
						
						SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);	//保存账号信息
						SharedPreferencesUtil.saveAccount(m_strAccount);			//保存账号
						SharedPreferencesUtil.savePassword(m_strPsw);				//保存密码
						SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);		//保存顾客标识Id
						finish();
					}
					else
					{
						// The code field is cleared on failure, so a new code has to be typed
						// before the next commit.
						m_etCode.setText("");
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErrCode));	//显示错误信息
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
    
	
	/*** 重发定时器消息句柄 */
	private class ResendHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if ( msg.what == 0 )
			{
				// The text shows 120, 119 and so on down to 0 with the button disabled. The next
				// tick finds -1, resets to 120 and enables the button again.
				if ( m_s32Time >= 0 )
				{
					String strTmp = getString(R.string.register_timer);
					m_tvGetCaptcha.setText( String.format(strTmp, m_s32Time) );
					m_tvGetCaptcha.setTextColor( Color.LTGRAY );
					m_btnGetCaptcha.setEnabled(false);
					m_s32Time--;
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				}
				else
				{
					m_s32Time = 120;
					m_tvGetCaptcha.setText( R.string.register_again_get_security_code );
					m_tvGetCaptcha.setTextColor( Color.BLUE );
					m_btnGetCaptcha.setEnabled(true);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_forget_password_email);
		setBackButton();
		((TextView)findViewById(R.id.tv_title)).setText(R.string.forget_change_password);
		// The custom id is loaded here, before any request can read it.
		m_s32CustomId    = SharedPreferencesUtil.getLoginCustomId();
		initView();
		m_dialogWait = new LoadingDialog(this);
		
		m_listAccountInfos = new ArrayList<String>();
		// A null result from preferences is replaced by an empty TreeSet, so the Register branch
		// can always add to the set.
		m_accountInfos  = SharedPreferencesUtil.getAccountSetInfo();
		if(m_accountInfos == null)
		{
			m_accountInfos = new TreeSet<String>();
		}
			
		m_listAccountInfos.addAll(m_accountInfos);
	}
	
	protected void setBackButton()
	{
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/** 初始化界面 */
	private void initView()
	{
		
		m_etAccount = (EditText)findViewById(R.id.et_phone);
		m_etCode    = (EditText)findViewById(R.id.et_captcha);
		m_etPassword= (EditText)findViewById(R.id.et_password);
		// The password field is given the account field's typeface.
		m_etPassword.setTypeface(m_etAccount.getTypeface());
		m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
		m_btnCommit     = ButtonUtil.setButtonListener(this, R.id.btn_commit,     m_onClickListener);
		// A null listener is passed, so the countdown text only shows state and does not react to
		// taps.
		m_tvGetCaptcha  = (TextView)ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
		
		m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/*验证邮箱合法性*/
	private boolean checkIsEmail(String email)
	{
	    String line = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";   //邮箱正则表达式
	    Pattern p = Pattern.compile(line, Pattern.CASE_INSENSITIVE);
	    Matcher m = p.matcher(email);
	    return m.matches();
	}
	
	/*获取注册服务器信息*/
	private void regServerInfo()
	{
		HashMap<String, String> editMapLabel   = new  HashMap<String, String>();
		editMapLabel.put("CustomId", XmlDevice.setS32Value(m_s32CustomId));			//客户标识Id
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo", editMapLabel, R.array.ServerInfo);
		// This request goes to the login address and port, unlike the two later requests, which
		// use the register address it returns.
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getLoginAddress(), SharedPreferencesUtil.getLoginPort(), bytesXml, 0x12);
	}
	
	/*验证输入*/
	protected void verifyInput()
	{
	    // Only the account is trimmed; the code and password are sent exactly as typed.
	    m_strAccount = m_etAccount.getText().toString().trim();
	    m_strCode = m_etCode.getText().toString();
	    m_strPsw  = m_etPassword.getText().toString();
	    if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode) || TextUtils.isEmpty(m_strPsw)) 
	    {
	        //提示为空
	        ToastUtil.showTips(R.string.register_null_hint);
	    }
	    else 
	    {
	        // The account is checked again here because it may have been edited after the code was
	        // requested.
	        if (checkIsEmail(m_strAccount)) 
	        {
	            //注册
	        	m_dialogWait.show();
	            register();
	        }
	        else 
	        {
	            //提示邮箱格式不符
	            ToastUtil.showTips(R.string.register_email_format_error);
	        }
	    }
	}
	
	/*获取验证码*/
	private void regSecurityCode()
	{
		// The account is read again from the field, so the code is sent to whatever address is
		// shown now.
		m_strAccount = m_etAccount.getText().toString().trim();
		HashMap<String, String> editMapLabel   = new  HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(m_strAccount));
		editMapLabel.put("Mode",    XmlDevice.setS32Value(5));
		editMapLabel.put("AreaId",  XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetSecurityCode", editMapLabel, R.array.GetSecurityCode);
		// The register address and port used here are the ones just saved from the ServerInfo
		// reply.
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort(), bytesXml, 0x0C0);
	}
	
	/*注册*/
	private void register()
	{
		// All values come from the fields set by verifyInput, which must run first. The password
		// goes through setPwdValue rather than setStrValue.
		HashMap<String, String> editMapLabel   = new  HashMap<String, String>();
		editMapLabel.put("Account", 	  	 XmlDevice.setStrValue(m_strAccount));
		editMapLabel.put("Psw", 			 XmlDevice.setPwdValue(m_strPsw));
		editMapLabel.put("Mode", 			 XmlDevice.setS32Value(1));
		editMapLabel.put("SecurityCode",     XmlDevice.setStrValue(m_strCode));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "Register", editMapLabel, R.array.Register);
		NetManage.getSingleton().reqOnceTap(m_handler, SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort(), bytesXml, 0x0C1);
	}
	
	@Override
	protected void onDestroy()
	{
		// Pending countdown messages are removed so no tick touches the views after the activity
		// is destroyed.
		m_dialogWait.dismiss();
		if (m_resendHandler != null)
		{
			m_resendHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
