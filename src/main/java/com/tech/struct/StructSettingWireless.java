package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of wireless slots: the codes (list) or, for Wi-Fi switches, the switches with their MAC.
 * offset is where the next page starts.
 */
public class StructSettingWireless {

	private List<String> list = new ArrayList<String>();
	private List<WifiSwitch> wifiSwitchList = new ArrayList<WifiSwitch>();
	private int offset;
	private int total;
	private boolean isReqContinue;
	private int errNo;

	public static class WifiSwitch {
		private String mac;

		public WifiSwitch(String mac) {
			this.mac = mac;
		}

		public String getMac() {
			return mac;
		}
	}

	public List<String> getList() {
		return list;
	}

	public List<WifiSwitch> getWifiSwitchList() {
		return wifiSwitchList;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isReqContinue() {
		return isReqContinue;
	}

	public void setIsReqContinue(boolean isReqContinue) {
		this.isReqContinue = isReqContinue;
	}

	public int getErrNo() {
		return errNo;
	}

	public void setErrNo(int errNo) {
		this.errNo = errNo;
	}
}
