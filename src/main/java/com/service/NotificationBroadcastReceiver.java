/*
 * Opens the app at its splash screen when a status-bar alarm entry is tapped, first recording the
 * device id and a jump flag in MaApplication; an intent without a non-empty IT_DEV_ID does
 * nothing.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.activity.defense.MaSplashActivity;
import com.priteto.MaApplication;

/**
* @FileName: NotificationBroadcastReceiver.java
* @Description: 接收状态栏中警情信息跳转
*/
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	public NotificationBroadcastReceiver()
	{
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String strDevId = intent.getStringExtra("IT_DEV_ID");
		
		if (!TextUtils.isEmpty(strDevId))
		{
			MaApplication.setAlarmDevId(strDevId);
			MaApplication.setIsGoToAlarmDevActivity(true);
	    	
			Intent intentTo = new Intent(context , MaSplashActivity.class);
			// NEW_TASK is required because a receiver's context is not an Activity.
			intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			context.startActivity(intentTo);  
		}
	}
	
}
