package com.tech.struct;

import com.tech.io.ReverseDataInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the binary device structures. Subclasses override the methods for the blocks they carry;
 * the defaults read and write nothing.
 */
public class StructBase {

	public void readObject(DataInput in) throws IOException {
	}

	public void readObject(byte[] data) throws IOException {
		readObject(getDataInput(data));
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		return new ByteArrayOutputStream();
	}

	/**
	 * A little-endian reader over the whole array.
	 */
	protected DataInput getDataInput(byte[] data) {
		return new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(data)));
	}
}
