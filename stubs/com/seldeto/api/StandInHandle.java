/*
 * Stand-in for the handles of the maker's native library (NM network, NA P2P, TP push, VP/VE/VF
 * players, TB talkback, RM recorder): each *OpenHandle gets a new non-zero id here, the *SetCallBack
 * object is kept, and replies reach that object on the stand-in's worker thread through reflection
 * on the callback method name, framed as the Java side parses them. No socket.
 */
package com.seldeto.api;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import android.util.Log;

public class StandInHandle {

	public static final int KIND_NM = 1;
	public static final int KIND_NA = 2;
	public static final int KIND_TP = 3;
	public static final int KIND_VP = 4;
	public static final int KIND_VE = 5;
	public static final int KIND_VF = 6;
	public static final int KIND_TB = 7;
	public static final int KIND_RM = 8;

	private static final AtomicLong s_nextId = new AtomicLong(0x5100);
	private static final Map<Long, StandInHandle> s_handles = new ConcurrentHashMap<Long, StandInHandle>();
	private static final AtomicInteger s_pending = new AtomicInteger();
	private static final ExecutorService s_worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "StandIn-worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	public final long m_s64Id;
	public final int m_s32Kind;
	/** NM handle type: 5 = through the server, 0 = straight to a device (its access point). */
	public int m_s32Type;
	public volatile Object m_objCallBack;
	public StandInWire.NetInfo m_netInfo = new StandInWire.NetInfo();
	public boolean m_bRunning;
	/** NMSetDeviceInfo: the device of the binary and JSON calls. */
	public String m_strDevId;
	/** The account logged in on this handle (NM Login, TP login XML). */
	public String m_strAccount;
	/** Type-0 handle: the device whose access point answered NMLogin. */
	public StandInDevice m_apDevice;
	/** NA: P2P ids added, and those logged in. */
	public final Map<String, String> m_hmP2pDev = new ConcurrentHashMap<String, String>();
	public final Map<String, Boolean> m_hmP2pLogin = new ConcurrentHashMap<String, Boolean>();
	/** TP: the login XML given with TPSetTapInfo. */
	public byte[] m_bytesTapInfo;
	/** Players, talkback, recorder. */
	public boolean m_bPlay;
	public boolean m_bAudio;
	public String m_strRecordPath;
	public long m_s64RecordStart;
	public OutputStream m_osRecord;
	public long m_s64NetManage;
	public long m_s64NetManageAll;
	public final List<Long> m_listScreens = new ArrayList<Long>();
	public int m_s32Width;
	public int m_s32Height;

	private StandInHandle(int s32Kind) {
		m_s64Id = s_nextId.incrementAndGet();
		m_s32Kind = s32Kind;
	}

	public static long open(int s32Kind, int s32Type) {
		StandInHandle handle = new StandInHandle(s32Kind);
		handle.m_s32Type = s32Type;
		s_handles.put(handle.m_s64Id, handle);
		return handle.m_s64Id;
	}

	/** The open handle with this id, or null (closed, never opened, 0). */
	public static StandInHandle of(long s64Id) {
		return s_handles.get(s64Id);
	}

	public static void close(long s64Id) {
		StandInHandle handle = s_handles.remove(s64Id);
		if (handle != null) {
			handle.m_bRunning = false;
			handle.m_objCallBack = null;
		}
	}

	public static List<StandInHandle> all(int s32Kind) {
		List<StandInHandle> list = new ArrayList<StandInHandle>();
		for (StandInHandle handle : s_handles.values()) {
			if (handle.m_s32Kind == s32Kind) {
				list.add(handle);
			}
		}
		return list;
	}

	// ---- the worker -----------------------------------------------------------------------------

	/** Runs the task on the stand-in's worker thread, in the order posted. */
	public static void post(final Runnable task) {
		s_pending.incrementAndGet();
		s_worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					Log.e(StandInServer.TAG, "worker task failed", t);
				} finally {
					s_pending.decrementAndGet();
				}
			}
		});
	}

	/** Waits until the worker has nothing queued or running; false on timeout. */
	public static boolean awaitIdle(long s64TimeoutMs) {
		long s64End = System.currentTimeMillis() + s64TimeoutMs;
		while (s_pending.get() > 0) {
			if (System.currentTimeMillis() > s64End) {
				return false;
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	// ---- callbacks ------------------------------------------------------------------------------

	/** Calls target.name(byte[]) (NMCallBack, NACallBack, TPCallBack). */
	public void callBack(String strMethod, byte[] data) {
		Object target = m_objCallBack;
		if (target == null) {
			return;
		}
		try {
			Method method = target.getClass().getMethod(strMethod, byte[].class);
			method.setAccessible(true);
			method.invoke(target, (Object) data);
		} catch (NoSuchMethodException e) {
			Log.w(StandInServer.TAG, target.getClass().getName() + " has no " + strMethod + "(byte[])");
		} catch (Exception e) {
			Log.e(StandInServer.TAG, strMethod + " threw", e);
		}
	}

	/** Calls target.name(int,int) (VPCallBack, VDCallBack, TBCallBack). */
	public void callBack(String strMethod, int s32Type, int s32Arg) {
		Object target = m_objCallBack;
		if (target == null) {
			return;
		}
		try {
			Method method = target.getClass().getMethod(strMethod, int.class, int.class);
			method.setAccessible(true);
			method.invoke(target, s32Type, s32Arg);
		} catch (NoSuchMethodException e) {
			Log.w(StandInServer.TAG, target.getClass().getName() + " has no " + strMethod + "(int,int)");
		} catch (Exception e) {
			Log.e(StandInServer.TAG, strMethod + " threw", e);
		}
	}

	/** Frames a reply for this handle and hands it to the callback. */
	public void deliver(StandInServer.Packet packet) {
		if (packet == null || !s_handles.containsKey(m_s64Id)) {
			return;
		}
		byte[] data;
		switch (m_s32Kind) {
		case KIND_NA:
			data = StandInWire.concat(StandInWire.field(packet.m_strId, 32), packet.m_strText.getBytes(StandInWire.UTF8));
			callBack("NACallBack", data);
			return;
		case KIND_TP:
			callBack("TPCallBack", packet.m_strText.getBytes(StandInWire.UTF8));
			return;
		default:
			break;
		}
		byte[] body;
		switch (packet.m_s32Kind) {
		case StandInServer.Packet.XML:
			body = packet.m_strText.getBytes(StandInWire.UTF8);
			if (m_s32Type == 0) {
				body = StandInWire.concat(StandInWire.header(0xA106, body.length), body);
			}
			break;
		case StandInServer.Packet.JSON:
			body = packet.m_strText.getBytes(StandInWire.UTF8);
			break;
		case StandInServer.Packet.HOST_JSON:
			byte[] json = packet.m_strText.getBytes(StandInWire.UTF8);
			body = StandInWire.concat(StandInWire.header(0xA10A, 12 + json.length),
					StandInWire.field(packet.m_strId, 12), json);
			break;
		default:
			body = packet.m_payload == null
					? StandInWire.header(packet.m_s32Cmd, 0xFFFF)
					: StandInWire.concat(StandInWire.header(packet.m_s32Cmd, packet.m_payload.length), packet.m_payload);
			break;
		}
		data = m_s32Type == 0 ? body : StandInWire.concat(StandInWire.field(packet.m_strId, 32), body);
		callBack("NMCallBack", data);
	}
}
