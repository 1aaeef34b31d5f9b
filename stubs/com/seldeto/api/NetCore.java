/*
 * Stand-in for the maker's native network library (NetCore: NM server/device connections, NA P2P,
 * VP/VE/VF video players, TB talkback). No socket and no codec: requests go to the in-process
 * server stand-in (StandInServer), replies come back on the stand-in's worker thread through the
 * Java callbacks the app registers (NMCallBack, NACallBack, VPCallBack, VDCallBack, TBCallBack).
 * The players report the states their callers wait for and draw nothing.
 */
package com.seldeto.api;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class NetCore {

	private NetCore() {
	}

	// ---- NM: server and device connections ------------------------------------------------------

	/** 5 = through the server, 0 = straight to a device (its own access point). */
	public static long NMOpenHandle(int s32Type) {
		return StandInHandle.open(StandInHandle.KIND_NM, s32Type);
	}

	public static void NMSetCallBack(long h, Object callBack) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_objCallBack = callBack;
		}
	}

	public static void NMStartRun(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_bRunning = true;
		}
	}

	public static void NMStopRun(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_bRunning = false;
		}
	}

	public static void NMCloseHandle(long h) {
		StandInHandle.close(h);
	}

	public static void NMSetNetInfo(long h, byte[] netInfo, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_netInfo = StandInWire.NetInfo.parse(netInfo, s32Len);
		}
	}

	public static void NMSetCmsUserInfo(long h, byte[] userInfo, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null && userInfo != null) {
			String strUser = StandInWire.cString(userInfo, 0, 32, StandInWire.LATIN1);
			if (strUser.length() > 0) {
				handle.m_strAccount = strUser;
			}
		}
	}

	public static void NMSetDeviceInfo(long h, String strDevId) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_strDevId = strDevId;
		}
	}

	/** Type-0 handle: logs in to the device access point at the handle's address (reply 0x9A00). */
	public static void NMLogin(final long h) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle == null) {
			return;
		}
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				handle.deliver(StandInServer.get().onApLogin(handle));
			}
		});
	}

	public static void NMReqTap(long h, byte[] xml, int s32Len, int s32Cmd) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			sendXml(handle, xml, s32Len, s32Cmd, handle.m_netInfo.m_strDomain, handle.m_netInfo.m_s32Port);
		}
	}

	/** A one-shot request to ip:port (login and registration servers). */
	public static void NMReqOnceTap(long h, String strIp, int s32Port, byte[] xml, int s32Len, int s32Cmd) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			sendXml(handle, xml, s32Len, s32Cmd, strIp, s32Port);
		}
	}

	public static void NMReqDeviceXml(long h, byte[] xml, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			sendXml(handle, xml, s32Len, 0xA106, handle.m_netInfo.m_strDomain, handle.m_netInfo.m_s32Port);
		}
	}

	private static void sendXml(final StandInHandle handle, byte[] xml, int s32Len, final int s32Cmd,
			final String strAddr, final int s32Port) {
		if (xml == null) {
			return;
		}
		final byte[] data = xml.clone();
		final int s32Size = Math.min(s32Len, data.length);
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				List<StandInServer.Packet> replies = StandInServer.get().onXml(handle, data, s32Size, s32Cmd, strAddr, s32Port);
				for (StandInServer.Packet packet : replies) {
					handle.deliver(packet);
				}
			}
		});
	}

	public static void NMReqJson(long h, byte[] json, int s32Len) {
		sendJson(h, json, s32Len, false);
	}

	public static void NMReqDeviceJson(long h, byte[] json, int s32Len) {
		sendJson(h, json, s32Len, true);
	}

	public static void NMReqServerJson(long h, byte[] json, int s32Len, int s32Cmd) {
		sendJson(h, json, s32Len, false);
	}

	private static void sendJson(long h, byte[] json, int s32Len, final boolean bHostJson) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle == null || json == null) {
			return;
		}
		final byte[] data = json.clone();
		final int s32Size = Math.min(s32Len, data.length);
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				handle.deliver(StandInServer.get().onJson(handle, data, s32Size, bHostJson));
			}
		});
	}

	private static void sendBinary(long h, final String strName, byte[] payload) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle == null) {
			return;
		}
		final byte[] data = payload == null ? new byte[0] : payload.clone();
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				handle.deliver(StandInServer.get().onBinary(handle, strName, data));
			}
		});
	}

	private static byte[] part(byte[] data, int s32Len) {
		if (data == null) {
			return new byte[0];
		}
		byte[] out = new byte[Math.max(0, Math.min(s32Len, data.length))];
		System.arraycopy(data, 0, out, 0, out.length);
		return out;
	}

	public static void NMReqBin(long h, byte[] data, int s32Len) {
		sendBinary(h, "ReqBin", part(data, s32Len));
	}

	public static void NMGetNetworkPara(long h) {
		sendBinary(h, "GetNetworkPara", null);
	}

	public static void NMSetNetworkPara(long h, byte[] data, int s32Len) {
		sendBinary(h, "SetNetworkPara", part(data, s32Len));
	}

	public static void NMGetWifiNetworkPara(long h) {
		sendBinary(h, "GetWifiNetworkPara", null);
	}

	public static void NMSetWifiNetworkPara(long h, byte[] data, int s32Len) {
		sendBinary(h, "SetWifiNetworkPara", part(data, s32Len));
	}

	public static void NMGetCameraPara(long h) {
		sendBinary(h, "GetCameraPara", null);
	}

	public static void NMSetCameraPara(long h, byte[] data, int s32Len) {
		sendBinary(h, "SetCameraPara", part(data, s32Len));
	}

	public static void NMGetCameraVdaPara(long h) {
		sendBinary(h, "GetCameraVdaPara", null);
	}

	public static void NMSetCameraVdaPara(long h, byte[] data, int s32Len) {
		sendBinary(h, "SetCameraVdaPara", part(data, s32Len));
	}

	public static void NMGetDevInfo(long h) {
		sendBinary(h, "GetDevInfo", null);
	}

	public static void NMGetSmokeDevGroup(long h) {
		sendBinary(h, "GetSmokeDevGroup", null);
	}

	public static void NMCtrlSmoke(long h, int s32DevNo, int s32IsOpen) {
		sendBinary(h, "CtrlSmoke", StandInWire.concat(StandInWire.intLe(s32DevNo), StandInWire.intLe(s32IsOpen)));
	}

	public static void NMFromatHdd(long h) {
		sendBinary(h, "FromatHdd", null);
	}

	public static void NMSetPtz(long h, int s32Ch, int s32Cmd) {
		sendBinary(h, "SetPtz", StandInWire.concat(StandInWire.intLe(s32Ch), StandInWire.intLe(s32Cmd)));
	}

	// ---- NA: P2P ------------------------------------------------------------------------------

	public static long NAOpenHandle(int s32Threads) {
		return StandInHandle.open(StandInHandle.KIND_NA, 0);
	}

	public static void NASetCallBack(long h, Object callBack) {
		NMSetCallBack(h, callBack);
	}

	public static void NASetServer(long h, String strP2pAddress) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_netInfo.m_strDomain = strP2pAddress == null ? "" : strP2pAddress;
		}
	}

	public static void NASetNetInfo(long h, byte[] netInfo, int s32Len) {
		NMSetNetInfo(h, netInfo, s32Len);
	}

	public static void NAStartRun(long h) {
		NMStartRun(h);
	}

	public static void NAStopRun(long h) {
		NMStopRun(h);
	}

	public static void NAUnInit(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_hmP2pDev.clear();
			handle.m_hmP2pLogin.clear();
		}
	}

	public static void NACloseHandle(long h) {
		StandInHandle.close(h);
	}

	public static void NAAddDev(long h, byte[] netInfo, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			StandInWire.NetInfo info = StandInWire.NetInfo.parse(netInfo, s32Len);
			handle.m_hmP2pDev.put(info.m_strDid, info.m_strPsw);
		}
	}

	public static void NADelDev(long h, String strDid) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null && strDid != null) {
			handle.m_hmP2pDev.remove(strDid);
			handle.m_hmP2pLogin.remove(strDid);
		}
	}

	public static boolean NAIsConnected(long h, String strDid) {
		StandInHandle handle = StandInHandle.of(h);
		return handle != null && strDid != null && Boolean.TRUE.equals(handle.m_hmP2pLogin.get(strDid));
	}

	/** The hole punch succeeds whenever the device is reached: everything is on this machine. */
	public static boolean NAIsP2pMode(long h, String strDid) {
		return NAIsConnected(h, strDid);
	}

	public static void NAKeepAlive(long h, String strDid, boolean bKeep) {
	}

	public static void NAReqDeviceXmlLogin(long h, final String strDid, byte[] xml, int s32Len) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle == null || strDid == null || xml == null) {
			return;
		}
		final byte[] data = part(xml, s32Len);
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				handle.deliver(StandInServer.get().onP2pLogin(handle, strDid, data, data.length));
			}
		});
	}

	// ---- players (VP, VE and VF share the behaviour) ---------------------------------------------

	private static long openPlayer(int s32Kind) {
		return StandInHandle.open(s32Kind, 0);
	}

	private static String callBackName(StandInHandle handle) {
		return handle.m_s32Kind == StandInHandle.KIND_VF ? "VDCallBack" : "VPCallBack";
	}

	private static void report(final StandInHandle handle, final int... typesAndArgs) {
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i + 1 < typesAndArgs.length; i += 2) {
					handle.callBack(callBackName(handle), typesAndArgs[i], typesAndArgs[i + 1]);
				}
			}
		});
	}

	private static void setCallBack(long h, Object callBack) {
		NMSetCallBack(h, callBack);
	}

	private static void setPlayerNetInfo(long h, byte[] netInfo, int s32Len) {
		NMSetNetInfo(h, netInfo, s32Len);
	}

	private static void setNetManage(long h, long s64NetManage) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_s64NetManage = s64NetManage;
		}
	}

	private static void setNetManageAll(long h, long s64NetManageAll) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_s64NetManageAll = s64NetManageAll;
		}
	}

	/** Live video: connecting (0), then a frame (1) when the device is online. */
	private static void startPlayReal(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle == null) {
			return;
		}
		handle.m_bPlay = true;
		StandInDevice dev = StandInServer.get().device(handle.m_netInfo.m_strId);
		if (dev != null && dev.isOnline()) {
			report(handle, 0, 0, 1, 0);
		} else {
			report(handle, 0, 0);
		}
	}

	private static void stopPlay(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null && handle.m_bPlay) {
			handle.m_bPlay = false;
			report(handle, 7, 0);
		}
	}

	/** PTZ on a player's channel: the device behind it keeps the channel's last command (labels "Ptz", by channel). */
	private static void setPtz(long h, final String strCmd) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle == null) {
			return;
		}
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				StandInServer server = StandInServer.get();
				synchronized (server) {
					StandInDevice dev = server.device(handle.m_netInfo.m_strId);
					if (dev != null && dev.isOnline()) {
						dev.labels("Ptz").put(String.valueOf(handle.m_netInfo.m_s32Ch), strCmd);
					}
				}
			}
		});
	}

	private static boolean isPlay(long h) {
		StandInHandle handle = StandInHandle.of(h);
		return handle != null && handle.m_bPlay;
	}

	private static boolean isAudio(long h) {
		StandInHandle handle = StandInHandle.of(h);
		return handle != null && handle.m_bAudio;
	}

	private static void setAudio(long h, boolean bOn) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_bAudio = bOn;
		}
	}

	private static boolean isRecord(long h) {
		StandInHandle handle = StandInHandle.of(h);
		return handle != null && handle.m_osRecord != null;
	}

	/** P2P when the player's device was reached through the P2P handle it was given. */
	private static boolean isP2p(long h) {
		StandInHandle handle = StandInHandle.of(h);
		return handle != null && handle.m_netInfo.m_strDid.length() > 0
				&& NAIsConnected(handle.m_s64NetManageAll, handle.m_netInfo.m_strDid);
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	private static File inDir(String strPath, String strExt) {
		File file = new File(strPath);
		if (file.isDirectory()) {
			file = new File(file, stamp() + strExt);
		}
		return file;
	}

	/** Writes a still of the (blank) picture as a JPEG into the folder, or to the file, given. */
	private static int shotScreen(long h, String strPath) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle == null || !handle.m_bPlay || strPath == null) {
			return -1;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(inDir(strPath, ".jpg"));
			Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.DKGRAY);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? 0 : -1;
		} catch (Exception e) {
			Log.w(StandInServer.TAG, "shot screen to " + strPath + " failed: " + e);
			return -1;
		} finally {
			close(out);
		}
	}

	private static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * Recording writes the stand-in's own file: "SIRV", width, height, chunks of (type, length,
	 * data), and an end chunk 'E' with the length in milliseconds.
	 */
	static int startRecord(StandInHandle handle, String strPath, String strExt) {
		if (handle == null || strPath == null || handle.m_osRecord != null) {
			return -1;
		}
		try {
			File file = inDir(strPath, strExt);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			out.writeBytes("SIRV");
			out.writeInt(handle.m_s32Width);
			out.writeInt(handle.m_s32Height);
			out.writeLong(System.currentTimeMillis());
			handle.m_strRecordPath = file.getPath();
			handle.m_s64RecordStart = System.currentTimeMillis();
			handle.m_osRecord = out;
			return 0;
		} catch (IOException e) {
			Log.w(StandInServer.TAG, "record to " + strPath + " failed: " + e);
			return -1;
		}
	}

	static void writeChunk(StandInHandle handle, int s32Type, byte[] data, int s32Len) {
		if (handle == null || handle.m_osRecord == null || data == null) {
			return;
		}
		try {
			DataOutputStream out = (DataOutputStream) handle.m_osRecord;
			int s32Size = Math.max(0, Math.min(s32Len, data.length));
			out.writeByte(s32Type);
			out.writeInt(s32Size);
			out.write(data, 0, s32Size);
		} catch (IOException e) {
			Log.w(StandInServer.TAG, "record write failed: " + e);
		}
	}

	static void stopRecord(StandInHandle handle) {
		if (handle == null || handle.m_osRecord == null) {
			return;
		}
		try {
			DataOutputStream out = (DataOutputStream) handle.m_osRecord;
			out.writeByte('E');
			out.writeInt(8);
			out.writeLong(System.currentTimeMillis() - handle.m_s64RecordStart);
		} catch (IOException e) {
			Log.w(StandInServer.TAG, "record end failed: " + e);
		}
		close(handle.m_osRecord);
		handle.m_osRecord = null;
	}

	private static void stopRecordVideo(long h) {
		stopRecord(StandInHandle.of(h));
	}

	/** Replay of a device recording (Pat/StartDevReplay): start (3) and end (4) in seconds, then 1. */
	private static void startPlayback(long h, byte[] xml, int s32Len) {
		StandInHandle handle = StandInHandle.of(h);
		StandInWire.Request req = xml == null ? null : StandInWire.parseRequest(xml, s32Len);
		if (handle == null || req == null) {
			return;
		}
		handle.m_bPlay = true;
		int s32Start = req.intValue("Hour", 0) * 3600 + req.intValue("Min", 0) * 60 + req.intValue("Sec", 0);
		report(handle, 0, 0, 3, s32Start, 4, s32Start + req.intValue("SecLen", 0), 1, 0);
	}

	/** A local recording: its start (3) and end (4) in seconds, then 1; a missing file stops (7). */
	private static void startPlayLocalFile(long h, String strPath) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle == null) {
			return;
		}
		long s64Ms = recordLength(strPath);
		if (s64Ms < 0) {
			report(handle, 7, 0);
			return;
		}
		handle.m_bPlay = true;
		report(handle, 0, 0, 3, 0, 4, (int) (s64Ms / 1000), 1, 0);
	}

	/** The length in ms written in the end chunk of a stand-in recording; 0 without one; -1 no file. */
	private static long recordLength(String strPath) {
		if (strPath == null || !new File(strPath).isFile()) {
			return -1;
		}
		java.io.DataInputStream in = null;
		try {
			in = new java.io.DataInputStream(new FileInputStream(strPath));
			byte[] magic = new byte[4];
			in.readFully(magic);
			if (!"SIRV".equals(new String(magic, StandInWire.LATIN1))) {
				return 0;
			}
			in.skipBytes(16);
			while (true) {
				int s32Type = in.readUnsignedByte();
				int s32Size = in.readInt();
				if (s32Type == 'E') {
					return in.readLong();
				}
				in.skipBytes(s32Size);
			}
		} catch (IOException e) {
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	// VP (RealSurface)
	public static long VPOpenHandle(int s32Type) { return openPlayer(StandInHandle.KIND_VP); }
	public static void VPSetCallBack(long h, Object callBack) { setCallBack(h, callBack); }
	public static void VPSetNsx(long h, boolean bNsx) { }
	public static void VPSetNetInfo(long h, byte[] netInfo, int s32Len) { setPlayerNetInfo(h, netInfo, s32Len); }
	public static void VPSetNetManage(long h, long s64NetManage) { setNetManage(h, s64NetManage); }
	public static void VPSetNetManageAll(long h, long s64NetManageAll) { setNetManageAll(h, s64NetManageAll); }
	public static void VPOnNdkSurfaceCreated(long h) { }
	public static void VPOnNdkSurfaceChanged(long h, int w, int hgt) { sizeOf(h, w, hgt); }
	public static void VPOnNdkDrawFrame(long h) { }
	public static boolean VPIsPlay(long h) { return isPlay(h); }
	public static boolean VPIsAudio(long h) { return isAudio(h); }
	public static boolean VPIsRecord(long h) { return isRecord(h); }
	public static void VPStartPlayReal(long h) { startPlayReal(h); }
	public static void VPStartPlayRealMain(long h) { startPlayReal(h); }
	public static void VPStopPlayReal(long h) { stopPlay(h); }
	public static void VPStartAudio(long h) { setAudio(h, true); }
	public static void VPStopAudio(long h) { setAudio(h, false); }
	public static int VPShotScreenJpeg(long h, String strPath) { return shotScreen(h, strPath); }
	public static int VPStartRecordVideo(long h, String strPath) { return startRecord(StandInHandle.of(h), strPath, ".mp4"); }
	public static void VPStopRecordVideo(long h) { stopRecordVideo(h); }
	public static void VPReqXmlStartPlayback(long h, byte[] xml, int s32Len) { startPlayback(h, xml, s32Len); }
	public static void VPReqXmlPausePlayback(long h) { }
	public static void VPReqXmlStopPlayback(long h, byte[] xml, int s32Len) { stopPlay(h); }
	public static void VPStartPlayLocalFile(long h, String strPath) { startPlayLocalFile(h, strPath); }
	public static void VPStopPlayLocalFile(long h) { stopPlay(h); }
	public static void VPSetPtz(long h, int s32Cmd) { setPtz(h, String.valueOf(s32Cmd)); }
	public static void VPSetPtzEx(long h, int s32Action, int s32Step) { setPtz(h, s32Action + "," + s32Step); }
	public static void VPCloseHandle(long h) { closePlayer(h); }

	// VE (VideoSurfaceEx): calls back VPCallBack too
	public static long VEOpenHandle() { return openPlayer(StandInHandle.KIND_VE); }
	public static void VESetCallBack(long h, Object callBack) { setCallBack(h, callBack); }
	public static void VESetNsx(long h, boolean bNsx) { }
	public static void VESetNetInfo(long h, byte[] netInfo, int s32Len) { setPlayerNetInfo(h, netInfo, s32Len); }
	public static void VESetNetManage(long h, long s64NetManage) { setNetManage(h, s64NetManage); }
	public static void VESetNetManageAll(long h, long s64NetManageAll) { setNetManageAll(h, s64NetManageAll); }
	public static void VEOnNdkSurfaceCreated(long h) { }
	public static void VEOnNdkSurfaceChanged(long h, int w, int hgt) { sizeOf(h, w, hgt); }
	public static void VEOnNdkDrawFrame(long h) { }
	public static boolean VEIsPlay(long h) { return isPlay(h); }
	public static boolean VEIsAudio(long h) { return isAudio(h); }
	public static boolean VEIsRecord(long h) { return isRecord(h); }
	public static boolean VEIsP2p(long h) { return isP2p(h); }
	public static void VEStartPlayReal(long h) { startPlayReal(h); }
	public static void VEStartPlayRealMain(long h) { startPlayReal(h); }
	public static void VEStopPlayReal(long h) { stopPlay(h); }
	public static void VEStartAudio(long h) { setAudio(h, true); }
	public static void VEStopAudio(long h) { setAudio(h, false); }
	public static int VEShotScreenJpeg(long h, String strPath) { return shotScreen(h, strPath); }
	public static int VEStartRecordVideo(long h, String strPath) { return startRecord(StandInHandle.of(h), strPath, ".mp4"); }
	public static void VEStopRecordVideo(long h) { stopRecordVideo(h); }
	public static void VEReqXmlStartPlayback(long h, byte[] xml, int s32Len) { startPlayback(h, xml, s32Len); }
	public static void VEReqXmlPausePlayback(long h) { }
	public static void VEReqXmlStopPlayback(long h, byte[] xml, int s32Len) { stopPlay(h); }
	public static void VEStartPlayLocalFile(long h, String strPath) { startPlayLocalFile(h, strPath); }
	public static void VEStopPlayLocalFile(long h) { stopPlay(h); }
	public static void VESetPtz(long h, int s32Cmd) { setPtz(h, String.valueOf(s32Cmd)); }
	public static void VESetPtzEx(long h, int s32Action, int s32Step) { setPtz(h, s32Action + "," + s32Step); }
	public static void VECloseHandle(long h) { closePlayer(h); }

	// VF (FishViewVf): calls back VDCallBack
	public static long VFOpenHandle() { return openPlayer(StandInHandle.KIND_VF); }
	public static void VFSetCallBack(long h, Object callBack) { setCallBack(h, callBack); }
	public static void VFSetNsx(long h, boolean bNsx) { }
	public static void VFSetNetInfo(long h, byte[] netInfo, int s32Len) { setPlayerNetInfo(h, netInfo, s32Len); }
	public static void VFSetNetManage(long h, long s64NetManage) { setNetManage(h, s64NetManage); }
	public static void VFSetNetManageAll(long h, long s64NetManageAll) { setNetManageAll(h, s64NetManageAll); }
	public static void VFAddScreen(long h, long s64Screen) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_listScreens.add(s64Screen);
		}
	}
	public static void VFDelScreen(long h, long s64Screen) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_listScreens.remove(Long.valueOf(s64Screen));
		}
	}
	public static boolean VFIsPlay(long h) { return isPlay(h); }
	public static boolean VFIsRecord(long h) { return isRecord(h); }
	public static boolean VFIsP2p(long h) { return isP2p(h); }
	public static void VFStartPlayReal(long h) { startPlayReal(h); }
	public static void VFStartPlayRealMain(long h) { startPlayReal(h); }
	public static void VFStopPlayReal(long h) { stopPlay(h); }
	public static void VFStartAudio(long h) { setAudio(h, true); }
	public static void VFStopAudio(long h) { setAudio(h, false); }
	public static int VFStartRecordVideo(long h, String strPath) { return startRecord(StandInHandle.of(h), strPath, ".mp4"); }
	public static void VFStopRecordVideo(long h) { stopRecordVideo(h); }
	public static int VFShotScreenJpeg(long h, String strPath) { return shotScreen(h, strPath); }
	public static void VFCloseHandle(long h) { closePlayer(h); }

	private static void sizeOf(long h, int w, int hgt) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			handle.m_s32Width = w;
			handle.m_s32Height = hgt;
		}
	}

	private static void closePlayer(long h) {
		StandInHandle handle = StandInHandle.of(h);
		if (handle != null) {
			stopRecordVideo(h);
		}
		StandInHandle.close(h);
	}

	// ---- TB: talkback ---------------------------------------------------------------------------

	public static long TBOpenHandle(int s32Type) { return StandInHandle.open(StandInHandle.KIND_TB, s32Type); }
	public static void TBSetNsx(long h, boolean bNsx) { }
	public static void TBSetVad(long h, boolean bVad) { }
	public static void TBSetSilent(long h, boolean bSilent) { setAudio(h, !bSilent); }
	public static void TBSetCallBack(long h, Object callBack) { setCallBack(h, callBack); }
	public static void TBSetNetManage(long h, long s64NetManage) { setNetManage(h, s64NetManage); }
	public static void TBSetNetInfo(long h, byte[] netInfo, int s32Len) { setPlayerNetInfo(h, netInfo, s32Len); }
	public static boolean TBIsPlay(long h) { return isPlay(h); }

	/** Talk started (10); TBStopPlay reports it stopped (11). */
	public static void TBStartPlay(long h) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle != null && !handle.m_bPlay) {
			handle.m_bPlay = true;
			talkBack(handle, 10);
		}
	}

	public static void TBStopPlay(long h) {
		final StandInHandle handle = StandInHandle.of(h);
		if (handle != null && handle.m_bPlay) {
			handle.m_bPlay = false;
			talkBack(handle, 11);
		}
	}

	private static void talkBack(final StandInHandle handle, final int s32Cmd) {
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				handle.callBack("TBCallBack", s32Cmd, 0);
			}
		});
	}

	public static void TBCloseHandle(long h) { StandInHandle.close(h); }
}
