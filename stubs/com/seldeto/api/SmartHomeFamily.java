/*
 * Stand-in for the firmware of the maker's smart gateway (0x20) and smart remote (0x32), inside the
 * in-process server stand-in. It answers their JSON commands {"Id":dev,"Data":[{"Type":t,"Cmd…":…}]}
 * from the device's state, seeded in seed/family/<name>.json "json": "Eps" (the endpoints: Id,
 * App, Onf), "Ir:<endpoint>" (the IR remotes with their keys, timed key tasks and key rules),
 * "Onf:<endpoint>" (timed on/off tasks of a switch endpoint) and "Lib" (the IR code library).
 * Replies are Type | 0x80000000 with Rsp… (lists, add/delete results) or the plain result
 * 0x80000000 RspDef.Status (0 done). Learning an IR key takes the key at once. No radio or IR
 * transmitter is reached.
 */
package com.seldeto.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SmartHomeFamily extends DeviceFamily {

	@Override
	public String onJson(StandInServer server, StandInDevice dev, JsonObject req) {
		if (!req.has("Data") || !req.get("Data").isJsonArray() || req.getAsJsonArray("Data").size() != 1) {
			return null;
		}
		JsonObject item = req.getAsJsonArray("Data").get(0).getAsJsonObject();
		long s64Type = item.has("Type") ? item.get("Type").getAsLong() : 0;
		JsonObject out = answer(dev, s64Type, item);
		if (out == null) {
			return null;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Id", dev.m_strId);
		JsonArray data = new JsonArray();
		data.add(out);
		reply.add("Data", data);
		return reply.toString();
	}

	private JsonObject answer(StandInDevice dev, long s64Type, JsonObject item) {
		switch ((int) s64Type) {
		case 0x02020004: { // CmdDevLst: the gateway as one device with its endpoints
			JsonObject device = new JsonObject();
			device.addProperty("Id", dev.m_strId);
			device.add("Eps", eps(dev).deepCopy());
			JsonArray devs = new JsonArray();
			devs.add(device);
			JsonObject lst = new JsonObject();
			lst.add("Devs", devs);
			return rsp(s64Type, "RspDevLst", lst);
		}
		case 0x02030002: { // CmdEpCtOnf {Ep, Arg}
			JsonObject cmd = item.getAsJsonObject("CmdEpCtOnf");
			JsonObject ep = find(eps(dev), "Id", cmd.get("Ep").getAsString());
			if (ep == null) {
				return def(1);
			}
			ep.addProperty("Onf", cmd.get("Arg").getAsBoolean());
			return def(0);
		}
		case 0x02000002: { // CmdGwMode: 1 disarm, 2 stay, 3 arm
			int s32Mode = item.get("CmdGwMode").getAsInt();
			if (s32Mode < 1 || s32Mode > 3) {
				return def(1);
			}
			dev.m_s32AlarmState = s32Mode;
			return def(0);
		}
		default:
			break;
		}
		String strCmd = null;
		for (String key : item.keySet()) {
			if (key.startsWith("Cmd")) {
				strCmd = key;
			}
		}
		if (strCmd == null || !item.get(strCmd).isJsonObject()) {
			return null;
		}
		JsonObject cmd = item.getAsJsonObject(strCmd);
		String strEp = cmd.has("Id") ? cmd.get("Id").getAsString() : "";
		if (strCmd.startsWith("CmdOnfTask")) {
			return onfTask(dev, s64Type, strCmd, cmd, state(dev, "Onf:" + strEp));
		}
		if (!strCmd.startsWith("CmdIr")) {
			return null;
		}
		JsonObject ir = state(dev, "Ir:" + strEp);
		JsonArray remotes = array(ir, "Remotes");
		if ("CmdIrStyLst".equals(strCmd)) {
			int s32Type = cmd.has("Type") ? cmd.get("Type").getAsInt() : 255;
			JsonArray list = new JsonArray();
			for (JsonElement e : remotes) {
				JsonObject remote = e.getAsJsonObject();
				if (s32Type == 255 || remote.get("Type").getAsInt() == s32Type) {
					JsonObject one = new JsonObject();
					one.add("Index", remote.get("Index"));
					one.add("Name", remote.get("Name"));
					list.add(one);
				}
			}
			JsonObject lst = new JsonObject();
			lst.add("Devs", list);
			return rsp(s64Type, "RspIrStyLst", lst);
		} else if ("CmdIrStyAdd".equals(strCmd)) {
			JsonObject remote = new JsonObject();
			remote.addProperty("Index", nextIndex(remotes));
			remote.addProperty("Type", cmd.has("Type") ? cmd.get("Type").getAsInt() : 0);
			remote.addProperty("Name", cmd.has("Name") ? cmd.get("Name").getAsString() : "");
			JsonArray keys = new JsonArray();
			if (cmd.has("Code")) {
				JsonObject lib = find(libs(dev), "Code", cmd.get("Code").getAsString());
				if (lib == null) {
					return def(1);
				}
				keys = lib.getAsJsonArray("Keys").deepCopy();
			}
			remote.add("Keys", keys);
			remotes.add(remote);
			return def(0);
		} else if ("CmdIrStyKeyLst".equals(strCmd)) {
			JsonObject remote = find(remotes, "Index", cmd.get("Index").getAsString());
			JsonObject lst = new JsonObject();
			lst.add("Keys", remote == null ? new JsonArray() : remote.getAsJsonArray("Keys").deepCopy());
			return rsp(s64Type, "RspIrStyKeyLst", lst);
		} else if ("CmdIrKeyLearn".equals(strCmd)) {
			JsonObject remote = find(remotes, "Index", cmd.get("Index").getAsString());
			if (remote == null || !cmd.has("Name")) {
				return def(1);
			}
			JsonArray keys = remote.getAsJsonArray("Keys");
			JsonObject key = new JsonObject();
			key.addProperty("Key", nextIndex(keys, "Key"));
			key.addProperty("Name", cmd.get("Name").getAsString());
			keys.add(key);
			return def(0);
		} else if ("CmdIrKeySend".equals(strCmd)) {
			JsonObject remote = find(remotes, "Index", cmd.get("Index").getAsString());
			if (remote == null || find(remote.getAsJsonArray("Keys"), "Key", cmd.get("Key").getAsString()) == null) {
				return def(1);
			}
			ir.add("LastSent", cmd.deepCopy());
			return def(0);
		} else if ("CmdIrLibLst".equals(strCmd)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : libs(dev)) {
				JsonObject one = new JsonObject();
				one.add("Code", e.getAsJsonObject().get("Code"));
				one.add("Name", e.getAsJsonObject().get("Name"));
				list.add(one);
			}
			JsonObject lst = new JsonObject();
			lst.add("Libs", list);
			return rsp(s64Type, "RspIrLibLst", lst);
		} else if (strCmd.startsWith("CmdIrTask") || strCmd.startsWith("CmdIrRule")) {
			boolean bTask = strCmd.startsWith("CmdIrTask");
			String strWhat = bTask ? "Task" : "Rule";
			JsonArray list = array(ir, bTask ? "Tasks" : "Rules");
			int s32Max = ir.has("Ir" + strWhat + "Max") ? ir.get("Ir" + strWhat + "Max").getAsInt() : 8;
			if (strCmd.endsWith("Lst")) {
				JsonObject lst = new JsonObject();
				lst.add(bTask ? "Tasks" : "Rules", list.deepCopy());
				JsonObject out = rsp(s64Type, "RspIr" + strWhat + "Lst", lst);
				out.addProperty("Ir" + strWhat + "Max", s32Max);
				return out;
			}
			boolean bOk;
			if (strCmd.endsWith("Add")) {
				JsonObject remote = cmd.has("Number") ? find(remotes, "Index", cmd.get("Number").getAsString()) : null;
				bOk = list.size() < s32Max && remote != null && cmd.has("Key")
						&& find(remote.getAsJsonArray("Keys"), "Key", cmd.get("Key").getAsString()) != null;
				if (bOk) {
					JsonObject entry = cmd.deepCopy();
					entry.remove("Id");
					entry.addProperty("Index", nextIndex(list));
					list.add(entry);
				}
			} else {
				JsonObject entry = find(list, "Index", cmd.get("Index").getAsString());
				bOk = entry != null && list.remove(entry);
			}
			return status(s64Type, "RspIr" + strWhat + (strCmd.endsWith("Add") ? "Add" : "Del"), bOk);
		}
		return null;
	}

	private JsonObject onfTask(StandInDevice dev, long s64Type, String strCmd, JsonObject cmd, JsonObject onf) {
		if (find(eps(dev), "Id", cmd.has("Id") ? cmd.get("Id").getAsString() : "") == null) {
			return strCmd.endsWith("Lst") ? def(1) : status(s64Type, "RspOnfTask" + strCmd.substring(10), false);
		}
		JsonArray tasks = array(onf, "Tasks");
		int s32Max = onf.has("OnOffTaskMax") ? onf.get("OnOffTaskMax").getAsInt() : 8;
		if ("CmdOnfTaskLst".equals(strCmd)) {
			JsonObject lst = new JsonObject();
			lst.add("Tasks", tasks.deepCopy());
			JsonObject out = rsp(s64Type, "RspOnfTaskLst", lst);
			out.addProperty("OnOffTaskMax", s32Max);
			return out;
		} else if ("CmdOnfTaskAdd".equals(strCmd)) {
			boolean bOk = tasks.size() < s32Max && cmd.has("OnTime") && cmd.has("OffTime");
			if (bOk) {
				JsonObject entry = cmd.deepCopy();
				entry.remove("Id");
				entry.addProperty("Index", nextIndex(tasks));
				tasks.add(entry);
			}
			return status(s64Type, "RspOnfTaskAdd", bOk);
		} else if ("CmdOnfTaskDel".equals(strCmd)) {
			JsonObject entry = find(tasks, "Index", cmd.get("Index").getAsString());
			return status(s64Type, "RspOnfTaskDel", entry != null && tasks.remove(entry));
		}
		return null;
	}

	// ---- state and reply helpers ----------------------------------------------------------------

	private static JsonArray eps(StandInDevice dev) {
		JsonElement eps = dev.m_hmJson.get("Eps");
		if (eps == null || !eps.isJsonArray()) {
			eps = new JsonArray();
			dev.m_hmJson.put("Eps", eps);
		}
		return eps.getAsJsonArray();
	}

	private static JsonArray libs(StandInDevice dev) {
		JsonElement lib = dev.m_hmJson.get("Lib");
		return lib != null && lib.isJsonArray() ? lib.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject state(StandInDevice dev, String key) {
		JsonElement state = dev.m_hmJson.get(key);
		if (state == null || !state.isJsonObject()) {
			state = new JsonObject();
			dev.m_hmJson.put(key, state);
		}
		return state.getAsJsonObject();
	}

	private static JsonArray array(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray()) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static int nextIndex(JsonArray list) {
		return nextIndex(list, "Index");
	}

	private static int nextIndex(JsonArray list, String key) {
		int s32Max = 0;
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key)) {
				s32Max = Math.max(s32Max, o.get(key).getAsInt());
			}
		}
		return s32Max + 1;
	}

	private static JsonObject rsp(long s64Type, String strName, JsonObject body) {
		JsonObject out = new JsonObject();
		out.addProperty("Type", s64Type | 0x80000000L);
		out.add(strName, body);
		return out;
	}

	private static JsonObject status(long s64Type, String strName, boolean bOk) {
		JsonObject body = new JsonObject();
		body.addProperty("Status", bOk);
		return rsp(s64Type, strName, body);
	}

	private static JsonObject def(int s32Status) {
		JsonObject body = new JsonObject();
		body.addProperty("Status", s32Status);
		return rsp(0, "RspDef", body);
	}
}
