/*
 * Stand-in for the firmware of the maker's DVR alarm host (device type 0x85), inside the in-process
 * server stand-in: Pat/SetAlarmState refuses a State outside 0..3 (the generic Pat handling keeps a
 * valid one as the device list reads it), and its peripherals are those of PeripheralFamily. Its
 * settings pages are the generic behaviour over seed/family/dvrgd.json.
 */
package com.seldeto.api;

public class DvrGdFamily extends PeripheralFamily {

	@Override
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		if ("Pat".equals(req.m_strSecond) && "SetAlarmState".equals(req.m_strThird)) {
			int s32State = req.intValue("State", -1);
			if (s32State < 0 || s32State > 3) {
				return new StandInWire.Reply(req).err("03");
			}
		}
		return super.onXml(server, dev, req);
	}
}
