package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;

/**
 * The 8-byte header in front of every binary packet, little-endian: head 0xAA55, command, payload
 * length (0xFFFF = the command timed out), reserved. All fields are unsigned 16-bit.
 */
public class StructHeader extends StructBase {

	int head;
	int command;
	int length;
	int reserved;

	public static int getSize() {
		return 8;
	}

	public int getCommand() {
		return command;
	}

	public int getLength() {
		return length;
	}

	@Override
	public void readObject(DataInput in) throws IOException {
		head = in.readShort() & 0xffff;
		command = in.readShort() & 0xffff;
		length = in.readShort() & 0xffff;
		reserved = in.readShort() & 0xffff;
	}
}
