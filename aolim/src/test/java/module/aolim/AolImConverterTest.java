package module.aolim;

import static org.junit.Assert.*;

import main.Nickname;

import org.junit.Test;

import tool.icbm.AolImEvent;
import tool.icbm.IcbmChannelEvent;

public class AolImConverterTest {

	static IcbmChannelEvent incoming(byte[] data) {
		return new IcbmChannelEvent("test", 1102, 1, new Nickname("Bob"), data, null, false);
	}

	/** What the writer puts out, the reader takes back: header bytes, then the text. */
	@Test
	public void encodedTextDecodesToTheSameText() {
		IcbmChannelEvent out = AolImConverter.encodeOutgoingEvent(
			new AolImEvent("test", 1101, 1, new Nickname("Bob"), "hi", null, true));
		assertArrayEquals(new byte[] {5, 1, 0, 1, 1, 1, 1, 0, 6, 0, 0, 0, 0, 'h', 'i'}, out.getData());
		assertTrue(out.isAutoResponse());

		AolImEvent in = AolImConverter.decodeIncommingEvent(incoming(out.getData()));
		assertEquals("hi", in.getMessage());
		assertEquals("Bob", in.getNickname().nickname);
	}

	/** No text capability among the counted bytes, or an item length that is not the rest: rejected. */
	@Test
	public void readerRejectsBadHeaders() {
		assertNull(AolImConverter.decodeIncommingEvent(
			incoming(new byte[] {5, 1, 0, 1, 5, 1, 1, 0, 6, 0, 0, 0, 0, 'h', 'i'})));
		assertNull(AolImConverter.decodeIncommingEvent(
			incoming(new byte[] {5, 1, 0, 1, 1, 1, 1, 0, 7, 0, 0, 0, 0, 'h', 'i'})));
		assertNull(AolImConverter.decodeIncommingEvent(incoming(new byte[] {5, 1, 0, 0, 1})));
	}
}
