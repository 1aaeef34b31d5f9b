/*
 * Turns label names and typed value strings into request bytes, and turns parsed reply documents
 * into maps and list structs. Every request goes through buildRequest: array labels first, then
 * leftover map keys, wrapped in Root/second/third, with a 32-byte device id in front for the
 * overloads that take strDevId. Replies are read with parseInStreamToDoc, then getCommand finds
 * the command element, and the parsers read its Err, Total, Offset and Ln items. valuePart strips
 * the type descriptor before '|' wherever a plain value is wanted. All members are static and
 * share no mutable state.
 */
package com.tech.xml;

import com.priteto.MaApplication;
import com.priteto.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the XML requests (Root / domain / command / labels) and reads the replies. Label values
 * are typed strings "TYPE[,args]|value"; lists are an Ln element with items L0, L1, ...; replies
 * carry Err ("00" = success). src/main/java/com/tech/xml/PROTOCOL.md describes every form.
 */
public class XmlDevice {

	/**
	 * Used both for the XML bytes and for the byte counts written by setStrValue and setPwdValue,
	 * so a declared length matches the bytes sent.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Fixed width of the id field in front of the XML: shorter ids are zero-filled and longer ones
	 * cut.
	 */
	private static final int DEV_ID_SIZE = 32;
	/**
	 * parseReqIsSuccess compares Err text with this; getErrNo instead parses a number, so "0" and
	 * "00" both give 0 there.
	 */
	private static final String ERR_SUCCESS = "00";

	// ---------------------------------------------------------------------------------------
	// Requests
	// ---------------------------------------------------------------------------------------

	public static byte[] setSimplePara(String strSecond, String strThird, Map<String, String> map) {
		// Overloads without strDevId send the XML alone; an int array id is read as a string-array
		// resource through getLabelArray.
		return buildRequest(null, false, strSecond, strThird, map, null);
	}

	public static byte[] setSimplePara(String strSecond, String strThird, Map<String, String> map, int s32ArrayId) {
		return buildRequest(null, false, strSecond, strThird, map, getLabelArray(s32ArrayId));
	}

	public static byte[] setSimplePara(String strSecond, String strThird, Map<String, String> map, String[] arrayLabel) {
		return buildRequest(null, false, strSecond, strThird, map, arrayLabel);
	}

	public static byte[] setSimplePara(String strDevId, String strSecond, String strThird, Map<String, String> map) {
		return buildRequest(strDevId, true, strSecond, strThird, map, null);
	}

	public static byte[] setSimplePara(String strDevId, String strSecond, String strThird, Map<String, String> map, String[] arrayLabel) {
		return buildRequest(strDevId, true, strSecond, strThird, map, arrayLabel);
	}

	public static byte[] setSimplePara(String strDevId, String strSecond, String strThird, Map<String, String> map, int s32ArrayId) {
		return buildRequest(strDevId, true, strSecond, strThird, map, getLabelArray(s32ArrayId));
	}

	/**
	 * Builds the same bytes as setSimplePara with the same arguments; buildRequest always puts the
	 * array labels first, in array order.
	 */
	public static byte[] setSimpleParaOrderly(String strSecond, String strThird, Map<String, String> map, int s32ArrayId) {
		return buildRequest(null, false, strSecond, strThird, map, getLabelArray(s32ArrayId));
	}

	public static byte[] setSimpleParaOrderly(String strDevId, String strSecond, String strThird, Map<String, String> map, String[] arrayLabel) {
		return buildRequest(strDevId, true, strSecond, strThird, map, arrayLabel);
	}

	public static byte[] setSimpleParaOrderly(String strDevId, String strSecond, String strThird, Map<String, String> map, int s32ArrayId) {
		return buildRequest(strDevId, true, strSecond, strThird, map, getLabelArray(s32ArrayId));
	}

	public static byte[] reqSimpleGet(String strSecond, String strThird, int s32ArrayId) {
		// With no map, each label goes out as an empty element such as <Name/>, for the device to
		// fill in its reply.
		return buildRequest(null, false, strSecond, strThird, null, getLabelArray(s32ArrayId));
	}

	public static byte[] reqSimpleGet(String strDevId, String strSecond, String strThird, int s32ArrayId) {
		return buildRequest(strDevId, true, strSecond, strThird, null, getLabelArray(s32ArrayId));
	}

