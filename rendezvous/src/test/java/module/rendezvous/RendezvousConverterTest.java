/*
 * Checks the channel-2 rendezvous block both ways: send builds an outgoing event,
 * encodeOutgoingEvent turns it into bytes, the bytes are compared with head plus an expected tail,
 * and receive decodes them again as a peer would. Each test covers one message type: 0 request, 1
 * cancel, 2 accept.
 */
package module.rendezvous;

import static org.junit.Assert.*;

import java.util.Arrays;

import main.Nickname;

import org.junit.Test;

import snac.TLV;

import tool.icbm.IcbmChannelEvent;
import tool.icbm.RendezvousEvent;

/**
 * The channel-2 block: request, cancel and accept as the converter writes them and reads them back.
 */
public class RendezvousConverterTest {

	/**
	 * Eight bytes, which head copies into offsets 2 to 9.
	 */
	static final byte[] COOKIE = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Sixteen bytes, which head copies into offsets 10 to 25; RendezvousTest uses them too.
	 */
	static final byte[] SERVICE = { 9, 0x46, 0x13, 0x42, 0x4c, 0x7f, 0x11, (byte) 0xd1,
		(byte) 0x82, 0x22, 0x44, 0x45, 0x53, 0x54, 0, 0 };

	static RendezvousEvent send(int type, TLV params, int reason) {
		return new RendezvousEvent("test", 1101, 2, new Nickname("bob"), null, false,
				params, SERVICE, reason, COOKIE, type);
	}

	/** What the peer's channel makes of the block the sender's converter wrote. */
	static RendezvousEvent receive(byte[] data) {
		return RendezvousConverter.decodeIncomingEvent(
				new IcbmChannelEvent("test", 1102, 2, new Nickname("alice"), data, null, false));
	}

	/**
	 * The fixed 26-byte start of the blocks checked here: the type as a big-endian 16-bit number
	 * in bytes 0 and 1 (type 1 gives 0, 1), then the cookie, then the service.
	 */
	static byte[] head(int type) {
		byte[] b = new byte[26];
		b[1] = (byte) type;
		System.arraycopy(COOKIE, 0, b, 2, 8);
		System.arraycopy(SERVICE, 0, b, 10, 16);
		return b;
	}

	@Test
	public void requestCarriesCookieServiceAndParams() {
		TLV params = new TLV(2);
		params.addTlv(6, "come in");
		params.addTlvU16(5, 2048);
		byte[] data = RendezvousConverter.encodeOutgoingEvent(send(0, params, 0)).getData();

		assertArrayEquals(head(0), Arrays.copyOf(data, 26));
		// Params follow as type, length and value, with type and length as big-endian 16-bit
		// numbers: 0,6 then 0,7 then the seven letters, then 0,5 then 0,2 then 8,0, because 2048
		// is 0x0800.
		assertArrayEquals(new byte[] { 0, 6, 0, 7, 'c', 'o', 'm', 'e', ' ', 'i', 'n', 0, 5, 0, 2, 8, 0 },
				Arrays.copyOfRange(data, 26, data.length));

		RendezvousEvent re = receive(data);
		assertEquals(0, re.getRendezvousType());
		assertArrayEquals(COOKIE, re.getRendezvousCookie());
		assertArrayEquals(SERVICE, re.getRendezvousService());
		assertEquals("come in", re.getRendezvousParams().getTlvDataAsString(6));
		assertEquals(2048, re.getRendezvousParams().getTlvDataAsU16(5));
	}

	/** A request without params gets the default TLV block. */
	@Test
	public void requestWithoutParamsGetsDefaultParams() {
		byte[] data = RendezvousConverter.encodeOutgoingEvent(send(0, null, 0)).getData();
		// With null params, the encoder writes this fixed 12-byte block after the head.
		assertArrayEquals(new byte[] { 0, 0, 0, 2, 0, 0, 0x27, 0x10, 0, 2, 0, 0 },
				Arrays.copyOfRange(data, 26, data.length));
	}

	@Test
	public void cancelCarriesReasonThenDefaultParams() {
		byte[] data = RendezvousConverter.encodeOutgoingEvent(send(1, null, 2)).getData();

		assertArrayEquals(head(1), Arrays.copyOf(data, 26));
		// The cancel reason comes first as a 16-bit value (0, 2 for reason 2). The same block as a
		// request without params follows it.
		assertArrayEquals(new byte[] { 0, 2, 0, 0, 0, 2, 0, 0, 0x27, 0x10, 0, 2, 0, 0 },
				Arrays.copyOfRange(data, 26, data.length));

		RendezvousEvent re = receive(data);
		assertEquals(1, re.getRendezvousType());
		assertEquals(2, re.getRendezvousCancelReason());
		assertArrayEquals(COOKIE, re.getRendezvousCookie());
	}

	/** The file transfer's accept tells the requester where to connect. */
	@Test
	public void acceptKeepsItsParams() {
		TLV params = new TLV(2);
		params.addTlv(4, new byte[] { 127, 0, 0, 1 });
		params.addTlvU16(5, 5000);
		RendezvousEvent re = receive(RendezvousConverter.encodeOutgoingEvent(send(2, params, 0)).getData());

		assertEquals(2, re.getRendezvousType());
		assertArrayEquals(COOKIE, re.getRendezvousCookie());
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, re.getRendezvousParams().getTlvData(4));
		assertEquals(5000, re.getRendezvousParams().getTlvDataAsU16(5));
	}
}
