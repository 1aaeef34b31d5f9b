/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which comes with the Firebase client
 * that can't be had here. Only what FcmPush calls: the stand-in FirebaseMessaging has its token at hand, so its
 * task is complete when it is handed out and a success listener runs at once.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
	private final TResult m_result;

	public Task(TResult result) {
		m_result = result;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		listener.onSuccess(m_result);
		return this;
	}
}
