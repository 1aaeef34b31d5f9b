/*
 * Stand-in for the maker's native push library (PushCore): the keep-alive connection to the push
 * server, here the in-process server stand-in. TPStartRun logs in with the XML given to
 * TPSetTapInfo; from then on every alarm the server raises on a device the account sees (see
 * StandInServer.raiseAlarm) and every device-state change reaches TPCallBack(byte[]) as InfoPush XML
 * with no prefix, on the stand-in's worker thread.
 */
package com.seldeto.api;

public class PushCore {

	private PushCore() {
	}

	public static long TPOpenHandle() {
		return StandInHandle.open(StandInHandle.KIND_TP, 0);
	}

	public static void TPSetCallBack(long h, Object callBack) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_objCallBack = callBack;
		}
	}

	public static void TPSetNetInfo(long h, byte[] netInfo, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_netInfo = StandInWire.NetInfo.parse(netInfo, s32Len);
		}
	}

	public static void TPSetTapInfo(long h, byte[] loginXml, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null && loginXml != null) {
			byte[] data = new byte[Math.max(0, Math.min(s32Len, loginXml.length))];
			System.arraycopy(loginXml, 0, data, 0, data.length);
			handle.m_bytesTapInfo = data;
		}
	}

	public static void TPStartRun(long h) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle == null) {
			return;
		}
		handle.m_bRunning = true;
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				StandInServer.get().onPushStart(handle);
			}
		});
	}

	public static void TPStopRun(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_bRunning = false;
		}
	}

	public static void TPCloseHandle(long h) {
		StandInHandle.close(h);
	}
}
