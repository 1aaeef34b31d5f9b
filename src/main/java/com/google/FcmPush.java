package com.google;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.util.SharedPreferencesUtil;

/**
 * The app's wrapper of Firebase Cloud Messaging (push mode 3): registers for a token, which the login and
 * push requests send as Uuid, and gives it up on exit.
 */
public class FcmPush {

	public static void init(Context context) {
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String token) {
				SharedPreferencesUtil.saveFcmToken(token);
			}
		});
	}

	public static void unRegister() {
		FirebaseMessaging.getInstance().deleteToken();
		SharedPreferencesUtil.saveFcmToken("");
	}
}
