/*
 * Exercises XmlDevice's request builders and reply parsers on the typed-value XML format. Each
 * value reads like "STR,5|alice" or "S32,0,65535|25": a prefix giving the type and its limits, a
 * bar, then the value. doc parses a string into a DOM Document, and command reaches the command
 * element two levels under Root. The tests build or parse documents and check the getters that
 * turn typed values into ints, booleans, strings, enum positions and paged lists.
 */
package com.tech.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priteto.R;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Requests and replies of the XML protocol (src/main/java/com/tech/xml/PROTOCOL.md) through XmlDevice. */
@RunWith(RobolectricTestRunner.class)
public class ProtoXmlDeviceTest {

	private static Document doc(String xml) {
		return XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static Element command(Document d) {
		// Root's first child is the sender level such as Pat or Host, and its first child is the
		// command element such as Login.
		return (Element) d.getDocumentElement().getFirstChild().getFirstChild();
	}

	@Test
	public void requestFollowsLabelArrayWithTypedValues() {
		// as MaLoginActivity builds Pat/Login
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", XmlDevice.setStrValue("alice"));
		map.put("Psw", XmlDevice.setPwdValue("secret"));
		map.put("Pem", XmlDevice.setS32Value(15));
		map.put("PushEn", XmlDevice.setBolValue(true));
		// Uuid is put without a type prefix and comes back in the same form, showing values are
		// written as given.
		map.put("Uuid", "raw-token");
		// Children are written in the order of the R.array.Login labels, not the HashMap's order,
		// as the comparison of tags with the array below confirms.
		byte[] bytes = XmlDevice.setSimplePara("Pat", "Login", map, R.array.Login);
		// The bytes start with '<' and end with '>', with nothing before or after the XML.
		assertEquals('<', bytes[0]);
		assertEquals('>', bytes[bytes.length - 1]);

		Document d = doc(new String(bytes, StandardCharsets.UTF_8));
		assertArrayEquals(new String[] { "Root", "Pat", "Login" }, XmlDevice.getXmlLabel(d));
		List<String> tags = new ArrayList<String>();
		for (Node n = command(d).getFirstChild(); n != null; n = n.getNextSibling()) {
			tags.add(n.getNodeName());
		}
		String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Login);
		assertArrayEquals(labels, tags.toArray());
		HashMap<String, String> sent = XmlDevice.parseThird(d);
		// setStrValue prefixes the length, so "alice" becomes STR,5; setPwdValue does the same
		// under PWD.
		assertEquals("STR,5|alice", sent.get("Account"));
		assertEquals("PWD,6|secret", sent.get("Psw"));
		assertEquals(15, XmlDevice.getS32Value(sent.get("Pem")));
		assertTrue(XmlDevice.getBolValue(sent.get("PushEn")));
		assertEquals("raw-token", sent.get("Uuid"));
		// Err is one of the Login labels, and no map entry fills it, so it is sent as an empty
		// element.
		assertEquals("", sent.get("Err"));

		// a device request: 32-byte NUL-padded id, then the XML
		byte[] dev = XmlDevice.getList("DEV-1", 20, "GetZone");
		assertEquals("DEV-1", new String(dev, 0, 5, StandardCharsets.US_ASCII));
		// Byte 31, the last header byte, stays NUL after the 5-byte id.
		assertEquals(0, dev[31]);
		Document dd = doc(new String(dev, 32, dev.length - 32, StandardCharsets.UTF_8));
		assertArrayEquals(new String[] { "Root", "Host", "GetZone" }, XmlDevice.getXmlLabel(dd));
		assertEquals(20, XmlDevice.getS32Value(XmlDevice.parseThird(dd).get("Offset")));
	}

