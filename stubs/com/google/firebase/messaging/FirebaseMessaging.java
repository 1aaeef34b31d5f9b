/*
 * Stand-in for Firebase Cloud Messaging's client, which can't be had here (it needs Google Play services and
 * the project's Firebase configuration). Only what the app's FcmPush wrapper calls: a registration token for
 * this install, and deleting it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging s_instance = new FirebaseMessaging();
	private String m_strToken;

	public static FirebaseMessaging getInstance() {
		return s_instance;
	}

	/** The token that identifies this install to the push sender; a new one after deleteToken. */
	public synchronized Task<String> getToken() {
		if (m_strToken == null) {
			m_strToken = UUID.randomUUID().toString().replace("-", "");
		}
		return new Task<String>(m_strToken);
	}

	public synchronized void deleteToken() {
		m_strToken = null;
	}
}
