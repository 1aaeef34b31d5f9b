/*
 * Plain holder for one alarm's fields, set and read through accessors with no checks or
 * conversion. The strings stay null and relateCh stays 0 until their setters are called.
 */
package com.tech.struct;

/**
 * One alarm as the alarm video screens show it.
 */
public class StructAlarmInfo {

	private String alarmDevId;
	private String alarmDevAlias;
	private String alarmSubDevAlias;
	private String alarmCodeName;
	/**
	 * The time is kept as a string exactly as given and is never parsed here.
	 */
	private String alarmTime;
	private String relateIpcId;
	/**
	 * relateCh defaults to 0 when never set, and the default cannot be told apart from a channel
	 * set to 0.
	 */
	private int relateCh;

	public String getAlarmDevId() {
		return alarmDevId;
	}

	public void setAlarmDevId(String alarmDevId) {
		this.alarmDevId = alarmDevId;
	}

	public String getAlarmDevAlias() {
		return alarmDevAlias;
	}

	public void setAlarmDevAlias(String alarmDevAlias) {
		this.alarmDevAlias = alarmDevAlias;
	}

	public String getAlarmSubDevAlias() {
		return alarmSubDevAlias;
	}

	public void setAlarmSubDevAlias(String alarmSubDevAlias) {
		this.alarmSubDevAlias = alarmSubDevAlias;
	}

	public String getAlarmCodeName() {
		return alarmCodeName;
	}

	public void setAlarmCodeName(String alarmCodeName) {
		this.alarmCodeName = alarmCodeName;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getRelateIpcId() {
		return relateIpcId;
	}

	public void setRelateIpcId(String relateIpcId) {
		this.relateIpcId = relateIpcId;
	}

	public int getRelateCh() {
		return relateCh;
	}

	public void setRelateCh(int relateCh) {
		this.relateCh = relateCh;
	}
}
