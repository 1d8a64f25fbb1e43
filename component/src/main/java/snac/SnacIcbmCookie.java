/*
 * Reads and writes the fixed 8 byte message cookie; both directions refuse any other length.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 8 byte cookie that ties a message to its acks and errors.
 */
public class SnacIcbmCookie
{
	public byte[] data;

	public SnacIcbmCookie(byte[] data)
	{
		this.data = data;
	}

	public SnacIcbmCookie(DataInputStream in)
		throws IOException
	{
		// Checking available() first makes a short packet fail as "read underflow" rather than a
		// partial read.
		if (in.available() < 8)
			throw new IOException("read underflow");
		data = new byte[8];
		in.readFully(data);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		// A 7 or 9 byte array is rejected before anything is written, so the stream is never left
		// half-filled.
		if (data.length < 8)
			throw new IOException("write underflow");
		if (data.length > 8)
			throw new IOException("write overflow");
		out.write(data, 0, 8);
	}
}
