/*
 * Reads and writes one TLV, checking the declared length against the data on both sides.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One type-length-value: u16 type, u16 length, then that many bytes.
 */
public class SnacTlv
{
	public int type;
	public byte[] data;

	public SnacTlv(int type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}

	public SnacTlv(DataInputStream in)
		throws IOException
	{
		type = in.readUnsignedShort();
		int len = in.readUnsignedShort();
		// A length claiming more bytes than remain, e.g. 10 with 6 left, throws before allocating.
		if (in.available() < len)
			throw new IOException("read underflow");
		data = new byte[len];
		in.readFully(data);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		// Data of 65536 bytes or more cannot fit the u16 length and is rejected before type is
		// written.
		if (data.length > 0xffff)
			throw new IOException("write overflow");
		out.writeShort(type);
		out.writeShort(data.length);
		out.write(data, 0, data.length);
	}
}
