/*
 * Holds the settings for one network endpoint (name, domain, port, login values, channel and type)
 * and turns them into a fixed-width binary record. getByteArrayOutputStream builds a fresh buffer
 * behind a ReverseDataOutput, while writeObject writes the same field order into a stream the
 * caller supplies. Both log the values through toString, which masks the password. The field order
 * and widths in the two writers must stay identical to each other and to getSize.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructNetInfo {

	private char ch; /* 通道号 */
	private char type; /* 种类 */
	private char res1;
	private char res2;

	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_CMS = 1;

	public static final int ERROR_NO = 0;
	public static final int ERROR_NET = -10;
	public static final int ERROR_DATE = -3;
	public static final int ERROR_PASSWORD = 112;
	public static final int ERROR_USER = 117;

	/**
	 * Byte widths handed to the StreamUtil string writers; changing one changes the record length
	 * and shifts every later field.
	 */
	private int STR_SIZE_NAME = 32;
	private int STR_SIZE_DOMAIN = 128;
	private int STR_SIZE_ID = 32;
	private int STR_SIZE_PSW = 16;
	private int STR_SIZE_DID = 32;
	private int STR_SIZE_UUID = 16;

	private String name = "IPC";
	private String domain = "203.0.113.10";
	private int port = 8000;
	private String id = "";
	private String psw = "";
	private String did = "";
	private String uuid = "";

	/**
	 * type starts at 1, the value of TYPE_CMS; ch and the two reserved chars start at 0.
	 */
	public StructNetInfo() {
		ch = 0;
		type = 1;
		res1 = 0;
		res2 = 0;
	}

	public static int getSize() {
		// 264 is the sum of the widths written below: 32 + 128 + 4 for the port + 32 + 16 + 32 +
		// 16, plus four single-byte fields.
		return 264;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getCh() {
		return ch;
	}

	public void setCh(int ch) {
		// The int is narrowed to a 16-bit char, and out.write keeps only its low eight bits, so
		// only 0 to 255 survive serialization unchanged; for example, 300 goes out as 44.
		this.ch = (char) ch;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = (char) type;
	}

	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));

		StreamUtil.writeString(out, name, STR_SIZE_NAME);
		StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
		out.writeInt(port);

		// The identity and password fields go through writeString8859, not writeString like name
		// and domain.
		StreamUtil.writeString8859(out, id, STR_SIZE_ID);
		StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
		StreamUtil.writeString8859(out, did, STR_SIZE_DID);
		StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);

		out.write(ch);
		out.write(type);
		out.write(res1);
		out.write(res2);

		LogUtil.d("Send : " + toString());
		return baos;
	}

	/**
	 * Writes through the caller's DataOutput as given, without the ReverseDataOutput wrapper that
	 * getByteArrayOutputStream adds.
	 */
	public void writeObject(DataOutput out) throws IOException {
		StreamUtil.writeString(out, name, STR_SIZE_NAME);
		StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
		out.writeInt(port);

		StreamUtil.writeString8859(out, id, STR_SIZE_ID);
		StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
		StreamUtil.writeString8859(out, did, STR_SIZE_DID);
		StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);

		out.write(ch);
		out.write(type);
		out.write(res1);
		out.write(res2);

		LogUtil.d("Send : " + toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("name  = '").append(name).append('\'');
		sb.append(", domain  = '").append(domain).append('\'');
		sb.append(", port = ").append(port);
		sb.append(", id = '").append(id).append('\'');
		// password is masked because this text is written to the log
		sb.append(", psw = '").append("***").append('\'');
		sb.append(", did = '").append(did).append('\'');
		sb.append(", uuid = '").append(uuid).append('\'');
		sb.append(", ch = ").append((int) ch);
		sb.append(", type = ").append((int) type);
		sb.append('}');
		return sb.toString();
	}
}
