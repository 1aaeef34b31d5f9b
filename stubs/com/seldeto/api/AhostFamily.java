/*
 * Stand-in for the firmware of the maker's Android host, inside the in-process server stand-in:
 * its JSON commands ({"Cmd":n}) over the areas (33 list, 34 add, 35 delete, 36 edit or set the
 * state), the devices of the areas (49 list, 50 add, 51 delete), the pairing search (53 start: the
 * devices in range are then reported as Cmd 55; 54 stop), the video channels (81 list, 83 unbind,
 * 84 edit; 85 search: sources reported as Cmd 87; 86 stop) and the one-key arm, stay and disarm
 * (112, 113, 114). Scenes are XML (Home/SceneList …): running one makes it the current scene.
 * The lists live in the device's JSON state ("Cmd:33", "Cmd:49", "Cmd:81", "Search:55",
 * "Search:87"), seeded in seed/family/ahost.json.
 */
package com.seldeto.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AhostFamily extends DeviceFamily {

	@Override
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		if ("Home".equals(req.m_strSecond) && "CtrlScene".equals(req.m_strThird)) {
			StandInWire.Reply reply = dev.generic(req);
			if ("00".equals(reply.m_strErr)) {
				dev.labels("Home/CurrentScene").put("SceneNo", req.raw("SceneNo"));
			}
			return reply;
		}
		return null;
	}

	@Override
	public String onJson(StandInServer server, StandInDevice dev, JsonObject req) {
		if (!req.has("Cmd")) {
			return null;
		}
		int s32Cmd = req.get("Cmd").getAsInt();
		int s32Ack = 0;
		switch (s32Cmd) {
		case 34: {
			JsonObject area = new JsonObject();
			area.addProperty("Name", req.get("Name").getAsString());
			area.addProperty("Num", maxOf(array(dev, 33), "Num") + 1);
			area.addProperty("Status", 1);
			area.addProperty("Type", req.get("Type").getAsInt());
			array(dev, 33).add(area);
			break;
		}
		case 35:
			s32Ack = remove(array(dev, 33), "Num", req) ? 0 : 1;
			break;
		case 36: {
			JsonObject area = find(array(dev, 33), "Num", req);
			if (area == null) {
				s32Ack = 1;
				break;
			}
			for (String key : new String[] { "Name", "Type", "Status" }) {
				if (req.has(key)) {
					area.add(key, req.get(key));
				}
			}
			break;
		}
		case 50: {
			remove(array(dev, 49), "Id", req);
			JsonObject item = new JsonObject();
			for (String key : new String[] { "Area", "Id", "Name", "En", "Type" }) {
				item.add(key, req.get(key));
			}
			array(dev, 49).add(item);
			break;
		}
		case 51:
			s32Ack = remove(array(dev, 49), "Id", req) ? 0 : 1;
			break;
		case 53:
		case 85:
			report(dev, s32Cmd == 53 ? 55 : 87);
			break;
		case 83:
			s32Ack = remove(array(dev, 81), "Ch", req) ? 0 : 1;
			break;
		case 84: {
			JsonObject item = find(array(dev, 81), "Ch", req);
			if (item == null) {
				item = new JsonObject();
				array(dev, 81).add(item);
			}
			for (String key : new String[] { "Ch", "Ip", "Name", "Path", "Pwd", "Url", "User" }) {
				if (req.has(key)) {
					item.add(key, req.get(key));
				} else {
					item.addProperty(key, "");
				}
			}
			break;
		}
		case 112:
		case 113:
		case 114:
			// arm, stay, disarm: the alarm state the device list reports (3 arm, 2 stay, 1 disarm)
			dev.m_s32AlarmState = s32Cmd == 112 ? 3 : s32Cmd == 113 ? 2 : 1;
			break;
		default:
			return null;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Cmd", s32Cmd);
		reply.addProperty("Ack", s32Ack);
		return reply.toString();
	}

	/** The array of a listing command's answer ("Cmd:n" → "Array"), created when missing. */
	private static JsonArray array(StandInDevice dev, int s32Cmd) {
		JsonElement seeded = dev.m_hmJson.get("Cmd:" + s32Cmd);
		if (seeded == null || !seeded.isJsonObject()) {
			seeded = new JsonObject();
			dev.m_hmJson.put("Cmd:" + s32Cmd, seeded);
		}
		JsonObject obj = seeded.getAsJsonObject();
		if (!obj.has("Array")) {
			obj.add("Array", new JsonArray());
		}
		return obj.getAsJsonArray("Array");
	}

	private static JsonObject find(JsonArray array, String key, JsonObject req) {
		if (!req.has(key)) {
			return null;
		}
		for (JsonElement e : array) {
			if (e.getAsJsonObject().get(key).getAsString().equals(req.get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean remove(JsonArray array, String key, JsonObject req) {
		JsonObject item = find(array, key, req);
		return item != null && array.remove(item);
	}

	private static int maxOf(JsonArray array, String key) {
		int s32Max = 0;
		for (JsonElement e : array) {
			s32Max = Math.max(s32Max, e.getAsJsonObject().get(key).getAsInt());
		}
		return s32Max;
	}

	/** Reports each seeded "Search:n" item as {"Cmd":n,…} after the answer to the start. */
	private static void report(final StandInDevice dev, final int s32Cmd) {
		JsonElement seeded = dev.m_hmJson.get("Search:" + s32Cmd);
		if (seeded == null || !seeded.isJsonArray()) {
			return;
		}
		for (JsonElement e : seeded.getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("Cmd", s32Cmd);
			final StandInServer.Packet packet = StandInServer.Packet.text(StandInServer.Packet.HOST_JSON, dev.m_strId,
					item.toString());
			StandInHandle.post(new Runnable() {
				@Override
				public void run() {
					for (StandInHandle h : StandInHandle.all(StandInHandle.KIND_NM)) {
						if (h.m_bRunning && dev.m_strId.equals(h.m_strDevId)) {
							h.deliver(packet);
						}
					}
				}
			});
		}
	}
}
