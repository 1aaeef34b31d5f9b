/*
 * Wraps another DataOutput and byte-swaps each short, char, int and long before passing it on.
 * With a big-endian DataOutputStream underneath, the bytes come out low byte first. writeBytes and
 * writeUTF pass through unchanged, so the two-byte length at the start of writeUTF stays in the
 * wrapped output's own order.
 */
package com.tech.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * DataOutput that writes multi-byte numbers little-endian (low byte first), the byte order of the
 * device structures. Bytes and byte arrays pass through unchanged.
 */
public class ReverseDataOutput implements DataOutput {

	private DataOutput m_out;

	public ReverseDataOutput(DataOutput out) {
		m_out = out;
	}

	@Override
	public void write(int b) throws IOException {
		m_out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		m_out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		m_out.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException {
		m_out.writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException {
		m_out.writeByte(v);
	}

	@Override
	public void writeShort(int v) throws IOException {
		// For example, writeShort(0x1234) swaps the value to 0x3412, and a big-endian writer below
		// then emits 0x34, 0x12.
		m_out.writeShort(Short.reverseBytes((short) v));
	}

	@Override
	public void writeChar(int v) throws IOException {
		m_out.writeChar(Character.reverseBytes((char) v));
	}

	@Override
	public void writeInt(int v) throws IOException {
		m_out.writeInt(Integer.reverseBytes(v));
	}

	@Override
	public void writeLong(long v) throws IOException {
		m_out.writeLong(Long.reverseBytes(v));
	}

	@Override
	public void writeFloat(float v) throws IOException {
		// Floats and doubles go through the swapping writeInt and writeLong, so their bit patterns
		// are reversed too.
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	@Override
	public void writeBytes(String s) throws IOException {
		m_out.writeBytes(s);
	}

	@Override
	public void writeChars(String s) throws IOException {
		// This goes through this.writeChar rather than m_out.writeChars, so each char is swapped.
		for (int i = 0; i < s.length(); i++) {
			writeChar(s.charAt(i));
		}
	}

	@Override
	public void writeUTF(String s) throws IOException {
		m_out.writeUTF(s);
	}
}
