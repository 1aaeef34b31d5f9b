/*
 * Listens for incoming SMS while the service runs, through an inner receiver registered in
 * onCreate and unregistered in onDestroy. Each message's joined body is checked against the alarm
 * phone numbers stored in MaMsmDataBase; for a matching sender the text is shown as a toast and
 * logged as received under that entry's name.
 */
package com.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.database.MaMsmDataBase;

/**
* @FileName: SmsService.java
* @Description: 短信
*/
public class SmsService extends Service{

	public SmsService()
	{
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;		
	}
	
	public class SMSMsgReceiver extends BroadcastReceiver{
		//service内部类
		private String m_strTelNum;
		private final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
		
		public SMSMsgReceiver()
		{
			this.m_strTelNum = null;
		}
				
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_RECEIVED)) 
			{
				// getMessage must run first: besides returning the text, it sets m_strTelNum,
				// which the loop below compares against.
				String smsContent = getMessage(intent);			
			
				MaMsmDataBase db = new MaMsmDataBase(context);
				Cursor cur = db.fetchDeviceAllData();
				int i;
				if( ( cur != null) && (cur.getCount() > 0) )
				{
					// Both arrays are filled from the same cursor row, so index j pairs a stored
					// number with its name.
					String dealInfo[] = new String[cur.getCount()];
					String objStrings[] = new String[cur.getCount()];
					i = 0;
					while (cur.moveToNext()) {
						dealInfo[i] = cur.getString(cur.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						objStrings[i] = cur.getString(cur.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						i++;
					}
					for (int j = 0; j < cur.getCount(); j++) 
					{
						// Every matching row is handled, so a number stored twice gives two toasts
						// and two log entries.
						if (dealInfo[j].equals(m_strTelNum))
						{
							Toast.makeText(context, smsContent, Toast.LENGTH_SHORT).show();				
							db.insertLogData(objStrings[j], dealInfo[j], smsContent, MaMsmDataBase.LOG_RECV);
						}
					}
				}
				// The cursor and database are closed even when there are no rows.
				if (cur != null)
				{
					cur.close();
				}
				db.close();
			}
		}	
		
		
		//处理短信的方法
		private String getMessage(Intent intent)
		{
			// Returns the bodies of all PDUs joined in order, so a multipart SMS is kept whole.
			String ret = "";
			String addr = "";
			Bundle bundle = intent.getExtras();
			if (bundle != null) 
			{
				Object[] puds = (Object[]) bundle.get("pdus");
				SmsMessage[] message = new SmsMessage[puds.length];			
				for (int i = 0; i < puds.length; i++) 
				{
					message[i] = SmsMessage.createFromPdu((byte[]) puds[i]);
				}
				for (int i = 0; i < message.length; i++) 
				{
					// After the loop, m_strTelNum holds the sender of the last PDU.
					addr = message[i].getDisplayOriginatingAddress();				
					String content = message[i].getDisplayMessageBody();
					ret += content;
				}
				this.m_strTelNum = addr;
				Log.d("SmsService", "m_strTelNum = " + this.m_strTelNum + ", len = " + m_strTelNum.length());
				
				int strlen = m_strTelNum.length();
				// Keeps only the last 11 characters so that a prefixed sender can match a stored
				// 11-digit number: a 14-character address becomes substring(3, 14); shorter
				// addresses stay whole.
				if(strlen >= 11)
				{
					this.m_strTelNum = this.m_strTelNum.substring(strlen - 11, strlen);
				}
			}
			return ret;
		}
		
	}
	
	private SMSMsgReceiver m_SMSMsgReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// The filter uses the outer class's SMS_RECEIVED, the same action the receiver checks.
		IntentFilter msgFilter = new IntentFilter(SMS_RECEIVED); 
		m_SMSMsgReceiver = new SMSMsgReceiver();
		this.registerReceiver(m_SMSMsgReceiver, msgFilter);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(m_SMSMsgReceiver);
		super.onDestroy();

	}
	
	private final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
}
