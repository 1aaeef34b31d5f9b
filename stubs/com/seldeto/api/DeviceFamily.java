/*
 * Stand-in for the firmware behaviour of one family of the maker's devices (alarm panels, cameras,
 * gateways …), inside the in-process server stand-in. The base class answers nothing itself: every
 * method returns null, and the server then uses the generic behaviour of StandInDevice (Set stores,
 * Get answers, list commands page stored lists). A family that needs device-specific answers
 * subclasses this in its own file and is named in seed/families.list (see stubs/com/seldeto/api/SERVER.md).
 */
package com.seldeto.api;

import com.google.gson.JsonObject;

public class DeviceFamily {

	/**
	 * An XML command for a device of this family: Host/Home/Client requests sent with 0xA106 (or
	 * through the device's own access point), and Pat requests that carry the device's DevId.
	 * @return the reply, or null for the generic behaviour
	 */
	public StandInWire.Reply onXml(StandInServer server, StandInDevice dev, StandInWire.Request req) {
		return null;
	}

	/**
	 * A JSON request: {"Cmd":n,…} from NMReqDeviceJson, or {"Id":…,"Data":[{"Type":t,…}]} from
	 * NMReqJson/NMReqServerJson.
	 * @return the reply JSON text, or null for the generic behaviour
	 */
	public String onJson(StandInServer server, StandInDevice dev, JsonObject req) {
		return null;
	}

	/**
	 * A binary call: name is the NetCore method without "NM" (GetWifiNetworkPara, SetCameraPara,
	 * GetDevInfo, GetSmokeDevGroup, CtrlSmoke, ReqBin, FromatHdd, SetPtz …), payload the bytes it
	 * was given (for CtrlSmoke and SetPtz: two little-endian ints).
	 * @return the reply packet (StandInServer.Packet.binary(…)), or null for the generic behaviour
	 */
	public StandInServer.Packet onBinary(StandInServer server, StandInDevice dev, String name, byte[] payload) {
		return null;
	}
}
