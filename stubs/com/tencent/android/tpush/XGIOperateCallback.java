/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves. The app's
 * push mode is FCM (PushUtil's switch is 3), so XG never runs: only the members the app names.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
