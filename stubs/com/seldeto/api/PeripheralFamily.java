/*
 * Stand-in for the firmware of the maker's hosts that keep peripherals (sensors, switches, lamps,
 * locks, curtains) and, on multi-area (SIA) hosts, areas and scenes, inside the in-process server
 * stand-in. It answers the Home/Client commands of the peripheral, scene and multi-area screens
 * from the host's seeded lists (seed/family/<name>.json, server.json "lists"): the pairing search
 * (DevSearch, then one Home/NewDev push per device "found" in the seeded Home/NewDev list), the
 * add/control answers, device attributes, per-area arm state, the current scene and the per-scene
 * devices and timers. Lists, pages, edits and deletes of items are the generic behaviour of
 * StandInDevice. No radio, lamp or lock is reached.
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PeripheralFamily extends DeviceFamily {
	private static final String DEV_LIST = "Home/DevList";
	private static final String SCENE_DEV = "Home/SceneDev";
	/** Address labels, one of which a device carries by its WlType. */
	private static final String[] ADDRESS = { "WlId", "ZgbAddr", "Mac", "WiredAddr" };

	@Override
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		String t = req.m_strThird;
		if ("Client".equals(req.m_strSecond) && "SetAlarmStatus".equals(t) && req.m_hmLabels.containsKey("AreaNo")) {
			return setAreaAlarm(dev, req);
		}
		if (!"Home".equals(req.m_strSecond)) {
			return null;
		}
		if ("DevSearch".equals(t)) {
			if (req.intValue("Status", 1) == 0) {
				pushNewDevices(dev);
			}
			return new StandInWire.Reply(req).put("Status", req.raw("Status"));
		} else if ("AddDev".equals(t)) {
			StandInWire.Reply reply = dev.generic(req);
			// the screen marks the found device by its address and WlType
			for (String label : new String[] { "Name", "WlType", "WlId", "ZgbAddr", "Mac", "WiredAddr" }) {
				if (req.has(label)) {
					reply.put(label, req.raw(label));
				}
			}
			return reply;
		} else if ("CtrlDev".equals(t)) {
			return ctrlDev(dev, req);
		} else if ("GetDevAttr".equals(t)) {
			Map<String, Object> item = item(dev, DEV_LIST, req, "DevNo");
			StandInWire.Reply reply = new StandInWire.Reply(req);
			if (item == null) {
				return reply.err("03");
			}
			reply.put("DevNo", item.get("DevNo"));
			// switches close by themselves after OpenDelay seconds when AutoCloseEnable is set
			if (item.containsKey("AutoCloseEnable")) {
				reply.put("AutoCloseEnable", item.get("AutoCloseEnable"));
				reply.put("OpenDelay", item.containsKey("OpenDelay") ? item.get("OpenDelay") : StandInWire.s32(0));
			}
			return reply;
		} else if ("CtrlScene".equals(t) || "GetCurrentScene".equals(t)) {
			LinkedHashMap<String, String> current = dev.labels("Home/CurrentScene");
			if ("CtrlScene".equals(t)) {
				if (item(dev, "Home/SceneList", req, "SceneNo") == null) {
					return new StandInWire.Reply(req).err("03");
				}
				current.put("SceneNo", req.raw("SceneNo"));
			}
			return new StandInWire.Reply(req).put("SceneNo",
					current.containsKey("SceneNo") ? current.get("SceneNo") : StandInWire.s32(-1));
		} else if ("AddSceneDev".equals(t) || "EditSceneDev".equals(t) || "DelSceneDev".equals(t)) {
			return sceneDev(dev, req);
		} else if ("GetSceneTimer".equals(t) || "EditSceneTimer".equals(t)) {
			LinkedHashMap<String, String> timer = dev.labels("Home/SceneTimer/" + req.value("SceneNo"));
			StandInWire.Reply reply = new StandInWire.Reply(req);
			if ("EditSceneTimer".equals(t)) {
				for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
					timer.put(e.getKey(), e.getValue());
				}
				return reply;
			}
			reply.put("SceneNo", req.raw("SceneNo"));
			reply.put("EnTimer", timer.containsKey("EnTimer") ? timer.get("EnTimer") : StandInWire.bol(false));
			reply.put("Time", timer.containsKey("Time") ? timer.get("Time") : StandInWire.s32(-1));
			reply.put("WorkDay", timer.containsKey("WorkDay") ? timer.get("WorkDay") : StandInWire.u32(0));
			reply.put("WorkMode", timer.containsKey("WorkMode") ? timer.get("WorkMode") : StandInWire.s32(0));
			reply.put("DateTime", timer.containsKey("DateTime") ? timer.get("DateTime") : "DTA,19|");
			return reply;
		}
		return null;
	}

	/**
	 * Client/SetAlarmStatus of one area: DevStatus 0 arm, 1 disarm, 2 stay, 3 clear (no change).
	 * Area 0 is the whole host, whose AlarmState the account's device list shows (3 arm, 1 disarm,
	 * 2 stay); other areas keep theirs in Home/AreaList as 0 arm, 1 disarm, 2 stay.
	 */
	private StandInWire.Reply setAreaAlarm(StandInDevice dev, StandInWire.Request req) {
		int s32Status = req.intValue("DevStatus", 3);
		if (s32Status == 3) {
			return new StandInWire.Reply(req);
		}
		int s32AreaNo = req.intValue("AreaNo", 0);
		if (s32AreaNo == 0) {
			dev.m_s32AlarmState = s32Status == 0 ? 3 : s32Status;
			return new StandInWire.Reply(req);
		}
		Map<String, Object> area = item(dev, "Home/AreaList", req, "AreaNo");
		if (area == null) {
			return new StandInWire.Reply(req).err("03");
		}
		area.put("AlarmStatus", StandInWire.s32(s32Status));
		return new StandInWire.Reply(req);
	}

	/**
	 * Home/CtrlDev: OnOffStatus switches the device; Cmd runs the action of that number in the
	 * host's Home/GetDevActList (on, off, moveToLevel with Level, moveToHueAndSaturation with Hue
	 * and Sat, moveToColorTemp with ColorTemp); a door lock (DevType 12) opens with Cmd 1 and its
	 * Pwd. The values are kept on the device's item, where the device list shows them.
	 */
	private StandInWire.Reply ctrlDev(StandInDevice dev, StandInWire.Request req) {
		Map<String, Object> item = item(dev, DEV_LIST, req, "DevNo");
		StandInWire.Reply reply = new StandInWire.Reply(req);
		if (item == null) {
			return reply.err("03");
		}
		if (req.has("OnOffStatus")) {
			item.put("OnOffStatus", StandInWire.s32(req.intValue("OnOffStatus", 0) == 1 ? 1 : 0));
			return reply;
		}
		if (!req.has("Cmd")) {
			return reply.err("03");
		}
		int s32Cmd = req.intValue("Cmd", 0);
		if (StandInWire.toInt(StandInWire.valueOf((String) item.get("DevType")), -1) == 12) {
			if (s32Cmd != 1 || !StandInWire.valueOf((String) item.get("Pwd")).equals(req.value("Pwd"))) {
				return reply.err("05");
			}
			item.put("LockOpen", StandInWire.s32(1));
			return reply;
		}
		String strAction = actionName(dev, s32Cmd);
		if ("on".equals(strAction) || "off".equals(strAction)) {
			item.put("OnOffStatus", StandInWire.s32("on".equals(strAction) ? 1 : 0));
		} else if ("moveToLevel".equals(strAction) && req.has("Level")) {
			item.put("Level", req.raw("Level"));
		} else if ("moveToHueAndSaturation".equals(strAction) && req.has("Hue") && req.has("Sat")) {
			item.put("Hue", req.raw("Hue"));
			item.put("Sat", req.raw("Sat"));
		} else if ("moveToColorTemp".equals(strAction) && req.has("ColorTemp")) {
			item.put("ColorTemp", req.raw("ColorTemp"));
		} else if (strAction == null) {
			// no named action: a device with plain commands (curtain: 1 open, 2 close)
			item.put("Cmd", req.raw("Cmd"));
		} else {
			return reply.err("03");
		}
		return reply;
	}

	@SuppressWarnings("unchecked")
	private static String actionName(StandInDevice dev, int s32Cmd) {
		List<Object> actions = dev.m_hmLists.get("Home/GetDevActList");
		if (actions == null) {
			return null;
		}
		for (Object action : actions) {
			Map<String, Object> map = (Map<String, Object>) action;
			if (StandInWire.toInt(StandInWire.valueOf((String) map.get("Cmd")), -1) == s32Cmd) {
				return StandInWire.valueOf((String) map.get("Name"));
			}
		}
		return null;
	}

	/**
	 * Add/Edit/DelSceneDev: the devices of a scene are named by SceneNo, DevNo and SubDevSel
	 * together; an added one takes its Name from the host's device list.
	 */
	@SuppressWarnings("unchecked")
	private StandInWire.Reply sceneDev(StandInDevice dev, StandInWire.Request req) {
		List<Object> list = dev.m_hmLists.get(SCENE_DEV);
		if (list == null) {
			list = new ArrayList<Object>();
			dev.m_hmLists.put(SCENE_DEV, list);
		}
		Map<String, Object> found = null;
		for (Object o : list) {
			Map<String, Object> map = (Map<String, Object>) o;
			if (same(map, req, "SceneNo") && same(map, req, "DevNo") && same(map, req, "SubDevSel")) {
				found = map;
			}
		}
		StandInWire.Reply reply = new StandInWire.Reply(req);
		String t = req.m_strThird;
		if ("AddSceneDev".equals(t)) {
			Map<String, Object> devItem = item(dev, DEV_LIST, req, "DevNo");
			if (found != null || devItem == null) {
				return reply.err("03");
			}
			LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>(req.m_hmLabels);
			item.put("Name", devItem.get("Name"));
			list.add(item);
		} else if (found == null) {
			return reply.err("03");
		} else if ("DelSceneDev".equals(t)) {
			list.remove(found);
		} else {
			found.putAll(req.m_hmLabels);
		}
		return reply;
	}

	private static boolean same(Map<String, Object> map, StandInWire.Request req, String label) {
		return StandInWire.valueOf((String) map.get(label)).equals(req.value(label));
	}

	/** The item of a stored list whose label equals the request's, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> item(StandInDevice dev, String strList, StandInWire.Request req, String label) {
		List<Object> list = dev.m_hmLists.get(strList);
		if (list == null) {
			return null;
		}
		for (Object o : list) {
			if (o instanceof Map && same((Map<String, Object>) o, req, label)) {
				return (Map<String, Object>) o;
			}
		}
		return null;
	}

	/**
	 * After the DevSearch reply, each device of the seeded Home/NewDev list that the host does
	 * not hold yet (by address) is reported as Home/NewDev to the app's connections.
	 */
	@SuppressWarnings("unchecked")
	private void pushNewDevices(final StandInDevice dev) {
		List<Object> found = dev.m_hmLists.get("Home/NewDev");
		if (found == null) {
			return;
		}
		List<Object> held = dev.m_hmLists.get(DEV_LIST);
		for (Object o : found) {
			final Map<String, Object> newDev = (Map<String, Object>) o;
			boolean bHeld = false;
			if (held != null) {
				for (Object h : held) {
					for (String label : ADDRESS) {
						Object value = ((Map<String, Object>) h).get(label);
						if (newDev.containsKey(label) && value != null
								&& StandInWire.valueOf((String) value).equals(StandInWire.valueOf((String) newDev.get(label)))) {
							bHeld = true;
						}
					}
				}
			}
			if (bHeld) {
				continue;
			}
			StandInHandle.post(new Runnable() {
				@Override
				public void run() {
					StandInWire.Reply push = new StandInWire.Reply("Home", "NewDev");
					for (Map.Entry<String, Object> e : newDev.entrySet()) {
						push.put(e.getKey(), e.getValue());
					}
					for (StandInHandle h : StandInHandle.all(StandInHandle.KIND_NM)) {
						if (h.m_s32Type != 0 && h.m_objCallBack != null) {
							h.deliver(StandInServer.Packet.xml(dev.m_strId, push));
						}
					}
				}
			});
		}
	}
}
