/*
 * Handles JPush broadcasts in two cases: a registration-id broadcast saves the id as the push
 * token, and a custom message is parsed as JSON whose "aid" alarm number is checked with
 * MaDataBase.isInsertAlarmId. Only when that check passes is the raw JSON forwarded, as an
 * in-package ACTION_ALARM_JSON broadcast while PushUtil reports the main thread alive, otherwise
 * through PushUtil.processNotify.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.database.MaDataBase;
import com.tech.util.LogUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
* @FileName: JiGuangPushReceiver.java
* @Description: 极光推送接口
*/
public class JiGuangPushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
            String strRegId = extras.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.d("极光推送");
			LogUtil.d("UUID = " + strRegId);
			SharedPreferencesUtil.saveJiGuangToken(strRegId);
        }
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			try
			{
				LogUtil.d("极光推送");
				String strJson = extras.getString(JPushInterface.EXTRA_MESSAGE); 
				LogUtil.d("strJson = " + strJson);
	        	// Any parse failure, including a malformed message body, lands in the catch below,
	        	// so nothing is forwarded.
	        	JSONObject json = new JSONObject(strJson);	        	
	        	String strAid = "";
	        	if (!json.isNull("aid")) 
	        		strAid = json.getString("aid");//获取信息推送警情编号
	        	
	        	// A missing or null "aid" leaves the empty string, which skips forwarding
	        	// entirely.
	        	if (strAid.length() > 0)
	        	{
	        		MaDataBase db = new MaDataBase(context);
		        	// This check gates both paths, so an alarm number it rejects is neither
		        	// broadcast nor notified.
		        	if (db.isInsertAlarmId(strAid))
		        	{
		        		if(PushUtil.isAppMainThreanAlive())
		        		{
		    		        Intent it = new Intent("ACTION_ALARM_JSON");
		    		        // setPackage limits delivery to receivers inside this app.
		    		        it.setPackage(context.getPackageName());
		    		        it.putExtra("IT_ALARM_INFO", strJson);
		    	            context.sendBroadcast(it);
		        		}
		        		else
		        		{
		        			PushUtil.processNotify("ACTION_ALARM_JSON" , strJson);
		        		}
		        	}
	        	}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
}
