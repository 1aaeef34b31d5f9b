package com.tech.io;

import java.io.DataInput;
import java.io.IOException;

/**
 * DataInput that reads multi-byte numbers little-endian (low byte first), as the devices send them.
 * Every call reads straight from the wrapped input, with no buffering or read-ahead, so the caller can
 * go on reading the underlying stream after it.
 */
public class ReverseDataInput implements DataInput {

	private DataInput m_in;

	public ReverseDataInput(DataInput in) {
		m_in = in;
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		m_in.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		m_in.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return m_in.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return m_in.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return m_in.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return m_in.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException {
		return Short.reverseBytes(m_in.readShort());
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xffff;
	}

	@Override
	public char readChar() throws IOException {
		return Character.reverseBytes(m_in.readChar());
	}

	@Override
	public int readInt() throws IOException {
		return Integer.reverseBytes(m_in.readInt());
	}

	@Override
	public long readLong() throws IOException {
		return Long.reverseBytes(m_in.readLong());
	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readLine() throws IOException {
		return m_in.readLine();
	}

	@Override
	public String readUTF() throws IOException {
		return m_in.readUTF();
	}
}
