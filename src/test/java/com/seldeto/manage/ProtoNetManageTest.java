/*
 * Feeds NMCallBack raw packets and captures what it posts. setUp uses reflection to swap
 * NetManage's private handler for one on the main looper that copies each message into m_received.
 * deliver builds a packet with a 32-byte header starting with the device id, followed by the
 * payload, then calls NMCallBack and idles the looper so posted messages arrive before the test
 * reads them. The cases are a binary struct reply, an XML reply, a JSON reply, a header-sized zero
 * packet and an XML reply with a trailing newline.
 */
package com.seldeto.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tech.struct.StructDocument;
import com.tech.struct.StructSmokeSwith;
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetManage.NMCallBack: each packet kind reaches the handler as the message its callers read. */
@RunWith(RobolectricTestRunner.class)
public class ProtoNetManageTest {

	/**
	 * Messages are stored as copies made by Message.obtain, since the looper recycles the original
	 * once handleMessage returns.
	 */
	private final List<Message> m_received = new ArrayList<Message>();
	private NetManage m_manage;

	@Before
	public void setUp() throws Exception {
		// NetManage is a shared singleton, so the handler is replaced before every test, and
		// deliver clears the list before each packet.
		m_manage = NetManage.getSingleton();
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				m_received.add(Message.obtain(msg));
				return true;
			}
		});
		Field field = NetManage.class.getDeclaredField("m_handler");
		field.setAccessible(true);
		field.set(m_manage, handler);
	}

	private Message deliver(byte[] payload) {
		byte[] packet = new byte[32 + payload.length];
		// Only the first 5 header bytes hold the id, and the other 27 stay zero.
		System.arraycopy("DEV-1".getBytes(StandardCharsets.US_ASCII), 0, packet, 0, 5);
		System.arraycopy(payload, 0, packet, 32, payload.length);
		m_received.clear();
		m_manage.NMCallBack(packet);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first posted message is returned, or null when nothing was posted.
		return m_received.isEmpty() ? null : m_received.get(0);
	}

	@Test
	public void binaryXmlAndJsonReachHandler() {
		// The binary payload is an 8-byte little-endian header of marker 0xAA55, command 0x9030,
		// struct size and 0, followed by one StructSmokeSwith.
		ByteBuffer bin = ByteBuffer.allocate(8 + StructSmokeSwith.getSize()).order(ByteOrder.LITTLE_ENDIAN);
		bin.putShort((short) 0xAA55).putShort((short) 0x9030).putShort((short) StructSmokeSwith.getSize()).putShort((short) 0);
		// The name fills a 16-byte field from the struct's start, and positioning to offset 8 + 16
		// leaves its unused bytes zero before the area number 2 and device number 7.
		bin.put("Hall".getBytes(StandardCharsets.ISO_8859_1)).position(8 + 16);
		bin.putInt(2).putInt(7);
		Message msg = deliver(bin.array());
		// A binary reply is posted with its header's command as msg.what and the decoded struct as
		// msg.obj.
		assertEquals(0x9030, msg.what);
		StructSmokeSwith.SmokeSwith first = ((StructSmokeSwith) msg.obj).getStSmokeSwith()[0];
		assertEquals("Hall", first.getDevName());
		assertEquals(2, first.getAreaNo());
		assertEquals(7, first.getDevNo());

		msg = deliver("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><Host><GetEmail><Err>00</Err></GetEmail></Host></Root>"
				.getBytes(StandardCharsets.UTF_8));
		// An XML reply is posted as 0x1234 with a StructDocument whose labels are the first three
		// element levels, and a JSON reply as 0x1235 with the text unchanged.
		assertEquals(0x1234, msg.what);
		StructDocument doc = (StructDocument) msg.obj;
		assertArrayEquals(new String[] { "Root", "Host", "GetEmail" }, doc.getArrayLabels());
		assertTrue(XmlDevice.parseReqIsSuccess(doc.getDocument()));

		msg = deliver("{\"Result\":0}".getBytes(StandardCharsets.UTF_8));
		assertEquals(0x1235, msg.what);
		assertEquals("{\"Result\":0}", msg.obj);
	}

	@Test
	public void packetShorterThanHeaderIsDropped() {
		m_received.clear();
		// 33 zero bytes make a 32-byte header followed by one zero byte, and the handler must
		// receive nothing.
		m_manage.NMCallBack(new byte[33]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m_received.isEmpty());
		// an XML reply followed by a newline is not a complete document either
		assertEquals(null, deliver("<Root><Host><Reset><Err>00</Err></Reset></Host></Root>\n".getBytes(StandardCharsets.UTF_8)));
	}
}
