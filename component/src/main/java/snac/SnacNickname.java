/*
 * Converts a screen name to and from its length-prefixed wire form.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A screen name on the wire: a u8 length, then the name.
 */
public class SnacNickname
{
	public String nickname;

	public SnacNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public SnacNickname(DataInputStream in)
		throws IOException
	{
		int len = in.readUnsignedByte();
		// The length byte allows 0 to 255; fewer bytes left than that throws before reading.
		if (in.available() < len)
			throw new IOException("read underflow");
		byte[] b = new byte[len];
		in.readFully(b);
		// Bytes decode with the platform default charset, matching getBytes in write.
		nickname = new String(b);
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		byte[] b = nickname.getBytes();
		// The limit applies to encoded bytes, not characters, since it is checked after getBytes.
		if (b.length > 0xff)
			throw new IOException("write overflow");
		out.writeByte(b.length);
		out.write(b, 0, b.length);
	}

	public String toString()
	{
		return nickname;
	}
}
