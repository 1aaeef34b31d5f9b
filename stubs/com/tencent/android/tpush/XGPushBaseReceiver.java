/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves. The app's
 * push mode is FCM (PushUtil's switch is 3), so XG never runs: only the members the app names.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