	@Test
	public void replyErrSuccessAndFailure() {
		Document ok = doc("<Root><Host><GetEmail><Err>00</Err><Port>S32,0,65535|25</Port>"
				+ "<Server>STR,12|smtp.example</Server></GetEmail></Host></Root>");
		assertTrue(XmlDevice.parseReqIsSuccess(ok));
		// The Err text is read as a number, so "00" gives 0 and "03" below gives 3.
		assertEquals(0, XmlDevice.parseErrNo(ok, "Host", "GetEmail"));
		HashMap<String, String> map = XmlDevice.parseThird(ok);
		assertEquals(25, XmlDevice.getS32Value(map.get("Port")));
		assertEquals("smtp.example", XmlDevice.getStrValue(map.get("Server")));

		Document fail = doc("<Root><Host><WlsSave><Err>03</Err></WlsSave></Host></Root>");
		assertFalse(XmlDevice.parseReqIsSuccess(fail));
		assertEquals(3, XmlDevice.parseErrNo(fail, "Host", "WlsSave"));
		// A reply whose Err is not success yields null instead of a list.
		assertNull(XmlDevice.parseMultilList(fail, "WlsSave"));
		// With only a Root element, the missing second and third labels come back as null.
		assertArrayEquals(new String[] { "Root", null, null }, XmlDevice.getXmlLabel(doc("<Root/>")));
	}

	@Test
	public void pagedLnList() {
		String page = "<Root><Host><GetZoneType><Err>00</Err><Total>S32,0,65535|23</Total>"
				+ "<Offset>S32,0,65535|20</Offset><Ln><L0>STR,2|BU</L0><L1>STR,2|FI</L1></Ln></GetZoneType></Host></Root>";
		StructSettingListString types = XmlDevice.parseGetListType(doc(page), "GetZoneType");
		assertEquals(2, types.getList().size());
		assertEquals("FI", types.getList().get(1));
		// parseGetListType adds the items read to the reply's offset, 20 + 2 = 22, and asks to
		// continue while that is below Total 23; the last page gives 22 + 1 = 23 and stops.
		assertEquals(22, types.getOffset());
		assertTrue(types.isM_bReqContinue());
		StructSettingListString last = XmlDevice.parseGetListType(doc(page.replace("|20<", "|22<")
				.replace("<L1>STR,2|FI</L1>", "")), "GetZoneType");
		assertEquals(23, last.getOffset());
		assertFalse(last.isM_bReqContinue());

		Document zones = doc("<Root><Host><GetZone><Err>00</Err><Total>S32,0,65535|45</Total><Offset>S32,0,65535|20</Offset>"
				+ "<Ln><L0><Name>STR,7|Kitchen</Name></L0><L1><Name>STR,4|Hall</Name></L1></Ln></GetZone></Host></Root>");
		StructMutilList list = XmlDevice.parseMultilList(zones, "GetZone");
		// Unlike parseGetListType, parseMultilList keeps the reply's Offset of 20 as given and
		// leaves each value with its type prefix.
		assertEquals(20, list.getOffset());
		assertEquals(45, list.getTotal());
		assertEquals("STR,4|Hall", list.getList().get(1).get("Name"));

		HashMap<String, Object> noType = XmlDevice.parseLnListNoType(zones, XmlDevice.getXmlLabel(zones));
		// parseLnListNoType keeps Total as its raw typed string, which changeStrToS32 turns into
		// 45, while the Ln entries lose their prefix.
		assertEquals(45, XmlDevice.changeStrToS32((String) noType.get("Total")));
		@SuppressWarnings("unchecked")
		List<HashMap<String, Object>> ln = (List<HashMap<String, Object>>) noType.get("Ln");
		assertEquals("Kitchen", ln.get(0).get("Name"));
	}

	@Test
	public void enumOptionsAndSelection() {
		String mode = "ENU,CIF,D1,720P|D1";
		// Options are the comma-separated items after the ENU tag, and the selection after the bar
		// is found among them, so D1 is at index 1.
		assertArrayEquals(new String[] { "CIF", "D1", "720P" }, XmlDevice.getEnumResultArray(mode));
		assertEquals(1, XmlDevice.getEnumSelectPos(mode));
		assertEquals("ENU,CIF,D1,720P", XmlDevice.getXmlStrPrefix(mode));
		// A selection that is not among the options gives 0, the same as the first option.
		assertEquals(0, XmlDevice.getEnumSelectPos("ENU,CIF,D1|QCIF"));
		// A value without the ENU tag has no option array, yet getS32Value still reads the number
		// after the bar.
		assertNull(XmlDevice.getEnumResultArray("TYP,0|2"));
		assertEquals(2, XmlDevice.getS32Value("TYP,0|2"));
	}
}
