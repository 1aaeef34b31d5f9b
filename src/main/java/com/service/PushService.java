/*
 * Runs a push connection as a background service. onStart takes the server address, account and
 * token from the starting intent, saving them to the package's SharedPreferences, or reads them
 * back from there when the intent is null. It then opens a PushCore handle, attaches a login XML
 * and starts it. Text delivered to TPCallBack is posted to m_handler, which forwards XML InfoPush
 * alarms and JSON sub-device alarms as in-package broadcasts or notifications. m_s64AlivePush is
 * zero while no connection is open, which stops a second connection from being started.
 */
package com.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.seldeto.api.PushCore;
import com.priteto.R;
import com.tech.define.AppDefined;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.PushUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
* @FileName: PushService.java
* @Description: 推送服务
*/
public class PushService extends Service{
	
	/**
	 * Built in the constructor, so TPCallBack's messages are handled on the looper of the thread
	 * that created the service rather than on the caller's thread.
	 */
	private Handler m_handler;		//处理消息Handler
	/**
	 * Zero means no open connection; onStart checks it before connecting, and stopServConnect
	 * resets it to zero.
	 */
	private long m_s64AlivePush;		//推送服务句柄
	private StructNetInfo m_stNetInfo;
	
	private String m_strServerIp;		//推送服务IP地址
	private int m_s32ServerPort;		//推送服务端口号
	private String m_strAccount;		//推送服务用户名
	private String m_strPsw;			//推送服务密码
	private String m_strIdentityId;	//软件注册id
	private int m_s32Pem;	//权限
	private String m_strToken;		//推送token
	/**
	 * Taken from IT_PUSH_ENABLE; false in any onStart that has an intent ends the whole process.
	 */
	private boolean m_bIsEnable;
	/**
	 * The SP_* keys name the settings kept in the SharedPreferences file named after the package,
	 * written by an intent start and read back when the intent is null.
	 */
	public static final String SP_PUSH_SERVER_ACCOUNT = "SP_PUSH_SERVER_ACCOUNT";
	public static final String SP_PUSH_SERVER_PSW = "SP_PUSH_SERVER_PSW";
	public static final String SP_PUSH_SERVER_ADDRESS = "SP_PUSH_SERVER_ADDRESS";
	public static final String SP_PUSH_SERVER_PORT = "SP_PUSH_SERVER_PORT";
	public static final String SP_PUSH_IDENTITY_ID = "SP_PUSH_IDENTITY_ID";
	public static final String SP_PUSH_PEM = "SP_PUSH_PEM";
	public static final String SP_PUSH_TOKEN = "SP_PUSH_TOKEN";		//推送token
	
	/**
	 * 开始推送服务
	 * @param strIp
	 * @param s32Port
	 * @param strAccount
	 * @param strPsw
	 * @param strIdentityId
	 * @param s32Pem
	 * @param strToken
	 */
	private void startServConnect(String strIp, int s32Port, String strAccount, 
			String strPsw, String strIdentityId, int s32Pem, String strToken)
	{
		// The order matters: the handle must be opened before the callback, network info and login
		// XML are attached to it, and TPStartRun comes last once all are set.
		m_stNetInfo = new StructNetInfo();
		byte[] byteXml;
		m_stNetInfo.setDomain(strIp);
		m_stNetInfo.setPort(s32Port);
		
		m_s64AlivePush = PushCore.TPOpenHandle();
		
		//设置回调
		PushCore.TPSetCallBack(m_s64AlivePush, this);

		try
		{
			// If serializing the address fails, the exception is only printed and the login and
			// start steps still run.
			ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
			PushCore.TPSetNetInfo(m_s64AlivePush, baos.toByteArray(), baos.size());			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		// Each login field is wrapped by the XmlDevice setter for its type; the password goes
		// through setPwdValue instead of setStrValue, and PushEn is always sent as true.
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(strAccount));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(strPsw));
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("IdentityId", XmlDevice.setStrValue(strIdentityId));
		editMapLabel.put("Pem", XmlDevice.setS32Value(s32Pem));
		editMapLabel.put("Uuid", XmlDevice.setStrValue(strToken));
		editMapLabel.put("PushEn", XmlDevice.setBolValue(true));
		// The Pat/Login document built from the map and R.array.Login is handed to PushCore
		// together with its byte length.
		byteXml = XmlDevice.setSimplePara("Pat", "Login", editMapLabel, 
				R.array.Login);
		PushCore.TPSetTapInfo(m_s64AlivePush, byteXml, byteXml.length);
		
