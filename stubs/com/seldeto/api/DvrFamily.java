/*
 * Stand-in for the firmware of the maker's DVRs, inside the in-process server stand-in: the alarm
 * phones (a list of numbers and a repeat count), the version info (answered, not stored), the disk
 * format, the ONVIF camera search (found cameras are sent as OnvifNewDevice after the answer), the
 * edit of a video channel, and the smoke-switch view of the device list (AreaDevList). Everything
 * else is the generic behaviour.
 */
package com.seldeto.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DvrFamily extends DeviceFamily {

	@SuppressWarnings("unchecked")
	@Override
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		String t = req.m_strThird;
		if ("Client".equals(req.m_strSecond) && "GetPhone".equals(t)) {
			StandInWire.Reply reply = dev.page(req, list(dev, "Client/Phone"));
			reply.put("RepeatCnt", dev.labels("Client/Phone").get("RepeatCnt"));
			return reply;
		}
		if ("Client".equals(req.m_strSecond) && "SetPhone".equals(t)) {
			List<Object> phones = list(dev, "Client/Phone");
			if (req.intValue("Type", 0) == 0) {
				dev.labels("Client/Phone").put("RepeatCnt", req.raw("RepeatCnt"));
			} else {
				int s32Pos = req.intValue("Pos", -1);
				if (s32Pos < 0 || s32Pos >= phones.size()) {
					return new StandInWire.Reply(req).err("03");
				}
				((Map<String, Object>) phones.get(s32Pos)).put("Tel", req.raw("Tel"));
			}
			return new StandInWire.Reply(req);
		}
		if ("FormatHardDisk".equals(t)) {
			List<Object> disks = list(dev, "Client/HardDiskList");
			int s32Pos = req.intValue("Pos", -1);
			if (s32Pos < 0 || s32Pos >= disks.size()) {
				return new StandInWire.Reply(req).err("03");
			}
			Map<String, Object> disk = (Map<String, Object>) disks.get(s32Pos);
			disk.put("UnusedVol", disk.get("TotalVol"));
			disk.put("Status", "S32,0,255|2");
			return new StandInWire.Reply(req);
		}
		if ("OnvifSearch".equals(t)) {
			if (req.intValue("Status", 1) == 0) {
				for (Object item : list(dev, "Client/OnvifDevice")) {
					StandInWire.Reply found = new StandInWire.Reply("Client", "OnvifNewDevice");
					for (Map.Entry<String, Object> e : ((Map<String, Object>) item).entrySet()) {
						found.put(e.getKey(), e.getValue());
					}
					push(StandInServer.Packet.xml(dev.m_strId, found));
				}
			}
			return new StandInWire.Reply(req);
		}
		if ("OnvifEdit".equals(t)) {
			for (Object item : list(dev, "Client/ChInfo")) {
				Map<String, Object> ch = (Map<String, Object>) item;
				if (StandInWire.valueOf(String.valueOf(ch.get("Ch"))).equals(req.value("Ch"))) {
					for (Map.Entry<String, String> e : req.m_hmLabels.entrySet()) {
						if (!"Ch".equals(e.getKey()) && req.has(e.getKey())) {
							ch.put(e.getKey(), e.getValue());
						}
					}
					ch.put("Mode", "S32,0,1|1");
					return new StandInWire.Reply(req);
				}
			}
			return new StandInWire.Reply(req).err("03");
		}
		if ("Client".equals(req.m_strSecond) && "P2pDevInfo".equals(t)) {
			StandInWire.Reply reply = new StandInWire.Reply(req);
			reply.m_hmLabels.putAll(dev.labels("Client/P2pDevInfo"));
			return reply;
		}
		if ("Home".equals(req.m_strSecond) && "AreaDevList".equals(t)) {
			return dev.page(req, list(dev, "Home/DevList"));
		}
		return null;
	}

	private static List<Object> list(StandInDevice dev, String key) {
		List<Object> list = dev.m_hmLists.get(key);
		if (list == null) {
			list = new ArrayList<Object>();
			dev.m_hmLists.put(key, list);
		}
		return list;
	}

	/** Sends a packet to the app's server connections after the answer being made. */
	static void push(final StandInServer.Packet packet) {
		StandInHandle.post(new Runnable() {
			@Override
			public void run() {
				for (StandInHandle h : StandInHandle.all(StandInHandle.KIND_NM)) {
					if (h.m_bRunning && h.m_s32Type != 0) {
						h.deliver(packet);
					}
				}
			}
		});
	}
}
