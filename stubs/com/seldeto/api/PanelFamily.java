/*
 * Stand-in for the firmware of the maker's alarm panels (device types 0x30, 0x60, 0x62, 0x63), inside
 * the in-process server stand-in. It keeps the panel's state the way the app's panel screens read and
 * write it: the arm state, zone bypass, the learning and saving of wireless devices, the items of the
 * panel's lists (changed by position), the phone numbers of the alarm centers and linkage phones, the
 * "send by" settings per event, the camera linked to each zone, the Wi-Fi switch scan and the update
 * check. Everything else (plain parameter pages, list pages) is the generic behaviour of StandInDevice
 * over the seed in seed/family/panel.json. No real panel, radio or alarm center is reached.
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PanelFamily extends DeviceFamily {
	private static final String EMPTY_CODE = "000000000";
	/** Host/WlsSave: the list a learnt device goes into, by its Type. */
	private static final String[] STUDY_LISTS = { "Remote", "Sensor", "Switch" };

	@Override
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		String t = req.m_strThird;
		if ("Pat".equals(req.m_strSecond)) {
			if ("GetRelateIpc".equals(t)) {
				StandInWire.Reply reply = new StandInWire.Reply(req);
				LinkedHashMap<String, String> link = dev.labels("Pat/RelateIpc/" + req.intValue("Zone", 0));
				reply.put("IpcId", link.containsKey("IpcId") ? link.get("IpcId") : StandInWire.str(""));
				reply.put("Channel", link.containsKey("Channel") ? link.get("Channel") : StandInWire.s32(0));
				return reply;
			} else if ("SetRelateIpc".equals(t)) {
				LinkedHashMap<String, String> link = dev.labels("Pat/RelateIpc/" + req.intValue("Zone", 0));
				link.put("IpcId", req.raw("IpcId"));
				link.put("Channel", req.raw("Channel"));
				// the reply carries the link as set (MaBindDevActivity returns it to its caller)
				return new StandInWire.Reply(req).put("Result", "Success").put("IpcId", req.raw("IpcId"))
						.put("Channel", req.raw("Channel"));
			}
			return null;
		}
		if ("Client".equals(req.m_strSecond)) {
			if ("CheckUpdate".equals(t)) {
				// The seed says whether newer firmware is waiting.
				return new StandInWire.Reply(req).put("Update", dev.labels("Client/CheckUpdate").get("Update"));
			}
			return null;
		}
		if (!"Host".equals(req.m_strSecond)) {
			return null;
		}
		boolean bMax = (dev.m_s64Type >> 24) == 0x63;
		if ("SetAlarmStatus".equals(t)) {
			// DevStatus is TYP,ARM|0, DISARM|1, STAY|2 or CLEAR|3; the state is 3 armed, 1 disarmed, 2 stay.
			int[] arrayState = { 3, 1, 2 };
			int s32Index = req.intValue("DevStatus", -1);
			if (s32Index < 0 || s32Index > 3) {
				return new StandInWire.Reply(req).err("01");
			}
			if (s32Index < 3) {
				dev.m_s32AlarmState = arrayState[s32Index];
				server.pushState(dev);
			}
			return new StandInWire.Reply(req);
		} else if ("GetAlarmStatus".equals(t)) {
			return new StandInWire.Reply(req).put("DevStatus", "S32,0,3|" + dev.m_s32AlarmState);
		} else if ("SetByWay".equals(t)) {
			// Bit 2 of a zone's status is its bypass.
			List<Object> list = dev.m_hmLists.get("Host/ByWayEx");
			int s32Pos = req.intValue("Pos", -1);
			if (list == null || s32Pos < 0 || s32Pos >= list.size()) {
				return new StandInWire.Reply(req).err("03");
			}
			Map<String, Object> item = map(list.get(s32Pos));
			int s32Status = StandInWire.toInt(StandInWire.valueOf((String) item.get("Status")), 0);
			s32Status = "T".equals(req.value("Enable")) ? (s32Status | 4) : (s32Status & ~4);
			item.put("Status", "S32,0,255|" + s32Status);
			return new StandInWire.Reply(req).put("Pos", req.raw("Pos"));
		} else if ("WlsStudy".equals(t)) {
			// The device last triggered near the panel (seeded), as the panel reports it.
			LinkedHashMap<String, String> study = dev.labels("Host/WlsStudy");
			return new StandInWire.Reply(req).put("Code", study.get("Code")).put("Type", study.get("Type"));
		} else if ("WlsSave".equals(t)) {
			return save(dev, req, bMax);
		} else if ("SwScan".equals(t)) {
			// The switches in reach answer the scan and join the panel's list.
			List<Object> listFound = dev.m_hmLists.get("Host/SwNearby");
			List<Object> listSw = list(dev, "Host/SwList");
			if (listFound != null) {
				for (Object item : listFound) {
					if (!listSw.contains(item)) {
						listSw.add(item);
					}
				}
			}
			return new StandInWire.Reply(req);
		} else if ("GetTel".equals(t) || "GetPhone".equals(t) || "GetPhoneEx".equals(t)) {
			// A list page with the format labels beside it.
			String strBase = t.substring(3);
			StandInWire.Reply reply = dev.page(req, list(dev, "Host/" + strBase));
			for (Map.Entry<String, String> e : dev.labels("Host/" + strBase).entrySet()) {
				reply.put(e.getKey(), e.getValue());
			}
			return reply;
		} else if ("SetTel".equals(t) || "SetPhone".equals(t) || "SetPhoneEx".equals(t)) {
			String strBase = t.substring(3);
			if (req.intValue("Type", 0) == 0) {
				// Type F: the format labels.
				for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
					if (!"Type".equals(e.getKey()) && dev.labels("Host/" + strBase).containsKey(e.getKey())
							&& e.getValue().length() > 0) {
						dev.labels("Host/" + strBase).put(e.getKey(), e.getValue());
					}
				}
				return new StandInWire.Reply(req);
			}
			// Type L: one number at Pos.
			req.m_hmLabels.remove("Type");
			return setAt(list(dev, "Host/" + strBase), req, "Num");
		} else if ("GetSendby".equals(t) || "SetSendby".equals(t)) {
			// Each event (Cid) has its own ways of being sent; the seed gives the defaults.
			LinkedHashMap<String, String> sendby = dev.labels("Host/Sendby/" + req.value("Cid"));
			if (sendby.isEmpty()) {
				sendby.putAll(dev.labels("Host/Sendby"));
			}
			StandInWire.Reply reply = new StandInWire.Reply(req).put("Cid", req.raw("Cid"));
			if (t.startsWith("Get")) {
				for (Map.Entry<String, String> e : sendby.entrySet()) {
					reply.put(e.getKey(), e.getValue());
				}
				return reply;
			}
			for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
				if (!"Cid".equals(e.getKey()) && e.getValue().length() > 0) {
					sendby.put(e.getKey(), e.getValue());
				}
			}
			return reply;
		} else if ("IpcList".equals(t)) {
			// The cameras linked to the panel's zones (Pat/SetRelateIpc), one item each.
			List<Object> listIpc = new ArrayList<Object>();
			for (Map.Entry<String, LinkedHashMap<String, String>> e : dev.m_hmLabels.entrySet()) {
				String strIpc = e.getKey().startsWith("Pat/RelateIpc/") ? e.getValue().get("IpcId") : null;
				if (strIpc != null && StandInWire.valueOf(strIpc).length() > 0) {
					LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("Did", strIpc);
					item.put("Channel", e.getValue().get("Channel"));
					listIpc.add(item);
				}
			}
			return dev.page(req, listIpc);
		} else if ("GetDefense".equals(t)) {
			// Max panels arm by area (Mode 1: Def, Status, Area), others by arm and disarm times.
			return dev.page(req, list(dev, bMax ? "Host/DefenseEx" : "Host/Defense")).put("Mode", "S32,0,1|" + (bMax ? 1 : 0));
		} else if (t.startsWith("Set") && req.has("Pos")) {
			String strList = listOf(dev, t.substring(3), bMax);
			if (strList != null) {
				return setAt(dev.m_hmLists.get(strList), req, "Code");
			}
		} else if (t.startsWith("Get") && bMax) {
			String strList = listOf(dev, t.substring(3), true);
			if (strList != null) {
				return dev.page(req, dev.m_hmLists.get(strList));
			}
		}
		return null;
	}

	/** The list a command names; on max panels the sensor, switch and timed-arming lists carry areas. */
	private static String listOf(StandInDevice dev, String strBase, boolean bMax) {
		if (bMax && ("Sensor".equals(strBase) || "Switch".equals(strBase) || "Defense".equals(strBase))) {
			strBase += "Ex";
		}
		return dev.m_hmLists.containsKey("Host/" + strBase) ? "Host/" + strBase : null;
	}

	private static List<Object> list(StandInDevice dev, String strKey) {
		List<Object> list = dev.m_hmLists.get(strKey);
		if (list == null) {
			list = new ArrayList<Object>();
			dev.m_hmLists.put(strKey, list);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object item) {
		return (Map<String, Object>) item;
	}

	/**
	 * Changes the item at Pos: an item with labels takes the labels sent with a value; a single-value
	 * slot takes the value of strLeafLabel (an empty code frees the slot).
	 */
	private static StandInWire.Reply setAt(List<Object> list, StandInWire.Request req, String strLeafLabel) {
		int s32Pos = req.intValue("Pos", -1);
		if (s32Pos < 0 || s32Pos >= list.size()) {
			return new StandInWire.Reply(req).err("03");
		}
		if (list.get(s32Pos) instanceof Map) {
			Map<String, Object> item = map(list.get(s32Pos));
			for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
				if (!"Pos".equals(e.getKey()) && e.getValue().length() > 0) {
					item.put(e.getKey(), e.getValue());
				}
			}
		} else {
			String strValue = req.raw(strLeafLabel);
			if (strValue == null) {
				strValue = "";
			}
			if ("Code".equals(strLeafLabel) && StandInWire.valueOf(strValue).length() == 0) {
				strValue = "STR,9|" + EMPTY_CODE;
			}
			list.set(s32Pos, strValue);
		}
		return new StandInWire.Reply(req);
	}

	/** Host/WlsSave: the learnt code takes the first free slot of the list of its kind. */
	private static StandInWire.Reply save(StandInDevice dev, StandInWire.Request req, boolean bMax) {
		int s32Type = req.intValue("Type", -1);
		if (s32Type < 0 || s32Type >= STUDY_LISTS.length) {
			return new StandInWire.Reply(req).err("03");
		}
		String strBase = STUDY_LISTS[s32Type] + (bMax ? "Ex" : "");
		List<Object> list = list(dev, "Host/" + strBase);
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			String strCode = item instanceof Map ? (String) map(item).get("Code") : (String) item;
			if (EMPTY_CODE.equals(StandInWire.valueOf(strCode))) {
				if (item instanceof Map) {
					map(item).put("Code", req.raw("Code"));
				} else {
					list.set(i, req.raw("Code"));
				}
				return new StandInWire.Reply(req);
			}
		}
		// every slot is taken
		return new StandInWire.Reply(req).err("02");
	}
}
