/*
 * Receives XinGe push callbacks. Register, unregister and tag results are only logged, as success
 * when the error code is zero and otherwise with the code; a shown notification triggers an
 * in-package UPDATE_LISTVIEW broadcast. Text messages follow the same path as the JPush receiver:
 * the JSON's "aid" alarm number is checked through MaDataBase, then the JSON is broadcast as
 * ACTION_ALARM_JSON or handed to PushUtil.processNotify.
 */
package com.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.tech.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.util.PushUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @FileName: XinGePushReceiver.java
* @Description: 信鸽推送接口
*/
public class XinGePushReceiver extends XGPushBaseReceiver{

	/**
	 * 通知展示
	 * @param context
	 * @param notifiShowedRlt	通知对象
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		LogUtil.d("onNotifactionShowedResult");
		
		// A null context or result ends the callback without broadcasting.
		if (context == null || notifiShowedRlt == null) 
		{
			return;
		}

		// The broadcast has no extras; it only signals that a notification was shown.
		Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		intent.setPackage(context.getPackageName());

		context.sendBroadcast(intent);
	}

	/**
	 * 信鸽反注册
	 * @param context
	 * @param errorCode 错误码
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		LogUtil.d("onUnregisterResult()");
		if (context == null) 
		{
			return;
		}
		String text = "";
		// Zero counts as success; any other value is logged as the failure code.
		if (errorCode == 0) 
		{
			text = "onUnregisterResult success";
		} else 
		{
			text = "onUnregisterResult fail:" + errorCode;
		}
		LogUtil.d(text);
	}

	/**
	 * 信鸽设置标签
	 * @param context
	 * @param errorCode	错误码
	 * @param tagName	标签名字
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		LogUtil.d("onSetTagResult()");
		if (context == null) 
		{
			return;
		}
    	String text = "";
		// Same zero-means-success rule, with the tag name put in quotes in the log text.
		if (errorCode == 0) 
		{
			text = "\"" + tagName + "\" setting success";
		} else 
		{
			text = "\"" + tagName + "\" setting fail: " + errorCode;
		}
		LogUtil.d(text);
	}

	/**
	 * 信鸽删除标签
	 * @param context
	 * @param errorCode	错误码
	 * @param tagName	标签名字
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		LogUtil.d("onDeleteTagResult()");
		if (context == null) 
		{
			return;
		}
		
		String text = "";
		// Same zero-means-success rule as the set-tag result.
		if (errorCode == 0) 
		{
			text = "\"" + tagName + "\" delete success";
		} else 
		{
			text = "\"" + tagName + "\"" + "delete fail:" + errorCode;
		}			
		LogUtil.d(text);
	}

	/**
	 * 通知点击后跳转事件
	 * @param context
	 * @param message	点击对象
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		LogUtil.d("onNotifactionClickedResult()");

		if (context == null || message == null) 
		{
			return;
		}
		String text = "";
		if (message.getActionType() == 0L) 
		{
			text = "Notice open:" + message;
		} 
		else if (message.getActionType() == 2L) 
		{
			text = "Notice clear :" + message;
		}

		// If the content is not valid JSON, the error is printed and the callback returns
		// normally.
		String strCustomContent = message.getContent();
        
        if (strCustomContent != null && strCustomContent.length() != 0)
        {
        	try
        	{
				@SuppressWarnings("unused")
				JSONObject json = new JSONObject(strCustomContent);				
			} 
        	catch (JSONException e)
			{
				e.printStackTrace();
			}
        }
	}

	/**
	 * 信鸽注册回调函数
	 * @param context
	 * @param errorCode	错误码
	 * @param message	具体信息
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		LogUtil.d("onRegisterResult()");
		
		if (context == null || message == null) 
		{
			return;
		}
		String text = "";
		// Zero counts as success; any other code is logged as a registration failure.
		if (errorCode == 0) 
		{
			text = message + "register success";	
			
			message.getToken();
			
		} else {
			text = message + "register fail:" + errorCode;
		}
		LogUtil.d(text);

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String strJson = message.getContent();
		
		LogUtil.d("信鸽推送");
		LogUtil.d("strJson = " + strJson);
		
		// Null or empty content returns before any JSON parsing.
		if (TextUtils.isEmpty(strJson))
		{
			return;
		}
		try
		{
			JSONObject json = new JSONObject(strJson);
        	String strAid = "";
			
        	if (!json.isNull("aid")) 
        		strAid = json.getString("aid");//获取信息推送警情编号

        	// Without an alarm number, nothing is forwarded.
        	if (TextUtils.isEmpty(strAid))
        	{
        		return;
        	}

    		MaDataBase db = new MaDataBase(context);
        	// This check gates both paths, as in the JPush receiver.
        	if (db.isInsertAlarmId(strAid))
        	{
        		// While PushUtil reports the main thread alive, the JSON goes straight to in-app
        		// receivers; otherwise it goes to processNotify under the same action name.
        		if(PushUtil.isAppMainThreanAlive())
        		{
    		        Intent it = new Intent("ACTION_ALARM_JSON");
    		        it.setPackage(context.getPackageName());
    		        it.putExtra("IT_ALARM_INFO", strJson);
    	            context.sendBroadcast(it);
        		}
        		else
        		{
					PushUtil.processNotify("ACTION_ALARM_JSON", strJson);
        		}
        	}
			
		} catch (JSONException e)
		{
			// Only JSON errors are caught; the message is dropped after the error is printed.
			e.printStackTrace();
		}
	}
}
