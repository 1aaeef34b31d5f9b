/*
 * Plain holder for one paired device, with separate id and name pairs for zone, remote and switch.
 * Nothing here ties devType to the pair that is filled. Each field is set independently without
 * checks.
 */
package com.tech.struct;

/**
 * One paired wireless device of a panel: devType 1 zone (sensor), 2 remote, 3 switch.
 */
public class StructMainPanelParaMux {

	private int devType;
	/**
	 * zoneNum is an int that stays 0 until set.
	 */
	private int zoneNum;
	private String zoneID;
	private String zoneName;
	private String remoteID;
	private String remoteName;
	private String switchID;
	private String switchName;

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public int getZoneNum() {
		return zoneNum;
	}

	public void setZoneNum(int zoneNum) {
		this.zoneNum = zoneNum;
	}

	public String getZoneID() {
		return zoneID;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public String getSwitchID() {
		return switchID;
	}

	public void setSwitchID(String switchID) {
		this.switchID = switchID;
	}

	public String getSwitchName() {
		return switchName;
	}

	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}
}
