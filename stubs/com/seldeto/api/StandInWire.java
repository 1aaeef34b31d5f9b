/*
 * Stand-in for the wire format of the maker's native network library (part of the in-process
 * server stand-in, no socket): reads the requests the app hands to NetCore/PushCore and writes the
 * replies in the framing the Java side parses (src/main/java/com/tech/xml/PROTOCOL.md).
 */
package com.seldeto.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInWire {

	public static final Charset UTF8 = Charset.forName("UTF-8");
	public static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private StandInWire() {
	}

	/**
	 * A parsed XML request: Root/second/third with its label children. A label whose element has
	 * element children (Ln, Sn …) is kept as a list of items in m_hmLists.
	 */
	public static class Request {
		public String m_strDevId;
		public String m_strSecond;
		public String m_strThird;
		public final LinkedHashMap<String, String> m_hmLabels = new LinkedHashMap<String, String>();
		public final LinkedHashMap<String, List<Object>> m_hmLists = new LinkedHashMap<String, List<Object>>();

		/** Raw text of a label (typed form as sent), null when absent. */
		public String raw(String label) {
			return m_hmLabels.get(label);
		}

		/** Value part of a label ("" when absent or empty). */
		public String value(String label) {
			return valueOf(m_hmLabels.get(label));
		}

		public int intValue(String label, int def) {
			return toInt(value(label), def);
		}

		/** True when the label is present with a non-empty value. */
		public boolean has(String label) {
			return value(label).length() > 0;
		}

		public String path() {
			return m_strSecond + "/" + m_strThird;
		}
	}

	/** An XML reply: Root/second/third, Err first, then the labels, then Ln when set. */
	public static class Reply {
		public final String m_strSecond;
		public final String m_strThird;
		public String m_strErr = "00";
		public final LinkedHashMap<String, Object> m_hmLabels = new LinkedHashMap<String, Object>();
		public List<Object> m_listLn;

		public Reply(String second, String third) {
			m_strSecond = second;
			m_strThird = third;
		}

		public Reply(Request req) {
			this(req.m_strSecond, req.m_strThird);
		}

		public Reply err(String err) {
			m_strErr = err;
			return this;
		}

		/** Puts a label with a value as it goes on the wire (typed or plain). */
		public Reply put(String label, Object value) {
			m_hmLabels.put(label, value);
			return this;
		}

		public Reply ln(List<?> items) {
			m_listLn = new ArrayList<Object>(items);
			return this;
		}

		public String toXml() {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><");
			sb.append(m_strSecond).append("><").append(m_strThird).append('>');
			if (m_strErr != null) {
				sb.append("<Err>").append(m_strErr).append("</Err>");
			}
			for (Map.Entry<String, Object> entry : m_hmLabels.entrySet()) {
				if (!"Err".equals(entry.getKey()) && !"Ln".equals(entry.getKey())) {
					appendElement(sb, entry.getKey(), entry.getValue());
				}
			}
			if (m_listLn != null) {
				appendElement(sb, "Ln", m_listLn);
			}
			sb.append("</").append(m_strThird).append("></").append(m_strSecond).append("></Root>");
			return sb.toString();
		}
	}

	@SuppressWarnings("unchecked")
	private static void appendElement(StringBuilder sb, String tag, Object value) {
		if (value == null || (value instanceof String && ((String) value).length() == 0)) {
			sb.append('<').append(tag).append("/>");
			return;
		}
		sb.append('<').append(tag).append('>');
		if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				appendElement(sb, "L" + i, list.get(i));
			}
		} else if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				appendElement(sb, entry.getKey(), entry.getValue());
			}
		} else {
			sb.append(escape(String.valueOf(value)));
		}
		sb.append("</").append(tag).append('>');
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Parses a request: a leading '<' means XML alone, anything else a 32-byte NUL-padded device id
	 * in front of the XML. Returns null when the XML does not reach a third level.
	 */
	public static Request parseRequest(byte[] data, int len) {
		if (data == null) {
			return null;
		}
		int s32Len = Math.min(len < 0 ? data.length : len, data.length);
		String strDevId = null;
		int s32Start = 0;
		if (s32Len > 0 && data[0] != '<') {
			strDevId = cString(data, 0, Math.min(32, s32Len), LATIN1);
			s32Start = Math.min(32, s32Len);
		}
		Document doc = parseXml(data, s32Start, s32Len - s32Start);
		if (doc == null) {
			return null;
		}
		Element root = doc.getDocumentElement();
		Element second = firstChild(root);
		Element third = second == null ? null : firstChild(second);
		if (third == null) {
			return null;
		}
		Request req = new Request();
		req.m_strSecond = second.getTagName();
		req.m_strThird = third.getTagName();
		for (Element label = firstChild(third); label != null; label = nextSibling(label)) {
			if (firstChild(label) != null) {
				req.m_hmLists.put(label.getTagName(), readItems(label));
				req.m_hmLabels.put(label.getTagName(), "");
			} else {
				req.m_hmLabels.put(label.getTagName(), label.getTextContent());
			}
		}
		req.m_strDevId = strDevId != null && strDevId.length() > 0 ? strDevId : null;
		if (req.m_strDevId == null && req.has("DevId")) {
			req.m_strDevId = req.value("DevId");
		}
		return req;
	}

	/** Items of a list element: a leaf item is its text, an item with children a label map. */
	private static List<Object> readItems(Element list) {
		List<Object> items = new ArrayList<Object>();
		for (Element item = firstChild(list); item != null; item = nextSibling(item)) {
			if (firstChild(item) == null) {
				items.add(item.getTextContent());
			} else {
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				for (Element label = firstChild(item); label != null; label = nextSibling(label)) {
					map.put(label.getTagName(), firstChild(label) != null ? readItems(label) : label.getTextContent());
				}
				items.add(map);
			}
		}
		return items;
	}

	public static Document parseXml(byte[] data, int off, int len) {
		if (len <= 0) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data, off, len));
		} catch (Exception e) {
			return null;
		}
	}

	private static Element firstChild(Node node) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element nextSibling(Node node) {
		for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The part after the first '|', or the whole string when it has none; "" for null. */
	public static String valueOf(String raw) {
		if (raw == null) {
			return "";
		}
		int s32Pos = raw.indexOf('|');
		return (s32Pos < 0 ? raw : raw.substring(s32Pos + 1)).trim();
	}

	public static int toInt(String s, int def) {
		try {
			return (int) Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---- typed values as the server writes them -------------------------------------------------

	public static String str(String s) {
		if (s == null) {
			s = "";
		}
		int s32Len = s.getBytes(UTF8).length;
		return "STR," + Math.max(32, s32Len) + "|" + s;
	}

	public static String pwd(String s) {
		if (s == null) {
			s = "";
		}
		return "PWD," + Math.max(16, s.getBytes(UTF8).length) + "|" + s;
	}

	public static String s32(long v) {
		return "S32,-2147483648,2147483647|" + v;
	}

	public static String u32(long v) {
		return "U32,0,4294967295|" + v;
	}

	public static String bol(boolean b) {
		return b ? "BOL|T" : "BOL|F";
	}

	// ---- binary framing --------------------------------------------------------------------------

	/** The 8-byte little-endian header: 0xAA55, command, length (0xFFFF = timed out), reserved. */
	public static byte[] header(int cmd, int length) {
		return new byte[] { 0x55, (byte) 0xAA, (byte) cmd, (byte) (cmd >> 8),
				(byte) length, (byte) (length >> 8), 0, 0 };
	}

	/** A fixed-width NUL-padded ASCII/Latin-1 field. */
	public static byte[] field(String s, int width) {
		byte[] out = new byte[width];
		if (s != null) {
			byte[] b = s.getBytes(LATIN1);
			System.arraycopy(b, 0, out, 0, Math.min(width, b.length));
		}
		return out;
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			if (part != null) {
				baos.write(part, 0, part.length);
			}
		}
		return baos.toByteArray();
	}

	public static byte[] intLe(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static int readIntLe(byte[] b, int off) {
		if (b == null || off + 4 > b.length) {
			return 0;
		}
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	/** A NUL-terminated string from a fixed-width field. */
	public static String cString(byte[] b, int off, int width, Charset cs) {
		if (b == null || off >= b.length) {
			return "";
		}
		int s32End = off;
		int s32Max = Math.min(b.length, off + width);
		while (s32End < s32Max && b[s32End] != 0) {
			s32End++;
		}
		return new String(b, off, s32End - off, cs).trim();
	}

	/** StructNetInfo (264 bytes): the fields the stand-in uses. */
	public static class NetInfo {
		public String m_strDomain = "";
		public int m_s32Port;
		public String m_strId = "";
		public String m_strPsw = "";
		public String m_strDid = "";
		public int m_s32Ch;
		public int m_s32Type;

		public static NetInfo parse(byte[] b, int len) {
			NetInfo info = new NetInfo();
			if (b == null) {
				return info;
			}
			info.m_strDomain = cString(b, 32, 128, Charset.defaultCharset());
			info.m_s32Port = readIntLe(b, 160);
			info.m_strId = cString(b, 164, 32, LATIN1);
			info.m_strPsw = cString(b, 196, 16, LATIN1);
			info.m_strDid = cString(b, 212, 32, LATIN1);
			info.m_s32Ch = b.length > 260 ? b[260] & 0xff : 0;
			info.m_s32Type = b.length > 261 ? b[261] & 0xff : 0;
			return info;
		}
	}
}
