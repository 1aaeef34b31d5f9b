/*
 * Decodes a replay timeline for one date. readObject reads a count, then year, month and day, then
 * that many StructTime spans, and turns each span's start and end into seconds since midnight.
 * addReplayTimeLine appends spans from values already in seconds, and toString prints the first
 * num spans.
 */
package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructReplayTimeLine {
	int num;
	short year;
	byte mon;
	byte day;
	List<StructTime> listTime = new ArrayList<StructTime>();

	public class StructTime {
		short hourS;
		byte minS;
		byte secS;
		short hourE;
		byte minE;
		byte secE;

		int timeS;
		int timeE;

		public short getHourS() {
			return hourS;
		}

		public void setHourS(short hourS) {
			this.hourS = hourS;
		}

		public byte getMinS() {
			return minS;
		}

		public void setMinS(byte minS) {
			this.minS = minS;
		}

		public byte getSecS() {
			return secS;
		}

		public void setSecS(byte secS) {
			this.secS = secS;
		}

		public short getHourE() {
			return hourE;
		}

		public void setHourE(short hourE) {
			this.hourE = hourE;
		}

		public byte getMinE() {
			return minE;
		}

		public void setMinE(byte minE) {
			this.minE = minE;
		}

		public byte getSecE() {
			return secE;
		}

		public void setSecE(byte secE) {
			this.secE = secE;
		}

		public int getTimeS() {
			return timeS;
		}

		public void setTimeS(int timeS) {
			this.timeS = timeS;
		}

		public int getTimeE() {
			return timeE;
		}

		public void setTimeE(int timeE) {
			this.timeE = timeE;
		}

		public void readObject(DataInput in) throws IOException {
			hourS = in.readShort();
			minS = in.readByte();
			secS = in.readByte();
			hourE = in.readShort();
			minE = in.readByte();
			secE = in.readByte();

			// Example: 13:05:30 gives 13*3600 + 5*60 + 30 = 47130. The byte fields are signed, so
			// a value above 127 read here would be negative.
			timeS = hourS * 3600 + minS * 60 + secS;
			timeE = hourE * 3600 + minE * 60 + secE;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("timeS  = ").append(hourS).append(":").append(minS)
					.append(":").append(secS).append("-->").append(timeS)
					.append(", timeE  = ").append(hourE).append(":")
					.append(minE).append(":").append(secE).append("-->")
					.append(timeE);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Only the second counts are set; the hour, minute and second fields stay 0, and num is not
	 * changed.
	 */
	public void addReplayTimeLine(int startTime, int endTime) {
		StructTime stTime = new StructTime();
		stTime.setTimeS(startTime);
		stTime.setTimeE(endTime);

		listTime.add(stTime);
	}

	public List<StructTime> getListTime() {
		return listTime;
	}

	public void setListTime(List<StructTime> listTime) {
		this.listTime = listTime;
	}

	public short getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = (short) year;
	}

	public byte getMon() {
		return mon;
	}

	public void setMon(int mon) {
		this.mon = (byte) mon;
	}

	public byte getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = (byte) day;
	}

	public void readObject(DataInput in) throws IOException {
		// num is the span count from the input and also bounds the toString loop; a zero or
		// negative count reads no spans.
		num = in.readInt();
		year = in.readShort();
		mon = in.readByte();
		day = in.readByte();

		// Spans are appended to the existing list, so a second readObject call adds to the spans
		// already held.
		for (int i = 0; i < num; i++) {
			StructTime stTime = new StructTime();
			stTime.readObject(in);
			listTime.add(stTime);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("num  = ").append(num);

		String strTime = "";
		// Loops over num, not listTime.size(): spans added through addReplayTimeLine beyond num
		// are not printed, and a list from setListTime that is shorter than num makes get throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < num; i++) {
			strTime += listTime.get(i).toString();
		}

		sb.append(", ").append(strTime);
		sb.append('}');
		return sb.toString();
	}
}
