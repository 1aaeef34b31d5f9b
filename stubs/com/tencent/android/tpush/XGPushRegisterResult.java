/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves. The app's
 * push mode is FCM (PushUtil's switch is 3), so XG never runs: only the members the app names.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private String m_strToken;

	public String getToken() {
		return m_strToken;
	}
}
