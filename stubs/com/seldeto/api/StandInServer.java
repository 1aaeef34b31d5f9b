/*
 * Stand-in for the maker's platform server and the devices behind it (login, registration, push,
 * P2P and relay servers in one), run in-process with no socket. It computes each reply from the
 * request and its own state, kept in memory and seeded at first use from the data files under
 * stubs/com/seldeto/api/seed/. It serves whatever address it is given: the server info it hands
 * out points back at the address the request was sent to. How to add device answers and seed
 * data: stubs/com/seldeto/api/SERVER.md.
 *
 * For tests: raiseAlarm(devId, eventCode) raises an alarm on a device (recorded for QueryAlarmInfo
 * and pushed through TPCallBack to every push connection of an account that sees the device),
 * setDeviceState(devId, state) changes a device's state the same way, reset() drops all state and
 * seeds again, awaitIdle(ms) waits for the worker thread.
 */
package com.seldeto.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StandInServer {

	public static final String TAG = "StandInServer";
	private static final String SEED = "com/seldeto/api/seed/";

	/** A reply on its way to a handle; StandInHandle.deliver frames it by handle kind and type. */
	public static class Packet {
		public static final int XML = 0;
		public static final int JSON = 1;
		public static final int BINARY = 2;
		/** JSON behind a 0xA10A header and a 12-byte device id (replies to NMReqDeviceJson). */
		public static final int HOST_JSON = 3;

		public int m_s32Kind;
		/** Device id (or P2P id) for the 32-byte prefix; null = NULs. */
		public String m_strId;
		public String m_strText;
		public int m_s32Cmd;
		/** Binary payload; null = the command timed out (length 0xFFFF). */
		public byte[] m_payload;

		public static Packet xml(String id, StandInWire.Reply reply) {
			Packet p = new Packet();
			p.m_s32Kind = XML;
			p.m_strId = id;
			p.m_strText = reply.toXml();
			return p;
		}

		public static Packet text(int kind, String id, String text) {
			Packet p = new Packet();
			p.m_s32Kind = kind;
			p.m_strId = id;
			p.m_strText = text;
			return p;
		}

		public static Packet binary(String id, int cmd, byte[] payload) {
			Packet p = new Packet();
			p.m_s32Kind = BINARY;
			p.m_strId = id;
			p.m_s32Cmd = cmd;
			p.m_payload = payload;
			return p;
		}
	}

	/** An alarm the server has raised (QueryAlarmInfo item, InfoPush). */
	public static class Alarm {
		public String m_strAlarmId;
		public String m_strDevId;
		public String m_strDevAlias;
		public String m_strEvent;
		public String m_strTime;
		public String m_strZoneName = "";
		public String m_strPic = "";
		public String m_strRelateIpc = "";
		public int m_s32RelateCh = -1;
		public int m_s32Channel = -1;
		public int m_s32State;
	}

	private static StandInServer s_server;

	final LinkedHashMap<String, StandInAccount> m_hmAccounts = new LinkedHashMap<String, StandInAccount>();
	final LinkedHashMap<String, StandInDevice> m_hmDevices = new LinkedHashMap<String, StandInDevice>();
	final List<Alarm> m_listAlarms = new ArrayList<Alarm>();
	/** Security codes sent: "mode:account" → code and time. */
	final Map<String, String[]> m_hmCodes = new HashMap<String, String[]>();
	/** Per-account store of Pat commands that no handler knows (StandInPat). */
	final Map<String, StandInDevice> m_hmScratch = new HashMap<String, StandInDevice>();
	final List<Integer> m_listCustomIds = new ArrayList<Integer>();
	private final Map<String, DeviceFamily> m_hmFamilies = new HashMap<String, DeviceFamily>();
	private final Map<Integer, String> m_hmFamilyOfType = new HashMap<Integer, String>();
	private final Map<String, JsonObject> m_hmFamilySeed = new HashMap<String, JsonObject>();
	private final DeviceFamily m_familyGeneric = new DeviceFamily();
	final Random m_random = new Random();
	int m_s32PageSize = 20;
	boolean m_bP2p;
	String m_strP2pFlag = "";
	String m_strJurisdiction = "";
	private int m_s32NextNode = 1;
	private int m_s32NextDbId = 1000;
	private int m_s32NextAlarm = 1;

	private StandInServer() {
	}

	/** The server, seeded at first use. */
	public static synchronized StandInServer get() {
		if (s_server == null) {
			StandInServer server = new StandInServer();
			server.seed();
			s_server = server;
		}
		return s_server;
	}

	/** Drops all state (accounts, devices, alarms, codes); the next use seeds again. */
	public static synchronized void reset() {
		s_server = null;
	}

	/** Waits until the stand-in's worker thread has nothing left to do; false on timeout. */
	public static boolean awaitIdle(long s64TimeoutMs) {
		return StandInHandle.awaitIdle(s64TimeoutMs);
	}

	/** Raises an alarm on a device with an event code (AlarmUtil codes, e.g. "1131"). */
	public static void raiseAlarm(String strDevId, String strEventCode) {
		raiseAlarm(strDevId, strEventCode, "", -1);
	}

	/** Raises an alarm with the zone (sub-device) name and the camera channel (-1 = none). */
	public static void raiseAlarm(final String strDevId, final String strEventCode, final String strZoneName,
			final int s32Channel) {
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				get().alarm(strDevId, strEventCode, strZoneName, s32Channel);
			}
		});
	}

	/** Sets a device's DevState (1 online, 0 offline) and pushes the change (InfoType 2). */
	public static void setDeviceState(final String strDevId, final int s32State) {
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				StandInServer server = get();
				synchronized (server) {
					StandInDevice dev = server.device(strDevId);
					if (dev != null) {
						dev.m_s32State = s32State;
						server.pushState(dev);
					}
				}
			}
		});
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public int pageSize() {
		return m_s32PageSize;
	}

	public StandInDevice device(String strId) {
		return strId == null ? null : m_hmDevices.get(strId);
	}

	public StandInAccount account(String strAccount) {
		return strAccount == null ? null : m_hmAccounts.get(strAccount);
	}

	public List<StandInDevice> devicesOf(String strAccount) {
		List<StandInDevice> list = new ArrayList<StandInDevice>();
		for (StandInDevice dev : m_hmDevices.values()) {
			if (strAccount != null && strAccount.equals(dev.m_strOwner)) {
				list.add(dev);
			}
		}
		return list;
	}

	/** True when the account may see and use the device: owner, share recipient, owner's master. */
	public boolean sees(String strAccount, StandInDevice dev) {
		if (strAccount == null || dev == null) {
			return false;
		}
		if (strAccount.equals(dev.m_strOwner) || dev.m_setSharedTo.contains(strAccount)) {
			return true;
		}
		StandInAccount owner = account(dev.m_strOwner);
		return owner != null && strAccount.equals(owner.m_strParent);
	}

	public DeviceFamily family(StandInDevice dev) {
		DeviceFamily family = m_hmFamilies.get(dev.m_strFamily);
		return family != null ? family : m_familyGeneric;
	}

	public int nextNodeId() {
		return m_s32NextNode++;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// ---- requests -----------------------------------------------------------------------------

	/**
	 * An XML request on an NM handle (NMReqTap, NMReqOnceTap, NMReqDeviceXml) sent to strAddr:s32Port.
	 * @return the replies to deliver
	 */
	public synchronized List<Packet> onXml(StandInHandle h, byte[] data, int len, int s32Cmd, String strAddr, int s32Port) {
		List<Packet> out = new ArrayList<Packet>();
		StandInWire.Request req = StandInWire.parseRequest(data, len);
		if (req == null) {
			log("dropped a request that is not Root/second/third XML (cmd 0x" + Integer.toHexString(s32Cmd) + ")");
			return out;
		}
		if (h.m_s32Type == 0) {
			StandInDevice dev = h.m_apDevice;
			if (dev == null) {
				out.add(Packet.binary(null, 0xA106, null));
				return out;
			}
			out.add(Packet.xml(dev.m_strId, deviceReply(dev, req)));
			if ("Reset".equals(req.m_strThird) && dev.m_bApMode
					&& StandInWire.valueOf(dev.labels("Host/WifiAp").get("Ssid")).length() > 0) {
				// the device restarts onto the Wi-Fi it was given and comes online
				dev.m_bApMode = false;
				dev.m_s32State = 1;
				h.m_apDevice = null;
				pushState(dev);
			}
			return out;
		}
		if ("Pat".equals(req.m_strSecond)) {
			StandInWire.Reply reply = StandInPat.handle(this, h, req, strAddr, s32Port);
			if (reply != null) {
				out.add(Packet.xml(null, reply));
			}
			return out;
		}
		StandInDevice dev = device(req.m_strDevId);
		StandInWire.Reply reply;
		if (dev == null) {
			reply = new StandInWire.Reply(req).err("07");
		} else if (!dev.isOnline()) {
			reply = new StandInWire.Reply(req).err("08");
		} else {
			reply = deviceReply(dev, req);
		}
		out.add(Packet.xml(req.m_strDevId, reply));
		return out;
	}

	/** The device's answer: its family first, else the generic behaviour. */
	public StandInWire.Reply deviceReply(StandInDevice dev, StandInWire.Request req) {
		StandInWire.Reply reply = family(dev).onXml(this, dev, req);
		return reply != null ? reply : dev.generic(req);
	}

	/** NMLogin on a type-0 handle: the device whose access point takes the handle's id/password. */
	public synchronized Packet onApLogin(StandInHandle h) {
		for (StandInDevice dev : m_hmDevices.values()) {
			if (dev.m_bApMode && dev.m_strApUser.equals(h.m_netInfo.m_strId)
					&& dev.m_listApPsw.contains(h.m_netInfo.m_strPsw)) {
				h.m_apDevice = dev;
				return Packet.binary(dev.m_strId, 0x9A00, StandInWire.intLe(0));
			}
		}
		log("no device access point takes " + h.m_netInfo.m_strId + " at " + h.m_netInfo.m_strDomain);
		return Packet.binary(null, 0x9A00, null);
	}

	/** A JSON request: hostJson = NMReqDeviceJson (device from NMSetDeviceInfo, 0xA10A reply). */
	public synchronized Packet onJson(StandInHandle h, byte[] data, int len, boolean bHostJson) {
		String strJson = new String(data, 0, Math.min(len, data.length), StandInWire.UTF8).trim();
		JsonObject req;
		try {
			req = JsonParser.parseString(strJson).getAsJsonObject();
		} catch (Exception e) {
			log("dropped JSON that does not parse: " + strJson);
			return null;
		}
		if (StandInHistory.isHistoryPos(req)) {
			return Packet.text(Packet.JSON, null, StandInHistory.answer(this, req));
		}
		String strDevId = !bHostJson && req.has("Id") ? req.get("Id").getAsString() : h.m_strDevId;
		StandInDevice dev = device(strDevId);
		String reply;
		if (dev == null || !dev.isOnline()) {
			reply = failedJson(req, strDevId);
		} else {
			reply = family(dev).onJson(this, dev, req);
			if (reply == null) {
				reply = dev.genericJson(req);
			}
		}
		return Packet.text(bHostJson ? Packet.HOST_JSON : Packet.JSON, strDevId, reply);
	}

	private static String failedJson(JsonObject req, String strDevId) {
		JsonObject reply = new JsonObject();
		if (req.has("Cmd")) {
			reply.add("Cmd", req.get("Cmd"));
			reply.addProperty("Ack", 1);
		} else {
			reply.addProperty("Id", strDevId);
			JsonArray data = new JsonArray();
			JsonObject item = new JsonObject();
			item.addProperty("Type", 0x80000000L);
			JsonObject status = new JsonObject();
			status.addProperty("Status", 1);
			item.add("RspDef", status);
			data.add(item);
			reply.add("Data", data);
		}
		return reply.toString();
	}

	/**
	 * A binary call on the device chosen with NMSetDeviceInfo: name = the NetCore method without
	 * "NM". Returns null when nothing answers (SetPtz).
	 */
	public synchronized Packet onBinary(StandInHandle h, String strName, byte[] payload) {
		StandInDevice dev = device(h.m_strDevId);
		int s32Cmd = replyCommand(strName);
		if (dev == null || !dev.isOnline()) {
			return s32Cmd == 0 ? null : Packet.binary(h.m_strDevId, s32Cmd, null);
		}
		Packet packet = family(dev).onBinary(this, dev, strName, payload);
		if (packet != null) {
			return packet;
		}
		if (strName.startsWith("Get") && strName.endsWith("Para")) {
			return Packet.binary(dev.m_strId, 0x9101, blob(dev, strName.substring(3)));
		}
		if (strName.startsWith("Set") && strName.endsWith("Para")) {
			dev.m_hmBinary.put(strName.substring(3), payload);
			return Packet.binary(dev.m_strId, 0x9101, StandInWire.intLe(0));
		}
		if ("GetDevInfo".equals(strName)) {
			return Packet.binary(dev.m_strId, 0x9800, blob(dev, "DevInfo"));
		}
		if ("GetSmokeDevGroup".equals(strName)) {
			return Packet.binary(dev.m_strId, 0x9030, blob(dev, "SmokeDevGroup"));
		}
		if ("CtrlSmoke".equals(strName)) {
			dev.labels("Bin/Smoke").put(String.valueOf(StandInWire.readIntLe(payload, 0)),
					String.valueOf(StandInWire.readIntLe(payload, 4)));
			return Packet.binary(dev.m_strId, 0x9031, StandInWire.concat(StandInWire.intLe(0), StandInWire.intLe(0)));
		}
		if ("ReqBin".equals(strName)) {
			return Packet.binary(dev.m_strId, 0xA107,
					StandInWire.concat(StandInWire.field(dev.m_strId, 12), StandInWire.intLe(0)));
		}
		if ("FromatHdd".equals(strName)) {
			return Packet.binary(dev.m_strId, 0xA101, StandInWire.intLe(0));
		}
		return null;
	}

	private static int replyCommand(String strName) {
		if (strName.endsWith("Para")) {
			return 0x9101;
		}
		if ("GetDevInfo".equals(strName)) {
			return 0x9800;
		}
		if ("GetSmokeDevGroup".equals(strName)) {
			return 0x9030;
		}
		if ("CtrlSmoke".equals(strName)) {
			return 0x9031;
		}
		if ("ReqBin".equals(strName)) {
			return 0xA107;
		}
		if ("FromatHdd".equals(strName)) {
			return 0xA101;
		}
		return 0;
	}

	/** The device's stored blob, first built from the seed through the com.tech.struct layout. */
	public byte[] blob(StandInDevice dev, String strKind) {
		byte[] stored = dev.m_hmBinary.get(strKind);
		if (stored == null) {
			stored = defaultBlob(strKind, null);
			dev.m_hmBinary.put(strKind, stored);
		}
		return stored;
	}

	/**
	 * The default bytes of a kind: a struct com.tech.struct.Struct&lt;kind&gt; read from NUL bytes of its
	 * size, its setters called with the seed's fields, written with getByteArrayOutputStream;
	 * DevInfo and SmokeDevGroup (no writer) are NUL bytes, or the seed's hex string.
	 */
	byte[] defaultBlob(String strKind, JsonElement seed) {
		if (seed != null && seed.isJsonPrimitive()) {
			String hex = seed.getAsString().replaceAll("\\s", "");
			byte[] out = new byte[hex.length() / 2];
			for (int i = 0; i < out.length; i++) {
				out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return out;
		}
		if ("DevInfo".equals(strKind)) {
			return new byte[160];
		}
		if ("SmokeDevGroup".equals(strKind)) {
			return new byte[192];
		}
		try {
			Class<?> cls = Class.forName("com.tech.struct.Struct" + strKind);
			Object struct = cls.newInstance();
			// read from NUL bytes first, so that every field (arrays too) has its empty value
			byte[] empty = new byte[(Integer) cls.getMethod("getSize").invoke(null)];
			cls.getMethod("readObject", byte[].class).invoke(struct, (Object) empty);
			if (seed != null && seed.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().entrySet()) {
					callSetter(struct, e.getKey(), e.getValue());
				}
			}
			ByteArrayOutputStream baos = (ByteArrayOutputStream) cls.getMethod("getByteArrayOutputStream").invoke(struct);
			return baos.toByteArray();
		} catch (Exception e) {
			log("binary " + strKind + " from its struct failed (" + e + "): NUL bytes of its size");
			try {
				return new byte[(Integer) Class.forName("com.tech.struct.Struct" + strKind).getMethod("getSize").invoke(null)];
			} catch (Exception e2) {
				return new byte[0];
			}
		}
	}

	private static void callSetter(Object target, String strField, JsonElement value) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equalsIgnoreCase("set" + strField) || method.getParameterTypes().length != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			if (type == String.class) {
				method.invoke(target, value.getAsString());
			} else if (type == int.class) {
				method.invoke(target, value.getAsInt());
			} else if (type == short.class) {
				method.invoke(target, value.getAsShort());
			} else if (type == byte.class) {
				method.invoke(target, value.getAsByte());
			} else if (type == long.class) {
				method.invoke(target, value.getAsLong());
			} else if (type == boolean.class) {
				method.invoke(target, value.getAsBoolean());
			} else {
				continue;
			}
			return;
		}
		log("no setter " + strField + " on " + target.getClass().getSimpleName());
	}

	// ---- P2P ----------------------------------------------------------------------------------

	/** NAReqDeviceXmlLogin: the device with that P2P id answers Client/Login, or it is offline. */
	public synchronized Packet onP2pLogin(StandInHandle h, String strDid, byte[] data, int len) {
		StandInWire.Request req = StandInWire.parseRequest(data, len);
		StandInDevice dev = null;
		for (StandInDevice d : m_hmDevices.values()) {
			if (d.m_strP2pId.length() > 0 && d.m_strP2pId.equals(strDid)) {
				dev = d;
			}
		}
		if (dev == null || !dev.isOnline() || req == null) {
			h.m_hmP2pLogin.put(strDid, false);
			return Packet.text(Packet.XML, strDid, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NmxOffline/>");
		}
		boolean bOk = dev.m_strP2pPwd.equals(req.value("UserPsw"));
		h.m_hmP2pLogin.put(strDid, bOk);
		return Packet.text(Packet.XML, strDid, new StandInWire.Reply(req).err(bOk ? "00" : "05").toXml());
	}

	// ---- alarms and push ----------------------------------------------------------------------

	synchronized Alarm alarm(String strDevId, String strEvent, String strZoneName, int s32Channel) {
		StandInDevice dev = device(strDevId);
		if (dev == null) {
			log("raiseAlarm: no device " + strDevId);
			return null;
		}
		Alarm alarm = new Alarm();
		alarm.m_strAlarmId = "A" + System.currentTimeMillis() + "-" + (m_s32NextAlarm++);
		alarm.m_strDevId = dev.m_strId;
		alarm.m_strDevAlias = dev.m_strAlias;
		alarm.m_strEvent = strEvent;
		alarm.m_strTime = now();
		alarm.m_strZoneName = strZoneName == null ? "" : strZoneName;
		alarm.m_s32Channel = s32Channel;
		m_listAlarms.add(alarm);
		log("alarm " + strEvent + " on " + dev.m_strId);
		StandInWire.Reply push = new StandInWire.Reply("Pat", "InfoPush");
		push.m_strErr = null;
		push.put("InfoType", "S32,0,3|1");
		push.put("AlarmId", StandInWire.str(alarm.m_strAlarmId));
		push.put("DevId", StandInWire.str(dev.m_strId));
		push.put("Alias", StandInWire.str(dev.m_strAlias));
		push.put("AlarmEvent", "STR,4|" + strEvent);
		push.put("AlarmTime", "STR,19|" + alarm.m_strTime);
		push.put("ZoneName", StandInWire.str(alarm.m_strZoneName));
		push.put("SubDevName", StandInWire.str(""));
		push.put("RelateIpc", StandInWire.str(alarm.m_strRelateIpc));
		push.put("RelateChannel", StandInWire.s32(alarm.m_s32RelateCh));
		push.put("Channel", StandInWire.s32(alarm.m_s32Channel));
		push(dev, push.toXml());
		return alarm;
	}

	/** Pushes a device-state change (InfoType 2) to the push connections that see the device. */
	void pushState(StandInDevice dev) {
		StandInWire.Reply push = new StandInWire.Reply("Pat", "InfoPush");
		push.m_strErr = null;
		push.put("InfoType", "S32,0,3|2");
		push.put("DevId", StandInWire.str(dev.m_strId));
		push.put("Alias", StandInWire.str(dev.m_strAlias));
		push.put("DevState", StandInWire.s32(dev.m_s32State));
		push.put("AlarmState", StandInWire.s32(dev.m_s32AlarmState));
		push(dev, push.toXml());
	}

	private void push(StandInDevice dev, String strXml) {
		for (StandInHandle tp : StandInHandle.all(StandInHandle.KIND_TP)) {
			if (tp.m_bRunning && sees(tp.m_strAccount, dev)) {
				StandInAccount account = account(tp.m_strAccount);
				if (account == null || account.m_bPushEnable) {
					tp.deliver(Packet.text(Packet.XML, null, strXml));
				}
			}
		}
	}

	/** TPStartRun: the push server checks the login XML given with TPSetTapInfo. */
	public synchronized void onPushStart(StandInHandle h) {
		StandInWire.Request req = h.m_bytesTapInfo == null ? null
				: StandInWire.parseRequest(h.m_bytesTapInfo, h.m_bytesTapInfo.length);
		StandInAccount account = req == null ? null : account(req.value("Account"));
		if (account == null || !account.m_strPsw.equals(req.value("Psw"))) {
			log("push login refused for " + (req == null ? "?" : req.value("Account")));
			h.m_strAccount = null;
			return;
		}
		h.m_strAccount = account.m_strAccount;
		if (req.has("Uuid")) {
			account.m_strPushUuid = req.value("Uuid");
		}
	}

	// ---- seed ---------------------------------------------------------------------------------

	private static JsonObject readJson(String path) {
		InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandInWire.UTF8)).getAsJsonObject();
		} catch (Exception e) {
			Log.e(TAG, "bad seed file " + path, e);
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	private void readFamilies() {
		InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(SEED + "families.list");
		if (in == null) {
			log("no " + SEED + "families.list");
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandInWire.UTF8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				String name = parts[0];
				if (parts.length > 1 && !"-".equals(parts[1])) {
					try {
						m_hmFamilies.put(name, (DeviceFamily) Class.forName(parts[1]).newInstance());
					} catch (Exception e) {
						Log.e(TAG, "family " + name + ": cannot make " + parts[1], e);
					}
				}
				if (parts.length > 2 && !"-".equals(parts[2])) {
					for (String type : parts[2].split(",")) {
						m_hmFamilyOfType.put(Integer.decode(type), name);
					}
				}
				JsonObject seed = readJson(SEED + "family/" + name + ".json");
				if (seed != null) {
					m_hmFamilySeed.put(name, seed);
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "bad families.list", e);
		}
	}

	private void seed() {
		readFamilies();
		JsonObject root = readJson(SEED + "server.json");
		if (root == null) {
			log("no seed " + SEED + "server.json: the server starts empty");
			return;
		}
		m_s32PageSize = intOf(root, "pageSize", m_s32PageSize);
		m_strJurisdiction = strOf(root, "jurisdiction", "");
		if (root.has("customIds")) {
			for (JsonElement e : root.getAsJsonArray("customIds")) {
				m_listCustomIds.add(e.getAsInt());
			}
		}
		if (root.has("p2p")) {
			JsonObject p2p = root.getAsJsonObject("p2p");
			m_bP2p = p2p.has("enabled") && p2p.get("enabled").getAsBoolean();
			m_strP2pFlag = strOf(p2p, "flag", "");
		}
		if (root.has("devices")) {
			for (JsonElement e : root.getAsJsonArray("devices")) {
				seedDevice(e.getAsJsonObject());
			}
		}
		if (root.has("accounts")) {
			for (JsonElement e : root.getAsJsonArray("accounts")) {
				seedAccount(e.getAsJsonObject());
			}
		}
		if (root.has("alarms")) {
			for (JsonElement e : root.getAsJsonArray("alarms")) {
				JsonObject a = e.getAsJsonObject();
				StandInDevice dev = device(strOf(a, "devId", ""));
				if (dev == null) {
					continue;
				}
				Alarm alarm = new Alarm();
				alarm.m_strAlarmId = "S" + (m_s32NextAlarm++);
				alarm.m_strDevId = dev.m_strId;
				alarm.m_strDevAlias = dev.m_strAlias;
				alarm.m_strEvent = strOf(a, "event", "1100");
				alarm.m_strZoneName = strOf(a, "zoneName", "");
				alarm.m_strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
						new Date(System.currentTimeMillis() - 60000L * intOf(a, "minutesAgo", 0)));
				m_listAlarms.add(alarm);
			}
		}
	}

	private void seedDevice(JsonObject d) {
		StandInDevice dev = new StandInDevice(strOf(d, "id", ""));
		dev.m_s64Type = Long.decode(strOf(d, "type", "0"));
		dev.m_strFamily = strOf(d, "family", null);
		if (dev.m_strFamily == null) {
			String family = m_hmFamilyOfType.get((int) (dev.m_s64Type >> 24));
			dev.m_strFamily = family != null ? family : "generic";
		}
		dev.m_strAlias = strOf(d, "alias", dev.m_strId);
		dev.m_s32Channels = intOf(d, "channels", 0);
		dev.m_strChannelInfo = strOf(d, "channelInfo", "");
		dev.m_s32State = intOf(d, "state", 1);
		dev.m_s32AlarmState = intOf(d, "alarmState", 1);
		dev.m_s32Privacy = intOf(d, "privacy", 0);
		dev.m_s32OperateAuth = intOf(d, "operateAuth", 0);
		dev.m_s32SourceType = intOf(d, "sourceType", 0);
		dev.m_s32BusinessType = intOf(d, "businessType", 0);
		dev.m_strP2pId = strOf(d, "p2pId", "");
		dev.m_strP2pPwd = strOf(d, "p2pPwd", "");
		dev.m_strPsw = strOf(d, "psw", "");
		dev.m_s32NodeId = nextNodeId();
		if (d.has("ap")) {
			JsonObject ap = d.getAsJsonObject("ap");
			dev.m_bApMode = true;
			dev.m_strApUser = strOf(ap, "user", "admin");
			if (ap.has("psw")) {
				for (JsonElement e : ap.getAsJsonArray("psw")) {
					dev.m_listApPsw.add(e.getAsString());
				}
			}
		}
		JsonObject familySeed = m_hmFamilySeed.get(dev.m_strFamily);
		if (familySeed != null) {
			applyState(dev, familySeed);
		}
		applyState(dev, d);
		m_hmDevices.put(dev.m_strId, dev);
	}

	/** labels / lists / json / binary of a seed object into the device (a copy per device). */
	private void applyState(StandInDevice dev, JsonObject d) {
		if (d.has("labels")) {
			for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("labels").entrySet()) {
				LinkedHashMap<String, String> labels = dev.labels(e.getKey());
				for (Map.Entry<String, JsonElement> l : e.getValue().getAsJsonObject().entrySet()) {
					labels.put(l.getKey(), l.getValue().getAsString());
				}
			}
		}
		if (d.has("lists")) {
			for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("lists").entrySet()) {
				List<Object> items = new ArrayList<Object>();
				for (JsonElement item : e.getValue().getAsJsonArray()) {
					items.add(toItem(item));
				}
				dev.m_hmLists.put(e.getKey(), items);
			}
		}
		if (d.has("json")) {
			for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("json").entrySet()) {
				dev.m_hmJson.put(e.getKey(), e.getValue().deepCopy());
			}
		}
		if (d.has("binary")) {
			for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("binary").entrySet()) {
				dev.m_hmBinary.put(e.getKey(), defaultBlob(e.getKey(), e.getValue()));
			}
		}
	}

	/** A list item: a string leaf, or an object of label → value (a nested array is a sub-list). */
	private static Object toItem(JsonElement item) {
		if (!item.isJsonObject()) {
			return item.getAsString();
		}
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<Object> sub = new ArrayList<Object>();
				for (JsonElement s : e.getValue().getAsJsonArray()) {
					sub.add(toItem(s));
				}
				map.put(e.getKey(), sub);
			} else {
				map.put(e.getKey(), e.getValue().getAsString());
			}
		}
		return map;
	}

	private void seedAccount(JsonObject a) {
		StandInAccount account = newAccount(strOf(a, "account", ""), strOf(a, "psw", ""));
		account.m_s32UserType = intOf(a, "userType", 1);
		account.m_strAlias = strOf(a, "alias", account.m_strAccount);
		account.m_strEmail = strOf(a, "email", "");
		account.m_s32AreaId = intOf(a, "areaId", 1);
		account.m_strJurisdiction = strOf(a, "jurisdiction", "");
		account.m_strParent = strOf(a, "parent", null);
		account.m_listAreas.clear();
		if (a.has("info")) {
			for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("info").entrySet()) {
				account.m_hmInfo.put(e.getKey(), e.getValue().getAsString());
			}
		}
		if (a.has("areas")) {
			for (JsonElement e : a.getAsJsonArray("areas")) {
				JsonObject areaSeed = e.getAsJsonObject();
				StandInAccount.Area area = addArea(account, strOf(areaSeed, "name", account.m_strAlias));
				if (areaSeed.has("devices")) {
					for (JsonElement id : areaSeed.getAsJsonArray("devices")) {
						StandInDevice dev = device(id.getAsString());
						if (dev != null) {
							dev.m_strOwner = account.m_strAccount;
							dev.m_s32AreaNode = area.m_s32NodeId;
						}
					}
				}
			}
		}
	}

	/** A new account with one root area named after it. */
	StandInAccount newAccount(String strAccount, String strPsw) {
		StandInAccount account = new StandInAccount(strAccount, strPsw);
		account.m_s32UserDbId = m_s32NextDbId++;
		m_hmAccounts.put(strAccount, account);
		addArea(account, strAccount);
		return account;
	}

	StandInAccount.Area addArea(StandInAccount account, String strName) {
		StandInAccount.Area area = new StandInAccount.Area();
		area.m_s32NodeId = nextNodeId();
		area.m_strName = strName;
		account.m_listAreas.add(area);
		return area;
	}

	private static String strOf(JsonObject o, String key, String def) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
	}

	private static int intOf(JsonObject o, String key, int def) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
	}
}
