package com.tech.custom;

/**
 * Row callback of the setting adapters: what = action, position = row, value = new value ("T"/"F"
 * for switches).
 */
public interface CallBackListener {
	void onVideoCallBack(int what, int position, String value);
}
