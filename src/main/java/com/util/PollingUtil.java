/*
 * Schedules and cancels a repeating wakeup alarm that starts a service through a PendingIntent.
 * The alarm is identified by its PendingIntent, built from the intent and request code 0.
 */
package com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtil
{
	public static void startPollingService(Context context, int s32Seconds, Class<?> cls, String strAction)
	{
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, cls);
		intent.setAction(strAction);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
		// replaces its extras, so a repeat call reschedules the same alarm instead of adding a
		// second.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long s64TriggerAtTime = SystemClock.elapsedRealtime();
		
		//设置触发时间
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, s64TriggerAtTime, 1000 * s32Seconds, pendingIntent);
	}
	
	public static void startPollingService(Context context, Intent intent, int s32Seconds, Class<?> cls)
	{
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// The caller's intent is used as given, so its target and action decide which service runs
		// and which alarm is replaced.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long s64TriggerAtTime = SystemClock.elapsedRealtime();
		
		//设置触发时间
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, s64TriggerAtTime, 1000 * s32Seconds, pendingIntent);
	}

	public static void stopPollingService(Context context, Class<?> cls, String strAction)
	{
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, cls);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//取消轮询
		manager.cancel(pendingIntent);
	}
}
