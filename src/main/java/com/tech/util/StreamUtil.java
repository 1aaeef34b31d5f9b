/*
 * Reads and writes fixed-layout binary fields over DataInput/DataOutput. Int arrays travel as one
 * unsigned byte per element. Strings fill a fixed byte count in a chosen charset, zero-padded on
 * write and trimmed on read. Floats are written little-endian. Reader and writer must agree on
 * lengths and charset for a field to round-trip.
 */
package com.tech.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StreamUtil {

	
	/**
	 * 把int数组的每个元素按一个字节写入输出流
	 */
	public static void writeIntToByte(DataOutput out, int[] strVale)
			throws IOException {
		for (int i = 0; i < strVale.length; i++) {
			// writeByte keeps only the low 8 bits, so 300 is written as 44 and -1 as 255.
			out.writeByte(strVale[i]);
		}
	}

	/**
	 * 把int二维数组的每个元素按一个字节写入输出流
	 */
	public static void writeIntIntToByte(DataOutput out, int[][] strVale)
			throws IOException {
		for (int i = 0; i < strVale.length; i++) {
			for (int j = 0; j < strVale[i].length; j++) {
				out.writeByte(strVale[i][j]);
			}
		}
	}

	/**
	 * 把字节转换成int类型
	 */
	public static int[] readByteToInt(DataInput in, int len) throws IOException {

		int[] strInt = new int[len];

		for (int i = 0; i < len; i++) {
			// The mask undoes sign extension, so a stored 255 reads back as 255 rather than -1.
			strInt[i] = in.readByte() & 0xff;
		}

		return strInt;
	}

	/**
	 * 把字节转换成int类型 二维数组
	 */
	public static int[][] readByteToIntInt(DataInput in, int len1, int len2)
			throws IOException {

		// Reads len1*len2 bytes row by row, the same order writeIntIntToByte writes them.
		int[][] strInt = new int[len1][len2];

		for (int i = 0; i < len1; i++) {
			for (int j = 0; j < len2; j++) {
				strInt[i][j] = in.readByte() & 0xff;
			}

		}

		return strInt;
	}

	/**
	 * 从字节流中读出指定长度并转换成字符串 ISO-8859-1方式并去掉空格
	 */
	public static String readString8859(DataInput in, int len)
			throws IOException {
		// trim strips the zero padding the writers add, since those bytes decode to characters
		// below space.
		return readString(in, len, "ISO-8859-1").trim();
	}

	/**
	 * 从字节流中读出指定长度并转换成字符串 GBK中文
	 */
	public static String readStringGbk(DataInput in, int len) throws IOException {
		return readString(in, len, "GBK").trim();
	}

	/**
	 * 从字节流中读出指定长度并转换成字符串 其它方式
	 */
	public static String readString(DataInput in, int len, String type)
			throws IOException {

		byte[] buff = new byte[len];

		// Blocks until exactly len bytes arrive, or throws EOFException if the stream ends first.
		in.readFully(buff);

		return new String(buff, type);
	}

	/**
	 * 把字符串以默认编码写成指定长度的字节
	 */
	public static void writeString(DataOutput out, String str, int len)
			throws IOException {
		if (out == null) {
			return;
		}
		if (str == null) {
			return;
		}

		// Unused tail bytes stay zero. Encoded text longer than len makes arraycopy throw
		// IndexOutOfBoundsException, and a null out or str skips the field entirely.
		byte[] data = new byte[len];
		// Uses the platform default charset, so the byte length of non-ASCII text depends on it.
		byte[] strbyte = str.getBytes();
		System.arraycopy(strbyte, 0, data, 0, strbyte.length);
		out.write(data);
	}

	/**
	 * 把字符串以latin-1方式写成指定长度的字节
	 */
	public static void writeString8859(DataOutput out, String str, int len)
			throws IOException {
		if (out == null) {
			return;
		}
		if (str == null) {
			return;
		}

		byte[] data = new byte[len];
		byte[] strbyte = str.getBytes("ISO-8859-1");
		System.arraycopy(strbyte, 0, data, 0, strbyte.length);
		out.write(data);
	}

	
	/**
	 * 把字符串以GBK方式转换成二进制数组
	 */
	public static void writeStringGbk(DataOutput out, String str, int len) throws IOException{
		
		if(out == null){
			return ;
		}
		if(str == null){
			return ;
		}
		
		byte[] data = new byte[len];
		byte[] strbyte = str.getBytes("GBK");
		System.arraycopy(strbyte, 0, data, 0, strbyte.length);
		out.write(data);
	
	}
	
	
	
	/**
	 * 写浮点类型的流 并转换成低位前面，高位在后面的方式
	 */ 
	public static void writeFloat(DataOutput out, float fValue) throws IOException {
		
		int fbits = Float.floatToIntBits(fValue);
		byte[] byteData = new byte[4];
		for (int i = 0; i < byteData.length; i++) {
			// Shifts take bytes from most to least significant: 1.0f (bits 0x3F800000) gives 3F 80
			// 00 00, which the swap below turns into 00 00 80 3F.
			byteData[i] = Integer.valueOf(fbits >> (24 - i * 8)).byteValue();
		}

		// 对byte[]进行倒序排列，低位在前，高位在后
		byte byteTemp;
		int len = byteData.length;
		byte[] byteDest = new byte[len];
		System.arraycopy(byteData, 0, byteDest, 0, len);

		for (int i = 0; i < len / 2; i++) {
			byteTemp = byteDest[i];
			byteDest[i] = byteDest[len - i - 1];
			byteDest[len - i - 1] = byteTemp;
		}
		out.write(byteDest);
		
	}

}
