/*
 * Stand-in for the firmware of the maker's HiFi alarm host (device type 0x64), inside the
 * in-process server stand-in: the player's keys change the status that GetHiFiStatus reports
 * (power, play, source, sound effect, mute, volume), SetAlarmStatus changes the arm state the
 * device list shows, and its switch peripherals are those of PeripheralFamily. No speaker is
 * reached.
 */
package com.seldeto.api;

import java.util.LinkedHashMap;

public class HifiFamily extends PeripheralFamily {
	private static final String STATUS = "Host/HiFiStatus";
	private static final int VOLUME_MAX = 30;

	@Override
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		if ("Host".equals(req.m_strSecond) && "CtrlHiFi".equals(req.m_strThird)) {
			return key(dev, req);
		}
		if ("Host".equals(req.m_strSecond) && "SetAlarmStatus".equals(req.m_strThird)) {
			// DevStatus ARM|0, DISARM|1, STAY|2, CLEAR|3; the list shows 3 arm, 1 disarm, 2 stay
			int s32Status = req.intValue("DevStatus", 3);
			if (s32Status != 3) {
				dev.m_s32AlarmState = s32Status == 0 ? 3 : s32Status;
			}
			return new StandInWire.Reply(req);
		}
		return super.onXml(server, dev, req);
	}

	/**
	 * KeyValue: 1 power on, 2 power off, 3..8 source (Type 0 Bluetooth, 1 USB, 2 FM, 3 VCD, 4 TV,
	 * 5 AUX), 9 PSET (no effect), 10 3D and 11 SUB sound effect (again: none), 12 mute on/off,
	 * 13/14 volume up/down, 15/16 previous/next track, 17 play/pause. Keys other than power need
	 * the power on.
	 */
	private StandInWire.Reply key(StandInDevice dev, StandInWire.Request req) {
		LinkedHashMap<String, String> status = dev.labels(STATUS);
		int s32Key = req.intValue("KeyValue", 0);
		boolean bPower = value(status, "Power") == 1;
		StandInWire.Reply reply = new StandInWire.Reply(req);
		if (s32Key == 1 || s32Key == 2) {
			status.put("Power", StandInWire.s32(s32Key == 1 ? 1 : 0));
			if (s32Key == 2) {
				status.put("Play", StandInWire.s32(0));
			}
			return reply;
		}
		if (!bPower || s32Key < 3 || s32Key > 17) {
			return reply.err("01");
		}
		if (s32Key <= 8) {
			status.put("Type", StandInWire.s32(s32Key - 3));
		} else if (s32Key == 10 || s32Key == 11) {
			int s32Effect = s32Key == 10 ? 1 : 2;
			status.put("SoundEffects", StandInWire.s32(value(status, "SoundEffects") == s32Effect ? 0 : s32Effect));
		} else if (s32Key == 12) {
			status.put("Silent", StandInWire.s32(value(status, "Silent") == 1 ? 0 : 1));
		} else if (s32Key == 13 || s32Key == 14) {
			int s32Volume = value(status, "Volume") + (s32Key == 13 ? 1 : -1);
			status.put("Volume", StandInWire.s32(Math.max(0, Math.min(VOLUME_MAX, s32Volume))));
		} else if (s32Key == 17) {
			status.put("Play", StandInWire.s32(value(status, "Play") == 1 ? 0 : 1));
		} else if (s32Key == 15 || s32Key == 16) {
			int s32Track = value(status, "Track") + (s32Key == 16 ? 1 : -1);
			status.put("Track", StandInWire.s32(Math.max(1, s32Track)));
			status.put("Play", StandInWire.s32(1));
		}
		return reply;
	}

	private static int value(LinkedHashMap<String, String> status, String label) {
		return StandInWire.toInt(StandInWire.valueOf(status.get(label)), 0);
	}
}
