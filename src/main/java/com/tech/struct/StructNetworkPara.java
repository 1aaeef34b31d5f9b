/*
 * Reads and writes a fixed 40-byte network block. readObject expects an input that already reads
 * little-endian, such as the one from StructBase.getDataInput. getByteArrayOutputStream wraps its
 * own ReverseDataOutput. Address parts are kept as int arrays, one entry per part, and turned to
 * and from dotted strings by toIp and fromIp. Reading and writing must keep the same field order.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wired network block of an IPC (answer 0x9101, sent by NMSetNetworkPara). Layout: dhcp int,
 * ip[4], mask[4], gateway[4], mac[6], 2 reserved bytes, dns1[4], dns2[4], port int, changeInfo int.
 */
public class StructNetworkPara extends StructBase {

	/**
	 * These sizes are instance fields, so they must stay declared above the arrays. Initialisers
	 * run in declaration order, and arrays declared earlier would get length 0.
	 */
	private int STR_SIZE_IP = 4;
	private int STR_SIZE_MAC = 6;
	private int STR_SIZE_RESERVED = 2;

	int dhcp;
	int[] ipv4 = new int[STR_SIZE_IP];
	int[] netmask = new int[STR_SIZE_IP];
	int[] gwv4 = new int[STR_SIZE_IP];
	int[] mac = new int[STR_SIZE_MAC];
	/**
	 * The reserved entries are kept from readObject and written back as held.
	 */
	int[] reserved = new int[STR_SIZE_RESERVED];
	int[] dns1 = new int[STR_SIZE_IP];
	int[] dns2 = new int[STR_SIZE_IP];
	int port;
	int changeInfo;

	/**
	 * 4 + 3 * 4 + 6 + 2 + 2 * 4 + 4 + 4 = 40 bytes. NetManage picks the block by this length, so it
	 * must differ from 4, 148, 2980 and 15368.
	 */
	public static int getSize() {
		return 40;
	}

	public int getDhcp() {
		return dhcp;
	}

	public void setDhcp(int dhcp) {
		this.dhcp = dhcp;
	}

	/** The address as "a.b.c.d". */
	public String getIpv4() {
		return toIp(ipv4);
	}

	public void setIpv4(String ip) {
		ipv4 = fromIp(ip);
	}

	public String getNetmask() {
		return toIp(netmask);
	}

	public void setNetmask(String ip) {
		netmask = fromIp(ip);
	}

	public String getGwv4() {
		return toIp(gwv4);
	}

	public void setGwv4(String ip) {
		gwv4 = fromIp(ip);
	}

	public String getDns1() {
		return toIp(dns1);
	}

	public void setDns1(String ip) {
		dns1 = fromIp(ip);
	}

	public String getDns2() {
		return toIp(dns2);
	}

	public void setDns2(String ip) {
		dns2 = fromIp(ip);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setChangeInfo(int changeInfo) {
		this.changeInfo = changeInfo;
	}

	private static String toIp(int[] array) {
		// Only the first four entries are used. fromIp always returns exactly four.
		return String.format("%d.%d.%d.%d", array[0], array[1], array[2], array[3]);
	}

	private static int[] fromIp(String ip) {
		// The dot is escaped because split takes a regex. "192.168.1" gives 192, 168, 1, 0, and
		// parts past the fourth are ignored. trim lets " 10 . 0" parse as 10, 0, while a part that
		// is not a number throws NumberFormatException.
		String[] array = ip.split("\\.");
		int[] ret = new int[4];
		for (int i = 0; i < 4 && i < array.length; i++) {
			ret[i] = Integer.parseInt(array[i].trim());
		}
		return ret;
	}

	@Override
	public void readObject(DataInput in) throws IOException {
		// The read order follows the layout. Each StreamUtil call consumes the next block of the
		// given count.
		dhcp = in.readInt();
		ipv4 = StreamUtil.readByteToInt(in, STR_SIZE_IP);
		netmask = StreamUtil.readByteToInt(in, STR_SIZE_IP);
		gwv4 = StreamUtil.readByteToInt(in, STR_SIZE_IP);
		mac = StreamUtil.readByteToInt(in, STR_SIZE_MAC);
		reserved = StreamUtil.readByteToInt(in, STR_SIZE_RESERVED);
		dns1 = StreamUtil.readByteToInt(in, STR_SIZE_IP);
		dns2 = StreamUtil.readByteToInt(in, STR_SIZE_IP);
		port = in.readInt();
		changeInfo = in.readInt();
	}

	@Override
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		// Each call builds a fresh stream, so the result holds only this block.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		// The write order matches readObject field by field.
		out.writeInt(dhcp);
		StreamUtil.writeIntToByte(out, ipv4);
		StreamUtil.writeIntToByte(out, netmask);
		StreamUtil.writeIntToByte(out, gwv4);
		StreamUtil.writeIntToByte(out, mac);
		StreamUtil.writeIntToByte(out, reserved);
		StreamUtil.writeIntToByte(out, dns1);
		StreamUtil.writeIntToByte(out, dns2);
		// port and changeInfo are full ints, each swapped to little-endian by ReverseDataOutput.
		out.writeInt(port);
		out.writeInt(changeInfo);
		return baos;
	}
}