		PushCore.TPStartRun(m_s64AlivePush);
	}
	
	/**
	 * 停止推送服务
	 */
	private void stopServConnect()
	{
		// Does nothing when no handle is open, so a second call has no effect.
		if(m_s64AlivePush != 0)
		{	
			PushCore.TPStopRun(m_s64AlivePush);
			PushCore.TPCloseHandle(m_s64AlivePush);
			// Resetting to zero lets a later onStart open a fresh connection.
			m_s64AlivePush = 0;
		}
	}
	
	@Override
	public void onStart(Intent intent, int s32StartId) {
		
		 // A null intent carries no settings, so every value is read back from what an earlier
		 // intent start saved.
		 if (intent == null) 
		 {
			 // Connects only when no handle is open; otherwise it just logs that the service is
			 // running.
			 if(0 == m_s64AlivePush)
			 {
				//-------Read info from sharedpreference-----
				SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),
						Activity.MODE_PRIVATE);
				m_strServerIp = sharedPreferences.getString(SP_PUSH_SERVER_ADDRESS, "");
				m_s32ServerPort = sharedPreferences.getInt(SP_PUSH_SERVER_PORT, 0);
				m_strIdentityId = sharedPreferences.getString(SP_PUSH_IDENTITY_ID, "");
				m_strAccount = sharedPreferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
				m_strPsw = sharedPreferences.getString(SP_PUSH_SERVER_PSW, "");
				m_s32Pem = sharedPreferences.getInt(SP_PUSH_PEM, 0);
				m_strToken = sharedPreferences.getString(SP_PUSH_TOKEN, "");
				
				// An empty saved address, which is also the default when nothing was saved, skips
				// connecting.
				if(!TextUtils.isEmpty(m_strServerIp))
				{
					//----start connection server----
					startServConnect(m_strServerIp, m_s32ServerPort, m_strAccount,
							m_strPsw, m_strIdentityId, m_s32Pem, m_strToken);
				}
				else
				{
					LogUtil.d("m_strServerIp == null");
				}
			}
			 else
			 {
				 LogUtil.i("PushService running");
			 }
		}
		 else
		 {
			//-------start inner service-----
			 if(0 == m_s64AlivePush)
			 {
				//-------read setting info-----
				m_strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
				m_strPsw = intent.getStringExtra("IT_PUSH_PSW");
				m_strServerIp = intent.getStringExtra("IT_PUSH_ADDRESS");
				m_s32ServerPort = intent.getIntExtra("IT_PUSH_PORT", 0);
				m_bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
				m_strIdentityId = intent.getStringExtra("IT_PUSH_IDENTITY_ID");
				m_s32Pem = intent.getIntExtra("IT_PUSH_PEM", 0);
				m_strToken = intent.getStringExtra("IT_PUSH_TOKEN");
				
				// A disabled start ends the process rather than only stopping the service.
				if(m_bIsEnable == false)
				{
					System.exit(0);
				}//end if
				else
				{
					SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),
							Activity.MODE_PRIVATE);
					// When the intent carries an address, all seven values are saved for later
					// null-intent starts; when it has none, every value, account and token
					// included, is replaced by the saved one.
					if(m_strServerIp != null)
					{
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(SP_PUSH_SERVER_ACCOUNT, m_strAccount);
						editor.putString(SP_PUSH_SERVER_PSW, m_strPsw);
						editor.putString(SP_PUSH_SERVER_ADDRESS, m_strServerIp);
						editor.putInt(SP_PUSH_SERVER_PORT, m_s32ServerPort);
						editor.putString(SP_PUSH_IDENTITY_ID, m_strIdentityId);
						editor.putInt(SP_PUSH_PEM, m_s32Pem);
						editor.putString(SP_PUSH_TOKEN, m_strToken);
						editor.commit();
					}
					else
					{
						m_strAccount = sharedPreferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
						m_strPsw = sharedPreferences.getString(SP_PUSH_SERVER_PSW, "");
						m_strServerIp = sharedPreferences.getString(SP_PUSH_SERVER_ADDRESS, "");
						m_s32ServerPort = sharedPreferences.getInt(SP_PUSH_SERVER_PORT, 0);
						m_strIdentityId = sharedPreferences.getString(SP_PUSH_IDENTITY_ID, "");
						m_s32Pem = sharedPreferences.getInt(SP_PUSH_PEM, 0);
						m_strToken = sharedPreferences.getString(SP_PUSH_TOKEN, "");
					}
					// Reached with either the intent's address or the saved one.
					if(m_strServerIp != null)
					{
						startServConnect(m_strServerIp, m_s32ServerPort, m_strAccount,
								m_strPsw, m_strIdentityId, m_s32Pem, m_strToken);
					}
					else
					{
						LogUtil.d("m_strServerIp == null");
					}
				}
			 }
			 else
			 {
				 //-------read setting info-----
					m_bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
					
					// With a connection already open, the intent's other settings are ignored;
					// only the enable flag is read, and false ends the process.
					if(m_bIsEnable == false)
					{
						System.exit(0);
					}
			 }
		}
	}
	
	/**
	 * 推送回调函数
	 * @param buf
	 */
	public void TPCallBack(byte[] buf)
	{
		// The bytes are decoded with the platform default charset and queued as msg.obj; nothing
		// is queued while m_handler is null.
		String strString = new String(buf);
		Message msg = new Message();
		msg.obj = strString;
		if(m_handler != null)
			m_handler.sendMessage(msg);
	}
	
	/**
	 * 退出服务
	 */
	@Override
	public void onDestroy() {
		// Cancels the alarm notification and closes the push handle before the process exits.
		NotificationManager nMaManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nMaManager.cancel(AppDefined.NOTIFICATION_PUSH_ID);
		stopServConnect();
		System.exit(0);
		super.onDestroy();
	}
	
	public PushService()
	{
		// Handler(Callback) binds to the Looper of the thread running this constructor.
		m_handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				String strXml;
				byte[] buffer;
				
				//dLong 打印长数据
				buffer = ((String)msg.obj).getBytes();
				LogUtil.dLong("NMCallBack String= " + new String(buffer));
				///////////////xml解析/////////////////////
				if ((buffer[0] == '<') && 
					(buffer[buffer.length - 1] == '>'))
				{
					Document doc;
					HashMap<String, String> subMapLable;
					InputStream inStream;
					String[] tags;
					inStream = new ByteArrayInputStream(buffer);
					doc = XmlDevice.parseInStreamToDoc(inStream);
					if (doc == null)
					{
						return false;
					}
					// The last tag name decides the type; only an InfoPush document with at least
					// three tags is read further, its third-level values going into a map.
					tags = XmlDevice.getXmlLabel(doc);
					String strValue = tags[tags.length - 1];
					if ((tags.length >= 3) && (strValue.equals("InfoPush")))
					{
						subMapLable = XmlDevice.parseThird(doc);
						strValue = subMapLable.get("InfoType");
						
						// InfoType 1 is an alarm checked by its alarm id; 2 and 3 are broadcast
						// unchanged; any other value is ignored.
						switch(XmlDevice.getS32Value(strValue))
						{
						case 1:
							LogUtil.d("美安推送");
							strXml = (String) msg.obj;
							String strAlarmId = XmlDevice.getInfoPushAlarmId(doc);
							if (!TextUtils.isEmpty(strAlarmId))
							{
								MaDataBase db = new MaDataBase(PushService.this);
					        	// Only an alarm id that passes isInsertAlarmId is logged and
					        	// forwarded, so an id the check rejects gives no log row,
					        	// broadcast or notification.
					        	if (db.isInsertAlarmId(strAlarmId))
					        	{
					        		// the local alarm log that MaAlarmLogsActivity lists
					        		db.insertAlarmLogsData(XmlDevice.getStrResult(subMapLable.get("AlarmEvent")),
					        				XmlDevice.getStrResult(subMapLable.get("AlarmTime")),
					        				XmlDevice.getStrResult(subMapLable.get("Alias")),
					        				XmlDevice.getStrResult(subMapLable.get("ZoneName")));
					        		// As in the JPush and XinGe receivers, the XML is broadcast
					        		// while PushUtil reports the main thread alive and is
					        		// otherwise handed to processNotify.
					        		if(PushUtil.isAppMainThreanAlive())
					        		{
					        			sendPushBroadcast(strXml);
					        		}
					        		else
					        		{
					        			PushUtil.processNotify("ACTION_ALARM_XML" , strXml);
					        		}
					        	}
							}
							break;
						case 2:
						case 3:
							sendPushBroadcast((String) msg.obj);
							break;
						default:
							break;
						}
					}
				}
				else if ((buffer[0] == '{') && 
						(buffer[buffer.length - 1] == '}'))
				{
			        // The JSON text is not inspected; the whole payload goes out as
			        // ACTION_SUB_DEV_ALARM_JSON.
			        Intent it = new Intent("ACTION_SUB_DEV_ALARM_JSON");
			        it.setPackage(getPackageName());
			        it.putExtra("IT_ALARM_INFO", (String)msg.obj);
			        sendBroadcast(it);
				}
				// Returning false from a Handler.Callback lets the Handler's own handleMessage run
				// as well.
				return false;
			}
		});
	}

	/**
	 * 发送推送广播
	 * @param xml
	 */
	private void sendPushBroadcast(String xml) {
		// Sends the XML as IT_ALARM_INFO on ACTION_ALARM_XML, delivered only within this package.
		Intent intent = new Intent("ACTION_ALARM_XML");
		intent.setPackage(getPackageName());
		intent.putExtra("IT_ALARM_INFO", xml);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service is only started.
		return null;
	}
}
