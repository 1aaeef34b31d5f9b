package com.tech.struct;

/**
 * Result of a WlsStudy (code learning): the 9-digit code ("000000000" = none), the device type
 * index and the error number.
 */
public class StructSettingWirelessAutoCode {

	private String code;
	private int type;
	private int errNo;

	public StructSettingWirelessAutoCode(String code, int type, int errNo) {
		this.code = code;
		this.type = type;
		this.errNo = errNo;
	}

	public String getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public int getErrNo() {
		return errNo;
	}
}
