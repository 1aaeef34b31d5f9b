/*
 * Stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
 * The app's push mode is FCM (PushUtil's switch is 3), so JPush never runs: only the members that
 * PushUtil and JiGuangPushReceiver name, doing nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void setDebugMode(boolean bDebug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}
}
