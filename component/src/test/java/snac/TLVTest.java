/*
 * Feeds hand-built byte arrays to TLV.readTlvVector and SnacNicknameWinfo, each TLV being a
 * two-byte type, a two-byte length and that many value bytes. Data that is cut short, over the
 * length limit or missing a counted TLV must throw IOException, while well-formed values read back
 * through the typed getters.
 */
package snac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Reading TLVs and the records built on them from short or bad data.
 */
public class TLVTest
{
	private static DataInputStream in(int[] bytes)
	{
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) bytes[i];
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	/**
	 * Passes only if reading with the 8192-byte limit throws IOException; returning normally fails
	 * with the given message.
	 */
	private static void assertUnreadable(String what, int[] bytes)
	{
		try
		{
			new TLV().readTlvVector(in(bytes), 8192);
			fail(what);
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void shortOrOversizedTlvDataIsRejected()
	{
		assertUnreadable("value shorter than its length", new int[] { 0, 1, 0, 5, 'a', 'b' });
		assertUnreadable("header cut short", new int[] { 0, 1, 0 });
		try
		{
			// The two TLVs take 4+2 and 4+1 bytes, 11 in all, which is over the limit of 8.
			new TLV().readTlvVector(in(new int[] { 0, 1, 0, 2, 'a', 'b', 0, 2, 0, 1, 'c' }), 8);
			fail("more than maxLen");
		}
		catch (IOException e)
		{
		}
		try
		{
			// After the name bob the block counts two TLVs, but only one empty TLV (type 1, length
			// 0) follows.
			new SnacNicknameWinfo(in(new int[] { 3, 'b', 'o', 'b', 0, 0, 0, 2, 0, 1, 0, 0 }));
			fail("block with fewer TLVs than its count");
		}
		catch (IOException e)
		{
		}
	}

	@Test
	public void valuesReadBackAndAbsentOrOddSizedOnesAreRefused() throws IOException
	{
		TLV t = new TLV();
		// Three TLVs: type 1 holding 0x12 0x34, type 0x2711 (10001) holding abc, and type 4 with
		// length 0.
		t.readTlvVector(in(new int[] { 0, 1, 0, 2, 0x12, 0x34, 0x27, 0x11, 0, 3, 'a', 'b', 'c', 0, 4, 0, 0 }), 8192);
		assertEquals(0x1234, t.getTlvDataAsU16(1));
		assertEquals("abc", t.getTlvDataAsString(10001));
		assertEquals(0, t.getTlvData(4).length);
		assertNull(t.getTlvDataAsString(9));
		// An absent type gives null as a string but NumberFormatException when read as a number.
		try
		{
			t.getTlvDataAsU16(9);
			fail("absent");
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			t.getTlvDataAsS32(1);
			fail("2 bytes read as 4");
		}
		catch (NumberFormatException e)
		{
		}
	}
}
