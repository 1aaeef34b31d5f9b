/*
 * Packs an account, an alarm number and a database address and port into one fixed-width request
 * body written through ReverseDataOutput. The values are logged through toString before the buffer
 * is returned.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructTransAlarmVideo {

	/**
	 * One width shared by all three strings, so the body is three 32-wide fields followed by the
	 * 4-byte port.
	 */
	private int STR_SIZE = 32;

	private String account = "";
	private String alarmNumber = "";
	private String dbIp = "";
	/**
	 * Every field starts empty or 0, so an instance with nothing set never hands a null string to
	 * the writers.
	 */
	private int dbPort = 0;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAlarmNumber() {
		return alarmNumber;
	}

	public void setAlarmNumber(String alarmNumber) {
		this.alarmNumber = alarmNumber;
	}

	public String getDbIp() {
		return dbIp;
	}

	public void setDbIp(String dbIp) {
		this.dbIp = dbIp;
	}

	public int getDbPort() {
		return dbPort;
	}

	public void setDbPort(int dbPort) {
		this.dbPort = dbPort;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));

		StreamUtil.writeString(out, account, STR_SIZE);
		StreamUtil.writeString(out, alarmNumber, STR_SIZE);
		// The address alone goes through writeString8859; account and alarm number use
		// writeString.
		StreamUtil.writeString8859(out, dbIp, STR_SIZE);
		out.writeInt(dbPort);

		LogUtil.d("Send : " + toString());
		return baos;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("account  = '").append(account).append('\'');
		sb.append(", alarmNumber  = '").append(alarmNumber).append('\'');
		sb.append(", dbIp = '").append(dbIp).append('\'');
		sb.append(", dbPort = ").append(dbPort);
		sb.append('}');
		return sb.toString();
	}
}