	public static byte[] reqSimpleGet(String strDevId, String strSecond, String strThird, String[] arrayLabel) {
		return buildRequest(strDevId, true, strSecond, strThird, null, arrayLabel);
	}

	/**
	 * One page of a Host list, starting at s32Offset.
	 */
	public static byte[] getList(String strDevId, int s32Offset, String strThird) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Offset", setS32Value(s32Offset));
		// Sends <Total/>, then Offset with its S32 value, then <Ln/>, in that order.
		return buildRequest(strDevId, true, "Host", strThird, map, new String[] { "Total", "Offset", "Ln" });
	}

	public static byte[] getSendby(String strDevId, String strCid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Cid", setStrValue(strCid));
		return buildRequest(strDevId, true, "Host", "GetSendby", map, new String[] { "Cid" });
	}

	public static byte[] getFskSingleDevStatus(String strDevId, int s32ZoneNum) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Num", setS32Value(s32ZoneNum));
		return buildRequest(strDevId, true, "Host", "GetWlsStatus", map, new String[] { "Num", "Bat", "Tamp", "Status" });
	}

	/**
	 * Bypasses (strEnable "T") or restores ("F") zone s32Pos.
	 */
	public static byte[] setByway(String strDevId, int s32Pos, String strEnable) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Pos", setS32Value(s32Pos));
		// Any other string, null included, sends BOL|F.
		map.put("Enable", setBolValue("T".equals(strEnable)));
		return buildRequest(strDevId, true, "Host", "SetByWay", map, new String[] { "Pos", "Enable" });
	}

	/**
	 * Writes a wireless code into slot s32Pos; an empty code clears the slot.
	 */
	public static byte[] setWireless(String strDevId, String strThird, int s32Pos, String strCode) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Pos", setS32Value(s32Pos));
		// An empty code still sends "STR,0|", so the element is written with a value and not
		// self-closed.
		map.put("Code", setStrValue(strCode));
		return buildRequest(strDevId, true, "Host", strThird, map, new String[] { "Pos", "Code" });
	}

	public static byte[] setWirelessSave(String strDevId, StructSettingWirelessAutoCode stAutoCode) {
		HashMap<String, String> map = new HashMap<String, String>();
		// A null code from parseWlsStudy is sent as "STR,0|"; the type goes as S32.
		map.put("Code", setStrValue(stAutoCode.getCode()));
		map.put("Type", setS32Value(stAutoCode.getType()));
		return buildRequest(strDevId, true, "Host", "WlsSave", map, new String[] { "Code", "Type" });
	}

	public static byte[] scanWirelessSwitch(String strDevId) {
		// With no labels the command element is written empty, as <SwScan></SwScan>.
		return buildRequest(strDevId, true, "Host", "SwScan", null, null);
	}

	public static byte[] reqRebootHost(String strDevId) {
		return buildRequest(strDevId, true, "Host", "Reset", null, null);
	}

	public static byte[] hostShutDown(String strDevId) {
		return buildRequest(strDevId, true, "Host", "ShutDown", null, null);
	}

	/**
	 * The document as UTF-8 XML text; an empty array for null.
	 */
	public static byte[] documentToBytes(Document document) {
		// A document without a root element also gives an empty array.
		if (null == document || null == document.getDocumentElement()) {
			return new byte[0];
		}
		StringBuilder sb = new StringBuilder(XML_HEAD);
		appendNode(sb, document.getDocumentElement());
		return sb.toString().getBytes(UTF8);
	}

	private static String[] getLabelArray(int s32ArrayId) {
		// Reads through the application context; an id that is not a string-array resource throws
		// Resources.NotFoundException.
		return MaApplication.getContext().getResources().getStringArray(s32ArrayId);
	}

	/**
	 * [32-byte device id when bWithDevId] + XML. The array labels come first in array order (an
	 * empty element where the map has no value), then the map keys the array does not name.
	 */
	private static byte[] buildRequest(String strDevId, boolean bWithDevId, String strSecond, String strThird,
			Map<String, String> map, String[] arrayLabel) {
		StringBuilder sb = new StringBuilder(XML_HEAD);
		// Domain and command names go in unescaped, so they must already be valid XML names.
		sb.append("<Root><").append(strSecond).append("><").append(strThird).append('>');
		List<String> listDone = new ArrayList<String>();
		if (null != arrayLabel) {
			for (String strLabel : arrayLabel) {
				// Null or empty labels and labels seen earlier in the array are skipped, so each
				// element is written once.
				if (null == strLabel || strLabel.length() == 0 || listDone.contains(strLabel)) {
					continue;
				}
				listDone.add(strLabel);
				appendLabel(sb, strLabel, null == map ? null : map.get(strLabel));
			}
		}
		if (null != map) {
			// Keys the array did not name follow in the map's iteration order, which for a HashMap
			// is not insertion order; null keys are skipped.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (null == entry.getKey() || listDone.contains(entry.getKey())) {
					continue;
				}
				appendLabel(sb, entry.getKey(), entry.getValue());
			}
		}
		sb.append("</").append(strThird).append("></").append(strSecond).append("></Root>");
		byte[] bytesXml = sb.toString().getBytes(UTF8);
		if (!bWithDevId) {
			return bytesXml;
		}
		// Layout: bytes 0..31 hold the id in ASCII, and the XML starts at byte 32. An id of "ABC"
		// fills 3 bytes and leaves 29 zeros; a null id leaves all 32 zero.
		byte[] bytesReq = new byte[DEV_ID_SIZE + bytesXml.length];
		if (null != strDevId) {
			// String.getBytes writes '?' for each character outside US-ASCII.
			byte[] bytesId = strDevId.getBytes(Charset.forName("US-ASCII"));
			System.arraycopy(bytesId, 0, bytesReq, 0, Math.min(bytesId.length, DEV_ID_SIZE));
		}
		System.arraycopy(bytesXml, 0, bytesReq, DEV_ID_SIZE, bytesXml.length);
		return bytesReq;
	}

	private static void appendLabel(StringBuilder sb, String strLabel, String strValue) {
		// Null or empty values give a self-closing element such as <Pos/>.
		if (null == strValue || strValue.length() == 0) {
			sb.append('<').append(strLabel).append("/>");
		} else {
			sb.append('<').append(strLabel).append('>');
			appendEscaped(sb, strValue);
			sb.append("</").append(strLabel).append('>');
		}
	}

	/**
	 * Replaces the five predefined XML entity characters; every other character, control
	 * characters included, is copied as is.
	 */
	private static void appendEscaped(StringBuilder sb, String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
	}

	private static void appendNode(StringBuilder sb, Node node) {
		// Elements are written recursively with their attributes in NamedNodeMap order, and a
		// childless one is self-closed. Text and CDATA are both written as escaped text. Comments
		// and other node types are dropped.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			sb.append('<').append(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"");
				appendEscaped(sb, attrs.item(i).getNodeValue());
				sb.append('"');
			}
			if (!node.hasChildNodes()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				appendNode(sb, child);
			}
			sb.append("</").append(node.getNodeName()).append('>');
		} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			appendEscaped(sb, node.getNodeValue());
		}
	}

	// ---------------------------------------------------------------------------------------
	// Value strings
	// ---------------------------------------------------------------------------------------

	public static String setS32Value(int s32Value) {
		// The descriptor carries the full int range before '|'; the value follows in decimal.
		return "S32,-2147483648,2147483647|" + s32Value;
	}

	public static String setU32Value(int s32Value) {
		// Masking with a long reads the int as unsigned, so -1 is sent as 4294967295.
		return "U32,0,4294967295|" + (s32Value & 0xffffffffL);
	}

	public static String setS64Value(long s64Value) {
		return "S64,-9223372036854775808,9223372036854775807|" + s64Value;
	}

	public static String setStrValue(String strValue) {
		if (null == strValue) {
			strValue = "";
		}
		// The length is the UTF-8 byte count, not the character count: "é" gives "STR,2|é".
		return "STR," + strValue.getBytes(UTF8).length + "|" + strValue;
	}

	public static String setPwdValue(String strValue) {
		if (null == strValue) {
			strValue = "";
		}
		return "PWD," + strValue.getBytes(UTF8).length + "|" + strValue;
	}

	public static String setBolValue(boolean bValue) {
		return bValue ? "BOL|T" : "BOL|F";
	}

	public static String setTypValue(int s32Value) {
		// The descriptor is fixed; only the number after '|' varies.
		return "TYP,0|" + s32Value;
	}

	public static String setIpValue(String strValue) {
		// The descriptor is fixed and the value is appended unchanged; null sends an empty value.
		return "IPA,19|" + (null == strValue ? "" : strValue);
	}

	public static String setDtaValue(String strValue) {
		return "DTA,19|" + (null == strValue ? "" : strValue);
	}

	/**
	 * The text after the first '|', or the whole string when it has none.
	 */
	private static String valuePart(String strPara) {
		// Only the first '|' splits, so "STR,3|a|b" gives "a|b".
		int s32Index = strPara.indexOf('|');
		return s32Index < 0 ? strPara : strPara.substring(s32Index + 1);
	}

	public static int getS32Value(String strPara) {
		if (null == strPara) {
			return 0;
		}
		// Parsed as a long and then cast, so values outside the int range wrap:
		// "U32,0,4294967295|4294967295" gives -1. Empty or non-numeric text gives 0.
		return (int) changeStrToS64(valuePart(strPara));
	}

	public static String getStrValue(String strPara) {
		// getStrValue, getStrResult and getStringTypeValue return the same; getLabelResult differs
		// only in returning null for null.
		return null == strPara ? "" : valuePart(strPara);
	}

	public static String getStrResult(String strPara) {
		return null == strPara ? "" : valuePart(strPara);
	}

	public static String getStringTypeValue(String strPara) {
		return null == strPara ? "" : valuePart(strPara);
	}

	public static String getLabelResult(String strPara) {
		return null == strPara ? null : valuePart(strPara);
	}

	public static boolean getBolValue(String strPara) {
		// Only a trimmed value of exactly "T" counts, so "BOL|t" is false.
		return null != strPara && "T".equals(valuePart(strPara).trim());
	}

	public static int changeStrToS32(String strValue) {
		return (int) changeStrToS64(strValue);
	}

	public static long changeStrToS64(String strValue) {
		if (null == strValue) {
			return 0;
		}
		try {
			// Surrounding spaces are trimmed. Text that is not a number, or is outside the long
			// range, throws NumberFormatException and gives 0.
			return Long.parseLong(strValue.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int getResultValue(Node node) {
		// getTextContent joins all descendant text, so an element with children yields their texts
		// run together.
		return null == node ? 0 : getS32Value(node.getTextContent());
	}

	/**
	 * The part before the first '|' (the type descriptor).
	 */
	public static String getXmlStrPrefix(String strPara) {
		if (null == strPara) {
			return "";
		}
		int s32Index = strPara.indexOf('|');
		return s32Index < 0 ? strPara : strPara.substring(0, s32Index);
	}

	/**
	 * The options of an "ENU,opt0,opt1,...|current" value; null for any other type.
	 */
	public static String[] getEnumResultArray(String strPara) {
		// "ENU,Off,On|On" has the prefix "ENU,Off,On" and yields {"Off","On"}; "ENU|x" splits to
		// one part and yields null.
		String[] arrayPrefix = getXmlStrPrefix(strPara).split(",");
		if (arrayPrefix.length < 2 || !"ENU".equals(arrayPrefix[0])) {
			return null;
		}
		String[] arrayOption = new String[arrayPrefix.length - 1];
		System.arraycopy(arrayPrefix, 1, arrayOption, 0, arrayOption.length);
		return arrayOption;
	}

	/**
	 * Index of the current option of an ENU value; 0 when it is not among the options.
	 */
	public static int getEnumSelectPos(String strPara) {
		String[] arrayOption = getEnumResultArray(strPara);
		if (null == arrayOption) {
			return 0;
		}
		// The current value must match an option exactly, case and spaces included; with the
		// example above this returns 1.
		String strValue = valuePart(strPara);
		for (int i = 0; i < arrayOption.length; i++) {
			if (arrayOption[i].equals(strValue)) {
				return i;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------------------------------
	// Replies
	// ---------------------------------------------------------------------------------------

	public static Document parseInStreamToDoc(InputStream inStream) {
		try {
			// Any parse or I/O failure is printed and gives null. Every reply parser here treats a
			// null document as a reply with nothing in it.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * {root, level 2, level 3} tag names along the first element children; null for a missing level.
	 */
	public static String[] getXmlLabel(Document document) {
		String[] arrayLabel = new String[3];
		Element element = null == document ? null : document.getDocumentElement();
		// For <Root><Host><GetX>…, this gives {"Root","Host","GetX"}. It always follows the first
		// element child, whatever its name.
		for (int i = 0; i < arrayLabel.length && null != element; i++) {
			arrayLabel[i] = element.getTagName();
			element = firstChildElement(element);
		}
		return arrayLabel;
	}

	/**
	 * Every child of the command element: tag -> raw text.
	 */
	public static HashMap<String, String> parseThird(Document document) {
		HashMap<String, String> map = new HashMap<String, String>();
		Element elementCmd = getCommand(document, null, null);
		if (null != elementCmd) {
			for (Element element : childElements(elementCmd)) {
				// Values keep their type prefix, and a tag that repeats keeps only its last text.
				map.put(element.getTagName(), element.getTextContent());
			}
		}
		return map;
	}

	public static boolean parseReqIsSuccess(Document document) {
		Element elementCmd = getCommand(document, null, null);
		if (null == elementCmd) {
			return false;
		}
		Element elementErr = childElement(elementCmd, "Err");
		if (null != elementErr) {
			// When Err exists it alone decides; Result "Success" is consulted only for replies
			// without Err.
			return ERR_SUCCESS.equals(valuePart(elementErr.getTextContent()).trim());
		}
		Element elementResult = childElement(elementCmd, "Result");
		return null != elementResult && "Success".equals(valuePart(elementResult.getTextContent()).trim());
	}

	public static void showXmlResultToastTips(Document document) {
		ToastUtil.showTips(parseReqIsSuccess(document) ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
	}

	/**
	 * The Err number of Root/second/third; -1 when the reply has none.
	 */
	public static int parseErrNo(Document document, String strSecond, String strThird) {
		// Null names match the first domain or command, as in getCommand.
		return getErrNo(getCommand(document, strSecond, strThird));
	}

	/**
	 * parseLnListNoLabel builds the same map as this. The NoType variant strips type prefixes, and
	 * the Label variant also copies leaf items to the top level.
	 */
	public static <T> HashMap<String, T> parseLnList(Document document, String[] arrayLabel) {
		return parseLn(document, arrayLabel, false, false);
	}

	public static HashMap<String, Object> parseLnListNoType(Document document, String[] arrayLabel) {
		return parseLn(document, arrayLabel, true, false);
	}

	public static HashMap<String, Object> parseLnListLabel(Document document, String[] arrayLabel) {
		return parseLn(document, arrayLabel, false, true);
	}

	public static HashMap<String, Object> parseLnListNoLabel(Document document, String[] arrayLabel) {
		return parseLn(document, arrayLabel, false, false);
	}

	/**
	 * The Ln items keyed by the raw text of their strKey label, in reply order; null without Ln.
	 */
	public static HashMap<String, Object> parseLnSnList(Document document, String[] arrayLabel, String strKey) {
		// arrayLabel[1] and [2] name the domain and command; a shorter or null array takes the
		// first command found.
		Element elementLn = childElement(getCommand(document, arrayLabel), "Ln");
		if (null == elementLn) {
			return null;
		}
		HashMap<String, Object> map = new LinkedHashMap<String, Object>();
		for (Element elementItem : childElements(elementLn)) {
			HashMap<String, Object> mapItem = itemMap(elementItem, false);
			// An item's Sn holds a sub-list: one map per child, label -> raw text.
			Element elementSn = childElement(elementItem, "Sn");
			if (null != elementSn) {
				List<HashMap<String, String>> listSn = new ArrayList<HashMap<String, String>>();
				for (Element elementSnItem : childElements(elementSn)) {
					listSn.add(itemStringMap(elementSnItem));
				}
				mapItem.put("Sn", listSn);
			}
			// The key is the raw text with its type prefix. An item without strKey goes under a
			// null key, and a repeated key replaces the earlier item while keeping its first
			// position.
			map.put((String) mapItem.get(strKey), mapItem);
		}
		return map;
	}

	public static StructMutilList parseMultilList(Document document, String strThird) {
		return parseMultilList(document, null, strThird);
	}

	/**
	 * Item maps of a successful list reply, with its Total and page start Offset; null otherwise.
	 */
	public static StructMutilList parseMultilList(Document document, String strSecond, String strThird) {
		Element elementCmd = getCommand(document, strSecond, strThird);
		// A reply without Err gives -1 here, so it also returns null.
		if (null == elementCmd || getErrNo(elementCmd) != 0) {
			return null;
		}
		StructMutilList stList = new StructMutilList();
		for (Element elementItem : lnItems(elementCmd)) {
			stList.getList().add(itemStringMap(elementItem));
		}
		// Offset is stored as sent, the start of this page, unlike parseGetListType and
		// parseWireless.
		stList.setOffset(childS32(elementCmd, "Offset"));
		stList.setTotal(childS32(elementCmd, "Total"));
		return stList;
	}

	/**
	 * The item values of a successful list reply; offset is the start of the next page.
	 */
	public static StructSettingListString parseGetListType(Document document, String strThird) {
		Element elementCmd = getCommand(document, null, strThird);
		if (null == elementCmd || getErrNo(elementCmd) != 0) {
			return null;
		}
		StructSettingListString stList = new StructSettingListString();
		for (Element elementItem : lnItems(elementCmd)) {
			Element elementChild = firstChildElement(elementItem);
			// Each item gives the value of its first child, or its own value when it is a leaf.
			stList.getList().add(valuePart((null == elementChild ? elementItem : elementChild).getTextContent()));
		}
		// With Offset 20, 10 items and Total 45, the next offset is 30 and another request is
		// wanted. At Offset 40 with 5 items it is 45, which is not below 45, so it stops.
		int s32Next = childS32(elementCmd, "Offset") + stList.getList().size();
		stList.setOffset(s32Next);
		stList.setTotal(childS32(elementCmd, "Total"));
		stList.setM_bReqContinue(s32Next < stList.getTotal());
		return stList;
	}

	/**
	 * Wireless slot codes (or, with bWifiSwitch, the switches and their MAC) of one page; offset is
	 * the start of the next page.
	 */
	public static StructSettingWireless parseWireless(Document document, String strThird, boolean bWifiSwitch) {
		Element elementCmd = getCommand(document, null, strThird);
		if (null == elementCmd) {
			return null;
		}
		StructSettingWireless stWireless = new StructSettingWireless();
		// Items are read whatever the Err number; the caller sees the number through getErrNo.
		stWireless.setErrNo(getErrNo(elementCmd));
		int s32Count = 0;
		for (Element elementItem : lnItems(elementCmd)) {
			// A leaf item gives its own value and ignores the label.
			String strValue = itemValue(elementItem, bWifiSwitch ? "Mac" : "Code");
			if (bWifiSwitch) {
				stWireless.getWifiSwitchList().add(new StructSettingWireless.WifiSwitch(strValue));
			} else {
				stWireless.getList().add(strValue);
			}
			s32Count++;
		}
		int s32Next = childS32(elementCmd, "Offset") + s32Count;
		stWireless.setOffset(s32Next);
		stWireless.setTotal(childS32(elementCmd, "Total"));
		stWireless.setIsReqContinue(s32Next < stWireless.getTotal());
		return stWireless;
	}

	public static StructSettingWirelessAutoCode parseWlsStudy(Document document) {
		Element elementCmd = getCommand(document, null, "WlsStudy");
		if (null == elementCmd) {
			return null;
		}
		Element elementCode = childElement(elementCmd, "Code");
		String strCode = null == elementCode ? null : valuePart(elementCode.getTextContent());
		// A missing Code gives a null code, a missing Type gives 0, and a missing or unreadable
		// Err gives -1.
		return new StructSettingWirelessAutoCode(strCode, childS32(elementCmd, "Type"), getErrNo(elementCmd));
	}

	/**
	 * The raw text of each Ln item, with Total and the page start Offset.
	 */
	public static StructMuxList parseListDataThirdLabel(Document document, String strSecond, String strThird) {
		return parseMuxList(getCommand(document, strSecond, strThird), false);
	}

	/**
	 * Like parseListDataThirdLabel for items with children: the raw Status (or first child) and Name.
	 */
	public static StructMuxList parseListDataThirdLabelEx(Document document, String strSecond, String strThird) {
		StructMuxList stList = parseMuxList(getCommand(document, strSecond, strThird), false);
		if (null != stList) {
			// The raw texts from parseMuxList are dropped and rebuilt from the same command
			// element, one entry per item together with its name.
			stList.getStringData().clear();
			for (Element elementItem : lnItems(getCommand(document, strSecond, strThird))) {
				Element elementStatus = childElement(elementItem, "Status");
				if (null == elementStatus) {
					// Without a Status element the first child is used, and without any child the
					// item's own text.
					elementStatus = firstChildElement(elementItem);
				}
				Element elementName = childElement(elementItem, "Name");
				stList.getStringData().add((null == elementStatus ? elementItem : elementStatus).getTextContent());
				stList.getStringName().add(null == elementName ? "" : elementName.getTextContent());
			}
		}
		return stList;
	}

	/**
	 * A label map per Ln item, with Total and the page start Offset.
	 */
	public static StructMuxList parseListDataFourLabel(Document document, String strSecond, String strThird) {
		return parseMuxList(getCommand(document, strSecond, strThird), true);
	}

	public static StructMuxData parseMuxData(Document document, String strSecond, String strThird) {
		return parseMux(getCommand(document, strSecond, strThird), false);
	}

	public static StructMuxData parseMuxDataFour(Document document, String strSecond, String strThird) {
		return parseMux(getCommand(document, strSecond, strThird), true);
	}

	/**
	 * The Name / Cmd pairs of the Ln items of Home/GetDevActList.
	 */
	public static StructDeviceAction parseDeviceInfoList(Document document, String strThird) {
		StructDeviceAction stAction = new StructDeviceAction();
		// A missing command or Ln gives an empty action list, never null. Cmd is parsed as a
		// number, with 0 for text that is not one.
		for (Element elementItem : lnItems(getCommand(document, null, strThird))) {
			stAction.getActionList().add(new StructDeviceAction.DeviceAction(
					itemValue(elementItem, "Name"), (int) changeStrToS64(itemValue(elementItem, "Cmd"))));
		}
		return stAction;
	}

	public static String getInfoPushAlarmId(Document document) {
		// AlarmId is looked for in the first command of any domain; without it the result is "".
		Element elementId = childElement(getCommand(document, null, null), "AlarmId");
		return null == elementId ? "" : valuePart(elementId.getTextContent());
	}

	// ---------------------------------------------------------------------------------------
	// DOM helpers
	// ---------------------------------------------------------------------------------------

	private static <T> HashMap<String, T> parseLn(Document document, String[] arrayLabel, boolean bNoType,
			boolean bItemLabel) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Element elementCmd = getCommand(document, arrayLabel);
		if (null != elementCmd) {
			// Labels other than Ln are stored by tag. A repeated tag, Ln included, keeps only the
			// last.
			for (Element element : childElements(elementCmd)) {
				if (!"Ln".equals(element.getTagName())) {
					String strText = element.getTextContent();
					map.put(element.getTagName(), bNoType ? valuePart(strText) : strText);
					continue;
				}
				List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for (Element elementItem : childElements(element)) {
					listItem.add(itemMap(elementItem, bNoType));
					// With bItemLabel, leaf items are also put at the top level under their own
					// tag, for example "L0" -> raw text, next to the Ln list.
					if (bItemLabel && null == firstChildElement(elementItem)) {
						map.put(elementItem.getTagName(), elementItem.getTextContent());
					}
				}
				map.put("Ln", listItem);
			}
		}
		// The map holds Strings and, under "Ln", a List, so the caller's T must suit the values it
		// reads or a ClassCastException follows at use.
		@SuppressWarnings("unchecked")
		HashMap<String, T> mapResult = (HashMap<String, T>) map;
		return mapResult;
	}

	private static StructMuxList parseMuxList(Element elementCmd, boolean bLabelData) {
		if (null == elementCmd) {
			return null;
		}
		StructMuxList stList = new StructMuxList();
		for (Element elementItem : lnItems(elementCmd)) {
			// bLabelData picks one label map per item; otherwise each item's joined raw text is
			// kept.
			if (bLabelData) {
				stList.getLabelData().add(itemStringMap(elementItem));
			} else {
				stList.getStringData().add(elementItem.getTextContent());
			}
		}
		stList.setTotal(childS32(elementCmd, "Total"));
		stList.setOffset(childS32(elementCmd, "Offset"));
		return stList;
	}

	private static StructMuxData parseMux(Element elementCmd, boolean bLabelData) {
		StructMuxList stList = parseMuxList(elementCmd, bLabelData);
		if (null == stList) {
			return null;
		}
		StructMuxData stData = new StructMuxData();
		// Every top-level label except Ln, Err, Total and Offset included, goes into the label map
		// as raw text.
		for (Element element : childElements(elementCmd)) {
			if (!"Ln".equals(element.getTagName())) {
				stData.getMapLabel().put(element.getTagName(), element.getTextContent());
			}
		}
		StructMuxList stDataList = stData.getListData();
		stDataList.getLabelData().addAll(stList.getLabelData());
		stDataList.getStringData().addAll(stList.getStringData());
		stDataList.setTotal(stList.getTotal());
		stDataList.setOffset(stList.getOffset());
		return stData;
	}

	private static HashMap<String, Object> itemMap(Element elementItem, boolean bNoType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Element element : childElements(elementItem)) {
			String strText = element.getTextContent();
			map.put(element.getTagName(), bNoType ? valuePart(strText) : strText);
		}
		return map;
	}

	private static HashMap<String, String> itemStringMap(Element elementItem) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Element element : childElements(elementItem)) {
			map.put(element.getTagName(), element.getTextContent());
		}
		return map;
	}

	/**
	 * The value part of a leaf item, or of its strLabel child.
	 */
	private static String itemValue(Element elementItem, String strLabel) {
		// A leaf item is its own value, whatever strLabel names; otherwise a missing strLabel
		// child gives "".
		if (null == firstChildElement(elementItem)) {
			return valuePart(elementItem.getTextContent());
		}
		Element element = childElement(elementItem, strLabel);
		return null == element ? "" : valuePart(element.getTextContent());
	}

	private static List<Element> lnItems(Element elementCmd) {
		Element elementLn = childElement(elementCmd, "Ln");
		// A missing Ln gives an empty list, so callers' loops simply run zero times.
		return null == elementLn ? new ArrayList<Element>() : childElements(elementLn);
	}

	private static int getErrNo(Element elementCmd) {
		Element elementErr = childElement(elementCmd, "Err");
		if (null == elementErr) {
			return -1;
		}
		try {
			// Only the value part is parsed, so "00" gives 0. Unreadable text gives -1, the same
			// as a missing Err.
			return Integer.parseInt(valuePart(elementErr.getTextContent()).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int childS32(Element elementCmd, String strLabel) {
		Element element = childElement(elementCmd, strLabel);
		// A missing label gives 0, so a reply without Total or Offset reads as 0.
		return null == element ? 0 : getS32Value(element.getTextContent());
	}

	private static Element getCommand(Document document, String[] arrayLabel) {
		// arrayLabel[0], the root name, is never checked.
		if (null != arrayLabel && arrayLabel.length >= 3) {
			return getCommand(document, arrayLabel[1], arrayLabel[2]);
		}
		return getCommand(document, null, null);
	}

	/**
	 * Root/strSecond/strThird; a null name matches any element (the first one found).
	 */
	private static Element getCommand(Document document, String strSecond, String strThird) {
		// The root's name is not checked. Domains are searched in document order, and one without
		// a matching command lets the search go on to the next. With both names null the result is
		// the root's first grandchild element.
		if (null == document || null == document.getDocumentElement()) {
			return null;
		}
		for (Element elementSecond : childElements(document.getDocumentElement())) {
			if (null != strSecond && !strSecond.equals(elementSecond.getTagName())) {
				continue;
			}
			for (Element elementThird : childElements(elementSecond)) {
				if (null == strThird || strThird.equals(elementThird.getTagName())) {
					return elementThird;
				}
			}
		}
		return null;
	}

	private static List<Element> childElements(Element element) {
		List<Element> list = new ArrayList<Element>();
		if (null != element) {
			// Only direct element children count; text, whitespace and comments between them are
			// skipped.
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					list.add((Element) node);
				}
			}
		}
		return list;
	}

	private static Element firstChildElement(Element element) {
		List<Element> list = childElements(element);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element childElement(Element element, String strTag) {
		for (Element elementChild : childElements(element)) {
			// The first child with exactly this tag, case-sensitive, is returned; a null element
			// or a missing tag gives null.
			if (elementChild.getTagName().equals(strTag)) {
				return elementChild;
			}
		}
		return null;
	}
}
