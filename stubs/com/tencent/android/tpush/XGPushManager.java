/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves. The app's
 * push mode is FCM (PushUtil's switch is 3), so XG never runs: only the members the app names.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
	}

	public static void unregisterPush(Context context) {
	}

	public static void enableService(Context context, boolean bEnable) {
	}
}
