/*
 * Stand-in for one of the maker's devices behind the server (alarm panel, camera, gateway …), held
 * in memory by the in-process server stand-in: its place in the account's device list and the
 * parameters it keeps. The generic behaviour here serves most screens: a Set stores the labels it
 * is sent, a Get answers the labels asked for with the stored typed values, list commands page the
 * stored lists, Add/Del/Edit/Ctrl commands change list items, binary and JSON calls read and write
 * the same state. A DeviceFamily can answer any command first (see stubs/com/seldeto/api/SERVER.md).
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StandInDevice {

	/** Labels that page a list rather than filter or set it. */
	private static final String[] PAGING = { "Err", "Total", "Offset", "Ln" };
	/** Labels that name a list item, in the order they are tried. */
	private static final String[] KEYS = { "DevNo", "Pos", "Num", "No", "AreaNo", "SceneNo", "Id", "Index", "Zone" };

	public final String m_strId;
	public long m_s64Type;
	public String m_strFamily = "generic";
	public String m_strAlias;
	public int m_s32Channels;
	public String m_strChannelInfo = "";
	/** DevState: 1 online, 0 offline. */
	public int m_s32State = 1;
	public int m_s32AlarmState;
	public int m_s32Privacy;
	public int m_s32ChnStatus;
	public int m_s32OperateAuth;
	public int m_s32SourceType;
	public int m_s32BusinessType;
	public String m_strP2pId = "";
	public String m_strP2pPwd = "";
	public String m_strPsw = "";
	public int m_s32NodeId;
	/** Account whose list holds the device, null while nobody has added it. */
	public String m_strOwner;
	/** NodeId of the owner's area that holds it. */
	public int m_s32AreaNode;
	public final LinkedHashSet<String> m_setSharedTo = new LinkedHashSet<String>();
	/** Access-point mode (not yet on Wi-Fi): answers a type-0 handle that logs in with these. */
	public boolean m_bApMode;
	public String m_strApUser = "admin";
	public final List<String> m_listApPsw = new ArrayList<String>();
	/** Account-style info (LinkMan…, Remarks, StartTime…) set by ModifyAccountInfo/PreDistribute. */
	public final LinkedHashMap<String, String> m_hmInfo = new LinkedHashMap<String, String>();

	/** "second/base" → label → typed value, e.g. "Host/Email" → {"Server":"STR,32|smtp.example"}. */
	public final Map<String, LinkedHashMap<String, String>> m_hmLabels = new HashMap<String, LinkedHashMap<String, String>>();
	/** "second/name" → items (String leaf or LinkedHashMap label → value). */
	public final Map<String, List<Object>> m_hmLists = new HashMap<String, List<Object>>();
	/** Binary blobs by NetCore name without Get/Set: "WifiNetworkPara", "CameraPara" … */
	public final Map<String, byte[]> m_hmBinary = new HashMap<String, byte[]>();
	/** JSON answers from the seed: "Cmd:33" or "Type:0x02020004" → reply object or data item. */
	public final Map<String, JsonElement> m_hmJson = new HashMap<String, JsonElement>();

	public StandInDevice(String strId) {
		m_strId = strId;
		m_strAlias = strId;
	}

	public boolean isOnline() {
		return m_s32State != 0;
	}

	/** Stored labels of "second/base", created on first use. */
	public LinkedHashMap<String, String> labels(String key) {
		LinkedHashMap<String, String> map = m_hmLabels.get(key);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			m_hmLabels.put(key, map);
		}
		return map;
	}

	// ---- generic XML ---------------------------------------------------------------------------

	public StandInWire.Reply generic(StandInWire.Request req) {
		String s = req.m_strSecond;
		String t = req.m_strThird;
		boolean bListReq = req.m_hmLabels.containsKey("Ln") || req.m_hmLabels.containsKey("Offset");
		if (t.startsWith("Get") || bListReq) {
			String base = t.startsWith("Get") ? t.substring(3) : t;
			String listKey = findList(s, base, t);
			if (listKey != null || bListReq) {
				return page(req, listKey == null ? new ArrayList<Object>() : m_hmLists.get(listKey));
			}
			return get(req, s + "/" + base);
		}
		if (t.startsWith("Set")) {
			String base = t.substring(3);
			String listKey = findList(s, base, null);
			if (listKey != null && keyOf(req, m_hmLists.get(listKey)) != null) {
				return editItem(req, m_hmLists.get(listKey), false);
			}
			store(req, s + "/" + base);
			return new StandInWire.Reply(req);
		}
		for (String verb : new String[] { "Add", "Del", "Edit", "Ctrl" }) {
			if (t.startsWith(verb) && t.length() > verb.length()) {
				String base = t.substring(verb.length());
				String listKey = findList(s, base, null);
				if (listKey == null && "Add".equals(verb)) {
					listKey = s + "/" + base + "List";
					m_hmLists.put(listKey, new ArrayList<Object>());
				}
				if (listKey != null) {
					List<Object> list = m_hmLists.get(listKey);
					if ("Add".equals(verb)) {
						return addItem(req, list);
					}
					return editItem(req, list, "Del".equals(verb));
				}
			}
		}
		// any other command: a control that the next Get of the same name reports; an empty label asks for
		// what is stored, as in a Get
		LinkedHashMap<String, String> stored = labels(s + "/" + t);
		for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
			if (!isPaging(e.getKey()) && !"DevId".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
				stored.put(e.getKey(), e.getValue());
			}
		}
		StandInWire.Reply reply = new StandInWire.Reply(req);
		for (Map.Entry<String, String> e : labels(s + "/" + t).entrySet()) {
			reply.put(e.getKey(), e.getValue());
		}
		return reply;
	}

	private String findList(String s, String base, String third) {
		String[] names = { base, base + "List", third, "Get" + base };
		for (String name : names) {
			if (name != null && m_hmLists.containsKey(s + "/" + name)) {
				return s + "/" + name;
			}
		}
		return null;
	}

	/** Answers the labels asked for (all stored ones when none is asked) from the stored values. */
	private StandInWire.Reply get(StandInWire.Request req, String key) {
		StandInWire.Reply reply = new StandInWire.Reply(req);
		LinkedHashMap<String, String> stored = labels(key);
		boolean bAsked = false;
		for (String label : req.m_hmLabels.keySet()) {
			if (isPaging(label)) {
				continue;
			}
			bAsked = true;
			String value = stored.get(label);
			if (value != null) {
				reply.put(label, value);
			} else if (req.has(label)) {
				reply.put(label, req.raw(label));
			} else {
				StandInServer.log("no value for " + m_strId + " " + key + "/" + label + " (seed it)");
			}
		}
		if (!bAsked) {
			reply.m_hmLabels.putAll(stored);
		}
		return reply;
	}

	private void store(StandInWire.Request req, String key) {
		LinkedHashMap<String, String> stored = labels(key);
		for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
			if (!isPaging(e.getKey()) && !"DevId".equals(e.getKey())) {
				stored.put(e.getKey(), e.getValue());
			}
		}
	}

	/** One page of a list: the items that match the request's filter labels, from its Offset. */
	public StandInWire.Reply page(StandInWire.Request req, List<Object> list) {
		List<Object> items = new ArrayList<Object>();
		for (Object item : list) {
			if (matches(req, item)) {
				items.add(item);
			}
		}
		int s32Offset = Math.max(0, req.intValue("Offset", 0));
		int s32End = Math.min(items.size(), s32Offset + StandInServer.get().pageSize());
		StandInWire.Reply reply = new StandInWire.Reply(req);
		for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
			if (!isPaging(e.getKey()) && req.has(e.getKey())) {
				reply.put(e.getKey(), e.getValue());
			}
		}
		reply.put("Total", "S32,0,65535|" + items.size());
		reply.put("Offset", "S32,0,65535|" + s32Offset);
		reply.ln(s32Offset < s32End ? items.subList(s32Offset, s32End) : new ArrayList<Object>());
		return reply;
	}

	@SuppressWarnings("unchecked")
	private boolean matches(StandInWire.Request req, Object item) {
		if (!(item instanceof Map)) {
			return true;
		}
		Map<String, Object> map = (Map<String, Object>) item;
		for (String label : req.m_hmLabels.keySet()) {
			if (isPaging(label) || !req.has(label) || !(map.get(label) instanceof String)) {
				continue;
			}
			if (!StandInWire.valueOf((String) map.get(label)).equals(req.value(label))) {
				return false;
			}
		}
		return true;
	}

	/** The label that names the item a request changes: present in the request and in the items. */
	@SuppressWarnings("unchecked")
	private String keyOf(StandInWire.Request req, List<Object> list) {
		for (String key : KEYS) {
			if (!req.has(key)) {
				continue;
			}
			if (list.isEmpty() || !(list.get(0) instanceof Map)) {
				return key;
			}
			for (Object item : list) {
				if (item instanceof Map && ((Map<String, Object>) item).containsKey(key)) {
					return key;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private int indexOf(StandInWire.Request req, List<Object> list, String key) {
		String value = req.value(key);
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof Map) {
				if (value.equals(StandInWire.valueOf(String.valueOf(((Map<String, Object>) item).get(key))))) {
					return i;
				}
			} else if (StandInWire.toInt(value, -1) == i) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private StandInWire.Reply editItem(StandInWire.Request req, List<Object> list, boolean bDelete) {
		String key = keyOf(req, list);
		int s32Index = key == null ? -1 : indexOf(req, list, key);
		if (s32Index < 0) {
			return new StandInWire.Reply(req).err("03");
		}
		if (bDelete) {
			list.remove(s32Index);
		} else if (list.get(s32Index) instanceof Map) {
			Map<String, Object> item = (Map<String, Object>) list.get(s32Index);
			for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
				if (!isPaging(e.getKey()) && !"DevId".equals(e.getKey()) && !e.getKey().equals(key)) {
					item.put(e.getKey(), e.getValue());
				}
			}
		} else {
			// a leaf slot takes the one other label's value (e.g. Pos + Code)
			for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
				if (!isPaging(e.getKey()) && !"DevId".equals(e.getKey()) && !e.getKey().equals(key)) {
					list.set(s32Index, e.getValue());
				}
			}
		}
		return new StandInWire.Reply(req);
	}

	@SuppressWarnings("unchecked")
	private StandInWire.Reply addItem(StandInWire.Request req, List<Object> list) {
		LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
		String key = null;
		for (Object other : list) {
			if (other instanceof Map) {
				for (String k : KEYS) {
					if (((Map<String, Object>) other).containsKey(k)) {
						key = k;
						break;
					}
				}
				break;
			}
		}
		if (key != null && !req.has(key)) {
			int s32Max = 0;
			for (Object other : list) {
				if (other instanceof Map) {
					s32Max = Math.max(s32Max, StandInWire.toInt(StandInWire.valueOf(
							String.valueOf(((Map<String, Object>) other).get(key))), 0));
				}
			}
			item.put(key, "S32,0,65535|" + (s32Max + 1));
		}
		for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
			if (!isPaging(e.getKey()) && !"DevId".equals(e.getKey())) {
				item.put(e.getKey(), e.getValue());
			}
		}
		list.add(item);
		StandInWire.Reply reply = new StandInWire.Reply(req);
		if (key != null) {
			reply.put(key, item.get(key));
		}
		return reply;
	}

	private static boolean isPaging(String label) {
		for (String p : PAGING) {
			if (p.equals(label)) {
				return true;
			}
		}
		return false;
	}

	// ---- generic JSON --------------------------------------------------------------------------

	/**
	 * {"Cmd":n,…}: the seeded "Cmd:n" object (Cmd and Ack 0 added); else {"Cmd":n,"Ack":0}.
	 * {"Id":…,"Data":[{"Type":t,…}]}: per item the seeded "Type:0x%08X" data item; else the generic
	 * result {"Type":0x80000000,"RspDef":{"Status":0}}. The request items are kept under
	 * "Req:Cmd:n" / "Req:Type:0x…" for a family or a later answer to read.
	 */
	public String genericJson(JsonObject req) {
		if (req.has("Cmd")) {
			int s32Cmd = req.get("Cmd").getAsInt();
			m_hmJson.put("Req:Cmd:" + s32Cmd, req);
			JsonObject reply = new JsonObject();
			JsonElement seeded = m_hmJson.get("Cmd:" + s32Cmd);
			reply.addProperty("Cmd", s32Cmd);
			reply.addProperty("Ack", 0);
			if (seeded != null && seeded.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : seeded.getAsJsonObject().entrySet()) {
					reply.add(e.getKey(), e.getValue().deepCopy());
				}
			}
			return reply.toString();
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Id", m_strId);
		JsonArray data = new JsonArray();
		if (req.has("Data") && req.get("Data").isJsonArray()) {
			for (Iterator<JsonElement> it = req.getAsJsonArray("Data").iterator(); it.hasNext();) {
				JsonObject item = it.next().getAsJsonObject();
				String key = String.format("Type:0x%08X", item.has("Type") ? item.get("Type").getAsLong() : 0L);
				m_hmJson.put("Req:" + key, item);
				JsonElement seeded = m_hmJson.get(key);
				if (seeded != null) {
					data.add(seeded.deepCopy());
				} else {
					JsonObject def = new JsonObject();
					def.addProperty("Type", 0x80000000L);
					JsonObject status = new JsonObject();
					status.addProperty("Status", 0);
					def.add("RspDef", status);
					data.add(def);
				}
			}
		}
		reply.add("Data", data);
		return reply.toString();
	}

	// ---- the Pat device-list item --------------------------------------------------------------

	/** The item of Pat/GetDevList (MaDataBase's columns). */
	public LinkedHashMap<String, Object> listItem() {
		LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("ParentId", StandInWire.s32(m_s32AreaNode));
		item.put("NodeId", StandInWire.s32(m_s32NodeId));
		item.put("DevId", StandInWire.str(m_strId));
		item.put("DevAlias", StandInWire.str(m_strAlias));
		item.put("ChannelInfo", StandInWire.str(m_strChannelInfo));
		item.put("Channels", StandInWire.s32(m_s32Channels));
		item.put("DevType", StandInWire.u32(m_s64Type));
		item.put("OperateAuth", StandInWire.s32(m_s32OperateAuth));
		item.put("P2pId", StandInWire.str(m_strP2pId));
		item.put("P2pUserPwd", StandInWire.str(m_strP2pPwd));
		item.put("DevState", StandInWire.s32(m_s32State));
		item.put("AlarmState", StandInWire.s32(m_s32AlarmState));
		item.put("ChnStatus", StandInWire.s32(m_s32ChnStatus));
		item.put("SourceType", StandInWire.s32(m_s32SourceType));
		item.put("BusinessType", StandInWire.s32(m_s32BusinessType));
		item.put("Privacy", StandInWire.s32(m_s32Privacy));
		return item;
	}
}
