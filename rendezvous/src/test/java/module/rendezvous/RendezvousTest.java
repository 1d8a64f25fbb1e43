/*
 * Drives the rendezvous channel's sessions. loadChannel lets IcbmTool load the channel from a
 * config and overrides sendMessage, so outgoing blocks land in wire. A listener on the CHANNEL2
 * bus collects channelError events in errors. Tests post events with send and read what went out
 * with sent. All tests share both vectors, and each test uses its own cookies.
 */
package module.rendezvous;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Vector;

import component.Tools;

import main.Nickname;
import main.Oscar;

import org.junit.BeforeClass;
import org.junit.Test;

import snac.TLV;

import tool.icbm.IcbmChannelEvent;
import tool.icbm.IcbmTool;
import tool.icbm.RendezvousEvent;
import tool.icbm.RendezvousListener;

import util.EventBus;
import util.KeyBindings;

/**
 * The channel's sessions, with the channel loaded from the config by the ICBM tool as the program
 * does; the tool's sendMessage, where it would go to the server, is recorded instead.
 */
public class RendezvousTest {

	/**
	 * Holds outgoing blocks in send order. next removes the oldest, so a test reads them in the
	 * order they went out.
	 */
	static Vector wire = new Vector();
	static Vector errors = new Vector();
	static IcbmTool icbm;
	static EventBus channel2;

	static class Errors implements RendezvousListener {
		public void receiveMessage(RendezvousEvent e) {}
		public void sendMessage(RendezvousEvent e) {}
		public void initiateMessage(RendezvousEvent e) {}
		public void payloadError(RendezvousEvent e) {}
		public void channelError(RendezvousEvent e) { add(errors, e); }
	}

	static void add(Vector v, Object o) {
		synchronized (v) { v.addElement(o); v.notifyAll(); }
	}

	/**
	 * Waits in 50 ms slices until an element arrives or ms runs out. On timeout it returns null
	 * instead of failing, so tests can assert that nothing was sent.
	 */
	static Object next(Vector v, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (v) {
			while (v.isEmpty() && System.currentTimeMillis() < end)
				v.wait(50);
			return v.isEmpty() ? null : v.remove(0);
		}
	}

	@BeforeClass
	public static void loadChannel() throws Exception {
		// sessionTimeout = 1 keeps sessions short: the timeout test waits at most 3000 ms for the
		// cancel.
		Oscar.config = new KeyBindings(new StringReader(
				"ICBM {\n Channels {\n  module.rendezvous.Rendezvous.class\n }\n}\n"
				+ "im {\n RendezvousModules {\n }\n}\n"
				+ "IM {\n rendezvous {\n  sessionTimeout = 1\n }\n}\n"));
		icbm = new IcbmTool(null, new Tools()) {
			public void sendMessage(IcbmChannelEvent e) { add(wire, e); }
		};
		icbm.configure(null);
		channel2 = EventBus.joinBus("CHANNEL2");
		channel2.addListenerFor(new Errors(), RendezvousEvent.class);
	}

	static void send(int type, byte[] cookie) {
		TLV params = null;
		// Only requests carry params; cancels and accepts go out with null.
		if (type == 0) {
			params = new TLV(1);
			params.addTlv(6, "hello");
		}
		channel2.postEvent(new RendezvousEvent("test", 1101, 2, new Nickname("bob"), null, false,
				params, RendezvousConverterTest.SERVICE, 0, cookie, type));
	}

	static RendezvousEvent sent(long ms) throws InterruptedException {
		IcbmChannelEvent ce = (IcbmChannelEvent) next(wire, ms);
		// Rewraps the recorded data as an incoming event, so the decoder yields the type, cookie
		// and service that went out.
		return ce == null ? null : RendezvousConverter.decodeIncomingEvent(
				new IcbmChannelEvent("peer", 1102, 2, ce.getNickname(), ce.getData(), null, false));
	}

	@Test
	public void unansweredRequestIsCancelledAtTheTimeout() throws Exception {
		// Every cookie in these tests is eight ASCII bytes, the same length as the converter
		// test's cookie.
		byte[] cookie = "timeout1".getBytes();
		send(0, cookie);
		assertEquals(0, sent(1000).getRendezvousType());

		RendezvousEvent cancel = sent(3000);
		assertNotNull("no cancel after the session timeout", cancel);
		assertEquals(1, cancel.getRendezvousType());
		// Reason 2 together with the request's cookie and service marks this as the cancel for the
		// timed-out session.
		assertEquals(2, cancel.getRendezvousCancelReason());
		assertArrayEquals(cookie, cancel.getRendezvousCookie());
		assertArrayEquals(RendezvousConverterTest.SERVICE, cancel.getRendezvousService());
	}

	@Test
	public void acceptEndsTheSessionAndOnlyPendingSessionsAreAnswered() throws Exception {
		// This accept's cookie has no pending session. The first recorded block is the later
		// request (type 0), which shows this accept never went out.
		send(2, "nosessn1".getBytes());
		send(0, "accepted".getBytes());
		assertEquals(0, sent(1000).getRendezvousType());
		send(2, "accepted".getBytes());
		assertEquals(2, sent(1000).getRendezvousType());
		// The accept ended the session, so no timeout cancel arrives within 2500 ms.
		assertNull("an accepted session timed out or a stray accept was sent", sent(2500));
	}

	/** A client error names the request by its cookie in a TLV; the sub-modules get its service. */
	@Test
	public void incomingErrorReachesTheServiceOfItsRequest() throws Exception {
		byte[] cookie = "refused1".getBytes();
		send(0, cookie);
		assertEquals(0, sent(1000).getRendezvousType());

		// The error payload is a TLV vector whose type-1 entry holds the request's cookie.
		TLV error = new TLV(1);
		error.addTlv(1, cookie);
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		error.writeTlvVector(new java.io.DataOutputStream(b));
		icbm.channelSpecificError("bob", 2, new byte[8], b.toByteArray());

		RendezvousEvent re = (RendezvousEvent) next(errors, 2000);
		assertNotNull(re);
		assertEquals(1105, re.getId());
		// The error carries only the cookie, so the service must come from the pending request.
		assertArrayEquals(RendezvousConverterTest.SERVICE, re.getRendezvousService());
		assertArrayEquals(cookie, re.getRendezvousCookie());
		assertTrue(re.getRendezvousParams().tlvTypePresent(1));
		// The error ends the session, so no timeout cancel follows.
		assertNull("the failed session still timed out", sent(2000));
	}
}
