/*
 * Collects the results of one log query: addLog wraps each record's fields in a StructSingleLog
 * and appends it to a shared list. Beside that list, the outer object carries paging and status
 * values (total, offset, continue flag, error number and log type) that callers set and read.
 * Nothing here parses or serializes bytes; every value arrives through addLog or the setters.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructLogEvent {
	/**
	 * Starts empty and grows only through addLog; setM_list can swap it out, and a null passed
	 * there makes the next addLog throw NullPointerException.
	 */
	private List<StructSingleLog> m_listStructXmlParam = new ArrayList<StructLogEvent.StructSingleLog>();

	private int logType;
	private int total = 0;
	private int offset = 0;
	private boolean m_bReqContinue = false;
	private int errNum;

	public void addLog(String time, String cid, int num, int optCode,
			int optType, String operator, int logEvent, String areaName,
			String devName) {
		// StructSingleLog is an inner, non-static class, so each entry is created against this
		// StructLogEvent; code outside must use outer.new StructSingleLog(...) to build one.
		StructSingleLog stLog = new StructSingleLog(time, cid, num, optCode,
				optType, operator, logEvent, areaName, devName);
		m_listStructXmlParam.add(stLog);

	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public boolean isM_bReqContinue() {
		return m_bReqContinue;
	}

	public void setM_bReqContinue(boolean m_bReqContinue) {
		this.m_bReqContinue = m_bReqContinue;
	}

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes to it show up in this object.
	 */
	public List<StructSingleLog> getM_list() {
		return m_listStructXmlParam;
	}

	public void setM_list(List<StructSingleLog> m_listStructXmlParam) {
		this.m_listStructXmlParam = m_listStructXmlParam;
	}

	/**
	 * Each record's fields are fixed by the constructor; area and device names have getters but no
	 * setters.
	 */
	public class StructSingleLog {
		private String logTime;
		private String logCid;
		private int zoneNum;
		private int optCode; // 操作事件类型
		private int optType; // 操作者 用户类型
		private String operator; // 操作者用户 ID 号
		private int logEvent; // 具体事件内容代码
		private String areaName;
		private String devName;

		public StructSingleLog(String time, String cid, int num, int optCode,
				int optType, String operator, int logEvent, String areaName,
				String devName) {
			this.logTime = time;
			this.logCid = cid;
			// The num argument lands in zoneNum, which is reached only through getLogNum and
			// setLogNum.
			this.zoneNum = num;
			this.optCode = optCode;
			this.optType = optType;
			this.operator = operator;
			this.logEvent = logEvent;
			this.areaName = areaName;
			this.devName = devName;
		}

		public String getAreaName() {
			return areaName;
		}

		public String getDevName() {
			return devName;
		}

		public String getLogTime() {
			return logTime;
		}

		public void setLogTime(String logTime) {
			this.logTime = logTime;
		}

		public String getLogCid() {
			return logCid;
		}

		public void setLogCid(String logCid) {
			this.logCid = logCid;
		}

		public int getLogNum() {
			return zoneNum;
		}

		public void setLogNum(int logNum) {
			this.zoneNum = logNum;
		}

		public int getOptCode() {
			return optCode;
		}

		public void setOptCode(int optCode) {
			this.optCode = optCode;
		}

		public int getOptType() {
			return optType;
		}

		public void setOptType(int optType) {
			this.optType = optType;
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		public int getLogEvent() {
			return logEvent;
		}

		public void setLogEvent(int logEvent) {
			this.logEvent = logEvent;
		}
	}
}
