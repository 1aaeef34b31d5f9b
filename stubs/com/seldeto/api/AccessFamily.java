/*
 * Stand-in for the firmware of the maker's access-control unit (device type 0x83), inside the
 * in-process server stand-in. It answers the access-control frames the app sends with NMReqBin
 * (12 head bytes, soh, addr, cid1, cid2, length, info, CRC, eot): 0x48 logs in with the password
 * in info (seeded as labels "Access" Pwd), 0x49 opens door 1 or 2 ("F101EE" / "F102EE") once
 * logged in. The reply (0xA107) carries the unit's return code: 0 done, 0xE1 wrong password,
 * 3 not logged in, 4 unknown command. Doors opened are counted in labels "Access" Door1/Door2.
 * No lock is reached.
 */
package com.seldeto.api;

import java.util.LinkedHashMap;

public class AccessFamily extends DeviceFamily {
	private static final int HEAD = 12;

	@Override
	public StandInServer.Packet onBinary(StandInServer server, StandInDevice dev, String name, byte[] payload) {
		if (!"ReqBin".equals(name) || payload == null || payload.length < HEAD + 5) {
			return null;
		}
		LinkedHashMap<String, String> access = dev.labels("Access");
		int s32Cid2 = payload[HEAD + 3] & 0xFF;
		int s32Length = Math.min(payload[HEAD + 4] & 0xFF, payload.length - HEAD - 5);
		String strInfo = new String(payload, HEAD + 5, s32Length, StandInWire.LATIN1);
		int s32Rtn;
		if (s32Cid2 == 0x48) {
			boolean bOk = StandInWire.valueOf(access.get("Pwd")).equals(strInfo);
			access.put("LoggedIn", bOk ? "1" : "0");
			s32Rtn = bOk ? 0 : 0xE1;
		} else if (s32Cid2 == 0x49 && strInfo.length() == 6 && strInfo.startsWith("F1") && strInfo.endsWith("EE")) {
			if (!"1".equals(access.get("LoggedIn"))) {
				s32Rtn = 3;
			} else {
				String strDoor = "Door" + StandInWire.toInt(strInfo.substring(2, 4), 0);
				access.put(strDoor, String.valueOf(StandInWire.toInt(access.get(strDoor), 0) + 1));
				s32Rtn = 0;
			}
		} else {
			s32Rtn = 4;
		}
		byte[] frame = { 1, 1, 0x40, (byte) s32Rtn, 0, 0, 0, 13 };
		return StandInServer.Packet.binary(dev.m_strId, 0xA107,
				StandInWire.concat(StandInWire.field(dev.m_strId, HEAD), StandInWire.intLe(0), frame));
	}
}
