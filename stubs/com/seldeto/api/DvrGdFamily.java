/*
 * Stand-in for the firmware of the maker's DVR alarm host (device type 0x85), inside the in-process
 * server stand-in: Pat/SetAlarmState changes the arm state that the account's device list shows
 * (State 0 arm, 1 stay, 2 disarm shown as 3, 2, 1; 3 clears the alarm and keeps the state), and its
 * peripherals are those of PeripheralFamily. Its settings pages are the generic behaviour over
 * seed/family/dvrgd.json.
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
			if (s32State != 3) {
				dev.m_s32AlarmState = 3 - s32State;
			}
			return new StandInWire.Reply(req);
		}
		return super.onXml(server, dev, req);
	}
}
