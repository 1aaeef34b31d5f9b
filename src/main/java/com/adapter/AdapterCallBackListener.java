package com.adapter;

/**
 * Callback from a list adapter to its screen: a command code (the adapter's CMD_* constant) and up to
 * three arguments, usually the row position first.
 */
public interface AdapterCallBackListener {
	void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, int s32Arg3);
}
