/*
 * Part of the in-process server stand-in: the platform's record of where a device has been. The JSON action
 * getHistoryPos (NMReqServerJson, cmd 0xF37) answers the positions of devId between beginDt and endDt
 * ("yyyy-MM-dd HH:mm:ss"), oldest first, from offset, at most expectNum, with the request's userData:
 * {"userData":…,"ret":0,"total":n,"items":[{"lat":…,"lng":…,"dt":…}]}; ret 1 for a device the server does not
 * know. The positions are the device's seed "json": {"HistoryPos": [{"lat","lng","minutesAgo"}]}, dated
 * minutesAgo before the stand-in was loaded.
 */
package com.seldeto.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class StandInHistory {
	private static final long SEED_TIME = System.currentTimeMillis();

	private StandInHistory() {
	}

	public static boolean isHistoryPos(JsonObject req) {
		return req.has("action") && "getHistoryPos".equals(req.get("action").getAsString());
	}

	public static String answer(StandInServer server, JsonObject req) {
		JsonObject reply = new JsonObject();
		reply.add("userData", req.get("userData"));
		StandInDevice dev = server.device(req.has("devId") && !req.get("devId").isJsonNull() ? req.get("devId").getAsString() : null);
		if (dev == null) {
			reply.addProperty("ret", 1);
			return reply.toString();
		}
		String strBegin = req.has("beginDt") ? req.get("beginDt").getAsString() : "";
		String strEnd = req.has("endDt") ? req.get("endDt").getAsString() : "9999";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		List<JsonObject> listFound = new ArrayList<JsonObject>();
		JsonElement seeded = dev.m_hmJson.get("HistoryPos");
		if (seeded != null && seeded.isJsonArray()) {
			for (JsonElement e : seeded.getAsJsonArray()) {
				JsonObject pos = e.getAsJsonObject();
				String strDt = format.format(new Date(SEED_TIME - 60000L * pos.get("minutesAgo").getAsLong()));
				if (strDt.compareTo(strBegin) >= 0 && strDt.compareTo(strEnd) <= 0) {
					JsonObject item = new JsonObject();
					item.add("lat", pos.get("lat"));
					item.add("lng", pos.get("lng"));
					item.addProperty("dt", strDt);
					listFound.add(item);
				}
			}
		}
		listFound.sort((a, b) -> a.get("dt").getAsString().compareTo(b.get("dt").getAsString()));
		int s32Offset = req.has("offset") ? req.get("offset").getAsInt() : 0;
		int s32Expect = req.has("expectNum") ? req.get("expectNum").getAsInt() : listFound.size();
		JsonArray items = new JsonArray();
		for (int i = Math.max(0, s32Offset); i < listFound.size() && items.size() < s32Expect; i++) {
			items.add(listFound.get(i));
		}
		reply.addProperty("ret", 0);
		reply.addProperty("total", listFound.size());
		reply.add("items", items);
		return reply.toString();
	}
}
