/*
 * Holds a fixed array of eight smoke-switch entries, each a 16-wide name plus area and device
 * numbers, and reads or writes them in array order. readObject fills the pre-built entries from a
 * DataInput or a byte array, and getByteArrayOutputStream writes them back through
 * ReverseDataOutput.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructSmokeSwith extends StructBase {
	
	private int SMOKE_SWITH_SIZE = 8;
	
	/**
	 * Sized from SMOKE_SWITH_SIZE, which must stay declared above this line: instance fields
	 * initialize in textual order, so if it were moved below, it would still be 0 here.
	 */
	SmokeSwith[] stSmokeSwith = new SmokeSwith[SMOKE_SWITH_SIZE];
	
	public StructSmokeSwith(){
		// Every slot gets an entry up front because readObject calls into the existing objects
		// rather than creating them. An array passed to setStSmokeSwith with fewer than eight
		// slots makes both the read and the write loop throw.
		for(int i=0; i<SMOKE_SWITH_SIZE; i++){
			stSmokeSwith[i] = new SmokeSwith();
		}
	}
	
	public class SmokeSwith {
		private int STR_SIZE_NAME = 16;
		
		String devName = "";
		int areaNo;
		int devNo;
		

		public String getDevName() {
			return devName;
		}

		public void setDevName(String devName) {
			this.devName = devName;
		}

		public int getAreaNo() {
			return areaNo;
		}

		public void setAreaNo(int areaNo) {
			this.areaNo = areaNo;
		}

		public int getDevNo() {
			return devNo;
		}

		public void setDevNo(int devNo) {
			this.devNo = devNo;
		}

		public void readObject(DataInput in) throws IOException {
			devName = StreamUtil.readString8859(in, STR_SIZE_NAME);
			areaNo = in.readInt();
			devNo = in.readInt();
		}

		public void writeObject(DataOutput out) throws IOException {
			StreamUtil.writeString8859(out, devName, STR_SIZE_NAME);
			out.writeInt(areaNo);
			out.writeInt(devNo);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append(getClass().getSimpleName()).append("{");
			sb.append("devName = '").append(devName).append('\'');
			sb.append(", areaNo = ").append(areaNo);
			sb.append(", devNo = ").append(devNo);
			sb.append("}, ");
			return sb.toString();
		}
	}
	
	public static int getSize() {
		// 24 bytes per entry (16 for the name and 4 each for two ints) times 8 entries, 192 in
		// all.
		return 24 *8;
	}

	public SmokeSwith[] getStSmokeSwith() {
		return stSmokeSwith;
	}

	public void setStSmokeSwith(SmokeSwith[] stSmokeSwith) {
		this.stSmokeSwith = stSmokeSwith;
	}

	public void readObject(DataInput in) throws IOException {
		for (int i = 0; i < SMOKE_SWITH_SIZE; i++) {
			stSmokeSwith[i].readObject(in);
		}
	}
	
	public void readObject(byte[] data) throws IOException {
		readObject(getDataInput(data));
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		for (int i = 0; i < SMOKE_SWITH_SIZE; i++) {
			stSmokeSwith[i].writeObject(out);
		}
		return baos;
	}
}
