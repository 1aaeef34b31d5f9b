/*
 * Stand-in for the firmware of the maker's cameras (IPC and fisheye), inside the in-process server
 * stand-in: formatting the memory card empties it, so the device info read next shows it free.
 * Everything else is the generic behaviour (the camera's binary blocks are stored as they are set).
 */
package com.seldeto.api;

public class IpcFamily extends DeviceFamily {
	/** Offset of the first block device in the DevInfo blob (after the 128-byte version block). */
	private static final int BLOCK = 128;

	@Override
	public StandInServer.Packet onBinary(StandInServer server, StandInDevice dev, String name, byte[] payload) {
		if (!"FromatHdd".equals(name)) {
			return null;
		}
		byte[] info = server.blob(dev, "DevInfo").clone();
		if (info.length >= BLOCK + 12) {
			// exist = 2 (normal), free space = capacity
			System.arraycopy(StandInWire.intLe(2), 0, info, BLOCK, 4);
			System.arraycopy(info, BLOCK + 4, info, BLOCK + 8, 4);
			dev.m_hmBinary.put("DevInfo", info);
		}
		return StandInServer.Packet.binary(dev.m_strId, 0xA101, StandInWire.intLe(0));
	}
}
