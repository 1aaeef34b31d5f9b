/*
 * Builds and parses one access-control frame: twelve head bytes, soh, addr, cid1, a byte shared by
 * the request CID2 and the reply RTN, the info length th, the info bytes, a two-byte CRC and an
 * end byte. A request is filled by setCid2 and setInfo and then written by
 * getByteArrayOutputStream. readObject decodes a reply starting at soh, because the head is only
 * written, never read.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructAccessControl extends StructBase
{
	public static  final int	CID2_GET_AUTHORITY = 0x48; // 读取用户权限
	public static  final int	CID2_SETTING	 = 0x49; // 控制命令
	
	public static  final int	RTN_SUCCESS		 = 0;	// 成功
	public static  final int	RTN_ERROR_VER			  = 1;// 协议版本号不一致
	public static  final int	RTN_ERROR_DCU_ADD		  = 2;// 设备地址错误
	public static  final int	RTN_ERROR_DCU_LESS_ADD	 = 3;// 设备权限不足
	public static  final int	RTN_ERROR_CID2			 = 4;// CID2错误或不支持
	public static  final int	RTN_ERROR_COMMAND_FORMAT	= 5;// 命令格式错误
	public static  final int	RTN_ERROR_LESS_DATA		 = 6;// 数据数量错误
	public static  final int	RTN_ERROR_PERMISSION		= 7;// ＡＰＰ没有改变的权限
	                                
	public static  final int	RTN_ERROR_PASSWORD	  = 0xE0;// 密码错误
	public static  final int	RTN_ERROR_CHANGE_PASSWORD	 = 0xE1;// 修改密码错误
	
	private byte [] head = {0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
	private int soh = (byte)1;
	private int addr = (byte)1;
	private int cid1 = (byte)0x40;
	/**
	 * One field serves both roles, so getCid2 and getRtn return the same value; after readObject
	 * it holds the reply code.
	 */
	private int cid2_or_rtn = 0x0;
	private int th = 0x0;
	private byte [] info;
	private byte [] crc = new byte [2];
	private int eot = 13;

	public int getCid2() {
		return cid2_or_rtn;
	}
	public void setCid2(int cId2) {
		cid2_or_rtn = cId2;
	}
	public int getRtn() {
		return cid2_or_rtn;
	}
	public void setRtn(int rtn) {
		cid2_or_rtn = rtn;
	}
	
	public byte[] getInfo() {
		return info;
	}
	/**
	 * 设置info和校验码
	 * @param info
	 */
	public void setInfo(byte[] info) {
		this.info = info;
		th        = info.length;
		
		// The CRC covers the length byte followed by the info; for a 3-byte info, bCrc is 4 bytes
		// with bCrc[0] = 3.
		byte[] bCrc = new byte[th+1];
		bCrc[0] = (byte)(th & 0xFF);
		for(int i=1;i<bCrc.length;i++){
			bCrc[i] = info[i-1];
		}
		LogUtil.d(StringUtil.bytesToHexString(bCrc));
		int crc_value = StringUtil.crcXModem(bCrc);
		// High byte first: a CRC of 0x1234 is stored as crc[0] = 0x12 and crc[1] = 0x34.
		crc[0] = (byte) ((crc_value >> 8) & 0xff);
		crc[1] = (byte) (crc_value & 0xff);
		
	}
	@Override
	public void readObject(DataInput in) throws IOException
	{
		soh			= in.readByte();
		addr		= in.readByte();
		cid1		= in.readByte();
		cid2_or_rtn = in.readUnsignedByte();
		th			= in.readUnsignedByte();
		// When th is 0, no info is read and any earlier info array is kept.
		if (th != 0) {
			info = new byte[th];
			in.readFully(info);
		}
		in.readFully(crc);
		eot = in.readByte();
		
		LogUtil.d(toString());
	}
	@Override
	public void readObject(byte[] data) throws IOException {
		readObject(getDataInput(data));
	}
	@Override
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput dataOut = new ReverseDataOutput(new DataOutputStream(baos));
		
		dataOut.write(head);
		dataOut.writeByte(soh);
		dataOut.writeByte(addr);
		dataOut.writeByte(cid1);
		dataOut.writeByte(cid2_or_rtn);
		// th goes out as one byte, so info must be at most 255 bytes, and setInfo must run first
		// because it sets th, info and crc.
		dataOut.writeByte(th);
		dataOut.write(info);
		dataOut.write(crc);
		dataOut.writeByte(eot);
		
		return baos;
	}

	@Override
	public String toString()
	{
		return "StructAccessControl { soh = " + soh +
				",addr = " + addr + 
				", cid1 = " + cid1 +
				", cid2 = " + cid2_or_rtn + 
				", th = " + th + 
				", info = " + info + 
				", crc = " + crc[0] + crc[1] + 
				", eot = " + eot +
				" }";
	}
	
}
